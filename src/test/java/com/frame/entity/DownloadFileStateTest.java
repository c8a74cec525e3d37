/*
 * Exercises DownloadFileState against the local test backend under Robolectric: one download per
 * id, progress on every registered view, storage permission requested first, and cleanup on
 * denial. Each test builds a state with id "apk" and a relative url, starts it with a callback
 * that counts successes and finishes, and waits through TestBackend.idleUntil.
 */
package com.frame.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.frame.activity.BaseActivity;
import com.frame.interfaces.IDownloadCallback;
import com.frame.utils.DownloadFileUtils;
import com.frame.view.CircleProgressView;
import com.rensaren.TestBackend;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownloadFileStateTest {
    static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    BaseActivity activity;
    /**
     * Slot 0 counts onSuccess and slot 1 onFinished; JUnit makes a new instance per test method,
     * so each test starts from zero.
     */
    int[] calls = new int[2]; // successes, finishes

    @Before
    public void open() {
        TestBackend.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        activity = Robolectric.setupActivity(BaseActivity.class);
    }

    IDownloadCallback callback() {
        return new IDownloadCallback() {
            public void onSuccess(File result) { calls[0]++; }
            public void onError(Throwable ex, boolean isOnCallback) { }
            public void onCancelled(CancelledException cex) { }
            public void onFinished() { calls[1]++; }
            public void onWaiting() { }
            public void onStarted() { }
            public void onLoading(long total, long current, boolean isDownloading) { }
        };
    }

    DownloadFileState state() {
        DownloadFileState state = new DownloadFileState(activity, "apk");
        state.url = "download/app-release-1.1.apk";
        return state;
    }

    @Test
    public void oneDownloadPerIdWithProgressOnEveryView() {
        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        DownloadFileState state = state();
        // Building a state registers it, so a lookup by the same activity and id returns that very
        // instance.
        assertSame(state, DownloadFileState.getDownloadFileState(activity, "apk"));
        CircleProgressView a = new CircleProgressView(activity), b = new CircleProgressView(activity);
        state.addCircleProgressView("a", a);
        state.addCircleProgressView("b", b);
        state.start(callback());
        // The second start must not begin another download: the success count has to stay at 1.
        state.start(callback());
        assertTrue(TestBackend.idleUntil(() -> calls[1] > 0, 5000));
        // Idles a further 300 ms after the first finish, so a duplicate download, had one started,
        // would have time to report.
        TestBackend.idleUntil(() -> false, 300);
        assertEquals(1, calls[0]);
        assertEquals(100, a.getCurrent());
        assertEquals(100, b.getCurrent());
        // A finished state is dropped from the registry.
        assertNull(DownloadFileState.getDownloadFileState(activity, "apk"));
        // The file is saved under DownloadFileUtils.getPath with the last segment of the url as
        // its name.
        assertTrue(new File(DownloadFileUtils.getPath(activity) + "app-release-1.1.apk").length() > 0);
    }

    @Test
    public void asksForStorageAndDownloadsOnceGranted() {
        state().start(callback());
        // Without the grant, start asks for storage permission instead of downloading.
        assertEquals(STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        // Robolectric does not answer permission requests by itself, so the result is fed back by
        // hand with request code 1.
        activity.onRequestPermissionsResult(1, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(TestBackend.idleUntil(() -> calls[0] == 1, 5000));
    }

    @Test
    public void deniedStorageEndsTheDownload() {
        state().start(callback());
        // A denial ends the download synchronously: onFinished has already run once, with no
        // idling before the check.
        activity.onRequestPermissionsResult(1, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(1, calls[1]);
        assertNull(DownloadFileState.getDownloadFileState(activity, "apk"));
        assertEquals("您拒绝了「启动应用」所需要的相关权限!", ShadowToast.getTextOfLatestToast());
    }
}
