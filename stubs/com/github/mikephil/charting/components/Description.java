package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart's chart description (the library is not served here).
 */
public class Description {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
