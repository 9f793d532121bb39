package com.github.mikephil.charting.formatter;

import java.util.List;

/**
 * Stand-in for MPAndroidChart's label formatter (the library is not served here): the label of
 * x value i is the i-th of the given values, "" outside them.
 */
public class IndexAxisValueFormatter {
    private final List<String> values;

    public IndexAxisValueFormatter(List<String> values) {
        this.values = values;
    }

    public String getFormattedValue(float value) {
        int index = Math.round(value);
        return index >= 0 && index < values.size() ? values.get(index) : "";
    }
}
