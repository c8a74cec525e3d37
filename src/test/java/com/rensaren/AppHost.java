/*
 * Runs the welcome screen, the agreement dialog and the main screen in turn under Robolectric.
 * Between steps it waits on the main looper, then prints each screen's visible texts through show
 * and collect.
 */
package com.rensaren;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rensaren.activity.WelComeActivity;
import com.rensaren.activity.main.MainActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs the app in Robolectric from its launcher against the backend already running at server_url
 * (README: start it first), as a user would: agree, close the ad, and look at the main screen.
 * Prints the texts visible on each screen. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {
    @Test
    public void run() {
        Activity welcome = Robolectric.buildActivity(WelComeActivity.class).setup().get();
        Dialog agreement = ShadowDialog.getLatestDialog();
        // On a first launch setup() leaves the agreement dialog showing; once the agreement is
        // stored no dialog appears, so the check skips the click.
        if (agreement != null && agreement.isShowing()) {
            show("Agreement dialog", agreement.getWindow().getDecorView());
            agreement.findViewById(R.id.btn_pos).performClick();
        }
        TextView closeAd = welcome.findViewById(R.id.closeAd);
        // The close label only gets text once the ad answer has arrived. The 3 s idle after it
        // lets the delayed swap to the ad run.
        TestBackend.idleUntil(() -> closeAd.getText().length() > 0, 5000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        show("Welcome (ad)", welcome.getWindow().getDecorView());
        closeAd.performClick();
        // Robolectric records the intent rather than launching MainActivity, so it is read here
        // and the activity is built by hand with it.
        Intent next = shadowOf(welcome).getNextStartedActivity();
        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Because the condition never holds, idleUntil simply idles for the full 3 s so the main
        // screen's requests can answer.
        TestBackend.idleUntil(() -> false, 3000);
        show("Main screen", main.getWindow().getDecorView());
    }

    private static void show(String screen, View root) {
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        System.out.println("== " + screen + " ==\n" + texts);
    }

    private static void collect(View view, StringBuilder texts) {
        // A hidden view ends the walk for its whole subtree.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
