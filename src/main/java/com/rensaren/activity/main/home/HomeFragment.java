/*
 * Shows a map of charging stations around the user and lets them search for stations by keyword.
 * Once the views are bound, initViewData sets up the map controls and a single high-accuracy
 * location fix, and setListener wires up the map events. Each time the camera stops, stations near
 * its centre are fetched through getData, which reuses a pool of markers. A keyword search goes
 * through the same path but then fits the camera to the results, and the isSearch flag stops that
 * camera move from triggering a nearby fetch. Tapping a marker fills in a station panel and slides
 * it in; the panel opens the station's detail screen or a navigation dialog.
 */
package com.rensaren.activity.main.home;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.AppCompatEditText;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.rensaren.R;
import com.rensaren.activity.station.StationActivity;
import com.rensaren.base.AppFragment;
import com.rensaren.model.Advertising;
import com.rensaren.model.PowerStation;
import com.frame.entity.MessageEvent;
import com.frame.utils.BitmapUtils;
import com.frame.utils.DataUtils;
import com.frame.utils.Dip;
import com.frame.utils.MapUtils;
import com.frame.utils.ZHAnimType;
import com.frame.utils.http.HttpDelegate;
import com.frame.utils.http.HttpParams;
import com.frame.utils.http.HttpResult;
import com.frame.utils.http.HttpUtils;
import com.frame.view.ImageView;
import com.frame.view.MarqueeText;
import com.frame.view.SearchView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

@ContentView(R.layout.fragment_home)
public class HomeFragment extends AppFragment {
    @ViewInject(R.id.mapView)
    MapView mapView;
    @ViewInject(R.id.searchView)
    SearchView searchView;
    @ViewInject(R.id.textAdPanel)
    LinearLayout textAdPanel;
    @ViewInject(R.id.textAd)
    MarqueeText textAd;

    /**
     * Last fix from the map's my-location layer, null until the first one arrives. While it is
     * null, requests go out without userLat/userLng and taps on the navigation panel do nothing.
     */
    LatLng userLocation = null;
    AMap aMap;
    UiSettings uiSettings;
    /**
     * Pool of markers reused by index across result sets: getData overwrites the first entries,
     * appends only when a result set is larger than the pool, and hides the rest, so markers are
     * never removed from the map.
     */
    List<Marker> markerList = new ArrayList<>();
    /**
     * Set when a keyword search is sent and read at the next camera stop: while it is true, that
     * stop fetches no nearby stations, so the camera fit to the search results does not replace
     * them.
     */
    boolean isSearch = false; // 是否为搜索数据

    // 选中电站信息
    @ViewInject(R.id.staticInfoPanel)
    LinearLayout staticInfoPanel;
    @ViewInject(R.id.staticNameView)
    TextView staticNameView;
    @ViewInject(R.id.navPanel)
    LinearLayout navPanel;
    @ViewInject(R.id.staticImageView)
    ImageView staticImageView;
    @ViewInject(R.id.pileCountView)
    TextView pileCountView;
    @ViewInject(R.id.parkingInstructionsView)
    TextView parkingInstructionsView;
    @ViewInject(R.id.addressView)
    TextView addressView;
    @ViewInject(R.id.priceView)
    TextView priceView;
    @ViewInject(R.id.distanceView)
    TextView distanceView;

    /**
     * Station of the last tapped marker, read by the navigation panel and info panel click
     * handlers.
     */
    PowerStation powerStation; // 选中充电站

    private static final int REQUEST_LOCATION_PERMISSION = 2;
    private static final String[] LOCATION_PERMS = {Manifest.permission.ACCESS_FINE_LOCATION};

    //声明AMapLocationClient类对象
    public AMapLocationClient mLocationClient = null;
    //声明AMapLocationClientOption对象
    public AMapLocationClientOption mLocationOption = null;

    @Override
    protected void initView(Bundle savedInstanceState) {
        activity.closeInitKey();
        // The MapView has to receive onCreate with the saved state before its AMap is taken from
        // it; the map and its UI settings are kept for the later setup steps.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        uiSettings = aMap.getUiSettings();
    }

    @Override
    protected void initViewData() {
        super.initViewData();
        uiSettings.setZoomControlsEnabled(true); // 设置默认缩放按钮是否显示
        uiSettings.setCompassEnabled(true); // 设置指南针是否显示
        uiSettings.setMyLocationButtonEnabled(true); // 设置默认定位按钮是否显示

        // 设置定位样式
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        // 设置连续定位模式下的定位间隔，只在连续定位模式下生效，单次定位模式下不会生效。单位为毫秒。
        myLocationStyle.interval(Integer.MAX_VALUE);
        // With Integer.MAX_VALUE milliseconds the interval comes to about 24.8 days, so in
        // continuous mode a further fix would arrive only that late.
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
        // Turns on the my-location layer, whose fixes reach the listener registered in
        // setListener.
        aMap.setMyLocationEnabled(true);


        //初始化定位
        mLocationClient = new AMapLocationClient(getContext());
        //初始化AMapLocationClientOption对象
        mLocationOption = new AMapLocationClientOption();

        // The client is set for one high-accuracy fix rather than continuous updates, so a later
        // fix needs another startLocation call, as the permission callback makes.
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mLocationOption.setOnceLocation(true);
        mLocationOption.setOnceLocationLatest(true);
        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        //启动定位
        mLocationClient.startLocation();
        // Without the permission nothing is located: it is asked for, and startLocation runs once
        // it is granted. A denial leaves the map without a location.
        if (!EasyPermissions.hasPermissions(getContext(), LOCATION_PERMS)) {
            // The text is shown to the user as the rationale, and request code 2 links the grant
            // to startLocation through its annotation.
            EasyPermissions.requestPermissions(this, "为了给您提供定位服务，我们会申请系统定位权限", REQUEST_LOCATION_PERMISSION, LOCATION_PERMS);
        }

        // The text announcement is fetched independently of location, so it loads even when
        // permission is missing.
        getTextAd();
    }

    /**
     * Called by EasyPermissions when the location request is granted; it turns the my-location
     * layer on again and restarts the one-shot client, because the first start ran without
     * permission.
     */
    @AfterPermissionGranted(REQUEST_LOCATION_PERMISSION)
    private void startLocation() {
        aMap.setMyLocationEnabled(true);
        mLocationClient.startLocation();
    }

    @Override
    protected void setListener() {
        super.setListener();
        // The search view passes its edit text. The query carries the keyword in the body and the
        // user's position only when it is known, with no lat, lng or distance, unlike the camera
        // query.
        searchView.setSearchListener(view -> { // 搜索信息
            // Set before the request so that getData captures it and onCameraChangeFinish skips
            // the camera fit to the results.
            isSearch = true;
            activity.closeKey();
            HttpParams params = new HttpParams(getContext(), R.string.http_search_power_station);
            if (userLocation != null) {
                params.addParameter("userLat", userLocation.latitude);
                params.addParameter("userLng", userLocation.longitude);
            }
            params.addBodyParameter("searchKey", ((AppCompatEditText) view).getText().toString());
            getData(params);
        });
        navPanel.setOnClickListener(view -> {
            // Navigation needs a known user position; without one the tap is ignored.
            if (userLocation != null) {
                MapUtils.showBottomDialog(getActivity(), powerStation.lat, powerStation.lng, powerStation.name);
            }
        });
        // Each fix from the map layer becomes the user location: it is stored here, copied to the
        // application object, and announced with an EVENT_USER_LOCATION_SUCCESS message on
        // EventBus.
        aMap.setOnMyLocationChangeListener(location -> {
            userLocation = new LatLng(location.getLatitude(), location.getLongitude());
            application.userLocation = userLocation;
            EventBus.getDefault().post(new MessageEvent<>("EVENT_USER_LOCATION_SUCCESS", null));
        });
        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                // Any camera stop, including the fit after a search, hides the station panel.
                staticInfoPanel.setVisibility(View.GONE);
                LatLng latLng = cameraPosition.target;
                System.out.println(cameraPosition.target.longitude + ":" + cameraPosition.target.latitude);
                if (!isSearch) {
                    HttpParams params = new HttpParams(getContext(), R.string.http_search_power_station);
                    params.addParameter("lat", latLng.latitude);
                    params.addParameter("lng", latLng.longitude);
                    // Nearby query: stations within distance 50000 of the camera's centre, plus
                    // the user's position when it is known.
                    params.addParameter("distance", 50000);
                    if (userLocation != null) {
                        params.addParameter("userLat", userLocation.latitude);
                        params.addParameter("userLng", userLocation.longitude);
                    }
                    getData(params);
                }
                // Cleared after every stop, so only one camera stop is skipped. An empty search
                // result has no camera fit and clears it in getData.
                isSearch = false;
            }
        });
        // The PowerStation attached to the marker in getData fills every panel field. Example: a
        // userDistance of 1534 shows 1.53km, a price of 1.2 plus a service price of 0.8 shows
        // ¥:2.00元, and empty parking instructions show --.
        aMap.setOnMarkerClickListener(marker -> {
            powerStation = (PowerStation) marker.getObject();

            staticNameView.setText(powerStation.name); // 站点名称
            pileCountView.setText("空:" + powerStation.deviceFreeCount + " / 共:" + powerStation.deviceGunCount); // 空闲数量
            parkingInstructionsView.setText("停车说明:" + (powerStation.parkingInstructions.length() > 0 ? powerStation.parkingInstructions : "--")); // 停车说明
            addressView.setText("位置:" + powerStation.address); // 位置
            priceView.setText(String.format("¥:%.2f元", powerStation.thisTimePowerPriceSet.price.price + powerStation.thisTimePowerPriceSet.price.servicePrice)); // 计费
            distanceView.setText(String.format("%.2fkm", powerStation.userDistance / 1000.0)); // 距离
            staticImageView.setRadius(6).setImageForUrl(powerStation.siteLogo); // 站点logo
            // The slide-in from 300 dp below runs only when the panel was hidden, so tapping
            // another marker while the panel is showing just swaps its text.
            if (staticInfoPanel.getVisibility() == View.GONE) {
                staticInfoPanel.setVisibility(View.VISIBLE);
                ObjectAnimator.ofFloat(staticInfoPanel, ZHAnimType.translationY.name, Dip.dip2px(getContext(), 300), 0).setDuration(350).start();
            }
            // Returning true consumes the click, so the map skips its default marker tap handling.
            return true;
        });

        // Opens the station detail screen, passing the selected station under its class name.
        staticInfoPanel.setOnClickListener(view -> {
            Intent intent = new Intent(activity, StationActivity.class);
            intent.putExtra(PowerStation.class.getName(), powerStation);
            startActivity(intent);
        });
    }

    private void getData(HttpParams params) {
        // isSearch is captured now because it can change before the response arrives, since every
        // camera stop clears it.
        boolean search = isSearch;
        new HttpUtils(getContext())
                .post(params, new HttpDelegate() {
                    @Override
                    public void onSuccess(HttpResult httpResult) throws JSONException {
                        super.onSuccess(httpResult);
                        // Results are matched to markers by index, against the pool size taken
                        // before the loop. Example: a pool of 5 and 3 results reuse markers 0 to 2
                        // and hide 3 and 4; a pool of 5 and 7 results reuse all five and add two.
                        List<PowerStation> list = httpResult.getList(PowerStation.class);
                        int size = list.size();
                        int markerCount = markerList.size();
                        LatLngBounds.Builder latLngBoundsBuilder = LatLngBounds.builder();

                        for (int i = 0; i < size; i++) {
                            PowerStation powerStation = list.get(i);
                            // Each marker icon is a bitmap rendered from the marker layout,
                            // showing that station's free count.
                            View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.marker_item_view, null);
                            TextView deviceFreeCountView = itemView.findViewById(R.id.deviceFreeCountView);
                            deviceFreeCountView.setText("空闲：" + powerStation.deviceFreeCount);
                            Bitmap bitmap = BitmapUtils.convertViewToBitmap(itemView);

                            Marker marker = null;
                            if (markerCount > i) {
                                marker = markerList.get(i);
                            }
                            if (marker == null) {
                                MarkerOptions markerOption = new MarkerOptions().draggable(false);
                                marker = aMap.addMarker(markerOption);
                                markerList.add(marker);
                            }
                            marker.setPosition(new LatLng(powerStation.lat, powerStation.lng));
                            marker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
                            // The station is attached to the marker so that a tap can read it
                            // back.
                            marker.setObject(powerStation);
                            marker.setVisible(true);
                            latLngBoundsBuilder.include(marker.getPosition());
                        }
                        for (int i = size; i < markerCount; i++) {
                            Marker marker = markerList.get(i);
                            marker.setVisible(false);
                        }

                        // Only a search with results moves the camera, fitting every result within
                        // 150 px of padding; the camera stop this produces still sees isSearch set
                        // and skips the nearby fetch.
                        if (size > 0 && search) {
                            aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(latLngBoundsBuilder.build(), 150));
                        } else if (search) {
                            isSearch = false;
                        }

                    }
                });
    }

    /**
     * 轮播公告
     */
    private void getTextAd() {
        HttpParams params = new HttpParams(getContext(), R.string.http_advertising_last);
        params.addBodyParameter("advertisingLocation", "1"); // 首页
        params.addBodyParameter("deliveryArea", "1"); // 全国
        params.addBodyParameter("advertisingType", "1"); // 1文字

        new HttpUtils(getContext()).post(params, new HttpDelegate() {
            @Override
            public void onSuccess(HttpResult httpResult) throws JSONException {
                super.onSuccess(httpResult);
                JSONArray jsonArray = httpResult.getDataArray();
                // Only the first entry of the returned array is shown; an empty array leaves the
                // panel as the layout set it.
                if (jsonArray.length() > 0) {
                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    Advertising advertising = DataUtils.jsonToModel(jsonObject.toString(), Advertising.class);
                    textAdPanel.setVisibility(View.VISIBLE);
                    textAd.setText(advertising.advertisingContent);
                }
            }
        });
    }

    /**
     * 跟据坐标，获取坐标边界
     */
    private LatLngBounds getLatLngBounds(List<LatLng> list) {
        // Builds bounds that include each given point; getData builds its own bounds inline while
        // it places markers.
        LatLngBounds.Builder b = LatLngBounds.builder();
        for (int i = 0; i < list.size(); i++) {
            b.include(list.get(i));
        }
        return b.build();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The MapView needs each lifecycle call forwarded to it; onDestroy also releases the
        // location client.
        mapView.onDestroy();
        mLocationClient.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Map rendering follows the fragment's resume and pause.
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves map state into the bundle that initView later passes back to mapView.onCreate.
        mapView.onSaveInstanceState(outState);
    }

}
