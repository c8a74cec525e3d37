/*
 * Checks MapUtils under Robolectric: install detection through the package manager, the intents
 * that hand a route to each of three map apps, the coordinate conversion, and the bottom sheet
 * that lists the apps. Apps are faked by registering a PackageInfo with the shadow package
 * manager, and started intents are read back one at a time.
 */
package com.frame.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.ViewGroup;

import com.frame.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MapUtilsTest {
    Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    private Intent next() {
        // Each call removes and returns the oldest started intent not yet read, or null when none
        // is left.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void installChecksAskThePackageManager() {
        install(MapUtils.PN_TENCENT_MAP);
        assertTrue(MapUtils.isTencentMapInstalled());
        assertFalse(MapUtils.isGdMapInstalled());
        assertFalse(MapUtils.isBaiduMapInstalled());
    }

    @Test
    public void mapAppIntentsCarryTheRoute() {
        MapUtils.openGaoDeNavi(activity, 0, 0, null, 31.2304, 121.4737, "站");
        Intent intent = next();
        assertEquals(MapUtils.PN_GAODE_MAP, intent.getPackage());
        // The destination name is percent-encoded as UTF-8, and the latitude comes before the
        // longitude.
        assertEquals("amapuri://route/plan?sourceApplication=demoapp&dlat=31.2304&dlon=121.4737&dname=%E7%AB%99&dev=0&t=0", intent.getDataString());
        MapUtils.openTencentMap(activity, 0, 0, null, 31.2304, 121.4737, "站");
        intent = next();
        assertEquals(MapUtils.PN_TENCENT_MAP, intent.getPackage());
        // This scheme takes the destination as tocoord, latitude first and unconverted.
        assertEquals("qqmap://map/routeplan?type=drive&policy=0&referer=examplenav&to=%E7%AB%99&tocoord=31.2304,121.4737", intent.getDataString());
        MapUtils.openBaiDuNavi(activity, 0, 0, null, 31.2304, 121.4737, "站");
        intent = next();
        assertEquals(MapUtils.PN_BAIDU_MAP, intent.getPackage());
        // The destination goes in Baidu coordinates, latitude first.
        String[] latLng = intent.getDataString().replaceAll(".*latlng:([^|]*)\\|name:%E7%AB%99$", "$1").split(",");
        // The numbers differ from the input, so openBaiDuNavi converts before building the URI;
        // 1e-6 allows for rounding.
        assertEquals(31.2363348, Double.parseDouble(latLng[0]), 1e-6);
        assertEquals(121.4802374, Double.parseDouble(latLng[1]), 1e-6);
    }

    @Test
    public void coordinateConversionsRoundTrip() {
        // The origin maps to 0.006 and 0.0065, so the conversion shifts the point even at zero.
        double[] bd = MapUtils.gaoDeToBaidu(0, 0);
        assertEquals(0.006, bd[0], 1e-9);
        assertEquals(0.0065, bd[1], 1e-9);
        // Feeding back the pair from the Baidu intent recovers the original point within 1e-5, but
        // with longitude in slot 0 and latitude in slot 1, the reverse of the input order.
        double[] gd = MapUtils.bdToGaoDe(31.2363348, 121.4802374);
        assertEquals(121.4737, gd[0], 1e-5);
        assertEquals(31.2304, gd[1], 1e-5);
    }

    @Test
    public void sheetOffersTheAppsAndOpensOnlyInstalledOnes() {
        install(MapUtils.PN_BAIDU_MAP);
        MapUtils.showBottomDialog(activity, 31.2304, 121.4737, "站");
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup items = dialog.findViewById(R.id.sheetContentView);
        // All three apps are listed though only PN_BAIDU_MAP is installed.
        assertEquals(3, items.getChildCount());
        items.getChildAt(0).performClick();
        // Tapping a missing app shows an install prompt and starts nothing.
        assertEquals("请先安装高德地图", ShadowToast.getTextOfLatestToast());
        assertEquals(null, next());
        items.getChildAt(2).performClick();
        assertEquals(Uri.parse("baidumap://map/direction").getScheme(), next().getData().getScheme());
    }
}
