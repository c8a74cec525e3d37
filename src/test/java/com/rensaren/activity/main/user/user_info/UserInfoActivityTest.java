/*
 * Checks the profile editing screen: loading the profile, the three-step region picker, avatar
 * upload through album pick and crop, validation that blocks a submit, and a successful submit
 * that stores the profile locally and on the server. @Before starts the backend, logs in and opens
 * the screen; load() opens a fresh instance and waits for its profile, which is how the tests read
 * back what the server stored. Events records the last MessageEvent posted on the default EventBus
 * while it is registered.
 */
package com.rensaren.activity.main.user.user_info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.ViewGroup;

import com.frame.entity.MessageEvent;
import com.frame.utils.DataUtils;
import com.frame.utils.http.HttpUtils;
import com.frame.view.ImageView;
import com.rensaren.R;
import com.rensaren.TestBackend;
import com.rensaren.model.ClientUser;
import com.rensaren.view.InputView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {
    UserInfoActivity activity;

    @Before
    public void open() {
        TestBackend.start();
        TestBackend.login(RuntimeEnvironment.getApplication());
        activity = load();
    }

    static UserInfoActivity load() {
        UserInfoActivity a = Robolectric.setupActivity(UserInfoActivity.class);
        // clientUser is set once the profile response has been applied; while null, no profile is
        // loaded.
        TestBackend.idleUntil(() -> a.clientUser != null, 5000);
        return a;
    }

    static String text(InputView view) {
        // InputView keeps its shown text in an inner textView.
        return view.textView.getText().toString();
    }

    @Test
    public void loadsProfile() {
        assertEquals("13800000000", text(activity.phoneNumber));
        assertEquals("user@example.com", text(activity.email));
        assertEquals("测试用户", text(activity.name));
        assertEquals("上海市/上海市/黄浦区", text(activity.areaView));
        assertEquals("人民大道100号", text(activity.addressView));
    }

    @Test
    public void regionPickerFillsArea() {
        activity.areaView.performClick();
        // The picker asks in three dialogs, each opened after a choice in the previous one:
        // province, then city, then district; choices 0, 0 and 3 give the area text and set area
        // to the district.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        assertEquals("北京市/北京市/海淀区", text(activity.areaView));
        assertEquals("海淀区", activity.area);
    }

    @Test
    public void croppedAlbumPictureIsUploadedAndSentAsAvatar() {
        activity.headImagePanelView.performClick();
        ViewGroup sheet = ShadowDialog.getLatestDialog().findViewById(R.id.sheetContentView);
        // Child 1 of the sheet is the album choice, which starts a pick for result.
        sheet.getChildAt(1).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Returning a content Uri from the pick makes the screen start a crop for result on that
        // image.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Bitmap picture = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        // The crop result carries the bitmap in the "data" extra; the screen uploads it and keeps
        // the returned path in the image view's data field.
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", picture));
        ImageView head = activity.headImageView;
        assertTrue(TestBackend.idleUntil(() -> head.data != null, 5000));
        assertTrue(head.data.startsWith("upload/"));
        activity.findViewById(R.id.submit).performClick();
        TestBackend.idleUntil(activity::isFinishing, 5000);
        // A new screen instance reloads the profile from the server, so this checks the submitted
        // avatar path was stored there.
        assertEquals(head.data, load().clientUser.avatarUrl);
    }

    @Test
    public void emptyFieldOrMissingRegionStopsSubmit() {
        activity.email.setText(" ");
        activity.findViewById(R.id.submit).performClick();
        TestBackend.idleUntil(() -> false, 400); // xUtils drops a second click within 300 ms
        assertFalse(activity.isFinishing());
        activity.email.setText("a@b.cn");
        // With a valid email, the missing province is the only fault left and gives the toast.
        activity.province = null;
        activity.findViewById(R.id.submit).performClick();
        assertEquals("请选地区", ShadowToast.getTextOfLatestToast());
        TestBackend.idleUntil(() -> false, 400);
        assertFalse(activity.isFinishing());
        // The server still holds the original email, so neither click sent anything.
        assertEquals("user@example.com", load().clientUser.email);
    }

    @Test
    public void submitWithoutALoadedProfileSendsNothing() {
        // Overwriting the stored access token makes the profile request end in an alert dialog, so
        // the new screen has no loaded profile.
        DataUtils.addItem(activity, HttpUtils.ACCESS_TOKEN, "gone");
        UserInfoActivity early = Robolectric.setupActivity(UserInfoActivity.class);
        assertTrue(TestBackend.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000));
        early.email.setText("a@b.cn");
        early.phoneNumber.setText(TestBackend.PHONE);
        early.addressView.setText("南京路1号");
        early.province = "北京市";
        // Every field is filled, yet the click must not finish the screen, since there is no
        // loaded profile to send.
        early.findViewById(R.id.submit).performClick();
        assertFalse(early.isFinishing());
    }

    public static class Events {
        MessageEvent last;

        @Subscribe
        public void on(MessageEvent event) {
            last = event;
        }
    }

    @Test
    public void submitStoresProfileAndCloses() {
        Events events = new Events();
        // Registered before the click so the event posted on a successful submit is captured, and
        // unregistered after so it does not outlive the test.
        EventBus.getDefault().register(events);
        activity.email.setText("new@example.com");
        activity.addressView.setText("南京路1号");
        activity.findViewById(R.id.submit).performClick();
        assertTrue(TestBackend.idleUntil(activity::isFinishing, 5000));
        EventBus.getDefault().unregister(events);
        assertEquals("EVENT_LGOIN_SUCCESS_OR_OUT", events.last.getCodeStr());
        // The saved profile is read back from local storage under the ClientUser class-name key.
        ClientUser stored = DataUtils.getModel(activity, ClientUser.class.getName(), ClientUser.class);
        assertEquals("new@example.com", stored.email);
        assertEquals("new@example.com", activity.application.loginUser.email);
        // A fresh load confirms the server kept the new email and address.
        UserInfoActivity again = load();
        assertEquals("new@example.com", again.clientUser.email);
        assertEquals("南京路1号", again.clientUser.clientUserAddress.address);
    }
}
