/*
 * Holds one entry in a custom group: an optional device, its group and position indexes, a display
 * name, and color and mode indexes. CustomGroup sets childIndex again whenever its list changes.
 */
package com.sydenor.ishowlight.data;

public class CustomChild {

    //Device-related
    private DeviceModel device;

    //Item Group Index
    private int groupIndex;

    //Item inner labeling
    private int childIndex;

    //Equipment Name
    private String childName;

    //Color Index
    private int colorIndex;

    //Mode index
    private int modeIndex;


    /**
     * Only the name is set here; the device stays null and every index stays 0 until it is set.
     */
    public CustomChild(String childName) {
        this.childName = childName;
    }

    public DeviceModel getDevice() {
        return device;
    }

    public void setDevice(DeviceModel device) {
        this.device = device;
    }

    public int getGroupIndex() {
        return groupIndex;
    }

    public void setGroupIndex(int groupIndex) {
        this.groupIndex = groupIndex;
    }

    public int getChildIndex() {
        return childIndex;
    }

    /**
     * CustomGroup overwrites this value on each insert or delete, so any value set from outside
     * lasts only until the group's list changes again.
     */
    public void setChildIndex(int childIndex) {
        this.childIndex = childIndex;
    }

    public void setChildName(String childName) {
        this.childName = childName;
    }

    public String getChildName() {
        return childName;
    }


    public int getColorIndex() {
        return colorIndex;
    }

    public void setColorIndex(int colorIndex) {
        this.colorIndex = colorIndex;
    }

    public int getModeIndex() {
        return modeIndex;
    }

    public void setModeIndex(int modeIndex) {
        this.modeIndex = modeIndex;
    }
}
