package com.sydenor.ishowlight.ui.interfaces;

import com.sydenor.ishowlight.data.DeviceModel;

/**
 * Callbacks to delete or add a child under a group index, or to test a model.
 */
public interface CustomChildClickListener {
    void deleteChild(int groupIndex, int position);
    void addChild(int groupIndex, int position, DeviceModel device);
    void testLocation(DeviceModel model);
}
