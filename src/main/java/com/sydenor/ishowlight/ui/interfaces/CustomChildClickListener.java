package com.sydenor.ishowlight.ui.interfaces;

import com.sydenor.ishowlight.data.DeviceModel;

/**
 * Callbacks to delete or add a child under a status id, or to test a model.
 */
public interface CustomChildClickListener {
    void deleteChild(int statusid, int posotion);
    void addChild(int statusid, int pPosotion, DeviceModel device);
    void testLocation(DeviceModel model);
}
