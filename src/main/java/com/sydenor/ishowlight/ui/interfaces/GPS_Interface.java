/*
 * One callback reporting whether the location switch is on or off.
 */
package com.sydenor.ishowlight.ui.interfaces;

public interface GPS_Interface {
    void gpsSwitchState(boolean gpsSwitchState);//获取定位开关状态
}
