// Stand-in for the CSR mesh library's ConfigGatewayApi, written only from how this project calls it.
// No gateway answers here: each call only gives a fresh request id.
package com.csr.csrmesh2;

public class ConfigGatewayApi {

    public static int gatewayProfile() {
        return MeshService.nextRequestId();
    }

    public static int removeNetwork() {
        return MeshService.nextRequestId();
    }
}
