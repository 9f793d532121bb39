/*
 * Robolectric tests for BasePhotoPickerFragment through a minimal Picker subclass hosted in
 * MainActivity's fragment container. Each pick call should start an activity for result with its
 * own request code. The tests read that started intent, answer it through the shadow activity, and
 * check which Picker callback recorded the answer in got. GalleryTest's Media provider is reused
 * so picked content uris resolve to rows with a real file or a gif path. A second test covers the
 * permission request and keeping the camera output uri across activity recreation.
 */
package beta.framework.android.ui.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;

import beta.framework.android.R;
import beta.framework.android.annotations.Container;
import beta.framework.android.gallery.GalleryTest;
import beta.framework.android.gallery.gallery.PhotoEntry;
import beta.framework.android.ui.base.BaseFragment;

import com.e.schulte.MainActivity;
import com.soundcloud.android.crop.Crop;
import com.soundcloud.android.crop.CropImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import support.TestSupport;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhotoPickerTest {

    /**
     * The smallest picker a screen would write: it records what reaches its callbacks.
     */
    @Container(layout = R.layout.empty_view)
    public static class Picker extends BasePhotoPickerFragment<BaseFragment.ViewHolder> {
        /**
         * Each callback appends a label and its uri, so tests check both which callback ran and
         * the order of the calls.
         */
        public final List<String> got = new ArrayList<>();
        /**
         * Set only by onChoosePhotoCustom; GalleryTest calls it directly on a detached Picker.
         */
        public ArrayList<PhotoEntry> photos;
        /**
         * The returned flag and method are flipped by the test between calls.
         */
        boolean crop;
        int method;

        @Override protected BaseFragment.ViewHolder onCreateViewHolder(View view) { return new BaseFragment.ViewHolder(view); }
        @Override protected boolean shouldCrop() { return crop; }
        @Override protected int getGalleryPickMethod() { return method; }
        @Override protected void choosePhotoFromGalleryCustom() { got.add("custom photos"); }
        @Override protected void chooseVideoFromGalleryCustom() { got.add("custom videos"); }
        @Override protected void onChoosePhotoCustom(Intent data) { photos = getPhotos(data); }
        @Override protected void onImageCropped(Uri uri) { got.add("cropped " + uri); }
        @Override protected void onImage(Uri uri) { got.add("image " + uri); }
        @Override protected void onGif(Uri uri) { got.add("gif " + uri); }
        @Override protected void onVideo(Uri uri) { got.add("video " + uri); }
        @Override protected void onFile(Uri uri) { got.add("file " + uri); }
        @Override protected void onAudio(Uri uri) { got.add("audio " + uri); }
    }

    private Application app;
    private ActivityController<MainActivity> controller;
    private Picker picker;

    @Before
    public void setUp() {
        app = TestSupport.reset();
        // FileProvider caches its roots per authority, and each test has its own files dirs.
        TestSupport.setStatic(FileProvider.class, "sCache", new HashMap<>());
        // Rows from an earlier test would otherwise answer this test's queries.
        GalleryTest.Media.ROWS.clear();
        Robolectric.setupContentProvider(GalleryTest.Media.class, "media");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        picker = new Picker();
        controller.get().getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, picker).addToBackStack(null).commit();
        // Runs the commit now, so the picker is attached before any test calls it.
        controller.get().getSupportFragmentManager().executePendingTransactions();
    }

    private void grant() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * The next started activity; the fragment's own code is in the low 16 bits.
     */
    private Intent started(int code) {
        ShadowActivity.IntentForResult next = shadowOf(controller.get()).getNextStartedActivityForResult();
        // A value above 16 bits shows that the fragment started the activity, not the activity
        // itself.
        assertEquals(code, next.requestCode & 0xffff);
        assertTrue(next.requestCode >> 16 > 0);
        return next.intent;
    }

    private Intent started(int code, String action, String type) {
        Intent intent = started(code);
        // Action and type are compared as one string, so a mismatch shows both; a missing type
        // prints as "null".
        assertEquals(action + " " + type, intent.getAction() + " " + intent.getType());
        return intent;
    }

    private void answer(Intent started, Intent data) {
        // The activity forwards the result to the fragment by the high bits of the request code.
        shadowOf(controller.get()).receiveResult(started, Activity.RESULT_OK, data);
    }

    private static Intent data(String uri) {
        return new Intent().setData(Uri.parse(uri));
    }

    private String last() {
        return picker.got.get(picker.got.size() - 1);
    }

    @Test
    public void startsPickersAndDeliversTheirResults() {
        grant();
        Uri png = GalleryTest.Media.add(app, false, 1, 10, "Camera", "p.png", 100, 0);
        // An absolute path with no file behind it; only its name marks it as a gif.
        Uri gif = GalleryTest.Media.add(app, false, 2, 10, "Camera", "/c/g.gif", 200, 0);

        assertTrue(picker.takePhotoWithPermissionCheck());
        Intent camera = started(101, MediaStore.ACTION_IMAGE_CAPTURE, null);
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.e.schulte.provider", output.getAuthority());
        // The camera answers without data; the picker reports its own output uri through
        // onImageCropped, even with cropping off.
        answer(camera, null);
        assertEquals("cropped " + output, last());

        assertTrue(picker.pickPhotoFromGalleryWithPermissionCheck());
        answer(started(100, Intent.ACTION_PICK, "image/*"), data(png.toString()));
        assertEquals("cropped " + png, last());
        picker.pickPhotoFromGalleryWithPermissionCheck();
        answer(started(100), data(gif.toString()));
        // The same pick with the gif row goes to onGif instead.
        assertEquals("gif " + gif, last());
        picker.pickPhotoFromGalleryWithPermissionCheck();
        Intent many = new Intent();
        many.setClipData(new ClipData("p", new String[]{"image/*"}, new ClipData.Item(png)));
        many.getClipData().addItem(new ClipData.Item(gif));
        answer(started(100), many);
        // With clip data, each item goes to onImage, the gif included, landing at positions 3 and
        // 4 of got.
        assertEquals("[image " + png + ", image " + gif + "]", picker.got.subList(3, 5).toString());

        assertTrue(picker.pickVideoFromGalleryWithPermissionCheck());
        answer(started(102, Intent.ACTION_PICK, "video/*"), data("content://v/1"));
        assertEquals("video content://v/1", last());

        // Recording starts only when some app can record.
        assertTrue(picker.recordVideoWithPermissionCheck());
        // The call still returns true, but nothing starts while no activity resolves
        // ACTION_VIDEO_CAPTURE.
        assertNull(shadowOf(controller.get()).getNextStartedActivityForResult());
        ResolveInfo recorder = new ResolveInfo();
        recorder.activityInfo = new ActivityInfo();
        recorder.activityInfo.packageName = recorder.activityInfo.name = "rec";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), recorder);
        picker.recordVideoWithPermissionCheck();
        answer(started(103, MediaStore.ACTION_VIDEO_CAPTURE, null), data("content://v/2"));
        assertEquals("video content://v/2", last());

        assertTrue(picker.pickFileWithPermissionCheck());
        answer(started(104, Intent.ACTION_OPEN_DOCUMENT, "*/*"), data("content://f/1"));
        assertEquals("file content://f/1", last());

        assertTrue(picker.pickAudioWithPermissionCheck());
        answer(started(105, Intent.ACTION_OPEN_DOCUMENT, "audio/*"), data("content://a/1"));
        assertEquals("audio content://a/1", last());

        // With cropping, a picked photo goes to the crop screen first.
        picker.crop = true;
        picker.pickPhotoFromGalleryWithPermissionCheck();
        answer(started(100), data(png.toString()));
        Intent crop = started(Crop.REQUEST_CROP);
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(png, crop.getData());
        Uri cropped = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The crop output file is created before the crop screen answers.
        assertTrue(new File(picker.croppedPhotoAbsPath).exists());
        answer(crop, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, cropped));
        assertEquals("cropped " + cropped, last());
        // Ten entries means the pick that went to cropping added nothing; only the crop result
        // did.
        assertEquals(10, picker.got.size());

        // The custom pick method opens the picker's own gallery, not the system one.
        picker.method = BasePhotoPickerFragment.PICK_METHOD_CUSTOM;
        picker.pickPhotoFromGalleryWithPermissionCheck();
        picker.pickVideoFromGalleryWithPermissionCheck();
        assertEquals("[custom photos, custom videos]", picker.got.subList(10, 12).toString());
        // The custom methods only call the overrides and start no activity.
        assertNull(shadowOf(controller.get()).getNextStartedActivityForResult());
    }

    @Test
    public void cameraAfterPermissionRequestSurvivesRecreation() {
        // False because no permission is granted yet, so a request is started instead of the
        // camera.
        assertFalse(picker.takePhotoWithPermissionCheck());
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS",
                shadowOf(controller.get()).getNextStartedActivityForResult().intent.getAction());
        ShadowActivity.PermissionsRequest request = shadowOf(controller.get()).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        grant();
        // An all-zero results array means PERMISSION_GRANTED for all three, so the camera starts
        // right away with its own code.
        controller.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[3]);
        Intent camera = started(101);
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);

        // The camera app may outlive the screen; the output uri is kept in the saved state.
        controller.recreate();
        // Recreation builds a new Picker with an empty got, so the restored instance must be
        // fetched again.
        picker = (Picker) controller.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        answer(camera, null);
        // A single entry whose uri equals the one made before recreation shows that the output uri
        // was restored from saved state.
        assertEquals("[cropped " + output + "]", picker.got.toString());
    }
}
