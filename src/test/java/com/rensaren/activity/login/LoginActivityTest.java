/*
 * Checks the login screen: typing a number enables the next button, and sending the code disables
 * it behind a 60-second countdown. It also opens VerificationCodeActivity carrying the number and
 * makes the backend issue a code.
 */
package com.rensaren.activity.login;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.rensaren.TestBackend;
import com.rensaren.model.ClientUser;

import backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    @Test
    public void sendingTheCodeLocksTheButtonAndOpensTheCodeScreen() throws Exception {
        BackendServer server = TestBackend.start();
        LoginActivity a = Robolectric.setupActivity(LoginActivity.class);
        // The button stays disabled until a number is typed.
        assertFalse(a.nextButton.isEnabled());
        a.phoneNumView.setText(TestBackend.PHONE);
        assertTrue(a.nextButton.isEnabled());
        a.nextButton.performClick();
        // peek leaves the intent queued so that it can be taken and checked below. By then the
        // button must show the first countdown text.
        assertTrue(TestBackend.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null, 5000));
        assertFalse(a.nextButton.isEnabled());
        assertEquals("60秒后重新获取", a.nextButton.getText().toString());
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(VerificationCodeActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(TestBackend.PHONE, ((ClientUser) intent.getSerializableExtra(ClientUser.class.getName())).phoneNumber);
        assertNotNull(server.codeFor(TestBackend.PHONE));
    }
}
