package com.sydenor.ishowlight.data.model.status;

import com.sydenor.ishowlight.App;

/**
 * Holds the app whose device states it stands for.
 */
public class StatusManager {

    private final App mApp;

    public StatusManager(App app) {
        this.mApp = app;
    }
}
