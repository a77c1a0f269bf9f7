package com.sydenor.ishowlight.data.model;

/**
 * A row of the settings table, with the tenant this app uses in the cloud.
 */
public class Setting {

    private final String cloudTenantId;

    public Setting(String cloudTenantId) {
        this.cloudTenantId = cloudTenantId;
    }

    public String getCloudTenantId() {
        return cloudTenantId;
    }
}
