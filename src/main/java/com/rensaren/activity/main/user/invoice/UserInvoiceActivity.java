/*
 * Shows two tabs for invoicing: orders that can still be invoiced and the history of invoice
 * applications, each in its own refreshing list fragment. Both fragments are created and added in
 * initView, their delegates are set in initViewData, and a tab click shows the fragment at the
 * tab's index in views. Tapping an order opens the invoice form with that order; tapping an
 * application opens its details. When the form reports success through the message event, both
 * lists reload.
 */
package com.rensaren.activity.main.user.invoice;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cn.bingoogolapple.baseadapter.BGAViewHolderHelper;

import com.rensaren.R;
import com.rensaren.base.AppActivity;
import com.rensaren.model.BillingApply;
import com.rensaren.model.ChargeOrder;
import com.frame.ZHRecyclerViewAdapter;
import com.frame.bga.ZHBGADivider;
import com.frame.entity.MessageEvent;
import com.frame.fragment.RefreshRecyclerFragment;
import com.frame.utils.http.HttpParams;
import com.frame.view.TabView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_user_invoice)
public class UserInvoiceActivity extends AppActivity {

    @ViewInject(R.id.tabView)
    TabView tabView;

    /**
     * Each fragment has its own adapter field, assigned only when that fragment's delegate runs.
     */
    RefreshRecyclerFragment serviceFragment;
    ServiceAdapter serviceAdapter;

    RefreshRecyclerFragment logFragment;
    LogAdapter logAdapter;

    /**
     * Index 0 is the order list and index 1 the application history; this order must match the
     * titles in invoice_menu_array because tabs are matched to fragments by position.
     */
    List<RefreshRecyclerFragment> views = new ArrayList<>();

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // Created here, before initViewData, so the delegates set there and the reloads in
        // onMessageEvent find non-null fragments.
        serviceFragment = new RefreshRecyclerFragment();
        logFragment = new RefreshRecyclerFragment();

        views.add(serviceFragment);
        views.add(logFragment);

        addFragments(R.id.frameLayout, serviceFragment);
        addFragments(R.id.frameLayout, logFragment);
    }

    @Override
    protected void initViewData() {
        super.initViewData();

        // The order list sends invoiceSta "0" and billingCode "1" as fixed filters, and parses
        // each row as a ChargeOrder.
        serviceFragment.setDelegate(recycler -> {
            serviceFragment.setNoDataView(getString(R.string.empty));
            // Rows are separated by a shape divider indented 12dp from the left.
            recycler.addItemDecoration(ZHBGADivider.newShapeDivider().setMarginLeftDp(12));
            serviceAdapter = new ServiceAdapter(recycler);
            serviceFragment.setAdapter(serviceAdapter);

            HttpParams params = new HttpParams(getString(R.string.http_get_user_order));
            params.addBodyParameter("invoiceSta", "0");
            params.addBodyParameter("billingCode", "1");

            serviceFragment.setHttpParams(params);
            serviceFragment.setEntityClass(ChargeOrder.class);
            serviceFragment.loadData();
        });

        // The history request has no body parameters besides what HttpParams adds itself.
        logFragment.setDelegate(recycler -> {
            logFragment.setNoDataView(getString(R.string.empty));
            recycler.addItemDecoration(ZHBGADivider.newShapeDivider().setMarginLeftDp(12));
            logAdapter = new LogAdapter(recycler);
            logFragment.setAdapter(logAdapter);

            HttpParams params = new HttpParams(getString(R.string.http_get_user_invoice));
            logFragment.setHttpParams(params);
            logFragment.setEntityClass(BillingApply.class);
            logFragment.loadData();
        });

        // Unlike the coupon screen, the tab adapter here only builds labels; the fragments already
        // exist.
        String[] tagTitles = getResources().getStringArray(R.array.invoice_menu_array);
        tabView.setAdapter(new TabView.Adapter() {
            @Override
            public int count() {
                return tagTitles.length;
            }

            @Override
            public View getView(int position) {
                TextView view = new TextView(UserInvoiceActivity.this);
                view.setGravity(Gravity.CENTER);
                view.setTextColor(Color.GRAY);
                view.setText(tagTitles[position]);
                return view;
            }
        });
    }

    @Override
    public void onMessageEvent(MessageEvent event) {
        // Only the invoice-created event is handled; any other code falls through and is ignored.
        switch (event.codeStr) {
            case "EVENT_USER_INVOICE_CREATE_SUCCESS":
                // Both lists reload so they show the application just submitted from the form.
                serviceFragment.reload();
                logFragment.reload();
                break;
        }
    }

    @Override
    protected void setListener() {
        super.setListener();
        tabView.setClickMenuListener((position, childView, lastView) -> {

            if (lastView != null) {
                ((TextView) lastView).setTextColor(Color.GRAY);
            }
            ((TextView) childView).setTextColor(getResources().getColor(R.color.colorPrimary));

            // Hide both fragments, then show the one whose index equals the tapped tab.
            for (RefreshRecyclerFragment v : views) {
                hideFragment(v);
            }
            showFragment(views.get(position));
        });
    }

    class ServiceAdapter extends ZHRecyclerViewAdapter<ChargeOrder> {

        public ServiceAdapter(RecyclerView recyclerView) {
            super(recyclerView, R.layout.item_invoice_service);
            // The tapped ChargeOrder is passed as a Serializable extra keyed by its class name;
            // UserInvoiceCreateActivity reads it back with the same key.
            setOnRVItemClickListener((recyclerViewHolder, itemView, position) -> {
                Intent intent = new Intent(UserInvoiceActivity.this, UserInvoiceCreateActivity.class);
                intent.putExtra(ChargeOrder.class.getName(), getItem(position));
                startActivity(intent);
            });
        }

        @Override
        protected void fillData(BGAViewHolderHelper helper, int position, ChargeOrder model) {
            helper.setText(R.id.chargeNum, "订单号：" + model.chargeNum);
            helper.setText(R.id.powerGunDeviceName, "终端名称：" + model.powerGunDeviceName);
            helper.setText(R.id.carInfo, "充电车辆：" + model.carInfo);
            // Two decimals, for example 12.5 becomes "订单金额：12.50元".
            helper.setText(R.id.actuallyMoney, "订单金额：" + String.format("%.2f元", model.actuallyMoney));
            helper.setText(R.id.createTime, "订单时间：" + model.createTime);
        }
    }

    class LogAdapter extends ZHRecyclerViewAdapter<BillingApply> {

        public LogAdapter(RecyclerView recyclerView) {
            super(recyclerView, R.layout.item_invoice_log);
            setOnRVItemClickListener((recyclerViewHolder, itemView, position) -> {
                // The tapped application is passed to InvoiceInfoActivity under the BillingApply
                // class name.
                Intent intent = new Intent(UserInvoiceActivity.this, InvoiceInfoActivity.class);
                intent.putExtra(BillingApply.class.getName(), getItem(position));
                startActivity(intent);
            });
        }

        @Override
        protected void fillData(BGAViewHolderHelper helper, int position, BillingApply model) {
            // The shown fee is electricity plus service fee, for example 30.0 + 5.5 gives
            // "¥35.50元".
            helper.setText(R.id.fee, String.format("¥%.2f元", (model.electricityFees + model.serviceFee))).setText(R.id.createTime, model.createTime);
            // applyType "1" shows pending, "2" shows issued, and every other value is shown as
            // rejected with rejectReason appended.
            helper.setText(R.id.applyType, model.applyType.equals("1") ? "待开票" : model.applyType.equals("2") ? "已开票" : "已驳回[驳回原因:" + model.rejectReason + "]");
        }
    }
}
