/*
 * Holds shared constant values: two 30-second network timeouts and two permission sets meant to be
 * requested together.
 */
package beta.framework.android.constants;

import android.Manifest;

/**
 * Framework-wide constants.
 */
public final class Constants {

    /**
     * Default OkHttp connect timeout, in seconds.
     */
    public static final Long CONNECT_TIMEOUT = 30L;

    /**
     * Default OkHttp read timeout, in seconds.
     */
    public static final Long READ_TIMEOUT = 30L;

    /**
     * Both storage permissions, read and write, are asked for as one set.
     */
    public static final String[] STORAGE_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Holds the same two storage permissions as STORAGE_PERMISSIONS, with CAMERA first.
     */
    public static final String[] CAMERA_AND_STORAGE_PERMISSION = {
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Private so the class can't be instantiated; it only holds static values.
     */
    private Constants() {
    }
}
