/*
 * One callback that receives the Activity instance being destroyed.
 */
package com.sydenor.ishowlight.ui.interfaces;

import android.app.Activity;

/**
 * Activity销毁时的回调
 */
public interface OnActivityDestroyedListener {
    void onActivityDestroyed(Activity activity);
}
