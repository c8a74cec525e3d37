/*
 * Drives the station list tab of the main screen against a local test backend and checks paging,
 * retry after a failed page, keyword search, reload on a location event, and opening a station
 * from a row. open() builds MainActivity, switches to the list tab and keeps the fragment and its
 * recycler; the other helpers read the adapter or drive the views, and each test polls with
 * TestBackend.idleUntil until the UI reaches the expected state. Server state is a mutable JSON
 * document, so a test can break one record to force a failure and call reset() before retrying.
 */
package com.rensaren.activity.main.station_list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.frame.entity.MessageEvent;
import com.frame.fragment.RefreshRecyclerFragment;
import com.google.gson.JsonObject;
import com.rensaren.R;
import com.rensaren.TestBackend;
import com.rensaren.activity.main.MainActivity;
import com.rensaren.activity.station.StationActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class StationListFragmentTest {
    BackendServer server;
    MainActivity activity;
    StationListFragment list;
    RefreshRecyclerFragment recycler;

    @Before
    public void setUp() {
        // Each test gets the backend before open(), because the fragment requests its first page
        // as soon as the activity is set up.
        server = TestBackend.start();
    }

    private void open() {
        activity = Robolectric.setupActivity(MainActivity.class);
        ((ViewGroup) activity.findViewById(R.id.menuPanel)).getChildAt(1).performClick();
        list = (StationListFragment) activity.getSupportFragmentManager().findFragmentByTag(StationListFragment.class.getName());
        recycler = list.recyclerFragment;
    }

    private int count() {
        // Returns -1 while no adapter exists, so a wait for count() == 0 cannot pass before the
        // first response has arrived.
        return list.adapter == null ? -1 : list.adapter.getData().size();
    }

    private String name(int position) {
        return list.adapter.getItem(position).name;
    }

    private void search(String key) {
        // Setting the text alone sends nothing; the search runs when the editor reports the IME
        // search action.
        EditText edit = list.searchView.findViewById(R.id.searchEditView);
        edit.setText(key);
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private void flingToBottom() {
        RecyclerView rv = recycler.recyclerView;
        // The explicit measure and layout at 480x800 give the RecyclerView bound children, so the
        // scroll to the last item and the fling can reach the bottom that triggers loading the
        // next page.
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
        rv.fling(0, 8000);
    }

    @Test
    public void pagesOf15UntilAShortPageAndRefreshGoesBackToPage1() {
        open();
        // Page size is 15: the first page fills 15 rows, the second adds only 5 for 20 in total,
        // and a page shorter than 15 ends paging, so the next fling must leave the count at 20.
        assertTrue(TestBackend.idleUntil(() -> count() == 15, 5000));
        flingToBottom();
        assertTrue(TestBackend.idleUntil(() -> count() == 20, 5000));
        flingToBottom();
        // A condition that never holds turns idleUntil into a fixed 500 ms wait, giving any extra
        // request time to land before the count is checked.
        TestBackend.idleUntil(() -> false, 500);
        assertEquals(20, count());
        // Reload starts again from page 1, so the list drops back to 15 rows rather than growing
        // to 35.
        recycler.reload();
        assertTrue(TestBackend.idleUntil(() -> count() == 15, 5000));
    }

    @Test
    public void aFailedNextPageIsLoadedByTheRetryNotSkipped() {
        open();
        assertTrue(TestBackend.idleUntil(() -> count() == 15, 5000));
        // Index 15 is the first station of page 2, so this breaks only the next-page request while
        // page 1 stays loaded.
        server.state().getAsJsonArray("stations").get(15).getAsJsonObject().addProperty("guns", 0);
        flingToBottom();
        assertTrue(TestBackend.idleUntil(() -> recycler.connectErrorView.getVisibility() == View.VISIBLE, 5000));
        server.reset();
        flingToBottom(); // below the error view
        TestBackend.idleUntil(() -> false, 500);
        // The retry must fetch page 2 again; reaching 20 rows shows its 5 items arrived instead of
        // the list moving on to a later page.
        recycler.connectErrorView.findViewById(R.id.reloadView).performClick();
        assertTrue(TestBackend.idleUntil(() -> count() == 20, 5000));
    }

    @Test
    public void searchFindsByKeywordOrShowsTheEmptyView() {
        open();
        assertTrue(TestBackend.idleUntil(() -> count() == 15, 5000));
        search("浦东新区");
        assertTrue(TestBackend.idleUntil(() -> count() == 5, 5000));
        search("没有这个站");
        assertTrue(TestBackend.idleUntil(() -> count() == 0, 5000));
        // An empty result shows the no-data panel.
        assertEquals(View.VISIBLE, recycler.noDataPanelView.getVisibility());
    }

    @Test
    public void locationEventReloadsWithDistances() {
        open();
        assertTrue(TestBackend.idleUntil(() -> count() == 15, 5000));
        // The location is placed on the station the test expects to sort first, so its distance
        // after the reload is 0.
        list.application.userLocation = new LatLng(31.1110, 121.3850);
        // The event carries no payload; the fragment reads the location from the application and
        // reloads.
        EventBus.getDefault().post(new MessageEvent<>("EVENT_USER_LOCATION_SUCCESS", null));
        assertTrue(TestBackend.idleUntil(() -> count() == 15 && name(0).equals("莘庄充电站"), 5000));
        assertEquals(0, list.adapter.getItem(0).userDistance, 0);
    }

    @Test
    public void failedRequestOffersARetryAndARowOpensTheStation() {
        // Station 0 is broken before opening, so the very first page fails and the error view with
        // its reload button appears.
        JsonObject first = server.state().getAsJsonArray("stations").get(0).getAsJsonObject();
        first.addProperty("guns", 0);
        open();
        assertTrue(TestBackend.idleUntil(() -> recycler.connectErrorView.getVisibility() == View.VISIBLE, 5000));
        server.reset();
        recycler.connectErrorView.findViewById(R.id.reloadView).performClick();
        assertTrue(TestBackend.idleUntil(() -> count() == 15, 5000));
        assertEquals(View.GONE, recycler.connectErrorView.getVisibility());
        RecyclerView rv = recycler.recyclerView;
        // Laid out so a view holder exists for position 0; findViewHolderForAdapterPosition gives
        // null for rows that are not laid out.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
        View row = rv.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("停车说明:停车2小时内免费", ((TextView) row.findViewById(R.id.parkingInstructionsView)).getText().toString());
        row.performClick();
        assertEquals(StationActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
