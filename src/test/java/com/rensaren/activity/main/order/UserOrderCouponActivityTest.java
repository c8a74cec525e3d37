/*
 * Tests choosing a coupon for an order. At most one coupon is checked at a time, and submit
 * finishes with result code 1 plus the chosen coupon's id, or no id when none is chosen. open()
 * adjusts the seeded backend, logs in, opens the screen for order 9001 and waits for the two rows.
 */
package com.rensaren.activity.main.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.frame.view.CheckBox;
import com.rensaren.R;
import com.rensaren.TestBackend;
import com.rensaren.model.ChargeOrder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserOrderCouponActivityTest {
    UserOrderCouponActivity activity;

    @Before
    public void open() {
        // Coupon 502 (满100减20) made usable for order 9001 (58.50), next to 501 (满30减5).
        TestBackend.start().state().getAsJsonArray("users").get(0).getAsJsonObject()
                .getAsJsonArray("coupons").get(1).getAsJsonObject().addProperty("minOrderMoney", 0);
        TestBackend.login(RuntimeEnvironment.getApplication());
        ChargeOrder order = new ChargeOrder();
        order.id = "9001";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserOrderCouponActivity.class)
                .putExtra(ChargeOrder.class.getName(), order);
        activity = Robolectric.buildActivity(UserOrderCouponActivity.class, intent).setup().get();
        // The wait is not asserted here. A shorter list fails later, in the tests' own lookups by
        // position.
        TestBackend.idleUntil(() -> activity.adapter != null && activity.adapter.getData().size() == 2, 5000);
    }

    /**
     * Reads a row's checkbox through its view holder, so that row must already be laid out. The
     * frame CheckBox reports its state through isCheck.
     */
    CheckBox check(int position) {
        RecyclerView list = activity.fragment.recyclerView;
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.checkbox);
    }

    @Test
    public void tapChecksOneCouponAndSubmitReturnsItsId() {
        assertEquals("满30减5", activity.adapter.getItem(0).name);
        assertFalse(check(0).isCheck() || check(1).isCheck());
        activity.fragment.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The short idle lets the rows redraw after the click before their checkboxes are read.
        TestBackend.idleUntil(() -> false, 100);
        assertTrue(check(0).isCheck());
        // Checking the second row must clear the first: only one choice is kept.
        activity.fragment.recyclerView.findViewHolderForAdapterPosition(1).itemView.performClick();
        TestBackend.idleUntil(() -> false, 100);
        assertFalse(check(0).isCheck());
        assertTrue(check(1).isCheck());
        activity.findViewById(R.id.submitView).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(1, shadowOf(activity).getResultCode());
        // Returns 502, the second coupon's id, because it was the last one checked.
        assertEquals("502", shadowOf(activity).getResultIntent().getStringExtra("id"));
    }

    @Test
    public void submitWithoutChoiceReturnsNullId() {
        activity.findViewById(R.id.submitView).performClick();
        // Submitting without a choice still finishes with code 1; only the id extra is missing.
        assertEquals(1, shadowOf(activity).getResultCode());
        assertNull(shadowOf(activity).getResultIntent().getStringExtra("id"));
    }
}
