/*
 * Keeps an auth token and a minimum app version as strings in one private preferences file, opened
 * on first use and cached in a static field; missing keys read back as null.
 */
package beta.framework.android.util;

import android.content.Context;
import android.content.SharedPreferences;

import beta.framework.android.FrameworkLoader;

public class SharedPreferencesManager {

	private static final String TAG = "SharedPreferences";

	// Shared preferences file name
	private static final String SHARED_PREFERENCES = "shared_preferences";

	private static SharedPreferences sharedPreferences;

	/**
	 * Needs FrameworkLoader's context to be available at the first call; after that the cached
	 * instance is returned.
	 */
	protected static SharedPreferences SP() {
		if (sharedPreferences == null) {
			sharedPreferences = FrameworkLoader.getContext().getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
		}
		return sharedPreferences;
	}

	public static String getAuthToken() {
		return SP().getString("bundle_key_token", null);
	}

	public static void putAuthToken(String token) {
		// apply() updates memory at once and writes to disk in the background, so a following
		// getAuthToken already sees the value; a null token removes the key.
		SP().edit().putString("bundle_key_token", token).apply();
	}

	public static void setMinAppVersion(String appVersion) {
		SP().edit().putString("bundle_key_min_app_version", appVersion).apply();
	}

	public static String getMinAppVersion() {
		return SP().getString("bundle_key_min_app_version", null);
	}



}
