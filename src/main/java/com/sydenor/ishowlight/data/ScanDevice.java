package com.sydenor.ishowlight.data;

import android.bluetooth.BluetoothDevice;

import com.sydenor.ishowlight.Constants;
import com.sydenor.ishowlight.utils.Bytes2Hex;

/**
 * A light seen in a scan, with its advertised name and latest signal strength.
 */
public class ScanDevice {

    private final BluetoothDevice device;
    private final String name;
    private int rssi;

    public ScanDevice(BluetoothDevice device, String name, int rssi) {
        this.device = device;
        this.name = name;
        this.rssi = rssi;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    /**
     * The batch id is the two hex digits at name characters 7–8; batch 0x30 and later are new
     * devices. A name too short to hold a batch counts as old.
     */
    public boolean isNewDevice() {
        if (name == null || name.length() < 9) {
            return false;
        }
        return Bytes2Hex.hexStringToAlgorism(name.substring(7, 9)) >= Constants.BATCH_ID_NEW;
    }
}
