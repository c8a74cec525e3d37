/*
 * Tests the code screen with a code the backend really issued. setUp requests one through the
 * app's own HttpUtils, waits for it, and opens the screen for TestBackend.PHONE. The right code
 * must store the token and user and close both login screens; a wrong code must store nothing.
 */
package com.rensaren.activity.login;

import static org.junit.Assert.*;

import android.content.Intent;


import com.frame.utils.DataUtils;
import com.frame.utils.http.HttpDelegate;
import com.frame.utils.http.HttpParams;
import com.frame.utils.http.HttpUtils;
import com.rensaren.R;
import com.rensaren.TestBackend;
import com.rensaren.model.ClientUser;

import backend.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VerificationCodeActivityTest {
    BackendServer server;
    VerificationCodeActivity a;

    @Before
    public void setUp() throws Exception {
        server = TestBackend.start();
        android.content.Context app = RuntimeEnvironment.getApplication();
        HttpParams params = new HttpParams(app, R.string.http_send_verification_code);
        params.addParameter("phoneNumber", TestBackend.PHONE);
        // The empty HttpDelegate ignores the answer. Only the backend's side effect of issuing a
        // code matters, and codeFor polls for it.
        new HttpUtils(app).post(params, new HttpDelegate());
        assertTrue(TestBackend.idleUntil(() -> server.codeFor(TestBackend.PHONE) != null, 5000));
        ClientUser user = new ClientUser();
        user.phoneNumber = TestBackend.PHONE;
        Intent intent = new Intent(app, VerificationCodeActivity.class).putExtra(ClientUser.class.getName(), user);
        a = Robolectric.buildActivity(VerificationCodeActivity.class, intent).setup().get();
    }

    @Test
    public void theRightCodeLogsInAndClosesTheLoginScreens() {
        // LoginActivity is started first so the test can see that a successful login finishes it
        // as well.
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        a.codeView.setText(server.codeFor(TestBackend.PHONE));
        a.loginButton.performClick();
        assertTrue(TestBackend.idleUntil(() -> a.isFinishing(), 5000));
        assertNotNull(DataUtils.getString(a, HttpUtils.ACCESS_TOKEN));
        ClientUser stored = DataUtils.getModel(a, ClientUser.class.getName(), ClientUser.class);
        assertEquals(TestBackend.PHONE, stored.phoneNumber);
        assertEquals(TestBackend.PHONE, a.application.loginUser.phoneNumber);
        assertTrue(login.isFinishing());
    }

    @Test
    public void aWrongCodeKeepsTheScreenAndStoresNothing() {
        String code = server.codeFor(TestBackend.PHONE);
        // Picks a code certain to differ from the issued one: 111111 when the issued code is
        // 000000, otherwise 000000.
        a.codeView.setText(code.equals("000000") ? "111111" : "000000");
        a.loginButton.performClick();
        // The toast marks that the rejection was handled, so the checks for absent state below do
        // not run too early.
        assertTrue(TestBackend.idleUntil(() -> ShadowToast.shownToastCount() > 0, 5000));
        assertFalse(a.isFinishing());
        assertNull(DataUtils.getString(a, HttpUtils.ACCESS_TOKEN));
        assertNull(a.application.loginUser);
    }
}
