// Stand-in for the CSR mesh library's MeshSecurityApi: only the state enum this project switches on.
package com.csr.internal.mesh.client.api;

public class MeshSecurityApi {

    /**
     * REST authentication states reported to an AuthListener.
     */
    public enum AuthenticationState {
        NOT_AUTHENTICATED,
        AUTHENTICATION_INPROGRESS,
        AUTHENTICATION_FAILED,
        AUTHENTICATED,
        AUTHENTICATION_EXPIRED
    }
}
