/*
 * Builds a fixed list: a user row, a line, then one title row for each entry of titles. Each title
 * row's id is USER_ID + 1 + its index, which the click handler turns back into an index into
 * screens, so the two arrays must keep the same length and order. A click opens the row's screen
 * after a login check, which settings skips. The pile row starts a BLE scan that opens the charge
 * screen with the first device found. Login and logout events only redraw the list, since fillData
 * reads application.loginUser on every bind.
 */
package com.rensaren.activity.main.user;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter;
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper;
import cn.com.heaton.blelibrary.ble.Ble;
import cn.com.heaton.blelibrary.ble.callback.BleScanCallback;
import cn.com.heaton.blelibrary.ble.model.BleDevice;

import com.rensaren.R;
import com.rensaren.activity.main.user.car.UserCarActivity;
import com.rensaren.activity.main.user.collections_station.CollectionsStationActivity;
import com.rensaren.activity.main.user.coupon.UserCouponActivity;
import com.rensaren.activity.main.user.invoice.UserInvoiceActivity;
import com.rensaren.activity.main.user.user_info.UserInfoActivity;
import com.rensaren.activity.main.user.user_pile.ble.BleChargeActivity;
import com.rensaren.activity.main.user.wallet.WalletManageActivity;
import com.rensaren.activity.setting.SettingActivity;
import com.rensaren.base.AppFragment;
import com.frame.bga.ZHBGADivider;
import com.frame.entity.CellLine;
import com.frame.entity.CellTitle;
import com.frame.entity.MessageEvent;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * The user page: the logged-in phone number (or a login row) and one row per user screen.
 */
@ContentView(R.layout.fragment_user)
public class UserFragment extends AppFragment {
    @ViewInject(R.id.recyclerView)
    RecyclerView recyclerView;
    Adapter adapter;
    /**
     * Marks the row showing the phone number or the login text.
     */
    final int USER_ID = 1;
    /**
     * Row titles and their screens, in the same order; the rows follow the user row and a line.
     */
    final String[] titles = {"个人信息", "我的钱包", "我的优惠券", "我的发票", "收藏电站", "我的车辆", "我的电桩", "设置"};
    /**
     * Must be as long as titles: an extra title would index past the end of this array when its
     * row is clicked.
     */
    final Class<?>[] screens = {UserInfoActivity.class, WalletManageActivity.class, UserCouponActivity.class,
            UserInvoiceActivity.class, CollectionsStationActivity.class, UserCarActivity.class, BleChargeActivity.class, SettingActivity.class};

    @Override
    protected void initViewData() {
        super.initViewData();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(ZHBGADivider.newShapeDivider().setMarginLeftDp(12));
        List<Object> data = new ArrayList<>();
        CellTitle userRow = new CellTitle();
        userRow.setId(USER_ID);
        data.add(userRow);
        // The line row is not a CellTitle, so getItemViewType gives it its own layout and the
        // click handler ignores it.
        data.add(new CellLine());
        for (int i = 0; i < titles.length; i++) {
            CellTitle row = new CellTitle();
            row.setTitle(titles[i]);
            row.setId(USER_ID + 1 + i);
            data.add(row);
        }
        // setListener reads adapter, so it must run after this method.
        adapter = new Adapter(recyclerView);
        adapter.setData(data);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void setListener() {
        super.setListener();
        adapter.setOnRVItemClickListener((parent, itemView, position) -> {
            Object o = adapter.getItem(position);
            if (!(o instanceof CellTitle)) {
                return;
            }
            int id = ((CellTitle) o).id;
            // For example, row id 3 (index 1, 我的钱包) gives screens[3 - 1 - 1] = screens[1],
            // WalletManageActivity; the user row, id 1, opens the profile just as row id 2 does.
            Class<?> screen = id == USER_ID ? UserInfoActivity.class : screens[id - USER_ID - 1];
            // Every screen but the settings needs a user; isLogin opens the login screen otherwise.
            // The pile's screen opens with the pile that a scan finds.
            if (screen == BleChargeActivity.class) {
                if (isLogin()) scanPile();
            } else if (screen == SettingActivity.class || isLogin()) {
                startActivity(new Intent(activity, screen));
            }
        });
    }

    /**
     * Opens the charge screen with the first pile that a scan finds; a scan that finds none says so.
     */
    private void scanPile() {
        Ble<BleDevice> ble = Ble.getInstance();
        ble.startScan(new BleScanCallback<BleDevice>() {
            // Set on the first result, so later results in the same scan are ignored and onStop
            // can tell whether anything was seen.
            boolean found = false;

            @Override
            public void onLeScan(BleDevice device, int rssi, byte[] scanRecord) {
                if (!found) {
                    found = true;
                    // Stopped before the screen opens; any onStop that follows sees found as true
                    // and shows no toast.
                    ble.stopScan();
                    // Any device counts as the pile: the first result received wins, whatever its
                    // rssi.
                    startActivity(new Intent(activity, BleChargeActivity.class).putExtra(BleChargeActivity.EXTRA_TAG, device));
                }
            }

            @Override
            public void onStop() {
                if (!found) {
                    activity.toastMessage("附近没有找到电桩");
                }
            }
        });
    }

    @Override
    public void onMessageEvent(MessageEvent event) {
        super.onMessageEvent(event);
        if ("EVENT_LGOIN_SUCCESS_OR_OUT".equals(event.getCodeStr())) {
            // No data changes; the redraw makes fillData read the new loginUser for the user row.
            adapter.notifyDataSetChangedWrapper();
        }
    }

    class Adapter extends BGARecyclerViewAdapter {

        public Adapter(RecyclerView recyclerView) {
            super(recyclerView);
        }

        @Override
        protected void fillData(BGAViewHolderHelper helper, int position, Object model) {
            if (model instanceof CellTitle) {
                CellTitle cell = (CellTitle) model;
                if (cell.id == USER_ID) {
                    // Shows 登录/注册 when no user is logged in, and the phone number otherwise.
                    helper.setText(R.id.title, application.loginUser == null ? "登录/注册" : application.loginUser.phoneNumber);
                } else {
                    helper.setText(R.id.title, cell.title);
                }
                helper.getView(R.id.arrow).setVisibility(View.VISIBLE);
            }
        }

        @Override
        public int getItemViewType(int position) {
            Object o = getItem(position);
            if (o instanceof CellTitle) {
                // The layout id serves as the view type, from which BGARecyclerViewAdapter
                // inflates the row.
                return R.layout.item_model_cell_title;
            } else if (o instanceof CellLine) {
                return R.layout.item_model_cell_line;
            }
            // The list holds only CellTitle and CellLine items, so this list never reaches this
            // fallback.
            return super.getItemViewType(position);
        }
    }
}
