/*
 * Wraps the platform's default Bluetooth adapter so the app can check whether Bluetooth is
 * switched on and, if not, ask the system to show its standard enable-Bluetooth prompt. The
 * adapter is fetched once in the constructor and again on every state check, so the check always
 * reflects the adapter the platform currently returns.
 */
package com.sydenor.ishowlight.utils;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import com.sydenor.ishowlight.Constants;

/**
 * Bluetooth details helper class
 */
public class BluetoothUtil {
    private BluetoothAdapter bluetoothAdapter;

    public BluetoothUtil() {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * Returns true only when the adapter reports it is enabled; the adapter is fetched again first
     * rather than relying on the one cached by the constructor.
     */
    public boolean getBlueToothState() {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter.isEnabled()) {
            return true;
        }

        return false;
    }

    public void gotoSystem(Activity activity) {
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        // The user's answer comes back to the activity's onActivityResult under
        // Constants.REQUEST_CODE_BLUETOOTH_ON.
        activity.startActivityForResult(enableBtIntent, Constants.REQUEST_CODE_BLUETOOTH_ON);
    }

}
