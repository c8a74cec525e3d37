/*
 * Exercises the settings list row by row against the test backend. Row 1 opens an agreement page
 * in WebViewActivity, row 3 checks for a new version, and row 5 logs out or, with no user, goes to
 * login. The two version tests differ only in the installed versionName. Set to 1.1, it yields the
 * latest-version toast. Left at the manifest's value, it yields a new-version dialog for 1.1, then
 * a progress dialog and an install Intent through the app's FileProvider. Each test builds its
 * activity only after setting up user and package state.
 */
package com.rensaren.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.TextView;

import com.frame.activity.WebViewActivity;
import com.frame.utils.DataUtils;
import com.rensaren.R;
import com.rensaren.TestBackend;
import com.rensaren.activity.login.LoginActivity;
import com.rensaren.model.ClientUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    /**
     * The Robolectric application, used for strings, the package manager and stored data.
     */
    Application app = RuntimeEnvironment.getApplication();
    SettingActivity activity;

    @Before
    public void start() {
        TestBackend.start();
    }

    View row(int position) {
        // The holder is null until the list has laid out that position, so this waits up to 1 s
        // first.
        TestBackend.idleUntil(() -> activity.recyclerView.findViewHolderForAdapterPosition(position) != null, 1000);
        return activity.recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void agreementRowsOpenWebPages() {
        activity = Robolectric.setupActivity(SettingActivity.class);
        row(1).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        // The URL is the server_url string with the agreement page's path appended.
        assertEquals(app.getString(R.string.server_url) + "public/syyc_user_service_protocol.html", intent.getStringExtra("URL_DATA"));
    }

    @Test
    public void sameVersionSaysLatest() {
        // 1.1 is the version the backend offers, as the new-version dialog title in the next test
        // shows, so the app counts as up to date.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.1";
        activity = Robolectric.setupActivity(SettingActivity.class);
        row(3).performClick();
        assertTrue(TestBackend.idleUntil(() -> "已经是最新版本".equals(ShadowToast.getTextOfLatestToast()), 5000));
    }

    @Test
    public void newerVersionDownloadsAndStartsInstall() throws Exception {
        // Installed from its manifest entry as a device does when the app's process starts.
        ProviderInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA).providers[0];
        // This same instance is asked for the MIME type of the install URI at the end of the test.
        FileProvider provider = new FileProvider();
        provider.attachInfo(app, info);
        // External storage is reported as mounted before the download starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        activity = Robolectric.setupActivity(SettingActivity.class);
        row(3).performClick();
        // Waits until the newest dialog is the update dialog with its titleView.
        TestBackend.idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.titleView) != null, 5000);
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.titleView);
        assertEquals("发现新版本(1.1)", title.getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        // Waits for the install Intent to be started. The newest AlertDialog at that point is the
        // download's ProgressDialog.
        TestBackend.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null, 5000);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(app.getPackageName() + ".fileprovider", install.getData().getAuthority());
        // The downloaded file's name carries the offered version.
        assertTrue(install.getData().getPath().endsWith("app-release-1.1.apk"));
        // FileProvider derives the type from the .apk extension of the shared file.
        assertEquals("application/vnd.android.package-archive", provider.getType(install.getData()));
    }

    @Test
    public void logoutClearsUserThenRowLeadsToLogin() {
        TestBackend.login(app);
        activity = Robolectric.setupActivity(SettingActivity.class);
        // With a user logged in, row 5 reads 退出登录 (log out).
        TextView label = row(5).findViewById(R.id.title);
        assertEquals("退出登录", label.getText().toString());
        row(5).performClick();
        // Confirming clears both the stored user and application.loginUser. The same row then
        // reads 登录 (log in) and opens LoginActivity.
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        assertNull(DataUtils.getString(app, ClientUser.class.getName()));
        assertNull(activity.application.loginUser);
        assertEquals("登录", ((TextView) row(5).findViewById(R.id.title)).getText().toString());
        row(5).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
