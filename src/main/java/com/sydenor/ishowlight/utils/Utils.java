package com.sydenor.ishowlight.utils;

import android.content.Context;

import com.sydenor.ishowlight.App;
import com.sydenor.ishowlight.Constants;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Keeps the application for the helpers that need a context (SPUtils, ToastUtils, SizeUtils).
 */
public class Utils {

    private static final String KEY_LATEST_PLACE_ID = "latest_place_id_used";

    private static App sApp;

    /**
     * Called once from App.onCreate, before any other helper is used.
     */
    public static void init(App app) {
        sApp = app;
    }

    public static App getApp() {
        if (sApp == null) {
            throw new IllegalStateException("Utils.init(App) has not been called");
        }
        return sApp;
    }

    /**
     * Milliseconds since the epoch as local date and time, e.g. "2019-12-24 18:30:00".
     */
    public static String ms2Date(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(ms));
    }

    /**
     * The id of the place used last, or Constants.INVALID_VALUE when none has been stored.
     */
    public static long getLatestPlaceIdUsed(Context context) {
        return context.getSharedPreferences(SPUtils.SP_NAME, Context.MODE_PRIVATE)
                .getLong(KEY_LATEST_PLACE_ID, Constants.INVALID_VALUE);
    }
}
