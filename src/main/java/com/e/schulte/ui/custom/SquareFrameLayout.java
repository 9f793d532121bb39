/*
 * Frame layout that makes its height equal to the width it is offered. onMeasure replaces the
 * parent's height spec with an exact spec of the width spec's size, and the children are then
 * measured against that.
 */
package com.e.schulte.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SquareFrameLayout extends FrameLayout {
    /**
     * Only the one-argument constructor assigns this field; the others leave it null.
     */
    private Context context;

    public SquareFrameLayout(Context context) {
        super(context);
        this.context = context;
    }

    public SquareFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SquareFrameLayout(Context context,
                             AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For example, a width spec of size 300 yields an EXACTLY 300 height spec, whatever height
        // the parent offered.
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(
                        MeasureSpec.getSize(widthMeasureSpec),
                MeasureSpec.EXACTLY
        ));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

    }
}
