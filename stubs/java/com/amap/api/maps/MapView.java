// A stand-in for the AMap map SDK, written for this project: a plain renderer in Web Mercator that
// draws markers as tappable child views, the my-location point, and pans the camera on drags.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

/**
 * Draws no map tiles, unlike the AMap SDK, which renders a tiled base map. Here only a background
 * colour shows, with markers as child ImageViews, a blue dot for the my-location point and a red
 * "N" text in place of AMap's compass control.
 */
public class MapView extends FrameLayout {
    static final int TILE = 256;
    private static final String STATE = "com.amap.api.maps.MapView.camera";
    private final AMap map;
    final LinearLayout zoomControls;
    final Button myLocationButton;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    boolean resumed;
    private float lastX, lastY;
    private boolean dragged;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setBackgroundColor(0xFFE6EEDD);
        map = new AMap(this);
        zoomControls = new LinearLayout(context);
        zoomControls.setOrientation(LinearLayout.VERTICAL);
        zoomControls.addView(control("+", v -> zoomBy(1)));
        zoomControls.addView(control("-", v -> zoomBy(-1)));
        zoomControls.setVisibility(GONE);
        addView(zoomControls, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT));
        myLocationButton = control("◎", v -> {
            if (map.myLocation != null) {
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(map.myLocation.getLatitude(), map.myLocation.getLongitude()), map.camera.zoom));
            }
        });
        myLocationButton.setVisibility(GONE);
        addView(myLocationButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.LEFT));
    }

    private Button control(String text, OnClickListener listener) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setOnClickListener(listener);
        return button;
    }

    private void zoomBy(int step) {
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(map.camera.target, map.camera.zoom + step));
    }

    /** Restores a saved camera; the loaded map then reports its first camera position. */
    public void onCreate(Bundle savedInstanceState) {
        double[] saved = savedInstanceState == null ? null : savedInstanceState.getDoubleArray(STATE);
        if (saved != null) {
            map.camera = new CameraPosition(new LatLng(saved[0], saved[1]), (float) saved[2]);
        }
        map.setCamera(map.camera, true);
    }

    public AMap getMap() {
        return map;
    }

    public void onResume() {
        resumed = true;
        if (map.myLocationEnabled) {
            map.startLocating();
        }
    }

    public void onPause() {
        resumed = false;
        map.stopLocating();
    }

    public void onDestroy() {
        onPause();
        for (int i = getChildCount() - 1; i >= 0; i--) {
            if (getChildAt(i) instanceof ImageView) {
                removeViewAt(i);
            }
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        CameraPosition camera = map.camera;
        outState.putDoubleArray(STATE, new double[]{camera.target.latitude, camera.target.longitude, camera.zoom});
    }

    static float clampZoom(float zoom) {
        return Math.max(3, Math.min(20, zoom));
    }

    /** Web Mercator: longitude and latitude to 0..1 of the world's width and height. */
    static double worldX(double longitude) {
        return (longitude + 180) / 360;
    }

    static double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double longitudeOf(double x) {
        return x * 360 - 180;
    }

    static double latitudeOf(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
    }

    float density() {
        return getResources().getDisplayMetrics().density;
    }

    private double scale() {
        return TILE * Math.pow(2, map.camera.zoom) * density();
    }

    /** Screen pixels of a point in the current camera. */
    private float[] toScreen(LatLng point) {
        LatLng target = map.camera.target;
        double scale = scale();
        return new float[]{(float) (getWidth() / 2.0 + (worldX(point.longitude) - worldX(target.longitude)) * scale),
                (float) (getHeight() / 2.0 + (worldY(point.latitude) - worldY(target.latitude)) * scale)};
    }

    /** Puts a marker's icon with its bottom centre on the marker's position. */
    void placeMarker(ImageView icon) {
        Marker marker = (Marker) icon.getTag();
        if (marker == null) {
            return;
        }
        if (marker.getPosition() == null) {
            icon.setTranslationX(-1e5f);
            return;
        }
        float[] point = toScreen(marker.getPosition());
        Drawable drawable = icon.getDrawable();
        icon.setTranslationX(point[0] - (drawable == null ? 0 : drawable.getIntrinsicWidth()) / 2f);
        icon.setTranslationY(point[1] - (drawable == null ? 0 : drawable.getIntrinsicHeight()));
    }

    void placeAll() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof ImageView) {
                placeMarker((ImageView) getChildAt(i));
            }
        }
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        placeAll();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = density();
        if (map.myLocation != null) {
            float[] point = toScreen(new LatLng(map.myLocation.getLatitude(), map.myLocation.getLongitude()));
            paint.setColor(0xFF2E7CF6);
            canvas.drawCircle(point[0], point[1], 7 * density, paint);
        }
        if (map.getUiSettings().compassEnabled) {
            paint.setColor(Color.RED);
            paint.setTextSize(16 * density);
            canvas.drawText("N", 12 * density, 24 * density, paint);
        }
    }

    /** A drag pans the camera; lifting the finger finishes the move. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only one-finger drags pan the camera here, unlike AMap, which also handles pinch zoom
        // and other multi-touch gestures.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                double scale = scale();
                LatLng target = map.camera.target;
                LatLng moved = new LatLng(latitudeOf(worldY(target.latitude) - (event.getY() - lastY) / scale),
                        longitudeOf(worldX(target.longitude) - (event.getX() - lastX) / scale));
                map.setCamera(new CameraPosition(moved, map.camera.zoom), false);
                dragged = true;
                break;
            case MotionEvent.ACTION_UP:
                if (dragged) {
                    map.setCamera(map.camera, true);
                }
                break;
            default:
                return super.onTouchEvent(event);
        }
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }
}
