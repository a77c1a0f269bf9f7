package com.sydenor.ishowlight.ui.interfaces;

import com.sydenor.ishowlight.ui.widget.ScrollPickerView;

/**
 * Passes the picker itself, so one listener can serve several ScrollPickerViews.
 */
public interface OnSelectedListener {
    /**
     * 选中位置监听
     *
     * @param view     被选中的View
     * @param position 位置
     */
    void onSelected(ScrollPickerView view, int position);
}
