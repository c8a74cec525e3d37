// A stand-in for the AMap map SDK, written for this project: which controls MapView shows.
package com.amap.api.maps;

import android.view.View;

public class UiSettings {
    private final MapView mapView;
    boolean compassEnabled;

    UiSettings(MapView mapView) {
        this.mapView = mapView;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        mapView.zoomControls.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
        mapView.invalidate();
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        mapView.myLocationButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }
}
