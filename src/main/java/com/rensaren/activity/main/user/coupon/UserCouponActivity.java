/*
 * Lists the user's coupons in three tabs, each backed by its own refreshing list fragment that
 * asks the server for coupons of one status value. The tab adapter builds each tab label and,
 * while doing so, creates and adds that tab's fragment, whose delegate sets up the list and starts
 * loading. The click listener highlights the tapped label, hides every fragment and shows the one
 * at the tapped position. The views list is looked up by tab position, so fragments have to be
 * added in the same order as the tabs.
 */
package com.rensaren.activity.main.user.coupon;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cn.bingoogolapple.baseadapter.BGAViewHolderHelper;

import com.rensaren.R;
import com.rensaren.base.AppActivity;
import com.rensaren.model.UserCoupon;
import com.frame.ZHRecyclerViewAdapter;
import com.frame.fragment.RefreshRecyclerFragment;
import com.frame.utils.http.HttpParams;
import com.frame.view.TabView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_user_coupon)
public class UserCouponActivity extends AppActivity {

    @ViewInject(R.id.tabView)
    TabView tabView;

    /**
     * titles and stats line up by index: the tab at position 0 shows the first title and requests
     * stat "1", position 2 requests stat "3", so both arrays need the same length, since count()
     * only checks titles.
     */
    String[] titles = {"未使用", "已使用", "已失效"};
    String[] stats = {"1", "2", "3"};

    /**
     * Filled only from getView, one fragment per call, and read by index in the click listener.
     */
    List<Fragment> views = new ArrayList<>();

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
    }

    @Override
    protected void initViewData() {
        super.initViewData();
        tabView.setAdapter(new TabView.Adapter() {
            @Override
            public int count() {
                return titles.length;
            }

            @Override
            public View getView(int position) {
                TextView view = new TextView(UserCouponActivity.this);
                view.setGravity(Gravity.CENTER);
                view.setTextColor(Color.GRAY);
                view.setText(titles[position]);
                // A fragment is created and added on every getView call, so views.get(position)
                // below finds the right fragment only if getView ran once per position in
                // ascending order.
                RefreshRecyclerFragment fragment = new RefreshRecyclerFragment();
                addFragments(R.id.frameLayout, fragment);
                views.add(fragment);
                // The lambda captures position, so each fragment keeps requesting its own status;
                // for example the third tab always sends stat "3" on load.
                fragment.setDelegate(recycler -> {
                    fragment.setNoDataView("暂无优惠券");
                    fragment.setAdapter(new Adapter(recycler));
                    HttpParams params = new HttpParams(getString(R.string.http_get_user_coupon));
                    params.addBodyParameter("stat", stats[position]);
                    fragment.setHttpParams(params).setEntityClass(UserCoupon.class);
                    fragment.loadData();
                });
                return view;
            }
        });
    }

    @Override
    protected void setListener() {
        super.setListener();
        tabView.setClickMenuListener((position, childView, lastView) -> {
            // lastView is null when there is no previously selected tab, so only the new label is
            // colored then.
            if (lastView != null) {
                ((TextView) lastView).setTextColor(Color.GRAY);
            }
            ((TextView) childView).setTextColor(getResources().getColor(R.color.colorPrimary));

            // Hide all first so that exactly one coupon list is visible after any tab click.
            for (Fragment v : views) {
                hideFragment(v);
            }
            showFragment(views.get(position));
        });
    }

    class Adapter extends ZHRecyclerViewAdapter<UserCoupon> {

        public Adapter(RecyclerView recyclerView) {
            super(recyclerView, R.layout.item_coupon);
        }

        @Override
        protected void fillData(BGAViewHolderHelper helper, int position, UserCoupon model) {
            // The checkbox in the item layout is hidden, so coupon rows here are display-only.
            helper.setVisibility(R.id.checkbox, View.GONE);
            helper.setText(R.id.name, model.name).setText(R.id.endDate, "有效期至:" + model.endDate).setText(R.id.couponDiscount, "¥" + model.couponDiscount);
        }
    }
}
