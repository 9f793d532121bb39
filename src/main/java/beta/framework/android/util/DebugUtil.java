/*
 * Thin wrapper that sends messages to Logcat at debug level.
 */
package beta.framework.android.util;

import android.util.Log;

/**
 * Debug logging helper.
 */
public class DebugUtil {

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
