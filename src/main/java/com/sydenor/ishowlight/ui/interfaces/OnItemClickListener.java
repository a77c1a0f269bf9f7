package com.sydenor.ishowlight.ui.interfaces;

/**
 * DropdownButton implements this for its adapter and also forwards clicks outward through it.
 */
public interface OnItemClickListener {
    /**
     * 条目点击
     * @param position 当前点击的位置
     */
    void onItemClick(int position);
}
