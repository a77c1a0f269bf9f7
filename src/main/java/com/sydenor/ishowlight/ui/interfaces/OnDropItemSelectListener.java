package com.sydenor.ishowlight.ui.interfaces;

import com.sydenor.ishowlight.data.CustomChild;

/*
 * 点击Item的回调方法
 * */
public interface OnDropItemSelectListener {
    /**
     * Delivers the row's child together with the chosen position.
     */
    void onDropItemSelect(CustomChild customChild,int position);
}
