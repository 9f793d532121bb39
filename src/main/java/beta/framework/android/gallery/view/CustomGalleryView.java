/*
 * Shows media albums from a shared MediaController in a grid, opens an album into a grid of its
 * photos, and collects picked photos into a set reported through GalleryListener. albumEntries and
 * photoEntries are handed to BaseGalleryRecyclerAdapter, and galleryState decides which
 * GridLayoutManager and adapter state setupRecycler applies. Loading is asynchronous: getMedia
 * asks the controller to load, its callback posts refreshRunnable, and refresh reloads
 * albumEntries from the controller's cache. The recycler, adapter, root and toolbar fields are
 * only set once onFinishInflate has run.
 */
package beta.framework.android.gallery.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import beta.framework.android.R;
import beta.framework.android.gallery.gallery.AlbumEntry;
import beta.framework.android.gallery.gallery.BaseGalleryRecyclerAdapter;
import beta.framework.android.gallery.gallery.MediaController;
import beta.framework.android.gallery.gallery.PhotoEntry;

import java.util.ArrayList;
import java.util.HashSet;

public class CustomGalleryView extends FrameLayout {

    /**
     * Values for mediaType; any other value, including 0 from the code-only constructor or -1 when
     * the attribute is absent, uses the sorted all-media albums, as ALL_MEDIA does.
     */
    public static final int PHOTOS = 1;
    public static final int VIDEOS = 2;
    public static final int ALL_MEDIA = 3;

    private static final String TAG = CustomGalleryView.class.getSimpleName();

    /**
     * Values for galleryState; setupRecycler maps each to its grid manager and passes it to the
     * adapter.
     */
    public static final int ALBUM_STATE = 1;
    public static final int PHOTO_STATE = 2;

    /**
     * Column counts used when the matching span attribute is 0 or absent.
     */
    public static final int BASE_ALBUMS_SPAN_COUNT = 2;
    public static final int BASE_PHOTOS_SPAN_COUNT = 3;

    private int albumsSpanCount, photosSpanCount;
    private int mediaType;
    private int galleryState;

    /**
     * Passed to the adapter in onFinishInflate; the default helper leaves images unloaded.
     */
    private BaseGalleryRecyclerAdapter.ContentHelper contentHelper =
            new GalleryContentHelper();

    protected View back;
    protected View enter;

    protected TextView count;
    protected TextView title;

    protected RecyclerView recyclerView;
    protected ViewGroup toolbar;
    protected ViewGroup rootView;
    protected BaseGalleryRecyclerAdapter adapter;

    protected GridLayoutManager gridLayoutManagerAlbums;
    protected GridLayoutManager gridLayoutManagerPhotos;

    protected LayoutInflater layoutInflater;
    protected MediaController mc;

    protected GalleryListener galleryListener;

    /**
     * Passed to the adapter's constructor and refilled in place by getGalleryFromCache rather than
     * replaced.
     */
    protected final ArrayList<AlbumEntry> albumEntries = new ArrayList<>();
    protected ArrayList<PhotoEntry> photoEntries = new ArrayList<>();

    /**
     * A set, so picking the same photo twice keeps one entry; its size is shown in the count view.
     */
    protected HashSet<PhotoEntry> pickedPhotos = new HashSet<>();

    /**
     * onReady posts refreshes here, and removing a pending one first folds several quick callbacks
     * into one refresh.
     */
    protected final Handler handler = new Handler();

    public CustomGalleryView(Context context) {
        super(context);
        initializeViews(context);
        // Built in code, the view gets no onFinishInflate from an inflater; that call finds the
        // child views and sets up the adapter.
        onFinishInflate();
    }

    /**
     * Attributes are read before initializeViews so the first cache read already uses the media
     * type; the inflater calls onFinishInflate later.
     */
    public CustomGalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttrs(context, attrs);
        initializeViews(context);
    }

    public CustomGalleryView(Context context,
                             AttributeSet attrs,
                             int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyAttrs(context, attrs);
        initializeViews(context);
    }

    public CustomGalleryView(Context context,
                             AttributeSet attrs,
                             int defStyleAttr,
                             int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        applyAttrs(context, attrs);
        initializeViews(context);
    }

    /**
     * Registers this view's callback on the controller, inflates gallery_view into this frame,
     * starts in album state and fills albumEntries from whatever the controller has cached; mc
     * must be set before the cache read.
     */
    private void initializeViews(Context context) {
        mc = MediaController.get();
        mc.setCallback(callback);
        layoutInflater = LayoutInflater.from(context);
        layoutInflater.inflate(R.layout.gallery_view, this);
        galleryState = ALBUM_STATE;
        getGalleryFromCache();
    }

    /**
     * For example mediaType 2 loads video albums, while 0, -1 or 3 load the sorted media albums.
     */
    protected void getGalleryFromCache() {
        albumEntries.clear();
        switch (mediaType) {
            case PHOTOS:
                albumEntries.addAll(mc.getAllPhotoAlbums());
                break;
            case VIDEOS:
                albumEntries.addAll(mc.getAllVideoAlbums());
                break;
            default:
                albumEntries.addAll(mc.getMediaAlbumsSorted());
                break;
        }
    }

    /**
     * Absent attributes give spans of 0, later replaced by the base counts, and media type -1,
     * which is not positive, so no load starts in onFinishInflate and setMediaType stays allowed.
     */
    private void applyAttrs(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomGalleryView);
        try {
            photosSpanCount = a.getInteger(R.styleable.CustomGalleryView_photosGridSpanCount,
                    0);
            albumsSpanCount = a.getInteger(R.styleable.CustomGalleryView_albumsGridSpanCount,
                    0);
            mediaType = a.getInteger(R.styleable.CustomGalleryView_albumsMediaType, -1);
        } finally {
            a.recycle();
        }
    }

    /**
     * Needs rootView, so call only after onFinishInflate. Any earlier toolbar is removed, the new
     * one is inflated with this view's layout params and put first in the root, and its controls
     * are wired again.
     */
    public void setToolbarLayout(int toolbarLayoutId) {
        if (toolbar != null) {
            rootView.removeView(toolbar);
        }
        toolbar = (ViewGroup)layoutInflater.inflate(toolbarLayoutId, this, false);
        rootView.addView(toolbar, 0);
        setToolbar();
    }

    public void setGalleryListener(GalleryListener galleryListener) {
        this.galleryListener = galleryListener;
    }

    /**
     * Order matters: views are found, the toolbar is wired, the adapter is built over the shared
     * lists, both managers are built, and setupRecycler applies the album manager. Loading starts
     * here only when the attributes gave a positive media type.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        rootView = findViewById(R.id.gallery_view_root);
        recyclerView = findViewById(R.id.gallery_recycler);
        toolbar = findViewById(R.id.toolbar);

        setToolbar();

        adapter = new BaseGalleryRecyclerAdapter(getContext(), albumEntries, photoEntries);
        adapter.setMediaListener(mediaListener);
        adapter.setContentHelper(contentHelper);

        // For example an attribute of 4 gives 4 album columns; an absent one gives 0 and so 2.
        int albumsSpan = albumsSpanCount == 0 ? BASE_ALBUMS_SPAN_COUNT : albumsSpanCount;
        gridLayoutManagerAlbums = new GridLayoutManager(getContext(), albumsSpan);

        int photosSpan = photosSpanCount == 0 ? BASE_PHOTOS_SPAN_COUNT : photosSpanCount;
        gridLayoutManagerPhotos = new GridLayoutManager(getContext(), photosSpan);

        recyclerView.setAdapter(adapter);
        setupRecycler();
        recyclerView.setAdapter(adapter);

        if (this.mediaType > 0) {
            getMedia();
        }
    }

    /**
     * Does nothing before the recycler exists or when galleryState matches neither state.
     */
    private void setupRecycler() {
        if (recyclerView == null) {
            return;
        }
        GridLayoutManager manager = null;
        switch (galleryState) {
            case ALBUM_STATE:
                manager = gridLayoutManagerAlbums;
                break;
            case PHOTO_STATE:
                manager = gridLayoutManagerPhotos;
                break;
        }
        if (manager == null) {
            return;
        }
        recyclerView.setLayoutManager(manager);
        if (adapter != null) {
            adapter.changeState(galleryState);
        }
    }

    /**
     * The result arrives through callback.onReady.
     */
    private void getMedia() {
        if (mc != null) {
            mc.loadGallery(mediaType);
        }
    }

    protected MediaController.Callback callback = new MediaController.Callback() {
        @Override
        public void onReady(ArrayList<AlbumEntry> media) {
            // The album list passed in is ignored; the refresh rereads the controller's cache.
            handler.removeCallbacks(refreshRunnable);
            handler.post(refreshRunnable);
        }
    };

    /**
     * refresh uses the negation to mark the adapter as updating while no albums are cached.
     */
    public boolean hasGalleryInCache() {
        return !albumEntries.isEmpty();
    }

    /**
     * Ignored when the layout already gave a positive type: albumsMediaType 1 followed by
     * setMediaType(2) logs an error and keeps 1. Otherwise cached albums are shown first, then a
     * fresh load is requested.
     */
    public void setMediaType(int mediaType) {
        if (this.mediaType > 0) {
            Log.e(TAG, "Use one method to setup gallery: layout OR setter.");
            return;
        }
        this.mediaType = mediaType;
        refresh();
        getMedia();
    }

    /**
     * Each control is optional; ids missing from the toolbar are skipped. Back returns to the
     * albums in photo state and otherwise forwards to the listener.
     */
    protected void setToolbar() {
        if (toolbar == null) {
            return;
        }
        back = toolbar.findViewById(R.id.back);
        enter = toolbar.findViewById(R.id.enter);
        count = toolbar.findViewById(R.id.count);
        title = toolbar.findViewById(R.id.title);

        if (back != null) {
            back.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (galleryState == PHOTO_STATE) {
                        backToAlbums();
                    } else {
                        if (galleryListener != null) {
                            galleryListener.backPressed();
                        }
                    }
                }
            });
        }

        if (enter != null) {
            // Without a listener nothing happens; otherwise the picked set itself is passed when
            // not empty, and backPressed follows in both cases.
            enter.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (galleryListener == null) {
                        return;
                    }
                    if (pickedPhotos.isEmpty()) {
                        galleryListener.backPressed();
                    } else {
                        galleryListener.onItemsPicked(pickedPhotos);
                        galleryListener.backPressed();
                    }
                }
            });
        }
    }

    /**
     * Keeps photoEntries as they are; only the manager and adapter state change back.
     */
    protected void backToAlbums() {
        galleryState = ALBUM_STATE;
        setupRecycler();
    }

    /**
     * Keeps the current state, so a refresh while in photo state stays on the photos grid.
     */
    public void refresh() {
        getGalleryFromCache();
        if (adapter != null) {
            adapter.setUpdating(!hasGalleryInCache());
        }
        setupRecycler();
    }

    public interface GalleryListener {
        void backPressed();
        void onImageClicked(PhotoEntry img);
        void onItemsPicked(HashSet<PhotoEntry> photos);
    }

    /**
     * The controller is destroyed on detach, and this view only obtains it again in a constructor.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mc != null) {
            mc.destroy();
        }
    }

    protected Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            refresh();
        }
    };

    protected BaseGalleryRecyclerAdapter.MediaListener mediaListener =
            new BaseGalleryRecyclerAdapter.MediaListener() {

        // Copies the clicked album's photos into photoEntries, then setupRecycler switches to the
        // photo grid.
        @Override
        public void onAlbumClicked(int position) {
            if (isClickInvalid(position, albumEntries)) {
                return;
            }
            galleryState = PHOTO_STATE;
            photoEntries.clear();
            photoEntries.addAll(albumEntries.get(position).getPhotos());
            setupRecycler();
        }

        @Override
        public void onPhotoClicked(int position) {
            // Without a listener the click is dropped before the bounds check.
            if (galleryListener == null) {
                return;
            }
            if (isClickInvalid(position, photoEntries)) {
                return;
            }
            galleryListener.onImageClicked(photoEntries.get(position));
        }

        @Override
        public void onPhotoPicked(int position, boolean isAdded) {
            if (isClickInvalid(position, photoEntries)) {
                return;
            }
            // For example picking two photos then unpicking one shows "1" in count.
            if (isAdded) {
                pickedPhotos.add(photoEntries.get(position));
            } else {
                pickedPhotos.remove(photoEntries.get(position));
            }
            if (count != null) {
                count.setText(String.valueOf(pickedPhotos.size()));
            }
        }
    };

    /**
     * An empty list rejects every position; a list of size 3 accepts only 0 to 2.
     */
    private boolean isClickInvalid(int position, ArrayList list) {
        if (list.isEmpty()) {
            return true;
        }
        return position < 0 || position >= list.size();
    }

    /**
     * Default layout ids; setPhoto leaves the ImageView as it is.
     */
    static public class GalleryContentHelper
            implements BaseGalleryRecyclerAdapter.ContentHelper {

        @Override
        public int getEmptyViewLayoutId() {
            return R.layout.empty_view;
        }

        @Override
        public int getLoaderViewLayoutId() {
            return R.layout.loader_view;
        }

        @Override
        public int getAlbumViewLayoutId() {
            return R.layout.albums_item_main;
        }

        @Override
        public int getPhotoViewLayoutId() {
            return R.layout.photo_item;
        }

        @Override
        public void setPhoto(ImageView v, String photoPath) {
            // Intentionally empty; supply a custom ContentHelper to load images.
        }

    }
    /**
     * Needs the adapter, so call after onFinishInflate; the new helper replaces the one the
     * adapter had.
     */
    public void setContentHelper(BaseGalleryRecyclerAdapter.ContentHelper helper) {
        contentHelper = helper;
        adapter.setContentHelper(contentHelper);
    }
}
