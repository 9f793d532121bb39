package beta.framework.android.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import beta.framework.android.FrameworkLoader;

/**
 * Network state helpers. Needs the ACCESS_NETWORK_STATE permission.
 */
public class InternetUtils {

    /**
     * True when the active network is connected.
     */
    public static boolean isAnyNetworkEnabled() {
        ConnectivityManager manager = (ConnectivityManager) FrameworkLoader.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
