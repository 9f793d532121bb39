package beta.framework.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.InputStream;

/**
 * Bitmap decoding helpers.
 */
public class BitmapUtils {

    /**
     * Null when the stream can't be decoded.
     */
    public static Bitmap decodeStream(InputStream inputStream) {
        return BitmapFactory.decodeStream(inputStream);
    }

    /**
     * Decodes with inSampleSize = scale (values below 1 act as 1). Null on failure.
     */
    public static Bitmap decodeFile(File file, int scale) {
        if (file == null) {
            return null;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = Math.max(1, scale);
            return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
    }
}
