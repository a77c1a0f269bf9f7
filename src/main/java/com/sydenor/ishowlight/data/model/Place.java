package com.sydenor.ishowlight.data.model;

/**
 * A place saved in the places table, with the site it maps to in the cloud.
 */
public class Place {

    private final String cloudSiteID;

    public Place(String cloudSiteID) {
        this.cloudSiteID = cloudSiteID;
    }

    public String getCloudSiteID() {
        return cloudSiteID;
    }
}
