/*
 * RecyclerView adapter that shows either an album list or a photo list, both supplied by the
 * caller. changeState switches between the two lists, and setUpdating turns the rows into loaders.
 * getItemViewType and getItemCount read the same state, so all rows in one pass share a view type,
 * from which onCreateViewHolder picks an album, photo, loader or empty holder. Layouts and image
 * loading come from an optional ContentHelper. Holder clicks reach a MediaListener only after the
 * position is checked against the current item count, and photo picks are toggled on the shared
 * PhotoEntry objects themselves.
 */
package beta.framework.android.gallery.gallery;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import beta.framework.android.R;
import beta.framework.android.gallery.view.CustomGalleryView;

import java.util.ArrayList;

public class BaseGalleryRecyclerAdapter extends RecyclerView.Adapter<BaseGalleryRecyclerAdapter.BaseVH> {

    /**
     * onCreateViewHolder maps any code other than ALBUM_TYPE, PHOTO_TYPE and LOADING_TYPE to an
     * EmptyVH.
     */
    private static final int EMPTY_TYPE = 0;
    private static final int LOADING_TYPE = 1;
    private static final int ALBUM_TYPE = 2;
    private static final int PHOTO_TYPE = 3;

    private final LayoutInflater inflater;

    /**
     * Both lists are kept by reference, so caller changes appear only after a notify call such as
     * changeState or setUpdating.
     */
    private final ArrayList<PhotoEntry> photoEntryArrayList;
    private final ArrayList<AlbumEntry> albumEntryArrayList;
    /**
     * Clicks are dropped while this is null.
     */
    private MediaListener mediaListener;
    /**
     * While this is null, the view factories return a plain View and applyPhoto loads nothing.
     */
    private ContentHelper contentHelper;
    private final Context context;

    /**
     * While true, each row of a non-empty list becomes a loader, but getItemCount still returns
     * the list size, so 12 photos give 12 loader rows.
     */
    private boolean isUpdating;

    // 1 shows albums, 2 shows photos
    private int galleryState = CustomGalleryView.ALBUM_STATE;


    public BaseGalleryRecyclerAdapter(final Context context,
                                      ArrayList<AlbumEntry> albumEntries,
                                      ArrayList<PhotoEntry> photoEntries) {
        super();
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.photoEntryArrayList = photoEntries;
        this.albumEntryArrayList = albumEntries;

    }

    /**
     * Every row shares one type: empty when the shown list is null or has no items, otherwise
     * loading while updating, otherwise chosen by galleryState. An unknown state falls back to the
     * default type 0, which equals EMPTY_TYPE.
     */
    @Override
    public int getItemViewType(int position) {
        if (isShownListEmpty()) {
            return EMPTY_TYPE;

        }
        if (isUpdating) {
            return LOADING_TYPE;
        } else if (galleryState == CustomGalleryView.ALBUM_STATE) {
            return ALBUM_TYPE;
        } else if (galleryState == CustomGalleryView.PHOTO_STATE) {
            return PHOTO_TYPE;
        } else {
            return super.getItemViewType(position);
        }

    }

    /**
     * A null or empty list, or an unknown state, reports a single row.
     */
    @Override
    public int getItemCount() {
        if (isShownListEmpty()) {
            return 1;
        }
        switch (galleryState) {
            case CustomGalleryView.ALBUM_STATE:
                return albumEntryArrayList.size();
            case CustomGalleryView.PHOTO_STATE:
                return photoEntryArrayList.size();
            default:
                return 1;

        }
    }

    /**
     * Whether the list of the current state, albums or photos, is null or has no items.
     */
    private boolean isShownListEmpty() {
        switch (galleryState) {
            case CustomGalleryView.ALBUM_STATE:
                return albumEntryArrayList == null || albumEntryArrayList.isEmpty();
            case CustomGalleryView.PHOTO_STATE:
                return photoEntryArrayList == null || photoEntryArrayList.isEmpty();
            default:
                // Unknown states do not count as empty, so getItemViewType reaches its default
                // branch.
                return false;
        }
    }

    @Override
    public BaseVH onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case ALBUM_TYPE:
                return new AlbumVH(getAlbumView(parent));
            case PHOTO_TYPE:
                return new PhotoVH(getPhotoView(parent));
            case LOADING_TYPE:
                return new LoaderVH(getLoaderView(parent));
            default:
                return new EmptyVH(getEmptyView(parent));
        }
    }

    @Override
    public void onBindViewHolder(BaseVH holder, int position) {
        // Empty and loader rows bind through BaseVH, which does nothing.
        holder.bind(position);
    }

    public void setMediaListener(final MediaListener mediaListener) {
        this.mediaListener = mediaListener;
    }

    /**
     * All rows are rebound because every view type depends on this flag.
     */
    public void setUpdating(boolean isUpdating) {
        this.isUpdating = isUpdating;
        notifyDataSetChanged();
    }

    public void changeState(int newState) {
        this.galleryState = newState;
        notifyDataSetChanged();

    }

    /**
     * Each factory passes the parent for layout params but does not attach, because RecyclerView
     * attaches rows itself.
     */
    public View getAlbumView(ViewGroup parent) {
        if (contentHelper == null) {
            return new View(context);
        }
        return inflater.inflate(contentHelper.getAlbumViewLayoutId(), parent, false);
    }

    public View getPhotoView(ViewGroup parent) {
        if (contentHelper == null) {
            return new View(context);
        }
        return inflater.inflate(contentHelper.getPhotoViewLayoutId(), parent, false);
    }

    public View getEmptyView(ViewGroup parent) {
        if (contentHelper == null) {
            return new View(context);
        }
        return inflater.inflate(contentHelper.getEmptyViewLayoutId(), parent, false);
    }

    public View getLoaderView(ViewGroup parent) {
        if (contentHelper == null) {
            return new View(context);
        }
        return inflater.inflate(contentHelper.getLoaderViewLayoutId(), parent, false);
    }

    public void setContentHelper(final ContentHelper contentHelper) {
        this.contentHelper = contentHelper;
        notifyDataSetChanged();
    }

    /**
     * Identity mapping from the holder's adapter position to the list index used on click;
     * overriding it changes which entry a click reports.
     */
    public int getRealAdapterPosition(int currentPosition) {
        return currentPosition;
    }

    public interface MediaListener {
        void onPhotoClicked(int position);

        void onPhotoPicked(int position, boolean isPicked);

        void onAlbumClicked(int position);
    }


    /**
     * Base holder with a no-op bind and click; it implements OnClickListener but registers itself
     * on no view.
     */
    public class BaseVH extends RecyclerView.ViewHolder implements View.OnClickListener {

        public BaseVH(final View itemView) {
            super(itemView);

        }


        public void bind(int position) {

        }

        @Override
        public void onClick(View v) {

        }
    }

    public class EmptyVH extends BaseVH {
        public EmptyVH(View v) {
            super(v);
        }
    }

    public class LoaderVH extends BaseVH {
        public LoaderVH(View v) {
            super(v);
        }
    }

    public abstract class BaseMediaVH extends BaseVH implements View.OnClickListener {
        protected ImageView imageView;

        public BaseMediaVH(View v) {
            super(v);
        }

        @Override
        public void bind(int position) {
            if (isPositionInvalid(position)) {
                return;
            }
        }

        /**
         * Loads an image only when the entry, the helper and a non-empty path are all present.
         */
        protected void applyPhoto(final PhotoEntry photoEntry) {
            if (photoEntry == null) {
                return;
            }
            if (contentHelper == null) {
                return;
            }
            String path = photoEntry.getPath();
            if (path.isEmpty()) {
                return;
            }
            contentHelper.setPhoto(imageView, path);
        }

        @Override
        public void onClick(View v) {
            // The position is read at click time; getAdapterPosition gives NO_POSITION (-1) for a
            // row being removed, and isPositionInvalid rejects that.
            int position = getRealAdapterPosition(getAdapterPosition());
            if (!isClickValid(position)) {
                return;
            }
            realizeClick(v, position);
        }

        private boolean isClickValid(int position) {
            if (isPositionInvalid(position)) {
                return false;
            }
            // A valid position still needs a listener, since realizeClick calls it without a null
            // check.
            return mediaListener != null;
        }

        private boolean isPositionInvalid(int position) {
            // Bounds follow the shown list: with 5 photos, only positions 0 to 4 pass.
            return position < 0 || position >= getItemCount();
        }

        protected abstract void realizeClick(View v, int position);
    }

    public class PhotoVH extends BaseMediaVH {

        protected RadioButton viewPick;
        protected final View photoRoot;

        public PhotoVH(View v) {
            super(v);
            this.imageView = v.findViewById(R.id.iv_photo);
            this.photoRoot = v.findViewById(R.id.photo_root);
            this.viewPick = v.findViewById(R.id.iv_pick);
            // The pick button and the root both route to onClick, and realizeClick tells them
            // apart by view id.
            viewPick.setOnClickListener(this);
            photoRoot.setOnClickListener(this);
        }

        @Override
        public void bind(int position) {
            super.bind(position);
            PhotoEntry photoEntry = photoEntryArrayList.get(position);
            applyPhoto(photoEntry);
        }


        @Override
        protected void applyPhoto(PhotoEntry photoEntry) {
            super.applyPhoto(photoEntry);
            // The pick state is set even when no image was loaded, and it is cleared for a null
            // entry, so a recycled row drops its old check.
            viewPick.setChecked(photoEntry != null && photoEntry.isPicked);
        }


        @Override
        protected void realizeClick(View v, int position) {
            PhotoEntry currentPhoto = photoEntryArrayList.get(position);
            int id = v.getId();
            // A click on the root reports the photo without touching its pick state.
            if (id == R.id.photo_root) {
                mediaListener.onPhotoClicked(position);
                return;
            }
            if (id == R.id.iv_pick) {
                if (currentPhoto == null) {
                    return;
                }
                // Toggling mutates the shared PhotoEntry, so the state survives rebinding;
                // clicking the button on a checked photo unchecks it and sends false to the
                // listener.
                currentPhoto.isPicked = !currentPhoto.isPicked;
                setViewChecked(currentPhoto.isPicked);
                mediaListener.onPhotoPicked(position, currentPhoto.isPicked);
            }
        }

        protected void setViewChecked(boolean isPicked) {
            viewPick.setChecked(isPicked);
        }

    }

    public class AlbumVH extends BaseMediaVH {
        protected TextView albumTitle;
        protected View albumRoot;

        public AlbumVH(View v) {
            super(v);
            this.albumRoot = v.findViewById(R.id.album_root);
            this.albumTitle = v.findViewById(R.id.title_album);
            this.imageView = v.findViewById(R.id.iv_album);

            // Only the root is clickable; realizeClick ignores any other id.
            albumRoot.setOnClickListener(this);
        }


        @Override
        public void bind(int position) {
            super.bind(position);
            AlbumEntry albumEntry = albumEntryArrayList.get(position);
            if (albumEntry == null) {
                return;
            }
            albumTitle.setText(albumEntry.getBucketName());
            // The album's cover goes through the same applyPhoto path as photo rows.
            applyPhoto(albumEntry.getCoverPhoto());
        }

        @Override
        protected void realizeClick(View v, int position) {
            if (v.getId() == R.id.album_root) {
                mediaListener.onAlbumClicked(position);
            }
        }
    }


    /**
     * Supplies the four row layouts and loads a path into an ImageView; the adapter uses it when
     * creating and binding holders.
     */
    public interface ContentHelper {
        void setPhoto(ImageView imageView, String photoPath);

        int getAlbumViewLayoutId();

        int getPhotoViewLayoutId();

        int getEmptyViewLayoutId();

        int getLoaderViewLayoutId();

    }


}
