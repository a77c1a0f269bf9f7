/*
 * Holds an ordered list of CustomChild entries for one group. Groups with an index below 5 keep a
 * placeholder entry at the end of the list. Inserts, clears and deletes all work on the entries
 * before the last one, and after each insert or delete every entry's childIndex is reset to match
 * its position.
 */
package com.sydenor.ishowlight.data;

import java.util.ArrayList;
import java.util.List;

public class CustomGroup {
    //名称
    private String mName;
    /**
     * A null groupIndex throws when unboxed in the constructor's comparisons.
     */
    private final Integer groupIndex;

    //The item currently under this item
    private final List<CustomChild> mList = new ArrayList<>();

    public CustomGroup(String name, Integer groupIndex) {
        this.mName = name;
        // Groups with an index of 5 or more have their name replaced with an empty string.
        if (groupIndex >= 5) {
            this.mName = "";
        }
        this.groupIndex = groupIndex;

        //Groups below index 5 keep a placeholder item at the end
        if (groupIndex < 5) {
            CustomChild item = new CustomChild("dummy second_item");
            item.setGroupIndex(groupIndex);
            mList.add(item);
        }
    }

    public int getChildCount() {
        return mList.size();
    }

    public String getName() {
        return mName;
    }

    public CustomChild getChildAt(int position) {
        // Returns null when position is past the end; a negative position still throws.
        return mList.size() <= position ? null : mList.get(position);
    }

    public List<CustomChild> getList() {
        return mList;
    }

    //Inserting new items
    public boolean insertCustomChild(CustomChild child) {
        if (mList.size() == 0) {
            mList.add(child);
        } else {
            // Adds the new entry just before the last one; for example, with [placeholder],
            // inserting A gives [A, placeholder]. In a group without a placeholder, inserting A
            // and then B gives [B, A].
            mList.add(mList.size() - 1,child);
        }
        updateChildIndex();
        return true;
    }

    //Clear all sub-items
    public void clearAll() {
        if (mList.size() <= 1) {
            return;
        }
        // Removes every entry except the last one, so a group's placeholder survives.
        mList.subList(0, mList.size() - 1).clear();
    }

    //删除item
    public boolean deleteCustomChild(int deviceId) {
        // The loop stops before the last element, so the last entry is never matched, and any
        // entry it checks must have a device set.
        for (int i = 0; i < mList.size() - 1; i++) {
            if (mList.get(i).getDevice().getDeviceId() == deviceId) {
                mList.remove(i);
                updateChildIndex();
                return true;
            }
        }
        return false;
    }


    private void updateChildIndex() {
        for (int i = 0; i < mList.size(); i++) {
            mList.get(i).setChildIndex(i);
        }
    }

    public Integer getGroupIndex() {
        return groupIndex;
    }

}
