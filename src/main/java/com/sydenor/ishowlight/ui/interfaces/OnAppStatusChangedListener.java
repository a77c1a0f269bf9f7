/*
 * Two no-argument callbacks, one for each direction of foreground/background change.
 */
package com.sydenor.ishowlight.ui.interfaces;

/**
 * App状态的监听（前台 / 后台）
 */
public interface OnAppStatusChangedListener {
    void onForeground();
    void onBackground();
}
