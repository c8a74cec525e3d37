// Stand-in for the BLE library (cn.com.heaton.blelibrary), written for this project: a payload written in packets.
package cn.com.heaton.blelibrary.ble.model;

public class EntityData {
    private byte[] data;
    private String address;
    private boolean autoWriteMode;
    private long delay;
    private boolean lastPackComplete;
    private int packLength = 20;

    public byte[] getData() { return data; }
    public void setData(byte[] data) { this.data = data; }
    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }
    public boolean isAutoWriteMode() { return autoWriteMode; }
    public void setAutoWriteMode(boolean autoWriteMode) { this.autoWriteMode = autoWriteMode; }
    public long getDelay() { return delay; }
    public void setDelay(long delay) { this.delay = delay; }
    /** When set, the last packet is padded with zeros to the full pack length. */
    public boolean isLastPackComplete() { return lastPackComplete; }
    public void setLastPackComplete(boolean lastPackComplete) { this.lastPackComplete = lastPackComplete; }
    public int getPackLength() { return packLength; }
    public void setPackLength(int packLength) { this.packLength = packLength; }
}
