/*
 * Tests the welcome screen against the local backend, which each test resets to its seed state. It
 * covers the agreement dialog on a first launch, the ad that replaces the welcome view, and the
 * ways out to the ad's web page or MainActivity. agreedLaunch stores the agreement before launch
 * so that no dialog appears.
 */
package com.rensaren.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.frame.activity.WebViewActivity;
import com.frame.utils.DataUtils;
import com.google.gson.JsonArray;
import com.rensaren.R;
import com.rensaren.TestBackend;
import com.rensaren.activity.main.MainActivity;

import java.time.Duration;

import backend.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WelComeActivityTest {
    BackendServer server;

    @Before
    public void setUp() {
        server = TestBackend.start();
    }

    private WelComeActivity agreedLaunch() {
        // The value "1" under isAgreeAgreement is what agreeing stores, as the agree test asserts.
        // The assertNull then proves that the stored flag suppresses the dialog.
        DataUtils.addItem(RuntimeEnvironment.getApplication(), "isAgreeAgreement", "1");
        WelComeActivity a = Robolectric.setupActivity(WelComeActivity.class);
        assertNull(ShadowDialog.getLatestDialog());
        return a;
    }

    /** Waits for the ad answer, then lets the 3 s swap run. */
    private void waitForAd(WelComeActivity a) {
        // Text in the close label marks that the ad answer arrived. Without the 3 s idle after it,
        // the welcome view would still be showing and the ad view hidden.
        assertTrue(TestBackend.idleUntil(() -> ((android.widget.TextView) a.findViewById(R.id.closeAd)).getText().length() > 0, 5000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    @Test
    public void declineClosesTheDialogAndStoresNothing() {
        WelComeActivity a = Robolectric.setupActivity(WelComeActivity.class);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Declining must store nothing and start no screen.
        dialog.findViewById(R.id.btn_neg).performClick();
        assertFalse(dialog.isShowing());
        assertNull(DataUtils.getString(a, "isAgreeAgreement"));
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void agreeStoresItAndShowsTheAdAfterThreeSeconds() {
        WelComeActivity a = Robolectric.setupActivity(WelComeActivity.class);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
        assertEquals("1", DataUtils.getString(a, "isAgreeAgreement"));
        waitForAd(a);
        assertEquals(View.VISIBLE, a.findViewById(R.id.adImageView).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.welcomeView).getVisibility());
    }

    @Test
    public void tappingTheAdCountsTheClickAndOpensItsLink() {
        WelComeActivity a = agreedLaunch();
        waitForAd(a);
        // One tap starts two activities, the ad's web page and then MainActivity, and they are
        // read back in that order. The click count reaches the backend asynchronously, hence the
        // polling on clickTimes of the second seeded ad (index 1), whose link ends in ad_2.html.
        a.findViewById(R.id.adImageView).performClick();
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("URL_DATA").endsWith("public/ad_2.html"));
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(TestBackend.idleUntil(() -> server.state().getAsJsonArray("ads").get(1).getAsJsonObject().get("clickTimes").getAsInt() == 1, 5000));
    }

    @Test
    public void closeGoesHomeWithTheStoredUser() {
        TestBackend.login(RuntimeEnvironment.getApplication());
        WelComeActivity a = agreedLaunch();
        // Login has stored the token and the user. Clearing only the in-memory user proves that
        // closing the ad reloads the user from storage.
        a.application.loginUser = null;
        waitForAd(a);
        a.findViewById(R.id.closeAd).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
        assertEquals(TestBackend.PHONE, a.application.loginUser.phoneNumber);
    }

    @Test
    public void anEmptyAnswerGoesHome() {
        // Replacing the seeded ads with an empty array makes the ad request answer with nothing,
        // which must lead straight to MainActivity.
        server.state().add("ads", new JsonArray());
        WelComeActivity a = agreedLaunch();
        assertTrue(TestBackend.idleUntil(() -> {
            // Each poll also moves the looper clock forward 300 ms. Plain idling only runs tasks
            // that are already due, never delayed ones.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            return a.isFinishing();
        }, 5000));
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
