package com.e.schulte.util;

import com.e.schulte.db.SPManager;
import com.e.schulte.model.TabItem;

import java.util.ArrayList;

/**
 * Makes the cells of a table in the order they are to be tapped.
 */
public class CollectionGenerator {

    /**
     * size × size cells, titled 1, 2, 3… or, with the letter setting, A, B, C… (AA follows Z).
     */
    public static ArrayList<TabItem> getData() {
        int size = SPManager.getSizeSettings();
        ArrayList<TabItem> items = new ArrayList<>();
        for (int i = 0; i < size * size; i++) {
            items.add(getOne(i));
        }
        return items;
    }

    /**
     * The cell to tap after i right taps.
     */
    public static TabItem getOne(int i) {
        return new TabItem(SPManager.getLetter() ? toLetters(i) : String.valueOf(i + 1));
    }

    private static String toLetters(int i) {
        String letters = "";
        for (int n = i + 1; n > 0; n = (n - 1) / 26) {
            letters = (char) ('A' + (n - 1) % 26) + letters;
        }
        return letters;
    }
}
