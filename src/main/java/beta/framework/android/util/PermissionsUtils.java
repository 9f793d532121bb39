/*
 * Checks runtime permissions and asks for the missing ones from a fragment or an activity. Both
 * checkAndRequestPermissions overloads use gatherNotGrantedPermissions to find what is still
 * denied, request only those, and return true only when nothing is missing. The answer arrives
 * later in the caller's onRequestPermissionsResult under the given request code, where allGranted
 * can read it.
 */
package beta.framework.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;

import java.util.ArrayList;

public class PermissionsUtils {

    /**
     * True only when every listed permission is granted; null arguments give false, while an empty
     * array gives true because the loop never runs.
     */
    public static boolean mCheckPermissions(Context context, String[] permissions) {
        if (context == null || permissions == null) {
            return false;
        }
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * A false return means either bad input (a null fragment or context, or a null or empty array)
     * or that a request has just been started; in the second case the caller waits for the result
     * callback.
     */
    public static boolean checkAndRequestPermissions(@Nullable Fragment fragment, String[] permissions, int requestCode) {
        if (fragment == null || fragment.getContext() == null
                || permissions == null || permissions.length == 0) {
            return false;
        }
        ArrayList<String> notGrantedPermissions = gatherNotGrantedPermissions(fragment.getContext(), permissions);
        if (notGrantedPermissions == null) {//context error occurred
            return false;
        } else if (notGrantedPermissions.size() == 0) {//all permissions are already granted
            return true;
        }
        // Only the missing permissions are asked for: with two of three already granted, the
        // request holds one name. The result is delivered to this fragment's callback.
        fragment.requestPermissions(
                notGrantedPermissions.toArray(new String[notGrantedPermissions.size()]),
                requestCode
        );
        return false;
    }


    public static boolean checkAndRequestPermissions(@Nullable Activity activity, String[] permissions, int requestCode) {
        if (activity == null || permissions == null || permissions.length == 0) {
            return false;
        }
        ArrayList<String> notGrantedPermissions = gatherNotGrantedPermissions(activity, permissions);
        if (notGrantedPermissions == null) {//context error occurred
            return false;
        } else if (notGrantedPermissions.size() == 0) {//all permissions are already granted
            return true;
        }
        // Goes through ActivityCompat so the request and its result are tied to this activity.
        ActivityCompat.requestPermissions(
                activity,
                notGrantedPermissions.toArray(new String[notGrantedPermissions.size()]),
                requestCode
        );
        return false;
    }

    /**
     * True when a permission request's answer grants every permission asked for; an empty answer
     * (a cancelled request) gives false.
     */
    public static boolean allGranted(int[] grantResults) {
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * @return ArrayList if success, otherwise returns null on Context or permissions null object reference
     */
    @Nullable
    private static ArrayList<String> gatherNotGrantedPermissions(Context context, String[] permissions) {
        if (context == null || permissions == null) {
            return null;
        }
        // Keeps the input order and any duplicates.
        ArrayList<String> notGrantedPermissions = new ArrayList<>();
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                notGrantedPermissions.add(permission);
            }
        }
        return notGrantedPermissions;
    }
}
