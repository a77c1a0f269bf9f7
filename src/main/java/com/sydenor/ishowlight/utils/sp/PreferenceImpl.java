package com.sydenor.ishowlight.utils.sp;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String values kept in their own SharedPreferences file; Commands keeps the passwords here.
 */
public class PreferenceImpl {

    private static final String PREFERENCE_NAME = "preference";

    private static PreferenceImpl sInstance;

    private final SharedPreferences sp;

    private PreferenceImpl(Context context) {
        sp = context.getApplicationContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized PreferenceImpl getPreference(Context context) {
        if (sInstance == null) {
            sInstance = new PreferenceImpl(context);
        }
        return sInstance;
    }

    /**
     * Returns "" for a key never written.
     */
    public String getString(String key) {
        return sp.getString(key, "");
    }

    public void put(String key, String value) {
        sp.edit().putString(key, value).apply();
    }
}
