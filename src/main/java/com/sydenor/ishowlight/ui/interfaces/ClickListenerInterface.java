/*
 * Confirm and cancel callbacks, plus a setter for a selection flag.
 */
package com.sydenor.ishowlight.ui.interfaces;

public interface ClickListenerInterface {
    void doConfirm();//确定

    void doCancel();//取消
    void setIsSelect(boolean b);
}
