package beta.framework.android.util;

import android.content.Context;
import android.widget.Toast;

import beta.framework.android.FrameworkLoader;

/**
 * Small general-purpose helpers.
 */
public class GeneralUtils {

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }

    /**
     * Null-safe equals: two nulls are equal, a null and a non-null are not.
     */
    public static boolean compareStrings(String first, String second) {
        return first == null ? second == null : first.equals(second);
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, int messageResId) {
        Toast.makeText(context, messageResId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Uses the application context from FrameworkLoader.
     */
    public static void showToast(String message) {
        showToast(FrameworkLoader.getContext(), message);
    }
}
