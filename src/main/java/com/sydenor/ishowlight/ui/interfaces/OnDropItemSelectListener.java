package com.sydenor.ishowlight.ui.interfaces;

import com.sydenor.ishowlight.data.CustomChild;

/*
 * 点击Item的回调方法
 * */
public interface OnDropItemSelectListener {
    /**
     * Delivers the chosen child together with PPosition.
     */
    void onDropItemSelect(CustomChild CustomChild,int PPosition);
}
