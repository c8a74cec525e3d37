/*
 * Drives HttpUtils against the local test backend with a logged-in BaseActivity: parsing of
 * object, array, list and plain data, silent token refresh, and the two ways server errors are
 * reported. Most tests go through post, which turns the asynchronous call into a return value by
 * idling until the callback finishes.
 */
package com.frame.utils.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.frame.activity.BaseActivity;
import com.frame.utils.DataUtils;
import com.rensaren.R;
import com.rensaren.TestBackend;
import com.rensaren.model.UserWalletLog;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.xutils.http.RequestParams;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {
    BackendServer server;
    BaseActivity activity;
    /**
     * Set by onError in post; a fresh test instance keeps it null at the start of each test.
     */
    Throwable error;

    @Before
    public void open() {
        server = TestBackend.start();
        activity = Robolectric.setupActivity(BaseActivity.class);
        TestBackend.login(activity);
    }

    HttpResult post(RequestParams params) {
        HttpResult[] out = new HttpResult[1];
        // done only becomes true when onFinished sees a result or an error, so a finish with
        // neither keeps the wait going up to the 5 s limit, after which post returns null.
        boolean[] done = new boolean[1];
        new HttpUtils(activity).post(params, new HttpDelegate() {
            public void onSuccess(HttpResult result) { out[0] = result; }
            public void onError(Throwable ex, boolean isOnCallback) { error = ex; }
            public void onFinished() { done[0] = out[0] != null || error != null; }
        });
        TestBackend.idleUntil(() -> done[0], 5000);
        return out[0];
    }

    @Test
    public void parsesObjectArrayAndValueData() throws Exception {
        assertEquals(TestBackend.PHONE, post(new HttpParams(activity, R.string.http_get_user_info)).getData().getString("phoneNumber"));
        assertEquals(1, post(new HttpParams(activity, R.string.http_invoice_billinginfo_last)).getDataArray().length());
        HttpResult logs = post(new HttpParams(activity, R.string.http_user_wallet_log));
        assertEquals(5, logs.getTotal());
        assertEquals(5, logs.getList(UserWalletLog.class).size());
        assertEquals(36.0, logs.getModelForList(UserWalletLog.class).money, 0);
        File file = File.createTempFile("pic", ".jpg");
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        // The upload bypasses HttpParams and builds its address from HttpUtils.serverUrl, as a
        // multipart body with the file under "file".
        RequestParams upload = new RequestParams(HttpUtils.serverUrl + activity.getString(R.string.http_upload_file));
        upload.setMultipart(true);
        upload.addBodyParameter("file", file);
        assertTrue(String.valueOf(post(upload).getDataObj()).startsWith("upload/"));
    }

    @Test
    public void expiredTokenIsRefreshedStoredAndCallRepeated() throws Exception {
        String old = DataUtils.getString(activity, HttpUtils.ACCESS_TOKEN);
        // Marking the stored token expired forces the next call to refresh it.
        server.expireToken(old);
        HttpResult result = post(new HttpParams(activity, R.string.http_get_user_info));
        assertEquals(TestBackend.PHONE, result.getData().getString("phoneNumber"));
        // The call still succeeds and the stored token has changed, so the new token was saved and
        // the request sent again.
        assertNotEquals(old, DataUtils.getString(activity, HttpUtils.ACCESS_TOKEN));
    }

    @Test
    public void failedRefreshDoesNotRepeatTheCall() {
        String refresh = HttpUtils.refreshAccessToken;
        // Swaps the static refresh path so that the refresh step fails.
        HttpUtils.refreshAccessToken = "api/none";
        server.expireToken(DataUtils.getString(activity, HttpUtils.ACCESS_TOKEN));
        int[] starts = new int[1];
        new HttpUtils(activity).post(new HttpParams(activity, R.string.http_get_user_info), new HttpDelegate() {
            public void onStart() { starts[0]++; }
        });
        TestBackend.idleUntil(() -> false, 1000);
        // Restored before the assertion, so a failure cannot leave the static path changed for
        // later tests.
        HttpUtils.refreshAccessToken = refresh;
        // A single onStart means the original request was not sent again after the failed refresh.
        assertEquals(1, starts[0]);
    }

    @Test
    public void otherErrorShowsDialogWhileLoggedIn() {
        HttpParams params = new HttpParams(activity, R.string.http_login);
        params.addBodyParameter("phoneNumber", TestBackend.PHONE);
        // A login with a code that was never requested draws a server message that HttpUtils shows
        // as an AlertDialog, since this delegate overrides nothing.
        params.addBodyParameter("code", "000000");
        new HttpUtils(activity).post(params, new HttpDelegate());
        TestBackend.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("请先获取验证码", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void noPlugMessageGoesToOnError() {
        HttpParams params = new HttpParams(activity, R.string.http_create_charge_user_order);
        params.addBodyParameter("powerGunDeviceId", "103");
        params.addBodyParameter("carInfo", "沪A12345");
        post(params);
        // This server message reaches the delegate's onError instead, and no dialog appears.
        assertEquals("设备未插枪，请插枪", error.getMessage());
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }
}
