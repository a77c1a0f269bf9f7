/*
 * Sends gateway profile and network-removal requests through ConfigGatewayApi and links the
 * returned id to the caller's internal request id.
 */
package com.sydenor.ishowlight.api;

import com.csr.csrmesh2.ConfigGatewayApi;
import com.sydenor.ishowlight.events.MeshRequestEvent;

class ConfigGateway {

    static void handleRequest(MeshRequestEvent event) {
        int requestId = 0;
        switch (event.what) {
            case GATEWAY_GET_PROFILE:
                requestId = ConfigGatewayApi.gatewayProfile();
                break;
            case GATEWAY_REMOVE_NETWORK:
                requestId = ConfigGatewayApi.removeNetwork();
                break;
            default:
                break;
        }
        // Unlike the other handlers, this maps the id without checking it, so an unmatched what
        // still records a mapping for requestId 0.
        int internalRequestId = event.data.getInt("INTERNALREQUESTID");
        MeshLibraryManager.getInstance().setRequestIdMapping(requestId, internalRequestId);
    }
}
