// Stand-in for the BLE library (cn.com.heaton.blelibrary), written for this project: a plain device link (scan, connect, notify, MTU, packet writes, read) whose callbacks run on the main thread; putInRange puts a pile where a scan finds it, deliverFrame hands a frame from the pile to the notify callback.
package cn.com.heaton.blelibrary.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Handler;
import android.os.Looper;

import cn.com.heaton.blelibrary.ble.callback.BleConnectCallback;
import cn.com.heaton.blelibrary.ble.callback.BleMtuCallback;
import cn.com.heaton.blelibrary.ble.callback.BleNotifyCallback;
import cn.com.heaton.blelibrary.ble.callback.BleReadCallback;
import cn.com.heaton.blelibrary.ble.callback.BleScanCallback;
import cn.com.heaton.blelibrary.ble.callback.BleWriteEntityCallback;
import cn.com.heaton.blelibrary.ble.model.BleDevice;
import cn.com.heaton.blelibrary.ble.model.EntityData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Ble<T extends BleDevice> {
    public static final int ERROR_INVALID_ADDRESS = 2001, ERROR_NOT_CONNECTED = 2002;
    private static final int DEFAULT_MTU = 23, MAX_MTU = 517, ATT_HEADER = 3;
    private static final UUID NOTIFY_UUID = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    private static final UUID WRITE_UUID = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    private static final Ble<?> INSTANCE = new Ble<>();

    private final Map<String, T> devices = new HashMap<>();
    private final Map<String, List<BleConnectCallback<T>>> connectCallbacks = new HashMap<>();
    private final Map<String, BleNotifyCallback<T>> notifyCallbacks = new HashMap<>();
    private final Map<String, Integer> mtus = new HashMap<>();
    /** Piles a scan finds, in the order they came into range: address to name and signal strength. */
    private final Map<String, Object[]> inRange = new LinkedHashMap<>();
    private BleScanCallback<T> scanCallback;

    @SuppressWarnings("unchecked")
    public static <T extends BleDevice> Ble<T> getInstance() {
        return (Ble<T>) INSTANCE;
    }

    private static void onMain(Runnable r, long delayMs) {
        new Handler(Looper.getMainLooper()).postDelayed(r, delayMs);
    }

    private static BluetoothGattCharacteristic characteristic(UUID uuid, byte[] value) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid, 0, 0);
        c.setValue(value);
        return c;
    }

    private synchronized T connected(String address) {
        T device = devices.get(address);
        return device != null && device.isConnected() ? device : null;
    }

    private synchronized List<BleConnectCallback<T>> callbacksOf(String address) {
        List<BleConnectCallback<T>> list = connectCallbacks.get(address);
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    /** A pile comes into range: scans from now on find it. */
    public synchronized void putInRange(String address, String name, int rssi) {
        inRange.put(address, new Object[]{name, rssi});
    }

    /** Reports each pile in range, until stopScan, then stops; the stand-in's piles advertise no data. */
    @SuppressWarnings("unchecked")
    public synchronized void startScan(BleScanCallback<T> callback) {
        scanCallback = callback;
        List<Map.Entry<String, Object[]>> found = new ArrayList<>(inRange.entrySet());
        onMain(() -> {
            for (Map.Entry<String, Object[]> pile : found) {
                if (scanCallback != callback) {
                    return;
                }
                callback.onLeScan((T) new BleDevice(pile.getKey(), (String) pile.getValue()[0]), (Integer) pile.getValue()[1], new byte[0]);
            }
            stopScan();
        }, 0);
    }

    public synchronized void stopScan() {
        BleScanCallback<T> callback = scanCallback;
        scanCallback = null;
        if (callback != null) {
            onMain(callback::onStop, 0);
        }
    }

    /** Connecting, then connected and ready; an address that is no Bluetooth address fails. */
    public synchronized boolean connect(T device, BleConnectCallback<T> callback) {
        String address = device.getBleAddress();
        if (!BluetoothAdapter.checkBluetoothAddress(address)) {
            onMain(() -> callback.onConnectFailed(device, ERROR_INVALID_ADDRESS), 0);
            return false;
        }
        T known = devices.get(address);
        boolean linked = known != null && known.isConnected();
        devices.put(address, device);
        List<BleConnectCallback<T>> list = connectCallbacks.get(address);
        if (list == null) {
            connectCallbacks.put(address, list = new ArrayList<>());
        }
        if (!list.contains(callback)) {
            list.add(callback);
        }
        if (linked) {
            device.setConnectionState(BleDevice.CONNECTED);
            onMain(() -> {
                callback.onConnectionChanged(device);
                callback.onReady(device);
            }, 0);
            return true;
        }
        device.setConnectionState(BleDevice.CONNECTING);
        mtus.put(address, DEFAULT_MTU);
        onMain(() -> {
            for (BleConnectCallback<T> cb : callbacksOf(address)) cb.onConnectionChanged(device);
            if (!device.isConnecting()) {
                return;
            }
            device.setConnectionState(BleDevice.CONNECTED);
            for (BleConnectCallback<T> cb : callbacksOf(address)) {
                cb.onConnectionChanged(device);
                cb.onReady(device);
            }
        }, 0);
        return true;
    }

    public synchronized void cancelConnecting(T device) {
        if (device.isConnecting()) {
            device.setConnectionState(BleDevice.DISCONNECTED);
            onMain(() -> {
                for (BleConnectCallback<T> cb : callbacksOf(device.getBleAddress())) {
                    cb.onConnectCancel(device);
                    cb.onConnectionChanged(device);
                }
            }, 0);
        }
    }

    public synchronized void disconnect(T device) {
        device.setConnectionState(BleDevice.DISCONNECTED);
        notifyCallbacks.remove(device.getBleAddress());
        onMain(() -> {
            for (BleConnectCallback<T> cb : callbacksOf(device.getBleAddress())) cb.onConnectionChanged(device);
        }, 0);
    }

    public synchronized void cancelCallback(BleConnectCallback<T> callback) {
        for (List<BleConnectCallback<T>> list : connectCallbacks.values()) list.remove(callback);
    }

    public synchronized void enableNotify(T device, boolean enable, BleNotifyCallback<T> callback) {
        if (connected(device.getBleAddress()) == null) {
            onMain(() -> callback.onNotifyFailed(device, ERROR_NOT_CONNECTED), 0);
            return;
        }
        if (enable) {
            notifyCallbacks.put(device.getBleAddress(), callback);
        } else {
            notifyCallbacks.remove(device.getBleAddress());
        }
        onMain(() -> callback.onNotifySuccess(device), 0);
    }

    /** The link grants the asked MTU up to the BLE maximum of 517. */
    public synchronized boolean setMTU(String address, int mtu, BleMtuCallback<T> callback) {
        T device = connected(address);
        if (device == null) {
            return false;
        }
        int granted = Math.max(DEFAULT_MTU, Math.min(mtu, MAX_MTU));
        mtus.put(address, granted);
        onMain(() -> callback.onMtuChanged(device, granted, BluetoothGatt.GATT_SUCCESS), 0);
        return true;
    }

    /** Writes the payload in packets, delay apart; a packet longer than the MTU allows fails the write. */
    public synchronized void writeEntity(EntityData entity, BleWriteEntityCallback<T> callback) {
        String address = entity.getAddress();
        byte[] data = entity.getData();
        if (connected(address) == null || data == null || data.length == 0) {
            onMain(callback::onWriteFailed, 0);
            return;
        }
        int size = entity.isAutoWriteMode() && entity.getPackLength() > 0 ? entity.getPackLength() : data.length;
        List<byte[]> packets = new ArrayList<>();
        for (int from = 0; from < data.length; from += size) {
            byte[] packet = Arrays.copyOfRange(data, from, Math.min(data.length, from + size));
            if (entity.isLastPackComplete() && packet.length < size) {
                packet = Arrays.copyOf(packet, size);
            }
            if (packet.length > mtus.getOrDefault(address, DEFAULT_MTU) - ATT_HEADER) {
                onMain(callback::onWriteFailed, 0);
                return;
            }
            packets.add(packet);
        }
        for (int i = 0; i < packets.size(); i++) {
            boolean last = i == packets.size() - 1;
            onMain(() -> {
                if (connected(address) == null) {
                    if (last) callback.onWriteFailed();
                    return;
                }
                if (last) callback.onWriteSuccess();
            }, i * entity.getDelay());
        }
    }

    /** Reads the write characteristic: a pile keeps no copy of what was written to it, so the value is empty. */
    public synchronized boolean read(T device, BleReadCallback<T> callback) {
        T d = connected(device.getBleAddress());
        if (d == null) {
            return false;
        }
        onMain(() -> callback.onReadSuccess(d, characteristic(WRITE_UUID, new byte[0])), 0);
        return true;
    }

    /** A frame sent by the pile: handed to the notify callback of that address, if notification is on. */
    public synchronized boolean deliverFrame(String address, byte[] frame) {
        T device = connected(address);
        BleNotifyCallback<T> callback = notifyCallbacks.get(address);
        if (device == null || callback == null) {
            return false;
        }
        onMain(() -> callback.onChanged(device, characteristic(NOTIFY_UUID, frame)), 0);
        return true;
    }
}
