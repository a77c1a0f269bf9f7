/*
 * Passes the continuous LE scan setting straight to the mesh service.
 */
package com.sydenor.ishowlight.api;

class BluetoothChannel {

    static void setContinuousScanEnabled(boolean continuous) {
        MeshLibraryManager.getInstance().getMeshService().setContinuousLeScanEnabled(continuous);
    }
}
