/*
 * Hosts a RefreshRecyclerFragment that loads the user's charge orders from the user-order
 * endpoint. The list is set up in the delegate callback, which receives the recycler view. adapter
 * is set only there, so event handling waits until it is non-null. Login, logout and new-order
 * events reload the list when a user exists and empty it otherwise, and tapping an order opens its
 * detail screen.
 */
package com.rensaren.activity.main.order;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import cn.bingoogolapple.baseadapter.BGAViewHolderHelper;

import com.rensaren.R;
import com.rensaren.activity.main.order.order_info.OrderInfoActivity;
import com.rensaren.base.AppFragment;
import com.rensaren.model.ChargeOrder;
import com.frame.ZHRecyclerViewAdapter;
import com.frame.bga.ZHBGADivider;
import com.frame.entity.MessageEvent;
import com.frame.fragment.RefreshRecyclerFragment;
import com.frame.utils.http.HttpParams;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;

/**
 * The user's charge orders. Loads only while a user is logged in and follows login and logout.
 */
@ContentView(R.layout.fragment_order)
public class OrderFragment extends AppFragment {
    RefreshRecyclerFragment recyclerFragment;
    /**
     * Stays null until the child fragment runs the delegate; onMessageEvent uses it as a ready
     * flag.
     */
    Adapter adapter;

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        recyclerFragment = new RefreshRecyclerFragment();
        addFragments(R.id.frameLayout, recyclerFragment);
        showFragment(recyclerFragment);
    }

    @Override
    protected void initViewData() {
        super.initViewData();
        recyclerFragment.setDelegate(recyclerView -> {
            recyclerView.addItemDecoration(ZHBGADivider.newShapeDivider().setMarginLeftDp(12));
            recyclerFragment.setNoDataView(getString(R.string.empty));
            adapter = new Adapter(recyclerView);
            recyclerFragment.setAdapter(adapter);
            // The adapter, request and entity class are all set before the first loadData below.
            recyclerFragment.setHttpParams(new HttpParams(getString(R.string.http_get_user_order)));
            recyclerFragment.setEntityClass(ChargeOrder.class);
            // With no user, no request is sent and the no-data view stays; a later login event
            // starts a reload.
            if (application.loginUser != null) {
                recyclerFragment.loadData();
            }
        });
    }

    @Override
    public void onMessageEvent(MessageEvent event) {
        super.onMessageEvent(event);
        // Events that arrive before the delegate has run are dropped; the delegate's own loginUser
        // check covers a login made in the meantime.
        if (adapter == null) {
            return;
        }
        // getCodeStr must not be null here, because a switch on a null String throws
        // NullPointerException.
        switch (event.getCodeStr()) {
            case "EVENT_LGOIN_SUCCESS_OR_OUT":
            case "EVENT_CREATE_CHARGE_USER_ORDER_SUCCESS":
                if (application.loginUser != null) {
                    recyclerFragment.reload();
                } else {
                    // After logout, the previous user's orders are replaced by an empty list.
                    recyclerFragment.setData(new ArrayList());
                }
                break;
        }
    }

    class Adapter extends ZHRecyclerViewAdapter<ChargeOrder> {

        public Adapter(RecyclerView recyclerView) {
            super(recyclerView, R.layout.item_user_order);
            setOnRVItemClickListener((parent, itemView, position) -> {
                Intent intent = new Intent(activity, OrderInfoActivity.class);
                // The order is passed under ChargeOrder's class name, the same key MainActivity
                // uses for OrderInfoActivity.
                intent.putExtra(ChargeOrder.class.getName(), getItem(position));
                startActivity(intent);
            });
        }

        @Override
        protected void fillData(BGAViewHolderHelper helper, int position, ChargeOrder model) {
            // Amounts show two decimals and a unit: a capacity of 12.5 becomes "12.50度" and a
            // payment of 30 becomes "30.00元".
            helper.setText(R.id.powerStationName, model.powerStationName)
                    .setText(R.id.chargeNum, "订单号:" + model.chargeNum)
                    .setText(R.id.chargeCapacity, String.format("%.2f度", model.chargeCapacity))
                    .setText(R.id.actuallyMoney, String.format("%.2f元", model.actuallyMoney))
                    .setText(R.id.createTime, model.createTime);
        }
    }
}
