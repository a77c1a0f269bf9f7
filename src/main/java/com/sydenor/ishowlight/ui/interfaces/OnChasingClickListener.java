/*
 * Callbacks from a grid of grouped items: a group by name and position, or a child by sequence for
 * order, direction, long press or location.
 */
package com.sydenor.ishowlight.ui.interfaces;

import android.view.View;

/*
 * 追光灯Grid布局的组别切换时的触发事件
 * */
public interface OnChasingClickListener {
    void onGroupClick(String groupName, int groupPosition);
    void onOrderClick(String group, int childSequence);
    void onDirectionClick(View v, int childSequence);
    boolean onLongClick(View v, int childSequence);

    void onLocationClick(int childSequence);
}
