/*
 * Checks that the invoice detail screen renders a BillingApply passed in its intent. open() builds
 * an application with fixed fees and a reject reason, passes it under the BillingApply class-name
 * key and sets up the activity; the test opens it once as rejected and once as pending.
 */
package com.rensaren.activity.main.user.invoice;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.rensaren.R;
import com.rensaren.model.BillingApply;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InvoiceInfoActivityTest {

    static InvoiceInfoActivity open(String applyType) {
        BillingApply apply = new BillingApply();
        apply.electricityFees = 24;
        apply.serviceFee = 12.5;
        apply.createTime = "2024-03-06 09:00:00";
        apply.applyType = applyType;
        apply.rejectReason = "纳税人识别号有误";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InvoiceInfoActivity.class)
                .putExtra(BillingApply.class.getName(), apply);
        return Robolectric.buildActivity(InvoiceInfoActivity.class, intent).setup().get();
    }

    @Test
    public void showsTheApplication() {
        InvoiceInfoActivity a = open("3");
        // applyType "3" shows as rejected, with the reason visible.
        assertEquals("已驳回", a.applyType.getText().toString());
        assertEquals("驳回原因：纳税人识别号有误", a.rejectReason.getText().toString());
        assertEquals(View.VISIBLE, a.rejectReason.getVisibility());
        // Fees show two decimals and the total is their sum: 24 + 12.5 gives 36.50.
        assertEquals("电费：24.00元", a.electricityFees.getText().toString());
        assertEquals("服务费：12.50元", a.serviceFee.getText().toString());
        assertEquals("合计：¥36.50元", a.fee.getText().toString());
        assertEquals("申请时间：2024-03-06 09:00:00", ((TextView) a.findViewById(R.id.createTime)).getText().toString());
        // With applyType "1" the model still has a reject reason, yet the reason view is hidden.
        a = open("1");
        assertEquals("待开票", a.applyType.getText().toString());
        assertEquals(View.GONE, a.rejectReason.getVisibility());
    }
}
