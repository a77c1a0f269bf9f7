package com.sydenor.ishowlight.ui.interfaces;

/**
 * Single-method callback that receives the newly selected value as a string.
 */
public interface OnSelectListener {
    /**
     * @param value new value
     */
    void onSelect(String value);
}
