// Stand-in for the CSR mesh library's ConfigCloudApi, written only from how this project calls it.
// No cloud server answers here: each call only gives a fresh request id.
package com.csr.csrmesh2;

import java.util.ArrayList;

public class ConfigCloudApi {

    /**
     * How a search pattern is matched.
     */
    public enum QueryType {
        ALL,
        MATCH
    }

    public enum TenantState {
        ACTIVE,
        INACTIVE
    }

    public enum SiteState {
        ACTIVE,
        INACTIVE
    }

    public static int getTenants(QueryType queryType, String searchPattern, TenantState state,
                                 int pageSize, int resultCount, int maxResults) {
        return MeshService.nextRequestId();
    }

    public static int createTenant(String tenantName, TenantState state) {
        return MeshService.nextRequestId();
    }

    public static int createTenant(String tenantId, String tenantName, TenantState state) {
        return MeshService.nextRequestId();
    }

    public static int getTenantInfo(String tenantId) {
        return MeshService.nextRequestId();
    }

    public static int deleteTenant(String tenantId) {
        return MeshService.nextRequestId();
    }

    public static int updateTenant(String tenantId, String tenantName, TenantState state) {
        return MeshService.nextRequestId();
    }

    public static int getSites(String tenantId, QueryType queryType, String searchPattern, SiteState state,
                               int pageSize, int resultCount, int maxResults) {
        return MeshService.nextRequestId();
    }

    public static int createSite(String tenantId, String siteName, SiteState state, ArrayList servers) {
        return MeshService.nextRequestId();
    }

    public static int createSite(String tenantId, String siteId, String siteName, SiteState state,
                                 ArrayList servers) {
        return MeshService.nextRequestId();
    }

    public static int getSiteInfo(String tenantId, String siteId) {
        return MeshService.nextRequestId();
    }

    public static int deleteSite(String tenantId, String siteId) {
        return MeshService.nextRequestId();
    }

    public static int updateSite(String tenantId, String siteId, String siteName, SiteState state,
                                 ArrayList servers) {
        return MeshService.nextRequestId();
    }
}
