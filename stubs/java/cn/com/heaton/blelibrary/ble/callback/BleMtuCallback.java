// Stand-in for the BLE library (cn.com.heaton.blelibrary), written for this project: MTU answer.
package cn.com.heaton.blelibrary.ble.callback;

public abstract class BleMtuCallback<T> {
    public void onMtuChanged(T device, int mtu, int status) {
    }
}
