/*
 * Loads the device's images and videos from MediaStore on a background worker, groups them into
 * albums by bucket, and publishes the results in static lists together with a broadcast and an
 * optional callback. loadGallery is the entry point: it cancels any running load, then runs
 * loadPhotos and/or loadVideos, and each of these builds a bucket album set led by a combined
 * album and passes it to a sendXUpdated method that swaps the shared fields. For all media, both
 * loads publish without broadcasting, and sortAlbums then orders each album newest first, merges
 * photos and videos into one combined album and broadcasts once. Content observers registered in
 * the constructor rerun the load for the last requested kind when the store changes, and
 * checkPhotos and checkVideos compare cached counts with live row counts.
 */
package beta.framework.android.gallery.gallery;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.util.SparseArray;

import beta.framework.android.FrameworkLoader;
import beta.framework.android.gallery.view.CustomGalleryView;
import beta.framework.android.util.async.AsyncWorker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Album state is static, so every instance, including the one made by get(), reads and replaces
 * the same lists; the instance fields hold only the last requested kind, the worker, the context
 * and the callback.
 */
public class MediaController {

    /**
     * Intent actions sent by sendMediaBroadcast, one per media kind; which one goes out depends on
     * mediaType when results are published, not on which load ran.
     */
    public static final String GALLERY_UPDATED = "repa_gallery_updated";
    public static final String PHOTO_GALLERY_UPDATED = "repa_photo_gallery_updated";
    public static final String VIDEO_GALLERY_UPDATED = "repa_video_gallery_updated";

    /**
     * Combined albums of the latest photo and video loads; null until a load finds at least one
     * row with a path, and set back to null by a load that finds none, including one run without
     * read permission.
     */
    private static AlbumEntry allPhotoAlbum;
    private static AlbumEntry allVideoAlbum;
    private static final String allPhotos = "All Photos";
    private static final String allVideos = "All Videos";
    private final static String allMedia = "All Media";
    private static AlbumEntry allMediaAlbum;

    /**
     * Published album lists: the combined album first, then one album per bucket in the order its
     * newest item appeared. Each load replaces the whole list instead of editing the old one.
     */
    public static ArrayList<AlbumEntry> allPhotoAlbums;
    public static ArrayList<AlbumEntry> allVideoAlbums;
    /**
     * Starts empty so getMediaAlbumsSorted has a list before the first all-media load finishes.
     */
    public static ArrayList<AlbumEntry> mediaAlbumsSorted = new ArrayList<>();

    /**
     * Bucket id to album lookup, replaced together with the matching list on each publish.
     */
    private SparseArray<AlbumEntry> photoAlbumsByBucketId;
    private SparseArray<AlbumEntry> videoAlbumsByBucketId;

    /**
     * Kind from the last loadGallery call; the content observers reload this kind, and
     * sendMediaBroadcast picks its action and list from it.
     */
    private int mediaType;
    private static final String TAG = MediaController.class.getSimpleName();
    private AsyncWorker<Void> asyncWorker;

    private Context context;

    private Callback callback;

    /**
     * volatile so the double-checked locking in get() never hands another thread a partly built
     * instance.
     */
    private static volatile MediaController instance;

    public static interface Callback {
        void onReady(ArrayList<AlbumEntry> result);
    }

    /**
     * Lazily creates the shared instance; creating it registers the observers and starts an
     * all-media load, so the first call does work beyond allocation.
     */
    public static MediaController get() {
        if (instance == null) {
            synchronized (MediaController.class) {
                if (instance == null) {
                    instance = new MediaController();
                }
            }
        }
        return instance;
    }

    /**
     * Needs FrameworkLoader to already hold a context. Each observer registration is wrapped
     * separately, so if one URI fails the others are still watched.
     */
    public MediaController() {
        context = FrameworkLoader.getContext();

        try {
            context.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, new GalleryObserverExternal());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            context.getContentResolver().registerContentObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI, true, new GalleryObserverInternal());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            context.getContentResolver().registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, new GalleryObserverExternal());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            context.getContentResolver().registerContentObserver(MediaStore.Video.Media.INTERNAL_CONTENT_URI, true, new GalleryObserverInternal());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Starts the first load as all media, which also sets mediaType, so observer-triggered
        // reloads cover both kinds until loadGallery is called with another type.
        update();
    }

    /**
     * Returns false with no cache or an empty cache; otherwise true only when the number of cached
     * photos equals the external image row count. Without read permission the count stays 0, so a
     * non-empty cache gives false. Example: 120 cached against 121 rows gives false.
     */
    public boolean checkPhotos() {
        if (MediaController.allPhotoAlbum == null) {
            return false;
        }

        if (MediaController.allPhotoAlbum.getPhotos().isEmpty()) {
            return false;
        }


        int cached = MediaController.allPhotoAlbum.getPhotos().size();
        Cursor cursor = null;
        int count = 0;

        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                // Projecting COUNT(_id) yields a single row whose first column is the image count,
                // so only that row is read.
                cursor = MediaStore.Images.Media.query(context.getContentResolver(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"COUNT(_id)"}, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToNext()) {
                        count += cursor.getInt(0);
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return cached == count;
    }

    /**
     * Same check as checkPhotos, made for videos against the external video table.
     */
    public boolean checkVideos() {
        if (MediaController.allVideoAlbum == null) {
            return false;
        }
        if (MediaController.allVideoAlbum.getPhotos().isEmpty()) {
            return false;
        }

        int cached = MediaController.allVideoAlbum.getPhotos().size();
        int count = 0;

        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                // The Images query helper is given the video URI here, so the count is of video
                // rows.
                Cursor cursor = MediaStore.Images.Media.query(context.getContentResolver(), MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{"COUNT(_id)"}, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToNext()) {
                        count += cursor.getInt(0);
                    }
                    cursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return cached == count;
    }

    /**
     * Called before each new load and from destroy; does nothing before the first load has been
     * posted.
     */
    private void cancelAsync() {
        if (asyncWorker != null) {
            asyncWorker.cancel();
        }
    }

    /**
     * fetch controls whether publishing also broadcasts; the all-media path passes false so that
     * only sortAlbums broadcasts. Without permission the query is skipped and empty results are
     * still published, clearing earlier albums. An exception partway through still publishes the
     * albums built so far.
     */
    private void loadPhotos(boolean fetch) {
        ArrayList<AlbumEntry> albumArrayList = new ArrayList<>();
        SparseArray<AlbumEntry> albumsByBucketId = new SparseArray<>();
        AlbumEntry allPhotosAlbum = null;
        Log.d(TAG, "load photos...");
        Cursor cursor = null;
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                // datetaken DESC makes the first row the newest, so each album is created with its
                // newest photo as the cover entry.
                cursor = MediaStore.Images.Media.query(context.getContentResolver(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaQuery.PHOTOS_PROJECTION, null, null, "datetaken DESC");
                // Without a cursor nothing is published
                if (cursor == null) {
                    return;
                }
                int imageIdColumn = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                int bucketIdColumn = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
                int bucketNameColumn = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                int pathColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                int dateColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);
                int orientationColumn = cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION);

                // A failure while advancing ends the loop instead of the whole load, keeping the
                // rows read so far.
                while (true) {
                    try {
                        if (!cursor.moveToNext()) break;
                    } catch (Exception e) {
                        e.printStackTrace();
                        break;
                    }
                    int imageId = cursor.getInt(imageIdColumn);
                    int albumId = cursor.getInt(bucketIdColumn);
                    String albumName = cursor.getString(bucketNameColumn);
                    String imagePath = cursor.getString(pathColumn);
                    long dateTaken = cursor.getLong(dateColumn);
                    int orientation = cursor.getInt(orientationColumn);

                    // Rows without a file path are skipped entirely and appear in no album.
                    if (imagePath == null || imagePath.length() == 0) {
                        continue;
                    }

                    PhotoEntry photoEntry = new PhotoEntry(albumId, imageId, dateTaken, imagePath, orientation, false);
                    // The combined album is made on the first usable row and put at index 0, ahead
                    // of the bucket albums; with no usable rows none exists and null is published.
                    if (allPhotosAlbum == null) {
                        allPhotosAlbum = new AlbumEntry(0, allPhotos, photoEntry);
                        albumArrayList.add(0, allPhotosAlbum);
                    }
                    // Every usable row lands in two albums: the combined one and its bucket's own.
                    allPhotosAlbum.addPhoto(photoEntry);

                    // The SparseArray keyed by bucket id finds the album already made for this
                    // bucket; a new bucket is appended, so bucket albums keep the order of their
                    // newest items.
                    AlbumEntry albumEntry = albumsByBucketId.get(albumId);
                    if (albumEntry == null) {
                        albumEntry = new AlbumEntry(albumId, albumName, photoEntry);
                        albumsByBucketId.put(albumId, albumEntry);
                        albumArrayList.add(albumEntry);
                    }
                    albumEntry.addPhoto(photoEntry);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        Log.d(TAG, "Photo loading done!");
        sendPhotosUpdated(albumArrayList, albumsByBucketId, allPhotosAlbum, fetch);
    }

    /**
     * Same pass as loadPhotos over external videos, with the fifth PhotoEntry argument holding the
     * duration in whole seconds where photos pass orientation. Here an exception while reading a
     * row ends the loop but keeps the rows read earlier.
     */
    private void loadVideos(boolean fetch) {
        ArrayList<AlbumEntry> albumArrayList = new ArrayList<>();
        SparseArray<AlbumEntry> albumsByBucketId = new SparseArray<>();
        AlbumEntry allVideosAlbum = null;
        Log.d(TAG, "load videos...");
        Cursor cursor = null;
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                cursor = MediaStore.Images.Media.query(context.getContentResolver(), MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaQuery.VIDEO_PROJECTION, null, null, "datetaken DESC");
                // Without a cursor nothing is published
                if (cursor == null) {
                    return;
                }
                int imageIdColumn = cursor.getColumnIndex(MediaStore.Video.Media._ID);
                int bucketIdColumn = cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_ID);
                int bucketNameColumn = cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
                int pathColumn = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
                int dateColumn = cursor.getColumnIndex(MediaStore.Video.Media.DATE_TAKEN);
                int durationColumn = cursor.getColumnIndex(MediaStore.Video.Media.DURATION);

                while (cursor.moveToNext()) {
                    try {
                        int imageId = cursor.getInt(imageIdColumn);
                        int albumId = cursor.getInt(bucketIdColumn);
                        String albumName = cursor.getString(bucketNameColumn);
                        String imagePath = cursor.getString(pathColumn);
                        long dateTaken = cursor.getLong(dateColumn);
                        long duration = cursor.getLong(durationColumn);

                        if (imagePath == null || imagePath.length() == 0) {
                            continue;
                        }

                        // Integer division truncates the milliseconds: 90,500 ms gives 90 seconds.
                        int durationSeconds = (int) (duration / 1000);
                        PhotoEntry photoEntry = new PhotoEntry(albumId, imageId, dateTaken, imagePath, durationSeconds, true);
                        if (allVideosAlbum == null) {
                            allVideosAlbum = new AlbumEntry(0, allVideos, photoEntry);
                            albumArrayList.add(0, allVideosAlbum);
                        }
                        allVideosAlbum.addPhoto(photoEntry);

                        AlbumEntry albumEntry = albumsByBucketId.get(albumId);
                        if (albumEntry == null) {
                            albumEntry = new AlbumEntry(albumId, albumName, photoEntry);
                            albumsByBucketId.put(albumId, albumEntry);
                            albumArrayList.add(albumEntry);
                        }
                        albumEntry.addPhoto(photoEntry);
                    } catch (Exception e) {
                        e.printStackTrace();
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        Log.d(TAG, "Video loading done!");
        sendVideosUpdated(albumArrayList, albumsByBucketId, allVideosAlbum, fetch);
    }

    /**
     * Swaps in the new photo results by reference; the old list object is not modified, so a
     * reader holding it keeps its album set. Broadcasts only when fetch is true.
     */
    private void sendPhotosUpdated(ArrayList<AlbumEntry> result, SparseArray<AlbumEntry> map, AlbumEntry allPhotosAlbum, boolean fetch) {
        allPhotoAlbums = result;
        photoAlbumsByBucketId = map;
        allPhotoAlbum = allPhotosAlbum;
        if (fetch) {
            sendMediaBroadcast();
        }
    }

    /**
     * Video counterpart of sendPhotosUpdated with the same fetch rule.
     */
    private void sendVideosUpdated(ArrayList<AlbumEntry> result, SparseArray<AlbumEntry> map, AlbumEntry allVideosAlbum, boolean fetch) {
        allVideoAlbums = result;
        videoAlbumsByBucketId = map;
        allVideoAlbum = allVideosAlbum;
        if (fetch) {
            sendMediaBroadcast();
        }
    }

    /**
     * Accepts CustomGalleryView.PHOTOS, VIDEOS or ALL_MEDIA. Any other value still replaces
     * mediaType and cancels the running load, but nothing is loaded or broadcast.
     */
    public void loadGallery(int type) {
        this.mediaType = type;
        cancelAsync();
        asyncWorker = AsyncWorker.createAndPost(new AsyncWorker.Task<Void>() {
            @Override
            public Void run() {
                switch (type) {
                    case CustomGalleryView.PHOTOS:
                        loadPhotos(true);
                        break;
                    case CustomGalleryView.VIDEOS:
                        loadVideos(true);
                        break;
                    // Photos and then videos load in sequence on the same worker, so both sets are
                    // published before sortAlbums reads them.
                    case CustomGalleryView.ALL_MEDIA:
                        loadPhotos(false);
                        loadVideos(false);

                        sortAlbums();
                        break;
                }

                return null;
            }
        }, null);
    }

    /**
     * The combined photo and video albums are part of the lists being sorted here, which
     * mergePhotos relies on because it expects both of its inputs newest first.
     */
    private void sortAlbums() {
        // Built in a new list and published at the end, so a list already handed out is never
        // changed while the UI reads it. A kind whose query gave no cursor adds no albums.
        ArrayList<AlbumEntry> sorted = new ArrayList<>();
        sorted.addAll(getAllPhotoAlbums());
        sorted.addAll(getAllVideoAlbums());
        Log.d(TAG, "sorting...");
        for (int i = 0; i < sorted.size(); i++) {
            // Sorts each album's entry list in place by dateTaken, descending; a null entry
            // compares equal to anything.
            Collections.sort(sorted.get(i).getPhotos(), new Comparator<PhotoEntry>() {

                @Override
                public int compare(PhotoEntry lhs, PhotoEntry rhs) {
                    if (lhs != null && rhs != null) {
                        if (lhs.getDateTaken() < rhs.getDateTaken()) {
                            return 1;
                        } else if (lhs.getDateTaken() > rhs.getDateTaken()) {
                            return -1;
                        }
                    }
                    return 0;
                }
            });
        }

        // A new combined album on every sort, so the one in a list already handed out keeps its
        // entries while the merge fills this one.
        allMediaAlbum = new AlbumEntry(0, allMedia, null);
        mergePhotos(allMediaAlbum, allPhotoAlbum, allVideoAlbum);

        ArrayList<PhotoEntry> mergedEntries = allMediaAlbum.getPhotos();
        // With neither photos nor videos the combined album is left out, and the published list is
        // empty.
        if (!mergedEntries.isEmpty()) {
            // Merged entries are newest first, so index 0 is the most recent item and becomes the
            // cover.
            PhotoEntry recentMedia = mergedEntries.get(0);
            allMediaAlbum.setCoverPhoto(recentMedia);
            sorted.add(0, allMediaAlbum);
        }
        mediaAlbumsSorted = sorted;

        sendMediaBroadcast();
    }

    /**
     * Merges two newest-first lists into the list returned by the combined album's getPhotos,
     * keeping newest-first order. i and j are the indexes last fetched from each list, starting at
     * -1, and photoEntry and videoEntry hold a fetched item not yet emitted.
     */
    private void mergePhotos(AlbumEntry allMediaAlbum, AlbumEntry allPhotoAlbum, AlbumEntry allVideoAlbum) {
        ArrayList<PhotoEntry> photoList, videoList;

        if (allPhotoAlbum == null) {
            photoList = new ArrayList<>();
        } else {
            photoList = allPhotoAlbum.getPhotos();
        }

        if (allVideoAlbum == null) {
            videoList = new ArrayList<>();
        } else {
            videoList = allVideoAlbum.getPhotos();
        }

        ArrayList<PhotoEntry> resultList = allMediaAlbum.getPhotos();

        // i + j always equals the number of items fetched minus 2, so the loop runs until every
        // item has been fetched. With both lists empty the bound is -2 and the loop never runs.
        int totalCount = photoList.size() + videoList.size() - 2;
        int i = -1;
        PhotoEntry photoEntry = null;
        int j = -1;
        PhotoEntry videoEntry = null;

        while (i + j < totalCount) {
            // Each pass refills whichever side was emitted last, unless that list is used up.
            if (photoEntry == null && i < (photoList.size() - 1)) {
                i += 1;
                photoEntry = photoList.get(i);
            }
            if (videoEntry == null && j < (videoList.size() - 1)) {
                j += 1;
                videoEntry = videoList.get(j);
            }

            // The later date goes first and a video wins ties. Trace photos [50, 30] and videos
            // [40]: the bound is 1; the first pass emits photo 50, the second emits video 40 since
            // 30 <= 40, then i + j = 1 ends the loop and the pending 30 is added, giving [50, 40,
            // 30].
            if (videoEntry != null && (photoEntry == null || photoEntry.getDateTaken() <= videoEntry.getDateTaken())) {
                resultList.add(videoEntry);
                videoEntry = null;
            } else {
                resultList.add(photoEntry);
                photoEntry = null;
            }
        }
        // The loop stops once every entry is fetched, so one may still be pending
        if (photoEntry != null) {
            resultList.add(photoEntry);
        }
        if (videoEntry != null) {
            resultList.add(videoEntry);
        }
    }

    /**
     * Used only by the constructor to start the first, all-media load.
     */
    private void update() {
        loadGallery(CustomGalleryView.ALL_MEDIA);
    }

    /**
     * These getters never return null; a missing list is replaced by a new empty one that is not
     * stored.
     */
    public ArrayList<AlbumEntry> getMediaAlbumsSorted() {
        return mediaAlbumsSorted == null ? new ArrayList<AlbumEntry>() : mediaAlbumsSorted;
    }
    public ArrayList<AlbumEntry> getAllPhotoAlbums() {
        return allPhotoAlbums == null ? new ArrayList<AlbumEntry>() : allPhotoAlbums;
    }

    public ArrayList<AlbumEntry> getAllVideoAlbums() {
        return allVideoAlbums == null ? new ArrayList<AlbumEntry>() : allVideoAlbums;
    }

    /**
     * Chooses by the current mediaType field; an unrecognised type sends no broadcast and calls no
     * callback.
     */
    private void sendMediaBroadcast() {
        switch (mediaType) {
            case CustomGalleryView.PHOTOS:
                sendBroadcast(MediaController.PHOTO_GALLERY_UPDATED, null);
                if (callback != null) {
                    callback.onReady(allPhotoAlbums);
                }
                break;
            case CustomGalleryView.VIDEOS:
                sendBroadcast(MediaController.VIDEO_GALLERY_UPDATED, null);
                if (callback != null) {
                    callback.onReady(allVideoAlbums);
                }
                break;
            case CustomGalleryView.ALL_MEDIA:
                sendBroadcast(MediaController.GALLERY_UPDATED, null);
                if (callback != null) {
                    callback.onReady(mediaAlbumsSorted);
                }
                break;
        }
    }

    /**
     * Only one callback is held; setting another replaces the previous one, and null stops
     * notifications.
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Cancels the running load and drops the callback; the content observers stay registered, so
     * later media changes still start loads.
     */
    public void destroy() {
        cancelAsync();
        callback = null;
    }

    /**
     * Sends a global broadcast with the given action, copying any extras from data; without a
     * context it returns without sending.
     */
    public void sendBroadcast(String action, Bundle data) {

        if (context == null) {
            return;
        }

        Intent intent = new Intent(action);
        if (data != null) {
            intent.putExtras(data);
        }
        context.sendBroadcast(intent);
        Log.d(TAG, "sendBroadcast. action => " + action);
    }

    /**
     * Registered with notifyForDescendants true, so a change anywhere under the watched URI
     * reloads the last requested kind.
     */
    private class GalleryObserverExternal extends ContentObserver {

        public GalleryObserverExternal() {
            super(null);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            loadGallery(mediaType);
        }
    }

    /**
     * Behaves the same as GalleryObserverExternal; this one is registered on the internal image
     * and video URIs.
     */
    private class GalleryObserverInternal extends ContentObserver {

        public GalleryObserverInternal() {
            super(null);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            loadGallery(mediaType);
        }
    }
}
