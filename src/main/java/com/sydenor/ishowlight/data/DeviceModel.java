/*
 * Holds one lighting device found over Bluetooth: its Bluetooth handle, group and string numbers,
 * length, name, batch, selection flag, ST id, type, brightness, status and two passwords. Most
 * members only store and return fields, while a few derive values from them: a display name that
 * may carry a suffix, the tail of the ST id, the lock state and a CRC of the temporary password.
 * Instances sort by group number and then string number, and clone gives a field-by-field copy.
 */
package com.sydenor.ishowlight.data;

import android.bluetooth.BluetoothDevice;

import com.sydenor.ishowlight.Constants;
import com.sydenor.ishowlight.utils.Bytes2Hex;
import com.sydenor.ishowlight.utils.CrcCcittXModem;

public class DeviceModel implements Cloneable,Comparable<DeviceModel> {
    private int deviceId;
    private BluetoothDevice device;
    private int deviceStringNumber;
    private int deviceGroupNumber;
    private int deviceLength;
    private String deviceName;
    private int batchId;
    private boolean isSelected;

    private String deviceSTId;//APInfo设备ID

    private int typeId;//APInfo类型
    private int brightness;
    /**
     * APInfo里有 状态status
     */
    private BulkStatus status;
    /**
     * 扫描列表自己用
     */
    private String tmpPassword;
    private String devicePassword;

    public String getDevicePassword() {
        return devicePassword;
    }

    public void setDevicePassword(String devicePassword) {
        this.devicePassword = devicePassword;
    }

    public boolean getIsSelected() { return isSelected; }

    public void setIsSelected(boolean selected) { isSelected = selected; }

    /**
     * 批次号小于48时名称后加（2018）
     */
    public String getDeviceNameExt2(){
        String name = deviceName;
        // A name "Lamp" with a batch id below Constants.BATCH_ID_NEW becomes "Lamp(2018)", and any
        // other batch id leaves the name unchanged.
        if(batchId<Constants.BATCH_ID_NEW){
            name += "(2018)";
        }
        return name;
    }

    /**
     * 指示灯要带后缀显示ST ID的尾巴，用来区分指示灯的
     */
    public String getDeviceSTIdTail(){
        // Needs deviceSTId to be non-null with at least four characters, otherwise substring
        // throws; for example "a1b2c3d4" gives "C3D4".
        return deviceSTId.substring(deviceSTId.length()-4).toUpperCase();
    }


    /**
     * Brightness has a setter here but no getter in this class.
     */
    public void setBrightness(int b) {
        brightness = b;
    }
    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    /**
     * Lock state is read from devicePassword only, not from tmpPassword.
     */
    public boolean isLock(){
        return !Bytes2Hex.isNonePassword(devicePassword);
    }
    public String getDeviceSTId() {
        return deviceSTId;
    }

    public void setDeviceSTId(String deviceSTId) {
        this.deviceSTId = deviceSTId;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public int getDeviceStringNumber() {
        return deviceStringNumber;
    }

    public void setDeviceStringNumber(int deviceStringNumber) {
        this.deviceStringNumber = deviceStringNumber;
    }

    public int getDeviceGroupNumber() {
        return deviceGroupNumber;
    }

    public void setDeviceGroupNumber(int deviceGroupNumber) {
        this.deviceGroupNumber = deviceGroupNumber;
    }

    public int getDeviceLength() {
        return deviceLength;
    }

    public void setDeviceLength(int deviceLength) {
        this.deviceLength = deviceLength;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public void setDevice(BluetoothDevice device) {
        this.device = device;
    }

    /**
     * 排序为先组号，再灯号
     */
    @Override
    public int compareTo(DeviceModel another) {
        // The group number is weighted by 1000 so that it decides the order while string numbers
        // stay below 1000; group 2 string 5 gives 2005 and group 1 string 30 gives 1030, so the
        // first sorts after the second.
        return (this.getDeviceGroupNumber()*1000+this.getDeviceStringNumber())-(another.getDeviceGroupNumber()*1000+another.getDeviceStringNumber());
    }
    public int getBatchId() {
        return batchId;
    }

    public void setBatchId(int batchId) {
        this.batchId = batchId;
    }

    public BulkStatus getStatus() {
        return status;
    }

    public void setStatus(BulkStatus status) {
        this.status = status;
    }

    public String getTmpPassword() {
        return tmpPassword;
    }

    public void setTmpPassword(String tmpPassword) {
        this.tmpPassword = tmpPassword;
    }

    /**
     * Works from tmpPassword, not devicePassword, by passing it to the CRC helper.
     */
    public byte[] getTmpPassX() {
        return CrcCcittXModem.getBytesCRC(tmpPassword);
    }

    @Override
    public Object clone(){
        DeviceModel deviceModel = null;
        try{
            // Object.clone copies fields shallowly, so the copy shares the same BluetoothDevice
            // and BulkStatus objects with the original.
            deviceModel = (DeviceModel)super.clone();
        }catch(CloneNotSupportedException e){
            e.printStackTrace();
        }

        return deviceModel;
    }
}
