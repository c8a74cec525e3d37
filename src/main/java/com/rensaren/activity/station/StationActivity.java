/*
 * Shows one charging station passed in by the intent, lists its guns from the server and lets a
 * logged-in user add or remove the station as a favourite. initViewData fills the header from the
 * station, then fires two independent requests: one loads the guns into the adapter, the other
 * checks the user's favourites. The isCollections flag and the favourite label change together,
 * only through showCollections, and toggleCollections reads the flag to pick the add or delete
 * endpoint. Login changes arrive as events and re-run the favourites check.
 */
package com.rensaren.activity.station;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.bingoogolapple.baseadapter.BGAViewHolderHelper;

import com.rensaren.R;
import com.rensaren.base.AppActivity;
import com.rensaren.model.PowerGunDevice;
import com.rensaren.model.PowerPileModel;
import com.rensaren.model.PowerPriceSet;
import com.rensaren.model.PowerStation;
import com.frame.ZHRecyclerViewAdapter;
import com.frame.bga.ZHBGADivider;
import com.frame.entity.MessageEvent;
import com.frame.utils.http.HttpDelegate;
import com.frame.utils.http.HttpParams;
import com.frame.utils.http.HttpResult;
import com.frame.utils.http.HttpUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * One station with its guns; a gun opens PileDeviceStartActivity. The station can be kept as a
 * favourite.
 */
@ContentView(R.layout.activity_station)
public class StationActivity extends AppActivity {
    @ViewInject(R.id.staticNameView)
    TextView staticNameView;
    @ViewInject(R.id.addressView)
    TextView addressView;
    @ViewInject(R.id.priceView)
    TextView priceView;
    @ViewInject(R.id.parkingInstructionsView)
    TextView parkingInstructionsView;
    @ViewInject(R.id.collectionsView)
    TextView collectionsView;
    @ViewInject(R.id.recyclerView)
    RecyclerView recyclerView;

    /**
     * Indexed by gunState, which only returns 0, 1 or 2, so this array and GUN_STATE_COLORS must
     * both keep three entries in the same order.
     */
    static final String[] GUN_STATE_LABELS = {"空闲", "充电中", "故障"};
    /**
     * Colour resource ids rather than colours; fillData resolves them with ContextCompat.getColor
     * each time a row is bound.
     */
    static final int[] GUN_STATE_COLORS = {R.color.station_gun_free, R.color.station_gun_busy, R.color.station_gun_fault};

    /**
     * Read from the intent in initViewData; its id goes into the gun and favourite-toggle requests
     * and is matched against the favourites list.
     */
    PowerStation powerStation;
    Adapter adapter;
    /**
     * Only showCollections writes this; toggleCollections reads it to choose between the delete
     * and add endpoints.
     */
    boolean isCollections = false; // 是否已收藏

    @Override
    protected void initViewData() {
        super.initViewData();
        // Callers must put the station under PowerStation.class.getName(), the same key this
        // screen uses when it opens PileDeviceStartActivity.
        powerStation = (PowerStation) getIntent().getSerializableExtra(PowerStation.class.getName());
        staticNameView.setText(powerStation.name);
        addressView.setText("位置:" + powerStation.address);
        PowerPriceSet priceSet = powerStation.thisTimePowerPriceSet;
        // The shown unit price is energy price plus service price at two decimals, e.g. price 1.2
        // and servicePrice 0.6 give "¥:1.80元".
        String price = String.format("¥:%.2f元", priceSet.price.price + priceSet.price.servicePrice);
        // The period is appended only when both ends are set, e.g. "08:00" and "12:00" add "
        // (08:00~12:00)"; with either one missing the price stands alone.
        if (priceSet.startTime != null && priceSet.endTime != null) {
            price += String.format(" (%s~%s)", priceSet.startTime, priceSet.endTime);
        }
        priceView.setText(price);
        // An empty instruction string shows "--" instead.
        parkingInstructionsView.setText("停车说明:" + (powerStation.parkingInstructions.length() > 0 ? powerStation.parkingInstructions : "--"));
        recyclerView.addItemDecoration(ZHBGADivider.newShapeDivider().setMarginLeftDp(12));
        // The adapter must exist before the requests below, because the gun request's callback
        // writes straight into it.
        adapter = new Adapter(recyclerView);
        recyclerView.setAdapter(adapter);
        getGunDevices();
        // The two requests are independent and may finish in either order.
        getCollections();
    }

    private void getGunDevices() {
        HttpParams params = new HttpParams(this, R.string.http_get_power_gun_device);
        params.addParameter("powerStationId", powerStation.id);
        new HttpUtils(this).post(params, new HttpDelegate() {
            @Override
            public void onSuccess(HttpResult result) throws JSONException {
                super.onSuccess(result);
                adapter.setData(result.getList(PowerGunDevice.class));
            }
        });
    }

    /**
     * Whether the station is among the user's favourites; asked only while logged in.
     */
    private void getCollections() {
        // Logged out, the label is reset to the not-favourited state without asking the server.
        if (application.loginUser == null) {
            showCollections(false);
            return;
        }
        // This request carries no station id: it fetches the user's whole favourites list, and
        // this screen looks for its own station in it.
        HttpParams params = new HttpParams(this, R.string.http_get_collections_power_station);
        new HttpUtils(this).post(params, new HttpDelegate() {
            @Override
            public void onSuccess(HttpResult result) throws JSONException {
                super.onSuccess(result);
                boolean found = false;
                for (PowerStation station : result.getList(PowerStation.class)) {
                    // Matches by id string; an empty list leaves found false.
                    found |= powerStation.id.equals(station.id);
                }
                showCollections(found);
            }
        });
    }

    /**
     * Keeps the flag, the text and the colour in step; every change of favourite state goes
     * through here.
     */
    private void showCollections(boolean collections) {
        isCollections = collections;
        collectionsView.setText(collections ? "已收藏" : "收藏");
        collectionsView.setTextColor(collections ? ContextCompat.getColor(this, R.color.colorAccent) : Color.GRAY);
    }

    @Event(R.id.collectionsView)
    private void toggleCollections(View v) {
        if (isLogin()) {
            // The endpoint follows the current state: delete when already favourited, add
            // otherwise.
            HttpParams params = new HttpParams(this, isCollections ? R.string.http_collections_power_station_delete : R.string.http_collections_power_station_add);
            params.addParameter("powerStationId", powerStation.id);
            new HttpUtils(this).setLoadingView(loadingView).post(params, new HttpDelegate() {
                @Override
                public void onSuccess(HttpResult result) throws JSONException {
                    super.onSuccess(result);
                    // The state flips only on success; a failed request leaves the flag and the
                    // label as they were.
                    showCollections(!isCollections);
                    // Announces the change with the station attached; listeners must match this
                    // code string exactly.
                    EventBus.getDefault().post(new MessageEvent<>("COLLECTIONS_POWER_STATION_CHANGE", powerStation));
                }
            });
        }
    }

    @Override
    public void onMessageEvent(MessageEvent event) {
        super.onMessageEvent(event);
        // A login or logout re-runs the check so the label follows the current user; after a
        // logout it resets at once.
        if (event.getCodeStr().equals("EVENT_LGOIN_SUCCESS_OR_OUT")) {
            getCollections();
        }
    }

    /**
     * Index into the state labels: the server sends 0 free, 1 charging, anything else a fault.
     */
    static int gunState(String state) {
        // null or any other text yields 2, e.g. "2" and "" both index the fault entry.
        return "0".equals(state) ? 0 : "1".equals(state) ? 1 : 2;
    }

    class Adapter extends ZHRecyclerViewAdapter<PowerGunDevice> {

        public Adapter(RecyclerView recyclerView) {
            super(recyclerView, R.layout.item_station_gun);
            // Each tap passes the station, the tapped gun and that gun's pile model, each keyed by
            // its class name.
            setOnRVItemClickListener((parent, itemView, position) -> {
                PowerGunDevice gun = getItem(position);
                Intent intent = new Intent(StationActivity.this, PileDeviceStartActivity.class);
                intent.putExtra(PowerStation.class.getName(), powerStation);
                intent.putExtra(PowerGunDevice.class.getName(), gun);
                intent.putExtra(PowerPileModel.class.getName(), gun.powerPileModel);
                startActivity(intent);
            });
        }

        @Override
        protected void fillData(BGAViewHolderHelper helper, int position, PowerGunDevice model) {
            helper.setText(R.id.gunNumView, model.num)
                    .setText(R.id.gunPowerView, model.power + "KW");
            TextView stateView = helper.getView(R.id.gunStateView);
            int state = gunState(model.state);
            stateView.setText(GUN_STATE_LABELS[state]);
            stateView.setTextColor(ContextCompat.getColor(StationActivity.this, GUN_STATE_COLORS[state]));
        }
    }
}
