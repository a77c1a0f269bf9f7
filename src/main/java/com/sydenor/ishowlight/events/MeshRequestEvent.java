package com.sydenor.ishowlight.events;

import android.os.Bundle;

/**
 * A request to the mesh library, posted on the bus and handled by MeshLibraryManager. The
 * arguments travel in data under the keys each handler reads.
 */
public class MeshRequestEvent extends MeshEvent {

    public enum RequestEvent {
        SET_CONTROLLER_ADDRESS,
        DISCOVER_DEVICES,
        ATTENTION_PRE_ASSOCIATION,
        ASSOCIATE_DEVICE,
        ASSOCIATE_GATEWAY,
        START_ADVERTISING,
        STOP_ADVERTISING,
        MASP_RESET,
        SET_CONTINUOUS_SCANNING,
        GATEWAY_GET_PROFILE,
        GATEWAY_REMOVE_NETWORK,
        CLOUD_GET_TENANTS,
        CLOUD_CREATE_TENANT,
        CLOUD_GET_TENANT_INFO,
        CLOUD_DELETE_TENANT,
        CLOUD_UPDATE_TENANT,
        CLOUD_GET_SITES,
        CLOUD_CREATE_SITE,
        CLOUD_GET_SITE_INFO,
        CLOUD_DELETE_SITE,
        CLOUD_UPDATE_SITE,
        KILL_TRANSACTION,
        START_BROWSING_GATEWAYS,
        STOP_BROWSING_GATEWAYS
    }

    public final RequestEvent what;

    public MeshRequestEvent(RequestEvent what, Bundle data) {
        this.what = what;
        this.data = data;
    }
}
