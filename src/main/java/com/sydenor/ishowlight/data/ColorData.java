/*
 * Supplies fixed label and image lists for colors, modes, timers and brightness. Each call builds
 * and returns a new ArrayList, so a caller may change its copy without affecting later calls.
 * Lists are used by position, so the order of entries is part of their contract.
 */
package com.sydenor.ishowlight.data;

import com.sydenor.ishowlight.R;

import java.util.ArrayList;
import java.util.List;

public class ColorData {


    /**
     * Returns 29 names; getSTsResID also returns 29 entries, so the same index is in range for
     * both lists.
     */
    public static List<String> getSTs() {
        List<String> colorST = new ArrayList<>();
        colorST.add("Red");
        colorST.add("Green");
        colorST.add("Blue");
        colorST.add("Orange");
        colorST.add("Pink");
        colorST.add("Aqua");
        colorST.add("Gold");
        colorST.add("Fuchsia");
        colorST.add("Lawn Green");
        colorST.add("Magenta");
        colorST.add("Cyan");
        colorST.add("Yellow");
        colorST.add("Purple");
        colorST.add("White");
        colorST.add("ColdWhite");
        colorST.add("CoolWhite");
        colorST.add("Spring");
        colorST.add("Summer");
        colorST.add("Autumn");
        colorST.add("Winter");
        colorST.add("Christmas");
        colorST.add("Valentine'sDay");
        colorST.add("Independence Day");
        colorST.add("Thanksgiving Day");
        colorST.add("St.Patrick's Day");
        colorST.add("Halloween");
        colorST.add("Sun");
        colorST.add("Earth");
        colorST.add("MultiColor");
        return colorST;
    }


    /**
     * Entry i holds color(i+1); for example, index 0 is color1 and index 28 is color29.
     */
    public static List<Integer> getSTsResID() {
        List<Integer> colorSTResID = new ArrayList<>();
        colorSTResID.add(R.mipmap.color1);
        colorSTResID.add(R.mipmap.color2);
        colorSTResID.add(R.mipmap.color3);
        colorSTResID.add(R.mipmap.color4);
        colorSTResID.add(R.mipmap.color5);
        colorSTResID.add(R.mipmap.color6);
        colorSTResID.add(R.mipmap.color7);
        colorSTResID.add(R.mipmap.color8);
        colorSTResID.add(R.mipmap.color9);
        colorSTResID.add(R.mipmap.color10);
        colorSTResID.add(R.mipmap.color11);
        colorSTResID.add(R.mipmap.color12);
        colorSTResID.add(R.mipmap.color13);
        colorSTResID.add(R.mipmap.color14);
        colorSTResID.add(R.mipmap.color15);
        colorSTResID.add(R.mipmap.color16);
        colorSTResID.add(R.mipmap.color17);
        colorSTResID.add(R.mipmap.color18);
        colorSTResID.add(R.mipmap.color19);
        colorSTResID.add(R.mipmap.color20);
        colorSTResID.add(R.mipmap.color21);
        colorSTResID.add(R.mipmap.color22);
        colorSTResID.add(R.mipmap.color23);
        colorSTResID.add(R.mipmap.color24);
        colorSTResID.add(R.mipmap.color25);
        colorSTResID.add(R.mipmap.color26);
        colorSTResID.add(R.mipmap.color27);
        colorSTResID.add(R.mipmap.color28);
        colorSTResID.add(R.mipmap.color29);
        return colorSTResID;
    }

    /**
     * These seven names match getSTs entries 20 to 25 and 28 in order, but "Valentines' Day" is
     * spelled differently from "Valentine'sDay" there, so an exact string comparison between the
     * two lists fails for that entry.
     */
    public static List<String> getShowText() {
        List<String> showtext = new ArrayList<>();
        showtext.add("Christmas");
        showtext.add("Valentines' Day");
        showtext.add("Independence Day");
        showtext.add("Thanksgiving Day");
        showtext.add("St.Patrick's Day");
        showtext.add("Halloween");
        showtext.add("MultiColor");
        return showtext;
    }


    /**
     * Returns 11 mode labels, with index 0 being "Close".
     */
    public static List<String> getCustomArrayModeText() {
        List<String> arrayText = new ArrayList<>();
        arrayText.add("Close");
        arrayText.add("Steady");
        arrayText.add("Blink");
        arrayText.add("Sparkle");
        arrayText.add("Instead");
        arrayText.add("Fade");
        arrayText.add("Rolling");
        arrayText.add("Waves");
        arrayText.add("Fireworks");
        arrayText.add("Polar");
        arrayText.add("Color Band");

        return arrayText;
    }

    /**
     * Index 0 is "OFF"; index i above 0 is 2*i hours, so index 3 is "6 Hours".
     */
    public static List<String> getTimerTextOld() {
        List<String> arrayText = new ArrayList<>();
        arrayText.add("OFF");
        arrayText.add("2 Hours");
        arrayText.add("4 Hours");
        arrayText.add("6 Hours");
        arrayText.add("8 Hours");

        return arrayText;
    }

    /**
     * Index i is "Level i+1", giving five levels from index 0 to index 4.
     */
    public static List<String> getBrightText() {
        List<String> arrayText = new ArrayList<>();
        arrayText.add("Level 1");
        arrayText.add("Level 2");
        arrayText.add("Level 3");
        arrayText.add("Level 4");
        arrayText.add("Level 5");
        return arrayText;
    }

}
