/*
 * Clips this frame to a rectangle with rounded corners. A bitmask picks which corners round. Each
 * rounded corner takes one shared radius, or its own radius when any per-corner attribute is set.
 * The path is rebuilt from the current width and height on every onDraw and set as a canvas clip
 * before the frame and its children draw. The setters change the radius or mask and invalidate to
 * redraw.
 */
package beta.framework.android.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import beta.framework.android.R;

public class CroppedFrameLayout extends FrameLayout {

    /**
     * Bits combine: CORNER_TOP_LEFT | CORNER_TOP_RIGHT (0b0011) rounds only the top edge.
     */
    public static final int CORNER_NONE =         0b0000;
    public static final int CORNER_TOP_LEFT =     0b0001;
    public static final int CORNER_TOP_RIGHT =    0b0010;
    public static final int CORNER_BOTTOM_RIGHT = 0b0100;
    public static final int CORNER_BOTTOM_LEFT =  0b1000;
    public static final int CORNER_ALL =          0b1111;

    // Same order as the radii expected by Path.addRoundRect
    private static final int[] CORNERS = new int[]{CORNER_TOP_LEFT, CORNER_TOP_RIGHT, CORNER_BOTTOM_RIGHT, CORNER_BOTTOM_LEFT};

    private final Path path = new Path();
    /**
     * Per-corner radii in the same order as CORNERS: top-left, top-right, bottom-right,
     * bottom-left.
     */
    private int[] cornersRadius = new int[4];
    private int viewPagerCornerRadius;
    private int viewPagerRoundedCorners;
    private boolean useIndividualRadius;

    public CroppedFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CroppedFrameLayout);
        viewPagerCornerRadius = typedArray.getDimensionPixelSize(R.styleable.CroppedFrameLayout_frameLayoutCornerRadius, 0);
        // Defaults to CORNER_NONE, so without this attribute nothing is clipped even when a radius
        // is given.
        viewPagerRoundedCorners = typedArray.getInt(R.styleable.CroppedFrameLayout_frameLayoutRoundedCorners, CORNER_NONE);
        // Setting any one per-corner attribute switches to individual radii. The corners left
        // unset get 0 and stay square, and the shared radius is then ignored.
        if (typedArray.hasValue(R.styleable.CroppedFrameLayout_topLeftCornerRadius)
                || typedArray.hasValue(R.styleable.CroppedFrameLayout_topRightCornerRadius)
                || typedArray.hasValue(R.styleable.CroppedFrameLayout_bottomLeftCornerRadius)
                || typedArray.hasValue(R.styleable.CroppedFrameLayout_bottomRightCornerRadius)
        ) {
            useIndividualRadius = true;
            cornersRadius[0] = typedArray.getDimensionPixelSize(R.styleable.CroppedFrameLayout_topLeftCornerRadius, 0);
            cornersRadius[1] = typedArray.getDimensionPixelSize(R.styleable.CroppedFrameLayout_topRightCornerRadius, 0);
            cornersRadius[2] = typedArray.getDimensionPixelSize(R.styleable.CroppedFrameLayout_bottomRightCornerRadius, 0);
            cornersRadius[3] = typedArray.getDimensionPixelSize(R.styleable.CroppedFrameLayout_bottomLeftCornerRadius, 0);
        }
        typedArray.recycle();
        init();
    }

    public CroppedFrameLayout(Context context) {
        this(context, null);
        init();
    }

    private void init() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // clipPath is not supported on hardware-accelerated canvases below this level, so
            // drawing falls back to software.
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        // ViewGroups skip onDraw by default; without this the clip would never be set.
        setWillNotDraw(false);
    }

    public void setViewPagerCornerRadius(int viewPagerCornerRadius) {
        if (this.viewPagerCornerRadius != viewPagerCornerRadius) {
            this.viewPagerCornerRadius = viewPagerCornerRadius;
            setPath();
            // invalidate leads to onDraw, which rebuilds the path from scratch.
            invalidate();
        }
    }

    public int getViewPagerCornerRadius() {
        return viewPagerCornerRadius;
    }

    public void setViewPagerRoundedCorners(int viewPagerRoundedCorners) {
        if (this.viewPagerRoundedCorners != viewPagerRoundedCorners) {
            this.viewPagerRoundedCorners = viewPagerRoundedCorners;
            setPath();
            invalidate();
        }
    }

    public boolean isViewPagerCornerRounded(int cornerMask) {
        // True only if every bit in cornerMask is set, so CORNER_ALL asks whether all four corners
        // round.
        return (viewPagerRoundedCorners & cornerMask) == cornerMask;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Rebuilt on each draw, so the clip follows the current size.
        resetPath();
        if (!path.isEmpty()) {
            canvas.clipPath(path);
        }
        super.onDraw(canvas);
    }

    private void resetPath() {
        path.reset();
        setPath();
    }

    private void setPath() {
        // Leaves the path empty, so onDraw skips clipping.
        if ((viewPagerCornerRadius < 1 && !useIndividualRadius) || viewPagerRoundedCorners == CORNER_NONE) return;
        float[] cornersArr = new float[8];
        for (int i = 0; i < CORNERS.length; i++) {
            if (isViewPagerCornerRounded(CORNERS[i])) {
                // Each corner takes an x and y radius pair; mask 0b0101 with radius 12 gives [12,
                // 12, 0, 0, 12, 12, 0, 0].
                cornersArr[i * 2] = getRadius(i);
                cornersArr[i * 2 + 1] = getRadius(i);
            }
        }
        path.addRoundRect(
                new RectF(0, 0, getWidth(), getHeight()), cornersArr, Path.Direction.CW
        );
        path.close();
    }

    private int getRadius(int number) {
        // In individual mode the index picks the corner's own radius; otherwise every rounded
        // corner shares one value.
        return useIndividualRadius ? cornersRadius[number] : viewPagerCornerRadius;
    }
}
