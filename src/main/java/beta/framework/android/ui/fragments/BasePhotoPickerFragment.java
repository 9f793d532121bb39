/*
 * Picks or captures photos, videos, audio and files through system activities and passes each
 * result to overridable hooks. Permission-gated entry methods request permissions with codes
 * 1000–1005, and onPermissionsRequestSuccess maps each code to a launcher that starts an activity
 * with request codes 100–108. onActivityResult maps those codes back to hooks such as
 * onImageCropped, onImage, onVideo and onFile. Single photos go through optional cropping first,
 * and the crop result returns under Crop.REQUEST_CROP. The camera output Uri is created before
 * launch and kept in photoUri, which is saved into the instance state so it survives recreation
 * while the camera runs.
 */
package beta.framework.android.ui.fragments;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;

import beta.framework.android.FrameworkLoader;
import beta.framework.android.constants.Constants;
import beta.framework.android.gallery.gallery.PhotoEntry;
import beta.framework.android.ui.base.BaseFragment;
import beta.framework.android.util.FileUtils;

import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public abstract class BasePhotoPickerFragment<T extends BaseFragment.ViewHolder> extends BaseFragment<T> {

    /**
     * Values for getGalleryPickMethod; CUSTOM routes gallery picks to the *Custom launchers, and
     * any other value uses the system picker.
     */
    public static final int PICK_METHOD_NATIVE = 0;
    public static final int PICK_METHOD_CUSTOM = 1;

    /**
     * Values for getCropType and createImage; cropPhoto sends any other value to otherCrop.
     */
    public static final int CROP_TYPE_SOUNDCLOUD = 0;
    public static final int CROP_TYPE_UCROP = 1;

    /**
     * Set by takePhotoFromCamera before the camera starts and read back under request 101, since
     * the camera writes into this Uri instead of returning it in data; a single gallery pick
     * without ClipData also overwrites it.
     */
    protected Uri photoUri;
    protected Uri videoUri;
    protected Uri audioUri;
    protected Uri fileUri;
    /**
     * Last multi-selection received; null when the picker returned only a data Uri.
     */
    protected ClipData clipDataPhoto;
    protected ClipData clipDataVideo;

    /**
     * Destination written by cropPhotoSoundcloud; croppedPhotoAbsPath is that same file's path,
     * set by createImage when isCrop is true.
     */
    protected Uri croppedPhotoUri;
    protected String croppedPhotoAbsPath;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores the camera output Uri saved in onSaveInstanceState, so a 101 result after
        // recreation still finds the file.
        if (savedInstanceState != null && savedInstanceState.containsKey("bundle_key_min_app_version")) {
            photoUri = savedInstanceState.getParcelable("bundle_key_min_app_version");
        }
    }

    /**
     * Subclasses return true to request multi-selection from the gallery pickers, which only takes
     * effect on API 18 and above.
     */
    protected boolean pickMany() {
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e(BasePhotoPickerFragment.class.getSimpleName(), "requestCode = " + requestCode + " resultCode = " + resultCode + " data = " + data + ", photoUri = " + photoUri);
        // Only successful results are handled.
        if (resultCode != Activity.RESULT_OK) return;

        switch (requestCode) {
            case Crop.REQUEST_CROP:
                if (data == null) return;
                // Crop.getOutput reads the cropped image Uri from the result intent.
                onImageCropped(Crop.getOutput(data));
                break;
            case 100: // Gallery
                if (data == null) return;

                // Multi-select pickers return ClipData, while single picks may only set getData.
                clipDataPhoto = data.getClipData();

                if (clipDataPhoto == null) {
                    photoUri = data.getData();
                    if (photoUri != null) {
                        handleIfOneImagePicked(photoUri);
                    }
                    return;
                }

                // A single ClipData item is handled like a single pick, so it still gets GIF
                // detection and cropping; with two or more items each Uri goes to onImage
                // uncropped.
                if (clipDataPhoto.getItemCount() == 1) {
                    handleIfOneImagePicked(clipDataPhoto.getItemAt(0).getUri());
                    break;
                }

                for (int i = 0; i < clipDataPhoto.getItemCount(); i++) {
                    Uri pickedImage = clipDataPhoto.getItemAt(i).getUri();

                    if (pickedImage != null) {
                        onImage(pickedImage);
                    }
                }
                break;
            case 101: // Camera
                // data is not checked here because the photo is in photoUri, passed as
                // EXTRA_OUTPUT, and data may be null.
                if (photoUri != null) {
                    if (shouldCrop()) {
                        cropPhoto(photoUri);
                    } else {
                        onImageCropped(photoUri);
                    }
                }
                break;
            // Both video sources share this handling; every non-null Uri goes to onVideo without
            // cropping.
            case 102: // Video gallery
            case 103: // Video camera
                if (data == null) return;

                clipDataVideo = data.getClipData();

                if (clipDataVideo == null) {
                    videoUri = data.getData();
                    if (videoUri != null) {
                        onVideo(videoUri);
                    }
                    return;
                }

                for (int i = 0; i < clipDataVideo.getItemCount(); i++) {
                    Uri pickedVideo = clipDataVideo.getItemAt(i).getUri();
                    if (pickedVideo != null) {
                        onVideo(pickedVideo);
                    }
                }

                break;
            case 104: // Pick File
                if (data != null) {
                    fileUri = data.getData();
                }
                // With null data the field keeps its earlier value, so onFile runs only if some
                // pick has set fileUri.
                if (fileUri == null) break;
                onFile(fileUri);
                break;
            case 105: // Pick Audio
                if (data != null) {
                    audioUri = data.getData();
                }
                if (audioUri == null) break;
                onAudio(audioUri);
                break;
            // Results of the custom launchers are forwarded unchanged, including null data, for
            // subclasses to read, for example with getPhotos.
            case 106:
                onChoosePhotoCustom(data);
                break;
            case 107:
                onChooseVideoCustom(data);
                break;
            case 108:
                onChooseMediaCustom(data);
                break;
        }
    }

    /**
     * Reads the "gallery_data" extra and returns an empty list, never null, when the intent or the
     * extra is absent.
     */
    protected ArrayList<PhotoEntry> getPhotos(Intent intent) {
        if (intent == null) return new ArrayList<>();
        ArrayList<PhotoEntry> photos = intent.getParcelableArrayListExtra("gallery_data");
        return photos == null ? new ArrayList<>() : photos;
    }

    /**
     * A path ending in "gif" or "GIF" sends the Uri to onGif uncropped; a null path skips that
     * check, and otherwise shouldCrop decides between cropping and passing the Uri straight to
     * onImageCropped.
     */
    private void handleIfOneImagePicked(Uri pickedImage) {
        String path = FileUtils.getFilePath(getContext(), pickedImage);
        if (path != null && (path.endsWith("gif") || path.endsWith("GIF"))) {
            onGif(pickedImage);
            return;
        }

        if (pickedImage != null) {
            if (shouldCrop()) {
                cropPhoto(pickedImage);
            } else {
                onImageCropped(pickedImage);
            }
        }
    }

    /**
     * Defaults to true, so camera photos and single gallery photos are cropped unless overridden.
     */
    protected boolean shouldCrop() {
        return true;
    }

    /**
     * Receives the final photo Uri: the crop output, or the original Uri when shouldCrop returns
     * false.
     */
    protected void onImageCropped(Uri resultUri) {
    }

    protected void onImage(Uri pickedImage) {
    }

    protected void onGif(Uri pickedImage) {
    }

    protected void onFile(Uri fileUri) {
    }

    protected void onAudio(Uri pickedAudio) {
    }

    /**
     * createImage(true, ...) also records croppedPhotoAbsPath; the crop starts from this fragment,
     * so its result returns here under Crop.REQUEST_CROP. Aspect and max size apply only when
     * their arrays have at least two entries; the default {1, 1} gives a square crop, and a null
     * maxSize leaves the size unset.
     */
    protected void cropPhotoSoundcloud(Uri sourceUri) {
        croppedPhotoUri = createImage(true, CROP_TYPE_SOUNDCLOUD);
        Crop crop = Crop.of(sourceUri, croppedPhotoUri);
        int[] ratio = cropWithRatio();
        if (ratio != null && ratio.length > 1) {
            crop.withAspect(ratio[0], ratio[1]);
        }
        int[] maxSize = maxSize();
        if (maxSize != null && maxSize.length > 1) {
            crop.withMaxSize(maxSize[0], maxSize[1]);
        }

        crop.start(getContext(), BasePhotoPickerFragment.this);
    }

    protected void cropPhotoUcrop(Uri sourceUri) {
    }

    protected void otherCrop(Uri sourceUri) {
    }

    /**
     * Return {width, height} to cap the crop output; null or fewer than two entries sets no cap.
     */
    protected int[] maxSize() {
        return null;
    }

    protected int getCropType() {
        return CROP_TYPE_SOUNDCLOUD;
    }

    /**
     * Return {x, y} as the crop aspect; the default is 1:1.
     */
    protected int[] cropWithRatio() {
        return new int[]{1, 1};
    }

    private void cropPhoto(Uri sourceUri) {
        switch (getCropType()) {
            case CROP_TYPE_SOUNDCLOUD:
                cropPhotoSoundcloud(sourceUri);
                break;
            case CROP_TYPE_UCROP:
                cropPhotoUcrop(sourceUri);
                break;
            default:
                otherCrop(sourceUri);
                break;
        }
    }

    @Override
    protected void onPermissionsRequestSuccess(int requestCode) {
        switch (requestCode) {
            case 1000:
                takePhotoFromCamera();
                break;
            case 1001: // Pick Photo From Gallery
                if (getGalleryPickMethod() == PICK_METHOD_CUSTOM) choosePhotoFromGalleryCustom();
                else choosePhotoFromGallery();
                break;
            case 1002:
                captureVideoFromCamera();
                break;
            case 1003: // Pick Video From Gallery
                if (getGalleryPickMethod() == PICK_METHOD_CUSTOM) chooseVideoFromGalleryCustom();
                else chooseVideoFromGallery();
                break;
            case 1004: // Pick File From Explorer
                chooseFileFromExplorer();
                break;
            case 1005: // Pick Audio From Explorer
                chooseAudioFromExplorer();
                break;
        }
    }

    /**
     * Camera files use a FileProvider content Uri, because cropType -1 is never CROP_TYPE_UCROP.
     */
    protected Uri createImage() {
        return createImage(false, -1);
    }

    protected void onChoosePhotoCustom(Intent data) {
    }

    protected String getPickAction() {
        return Intent.ACTION_PICK;
    }

    /**
     * Returns null when file creation throws or yields no file.
     */
    protected Uri createImage(boolean isCrop, int cropType) {
        File image = null;
        try {
            image = FileUtils.createImageFile(getContext(), false);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (image == null) return null;

        if (isCrop) {
            croppedPhotoAbsPath = image.getAbsolutePath();
        } else {
            // Non-crop files always get a FileProvider Uri, whatever cropType was passed.
            cropType = -1;
        }

        return getUriForFile(image, cropType);
    }

    protected Uri getUriForFile(File image, int cropType) {
        Uri uri;
        // UCROP destinations get a plain file Uri; every other type gets a content Uri whose
        // authority is the application id plus ".provider", which must match a FileProvider
        // declared with that authority.
        if (cropType == CROP_TYPE_UCROP) {
            uri = Uri.fromFile(image);
        } else {
            uri = FileProvider.getUriForFile(getContext(), FrameworkLoader.getApplicationId() + ".provider", image);
        }

        return uri;
    }

    protected int getGalleryPickMethod() {
        return PICK_METHOD_NATIVE;
    }

    protected boolean takePhotoWithPermissionCheck() {
        // When the permissions are granted, onPermissionsRequestSuccess(1000) starts the camera.
        return mCheckAndRequestPermissions(Constants.CAMERA_AND_STORAGE_PERMISSION, 1000);
    }

    protected boolean pickPhotoFromGalleryWithPermissionCheck() {
        return mCheckAndRequestPermissions(Constants.STORAGE_PERMISSIONS, 1001);
    }

    protected boolean pickAudioWithPermissionCheck() {
        return mCheckAndRequestPermissions(Constants.STORAGE_PERMISSIONS, 1005);
    }

    protected boolean pickFileWithPermissionCheck() {
        return mCheckAndRequestPermissions(Constants.STORAGE_PERMISSIONS, 1004);
    }

    protected boolean pickVideoFromGalleryWithPermissionCheck() {
        return mCheckAndRequestPermissions(Constants.STORAGE_PERMISSIONS, 1003);
    }

    protected void takePhotoFromCamera() {
        // Must be set before launch, because the result under 101 reads photoUri, not the returned
        // intent.
        photoUri = createImage();
        Intent takePicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takePicture.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        Log.e(BasePhotoPickerFragment.class.getSimpleName(), "photoUri = " + photoUri);
        startActivityForResult(takePicture, 101);
    }

    protected void choosePhotoFromGallery() {
        Intent pickPhotos = new Intent(getPickAction());
        pickPhotos.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        // EXTRA_ALLOW_MULTIPLE exists from API 18, JELLY_BEAN_MR2.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && pickMany()) {
            pickPhotos.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        pickPhotos.setDataAndType(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");

        startActivityForResult(pickPhotos, 100);
    }

    protected void choosePhotoFromGalleryCustom() {
    }

    protected boolean recordVideoWithPermissionCheck() {
        return mCheckAndRequestPermissions(Constants.CAMERA_AND_STORAGE_PERMISSION, 1002);
    }

    protected void captureVideoFromCamera() {
        Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // Starts only if some activity can handle video capture; otherwise nothing launches and no
        // result arrives.
        if (takeVideoIntent.resolveActivity(getContext().getPackageManager()) != null) {
            startActivityForResult(takeVideoIntent, 103);
        }
    }

    protected void chooseVideoFromGallery() {
        Intent pickPhotos = new Intent(getPickAction());
        pickPhotos.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && pickMany()) {
            pickPhotos.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        pickPhotos.setDataAndType(android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/*");

        startActivityForResult(pickPhotos, 102);
    }

    protected void chooseVideoFromGalleryCustom() {
    }

    private void chooseFileFromExplorer() {
        Intent intent;

        // ACTION_OPEN_DOCUMENT needs API 19, KITKAT; older versions use ACTION_GET_CONTENT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
        }

        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        // CATEGORY_OPENABLE limits results to Uris that can be opened as streams.
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*"); // all types
        startActivityForResult(intent, 104);
    }

    protected void onVideo(Uri pickedVideo) {
    }

    protected void onChooseVideoCustom(Intent data) {
    }

    private void chooseAudioFromExplorer() {
        Intent intent;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
        }

        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("audio/*");
        startActivityForResult(intent, 105);
    }

    protected void chooseMediaFromGalleryCustom() {
    }

    protected void onChooseMediaCustom(Intent data) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only photoUri is saved; the other Uris and the clip data are not kept across recreation.
        outState.putParcelable("bundle_key_min_app_version", photoUri);
    }
}
