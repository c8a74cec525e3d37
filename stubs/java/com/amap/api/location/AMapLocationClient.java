// A stand-in for the AMap location SDK, written for this project: locates through the device's
// LocationManager.
package com.amap.api.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;

public class AMapLocationClient {
    private final Context context;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private Location location;
    private final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location fix) {
            location = fix;
            if (option.onceLocation) {
                manager().removeUpdates(this);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    private LocationManager manager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** Without a location permission nothing is located. */
    public void startLocation() {
        if (context.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationManager manager = manager();
        try {
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (!manager.isProviderEnabled(provider)) {
                    continue;
                }
                Location known = option.onceLocationLatest ? null : manager.getLastKnownLocation(provider);
                if (known != null && option.onceLocation) {
                    location = known;
                    return;
                }
                manager.requestLocationUpdates(provider, 2000, 0, listener, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            // The permission was withdrawn meanwhile: nothing is located.
        }
    }

    /** Stops locating for good. */
    public void onDestroy() {
        manager().removeUpdates(listener);
    }
}
