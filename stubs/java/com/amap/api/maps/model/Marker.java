// A stand-in for the AMap map SDK, written for this project: a marker, drawn by MapView as a tappable view.
package com.amap.api.maps.model;

import android.view.View;
import android.widget.ImageView;

public class Marker {
    private final ImageView view;
    private final Runnable place;
    private LatLng position;
    private Object object;

    /** view shows the icon; place puts it where position lies in the current camera. */
    public Marker(MarkerOptions options, ImageView view, Runnable place) {
        this.view = view;
        this.place = place;
        position = options.position;
        setIcon(options.icon);
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        place.run();
    }

    public void setIcon(BitmapDescriptor icon) {
        view.setImageBitmap(icon == null ? null : icon.getBitmap());
        place.run();
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public boolean isVisible() {
        return view.getVisibility() == View.VISIBLE;
    }

    public void setVisible(boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
