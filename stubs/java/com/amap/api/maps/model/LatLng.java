// A stand-in for the AMap map SDK, written for this project: a geographic point.
package com.amap.api.maps.model;

import java.io.Serializable;

public class LatLng implements Serializable {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = Math.max(-90, Math.min(90, latitude));
        // Longitude is wrapped into [-180, 180).
        this.longitude = ((longitude + 180) % 360 + 360) % 360 - 180;
    }
}
