/*
 * Lists charging stations from a search endpoint inside a child RefreshRecyclerFragment. initView
 * creates and shows the child fragment. initViewData hands it a delegate that installs the
 * divider, the adapter and the request parameters, then starts the first load. Later, the search
 * box and the location event change parameters on that same child fragment and call reload, so all
 * three paths feed one request. Tapping a row opens StationActivity with that station, and the
 * navigation panel opens a map dialog.
 */
package com.rensaren.activity.main.station_list;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.RecyclerView;

import cn.bingoogolapple.baseadapter.BGAViewHolderHelper;

import com.rensaren.R;
import com.rensaren.activity.station.StationActivity;
import com.rensaren.base.AppFragment;
import com.rensaren.model.PowerStation;
import com.frame.ZHRecyclerViewAdapter;
import com.frame.bga.ZHBGADivider;
import com.frame.entity.MessageEvent;
import com.frame.fragment.RefreshRecyclerFragment;
import com.frame.utils.MapUtils;
import com.frame.utils.http.HttpParams;
import com.frame.view.ImageView;
import com.frame.view.SearchView;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(value = R.layout.fragment_station_list)
public class StationListFragment extends AppFragment {

    RefreshRecyclerFragment recyclerFragment;

    Adapter adapter;

    @ViewInject(R.id.searchView)
    SearchView searchView;

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // initViewData calls setDelegate on this field, so the child fragment must already be
        // created and attached by then.
        recyclerFragment = new RefreshRecyclerFragment();
        addFragments(R.id.frameLayout, recyclerFragment);
        showFragment(recyclerFragment);
    }

    @Override
    protected void initViewData() {
        super.initViewData();
        recyclerFragment.setDelegate(recyclerView -> {
            // The delegate receives the child's RecyclerView, so the adapter can only be built
            // here and not in initView.
            recyclerFragment.setNoDataView(getString(R.string.empty));
            recyclerView.addItemDecoration(ZHBGADivider.newShapeDivider().setMarginLeftDp(12));
            adapter = new Adapter(recyclerView);
            recyclerFragment.setAdapter(adapter);
            // Coordinates are added only when a location is already known. Otherwise the first
            // request goes without them, and the location event handler adds them later.
            HttpParams httpParams = new HttpParams(getString(R.string.http_search_power_station));
            if (application.userLocation != null) {
                httpParams.addParameter("userLat", application.userLocation.latitude);
                httpParams.addParameter("userLng", application.userLocation.longitude);
            }
            recyclerFragment.setHttpParams(httpParams).setEntityClass(PowerStation.class).loadData();
        });
    }

    @Override
    protected void setListener() {
        super.setListener();
        // Each search sends the box's current text as searchKey, even when it is empty, and then
        // reloads the list with the other parameters kept.
        searchView.setSearchListener(v -> {
            activity.closeKey();
            recyclerFragment.updateHttpParam("searchKey", ((AppCompatEditText) v).getText().toString());
            recyclerFragment.reload();
        });
    }

    @Override
    public void onMessageEvent(MessageEvent event) {
        super.onMessageEvent(event);
        // The coordinates are sent here as strings built by concatenating with "". The handler
        // reads application.userLocation without a null check, so the event is expected to fire
        // only once a location is stored.
        if (event.getCodeStr().equals("EVENT_USER_LOCATION_SUCCESS")) {
            recyclerFragment.updateHttpParam("userLat", application.userLocation.latitude + "");
            recyclerFragment.updateHttpParam("userLng", application.userLocation.longitude + "");
            recyclerFragment.reload();
        }

    }

    class Adapter extends ZHRecyclerViewAdapter<PowerStation> {

        public Adapter(RecyclerView recyclerView) {
            super(recyclerView, R.layout.item_station_list);
            // The clicked PowerStation is passed under its class name as key, the same convention
            // used for ChargeOrder in the order screen.
            setOnRVItemClickListener((parent, itemView, position) -> {
                Intent intent = new Intent(activity, StationActivity.class);
                intent.putExtra(PowerStation.class.getName(), getItem(position));
                startActivity(intent);
            });
        }

        @Override
        protected void fillData(BGAViewHolderHelper helper, int position, PowerStation model) {
            // The price is energy price plus service price, e.g. 1.20 + 0.80 shows "¥:2.00元".
            // userDistance is in metres: 1534 shows "1.53km". An empty parking note shows "--".
            helper.setText(R.id.staticNameView, model.name)
                    .setText(R.id.pileCountView, "空:" + model.deviceFreeCount + " / 共:" + model.deviceGunCount)
                    .setText(R.id.priceView, String.format("¥:%.2f元", model.thisTimePowerPriceSet.price.price + model.thisTimePowerPriceSet.price.servicePrice))
                    .setText(R.id.distanceView, String.format("%.2fkm", model.userDistance / 1000.0))
                    .setText(R.id.addressView, "位置:" + model.address)
                    .setText(R.id.parkingInstructionsView, "停车说明:" + (model.parkingInstructions.length() > 0 ? model.parkingInstructions : "--"));
            ((ImageView) helper.getView(R.id.staticImageView)).setRadius(6).setImageForUrl(model.siteLogo);
            // The listener is set again on every bind because rows are recycled, which ties the
            // tap to the current row's model. While the user location is unknown, the tap does
            // nothing.
            helper.getView(R.id.navPanel).setOnClickListener(v->{
                if (application.userLocation != null) {
                    LogUtil.e(application.userLocation.latitude + "" + application.userLocation.longitude);
                    MapUtils.showBottomDialog(getActivity(), model.lat, model.lng, model.name);
                }
            });
        }
    }

}
