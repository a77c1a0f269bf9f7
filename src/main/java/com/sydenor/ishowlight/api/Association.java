/*
 * Routes association requests from a MeshRequestEvent to the mesh service held by
 * MeshLibraryManager, choosing the call by event.what and reading its arguments from event.data by
 * fixed keys. Of all the cases, only device association returns a request id. That id is then
 * linked to the caller's internal id, so later replies can be matched back to the original
 * request.
 */
package com.sydenor.ishowlight.api;

import com.sydenor.ishowlight.events.MeshRequestEvent;

import java.util.UUID;

class Association {

    /**
     * requestId starts at 0 and changes only in the ASSOCIATE_DEVICE branch, so only that request
     * creates a mapping.
     */
    static void handleRequest(MeshRequestEvent event) {
        int requestId = 0;
        switch (event.what) {
            case DISCOVER_DEVICES:
                // The discovery filter flag comes from the "AttractAttention" key, the same key
                // that the attention case uses for its own flag.
                MeshLibraryManager.getInstance().getMeshService().setDeviceDiscoveryFilterEnabled(event.data.getBoolean("AttractAttention"));
                break;
            case ATTENTION_PRE_ASSOCIATION:
                MeshLibraryManager.getInstance().getMeshService().setAttentionPreAssociation(event.data.getInt("UUIDHASH31"),
                                                                                             event.data.getBoolean("AttractAttention"),
                                                                                             event.data.getInt("LevelDuration"));
                break;
            case STOP_ADVERTISING:
                MeshLibraryManager.getInstance().getMeshService().stopAdvertiseForAssociation();
                break;
            case START_ADVERTISING:
                // The "UUID" string must parse as a UUID, or UUID.fromString throws before the
                // service is called.
                MeshLibraryManager.getInstance().getMeshService().advertiseForAssociation(event.data.getString("SHORTNAME"),
                                                                                          UUID.fromString(event.data.getString("UUID")),
                                                                                          event.data.getBoolean("AUTHCODEKNOWN"),
                                                                                          event.data.getLong("AUTHCODE"));
                break;
            case ASSOCIATE_DEVICE:
                requestId = MeshLibraryManager.getInstance().getMeshService().associateDevice(event.data.getInt("UUIDHASH31"),
                                                                                              event.data.getLong("AUTHCODE"),
                                                                                              event.data.getBoolean("AUTHCODEKNOWN"),
                                                                                              event.data.getInt("DeviceIdSrc"));
                break;
            case MASP_RESET:
                MeshLibraryManager.getInstance().getMeshService().resetDevice(event.data.getInt("DeviceIdSrc"),
                                                                              event.data.getByteArray("EXTRA_RESET_KEY"));
                break;
            default:
                break;
        }
        // A zero id means no id was returned, so nothing is mapped; the INTERNALREQUESTID key is
        // read only when it is needed.
        if (requestId != 0) {
            int internalRequestId = event.data.getInt("INTERNALREQUESTID");
            MeshLibraryManager.getInstance().setRequestIdMapping(requestId, internalRequestId);
        }
    }
}
