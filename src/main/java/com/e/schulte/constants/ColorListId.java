/*
 * Supplies color resource ids: a random pick from a palette, a random pick that differs from a
 * given id, a random pick of dark red or black, and fixed black and white ids.
 */
package com.e.schulte.constants;

import com.e.schulte.R;

import java.util.Random;

public class ColorListId {
    public static int[] redBlack = new int[]{
            R.color.holo_red_dark,
            R.color.black
    };
    /**
     * md_green_500 is listed twice among the 19 entries, so a uniform index returns it with chance
     * 2 in 19 and each other color with 1 in 19.
     */
    public static int[] color = new int[]{
            R.color.md_red_500,
            R.color.md_pink_500,
            R.color.md_purple_500,
            R.color.md_deep_purple_500,
            R.color.md_indigo_500,
            R.color.md_blue_500,
            R.color.md_light_blue_500,
            R.color.md_cyan_500,
            R.color.md_teal_500,
            R.color.md_green_500,
            R.color.md_light_green_500,
            R.color.md_lime_500,
            R.color.md_yellow_500,
            R.color.md_amber_500,
            R.color.md_orange_500,
            R.color.md_deep_orange_500,
            R.color.md_brown_500,
            R.color.md_green_500,
            R.color.md_blue_grey_500
    };
    public static int getRandColor() {
        Random random = new Random();
        int r = random.nextInt(color.length);
        return color[r];
    }
    /**
     * Redraws recursively until the drawn id differs from idx; an idx outside the palette returns
     * the first draw, and an idx inside it ends each draw with chance 18 in 19, or 17 in 19 for
     * md_green_500.
     */
    public static int getRandColor(int idx) {
        Random random = new Random();
        int r = random.nextInt(color.length);
        int temp = color[r];
        if (idx == temp)
            return getRandColor(idx);
        return  temp;
    }
    /**
     * Each of the two entries comes back with equal odds.
     */
    public static int getRandRedBlackColor(){
        Random random = new Random();
        int r = random.nextInt(redBlack.length);
        return redBlack[r];
    }
    public static int getBlack(){
        return R.color.black;
    }
    public static int getWhite(){
        return R.color.white;
    }
}
