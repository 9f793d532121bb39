/*
 * Builds an Android Dialog in a fluent chain. The constructor creates a fullscreen, untitled,
 * cancelable dialog. After that, either buildDefaultDialog inflates the default layout and caches
 * its title, description, button and background views, or setCustomLayoutRes installs a caller's
 * layout. The text, color, font, visibility, background and callback setters all act on those
 * cached views and first pass through cantChange. That check silently skips work when no dialog
 * exists and throws WrongDialogsBuilderStateException once a custom layout is set. build returns
 * the dialog without showing it, and the static helpers run the whole chain in one call.
 */
package beta.framework.android.ui.dialogs.manager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import beta.framework.android.R;
import beta.framework.android.exceptions.dialogs.WrongDialogsBuilderStateException;

/**
 * Supports only strings, int values for other types use get dialog then edit views manually
 */

public class DialogsBuilder {

    /**
     * Stays null when the constructor gets a null context or a finishing Activity. Every later
     * step then returns without effect, and build yields null.
     */
    protected Dialog dialog;
    protected Context context;

    /**
     * Set by setCustomLayoutRes and cleared by buildDefaultDialog. While it is true, the view
     * setters throw, because the cached views do not belong to the layout being shown.
     */
    protected boolean hasCustomLayout;

    /**
     * These fields are filled only by buildDefaultDialog from the default layout, so that call
     * must come before any setter that uses them.
     */
    private TextView titleTV, descriptionTV;
    private TextView leftButtonTV, rightButtonTV;
    private View background;

    public DialogsBuilder(Context context) {
        this.context = context;

        // A null context leaves dialog null rather than failing, so a caller can still run the
        // whole chain.
        if (context == null) {
            return;
        }

        // A finishing Activity is treated like a missing context, and no dialog is created.
        if (context instanceof Activity) {
            if (((Activity) context).isFinishing()) {
                return;
            }
        }

        dialog = new Dialog(context, R.style.DialogFullscreen);

        // With a transparent window background, only the inflated layout's own background is
        // drawn.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
    }

    /**
     * Returns the dialog unshown. It is null when the constructor skipped creation.
     */
    public Dialog build() {
        return dialog;
    }

    public final DialogsBuilder buildDefaultDialog() {
        if (dialog == null) {
            return this;
        }

        // Setting the content replaces any earlier layout, and the lookups below cache views from
        // this one for the setters.
        dialog.setContentView(R.layout.dialog_default);
        // Both buttons start out only dismissing the dialog; setDialogCallback later replaces
        // these listeners.
        View.OnClickListener clickListener = v -> dialog.dismiss();

        titleTV = dialog.findViewById(R.id.title);
        descriptionTV = dialog.findViewById(R.id.description);
        leftButtonTV = dialog.findViewById(R.id.leftButton);
        rightButtonTV = dialog.findViewById(R.id.rightButton);

        background = dialog.findViewById(R.id.background);

        leftButtonTV.setOnClickListener(clickListener);
        rightButtonTV.setOnClickListener(clickListener);

        // Clearing the flag lets a builder that had a custom layout switch back to the default one
        // and be edited again.
        hasCustomLayout = false;

        return this;
    }

    /**
     * The typed setters throw after this call, so views of the custom layout are edited through
     * the dialog returned by build.
     */
    public final DialogsBuilder setCustomLayoutRes(int layoutRes) {
        if (dialog == null) {
            return this;
        }

        // Non-positive ids are ignored and leave the previous layout and flag untouched. For
        // example, setCustomLayoutRes(0) after buildDefaultDialog keeps the default dialog
        // editable.
        if (layoutRes <= 0) {
            return this;
        }

        hasCustomLayout = true;

        dialog.setContentView(layoutRes);

        return this;
    }

    /**
     * General settings
     */
    public DialogsBuilder setTitle(String title) throws WrongDialogsBuilderStateException {
        setTextIntoTextView(title, titleTV);
        return this;
    }

    /**
     * An int argument such as a string resource id boxes to this Integer overload. Null or
     * non-positive ids are then skipped by setTextIntoTextView.
     */
    public DialogsBuilder setTitle(Integer titleResID) throws WrongDialogsBuilderStateException {
        setTextIntoTextView(titleResID, titleTV);
        return this;
    }

    public DialogsBuilder setDescription(String description) throws WrongDialogsBuilderStateException {
        setTextIntoTextView(description, descriptionTV);
        return this;
    }

    public DialogsBuilder setDescription(Integer descriptionResID) throws WrongDialogsBuilderStateException {
        setTextIntoTextView(descriptionResID, descriptionTV);
        return this;
    }

    public DialogsBuilder setLeftButtonText(String text) throws WrongDialogsBuilderStateException {
        setTextIntoTextView(text, leftButtonTV);
        return this;
    }

    public DialogsBuilder setLeftButtonText(Integer textResID) throws WrongDialogsBuilderStateException {
        setTextIntoTextView(textResID, leftButtonTV);
        return this;
    }

    public DialogsBuilder setRightButtonText(String text) throws WrongDialogsBuilderStateException {
        setTextIntoTextView(text, rightButtonTV);
        return this;
    }

    public DialogsBuilder setRightButtonText(Integer textResID) throws WrongDialogsBuilderStateException {
        setTextIntoTextView(textResID, rightButtonTV);
        return this;
    }

    public DialogsBuilder setBackgroundColor(int backgroundColor) throws WrongDialogsBuilderStateException {
        if (cantChange()) {
            return this;
        }

        // Recolors the existing drawable in place, which requires it to be a GradientDrawable, so
        // its shape is kept. setBackgroundDrawable and setBackgroundRes instead replace the
        // drawable outright.
        GradientDrawable drawable = (GradientDrawable) background.getBackground();
        drawable.setColor(backgroundColor);

        return this;
    }

    public DialogsBuilder setBackgroundDrawable(Drawable backgroundDrawable) throws WrongDialogsBuilderStateException {
        if (cantChange()) {
            return this;
        }

        background.setBackground(backgroundDrawable);

        return this;
    }

    public DialogsBuilder setBackgroundRes(int backgroundRes) throws WrongDialogsBuilderStateException {
        if (cantChange()) {
            return this;
        }

        background.setBackgroundResource(backgroundRes);

        return this;
    }

    public DialogsBuilder hideTitle() throws WrongDialogsBuilderStateException {
        hideView(titleTV, true);
        return this;
    }

    public DialogsBuilder hideDescription() throws WrongDialogsBuilderStateException {
        hideView(descriptionTV, true);
        return this;
    }

    public DialogsBuilder hideLeftButton() throws WrongDialogsBuilderStateException {
        hideView(leftButtonTV, true);
        return this;
    }

    public DialogsBuilder hideRightButton() throws WrongDialogsBuilderStateException {
        hideView(rightButtonTV, true);
        return this;
    }

    /**
     * Passing hide as false makes the view VISIBLE again. GONE, unlike INVISIBLE, also removes the
     * view from layout so it takes no space.
     */
    public void hideView(View view, boolean hide) throws WrongDialogsBuilderStateException {
        if (cantChange()) {
            return;
        }

        view.setVisibility(hide ? View.GONE : View.VISIBLE);
    }

    /**
     * Setting's colors
     */

    public DialogsBuilder setLeftButtonTextColor(int color) throws WrongDialogsBuilderStateException {
        setTextColorForTextView(color, leftButtonTV);
        return this;
    }

    public DialogsBuilder setRightButtonTextColor(int color) throws WrongDialogsBuilderStateException {
        setTextColorForTextView(color, rightButtonTV);
        return this;
    }

    public DialogsBuilder setButtonsTextColor(int color) throws WrongDialogsBuilderStateException {
        setLeftButtonTextColor(color);
        setRightButtonTextColor(color);
        return this;
    }

    public DialogsBuilder setTitleTextColor(int color) throws WrongDialogsBuilderStateException {
        setTextColorForTextView(color, titleTV);
        return this;
    }

    public DialogsBuilder setDescriptionTextColor(int color) throws WrongDialogsBuilderStateException {
        setTextColorForTextView(color, descriptionTV);
        return this;
    }

    /**
     * Setting fonts
     */

    public DialogsBuilder setDialogTextFont(Typeface typeface) throws WrongDialogsBuilderStateException{
        // Each font setter runs its own cantChange check, so with a custom layout the first call
        // throws and the rest are not reached.
        setTitleFont(typeface);
        setDescriptionFont(typeface);
        setLeftButtonFont(typeface);
        setRightButtonFont(typeface);

        return this;
    }

    public DialogsBuilder setTitleFont(Typeface typeface) throws WrongDialogsBuilderStateException{
        setFontForTextView(typeface, titleTV);
        return this;
    }

    public DialogsBuilder setDescriptionFont(Typeface typeface) throws WrongDialogsBuilderStateException{
        setFontForTextView(typeface, descriptionTV);
        return this;
    }

    public DialogsBuilder setLeftButtonFont(Typeface typeface) throws WrongDialogsBuilderStateException{
        setFontForTextView(typeface, leftButtonTV);
        return this;
    }

    public DialogsBuilder setRightButtonFont(Typeface typeface) throws WrongDialogsBuilderStateException{
        setFontForTextView(typeface, rightButtonTV);
        return this;
    }

    /**
     * Covers the same buttons as setButtonsTextColor plus the title and description. The left
     * button is handled first, so a custom layout throws there.
     */
    public DialogsBuilder setDialogTextColor(int color) throws WrongDialogsBuilderStateException {
        setLeftButtonTextColor(color);
        setRightButtonTextColor(color);
        setTitleTextColor(color);
        setDescriptionTextColor(color);
        return this;
    }

    public void setTextColorForTextView(int color, TextView textView) throws WrongDialogsBuilderStateException {
        if (cantChange()) {
            return;
        }

        textView.setTextColor(color);
    }

    protected void setFontForTextView(Typeface typeface, TextView textView) {
        if (cantChange()) {
            return;
        }

        // A null typeface is ignored, and the view keeps its current font.
        if (typeface == null) {
            return;
        }

        textView.setTypeface(typeface);
    }

    protected void setTextIntoTextView(Integer resID, TextView textView) throws WrongDialogsBuilderStateException {
        if (cantChange()) {
            return;
        }

        // Null and non-positive ids leave the text unchanged. For example, setTitle(0) does
        // nothing, while a real string id loads that string.
        if (resID == null) {
            return;
        } else if (resID <= 0) {
            return;
        }

        textView.setText(resID);
    }

    protected void setTextIntoTextView(String text, TextView textView) throws WrongDialogsBuilderStateException {
        if (cantChange()) {
            return;
        }

        // Only null is skipped; any other string, including an empty one, replaces the current
        // text.
        if (text == null) {
            return;
        }

        textView.setText(text);
    }

    public DialogsBuilder setButtonsCallback(DialogCallback callback) throws WrongDialogsBuilderStateException {
        setDialogCallback(callback, leftButtonTV, rightButtonTV);

        return this;
    }

    public DialogsBuilder setLeftButtonCallback(DialogCallback callback) throws WrongDialogsBuilderStateException {
        setDialogCallback(callback, leftButtonTV, null);

        return this;
    }

    public DialogsBuilder setRightButtonCallback(DialogCallback callback) throws WrongDialogsBuilderStateException {
        setDialogCallback(callback, null, rightButtonTV);

        return this;
    }

    /**
     * Installs a listener on each non-null button. The left button reports false and the right
     * reports true, and each dismisses the dialog after the callback returns.
     */
    protected void setDialogCallback(DialogCallback callback, View leftButton, View rightButton) throws WrongDialogsBuilderStateException {
        if (cantChange()) {
            return;
        }

        // A null callback keeps the existing listener, which after buildDefaultDialog is the
        // dismiss-only one.
        if (callback == null) {
            return;
        }

        if (leftButton != null) {
            leftButton.setOnClickListener(v -> {
                callback.buttonPressed(false);
                dialog.dismiss();
            });
        }

        if (rightButton != null) {
            rightButton.setOnClickListener(v -> {
                callback.buttonPressed(true);
                dialog.dismiss();
            });
        }
    }

    //Error handling

    private final boolean cantChange() throws WrongDialogsBuilderStateException {
        // With no dialog there is nothing to edit, so setters return quietly instead of throwing.
        if (dialog == null) {
            return true;
        }

        // Throws for a custom layout because the cached fields point at views from the replaced
        // default layout, or are null if buildDefaultDialog never ran.
        if (hasCustomLayout) {
            throw new WrongDialogsBuilderStateException();
        }

        return false;
    }

    /**
     * Static builder methods
     */

    public static Dialog buildDefaultDialog(Context context) {
        // Returns null when the context is null or a finishing Activity.
        return new DialogsBuilder(context).buildDefaultDialog().build();
    }

    /**
     * The layout gets no listeners wired here. With layoutRes of zero or less, the dialog is
     * returned with no content view set.
     */
    public static Dialog buildCustomDialog(Context context, int layoutRes) {
        return new DialogsBuilder(context)
                .setCustomLayoutRes(layoutRes)
                .build();
    }

    public static Dialog buildDefaultDialog(Context context,
                                            String title,
                                            String description,
                                            String leftButtonText,
                                            String rightButtonText,
                                            DialogCallback leftButtonCallback,
                                            DialogCallback rightButtonCallback) {
        // Null strings and null callbacks keep the layout defaults. For example, a null
        // leftButtonCallback leaves a left button that only dismisses the dialog.
        return new DialogsBuilder(context)
                .buildDefaultDialog()
                .setTitle(title)
                .setDescription(description)
                .setLeftButtonText(leftButtonText)
                .setRightButtonText(rightButtonText)
                .setLeftButtonCallback(leftButtonCallback)
                .setRightButtonCallback(rightButtonCallback)
                .build();
    }

    public static Dialog buildDefaultDialog(Context context,
                                            Integer titleResID,
                                            Integer descriptionResID,
                                            Integer leftButtonTextResID,
                                            Integer rightButtonTextResID,
                                            DialogCallback leftButtonCallback,
                                            DialogCallback rightButtonCallback) {
        // Runs the same chain with resource ids. Null or non-positive ids keep the layout's
        // default text.
        return new DialogsBuilder(context)
                .buildDefaultDialog()
                .setTitle(titleResID)
                .setDescription(descriptionResID)
                .setLeftButtonText(leftButtonTextResID)
                .setRightButtonText(rightButtonTextResID)
                .setLeftButtonCallback(leftButtonCallback)
                .setRightButtonCallback(rightButtonCallback)
                .build();
    }

    //Callbacks

    public interface DialogCallback {
        /**
         * isRightButton is true for the right button and false for the left, matching the
         * listeners set in setDialogCallback.
         */
        void buttonPressed(boolean isRightButton);
    }

    /**
     * Tells whether a custom layout is currently installed, which lets callers avoid the typed
     * setters that would throw.
     */
    public boolean hasCustomLayout() {
        return hasCustomLayout;
    }
}
