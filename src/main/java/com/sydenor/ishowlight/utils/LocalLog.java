/*
 * Logging wrappers that pass a message to android.util.Log only when the static
 * MeshLibraryManager.logLevel sits at or after the method's level in LogLevel's declaration order.
 * The level is read on every call, so changing it takes effect immediately.
 */
package com.sydenor.ishowlight.utils;

import android.util.Log;

import com.sydenor.ishowlight.api.MeshLibraryManager;
import com.sydenor.ishowlight.data.model.listeners.LogLevel;

public class LocalLog {
    @SuppressWarnings("unused")
    public static void e(String tag, String content) {
        // The comparison uses enum ordinals, so filtering depends only on the order in which
        // LogLevel declares its constants.
        if (MeshLibraryManager.logLevel.ordinal() >= LogLevel.ERROR.ordinal()) {
            Log.e(tag, content);
        }
    }
    @SuppressWarnings("unused")
    public static void w(String tag, String msg) {
        if (MeshLibraryManager.logLevel.ordinal() >= LogLevel.WARNING.ordinal()) {
            Log.w(tag, msg);
        }
    }
    @SuppressWarnings("unused")
    public static void i(String tag,String msg) {
        if (MeshLibraryManager.logLevel.ordinal() >= LogLevel.INFO.ordinal()) {
            Log.i(tag, msg);
        }
    }
    @SuppressWarnings("unused")
    public static void d(String tag,String msg) {
        if (MeshLibraryManager.logLevel.ordinal() >= LogLevel.DEBUG.ordinal()) {
            Log.d(tag, msg);
        }
    }
}
