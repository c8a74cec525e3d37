/*
 * Lists the user's coupons for one charge order and returns the one picked. The order comes from
 * the intent. Once the refresh list fragment hands over its recycler view, the adapter is built
 * and the coupons are loaded from a URL that ends in the order id. Tapping a row stores its id and
 * redraws the list so only that coupon is checked, and submitting returns that id.
 */
package com.rensaren.activity.main.order;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import cn.bingoogolapple.baseadapter.BGAViewHolderHelper;

import com.rensaren.R;
import com.rensaren.base.AppActivity;
import com.rensaren.model.ChargeOrder;
import com.rensaren.model.UserCoupon;
import com.frame.ZHRecyclerViewAdapter;
import com.frame.fragment.RefreshRecyclerFragment;
import com.frame.utils.http.HttpParams;
import com.frame.view.CheckBox;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;

@ContentView(R.layout.activity_user_order_coupon)
public class UserOrderCouponActivity extends AppActivity {
    RefreshRecyclerFragment fragment;
    Adapter adapter;

    ChargeOrder orderInfo;

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        fragment = new RefreshRecyclerFragment();
        addFragments(R.id.frameLayout, fragment);
        showFragment(fragment);
    }

    @Override
    protected void initViewData() {
        super.initViewData();
        orderInfo = (ChargeOrder) getIntent().getSerializableExtra(ChargeOrder.class.getName());
        // The delegate receives the fragment's RecyclerView, so the adapter exists only after the
        // delegate has run.
        fragment.setDelegate(view -> {
            fragment.setNoDataView("暂无优惠券");
            adapter = new Adapter(view);
            fragment.setAdapter(adapter);

            // The order id is appended as a path segment, so order id 42 gives the coupon endpoint
            // followed by /42.
            HttpParams params = new HttpParams(getString(R.string.http_get_user_coupon) + "/" + orderInfo.id);

            fragment.setHttpParams(params).setEntityClass(UserCoupon.class);
            fragment.loadData();
        });
    }

    @Event(R.id.submitView)
    private void submit(View view) {
        Intent intent = new Intent();
        // The selected coupon id goes back under the key id with result code 1; it is null when no
        // row was tapped.
        intent.putExtra("id", adapter.getId());
        setResult(1, intent);
        LogUtil.e("===>" + adapter.getId());
        finish();
    }

    class Adapter extends ZHRecyclerViewAdapter<UserCoupon> {
        /**
         * Id of the selected coupon; null until a row is tapped, so no checkbox starts checked.
         */
        String id;

        public Adapter(RecyclerView recyclerView) {
            super(recyclerView, R.layout.item_coupon);
            super.setOnRVItemClickListener((ViewGroup parent, View view, int position) -> {
                id = getItem(position).id;
                // Redraws every row so the old selection's checkbox clears and the new one is set.
                notifyDataSetChangedWrapper();
            });
        }

        @Override
        protected void fillData(BGAViewHolderHelper viewHolderHelper, int position, UserCoupon model) {
            viewHolderHelper.setText(R.id.name, model.name).setText(R.id.endDate, "有效期至:" + model.endDate).setText(R.id.couponDiscount, "¥" + model.couponDiscount);
            CheckBox checkBox = viewHolderHelper.getView(R.id.checkbox);
            // A row is checked only when its id equals the selected id; with id still null, equals
            // returns false for every row.
            boolean check = model.id.equals(id);
            checkBox.setCheck(check);
        }

        private String getId() {
            return id;
        }
    }
}
