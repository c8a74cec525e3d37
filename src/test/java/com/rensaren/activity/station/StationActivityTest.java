/*
 * Opens the station screen from a station JSON and checks its header, the gun list loaded from the
 * test backend, and the favourite toggle. Whether station 1 is a favourite is read back from the
 * backend's in-memory state through server.state(), looking at the first user's favourites. Clicks
 * on collectionsView go through tap(), which first waits 350 ms so the 300 ms click filter does
 * not drop them.
 */
package com.rensaren.activity.station;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.frame.entity.MessageEvent;
import com.frame.utils.DataUtils;
import com.rensaren.R;
import com.rensaren.TestBackend;
import com.rensaren.activity.login.LoginActivity;
import com.rensaren.model.PowerGunDevice;
import com.rensaren.model.PowerPileModel;
import com.rensaren.model.PowerStation;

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

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class StationActivityTest {
    /**
     * Also used by PileDeviceStartActivityTest. The slot's price 1.2 and service price 0.6 add up
     * to the 1.80 shown in the header.
     */
    static final String STATION = "{id:'1',name:'人民广场充电站',address:'黄浦区人民大道200号',parkingInstructions:'停车2小时内免费',"
            + "thisTimePowerPriceSet:{startTime:'08:00',endTime:'12:00',price:{price:1.2,servicePrice:0.6}}}";
    BackendServer server;
    List<MessageEvent> events = new ArrayList<>();

    @Subscribe
    public void onEvent(MessageEvent event) {
        events.add(event);
    }

    @Before
    public void setUp() {
        server = TestBackend.start();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    private StationActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StationActivity.class);
        intent.putExtra(PowerStation.class.getName(), (PowerStation) DataUtils.jsonToModel(STATION, PowerStation.class));
        return Robolectric.buildActivity(StationActivity.class, intent).setup().get();
    }

    /** xUtils drops an @Event click that comes within 300 ms of the last one. */
    private void tap(View view) {
        TestBackend.idleUntil(() -> false, 350);
        view.performClick();
    }

    private boolean favourite() {
        // Worked example: \b1\b matches a favourites array such as ["1","3"] but not ["12"] or
        // ["21"]. The word boundaries keep 1 from matching inside a longer number.
        return server.state().getAsJsonArray("users").get(0).getAsJsonObject().getAsJsonArray("favourites").toString().matches(".*\\b1\\b.*");
    }

    @Test
    public void showsTheStationAndItsGunsAndAGunOpensTheStart() {
        StationActivity activity = open();
        assertEquals("¥:1.80元 (08:00~12:00)", activity.priceView.getText().toString());
        assertEquals("停车说明:停车2小时内免费", activity.parkingInstructionsView.getText().toString());
        // Station 1 has three guns on the backend, with states 空闲 (free), 充电中 (charging) and 空闲.
        assertTrue(TestBackend.idleUntil(() -> activity.adapter.getItemCount() == 3, 5000));
        // Laying the list out at 480 by 800 creates the view holders the loop reads; before
        // layout, findViewHolderForAdapterPosition can give null.
        activity.recyclerView.layout(0, 0, 480, 800);
        String[] states = {"空闲", "充电中", "空闲"};
        for (int i = 0; i < 3; i++) {
            View row = activity.recyclerView.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(states[i], ((TextView) row.findViewById(R.id.gunStateView)).getText().toString());
        }
        // The first gun's extras carry num 3101000101 and its pile model's 380 V input.
        activity.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PileDeviceStartActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", ((PowerStation) next.getSerializableExtra(PowerStation.class.getName())).id);
        assertEquals("3101000101", ((PowerGunDevice) next.getSerializableExtra(PowerGunDevice.class.getName())).num);
        assertEquals("380", ((PowerPileModel) next.getSerializableExtra(PowerPileModel.class.getName())).inputVoltage);
    }

    @Test
    public void favouriteToggleNeedsLoginThenRemovesAndAdds() {
        StationActivity activity = open();
        tap(activity.collectionsView);
        // While logged out, the toggle opens LoginActivity.
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        TestBackend.login(activity);
        // A new activity is opened after login so it loads this user's favourites; station 1
        // starts out as a favourite.
        StationActivity loggedIn = open();
        assertTrue(TestBackend.idleUntil(() -> loggedIn.isCollections, 5000));
        tap(loggedIn.collectionsView);
        assertTrue(TestBackend.idleUntil(() -> !loggedIn.isCollections, 5000));
        assertFalse(favourite());
        // Each change posts COLLECTIONS_POWER_STATION_CHANGE, checked here as the latest recorded
        // event.
        assertEquals("COLLECTIONS_POWER_STATION_CHANGE", events.get(events.size() - 1).getCodeStr());
        tap(loggedIn.collectionsView);
        assertTrue(TestBackend.idleUntil(() -> loggedIn.isCollections, 5000));
        assertTrue(favourite());
        // 已收藏 is the label shown for a favourited station.
        assertEquals("已收藏", loggedIn.collectionsView.getText().toString());
    }
}
