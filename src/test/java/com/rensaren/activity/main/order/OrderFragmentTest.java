/*
 * Logs in, opens the orders tab by clicking the third child of menuPanel, and waits for the user's
 * seven seeded orders. It then checks that tapping the first row starts OrderInfoActivity with
 * that same order.
 */
package com.rensaren.activity.main.order;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.rensaren.TestBackend;
import com.rensaren.activity.main.MainActivity;
import com.rensaren.activity.main.order.order_info.OrderInfoActivity;
import com.rensaren.model.ChargeOrder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OrderFragmentTest {
    @Test
    public void listsTheUsersOrdersAndARowOpensItsInfo() {
        TestBackend.start();
        TestBackend.login(RuntimeEnvironment.getApplication());
        MainActivity a = Robolectric.setupActivity(MainActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        OrderFragment page = (OrderFragment) a.getSupportFragmentManager().findFragmentByTag(OrderFragment.class.getName());
        ((ViewGroup) a.findViewById(com.rensaren.R.id.menuPanel)).getChildAt(2).performClick();
        // Visibility, the adapter's existence and its count are all polled, because the list loads
        // asynchronously after the tab switch.
        assertTrue(TestBackend.idleUntil(() -> page.isVisible() && page.adapter != null && page.adapter.getItemCount() == 7, 5000));
        ChargeOrder first = page.adapter.getItem(0);
        // A view holder for row 0 exists only after the RecyclerView lays out, which can trail the
        // data. Clicking before then would hit null.
        assertTrue(TestBackend.idleUntil(() -> page.recyclerFragment.recyclerView.findViewHolderForAdapterPosition(0) != null, 2000));
        page.recyclerFragment.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(OrderInfoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(first.chargeNum, ((ChargeOrder) intent.getSerializableExtra(ChargeOrder.class.getName())).chargeNum);
    }
}
