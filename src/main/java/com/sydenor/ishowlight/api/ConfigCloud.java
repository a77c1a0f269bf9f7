/*
 * Turns cloud configuration requests into ConfigCloudApi calls for tenants and sites, choosing the
 * call by event.what and reading its arguments from event.data by fixed keys. Enum arguments
 * arrive as ordinals and are turned back into constants with values()[i]. Each call returns a
 * request id, and when that id is non-zero it is linked to the caller's internal id through
 * MeshLibraryManager.
 */
package com.sydenor.ishowlight.api;

import com.csr.csrmesh2.ConfigCloudApi;
import com.sydenor.ishowlight.events.MeshRequestEvent;

import java.util.ArrayList;

class ConfigCloud {

    static void handleRequest(MeshRequestEvent event) {
        int requestId = 0;
        switch (event.what) {
            case CLOUD_GET_TENANTS:
                // The ordinal is used as an index into values(), so a value outside the enum's
                // range throws ArrayIndexOutOfBoundsException.
                ConfigCloudApi.QueryType qryType = ConfigCloudApi.QueryType.values()[event.data.getInt("QUERYTYPE")];
                String searchPtn = event.data.getString("SEARCHPATTERN");
                ConfigCloudApi.TenantState tenantState = ConfigCloudApi.TenantState.values()[event.data.getInt("TENANTSTATE")];
                // Both page arguments are read from the same PAGESIZE key, so they always hold the
                // same value.
                int maxCount = event.data.getInt("PAGESIZE");
                int countRes = event.data.getInt("PAGESIZE");
                int maxRes = event.data.getInt("MAXRESULTS");
                requestId = ConfigCloudApi.getTenants(qryType, searchPtn, tenantState, maxCount, countRes, maxRes);
                break;
            case CLOUD_CREATE_TENANT:
                String tenantName = event.data.getString("TENANTNAME");
                ConfigCloudApi.TenantState state = ConfigCloudApi.TenantState.values()[event.data.getInt("TENANTSTATE")];
                String tenantId = event.data.getString("TENANTID");
                // With no TENANTID, the two-argument overload is called; otherwise the given id is
                // passed as well.
                if (tenantId == null) {
                    requestId = ConfigCloudApi.createTenant(tenantName, state);
                } else {
                    requestId = ConfigCloudApi.createTenant(tenantId, tenantName, state);
                }
                break;
            case CLOUD_GET_TENANT_INFO:
                requestId = ConfigCloudApi.getTenantInfo(event.data.getString("TENANTID"));
                break;
            case CLOUD_DELETE_TENANT:
                requestId = ConfigCloudApi.deleteTenant(event.data.getString("TENANTID"));
                break;
            case CLOUD_UPDATE_TENANT:
                requestId = ConfigCloudApi.updateTenant(event.data.getString("TENANTID"),
                                                        event.data.getString("TENANTNAME"),
                                                        ConfigCloudApi.TenantState.values()[event.data.getInt("TENANTSTATE")]);
                break;
            case CLOUD_GET_SITES:
                String tenant = event.data.getString("TENANTID");
                // This reuses the qryType variable declared in the CLOUD_GET_TENANTS case; the
                // switch shares one scope.
                qryType = ConfigCloudApi.QueryType.values()[event.data.getInt("QUERYTYPE")];
                String searchPtnStr = event.data.getString("SEARCHPATTERN");
                ConfigCloudApi.SiteState siteState = ConfigCloudApi.SiteState.values()[event.data.getInt("SITESTATE")];
                // As in the tenant query, both page arguments come from PAGESIZE.
                int maxCnt = event.data.getInt("PAGESIZE");
                int maxResCnt = event.data.getInt("PAGESIZE");
                int maxRet = event.data.getInt("MAXRESULTS");
                requestId = ConfigCloudApi.getSites(tenant, qryType, searchPtnStr, siteState, maxCnt, maxResCnt, maxRet);
                break;
            case CLOUD_CREATE_SITE:
                String tenantStr = event.data.getString("TENANTID");
                String siteId = event.data.getString("SITEID");
                String siteName = event.data.getString("SITENAME");
                ConfigCloudApi.SiteState state1 = ConfigCloudApi.SiteState.values()[event.data.getInt("SITESTATE")];
                ArrayList siteSvrList
                        = event.data.getParcelableArrayList("SITELIST");
                // If there is no SITELIST, no site is created and requestId stays 0, so no mapping
                // is recorded.
                if (siteSvrList != null) {
                    // The overload is chosen as for tenants: without a SITEID the id argument is
                    // left out.
                    if (siteId == null) {
                        requestId = ConfigCloudApi.createSite(tenantStr, siteName, state1, siteSvrList);
                    } else {
                        requestId = ConfigCloudApi.createSite(tenantStr, siteId, siteName, state1, siteSvrList);
                    }
                }
                break;
            case CLOUD_GET_SITE_INFO:
                requestId = ConfigCloudApi.getSiteInfo(event.data.getString("TENANTID"),
                                                       event.data.getString("SITEID"));
                break;
            case CLOUD_DELETE_SITE:
                requestId = ConfigCloudApi.deleteSite(event.data.getString("TENANTID"),
                                                      event.data.getString("SITEID"));
                break;
            case CLOUD_UPDATE_SITE:
                String tenantIdStr = event.data.getString("TENANTID");
                String siteIdStr = event.data.getString("SITEID");
                String siteNameStr = event.data.getString("SITENAME");
                ConfigCloudApi.SiteState siteState1 = ConfigCloudApi.SiteState.values()[event.data.getInt("SITESTATE")];
                ArrayList list
                        = event.data.getParcelableArrayList("SITELIST");
                // A missing SITELIST skips the update entirely, leaving requestId at 0.
                if (list != null) {
                    requestId = ConfigCloudApi.updateSite(tenantIdStr, siteIdStr, siteNameStr, siteState1, list);
                }
                break;
            default:
                break;
        }
        // Only non-zero ids are mapped, so a skipped call or an unmatched case adds no entry.
        if (requestId != 0) {
            int internalRequestId = event.data.getInt("INTERNALREQUESTID");
            MeshLibraryManager.getInstance().setRequestIdMapping(requestId, internalRequestId);
        }
    }
}
