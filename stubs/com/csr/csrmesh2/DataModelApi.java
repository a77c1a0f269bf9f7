// Stand-in for the CSR mesh library's DataModelApi, written only from how this project calls it.
package com.csr.csrmesh2;

import android.util.Log;

public class DataModelApi {

    private static final String TAG = "DataModelApi";

    /**
     * Logs the packet and hands it to the running MeshService (see MeshService.getSentData). No
     * light answers here.
     */
    public static void sendData(int destination, byte[] data, boolean acknowledged) {
        StringBuilder hex = new StringBuilder();
        for (byte b : data) {
            hex.append(String.format("%02X", b & 0xFF));
        }
        Log.d(TAG, String.format("sendData to 0x%04X: %s%s", destination, hex, acknowledged ? " (ack)" : ""));
        MeshService service = MeshService.getInstance();
        if (service == null) {
            Log.w(TAG, "sendData: no mesh service running, packet dropped");
            return;
        }
        service.sendData(destination, data);
    }
}
