/*
 * One no-argument callback; DropdownButton implements it to uncheck itself when its popup closes.
 */
package com.sydenor.ishowlight.ui.interfaces;

/*
 * popupWindow消失时调用方法
 * */
public interface OnDismissListener {
    void onDismiss();
}
