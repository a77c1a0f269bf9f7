// Stand-in for the CSR mesh library's Config: only the REST channel enum this project uses.
package com.csr.internal.mesh.client.api.common;

public class Config {

    /**
     * REST channels: a local gateway or the cloud.
     */
    public enum Channel {
        CHANNEL_GATEWAY,
        CHANNEL_CLOUD
    }
}
