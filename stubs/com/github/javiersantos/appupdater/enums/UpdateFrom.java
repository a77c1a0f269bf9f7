// Stand-in for AppUpdater's UpdateFrom, written only from how this project calls it.
package com.github.javiersantos.appupdater.enums;

/**
 * Where the latest version is looked up. Here every source is read from the URL that the system
 * property "appupdater.url" names.
 */
public enum UpdateFrom {
    GOOGLE_PLAY
}
