/*
 * Builds the bottom menu at startup. Four fragments are added to one container, and each addMenu
 * call creates a MenuView cell bound to one fragment, then adds it to menuViews and to the panel
 * with equal weight. The delegate given to every cell refuses the orders page without a login,
 * turns off every other cell, hides its fragment and shows the chosen one. The first cell is
 * selected in initViewData, and an order-created event opens that order's detail screen.
 */
package com.rensaren.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.rensaren.R;
import com.rensaren.activity.main.home.HomeFragment;
import com.rensaren.activity.main.order.OrderFragment;
import com.rensaren.activity.main.order.order_info.OrderInfoActivity;
import com.rensaren.activity.main.station_list.StationListFragment;
import com.rensaren.activity.main.user.UserFragment;
import com.rensaren.base.AppActivity;
import com.rensaren.model.ChargeOrder;
import com.rensaren.view.MenuView;
import com.frame.entity.MessageEvent;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * Main screen: a bottom menu switching between the map, the station list, the orders page and
 * the user page.
 */
@ContentView(R.layout.activity_main)
public class MainActivity extends AppActivity {
    @ViewInject(R.id.menuPanel)
    LinearLayout menuPanel;

    HomeFragment homeFragment;
    StationListFragment stationListFragment;
    OrderFragment orderFragment;
    UserFragment userFragment;
    /**
     * The order matches the panel's cells; index 0 is the home entry that initViewData selects.
     */
    List<MenuView> menuViews = new ArrayList<>();

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        homeFragment = new HomeFragment();
        stationListFragment = new StationListFragment();
        orderFragment = new OrderFragment();
        userFragment = new UserFragment();
        // All four fragments are added at once, so switching pages only hides and shows them.
        addFragments(R.id.frameLayout, homeFragment, stationListFragment, orderFragment, userFragment);
        addMenu("首页", homeFragment, R.drawable.menu_home_normal, R.drawable.menu_home_select);
        addMenu("电站", stationListFragment, R.drawable.menu_station_normal, R.drawable.menu_station_select);
        addMenu("订单", orderFragment, R.drawable.menu_order_normal, R.drawable.menu_order_select);
        addMenu("我的", userFragment, R.drawable.menu_user_normal, R.drawable.menu_user_select);
    }

    /**
     * icons goes straight to setIcon; each call here passes the normal drawable, then the selected
     * one.
     */
    private void addMenu(String title, com.frame.fragment.BaseFragment fragment, int... icons) {
        MenuView menuView = new MenuView(this).setTitle(title).setIcon(icons)
                .setTitleColor(R.color.menu_normal, R.color.menu_select).setFragment(fragment);
        menuView.setGravity(Gravity.CENTER);
        // The whole cell selects, not only the entry's own wrap-content view.
        menuView.setOnClickListener(v -> menuView.select(true));
        // Selecting one entry deselects the others and shows only its fragment. The orders page
        // needs a user: without one isLogin opens the login screen and the switch is refused.
        menuView.setMenuDelegate(view -> {
            if (view.fragment == orderFragment && !isLogin()) {
                return false;
            }
            // Every other cell is turned off and its fragment hidden, whether or not it was
            // showing.
            for (MenuView other : menuViews) {
                if (other != view) {
                    other.select(false);
                    hideFragment(other.fragment);
                }
            }
            showFragment(view.fragment);
            // The returned flag tells MenuView whether the selection is accepted.
            return true;
        });
        menuViews.add(menuView);
        // A width of 0 with weight 1 gives the four cells equal shares of the panel.
        menuPanel.addView(menuView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
    }

    @Override
    protected void initViewData() {
        super.initViewData();
        // Expects initView to have filled menuViews; with an empty list get(0) throws.
        menuViews.get(0).select(true);
    }

    @Override
    public void onMessageEvent(MessageEvent event) {
        super.onMessageEvent(event);
        // When this code is sent, data must be a ChargeOrder: a null payload is ignored, and any
        // other type fails at the cast.
        if ("EVENT_CREATE_CHARGE_USER_ORDER_SUCCESS".equals(event.getCodeStr()) && event.data != null) {
            Intent intent = new Intent(this, OrderInfoActivity.class);
            intent.putExtra(ChargeOrder.class.getName(), (ChargeOrder) event.data);
            startActivity(intent);
        }
    }
}
