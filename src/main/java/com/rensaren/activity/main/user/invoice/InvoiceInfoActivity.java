/*
 * Fills six text views from one BillingApply passed in the starting Intent: the two fees, their
 * sum, the application time, the status text, and the reject reason, which shows only for rejected
 * applications.
 */
package com.rensaren.activity.main.user.invoice;

import android.view.View;
import android.widget.TextView;

import com.rensaren.R;
import com.rensaren.base.AppActivity;
import com.rensaren.model.BillingApply;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * Shows one invoice application, given under BillingApply's class name.
 */
@ContentView(R.layout.activity_invoice_info)
public class InvoiceInfoActivity extends AppActivity {

    @ViewInject(R.id.electricityFees)
    TextView electricityFees;

    @ViewInject(R.id.serviceFee)
    TextView serviceFee;

    @ViewInject(R.id.fee)
    TextView fee;

    @ViewInject(R.id.createTime)
    TextView createTime;

    @ViewInject(R.id.applyType)
    TextView applyType;

    @ViewInject(R.id.rejectReason)
    TextView rejectReason;

    @Override
    protected void initViewData() {
        super.initViewData();
        // Must be present; a missing extra makes the lines below throw on null.
        BillingApply billingApply = (BillingApply) getIntent().getSerializableExtra(BillingApply.class.getName());
        electricityFees.setText(String.format("电费：%.2f元", billingApply.electricityFees));
        serviceFee.setText(String.format("服务费：%.2f元", billingApply.serviceFee));
        // The total is computed here from the two fees: 10.5 and 2.25 give "合计：¥12.75元".
        fee.setText(String.format("合计：¥%.2f元", billingApply.electricityFees + billingApply.serviceFee));
        createTime.setText("申请时间：" + billingApply.createTime);
        // Same codes as the application list: 1 pending, 2 issued, anything else rejected.
        boolean rejected = !"1".equals(billingApply.applyType) && !"2".equals(billingApply.applyType);
        applyType.setText("1".equals(billingApply.applyType) ? "待开票" : rejected ? "已驳回" : "已开票");
        rejectReason.setText("驳回原因：" + billingApply.rejectReason);
        // GONE, not INVISIBLE, so the reason row takes no space for pending or issued
        // applications.
        rejectReason.setVisibility(rejected ? View.VISIBLE : View.GONE);
    }
}
