/*
 * Drives a Bluetooth LE charging pile from one screen: it connects to the device passed in the
 * intent, turns on notifications, asks for a larger MTU, then logs in with the stored user's phone
 * number, and shows a password prompt if that login is refused. Every outgoing command is a hex
 * frame built from the running serial, a command body and a CRC over that body, and each one is
 * sent through bleWrite. bleWrite bumps the shared serial and reads the characteristic back after
 * each successful write. Replies, whether from notifications or from those reads, go to
 * dealReadData, which switches on one byte to update the login state, the live readings, the
 * charge start and stop results and the history list. A Timer started on login polls the live
 * readings, and those readings set deviceState, which decides what the charge button does.
 */
package com.rensaren.activity.main.user.user_pile.ble;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.heaton.blelibrary.ble.Ble;
import cn.com.heaton.blelibrary.ble.callback.BleConnectCallback;
import cn.com.heaton.blelibrary.ble.callback.BleMtuCallback;
import cn.com.heaton.blelibrary.ble.callback.BleNotifyCallback;
import cn.com.heaton.blelibrary.ble.callback.BleReadCallback;
import cn.com.heaton.blelibrary.ble.callback.BleWriteEntityCallback;
import cn.com.heaton.blelibrary.ble.model.BleDevice;
import cn.com.heaton.blelibrary.ble.model.EntityData;
import cn.com.heaton.blelibrary.ble.utils.ByteUtils;
import cn.com.superLei.aoparms.annotation.Retry;

import com.rensaren.R;
import com.rensaren.base.AppActivity;
import com.rensaren.model.ClientUser;
import com.frame.utils.DataUtils;
import com.frame.view.AlertDialog;
import com.frame.view.NavigationView;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * The layout comes from ContentView and the views below are bound from their ViewInject ids, so no
 * findViewById calls appear here.
 */
@ContentView(R.layout.activity_ble_info)
public class BleChargeActivity extends AppActivity {
    @ViewInject(R.id.navigationView)
    NavigationView navigationView;
    @ViewInject(R.id.tv_name)
    TextView deviceName;
    @ViewInject(R.id.receive_data)
    TextView receive_data;
    @ViewInject(R.id.send_btn)
    Button sendBtn;
    @ViewInject(R.id.charge_btn)
    Button charge_btn;
    @ViewInject(R.id.rl_rechargeInfo)
    RelativeLayout rl_rechargeInfo;
    /**
     * Injected from the same id as charge_btn, so chargeBtn and charge_btn refer to the one
     * button.
     */
    @ViewInject(R.id.charge_btn)
    Button chargeBtn;
    @ViewInject(R.id.rl_setting)
    RelativeLayout rl_setting;
    @ViewInject(R.id.device_state)
    TextView device_state;
    @ViewInject(R.id.tv_voltage)
    TextView tv_voltage;
    @ViewInject(R.id.tv_electricity)
    TextView tv_electricity;
    @ViewInject(R.id.tv_duration)
    TextView tv_duration;
    @ViewInject(R.id.tv_electric)
    TextView tv_electric;
    @ViewInject(R.id.send_data)
    EditText send_data;

    @ViewInject(R.id.rv_charge_record)
    RecyclerView rv_charge_record;
    /**
     * Intent extra key under which the caller must put the BleDevice as a Parcelable; initData
     * reads it back with getParcelableExtra.
     */
    public static final String EXTRA_TAG = "device";
    private BleDevice bleDevice;
    private Ble<BleDevice> ble;

    private static final String TAG = "BleChargeActivity";

    private RecordAdapter recordAdapter;
    private List<RecordModel> recordList;

    /**
     * Shared by every frame builder and printed as four hex digits. The caller builds the frame
     * before bleWrite increments the serial, so the first frame carries 0000 and the next carries
     * 0001.
     */
    private int serialNumber = 0;
    /**
     * Stays "" until the first live-data frame reports state 02 or 03. Frames with state 00 or 01
     * leave the previous value in place.
     */
    private String deviceState = "";

    private ClientUser clientUser;
    /**
     * Created on login by getRealTimeData and cancelled in onDestroy.
     */
    private Timer timer;

    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // phoneLogin reads phoneNumber from this user object, so it must be loaded before the
        // connection reaches the MTU step.
        clientUser = DataUtils.getModel(this, ClientUser.class.getName(), ClientUser.class);

        // Shown before initData starts connecting, so progressDialog already exists when the
        // connect and MTU callbacks dismiss it.
        showLoading("蓝牙连接中…");

        initData();
        // Runs after connect has started, but replies reach dealReadData through runOnUiThread,
        // and a runnable posted from another thread cannot run until onCreate returns, so
        // recordList is set by then.
        initAdapter();
    }

    @Override
    protected void initViewData() {
        super.initViewData();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        chargeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before any live-data frame has arrived, deviceState is "", so the button shows
                // only the not-idle toast.
                if (deviceState.equals("空闲")){
                    sendChargeData();
                }else if (deviceState.equals("充电")){
                    new AlertDialog(getContext()).builder()
                            .setTitle("结束充电")
                            .setMsg("确定结束充电吗?")
                            .setPositiveButton("确定",v1 -> {
                                finishCharging();
                            }).show();
                }else {
                    toastMessage("当前设备的状态不在空闲");
                }
            }
        });
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String data = send_data.getText().toString();
                // Sends whatever hex the user typed as a raw frame, with no header or CRC added.
                // bleWrite still advances the serial.
                byte[] bytes = ByteUtils.hexStr2Bytes(data.trim());
                bleWrite(bytes);
            }
        });
    }

    private void initData() {
        ble = Ble.getInstance();
        bleDevice = getIntent().getParcelableExtra(EXTRA_TAG);
        // Without a device nothing connects and the name label is not filled in.
        if (bleDevice == null) {
            return;
        }
        ble.connect(bleDevice, connectCallback);
        deviceName.setText(bleDevice.getBleName());
    }

    /**
     * 初始化历史记录
     */
    private void initAdapter() {
        recordList = new ArrayList<>();
        recordAdapter = new RecordAdapter(this,recordList);
        rv_charge_record.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false));
        rv_charge_record.addItemDecoration(new DividerItemDecoration(this,DividerItemDecoration.VERTICAL));
        rv_charge_record.getItemAnimator().setChangeDuration(300);
        rv_charge_record.getItemAnimator().setMoveDuration(300);
        rv_charge_record.setAdapter(recordAdapter);
    }



    private void phoneLogin(){
        String phoneNumber = clientUser.phoneNumber;
        String dataPart = "";
        // Converts each character separately and joins the results in order, so the phone number
        // is carried character by character in the frame.
        for (int j = 0 ; j<phoneNumber.length() ; j++){
            String s = String.valueOf(phoneNumber.charAt(j));
           dataPart += BleUtil.stringToASCII(s);
        }
        Date date = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The body is the serial, the code 0001, the converted phone number, a 00 byte and the
        // current time in Cp56 form. With serial 3 it starts "00030001".
        dataPart = String.format("%04X",serialNumber) +"0001"+ dataPart +"00"+ BleUtil.Cp56timeTo(simpleDateFormat.format(date));
        // The CRC covers only dataPart. The 68 header and its following byte are put in front
        // afterwards and are not part of the checksum.
        String s = BleUtil.getLowCRC16(dataPart);
        byte[] bytes = ByteUtils.hexStr2Bytes("6818" +dataPart+ s);
        bleWrite(bytes);

    }
    private void passwordLogin(String password){
        String dataPart = "";
        for (int j = 0 ; j<password.length() ; j++){
            String s = String.valueOf(password.charAt(j));
            dataPart += BleUtil.stringToASCII(s);
        }
        Date date = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Same layout as phoneLogin but with code 0002, the converted password, and no 00 byte
        // before the time.
        dataPart = String.format("%04X",serialNumber) + "0002"+ dataPart+ BleUtil.Cp56timeTo(simpleDateFormat.format(date));
        String s = BleUtil.getLowCRC16(dataPart);
        byte[] bytes = ByteUtils.hexStr2Bytes("6818" + dataPart + s);
        bleWrite(bytes);
    }
    private void sendChargeData(){
        // Apart from the serial the body is fixed. With serial 26 the body becomes
        // "001A000701050001000a00".
        String dataPart = String.format("%04X",serialNumber)+"000701050001000a00";
        String s = BleUtil.getLowCRC16(dataPart);
        byte[] bytes = ByteUtils.hexStr2Bytes("680b" + dataPart + s);
        bleWrite(bytes);
    }

    private void finishCharging(){
        // The stop command body is just the serial plus 000b01.
        String dataPart = String.format("%04X",serialNumber)+"000b01";
        String s = BleUtil.getLowCRC16(dataPart);
        byte[] bytes = ByteUtils.hexStr2Bytes("6805" + dataPart + s);
        bleWrite(bytes);
    }

    private void getRealTimeData(){
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(() -> {
                    String dataPart = String.format("%04X", serialNumber) + "000301";
                    String s = BleUtil.getLowCRC16(dataPart);
                    byte[] bytes = ByteUtils.hexStr2Bytes("6805" + dataPart + s);
                    bleWrite(bytes);
                });
            }
        };
        // First poll goes out at once, then every 10 s. The Timer's thread hands each poll to the
        // UI thread, where every other frame takes its serial.
        // Each successful login replaces the polling of the one before.
        if (timer != null) timer.cancel();
        timer = new Timer();
        timer.schedule(task, 0, 10 * 1000);
    }

    private void getHistoryData(){
        // A fixed body after the serial. It is sent once per successful login, right after polling
        // starts.
        String dataPart = String.format("%04X", serialNumber) + "00000000000000010000";
        String s = BleUtil.getLowCRC16(dataPart);
        byte[] bytes = ByteUtils.hexStr2Bytes("680e" + dataPart + s);
        bleWrite(bytes);
    }
    /**
     * 读取蓝牙固件的Data
     * 必须添加Retry表示读取失败时尝试5次，每次间隔100ms
     */
    @Retry(asyn = true, count = 5, delay = 100)
    public boolean readData(BleDevice bleDevice) {
        // Returns whatever ble.read reports. The Retry annotation repeats the call as described
        // above when it fails.
        return ble.read(bleDevice, new BleReadCallback<BleDevice>() {
            @Override
            public void onReadSuccess(BleDevice device, BluetoothGattCharacteristic characteristic) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        toastMessage("read==data:"+ByteUtils.toHexString(characteristic.getValue()));
                        receive_data.setText(ByteUtils.toHexString(characteristic.getValue()));

                        // Notifications also feed dealReadData, so a reply can arrive through
                        // either path.
                        dealReadData(characteristic.getValue());

                    }
                });
            }
        });
    }

    /**
     * 请求设置MTU
     */
    private void requestMtu() {
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            // Asks for an MTU of 500. The callback reports the value the link actually granted.
            ble.setMTU(bleDevice.getBleAddress(), 500, new BleMtuCallback<BleDevice>() {
                @Override
                public void onMtuChanged(BleDevice device, int mtu, int status) {
                    super.onMtuChanged(device, mtu, status);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            toastMessage("最大支持MTU：" + mtu);
                            progressDialog.dismiss();
                            // This is the only place the phone login is sent, so login always
                            // waits for the MTU callback.
                            phoneLogin();
                        }
                    });

                }
            });
        }else {
            // On these versions the loading dialog closes but no login frame is sent.
            progressDialog.dismiss();
            toastMessage("设备不支持MTU");
        }
    }
    private void bleWrite(byte[] data) {
        // Counted once per attempted write, whether or not the write later succeeds.
        serialNumber = serialNumber + 1;
        EntityData entityData = new EntityData();
        entityData.setData(data);
        entityData.setAddress(bleDevice.getBleAddress());
        // The library sends the entity in 200-byte packs with a 500 ms delay, in auto write mode.
        entityData.setAutoWriteMode(true);
        entityData.setDelay(500);
        entityData.setLastPackComplete(false);
        entityData.setPackLength(200);
        ble.writeEntity(entityData, new BleWriteEntityCallback<BleDevice>() {
            @Override
            public void onWriteSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        toastMessage("onWriteSuccess: 发送成功" + BleUtil.toHexString(data));
                        // Each successful write is followed by a read of the characteristic, so
                        // replies that are not notified still reach dealReadData.
                        readData(bleDevice);
                    }
                });
            }

            @Override
            public void onWriteFailed() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        toastMessage("发送失败");
                    }
                });
            }
        });
    }



    /**
     * This field is initialised before onCreate runs, so it is already non-null when initData
     * passes it to connect and when onDestroy removes it.
     */
    private BleConnectCallback<BleDevice> connectCallback = new BleConnectCallback<BleDevice>() {
        @Override
        public void onConnectionChanged(BleDevice device) {
            if (device.isConnected()) {
                navigationView.setTitle("设备详情（已连接）");
            } else if (device.isConnecting()) {
                navigationView.setTitle("设备详情（连接中...）");
            } else if (device.isDisconnected()) {
                navigationView.setTitle("设备详情（未连接）");
                // A disconnect at any time also closes the loading dialog, so the screen does not
                // stay blocked.
                toastMessage("设备连接不成功，请换个设备连接");
                progressDialog.dismiss();
            }
        }

        @Override
        public void onConnectFailed(BleDevice device, int errorCode) {
            super.onConnectFailed(device, errorCode);
            // Shows the library's error code and does not dismiss the dialog itself.
            Toast.makeText(BleChargeActivity.this,"连接异常，异常状态码:"+errorCode,Toast.LENGTH_LONG).show();
        }

        @Override
        public void onConnectCancel(BleDevice device) {
            super.onConnectCancel(device);
        }

        @Override
        public void onServicesDiscovered(BleDevice device, BluetoothGatt gatt) {
            super.onServicesDiscovered(device, gatt);

        }

        @Override
        public void onReady(BleDevice device) {
            super.onReady(device);
            // Login starts once notifications are on: requestMtu's callback sends phoneLogin.
            ble.enableNotify(bleDevice, true, new BleNotifyCallback<BleDevice>() {
                @Override
                public void onChanged(BleDevice device, BluetoothGattCharacteristic characteristic) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            toastMessage("数据接收:"+ByteUtils.toHexString(characteristic.getValue()));
                            receive_data.setText(ByteUtils.toHexString(characteristic.getValue()));
                            dealReadData(characteristic.getValue());
                        }
                    });
                }

                @Override
                public void onNotifySuccess(BleDevice device) {
                    super.onNotifySuccess(device);
                    // Chains the MTU request after notifications are enabled. If notify fails, no
                    // login is attempted.
                    requestMtu();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            toastMessage("onNotifySuccess:通知成功");
                        }
                    });
                }

                @Override
                public void onNotifyFailed(BleDevice device, int errorCode) {
                    super.onNotifyFailed(device, errorCode);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            toastMessage("onNotifyFailed:通知失败"+errorCode);
                        }
                    });
                }

            });
        }

    };

    private void dealReadData(byte[] readData){
        // The reply is turned into hex text and split on commas, and each token is then treated as
        // one byte. For example, token 5 decides which branch runs.
        String readString = BleUtil.toHexString(readData);
        String[] strings = readString.split(",");
        // Frames shorter than six tokens are ignored. Each branch then checks its own minimum
        // length before it indexes further.
        if (strings.length < 6) {
            return;
        }
        // Token 5 holds the message type. Types not listed below are dropped silently.
        String state = strings[5];
        if (state.equals("02")){
            if (strings.length < 9) {
                return;
            }
            String result = strings[6];
            String reason = strings[7];
            String password = strings[8];
            // 00 means the login succeeded. Polling, the one history request and both panels start
            // only here.
            if (result.equals("00")){
                toastMessage("登陆成功");
                getRealTimeData();
                getHistoryData();
                rl_rechargeInfo.setVisibility(View.VISIBLE);
                rl_setting.setVisibility(View.VISIBLE);
            }else {
                // Any other result opens a prompt whose input is sent with passwordLogin.
                EditText passwordInput = new EditText(BleChargeActivity.this);
                android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(BleChargeActivity.this).setTitle("请输入连接密码").setView(passwordInput)
                        .setPositiveButton("确定", null).show();
                // The listener is set on the shown dialog's button instead of through
                // setPositiveButton, which overrides the default auto-dismiss. That way empty
                // input only shows a toast and the prompt stays open.
                dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String enteredPassword = passwordInput.getText().toString();
                        if (enteredPassword.equals("")) {
                            Toast.makeText(getApplicationContext(), "内容不能为空！" + enteredPassword, Toast.LENGTH_LONG).show();
                        } else {
                            passwordLogin(enteredPassword);
                            dialog.cancel();
                            //密码登陆
                        }
                    }
                });
                // Reason 01 means no binding exists, and any other reason is reported as a wrong
                // password.
                if (reason.equals("01")){
                    toastMessage("无绑定");
                }else {
                    toastMessage("密码错误");
                }
            }
        }else if(state.equals("04")){
            // Tokens 6 to 21 are read, so at least 22 tokens are needed.
            if (strings.length < 22) {
                return;
            }
            String head1 = strings[6];
            String dataState = strings[7];
            String result = strings[8];
            String alerData = strings[9];
            // 多字节数值为低字节在前
            String voltage = strings[11]+strings[10];
            String current = strings[13]+strings[12];
            String charge_time = strings[15]+strings[14];
            String capacity = strings[19]+strings[18]+strings[17]+strings[16];
            String punch_number = strings[20]+strings[21];

            // The checks are separate ifs rather than else-ifs, but only one value can match. Only
            // 02 and 03 change deviceState, and 03 also relabels the button.
            if (dataState.equals("00")){
                device_state.setText("当前状态：离线");
            }if (dataState.equals("01")){
                device_state.setText("当前状态：故障");
            }if (dataState.equals("02")){
                deviceState = "空闲";
                device_state.setText("当前状态：空闲");
            }if (dataState.equals("03")){
                deviceState = "充电";
                device_state.setText("当前状态：充电");
                charge_btn.setText("结束");
            }

            // Parsed as hex. For example, tokens 10 and 11 being DC and 08 give "08DC", which is
            // 2268.
            int volta =Integer.valueOf(voltage,16);
            int curren =Integer.valueOf(current,16);
            int charge_t =Integer.valueOf(charge_time,16);
            int capac =Integer.valueOf(capacity,16);
             // Values are in tenths, so 2268 becomes 226.8 and, after rounding to two places,
             // shows as "226.8V". Current and energy are scaled the same way.
             tv_voltage.setText(new BigDecimal(volta / 10f).setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue()+"V");
            tv_electricity.setText(new BigDecimal(curren / 10f).setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue()+"A");
            // Charge time is shown unscaled, as whole minutes.
            tv_duration.setText(charge_t+"min");
            tv_electric.setText(new BigDecimal(capac / 10f).setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue()+"KWh");
        }else if (state.equals("08")){
            if (strings.length < 9) {
                return;
            }
            // Token 7 is the result and token 8 the failure reason. A result of 00 means charging
            // started.
            String number = strings[6];
            String result = strings[7];
            String reason = strings[8];
            if (result.equals("00")){
                toastMessage("充电成功");
            }else {
                switch (reason){
                    case "01":
                        toastMessage("设备编号不匹配");
                        break;
                    case "02":
                        toastMessage("枪已在充电");
                        break;
                    case "03":
                        toastMessage("设备故障");
                        break;
                    case "04":
                        toastMessage("未插枪");
                        break;
                    default:
                        toastMessage("");
                        break;
                }
            }
        }else if (state.equals("0a")){
            // Tokens 6 to 46 are read, so at least 47 tokens are needed.
            if (strings.length < 47) {
                return;
            }
            String number = strings[6];
            String connectState = strings[7];
            String cardNumber = strings[9]+strings[10]+strings[11]+strings[12]+strings[13]+strings[14]+strings[15]+strings[16]+strings[17]+strings[18]+strings[19]+strings[20];
            String cardTime = strings[21]+strings[22];
            // 时间与电量为低字节在前
            String startTime = strings[29]+strings[28]+strings[27]+strings[26]+strings[25]+strings[24]+strings[23];
            String endTime = strings[36]+strings[35]+strings[34]+strings[33]+strings[32]+strings[31]+strings[30];
            String degree = strings[40]+strings[39]+strings[38]+strings[37];
            String orderNumber = strings[41]+strings[42]+strings[43]+strings[44];
            String null2 = strings[45];
            String reason = strings[46];
            RecordModel recordModel = new RecordModel();
            // Each time is 7 bytes, reversed into one hex string before BleUtil.ToCp56time formats
            // it.
            recordModel.setStartDate(BleUtil.ToCp56time(startTime));
            recordModel.setEndDate(BleUtil.ToCp56time(endTime));
            // The 4-byte energy is shown as a plain decimal count. Unlike the live reading it is
            // not divided by ten, so "00000064" becomes "100".
            recordModel.setDegree(String.valueOf(Integer.valueOf(degree,16)));
            recordModel.setReason(reason);
            // Each history frame appends one row. The list is never cleared, so rows build up over
            // the life of the screen.
            recordList.add(recordModel);
            recordAdapter.notifyDataSetChanged();
        }else if (state.equals("0c")){
            if (strings.length < 9) {
                return;
            }
            // Token 7 is the stop result. Reasons other than 01 and 02 show no message.
            String result = strings[7];
            String reason = strings[8];
            if (result.equals("00")){
                toastMessage("充电结束");
            }else {
                if (reason.equals("01")){
                    toastMessage("枪未处于充电状态");
                }
                if (reason.equals("02")){
                    toastMessage("未关闭，出现其他异常");
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the polling before disconnecting, so no further poll frames are queued.
        if (timer != null) timer.cancel();
        if (bleDevice != null) {
            // A connection still in progress is cancelled and an open one is disconnected. If
            // neither holds, nothing is called.
            if (bleDevice.isConnecting()) {
                ble.cancelConnecting(bleDevice);
            } else if (bleDevice.isConnected()) {
                ble.disconnect(bleDevice);
            }
        }
        // Removes the connect callback so that later link events no longer reach this closed
        // screen.
        ble.cancelCallback(connectCallback);
    }

    private void showLoading(String message) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(message);
        // Not cancelable: only the MTU step, the pre-Lollipop branch or a reported disconnect
        // close it.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }
}
