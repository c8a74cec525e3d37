/*
 * Tests the home map against the seeded stations. Camera moves make the page query stations and
 * show only those within range, and a marker tap fills an info panel. A granted location fix
 * centres the map, and search moves the camera without a second query. The test registers itself
 * on EventBus to record event codes, and reads markers from home.markerList, where a hidden marker
 * counts as gone.
 */
package com.rensaren.activity.main.home;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.frame.entity.MessageEvent;
import com.rensaren.R;
import com.rensaren.TestBackend;
import com.rensaren.activity.main.MainActivity;
import com.rensaren.activity.station.StationActivity;
import com.rensaren.base.AppApplication;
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
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    MainActivity activity;
    HomeFragment home;
    AMap map;
    /**
     * Codes of each MessageEvent posted while this instance is registered; the location test reads
     * them.
     */
    List<String> events = new ArrayList<>();

    @Subscribe
    public void onEvent(MessageEvent event) {
        events.add(event.getCodeStr());
    }

    @Before
    public void setUp() {
        TestBackend.start();
        activity = Robolectric.setupActivity(MainActivity.class);
        home = (HomeFragment) activity.getSupportFragmentManager().findFragmentByTag(HomeFragment.class.getName());
        map = home.mapView.getMap();
        // Registration comes after the activity is set up, so events posted during its launch are
        // not recorded.
        EventBus.getDefault().register(this);
        TestBackend.idleUntil(() -> false, 1000); // the query of the map's first camera report is answered
    }

    @After
    public void tearDown() {
        // Unregistering keeps this instance off the shared default bus in later tests.
        EventBus.getDefault().unregister(this);
    }

    private List<Marker> shown() {
        List<Marker> out = new ArrayList<>();
        // Markers are hidden rather than removed, so visibility, not list membership, tells what
        // the map shows.
        for (Marker m : home.markerList) if (m.isVisible()) out.add(m);
        return out;
    }

    private void moveTo(double lat, double lng) {
        // Every move uses zoom 11. Stations for the new view arrive asynchronously, so callers
        // poll with idleUntil.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 11));
    }

    private Marker marker(String name) {
        // Returns null when no visible marker has that name. The name comes from the PowerStation
        // stored as the marker's object.
        for (Marker m : shown()) if (((PowerStation) m.getObject()).name.equals(name)) return m;
        return null;
    }

    private void search(String key) {
        EditText edit = home.searchView.findViewById(R.id.searchEditView);
        edit.setText(key);
        // Sending IME_ACTION_SEARCH through onEditorAction reaches the same listener as the
        // keyboard's search key.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void cameraMovesShowStationsWithin50kmAndHideLeftovers() {
        moveTo(31.2304, 121.4737);
        // Around the first point all 19 seeded stations are in range and around the second only
        // one is. The final size check proves the other 18 were hidden, not dropped.
        assertTrue(TestBackend.idleUntil(() -> shown().size() == 19, 5000));
        moveTo(30.2590, 120.1600);
        assertTrue(TestBackend.idleUntil(() -> shown().size() == 1, 5000));
        assertNotNull(marker("西湖充电站"));
        assertEquals(19, home.markerList.size());
    }

    @Test
    public void markerTapFillsThePanelWhichOpensTheStation() {
        moveTo(31.2304, 121.4737);
        assertTrue(TestBackend.idleUntil(() -> marker("外滩充电站") != null, 5000));
        Marker bund = marker("外滩充电站");
        // The marker's view is the mapView child whose tag is that very Marker object, compared by
        // identity.
        for (int i = 0; i < home.mapView.getChildCount(); i++) {
            if (home.mapView.getChildAt(i).getTag() == bund) home.mapView.getChildAt(i).performClick();
        }
        PowerStation station = (PowerStation) bund.getObject();
        assertEquals(View.VISIBLE, home.staticInfoPanel.getVisibility());
        assertEquals("外滩充电站", home.staticNameView.getText().toString());
        assertEquals("空:2 / 共:2", home.pileCountView.getText().toString());
        assertEquals("停车说明:--", home.parkingInstructionsView.getText().toString());
        // The price shown is the current period's energy price plus its service price, formatted
        // to two decimals.
        assertEquals(String.format("¥:%.2f元", station.thisTimePowerPriceSet.price.price + station.thisTimePowerPriceSet.price.servicePrice),
                home.priceView.getText().toString());
        home.staticInfoPanel.performClick();
        assertEquals(StationActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void grantedLocationRequestIsSharedCentresTheMapAndEnablesNavigation() {
        // The page asks for fine location on launch. The test grants it and then delivers the
        // result callback itself.
        PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, asked.requestedPermissions);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2304);
        fix.setLongitude(121.4737);
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // The fix at the first test point must be stored on the application, announced as
        // EVENT_USER_LOCATION_SUCCESS, and centre the camera. The centring in turn brings in the
        // nearby station marker awaited below.
        shadowOf(manager).simulateLocation(fix);
        AppApplication application = (AppApplication) activity.getApplication();
        assertTrue(TestBackend.idleUntil(() -> marker("人民广场充电站") != null, 5000));
        assertEquals(31.2304, application.userLocation.latitude, 1e-9);
        assertTrue(events.contains("EVENT_USER_LOCATION_SUCCESS"));
        assertEquals(121.4737, map.getCameraPosition().target.longitude, 1e-9);
        // With a station picked, tapping the nav panel must show a dialog.
        home.powerStation = (PowerStation) marker("人民广场充电站").getObject();
        home.navPanel.performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void searchFitsTheCameraWithoutASecondQuery() {
        moveTo(31.2304, 121.4737);
        assertTrue(TestBackend.idleUntil(() -> shown().size() == 19, 5000));
        // The search must leave the camera at latitude 31.24 and one marker visible. After an
        // extra second still only one shows, so the camera move made by the search started no
        // query that would bring back the other 18.
        search("外滩");
        assertTrue(TestBackend.idleUntil(() -> Math.abs(map.getCameraPosition().target.latitude - 31.24) < 1e-6, 5000));
        TestBackend.idleUntil(() -> false, 1000);
        assertEquals(1, shown().size());
    }

    @Test
    public void emptySearchDoesNotSwallowTheNextPan() {
        // A search with no match must not make the page ignore the next camera move; that pan must
        // still show all 19.
        search("没有这个站");
        TestBackend.idleUntil(() -> false, 1000);
        moveTo(31.2304, 121.4737);
        assertTrue(TestBackend.idleUntil(() -> shown().size() == 19, 5000));
    }

    @Test
    public void firstHomeTextAdShows() {
        // The panel becomes visible once the text-ad answer arrives, and shows the first ad's
        // text.
        assertTrue(TestBackend.idleUntil(() -> home.textAdPanel.getVisibility() == View.VISIBLE, 5000));
        assertEquals("新用户首单充电享8折优惠，快来体验吧！", home.textAd.getText().toString());
    }
}
