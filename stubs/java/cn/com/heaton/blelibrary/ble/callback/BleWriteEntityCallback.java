// Stand-in for the BLE library (cn.com.heaton.blelibrary), written for this project: outcome of a packetised write.
package cn.com.heaton.blelibrary.ble.callback;

public abstract class BleWriteEntityCallback<T> {
    public abstract void onWriteSuccess();

    public abstract void onWriteFailed();
}
