// A stand-in for the AMap map SDK, written for this project: how the my-location layer updates.
package com.amap.api.maps.model;

public class MyLocationStyle {
    private long interval = 2000;

    /** Milliseconds between location updates. */
    public MyLocationStyle interval(long interval) {
        this.interval = interval;
        return this;
    }

    public long getInterval() {
        return interval;
    }
}
