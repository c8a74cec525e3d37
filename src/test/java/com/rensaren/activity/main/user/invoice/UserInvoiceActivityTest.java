/*
 * Checks the invoice screen, whose two tabs list orders that can still be invoiced and past
 * invoice applications, and that their rows open the create form and the detail screen. open(),
 * row() and text() are also used by the create-form test; open() logs in but does not start the
 * backend, so callers run TestBackend.start() first.
 */
package com.rensaren.activity.main.user.invoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.frame.fragment.RefreshRecyclerFragment;
import com.rensaren.R;
import com.rensaren.TestBackend;
import com.rensaren.model.BillingApply;
import com.rensaren.model.ChargeOrder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserInvoiceActivityTest {

    /** Opens the screen logged in and waits for both lists. */
    static UserInvoiceActivity open() {
        TestBackend.login(RuntimeEnvironment.getApplication());
        UserInvoiceActivity a = Robolectric.setupActivity(UserInvoiceActivity.class);
        // The result is not checked; if the lists never load, the lookups below fail instead.
        TestBackend.idleUntil(() -> a.serviceAdapter != null && a.logAdapter != null
                && a.serviceAdapter.getItemCount() > 0 && a.logAdapter.getItemCount() > 0, 5000);
        return a;
    }

    static View row(RefreshRecyclerFragment fragment, int position) {
        // Throws if no view holder is bound at that position.
        return fragment.recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsInvoiceableOrdersAndApplications() {
        TestBackend.start();
        UserInvoiceActivity a = open();
        assertEquals("可开票订单", ((TextView) a.tabView.getChildAt(0)).getText().toString());
        assertEquals(2, a.serviceAdapter.getData().size());
        // The first order is 9002, the one the create-form test submits.
        View order = row(a.serviceFragment, 0);
        assertEquals("订单号：CD20240305201500", text(order, R.id.chargeNum));
        assertEquals("订单金额：36.00元", text(order, R.id.actuallyMoney));
        order.performClick();
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(UserInvoiceCreateActivity.class.getName(), intent.getComponent().getClassName());
        // The clicked order reaches the create form under the ChargeOrder class-name key.
        assertEquals("9002", ((ChargeOrder) intent.getSerializableExtra(ChargeOrder.class.getName())).id);

        a.tabView.getChildAt(1).performClick();
        // A fixed wait so the tab switch is applied before visibility is checked.
        TestBackend.idleUntil(() -> false, 200);
        assertTrue(a.logFragment.isVisible() && !a.serviceFragment.isVisible());
        View rejected = row(a.logFragment, 0);
        assertEquals("¥36.00元", text(rejected, R.id.fee));
        // A rejected application shows its reason in brackets after the status; an issued one
        // shows the status alone.
        assertEquals("已驳回[驳回原因:纳税人识别号有误]", text(rejected, R.id.applyType));
        assertEquals("已开票", text(row(a.logFragment, 1), R.id.applyType));
        rejected.performClick();
        intent = shadowOf(a).getNextStartedActivity();
        assertEquals(InvoiceInfoActivity.class.getName(), intent.getComponent().getClassName());
        // Clicking an application opens its detail with the BillingApply under the class-name key.
        assertEquals("702", ((BillingApply) intent.getSerializableExtra(BillingApply.class.getName())).id);
    }
}
