/*
 * Wraps a text label and an indeterminate progress bar in one frame, so a button can swap its
 * label for a spinner while work runs. Styled attributes are first read into fields. The layout is
 * then inflated into the frame, and onFinishInflate takes child 0 as the label and child 1 as the
 * progress bar. It applies the stored text, size, color, font, caps and line settings to them.
 * showProgress sets the locked flag that performClick checks, so clicks are dropped while the
 * spinner shows.
 */
package beta.framework.android.ui.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import beta.framework.android.R;

@SuppressWarnings("unused")
public class ButtonWithLoader extends FrameLayout {

    private TextView button;
    private ProgressBar progressBar;
    /**
     * Set only by showProgress; while true, performClick ignores clicks.
     */
    private boolean locked;
    private Typeface textFont;
    private float textSize;
    private boolean textAllCaps;
    private boolean singleLine;
    private String buttonText;
    private ColorStateList textColor;

    public ButtonWithLoader(Context context) {
        super(context);
        // No attributes here, so the fields keep their defaults: empty text, default size and
        // font, and a white label and spinner.
        initializeViews(context);
    }

    public ButtonWithLoader(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes must be read before initializeViews, because the onFinishInflate call there
        // applies the fields they fill.
        applyAttrs(context, attrs);
        initializeViews(context);
    }

    public ButtonWithLoader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyAttrs(context, attrs);
        initializeViews(context);
    }

    private void applyAttrs(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ButtonWithLoader);
        try {
            buttonText = a.getString(R.styleable.ButtonWithLoader_text);
            textSize = a.getDimensionPixelSize(R.styleable.ButtonWithLoader_textSize, 0);
            textColor = a.getColorStateList(R.styleable.ButtonWithLoader_textColor);
            textAllCaps = a.getBoolean(R.styleable.ButtonWithLoader_textCaps, false);
            singleLine = a.getBoolean(R.styleable.ButtonWithLoader_singleLine, false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) textFont = a.getFont(R.styleable.ButtonWithLoader_textFont);
            else {
                try {
                    // Any failure of this lookup is swallowed and textFont stays null.
                    textFont = ResourcesCompat.getFont(context, a.getResourceId(R.styleable.ButtonWithLoader_textFont, -1));
                } catch (Exception ignored) {}
            }
        } finally {
            // Recycled in finally so the TypedArray is returned even if a read throws.
            a.recycle();
        }
    }

    public void setButtonText(String buttonText) {
        // Null, which also arrives when no text attribute was given, becomes an empty string so
        // the uppercase call cannot fail.
        this.buttonText = buttonText == null ? "" : buttonText;
        button.setText(textAllCaps ? this.buttonText.toUpperCase() : this.buttonText);
    }

    public void showProgress(boolean show) {
        locked = show;
        // INVISIBLE keeps the label's space, so the frame keeps its size while the spinner shows;
        // the spinner is GONE when hidden.
        button.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void initializeViews(Context context) {
        LayoutInflater li = LayoutInflater.from(context);
        li.inflate(R.layout.button_with_loader, this);
        // Inflating a merge layout into this view does not call onFinishInflate, so a button built
        // in code would never take up its children.
        onFinishInflate();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children are taken by position, so the layout must keep the label first and the progress
        // bar second. When the view comes from XML the framework calls this again after the
        // constructor, and the lookups and settings repeat.
        button = (TextView) getChildAt(0);
        progressBar = (ProgressBar) getChildAt(1);
        setButtonText(buttonText);
        // textSize was already converted to pixels by getDimensionPixelSize, so the PX unit avoids
        // scaling it a second time. Without the attribute the label keeps its default size.
        if (textSize > 0) button.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        if (textColor != null) {
            // The spinner is tinted with the color list's default color, so it matches the label's
            // normal text color.
            progressBar.getIndeterminateDrawable().setColorFilter(textColor.getDefaultColor(), PorterDuff.Mode.MULTIPLY);
            button.setTextColor(textColor);
        } else {
            button.setTextColor(getResources().getColor(R.color.white));
            progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.MULTIPLY);
        }
        button.setTypeface(textFont);
        button.setAllCaps(textAllCaps);
        button.setSingleLine(singleLine);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Forwarded so the inner label's enabled state, and any state-based text colors, follow
        // the frame.
        button.setEnabled(enabled);
    }

    @Override
    public boolean performClick() {
        // Returning false without calling super means no click listener runs while the progress
        // bar is shown.
        if (locked) return false;
        else return super.performClick();
    }
}
