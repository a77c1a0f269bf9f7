package com.sydenor.ishowlight.utils;

import android.util.TypedValue;

/**
 * Converts dp and sp to pixels with the application's display metrics.
 */
public class SizeUtils {

    public static int dp2px(float dpValue) {
        return toPx(TypedValue.COMPLEX_UNIT_DIP, dpValue);
    }

    public static int sp2px(float spValue) {
        return toPx(TypedValue.COMPLEX_UNIT_SP, spValue);
    }

    /**
     * Rounds to the nearest pixel: 2 dp at density 1.5 gives 3.
     */
    private static int toPx(int unit, float value) {
        float px = TypedValue.applyDimension(unit, value, Utils.getApp().getResources().getDisplayMetrics());
        return Math.round(px);
    }
}
