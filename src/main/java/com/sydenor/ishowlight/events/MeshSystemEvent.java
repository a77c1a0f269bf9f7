package com.sydenor.ishowlight.events;

import android.os.Bundle;

/**
 * A change of the mesh channel, bridge or service state, posted by MeshLibraryManager.
 */
public class MeshSystemEvent extends MeshEvent {

    public enum SystemEvent {
        BT_REQUEST,
        CHANNEL_READY,
        CHANNEL_NOT_READY,
        BRIDGE_CONNECTED,
        BRIDGE_DISCONNECTED,
        DEVICE_SCANNED,
        GATEWAY_DISCOVERED,
        SERVICE_SHUTDOWN,
        REST_NOT_AUTHENTICATED,
        REST_AUTHENTICATION_INPROGRESS,
        REST_AUTHENTICATION_FAILED,
        REST_AUTHENTICATED,
        REST_AUTHENTICATION_EXPIRED
    }

    public final SystemEvent what;

    /**
     * Without a payload, data stays null.
     */
    public MeshSystemEvent(SystemEvent what) {
        this.what = what;
    }

    public MeshSystemEvent(SystemEvent what, Bundle data) {
        this.what = what;
        this.data = data;
    }
}
