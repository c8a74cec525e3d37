/*
 * Checks the user tab of the main screen: row titles and their targets follow the login state, and
 * the charging-pile row scans for devices and opens a charge screen for the expected one. open()
 * starts the backend, sets up MainActivity and switches to tab 3; row() idles the main looper
 * before every lookup so posted list updates are applied, and opened() clicks a row and returns
 * the class of the activity that click started.
 */
package com.rensaren.activity.main.user;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.heaton.blelibrary.ble.Ble;
import cn.com.heaton.blelibrary.ble.model.BleDevice;

import com.frame.entity.MessageEvent;
import com.rensaren.R;
import com.rensaren.TestBackend;
import com.rensaren.activity.login.LoginActivity;
import com.rensaren.activity.main.MainActivity;
import com.rensaren.activity.main.user.user_pile.ble.BleChargeActivity;
import com.rensaren.activity.main.user.wallet.WalletManageActivity;
import com.rensaren.activity.setting.SettingActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserFragmentTest {
    MainActivity a;
    UserFragment page;

    private View row(int position) {
        shadowOf(Looper.getMainLooper()).idle();
        // The call fails if the row at that position has not been bound.
        return page.recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    private String opened(int position) {
        row(position).performClick();
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    private void open() {
        TestBackend.start();
        a = Robolectric.setupActivity(MainActivity.class);
        // The fragment is found by its class-name tag before its tab is selected.
        page = (UserFragment) a.getSupportFragmentManager().findFragmentByTag(UserFragment.class.getName());
        ((ViewGroup) a.findViewById(R.id.menuPanel)).getChildAt(3).performClick();
    }

    @Test
    public void rowsFollowTheLoginState() {
        open();
        // Logged out, row 0 shows the login prompt, row 3 leads to login and row 9 to settings.
        assertEquals("登录/注册", ((TextView) row(0).findViewById(R.id.title)).getText().toString());
        assertEquals(LoginActivity.class.getName(), opened(3));
        assertEquals(SettingActivity.class.getName(), opened(9));

        // Logging in changes stored state only; the rows are rebuilt once the login event is
        // posted.
        TestBackend.login(a);
        EventBus.getDefault().post(new MessageEvent<>("EVENT_LGOIN_SUCCESS_OR_OUT", null));
        assertEquals(TestBackend.PHONE, ((TextView) row(0).findViewById(R.id.title)).getText().toString());
        // After login row 0 shows the phone number and row 3 opens the wallet instead of login.
        assertEquals(WalletManageActivity.class.getName(), opened(3));
    }

    @Test
    public void pileRowScansAndOpensTheFirstPileFound() {
        open();
        TestBackend.login(a);
        shadowOf(a).clearNextStartedActivities(); // the home map's location request
        // With no device in range the scan ends with a toast and starts no activity.
        row(8).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("附近没有找到电桩", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());

        // Two devices are put in range with signal values -50 and -70; the one put in first, at
        // -50, is the one expected in the charge screen's extra.
        Ble.getInstance().putInRange("00:11:22:33:44:66", "pile-2", -50);
        Ble.getInstance().putInRange("00:11:22:33:44:77", "pile-3", -70);
        row(8).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(a).getNextStartedActivity();
        assertEquals(BleChargeActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("00:11:22:33:44:66", ((BleDevice) opened.getParcelableExtra(BleChargeActivity.EXTRA_TAG)).getBleAddress());
        // The null check shows only one charge screen was started, not one per device.
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
