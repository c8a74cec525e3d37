/*
 * Shows one charging gun's details and the price for the current time slot, lets the user pick a
 * car, and starts a charge order for that gun. The station, gun and optional pile arrive as
 * serialized Intent extras and are read in initViewData. Pressing submit posts the order; on
 * success a ChargeOrder event goes out on EventBus and the screen closes. If the server says the
 * gun is not plugged in, a blocking dialog appears and the user's running order is polled every 15
 * s for up to 60 s. A running order found by the poll is published with the same event. onDestroy
 * stops any polling that is still going.
 */
package com.rensaren.activity.station;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.rensaren.R;
import com.rensaren.activity.main.user.car.UserCarActivity;
import com.rensaren.base.AppActivity;
import com.rensaren.model.ChargeOrder;
import com.rensaren.model.PowerGunDevice;
import com.rensaren.model.PowerPileModel;
import com.rensaren.model.PowerPriceSet;
import com.rensaren.model.PowerStation;
import com.rensaren.model.UserCar;
import com.rensaren.view.InputView;
import com.rensaren.view.KeyValueView;
import com.frame.entity.MessageEvent;
import com.frame.utils.http.HttpDelegate;
import com.frame.utils.http.HttpParams;
import com.frame.utils.http.HttpResult;
import com.frame.utils.http.HttpUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_pile_device_start)
public class PileDeviceStartActivity extends AppActivity {

    @ViewInject(R.id.carInfoView)
    InputView carInfoView;
    @ViewInject(R.id.gunDeviceNameView)
    TextView gunDeviceNameView;
    @ViewInject(R.id.gunDeviceNumView)
    TextView gunDeviceNumView;
    @ViewInject(R.id.pilePowerView)
    TextView pilePowerView;
    @ViewInject(R.id.inputVoltageView)
    TextView inputVoltageView;
    @ViewInject(R.id.powerSupplyView)
    TextView powerSupplyView;
    @ViewInject(R.id.priceView)
    TextView priceView;
    @ViewInject(R.id.timeView)
    TextView timeView;
    @ViewInject(R.id.powerPriceView)
    KeyValueView powerPriceView;
    @ViewInject(R.id.servicePriceView)
    KeyValueView servicePriceView;
    @ViewInject(R.id.parkingInstructionsView)
    KeyValueView parkingInstructionsView;
    /**
     * Set from the extras in initViewData; powerPileModel may be null, and then the input voltage
     * comes from the gun instead.
     */
    PowerStation powerStation;
    PowerGunDevice powerGunDevice;
    PowerPileModel powerPileModel;
    /**
     * Created only in the not-plugged branch of onError; getUserRuningOrder and the 60 s cutoff
     * both dismiss it and assume it exists.
     */
    private AlertDialog loadingDialog;
    private Handler handler = new Handler();
    /**
     * Created only in that same branch; onDestroy null-checks it because most visits never start
     * polling.
     */
    private Timer timer;

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
    }



    @Override
    protected void initViewData() {
        super.initViewData();
        // Extras are keyed by each model's class name; the station and gun must be present,
        // because they are dereferenced below without checks.
        Bundle bundle = getIntent().getExtras();
        powerStation = (PowerStation) bundle.getSerializable(PowerStation.class.getName());
        powerGunDevice = (PowerGunDevice) bundle.getSerializable(PowerGunDevice.class.getName());
        powerPileModel = (PowerPileModel) bundle.getSerializable(PowerPileModel.class.getName());
        PowerPriceSet thisTimePowerPriceSet = powerStation.thisTimePowerPriceSet;
        // The label uses the last two characters of the gun number, so "A0103" gives "03号枪头"; a
        // number shorter than two characters makes substring throw.
        gunDeviceNameView.setText(powerGunDevice.num.substring(powerGunDevice.num.length() - 2) + "号枪头");
        gunDeviceNumView.setText(powerGunDevice.num);
        pilePowerView.setText(powerGunDevice.power + "KW");
        inputVoltageView.setText((powerPileModel == null ? powerGunDevice.inputVoltage : powerPileModel.inputVoltage) + "V");
        powerSupplyView.setText(powerGunDevice.powerSupply + "V");
        // The headline price is the energy price plus the service price, e.g. 1.20 + 0.80 shows as
        // "¥:2.00".
        priceView.setText(String.format("¥:%.2f", thisTimePowerPriceSet.price.price + thisTimePowerPriceSet.price.servicePrice));
        // The time window is written only when both ends are set; otherwise timeView keeps its
        // layout text.
        if (thisTimePowerPriceSet.startTime != null && thisTimePowerPriceSet.endTime != null) {
            timeView.setText(String.format("%s~%s", thisTimePowerPriceSet.startTime, thisTimePowerPriceSet.endTime));
        }
        powerPriceView.setValue(String.format("¥:%.2f元", thisTimePowerPriceSet.price.price));
        servicePriceView.setValue(String.format("¥:%.2f元", thisTimePowerPriceSet.price.servicePrice));
        // An empty instructions string is shown as "--".
        parkingInstructionsView.setValue(powerStation.parkingInstructions.length() > 0 ? powerStation.parkingInstructions : "--");
    }

    @Override
    protected void setListener() {
        super.setListener();
        // The right-hand button opens the car list in selection mode, with request code 1, and
        // only for a logged-in user.
        carInfoView.setRightClickListener(v -> {
            if (isLogin()) {
                Intent intent = new Intent(this, UserCarActivity.class);
                intent.putExtra("IS_SELECT", true);
                startActivityForResult(intent, 1);
                // The callback goes into the base class's activityResult field; it ignores the
                // request and result codes and relies on data being null when nothing was chosen.
                activityResult = (requestCode, resultCode, data) -> {
                    if (data != null) {
                        UserCar userCar = (UserCar) data.getSerializableExtra(UserCar.class.getName());
                        if (userCar != null) {
                            carInfoView.setText(userCar.plateNumber);
                        }
                    }
                };
            }
        });
    }

    @Event(R.id.submitView)
    private void createChargeUserOrder(View v) {
        // The car text is sent as typed, even when empty.
        String carInfoViewText = carInfoView.getText();
        if (isLogin()) {
            HttpParams params = new HttpParams(this, R.string.http_create_charge_user_order);
            params.addParameter("carInfo", carInfoViewText);
            params.addParameter("powerGunDeviceId", powerGunDevice.id);
            params.addParameter("orderSource", "android");
            loadingView.setTitle("正在启动充电");
            new HttpUtils(this).setLoadingView(loadingView).post(params, new HttpDelegate() {
                @Override
                public void onSuccess(HttpResult result) throws JSONException {
                    super.onSuccess(result);
                    // The order is parsed from the response data and broadcast, so other screens
                    // learn that charging started; this screen then closes.
                    EventBus.getDefault().post(new MessageEvent<ChargeOrder>("EVENT_CREATE_CHARGE_USER_ORDER_SUCCESS", result.getModelForData(ChargeOrder.class)));
                    finish();
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    super.onError(ex, isOnCallback);
                    Toast.makeText(PileDeviceStartActivity.this, "启动失败", Toast.LENGTH_LONG).show();
                    // Polling starts only on this exact server message; any other error just shows
                    // the failure toast.
                    if ("设备未插枪，请插枪".equals(ex.getMessage())) {
                        loadingDialog = new AlertDialog.Builder(PileDeviceStartActivity.this).create();
                        // The transparent background lets the custom layout show without the
                        // default dialog frame; setContentView comes after show() so it replaces
                        // the content that AlertDialog installs when shown.
                        loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable());
                        loadingDialog.setCancelable(false);
                        loadingDialog.show();
                        loadingDialog.setContentView(R.layout.loading_alert2);
                        loadingDialog.setCanceledOnTouchOutside(false);
                        TimerTask timerTask = new TimerTask() {
                            @Override
                            public void run() {
                                getUserRuningOrder();
                            }
                        };
                        timer = new Timer();
                        // The first poll runs at once, then every 15000 ms; with the 60000 ms
                        // cutoff below, that is four or five requests.
                        timer.schedule(timerTask,0,1000*15);   //立即执行，之后每15s执行一次
                        // After 60 s the dialog closes and polling stops, even if no order was
                        // found; the screen itself stays open.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                //停止定时器操作
                                loadingDialog.dismiss();
                                timer.cancel();
                            }
                        },1000*60 );//延时60s执行
                    }
                }
            });
        }
    }

    /**
     * Non-null response data means the charge is running, so it is published with the same event
     * as a new order, polling stops and the screen closes. Null data leaves the timer running.
     * Errors go to HttpDelegate's default handling.
     */
    private void getUserRuningOrder() {
        HttpParams params = new HttpParams(this, R.string.http_get_user_runing_order);
        new HttpUtils(getContext()).post(params, new HttpDelegate() {
            @Override
            public void onSuccess(HttpResult result) throws JSONException {
                super.onSuccess(result);
                if (result.getData() != null){
                    EventBus.getDefault().post(new MessageEvent<ChargeOrder>("EVENT_CREATE_CHARGE_USER_ORDER_SUCCESS", result.getModelForData(ChargeOrder.class)));
                    timer.cancel();
                    loadingDialog.dismiss();
                    finish();
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A screen closed while it waits for the plug stops polling.
        if (timer != null) timer.cancel();
    }
}
