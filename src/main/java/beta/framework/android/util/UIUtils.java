/*
 * Static helpers for Android views. They convert between dp, sp and pixels, and load images into
 * ImageViews through Picasso. The Picasso loaders take an optional placeholder (-1 means none),
 * can try the cache first and fall back to the network, and can apply ImageQualityTransformation
 * with a maximum width. Other helpers show or hide the soft keyboard, measure the status and
 * navigation bars, tint a progress bar and decode local files synchronously. Each shorter overload
 * fills in defaults and delegates to the fullest overload of its kind.
 */
package beta.framework.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;

public class UIUtils {

    /**
     * applyDimension multiplies by the display density and the int cast truncates: 10 dp at
     * density 2.75 gives 27.5, returned as 27.
     */
    public static int convertDpToPx(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) dp,
                context.getResources().getDisplayMetrics());
    }
    /**
     * Works like convertDpToPx but uses scaledDensity, which includes the user's font size
     * setting.
     */
    public static int convertSpToPx(Context context, int sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, (float) sp,
                context.getResources().getDisplayMetrics());
    }

    /**
     * The inverse of convertDpToPx, also truncating: 100 px at density 3.0 gives 33.
     */
    public static int convertPxToDp(Context context, int px) {
        return (int) ((float) px / context.getResources().getDisplayMetrics().density);

    }


    /**
     * These overloads fill in -1 for no placeholder and false, which loads from the network
     * without the cache-first step.
     */
    public static void loadImage(final Context context, final ImageView imageView, final String imageLink) {
        loadImage(context, imageView, imageLink, -1, false);
    }

    public static void loadImage(final Context context, final ImageView imageView, final String imageLink, final int placeholder) {
        loadImage(context, imageView, imageLink, placeholder, false);
    }

    public static void loadImage(final Context context, final ImageView imageView, final String imageLink, final boolean isLoadCache) {
        loadImage(context, imageView, imageLink, -1, isLoadCache);
    }

    public static void loadImage(final Context context, final ImageView imageView, final String imageLink, final int placeholder, final boolean isLoadCache) {
        // Picasso rejects an empty path but accepts null, so an empty link becomes null and the
        // view shows the placeholder instead of the call throwing.
        final String finalImageLink = GeneralUtils.isNullOrEmpty(imageLink) ? null : imageLink;
        RequestCreator requestCreator = Picasso.with(context).load(finalImageLink);
        // -1 is the sentinel for no placeholder, and the same resource also serves as the error
        // image.
        if (placeholder != -1) {
            requestCreator.placeholder(placeholder)
                    .error(placeholder);
        }
        if (isLoadCache) {
            // OFFLINE makes Picasso answer from its caches only. On a miss, onError retries the
            // same request with isLoadCache false, which allows the network, so the retry goes
            // only one level deep.
            requestCreator.networkPolicy(NetworkPolicy.OFFLINE);
            requestCreator.into(imageView, new Callback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError() {
                    loadImage(context, imageView, imageLink, placeholder, false);
                }
            });
        } else {
            requestCreator.into(imageView);
        }

    }

    /**
     * Follows the same flow as the five-argument overload, but also reports to the caller's
     * callback.
     */
    public static void loadImage(final Context context, final ImageView imageView, final String imageLink, final int placeholder, final boolean isLoadCache, final Callback callback) {
        final String finalImageLink = GeneralUtils.isNullOrEmpty(imageLink) ? null : imageLink;
        RequestCreator requestCreator = Picasso.with(context).load(finalImageLink);
        if (placeholder != -1) {
            requestCreator.placeholder(placeholder)
                    .error(placeholder);
        }
        if (isLoadCache) {
            requestCreator.networkPolicy(NetworkPolicy.OFFLINE);
            // In cache mode the caller's callback gets onSuccess on a cache hit. A cache miss is
            // not reported as an error; the callback is passed to the network retry, whose own
            // outcome reaches it.
            requestCreator.into(imageView, new Callback() {
                @Override
                public void onSuccess() {
                    if (callback != null) {
                        callback.onSuccess();
                    }
                }

                @Override
                public void onError() {
                    loadImage(context, imageView, imageLink, placeholder, false, callback);
                }
            });
        } else {
            requestCreator.into(imageView, callback);
        }
    }

    /**
     * File loads skip both the empty-link handling and the cache-first retry.
     */
    public static void loadImage(final Context context, final ImageView imageView, final File imageFile, final int placeholder) {
        RequestCreator requestCreator = Picasso.with(context).load(imageFile);
        if (placeholder != -1) {
            requestCreator.placeholder(placeholder)
                    .error(placeholder);
        }
        requestCreator.into(imageView);
    }

    /**
     * The String overloads default to maxWidth 100, no placeholder, cache-first loading and no
     * callback.
     */
    public static void loadImageCutQuality(final Context context, final ImageView imageView, final String imageLink) {
        loadImageCutQuality(context, imageView, imageLink, 100, -1, true, null);
    }

    public static void loadImageCutQuality(final Context context, final ImageView imageView, final String imageLink, final int maxWidth) {
        loadImageCutQuality(context, imageView, imageLink, maxWidth, -1, true, null);
    }

    public static void loadImageCutQuality(final Context context, final ImageView imageView, final String imageLink, final int maxWidth, final int placeholder) {
        loadImageCutQuality(context, imageView, imageLink, maxWidth, placeholder, true, null);
    }

    public static void loadImageCutQuality(final Context context, final ImageView imageView, final String imageLink, final int maxWidth, final int placeholder, final Callback callback) {
        loadImageCutQuality(context, imageView, imageLink, maxWidth, placeholder, true, callback);
    }

    /**
     * Follows the same cache-first flow as loadImage, but applies an ImageQualityTransformation
     * built from maxWidth. The network retry passes the same maxWidth, so both attempts are
     * transformed alike.
     */
    public static void loadImageCutQuality(final Context context, final ImageView imageView, final String imageLink, final int maxWidth, final int placeholder, final boolean isLoadCache, final Callback callback) {
        final String finalImageLink = GeneralUtils.isNullOrEmpty(imageLink) ? null : imageLink;
        RequestCreator requestCreator = Picasso.with(context).load(finalImageLink);
        if (placeholder != -1) {
            requestCreator.placeholder(placeholder)
                    .error(placeholder);
        }
        requestCreator.transform(new ImageQualityTransformation(maxWidth));
        if (isLoadCache) {
            requestCreator.networkPolicy(NetworkPolicy.OFFLINE);
            requestCreator.into(imageView, new Callback() {
                @Override
                public void onSuccess() {
                    if (callback != null) {
                        callback.onSuccess();
                    }
                }

                @Override
                public void onError() {
                    loadImageCutQuality(context, imageView, imageLink, maxWidth, placeholder, false, callback);
                }
            });
        } else {
            requestCreator.into(imageView, callback);
        }
    }

    public static void loadImageCutQuality(final Context context, final ImageView imageView, final Uri imageUri, final int maxWidth) {
        Picasso.with(context).load(imageUri).transform(new ImageQualityTransformation(maxWidth)).into(imageView);
    }

    /**
     * Unlike the String and File overloads there is no -1 check here, so placeholder is always set
     * as both the placeholder and the error image.
     */
    public static void loadImageCutQuality(final Context context, final ImageView imageView, final Uri imageUri, final int maxWidth, final int placeholder) {
        Picasso.with(context).load(imageUri).transform(new ImageQualityTransformation(maxWidth))
                .placeholder(placeholder)
                .error(placeholder)
                .into(imageView);
    }

    /**
     * The File overloads default to maxWidth 100, no placeholder and no callback, and load without
     * any cache-first step.
     */
    public static void loadImageCutQuality(final Context context, final ImageView imageView, final File imageFile) {
        loadImageCutQuality(context, imageView, imageFile, 100, -1, null);
    }

    public static void loadImageCutQuality(final Context context, final ImageView imageView, final File imageFile, final Callback callback) {
        loadImageCutQuality(context, imageView, imageFile, 100, -1, callback);
    }

    public static void loadImageCutQuality(final Context context, final ImageView imageView, final File imageFile, final int maxWidth) {
        loadImageCutQuality(context, imageView, imageFile, maxWidth, -1, null);
    }

    public static void loadImageCutQuality(final Context context, final ImageView imageView, final File imageFile, final int maxWidth, final int placeholder) {
        loadImageCutQuality(context, imageView, imageFile, maxWidth, placeholder, null);
    }

    public static void loadImageCutQuality(final Context context, final ImageView imageView, final File imageFile, final int maxWidth, final Callback callback) {
        loadImageCutQuality(context, imageView, imageFile, maxWidth, -1, callback);
    }

    public static void loadImageCutQuality(final Context context, final ImageView imageView, final File imageFile, final int maxWidth, final int placeholder, final Callback callback) {
        RequestCreator creator = Picasso.with(context).load(imageFile);
        creator.transform(new ImageQualityTransformation(maxWidth));
        if (placeholder != -1) {
            creator.placeholder(placeholder)
                    .error(placeholder);
        }
        // Picks the into overload according to whether a callback was given.
        if (callback != null) {
            creator.into(imageView, callback);
        } else {
            creator.into(imageView);
        }
    }


    /**
     * Focus is requested first because the input method is shown for the focused view.
     * SHOW_IMPLICIT marks the request as not explicitly made by the user. Null arguments return
     * early, and any exception is ignored silently.
     */
    public static void showKeyboard(final EditText _editText, Activity act) {
        if (_editText == null || act == null) {
            return;
        }
        try {
            _editText.requestFocus();
            InputMethodManager mgr = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (mgr == null) return;
            mgr.showSoftInput(_editText, InputMethodManager.SHOW_IMPLICIT);
        } catch (Exception ex) {

        }
    }

    /**
     * The keyboard is hidden through the window token of the currently focused view, so nothing
     * happens when no view has focus. HIDE_NOT_ALWAYS leaves it open if it was shown with
     * SHOW_FORCED. A null activity throws inside the try, and the exception is only printed.
     */
    public static void hideKeyboard(Activity act) {
        try {
            InputMethodManager imm = (InputMethodManager) act.getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (imm == null) return;
            if (act.getCurrentFocus() == null) return;
            IBinder windowToken = act.getCurrentFocus().getWindowToken();
            if (windowToken != null) {
                imm.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Looks up the platform dimension by name. getIdentifier returns 0 when it does not exist, and
     * the height is then 0.
     */
    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        return 0;
    }



    /**
     * Compares the full display size with the size available to the app and returns the difference
     * in height. Example: a real size of 1080x2400 with 1080x2274 usable gives 126. When the bar
     * sits at the side only the widths differ, so showMenu is true yet 0 is returned.
     */
    public static int getNavBarHeight(Activity activity) {
        boolean showMenu;
        Display d = activity.getWindowManager().getDefaultDisplay();

        DisplayMetrics realDisplayMetrics = new DisplayMetrics();
        d.getRealMetrics(realDisplayMetrics);

        int realHeight = realDisplayMetrics.heightPixels;
        int realWidth = realDisplayMetrics.widthPixels;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        d.getMetrics(displayMetrics);

        int displayHeight = displayMetrics.heightPixels;
        int displayWidth = displayMetrics.widthPixels;

        showMenu = (realWidth - displayWidth) > 0 || (realHeight - displayHeight) > 0;

        return showMenu ? realHeight - displayHeight : 0;
    }

    /**
     * Only the indeterminate drawable is tinted. SRC_IN keeps its shape and alpha but replaces its
     * colour, and a null bar or drawable is ignored.
     */
    public static void setProgressBarColor(ProgressBar progressBar, int color) {
        if (progressBar == null) {
            return;
        }
        Drawable progressDrawable = progressBar.getIndeterminateDrawable();
        if (progressDrawable != null) {
            progressDrawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * A null or empty path returns without touching the view, and scale defaults to 1.
     */
    public static void loadLocalImage(ImageView imageView, String path) {
        if (GeneralUtils.isNullOrEmpty(path)) {
            return;
        }
        loadLocalImage(imageView, new File(path), 1);
    }

    public static void loadLocalImage(ImageView imageView, String path, int scale) {
        if (GeneralUtils.isNullOrEmpty(path)) {
            return;
        }
        loadLocalImage(imageView, new File(path), scale);
    }

    public static void loadLocalImage(ImageView imageView,File file) {
        loadLocalImage(imageView, file, 1);
    }

    /**
     * Decodes on the calling thread through BitmapUtils, unlike the Picasso loaders. A missing
     * file or a null bitmap leaves the view's current image in place.
     */
    public static void loadLocalImage(ImageView imageView,File file, int scale) {
        if (file == null || !file.exists()) {
            return;
        }
        Bitmap bitmap = BitmapUtils.decodeFile(file, scale);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }
}
