package com.e.schulte.model;

import android.support.v4.content.ContextCompat;

import beta.framework.android.FrameworkLoader;

import com.e.schulte.constants.AnimListId;
import com.e.schulte.constants.ColorListId;
import com.e.schulte.db.SPManager;

/**
 * One cell of the table: its title, whether it is hidden, its colours as ARGB values and its
 * animation.
 */
public class TabItem {

    private final String title;
    private boolean hidden;
    private int color;
    private int colorText;
    private int anim;

    public TabItem(String title) {
        this.title = title;
        resetColors();
        resetAnim();
    }

    public String getTitle() {
        return title;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    /**
     * Background colour.
     */
    public int getColor() {
        return color;
    }

    public int getColorText() {
        return colorText;
    }

    public int getAnim() {
        return anim;
    }

    /**
     * Draws the colours again as the settings say: white and black by default, red or black text
     * for the red-black option, random colours for the text and background colour options.
     */
    public void resetColors() {
        int textRes = ColorListId.getBlack();
        if (SPManager.getRedBlack()) {
            textRes = ColorListId.getRandRedBlackColor();
        } else if (SPManager.getTextColorSettings()) {
            textRes = ColorListId.getRandColor();
        }
        int backgroundRes = SPManager.getBgColorSettings() ? ColorListId.getRandColor(textRes) : ColorListId.getWhite();
        colorText = ContextCompat.getColor(FrameworkLoader.getContext(), textRes);
        color = ContextCompat.getColor(FrameworkLoader.getContext(), backgroundRes);
    }

    public void resetAnim() {
        anim = AnimListId.getRandAnim();
    }
}
