/*
 * Tests MainActivity's bottom menu with no user logged in. Taps on menuViews switch the shown
 * fragment and the selected title colour, the orders tab sends to LoginActivity instead, and a
 * posted new-order event opens the order's details. setUp idles so the first fragment transactions
 * have committed.
 */
package com.rensaren.activity.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.frame.entity.MessageEvent;
import com.rensaren.R;
import com.rensaren.TestBackend;
import com.rensaren.activity.login.LoginActivity;
import com.rensaren.activity.main.order.order_info.OrderInfoActivity;
import com.rensaren.model.ChargeOrder;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    MainActivity a;

    @Before
    public void setUp() {
        TestBackend.start();
        a = Robolectric.setupActivity(MainActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tap(int menu) {
        // The idle lets the show and hide triggered by the tap run before visibility is checked.
        a.menuViews.get(menu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theMenuSwitchesPagesAndColours() {
        assertTrue(a.homeFragment.isVisible());
        // Per the assertions, index 0 is home, 1 the station list, 2 the orders and 3 the user
        // page.
        tap(1);
        assertTrue(a.stationListFragment.isVisible());
        assertTrue(a.homeFragment.isHidden());
        int selected = a.getResources().getColor(R.color.menu_select);
        assertEquals(selected, a.menuViews.get(1).titleView.getCurrentTextColor());
        assertNotEquals(selected, a.menuViews.get(0).titleView.getCurrentTextColor());
        tap(3);
        assertTrue(a.userFragment.isVisible());
        assertTrue(a.stationListFragment.isHidden());
    }

    @Test
    public void aPageWhoseViewIsMadeAgainKeepsItsEvents() {
        // Detaching and re-attaching rebuilds the fragment's view. The fragment must stay
        // registered on the default EventBus afterwards.
        a.getSupportFragmentManager().beginTransaction().detach(a.userFragment).commitNow();
        a.getSupportFragmentManager().beginTransaction().attach(a.userFragment).commitNow();
        assertTrue(EventBus.getDefault().isRegistered(a.userFragment));
    }

    @Test
    public void theOrdersPageNeedsALogin() {
        // Nothing logged in here, so the orders tab starts LoginActivity and home stays shown.
        tap(2);
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.orderFragment.isHidden());
        assertTrue(a.homeFragment.isVisible());
    }

    @Test
    public void aNewOrderOpensItsInfo() {
        ChargeOrder order = new ChargeOrder();
        order.chargeNum = "CN1";
        EventBus.getDefault().post(new MessageEvent<>("EVENT_CREATE_CHARGE_USER_ORDER_SUCCESS", order));
        // The intent is read without idling, so the event must be handled during post itself.
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(OrderInfoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("CN1", ((ChargeOrder) intent.getSerializableExtra(ChargeOrder.class.getName())).chargeNum);
    }
}
