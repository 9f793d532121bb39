package beta.framework.android.gallery.gallery;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * One photo or video from the MediaStore. For videos the orientation slot holds the duration in
 * seconds.
 * <p>
 * It is both Serializable (GalleryActivity puts the picked list in as a Serializable extra) and
 * Parcelable (BasePhotoPickerFragment reads it back with getParcelableArrayListExtra). Equality
 * uses imageId, isVideo and path only, so the isPicked flag doesn't affect HashSet lookups.
 */
public class PhotoEntry implements Serializable, Parcelable {

    private static final long serialVersionUID = 1L;

    private final int bucketId;
    private final int imageId;
    private final long dateTaken;
    private final String path;
    private final int orientation;
    private final boolean isVideo;

    public boolean isPicked;

    public PhotoEntry(int bucketId, int imageId, long dateTaken, String path, int orientation, boolean isVideo) {
        this.bucketId = bucketId;
        this.imageId = imageId;
        this.dateTaken = dateTaken;
        this.path = path;
        this.orientation = orientation;
        this.isVideo = isVideo;
    }

    protected PhotoEntry(Parcel in) {
        bucketId = in.readInt();
        imageId = in.readInt();
        dateTaken = in.readLong();
        path = in.readString();
        orientation = in.readInt();
        isVideo = in.readByte() != 0;
        isPicked = in.readByte() != 0;
    }

    public long getDateTaken() {
        return dateTaken;
    }

    public String getPath() {
        return path;
    }

    /**
     * Orientation in degrees for photos, duration in seconds for videos.
     */
    public int getOrientation() {
        return orientation;
    }

    public boolean isVideo() {
        return isVideo;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PhotoEntry)) {
            return false;
        }
        PhotoEntry other = (PhotoEntry) o;
        return imageId == other.imageId
                && isVideo == other.isVideo
                && (path == null ? other.path == null : path.equals(other.path));
    }

    @Override
    public int hashCode() {
        int result = imageId;
        result = 31 * result + (isVideo ? 1 : 0);
        result = 31 * result + (path != null ? path.hashCode() : 0);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(bucketId);
        dest.writeInt(imageId);
        dest.writeLong(dateTaken);
        dest.writeString(path);
        dest.writeInt(orientation);
        dest.writeByte((byte) (isVideo ? 1 : 0));
        dest.writeByte((byte) (isPicked ? 1 : 0));
    }

    public static final Creator<PhotoEntry> CREATOR = new Creator<PhotoEntry>() {
        @Override
        public PhotoEntry createFromParcel(Parcel in) {
            return new PhotoEntry(in);
        }

        @Override
        public PhotoEntry[] newArray(int size) {
            return new PhotoEntry[size];
        }
    };
}
