/*
 * Hosts a CustomGalleryView for picking media. The media type is read from the launching intent's
 * bundle extras, and the view gets a content helper that loads images from file paths. The view's
 * callbacks become activity behaviour: each pick report replaces the stored set and, when not
 * null, sets the result to a list of the picked entries. Back presses go to onBackPressed, and
 * image clicks go to openDialog.
 */
package beta.framework.android.gallery.gallery;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import beta.framework.android.R;
import beta.framework.android.gallery.view.CustomGalleryView;
import beta.framework.android.util.UIUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

public class GalleryActivity extends Activity {

    private int mediaType = CustomGalleryView.ALL_MEDIA;
    protected CustomGalleryView customGalleryView;
    private HashSet<PhotoEntry> pickedPhotos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_activity);
        Intent intent = getIntent();
        // Arguments are unpacked first so that setMediaType below sees the requested type.
        unpackArgs(intent.getBundleExtra("bundle_extras"));
        customGalleryView = findViewById(R.id.custom_gallery);
        customGalleryView.setMediaType(mediaType);
        customGalleryView.setContentHelper(new MContentHelper());
        customGalleryView.setGalleryListener(new CustomGalleryView.GalleryListener() {
            @Override
            public void onItemsPicked(final HashSet<PhotoEntry> pickedItems) {
                // The set is stored before the null check, so a null report clears it but keeps
                // any earlier result data.
                pickedPhotos = pickedItems;
                if (pickedItems == null) {
                    return;
                }

                Intent data = new Intent();
                // The list follows the HashSet's iteration order, not the order in which items
                // were picked.
                data.putExtra("gallery_data", new ArrayList(pickedItems));
                setResult(RESULT_OK, data);

            }

            @Override
            public void backPressed() {
                GalleryActivity.this.backPress();
            }

            @Override
            public void onImageClicked(final PhotoEntry photoEntry) {
                GalleryActivity.this.openDialog();
            }
        });


    }

    private void unpackArgs(Bundle bundleArgs) {
        if (bundleArgs == null) {
            return;
        }
        // A bundle without "type_args" keeps the default of 3.
        mediaType = bundleArgs.getInt("type_args", mediaType);
    }

    private void backPress() {
        onBackPressed();
    }

    private void openDialog() {

    }

    private class MContentHelper extends CustomGalleryView.GalleryContentHelper {
        @Override
        public void setPhoto(ImageView imageView, String path) {
            if (imageView == null) {
                return;
            }
            // Picasso takes file uris, not bare paths.
            UIUtils.loadImage(GalleryActivity.this, imageView, Uri.fromFile(new File(path)).toString());
        }
    }
}
