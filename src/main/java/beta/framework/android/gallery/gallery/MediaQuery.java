/*
 * Defines the columns read from the MediaStore image and video tables. The two arrays match
 * position for position except the last column.
 */
package beta.framework.android.gallery.gallery;

import android.provider.MediaStore;

/**
 * Column projections for the MediaStore queries in MediaController.
 */
public class MediaQuery {

    /**
     * ORIENTATION is last here, the slot PhotoEntry keeps as orientation for photos.
     */
    public static final String[] PHOTOS_PROJECTION = {
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DATE_TAKEN,
            MediaStore.Images.Media.ORIENTATION
    };

    /**
     * DURATION sits where the photo list has ORIENTATION, matching PhotoEntry's single slot for
     * either value.
     */
    public static final String[] VIDEO_PROJECTION = {
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.BUCKET_ID,
            MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.DATE_TAKEN,
            MediaStore.Video.Media.DURATION
    };
}
