// Stand-in for AppUpdater's AppUpdaterError, written only from how this project calls it.
package com.github.javiersantos.appupdater.enums;

public enum AppUpdaterError {
    // No store is named, or it cannot be reached.
    NETWORK_NOT_AVAILABLE,
    // The store's answer is not the expected JSON.
    JSON_ERROR
}
