/*
 * Drives the BLE charge screen under Robolectric. The screen is opened with a pile device in its
 * Intent and a stored user, then fed hand-built frames to check how it handles a login answer.
 * After every frame or click the main looper is idled, so work the activity posts to the main
 * thread has run before the next assertion. The last three tests call the BleUtil frame helpers
 * directly: CRC byte order, CP56 time in both directions, and hex dumps.
 */
package com.rensaren.activity.main.user.user_pile.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.heaton.blelibrary.ble.Ble;
import cn.com.heaton.blelibrary.ble.model.BleDevice;
import cn.com.heaton.blelibrary.ble.utils.ByteUtils;

import com.frame.utils.DataUtils;
import com.rensaren.R;
import com.rensaren.model.ClientUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BleChargeActivityTest {
    /**
     * Shared by the device placed in the Intent and by every frame that deliver() sends.
     */
    private static final String ADDRESS = "00:11:22:33:44:55";
    private ActivityController<BleChargeActivity> controller;

    @Before
    public void openWithDevice() {
        Context context = RuntimeEnvironment.getApplication();
        ClientUser user = new ClientUser();
        user.phoneNumber = "13800000000";
        // Saved before the activity is built, so the user is already stored when setup runs
        // onCreate.
        DataUtils.addItem(context, ClientUser.class.getName(), user);
        Intent intent = new Intent(context, BleChargeActivity.class)
                .putExtra(BleChargeActivity.EXTRA_TAG, new BleDevice(ADDRESS, "pile-1"));
        // setup() takes the activity through create, start and resume before any frame arrives.
        controller = Robolectric.buildActivity(BleChargeActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void close() {
        controller.destroy();
    }

    /** A frame from the pile: header 68, body length, body, CRC. */
    private void deliver(String body) {
        // Worked example: the body "00000002000000" has 14 hex digits, so the length byte is 07.
        // The frame is then 68 07, the seven body bytes and two CRC bytes, eleven bytes in all.
        // The length counts body bytes only, not the header or the CRC.
        Ble.getInstance().deliverFrame(ADDRESS, ByteUtils.hexStr2Bytes(
                String.format("68%02X", body.length() / 2) + body + BleUtil.getLowCRC16(body)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int visibility(int id) {
        return controller.get().findViewById(id).getVisibility();
    }

    @Test
    public void loginAnswerWithResult00ShowsBothPanels() {
        // The title already shows the connected state before any frame is delivered.
        assertEquals("设备详情（已连接）", ((TextView) controller.get().findViewById(R.id.navTitleView)).getText().toString());
        // The last three bytes begin with the login result, here 00.
        deliver("0000" + "0002" + "000000");
        assertEquals(View.VISIBLE, visibility(R.id.rl_rechargeInfo));
        assertEquals(View.VISIBLE, visibility(R.id.rl_setting));
    }

    @Test
    public void refusedLoginAsksForThePasswordOnceAndWaitsForThePile() {
        deliver("0000" + "0002" + "010100"); // result 01, reason 01: not bound
        // A refused login opens a password dialog, taken here as the newest AlertDialog.
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ShadowToast.showedToast("无绑定"));
        ((EditText) shadowOf(dialog).getView()).setText("123456");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After the password is submitted, the same dialog is still the newest one, so no second
        // prompt has opened. No wrong-password toast appears before the pile answers.
        assertEquals(dialog, ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(ShadowToast.showedToast("密码错误"));
        // The pile's next answer has 0001 in its first field and result 00, after which the charge
        // panel shows.
        deliver("0001" + "0002" + "000000");
        assertEquals(View.VISIBLE, visibility(R.id.rl_rechargeInfo));
    }

    @Test
    public void loginGoesOutOnceAndAShortLoginAnswerIsDropped() {
        // The MTU toast shown during setup marks the connection as ready. The count taken next is
        // the baseline for toasts caused by the short frame.
        assertTrue(ShadowToast.showedToast("最大支持MTU：500"));
        int shown = ShadowToast.shownToastCount();
        // Cut after the type byte: with its CRC the frame has 8 bytes, one short of a login answer.
        deliver("0000" + "0002");
        assertEquals(View.GONE, visibility(R.id.rl_rechargeInfo));
        // Exactly one new toast, so the short frame caused nothing beyond the receive notice.
        assertEquals(shown + 1, ShadowToast.shownToastCount()); // only 数据接收: no second login
    }

    @Test
    public void crcIsModbusLowByteFirst() {
        // The expected CRC 0x4B37 is written with its low byte 37 first.
        assertEquals("374B", BleUtil.getLowCRC16("313233343536373839"));
    }

    /**
     * Worked example for Cp56timeTo: 9 s is 9000 ms, which is 0x2328 written low byte first as
     * 2823. It is followed by minute 07, hour 0E (14), the day byte 45, month 03 and year 18 (24).
     */
    @Test
    public void cp56TimeBothWays() {
        // 2024-03-05 is a Tuesday: day byte 0x45 holds weekday 2 and day 5.
        assertEquals("2823070E450318", BleUtil.Cp56timeTo("2024-03-05 14:07:09"));
        // The reverse direction takes the same seven bytes in the opposite order, year 18 first
        // and milliseconds 2328 last.
        assertEquals("2024-03-05 14:07:09", BleUtil.ToCp56time("1803450E072328"));
    }

    @Test
    public void toHexStringIsLowerCaseCommaJoined() {
        // The signed byte 0xff (-1) still prints as ff, two lowercase digits per byte.
        assertEquals("68,0b,ff", BleUtil.toHexString(new byte[]{0x68, 0x0b, (byte) 0xff}));
    }
}
