/*
 * Compares the running Android API level with fixed platform levels; each check is true on that
 * release and on every later one.
 */
package com.sydenor.ishowlight.ui.utils;

import android.os.Build;

/**
 * 系统版本判断
 */
public class Version {

    //6.0及以上
    public static boolean isMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    //7.1及以上
    public static boolean isNougat1() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1;
    }

    //9.0及以上
    public static boolean isPie() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }
}
