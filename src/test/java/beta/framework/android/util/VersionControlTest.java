/*
 * Robolectric tests for VersionControl: how version strings compare, how a required minimum
 * version is stored and announced by broadcast, and how the store page is opened. Each test resets
 * the app with TestSupport.reset, whose app version is "1.0", and reads the results back from the
 * shadow application's broadcast and started-activity records.
 */
package beta.framework.android.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import support.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class VersionControlTest {

    @Test
    public void requiredVersionIsStoredAndNewerOneAsksForUpdate() {
        Application app = TestSupport.reset(); // the app's version is "1.0"
        // compareVersions(a, b) is true only when a is newer than b; equal versions give false.
        assertTrue(VersionControl.compareVersions("2.1.0", "1.0"));
        assertFalse(VersionControl.compareVersions("1.0", "1.0"));
        assertTrue(VersionControl.compareVersions("2.0", "1.10")); // part by part, not joined digits
        assertFalse(VersionControl.compareVersions("1.10", "2.0"));
        // Null and non-numeric versions give false.
        assertFalse(VersionControl.compareVersions(null, "1.0"));
        assertFalse(VersionControl.compareVersions("beta", "1.0"));

        // A minimum below the app's version passes, leaves the version valid and sends no
        // broadcast.
        assertTrue(VersionControl.checkVersion("0.9"));
        assertFalse(VersionControl.isVersionInvalid());
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());

        // A minimum above "1.0" fails: it is stored, the version is marked invalid and an update
        // broadcast goes out.
        assertFalse(VersionControl.checkVersion("1.1"));
        assertEquals("1.1", SharedPreferencesManager.getMinAppVersion());
        assertTrue(VersionControl.isVersionInvalid());
        assertEquals("broadcast_update_app_version", shadowOf(app).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void openGpUsesStoreAppElseWebPage() {
        Application app = TestSupport.reset();
        // No activity resolves the market intent yet, so the web page of the app is opened.
        VersionControl.openGP();
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.e.schulte"), web.getData());

        // A resolve entry for a store activity, registered below for the market intent.
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.name = "StoreActivity";
        store.activityInfo.applicationInfo = new ApplicationInfo();
        store.activityInfo.packageName = store.activityInfo.applicationInfo.packageName = "com.android.vending";
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.e.schulte"));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(market, store);
        // Now the market intent resolves, so it is opened with its component set to the store
        // activity found.
        VersionControl.openGP();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(market.getData(), opened.getData());
        assertEquals("com.android.vending", opened.getComponent().getPackageName());
        assertEquals("StoreActivity", opened.getComponent().getClassName());
    }
}
