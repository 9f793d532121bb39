package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart's axis (the library is not served here): keeps its settings.
 */
public class YAxis {
    private boolean enabled = true;
    private float axisMinimum;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setAxisMinimum(float min) {
        axisMinimum = min;
    }

    public float getAxisMinimum() {
        return axisMinimum;
    }
}
