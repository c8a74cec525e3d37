/*
 * Opens the start-charging screen with a station, a gun and a pile model passed as Intent extras.
 * It checks what the screen shows, car selection, and starting an order against the test backend.
 * A started order is seen through EventBus: the test registers itself, records each MessageEvent,
 * and started() looks for the order-created code as the first event. Gun 101 starts at once. Gun
 * 103 has no plug, so the screen shows a dialog and polls. The test then either plugs the gun in
 * on the backend or lets a minute of looper time pass.
 */
package com.rensaren.activity.station;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.frame.entity.MessageEvent;
import com.frame.utils.DataUtils;
import com.rensaren.R;
import com.rensaren.TestBackend;
import com.rensaren.activity.main.user.car.UserCarActivity;
import com.rensaren.model.ChargeOrder;
import com.rensaren.model.PowerGunDevice;
import com.rensaren.model.PowerPileModel;
import com.rensaren.model.PowerStation;
import com.rensaren.model.UserCar;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class PileDeviceStartActivityTest {
    BackendServer server;
    /**
     * Filled by onEvent in the order events are posted.
     */
    List<MessageEvent> events = new ArrayList<>();

    @Subscribe
    public void onEvent(MessageEvent event) {
        events.add(event);
    }

    @Before
    public void setUp() {
        server = TestBackend.start();
        // EventBus.getDefault() is one process-wide bus. Registering per test and unregistering in
        // tearDown keeps each test's list to its own events.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    private PileDeviceStartActivity open(String gunId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PileDeviceStartActivity.class);
        // The station JSON is shared with StationActivityTest; its price slot is 08:00 to 12:00 at
        // 1.2 plus 0.6 service.
        intent.putExtra(PowerStation.class.getName(), (PowerStation) DataUtils.jsonToModel(StationActivityTest.STATION, PowerStation.class));
        intent.putExtra(PowerGunDevice.class.getName(), (PowerGunDevice) DataUtils.jsonToModel(
                "{id:'" + gunId + "',num:'3101000" + gunId + "',power:'60',inputVoltage:'400',powerSupply:'750'}", PowerGunDevice.class));
        // The screen shows this model's 380 V, not the gun's own 400, as the assertion in the
        // first test expects.
        intent.putExtra(PowerPileModel.class.getName(), (PowerPileModel) DataUtils.jsonToModel("{inputVoltage:'380'}", PowerPileModel.class));
        return Robolectric.buildActivity(PileDeviceStartActivity.class, intent).setup().get();
    }

    /** xUtils drops an @Event click that comes within 300 ms of the last one. */
    private void submit(Activity activity) {
        // The condition never holds, so the call spends the full 350 ms, past the 300 ms click
        // window.
        TestBackend.idleUntil(() -> false, 350);
        activity.findViewById(R.id.submitView).performClick();
    }

    private boolean started() {
        // Only the first recorded event is checked, so a later event alone does not count as a
        // start.
        return !events.isEmpty() && events.get(0).getCodeStr().equals("EVENT_CREATE_CHARGE_USER_ORDER_SUCCESS");
    }

    @Test
    public void showsTheGunAndTheSlotPrices() {
        PileDeviceStartActivity activity = open("101");
        assertEquals("01号枪头", activity.gunDeviceNameView.getText().toString());
        assertEquals("60KW", activity.pilePowerView.getText().toString());
        assertEquals("380V", activity.inputVoltageView.getText().toString());
        assertEquals("750V", activity.powerSupplyView.getText().toString());
        // 1.80 is the slot's 1.2 electricity price plus its 0.6 service price.
        assertEquals("¥:1.80", activity.priceView.getText().toString());
        assertEquals("08:00~12:00", activity.timeView.getText().toString());
        assertEquals("¥:0.60元", activity.servicePriceView.valueView.getText().toString());
    }

    @Test
    public void chosenCarComesBackIntoTheField() {
        TestBackend.login(RuntimeEnvironment.getApplication());
        PileDeviceStartActivity activity = open("101");
        activity.carInfoView.rightView.performClick();
        // The car field opens UserCarActivity for a result with IS_SELECT set. The result below is
        // fed back as if car 402 had been picked.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(UserCarActivity.class.getName(), request.getComponent().getClassName());
        assertTrue(request.getBooleanExtra("IS_SELECT", false));
        UserCar car = DataUtils.jsonToModel("{id:'402',plateNumber:'沪B67890'}", UserCar.class);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra(UserCar.class.getName(), car));
        assertEquals("沪B67890", activity.carInfoView.getText());
    }

    @Test
    public void startCreatesTheOrderAndCloses() {
        TestBackend.login(RuntimeEnvironment.getApplication());
        PileDeviceStartActivity activity = open("101");
        // The plate typed here travels into the created order's carInfo, checked on the posted
        // event's data.
        activity.carInfoView.setText("沪A12345");
        submit(activity);
        assertTrue(TestBackend.idleUntil(this::started, 5000));
        assertEquals("沪A12345", ((ChargeOrder) events.get(0).data).carInfo);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noPlugWaitsAndPollsUntilTheOrderRuns() {
        TestBackend.login(RuntimeEnvironment.getApplication());
        PileDeviceStartActivity activity = open("103");
        submit(activity);
        // The refused start shows a failure toast and a waiting dialog.
        assertTrue(TestBackend.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000));
        assertEquals("启动失败", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // After plugIn, the test allows up to 20 s of looper time, which covers at least one 15 s
        // poll.
        server.plugIn("103");
        assertTrue(TestBackend.idleUntil(this::started, 20000));
        assertTrue(activity.isFinishing());
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Polling ends with the order found: the next 15 s tick posts nothing more.
        TestBackend.idleUntil(() -> events.size() > 1, 16000);
        assertEquals(1, events.size());
    }

    @Test
    public void noPlugPollingStopsAfterAMinute() {
        TestBackend.login(RuntimeEnvironment.getApplication());
        PileDeviceStartActivity activity = open("103");
        submit(activity);
        assertTrue(TestBackend.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000));
        // A full minute passes with the gun never plugged. The dialog closes and no order event is
        // recorded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(started());
    }
}
