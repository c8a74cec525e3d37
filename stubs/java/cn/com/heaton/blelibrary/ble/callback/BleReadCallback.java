// Stand-in for the BLE library (cn.com.heaton.blelibrary), written for this project: read answer.
package cn.com.heaton.blelibrary.ble.callback;

import android.bluetooth.BluetoothGattCharacteristic;

public abstract class BleReadCallback<T> {
    public abstract void onReadSuccess(T device, BluetoothGattCharacteristic characteristic);
}
