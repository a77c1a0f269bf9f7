// Stand-in for the CSR mesh library's AuthListener: written only from how this project calls it.
package com.csr.internal.mesh.client.api;

/**
 * Told of each change of the REST authentication state.
 */
public interface AuthListener {

    void notifyAuthenticationState(MeshSecurityApi.AuthenticationState state);
}
