// Stand-in for the BLE library (cn.com.heaton.blelibrary), written for this project: a device and its connection state.
package cn.com.heaton.blelibrary.ble.model;

import android.os.Parcel;
import android.os.Parcelable;

public class BleDevice implements Parcelable {
    public static final int DISCONNECTED = 0, CONNECTING = 1, CONNECTED = 2;
    private final String bleAddress;
    private final String bleName;
    private int connectionState = DISCONNECTED;

    public BleDevice(String address, String name) {
        bleAddress = address;
        bleName = name;
    }

    public String getBleAddress() { return bleAddress; }
    public String getBleName() { return bleName; }
    public boolean isConnected() { return connectionState == CONNECTED; }
    public boolean isConnecting() { return connectionState == CONNECTING; }
    public boolean isDisconnected() { return connectionState == DISCONNECTED; }
    public void setConnectionState(int state) { connectionState = state; }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bleAddress);
        dest.writeString(bleName);
        dest.writeInt(connectionState);
    }

    public static final Creator<BleDevice> CREATOR = new Creator<BleDevice>() {
        @Override
        public BleDevice createFromParcel(Parcel in) {
            BleDevice device = new BleDevice(in.readString(), in.readString());
            device.connectionState = in.readInt();
            return device;
        }

        @Override
        public BleDevice[] newArray(int size) { return new BleDevice[size]; }
    };
}
