/*
 * Shows the user's saved power stations in a child RefreshRecyclerFragment, using the same row
 * layout and binding as the station search list. initView creates the child fragment. initViewData
 * gives it a delegate that builds the divider, the adapter and the request, and adds the user's
 * coordinates only when they are known. The list reloads whenever a
 * COLLECTIONS_POWER_STATION_CHANGE event arrives, so saving or unsaving a station elsewhere shows
 * up here. Tapping a row opens StationActivity, and the navigation panel opens a map dialog.
 */
package com.rensaren.activity.main.user.collections_station;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import cn.bingoogolapple.baseadapter.BGAViewHolderHelper;

import com.rensaren.R;
import com.rensaren.activity.station.StationActivity;
import com.rensaren.base.AppActivity;
import com.rensaren.model.PowerStation;
import com.frame.ZHRecyclerViewAdapter;
import com.frame.bga.ZHBGADivider;
import com.frame.entity.MessageEvent;
import com.frame.fragment.RefreshRecyclerFragment;
import com.frame.utils.MapUtils;
import com.frame.utils.http.HttpParams;
import com.frame.view.ImageView;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;

@ContentView(value = R.layout.activity_collections_station)
public class CollectionsStationActivity extends AppActivity {

    RefreshRecyclerFragment recyclerFragment;

    Adapter adapter;

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        recyclerFragment = new RefreshRecyclerFragment();
        addFragments(R.id.frameLayout, recyclerFragment);
        showFragment(recyclerFragment);
    }

    @Override
    protected void initViewData() {
        super.initViewData();
        recyclerFragment.setDelegate(recyclerView -> {
            // This text appears when the request returns no saved stations.
            recyclerFragment.setNoDataView("您还没有收藏任何电站");
            recyclerView.addItemDecoration(ZHBGADivider.newShapeDivider().setMarginLeftDp(12));
            adapter = new Adapter(recyclerView);
            recyclerFragment.setAdapter(adapter);

            // Coordinates are attached only if a location already exists when the delegate runs.
            // No location event is handled on this screen, so they are not added later.
            HttpParams httpParams = new HttpParams(getString(R.string.http_get_collections_power_station));
            if (application.userLocation != null) {
                httpParams.addParameter("userLat", application.userLocation.latitude);
                httpParams.addParameter("userLng", application.userLocation.longitude);
            }
            recyclerFragment.setHttpParams(httpParams).setEntityClass(PowerStation.class).loadData();
        });
    }

    @Override
    public void onMessageEvent(MessageEvent event) {
        super.onMessageEvent(event);
        // Only this event code triggers a reload, which reuses the parameters set up in the
        // delegate.
        if (event.getCodeStr().equals("COLLECTIONS_POWER_STATION_CHANGE")) {
            recyclerFragment.reload();
        }

    }

    /**
     * Adds nothing beyond the base listeners, since this screen has no search box.
     */
    @Override
    protected void setListener() {
        super.setListener();
    }

    class Adapter extends ZHRecyclerViewAdapter<PowerStation> {

        public Adapter(RecyclerView recyclerView) {
            super(recyclerView, R.layout.item_station_list);
            setOnRVItemClickListener((parent, itemView, position) -> {
                // The station is passed under its class name as the extra key, so StationActivity
                // must read it with that same key.
                Intent intent = new Intent(CollectionsStationActivity.this, StationActivity.class);
                intent.putExtra(PowerStation.class.getName(), getItem(position));
                startActivity(intent);
            });
        }

        @Override
        protected void fillData(BGAViewHolderHelper helper, int position, PowerStation model) {
            // Same binding as the station search list: the price is energy price plus service
            // price, and the distance is metres divided by 1000, e.g. 2500 shows "2.50km". An
            // empty parking note shows "--".
            helper.setText(R.id.staticNameView, model.name)
                    .setText(R.id.pileCountView, "空:" + model.deviceFreeCount + " / 共:" + model.deviceGunCount)
                    .setText(R.id.priceView, String.format("¥:%.2f元", model.thisTimePowerPriceSet.price.price + model.thisTimePowerPriceSet.price.servicePrice))
                    .setText(R.id.distanceView, String.format("%.2fkm", model.userDistance / 1000.0))
                    .setText(R.id.addressView, "位置:" + model.address)
                    .setText(R.id.parkingInstructionsView, "停车说明:" + (model.parkingInstructions.length() > 0 ? model.parkingInstructions : "--"));
            ImageView siteLogoView = helper.getView(R.id.staticImageView);
            // The listener is set again on each bind so that a recycled row navigates to its
            // current station. It does nothing until a user location exists.
            helper.getView(R.id.navPanel).setOnClickListener(v -> {
                if (application.userLocation != null) {
                    LogUtil.e(application.userLocation.latitude + "" + application.userLocation.longitude);
                    MapUtils.showBottomDialog(CollectionsStationActivity.this, model.lat, model.lng, model.name);
                }
            });
            // The logo is drawn with a corner radius of 6 and loaded from the station's siteLogo
            // URL.
            siteLogoView.setRadius(6).setImageForUrl(model.siteLogo);
        }
    }
}
