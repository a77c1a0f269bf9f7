/*
 * Wraps one reply from the mesh library as an event: what names the kind of reply and the
 * inherited data bundle carries its payload. The constructor sets both, and what is final, so the
 * kind of an event never changes after it is posted.
 */
package com.sydenor.ishowlight.events;

import android.os.Bundle;

/**
 * A reply from the mesh, posted by MeshLibraryManager with the service message's extras as data.
 */
public class MeshResponseEvent extends MeshEvent {

    /**
     * The constants carry no values of their own; each kind's payload travels only in data, so a
     * new kind of reply needs nothing here beyond a new constant.
     */
    public enum ResponseEvent {
        LIGHT_STATE,
        POWER_STATE,
        TIME_STATE,
        BEARER_STATE,
        GROUP_NUMBER_OF_MODEL_GROUPIDS,
        GROUP_MODEL_GROUPID,
        LOT_INTEREST,
        LOT_ANNOUNCE,
        DIAGNOSTIC_STATS,
        DIAGNOSTIC_STATE,
        FIRMWARE_VERSION_INFO,
        DATA_SENT,
        DATA_RECEIVE_STREAM,
        DATA_RECEIVE_STREAM_END,
        ASSOCIATION_PROGRESS,
        DEVICE_APPEARANCE,
        DEVICE_UUID,
        DEVICE_ASSOCIATED,
        CONFIG_DEVICE_IDENTIFIER,
        LOCAL_ASSOCIATION_PROGRESS,
        LOCAL_DEVICE_ASSOCIATED,
        LOCAL_DEVICE_FAILED,
        TIMEOUT,
        CONFIG_INFO,
        ATTENTION_STATE,
        SENSOR_VALUE,
        SENSOR_TYPES,
        SENSOR_STATE,
        ACTUATOR_TYPES,
        ACTUATOR_VALUE,
        BATTERY_STATE,
        MESSAGE_NETWORK_SECURITY_UPDATE,
        FIRMWARE_UPDATE_ACKNOWLEDGED,
        GATEWAY_PROFILE,
        GATEWAY_REMOVE_NETWORK,
        GATEWAY_FILE_INFO,
        GATEWAY_FILE,
        GATEWAY_FILE_CREATED,
        GATEWAY_FILE_DELETED,
        TENANT_RESULTS,
        TENANT_CREATED,
        TENANT_INFO,
        TENANT_DELETED,
        TENANT_UPDATED,
        SITE_RESULTS,
        SITE_CREATED,
        SITE_INFO,
        SITE_DELETED,
        SITE_UPDATED,
        ACTION_SENT,
        ACTION_DELETED,
        WATCHDOG_INTERVAL,
        WATCHDOG_MESSAGE,
        TRACKER_FOUND,
        TRACKER_REPORT,
        ERROR,
        CONFIG_PARAMETERS,
        PING_RESPONSE
    }

    /**
     * Public and final: set once in the constructor and read directly by whoever receives the
     * event.
     */
    public final ResponseEvent what;

    /**
     * The bundle is stored by reference, not copied, so later changes to the caller's Bundle are
     * seen through the event.
     */
    public MeshResponseEvent(ResponseEvent what, Bundle data) {
        this.what = what;
        this.data = data;
    }
}
