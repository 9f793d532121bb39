package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart's legend (the library is not served here).
 */
public class Legend {

    public enum LegendForm {
        SQUARE, CIRCLE, LINE
    }

    private LegendForm form = LegendForm.SQUARE;

    public void setForm(LegendForm form) {
        this.form = form;
    }

    public LegendForm getForm() {
        return form;
    }
}
