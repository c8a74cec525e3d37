/*
 * Checks the favourite stations screen: it lists the logged-in user's favourites, reloads when the
 * favourites-changed event is posted, and opens a station from a row. The test edits the backend's
 * JSON state directly to add a favourite, posts the event the screen listens for, and waits until
 * the list grows from 2 to 3 before clicking the new row.
 */
package com.rensaren.activity.main.user.collections_station;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.frame.entity.MessageEvent;
import com.google.gson.JsonPrimitive;
import com.rensaren.TestBackend;
import com.rensaren.activity.station.StationActivity;
import com.rensaren.model.PowerStation;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class CollectionsStationActivityTest {
    @Test
    public void listsFavouritesReloadsOnChangeAndOpensAStation() {
        BackendServer server = TestBackend.start();
        TestBackend.login(RuntimeEnvironment.getApplication());
        CollectionsStationActivity activity = Robolectric.setupActivity(CollectionsStationActivity.class);
        assertTrue(TestBackend.idleUntil(() -> activity.adapter != null && activity.adapter.getItemCount() == 2, 5000));
        assertEquals("人民广场充电站", activity.adapter.getItem(0).name);
        // Station id 5 is appended to the first user's favourites on the server only; the screen
        // learns of it only through the event below.
        server.state().getAsJsonArray("users").get(0).getAsJsonObject().getAsJsonArray("favourites").add(new JsonPrimitive(5));
        EventBus.getDefault().post(new MessageEvent<>("COLLECTIONS_POWER_STATION_CHANGE", null));
        assertTrue(TestBackend.idleUntil(() -> activity.adapter.getItemCount() == 3, 5000));
        RecyclerView rv = activity.recyclerFragment.recyclerView;
        // Laid out so row 2 has a bound view holder to click.
        rv.layout(0, 0, 480, 800);
        rv.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(StationActivity.class.getName(), next.getComponent().getClassName());
        // The new favourite appears last, at position 2, and its PowerStation reaches
        // StationActivity under the class-name key.
        assertEquals("陆家嘴充电站", ((PowerStation) next.getSerializableExtra(PowerStation.class.getName())).name);
    }
}
