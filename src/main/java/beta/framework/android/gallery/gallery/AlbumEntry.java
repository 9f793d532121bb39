package beta.framework.android.gallery.gallery;

import java.util.ArrayList;

/**
 * A MediaStore bucket (or a combined album with bucket id 0) and its entries.
 */
public class AlbumEntry {

    private final int bucketId;
    private final String bucketName;
    private PhotoEntry coverPhoto;
    private final ArrayList<PhotoEntry> photos = new ArrayList<>();

    public AlbumEntry(int bucketId, String bucketName, PhotoEntry coverPhoto) {
        this.bucketId = bucketId;
        this.bucketName = bucketName;
        this.coverPhoto = coverPhoto;
    }

    public void addPhoto(PhotoEntry photoEntry) {
        photos.add(photoEntry);
    }

    /**
     * The album's own mutable list; never null and the same instance on every call.
     */
    public ArrayList<PhotoEntry> getPhotos() {
        return photos;
    }

    public PhotoEntry getCoverPhoto() {
        return coverPhoto;
    }

    public void setCoverPhoto(PhotoEntry coverPhoto) {
        this.coverPhoto = coverPhoto;
    }

    public String getBucketName() {
        return bucketName;
    }
}
