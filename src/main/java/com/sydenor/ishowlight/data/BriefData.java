/*
 * Holds one summary entry: its name and icon resource ids, a count, a type id and a normal type
 * id, and a display flag that starts as true. The count can be set or increased one step at a
 * time.
 */
package com.sydenor.ishowlight.data;

/**
 * Brief building block
 */

public class BriefData {
    //Brief name resource Id
    private int nameResID;

    //Brief icon resource Id
    private int iconResID;

    //Quantity
    private int number;

    //Brief type Id
    private int typeId;

    //Brief Normal type ID
    private int norTypeId;

    //Is showing (Displayed by default)
    private Boolean isSelected;

    public BriefData(int nameResID, int iconResID, int number, int typeId, int norTypeId) {
        this.nameResID = nameResID;
        this.iconResID = iconResID;
        this.number = number;
        this.typeId = typeId;
        this.norTypeId = norTypeId;
        // New entries start shown.
        this.isSelected = true;
    }

    public int getNameResID() {
        return nameResID;
    }

    public int getIconResID() {
        return iconResID;
    }

    public int getNumber() {
        return number;
    }

    /**
     * Adds one to the count with no upper bound.
     */
    public void increaseNumber() {
        number++;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public int getTypeId() {
        return typeId;
    }

    /**
     * Returns a boxed Boolean, so a null passed to setSelected comes back as null, and unboxing it
     * throws.
     */
    public Boolean isSelected() {
        return isSelected;
    }

    public void setSelected(Boolean selected) {
        isSelected = selected;
    }

    public int getNorTypeId() {
        return norTypeId;
    }

    /**
     * Only the normal type id can be changed after construction; the type id and the resource ids
     * stay fixed.
     */
    public void setNorTypeId(int norTypeId) {
        this.norTypeId = norTypeId;
    }
}
