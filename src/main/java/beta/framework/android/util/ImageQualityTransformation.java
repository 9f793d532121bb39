package beta.framework.android.util;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that scales images wider than maxWidth down to it, keeping the aspect
 * ratio. Narrower images pass through unchanged.
 */
public class ImageQualityTransformation implements Transformation {

    private final int maxWidth;

    public ImageQualityTransformation(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int width = source.getWidth();
        if (maxWidth <= 0 || width <= maxWidth) {
            return source;
        }
        int height = Math.max(1, Math.round(source.getHeight() * (maxWidth / (float) width)));
        Bitmap result = Bitmap.createScaledBitmap(source, maxWidth, height, true);
        if (result != source) {
            source.recycle();
        }
        return result;
    }

    @Override
    public String key() {
        return "ImageQualityTransformation(maxWidth=" + maxWidth + ")";
    }
}
