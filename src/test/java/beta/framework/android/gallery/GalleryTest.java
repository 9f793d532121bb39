/*
 * Robolectric tests for the gallery's MediaController, its recycler adapter, the custom gallery
 * view and GalleryActivity, all run against an in-memory content provider registered under the
 * "media" authority. Media.add fills a static row list, writing a small PNG for relative file
 * names. Media.query filters, sorts and reorders those rows into whatever projection the caller
 * asks for. setUp clears MediaController's static instance and album fields, Picasso's singleton
 * and the provider rows, so each test starts with nothing loaded. Loads run on AsyncWorker, so
 * tests either drain its queue or wait for the controller's callback before asserting album names
 * and dates.
 */
package beta.framework.android.gallery;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import beta.framework.android.R;
import beta.framework.android.gallery.gallery.AlbumEntry;
import beta.framework.android.gallery.gallery.BaseGalleryRecyclerAdapter;
import beta.framework.android.gallery.gallery.GalleryActivity;
import beta.framework.android.gallery.gallery.MediaController;
import beta.framework.android.gallery.gallery.MediaQuery;
import beta.framework.android.gallery.gallery.PhotoEntry;
import beta.framework.android.gallery.view.CustomGalleryView;
import beta.framework.android.ui.fragments.PhotoPickerTest;
import beta.framework.android.util.async.AsyncWorker;

import com.squareup.picasso.Picasso;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import support.TestSupport;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    /**
     * Stands in for the MediaStore: rows {isVideo, _id, bucket_id, bucket name, _data, datetaken,
     * orientation or duration}, served in the MediaQuery column order, sorted only when asked.
     */
    public static class Media extends ContentProvider {
        /**
         * Shared with PhotoPickerTest and cleared in both setUps. Each row holds the kind flag at
         * index 0 and the date at index 5, which is the value the sort uses.
         */
        public static final List<Object[]> ROWS = new ArrayList<>();
        /**
         * Counts every call, including those answered with null, so a test can show that the
         * provider was never read.
         */
        static volatile int queries;
        /**
         * While set, photo queries return null instead of a cursor, but video queries still
         * answer.
         */
        static volatile boolean noPhotos;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            queries++;
            // The kind comes from the uri path, so the video and images EXTERNAL_CONTENT_URI
            // values that add returns select their own rows.
            boolean video = uri.getPath().contains("video");
            if (noPhotos && !video) {
                return null;
            }
            // A numeric last segment, such as the id at the end of a uri from add, limits the
            // result to the row with that _id. Any other segment returns every row of the kind.
            String id = uri.getLastPathSegment();
            // Row values after the kind flag follow the MediaQuery projection order, so a column's
            // index in that projection plus one is its slot in the row.
            List<String> columns = Arrays.asList(video ? MediaQuery.VIDEO_PROJECTION : MediaQuery.PHOTOS_PROJECTION);
            List<Object[]> rows = ROWS.stream().filter(row -> row[0].equals(video)
                    && (!id.matches("\\d+") || row[1].toString().equals(id))).collect(Collectors.toList());
            // Only this exact order string sorts; any other keeps insertion order. For example,
            // dates 100, 500, 300 come back as 500, 300, 100.
            if ("datetaken DESC".equals(order)) {
                rows.sort((a, b) -> Long.compare((Long) b[5], (Long) a[5]));
            }
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] row : rows) {
                Object[] out = new Object[projection.length];
                for (int i = 0; i < out.length; i++) {
                    // Each requested column is copied from its row slot, so callers may ask for
                    // any subset of columns in any order.
                    out[i] = row[columns.indexOf(projection[i]) + 1];
                }
                cursor.addRow(out);
            }
            return cursor;
        }

        /**
         * Relative names become real 4x4 PNG files under the app's files dir so images can
         * actually be decoded. Absolute, empty or null names are stored unchanged and have no file
         * behind them. The last value is stored as given, for photos and videos alike. The
         * returned uri ends in the id, which query matches against _id.
         */
        public static Uri add(Application app, boolean video, int id, int bucket, String name, String file, long date, long orientation) {
            String path = file;
            if (file != null && !file.isEmpty() && !file.startsWith("/")) {
                path = new File(app.getFilesDir(), file).getPath();
                try (FileOutputStream out = new FileOutputStream(path)) {
                    Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
                } catch (Exception e) {
                    // A failed write fails the test at setup instead of later, at a missing image.
                    throw new AssertionError(e);
                }
            }
            ROWS.add(new Object[]{video, id, bucket, name, path, date, orientation});
            return Uri.withAppendedPath(video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + id);
        }

        /**
         * Only query is exercised; the other provider operations return neutral values.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private Application app;

    @Before
    public void setUp() {
        app = TestSupport.reset();
        // These static fields outlive a test, so they are set to null before each one.
        for (String name : new String[]{"instance", "allPhotoAlbums", "allVideoAlbums", "allPhotoAlbum", "allVideoAlbum", "allMediaAlbum"}) {
            TestSupport.setStatic(MediaController.class, name, null);
        }
        // This list is cleared in place rather than nulled.
        MediaController.mediaAlbumsSorted.clear();
        TestSupport.setStatic(Picasso.class, "singleton", null);
        Media.ROWS.clear();
        Media.queries = 0;
        Media.noPhotos = false;
        // Registers Media under the authority used by the MediaStore content uris that add
        // returns.
        Robolectric.setupContentProvider(Media.class, "media");
    }

    /**
     * Appends each bucket name with a trailing comma, e.g. "All Photos,Camera,", so one assertion
     * checks both order and count.
     */
    private static String names(List<AlbumEntry> albums) {
        StringBuilder s = new StringBuilder();
        albums.forEach(album -> s.append(album.getBucketName()).append(','));
        return s.toString();
    }

    private static String dates(AlbumEntry album) {
        StringBuilder s = new StringBuilder();
        // Video entries get "v" plus their orientation value. A video at date 400 stored with
        // 125400 yields "400v125,", so the controller reports that value divided by 1000.
        album.getPhotos().forEach(e -> s.append(e.getDateTaken()).append(e.isVideo() ? "v" + e.getOrientation() : "").append(','));
        return s.toString();
    }

    private boolean broadcast(String action) {
        // The broadcast list is never cleared within a test, so a match can come from any earlier
        // load in it.
        return shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> action.equals(i.getAction()));
    }

    /**
     * Waits for the loads queued so far: AsyncWorker runs its tasks one after another.
     */
    private static void drain() {
        AtomicBoolean done = new AtomicBoolean();
        // Because tasks run in order, this empty task's result callback fires only after every
        // task posted before it has finished.
        AsyncWorker.createAndPost(() -> null, result -> done.set(true));
        TestSupport.waitFor(done::get);
    }

    private static ArrayList<AlbumEntry> load(AtomicReference<ArrayList<AlbumEntry>> ready, Runnable start) {
        // Clearing the reference first makes the wait end on this start's delivery rather than on
        // a value left by an earlier one; the callback set on the controller must fill ready.
        ready.set(null);
        start.run();
        TestSupport.waitFor(() -> ready.get() != null);
        return ready.get();
    }

    @Test
    public void albumsOfPhotosVideosAndBothNewestFirst() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Media.add(app, false, 2, 20, "Screens", "/s/2.jpg", 300, 0);
        Media.add(app, false, 1, 10, "Camera", "/c/1.jpg", 100, 90);
        Media.add(app, false, 3, 10, "Camera", "/c/3.jpg", 500, 0);
        // Rows with a null or empty path never appear below: neither photo date 600 nor video date
        // 700 is in any album.
        Media.add(app, false, 4, 20, "Screens", null, 600, 0);
        Media.add(app, true, 11, 30, "Movies", "/m/11.mp4", 400, 125400);
        Media.add(app, true, 12, 30, "Movies", "", 700, 1000);

        // The constructor loads both kinds and merges them by date.
        MediaController mc = MediaController.get();
        drain();
        assertTrue(broadcast(MediaController.GALLERY_UPDATED));
        List<AlbumEntry> all = mc.getMediaAlbumsSorted();
        assertEquals("All Media,All Photos,Camera,Screens,All Videos,Movies,", names(all));
        // Photos and videos are merged newest first: 500, the video at 400, 300, then 100.
        assertEquals("500,400v125,300,100,", dates(all.get(0)));
        assertEquals(500, all.get(0).getCoverPhoto().getDateTaken());

        AtomicReference<ArrayList<AlbumEntry>> ready = new AtomicReference<>();
        mc.setCallback(ready::set);
        // Argument 1 asks for photos only; the albums arrive through the callback and a
        // photo-specific broadcast is sent.
        ArrayList<AlbumEntry> photos = load(ready, () -> mc.loadGallery(1));
        assertEquals("All Photos,Camera,Screens,", names(photos));
        assertEquals("500,300,100,", dates(photos.get(0)));
        assertEquals("500,100,", dates(photos.get(1)));
        // Camera's second entry is date 100, the row added with orientation 90.
        assertEquals(90, photos.get(1).getPhotos().get(1).getOrientation());
        assertTrue(broadcast(MediaController.PHOTO_GALLERY_UPDATED));

        ArrayList<AlbumEntry> videos = load(ready, () -> mc.loadGallery(2));
        assertEquals("All Videos,Movies,", names(videos));
        assertTrue(broadcast(MediaController.VIDEO_GALLERY_UPDATED));

        // A change in the MediaStore reloads the last requested kind.
        Media.add(app, true, 13, 30, "Movies", "/m/13.mp4", 800, 2000);
        // Index 1 of the reloaded video list is Movies, where the new entry stored with 2000 shows
        // as v2, ahead of the older 400v125.
        assertEquals("800v2,400v125,", dates(load(ready, () -> app.getContentResolver()
                .notifyChange(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null)).get(1)));
    }

    @Test
    public void nothingIsReadWithoutPermission() {
        Media.add(app, false, 1, 10, "Camera", "/c/1.jpg", 100, 0);
        MediaController mc = MediaController.get();
        drain();
        AtomicReference<ArrayList<AlbumEntry>> ready = new AtomicReference<>();
        mc.setCallback(ready::set);
        assertTrue(load(ready, () -> mc.loadGallery(1)).isEmpty());
        assertTrue(mc.getMediaAlbumsSorted().isEmpty());
        // Zero queries shows that the permission check comes before any provider access, both in
        // the constructor's load and in loadGallery.
        assertEquals(0, Media.queries);
    }

    @Test
    public void combinedLoadWithoutPhotoCursorLeavesHandedOutListsAlone() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Media.add(app, false, 1, 10, "Camera", "/c/1.jpg", 100, 0);
        Media.add(app, true, 11, 30, "Movies", "/m/11.mp4", 400, 1000);
        // The first combined load sees a null photo cursor, so it yields only the video albums.
        Media.noPhotos = true;
        MediaController mc = MediaController.get();
        drain();
        assertTrue(broadcast(MediaController.GALLERY_UPDATED));
        List<AlbumEntry> first = mc.getMediaAlbumsSorted();
        assertEquals("All Media,All Videos,Movies,", names(first));
        Media.noPhotos = false;
        // Argument 3 reloads both kinds, and the photo rows now answer.
        mc.loadGallery(3);
        drain();
        assertEquals("All Media,All Photos,Camera,All Videos,Movies,", names(mc.getMediaAlbumsSorted()));
        // The list handed out earlier still holds the old albums, and its All Media holds only the
        // video stored with 1000. The reload therefore publishes new lists instead of changing
        // ones already returned.
        assertEquals("All Media,All Videos,Movies,", names(first));
        assertEquals("400v1,", dates(first.get(0)));
    }

    @Test
    public void missingListsShowTheEmptyRowAndViewBuiltInCodeWorks() {
        ArrayList<PhotoEntry> nullPhoto = new ArrayList<>(Arrays.asList((PhotoEntry) null));
        StringBuilder rows = new StringBuilder();
        // Builds one adapter with no list at all and one with a single null entry, and renders
        // position 0 in states 1 and 2 of each.
        for (ArrayList<PhotoEntry> photos : Arrays.asList(null, nullPhoto)) {
            BaseGalleryRecyclerAdapter adapter = new BaseGalleryRecyclerAdapter(app, null, photos);
            adapter.setContentHelper(new CustomGalleryView.GalleryContentHelper());
            for (int state = 1; state <= 2; state++) {
                adapter.changeState(state);
                BaseGalleryRecyclerAdapter.BaseVH row = adapter.onCreateViewHolder(new FrameLayout(app), adapter.getItemViewType(0));
                adapter.onBindViewHolder(row, 0);
                rows.append(row.getClass().getSimpleName()).append(',');
            }
        }
        // With no list, both states show the empty row. With the one-element list, state 1 still
        // shows it, while state 2 binds a photo row for the null entry without throwing.
        assertEquals("EmptyVH,EmptyVH,EmptyVH,PhotoVH,", rows.toString());

        CustomGalleryView view = new CustomGalleryView(app);
        view.setContentHelper(new CustomGalleryView.GalleryContentHelper());
        view.setMediaType(CustomGalleryView.PHOTOS);
        // Once the view has a content helper and a media type, its recycler has an adapter.
        assertNotNull(((RecyclerView) view.findViewById(R.id.gallery_recycler)).getAdapter());
    }

    private static void settle() {
        // Runs main-looper tasks due within the next 100 ms of fake time, so posted layout and
        // image work can finish.
        shadowMainLooper().idleFor(Duration.ofMillis(100));
    }

    private static View item(RecyclerView recycler, int position) {
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String titles(RecyclerView recycler) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < recycler.getChildCount(); i++) {
            // Children without an album title, such as photo cells, show as "-".
            TextView title = recycler.getChildAt(i).findViewById(R.id.title_album);
            s.append(title == null ? "-" : title.getText()).append(',');
        }
        return s.toString();
    }

    private GalleryActivity openGallery() {
        Bundle args = new Bundle();
        // Type 1 inside the "bundle_extras" bundle makes the activity list the photo albums the
        // wait below expects.
        args.putInt("type_args", 1);
        Intent intent = new Intent(app, GalleryActivity.class).putExtra("bundle_extras", args);
        GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        RecyclerView recycler = activity.findViewById(R.id.gallery_recycler);
        // Settles the looper on every check until exactly the three photo album titles are on
        // screen.
        TestSupport.waitFor(() -> {
            settle();
            return titles(recycler).equals("All Photos,Camera,Screens,");
        });
        return activity;
    }

    @Test
    public void pickPhotosInTheGallery() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Relative names, so real PNG files exist for Picasso to load and for the result path
        // checked later.
        Media.add(app, false, 1, 10, "Camera", "a.png", 300, 0);
        Media.add(app, false, 2, 10, "Camera", "b.png", 200, 0);
        Media.add(app, false, 3, 20, "Screens", "c.png", 100, 0);

        GalleryActivity activity = openGallery();
        RecyclerView recycler = activity.findViewById(R.id.gallery_recycler);
        TextView count = activity.findViewById(R.id.count);
        // Thumbnails come from the files through Picasso.
        ImageView cover = item(recycler, 0).findViewById(R.id.iv_album);
        TestSupport.waitFor(() -> {
            settle();
            return cover.getDrawable() != null;
        });
        // Opening Camera replaces the albums with its two photo cells, which have no album titles.
        item(recycler, 1).performClick();
        settle();
        assertEquals("-,-,", titles(recycler));
        item(recycler, 0).findViewById(R.id.iv_pick).performClick();
        // Picking toggles. Picking both cells and then tapping the second again leaves one pick:
        // a.png, the newest at position 0.
        item(recycler, 1).findViewById(R.id.iv_pick).performClick();
        assertEquals("2", count.getText().toString());
        item(recycler, 1).findViewById(R.id.iv_pick).performClick();
        assertEquals("1", count.getText().toString());

        // Back returns from the album to the album list without finishing the activity.
        activity.findViewById(R.id.back).performClick();
        settle();
        assertEquals("All Photos,Camera,Screens,", titles(recycler));
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.enter).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        // The result crosses processes as a parcel and reaches the picker fragment's getPhotos.
        Parcel parcel = Parcel.obtain();
        // Round-tripping through a Parcel checks that the picked entries survive serialization.
        shadowOf(activity).getResultIntent().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent data = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        PhotoPickerTest.Picker picker = new PhotoPickerTest.Picker();
        // Only onChoosePhotoCustom sets photos, so this request code is routed there and on to
        // getPhotos.
        picker.onActivityResult(106, Activity.RESULT_OK, data);
        assertEquals(1, picker.photos.size());
        // The path is the one Media.add wrote for a.png.
        assertEquals(new File(app.getFilesDir(), "a.png").getPath(), picker.photos.get(0).getPath());
        assertTrue(picker.photos.get(0).isPicked);

        // Done with nothing picked just closes.
        GalleryActivity empty = openGallery();
        empty.findViewById(R.id.enter).performClick();
        assertTrue(empty.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(empty).getResultCode());
        assertNull(shadowOf(empty).getResultIntent());
    }
}
