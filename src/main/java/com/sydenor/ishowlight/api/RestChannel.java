package com.sydenor.ishowlight.api;

import com.csr.csrmesh2.MeshService;

/**
 * REST side of the mesh: which server the REST bearer talks to, and where each server part lives.
 */
public class RestChannel {

    /**
     * GATEWAY talks to a gateway on the local network, CLOUD to the cloud service.
     */
    public enum RestMode {
        GATEWAY,
        CLOUD
    }

    /**
     * Tells the mesh service the address of one server part, e.g. AUTH before authenticating.
     */
    public static void setRestParameters(MeshService.ServerComponent component, String host, int port, String path, String scheme) {
        MeshLibraryManager.getInstance().getMeshService().setRestParameters(component, host, port, path, scheme);
    }
}
