/*
 * Robolectric tests for the framework's helper classes: image loading into ImageViews, unit
 * conversion, soft keyboard control, date and time helpers, notifications, permissions, stored
 * preferences. setUp resets the app through TestSupport and sets the default time zone to Tokyo,
 * and tearDown puts back the zone that was the default when the test object was made, so the date
 * assertions give the same result on any machine. Image and notification tests make real PNG bytes
 * with ImageIO and wait on asynchronous loads with TestSupport.waitFor; the notification test
 * serves pictures from a local MockWebServer.
 */
package beta.framework.android.util;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.RECORD_AUDIO;
import static beta.framework.android.util.TimeUtils.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import beta.framework.android.R;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.*;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.*;
import okio.Buffer;
import support.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    private Application app;
    /**
     * Captured when JUnit creates the test object, before setUp changes the default.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void setUp() {
        app = TestSupport.reset();
        // Tokyo is UTC+9 all year, with no daylight saving, so each UTC string maps to a fixed
        // local time.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    /**
     * Encodes an all-black RGB image of the given size as PNG bytes, enough to check decoded
     * dimensions.
     */
    private static byte[] png(int w, int h) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /**
     * Returns -1 while no drawable has been set, so a poll can tell an unfinished load from a
     * finished one.
     */
    private static int width(ImageView v) {
        return v.getDrawable() == null ? -1 : ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth();
    }

    @Test
    public void imagesLoadIntoImageViews() throws Exception {
        // Writes a 200 x 100 PNG into the cache directory for the file-based loaders.
        File file = new File(app.getCacheDir(), "img.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(png(200, 100));
        }
        ImageView plain = new ImageView(app), cut = new ImageView(app), local = new ImageView(app);
        // The two URL loaders finish later; loadLocalImage, below, sets its result before
        // returning.
        UIUtils.loadImage(app, plain, "file://" + file.getPath());
        UIUtils.loadImageCutQuality(app, cut, "file://" + file.getPath(), 50);
        // With the factor 2 the 200 px wide file is decoded at half size, 100 px.
        UIUtils.loadLocalImage(local, file.getPath(), 2);
        assertEquals(100, width(local));
        // Picasso's dispatcher batches results with a delay on its own looper: let the clock run
        TestSupport.waitFor(() -> {
            // Each poll moves the main looper's clock on by 50 ms so the delayed results can be
            // delivered.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            // The plain load keeps the full 200 px width; the quality cut to 50 makes it 50 px
            // wide.
            return width(plain) == 200 && width(cut) == 50;
        });
        // The cut keeps the aspect ratio: 200 x 100 scaled to width 50 gives height 25.
        assertEquals(25, ((BitmapDrawable) cut.getDrawable()).getBitmap().getHeight());
        Bitmap narrow = Bitmap.createBitmap(40, 10, Bitmap.Config.ARGB_8888);
        // A bitmap already narrower than 50 px is returned as the same instance, not a scaled
        // copy.
        assertSame(narrow, new ImageQualityTransformation(50).transform(narrow));
    }

    @Test
    @Config(qualifiers = "420dpi")
    public void unitConversionsTruncate() {
        // At 420 dpi the density is 2.625, so 10 dp is 26.25 px and truncates to 26; sp gives the
        // same at the default font scale of 1.
        assertEquals(26, UIUtils.convertDpToPx(app, 10));
        assertEquals(26, UIUtils.convertSpToPx(app, 10));
        // 100 / 2.625 is about 38.1, truncated to 38.
        assertEquals(38, UIUtils.convertPxToDp(app, 100));
    }

    @Test
    public void keyboardShowsAndHides() {
        // A plain Activity is enough, since only a focused EditText and the input method service
        // are used.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EditText edit = new EditText(activity);
        activity.setContentView(edit);
        ShadowLooper.idleMainLooper();
        shadowOf(activity).setCurrentFocus(edit); // Robolectric's getCurrentFocus only reports this
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The shadow input method manager records whether the soft input is shown, so the effect
        // can be read back.
        UIUtils.showKeyboard(edit, activity);
        assertTrue(shadowOf(imm).isSoftInputVisible());
        UIUtils.hideKeyboard(activity);
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }

    @Test
    public void timeConversionsChecksAndTitles() {
        // Tokyo is 9 hours ahead of UTC, which moves this instant into the next day locally.
        long t = 1710109800000L; // 2024-03-10 22:30:00 UTC, 2024-03-11 07:30:00 in Tokyo
        long h = MILLIS_IN_HOUR, d = MILLIS_IN_DAY;
        // The string is read as UTC, so the result is the instant itself whatever the local zone.
        assertEquals(t, convertUTCTimeToLocalMillis("2024-03-10 22:30:00"));
        // A string in another format gives 0 rather than an exception.
        assertEquals(0, convertUTCTimeToLocalMillis("10.03.2024"));
        assertEquals("2024-03-11 07:30:00", convertUTCTimeToLocal("2024-03-10 22:30:00"));
        // An unparseable string is returned unchanged.
        assertEquals("bad", convertUTCTimeToLocal("bad"));
        assertEquals(t, convertDateToMillis("2024-03-11 07:30:00"));
        assertEquals("2024-03-11 07:30:00", convertMillisToDate(t));
        // t is 07:30 local; 16 hours later is 23:30 on the same day.
        assertTrue(checkIfSameDay(t, t + 16 * h));
        // The first argument is the later day: t - 8 h is 23:30 on 10 March, the day before t.
        assertTrue(checkIfPrevDay(t, t - 8 * h));
        assertFalse(checkIfPrevDay(t - 8 * h, t));
        // The check also works across a year boundary: 31 December 2024 is the day before 1
        // January 2025.
        assertTrue(checkIfPrevDay(convertDateToMillis("2025-01-01 01:00:00"), convertDateToMillis("2024-12-31 23:00:00")));
        // 11 March 2024 is a Monday, so two days on is in the same week and seven days on is the
        // next Monday.
        assertTrue(checkIfSameWeek(t, t + 2 * d));
        assertFalse(checkIfSameWeek(t, t + 7 * d));
        assertFalse(checkIfSameWeek(t, t + 364 * d)); // same week number, next year
        long dec30 = convertDateToMillis("2024-12-30 12:00:00"); // in week 1 of 2025
        assertTrue(checkIfSameWeek(dec30, convertDateToMillis("2025-01-02 12:00:00")));
        assertFalse(checkIfSameWeek(dec30, convertDateToMillis("2024-01-02 12:00:00")));
        assertEquals("2025. Week 1", createWhenTitleWeek(dec30));
        // t + 20 d is 31 March and t + 21 d is 1 April.
        assertTrue(checkIfSameMonth(t, t + 20 * d));
        assertFalse(checkIfSameMonth(t, t + 21 * d));
        // 2024 is a leap year, so 365 days from 11 March 2024 is 11 March 2025: same month, other
        // year.
        assertFalse(checkIfSameMonth(t, t + 365 * d));

        long now = System.currentTimeMillis();
        // Both titles are taken against the real current time, so they hold whenever the test
        // runs.
        assertEquals("Today", createWhenTitle(app, now));
        assertEquals("Yesterday", createWhenTitle(now - d));
        // The UTC string is converted to local time first, so 22:30 on 10 March in UTC is titled
        // as 11 March.
        assertEquals("11 March 2024", createWhenTitle("2024-03-10 22:30:00", true));
        assertEquals("Yesterday", createWhenTitle(app, convertMillisToDate(now - d), false));

        // 90 minutes and 30 seconds ahead trims to whole hours: HOURS with value 1, not in the
        // past.
        When.T ahead = convertDateToWhen(System.currentTimeMillis() + 90 * MILLIS_IN_MINUTE + 30000).getTrimValue();
        assertEquals(When.TimeFormat.HOURS, ahead.getTimeFormat());
        assertEquals(1, ahead.getValue());
        assertFalse(ahead.isPast());
        // Two days and one hour ago trims to DAYS with a negative value, -2, and counts as past.
        When past = convertDateToWhen(System.currentTimeMillis() - 2 * d - h);
        assertEquals(When.TimeFormat.DAYS, past.getTrimValue().getTimeFormat());
        assertEquals(-2, past.getTrimValue().getValue());
        assertTrue(past.getTrimValue().isPast());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void notificationsArePostedOnTheChannelWithPicture() throws Exception {
        // Two queued responses, handed out in the order requests arrive: a 64 x 32 PNG, then a
        // 404.
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody(new Buffer().write(png(64, 32))));
        server.enqueue(new MockResponse().setResponseCode(404));
        // Port 0 lets the system pick a free port; server.url then gives the address to request.
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        try {
            Intent click = new Intent(app, Activity.class);
            NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            // A picture string without a scheme is not fetched, so this notification is posted at
            // once; the id string "x" ends up as notification id 0, as read back below.
            NotificationUtils.sendNotification(app, R.drawable.circle, "Title", "Text", "no-scheme", click, null, "x");
            assertEquals(1, shadowOf(nm).size());
            // A file URL does not give a picture either: notification 9 has no EXTRA_PICTURE.
            NotificationUtils.sendNotification(app, R.drawable.circle, "T9", "local", "file:///sdcard/a.png", null, null, "9");
            assertNull(shadowOf(nm).getNotification(9).extras.getParcelable(Notification.EXTRA_PICTURE));
            // Both web pictures are fetched in the background; waitFor below blocks until all four
            // notifications are posted.
            NotificationUtils.sendNotification(app, R.drawable.circle, "T7", "picture", server.url("/a.png").toString(), click, null, "7");
            NotificationUtils.sendNotification(app, R.drawable.circle, "T8", "broken", server.url("/b.png").toString(), null, null, "8");
            TestSupport.waitFor(() -> shadowOf(nm).size() == 4);

            // Id 0 holds the notification sent with the id string "x".
            Notification plain = shadowOf(nm).getNotification(0);
            assertEquals("Title", plain.extras.getString(Notification.EXTRA_TITLE));
            assertEquals("Text", plain.extras.getString(Notification.EXTRA_TEXT));
            assertEquals(R.drawable.circle, plain.getSmallIcon().getResId());
            assertEquals(click.getComponent(), shadowOf(plain.contentIntent).getSavedIntent().getComponent());
            // The first channel registered on the manager carries this id.
            assertEquals("beta.framework.android.channel", shadowOf(nm).getNotificationChannels().get(0).getId());
            Bitmap picture = shadowOf(nm).getNotification(7).extras.getParcelable(Notification.EXTRA_PICTURE);
            assertEquals(64, picture.getWidth());
            // When the download fails the notification is still posted, without a picture, and its
            // text goes into the big-text style.
            Notification broken = shadowOf(nm).getNotification(8);
            assertNull(broken.extras.getParcelable(Notification.EXTRA_PICTURE));
            assertEquals("broken", broken.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        } finally {
            // Shut down in finally, so a failed assertion does not leave the server running.
            server.shutdown();
        }
    }

    @Test
    public void permissionsAreCheckedAndMissingOnesRequested() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String[] both = {CAMERA, RECORD_AUDIO};
        // Only CAMERA is granted, so the check of both fails.
        shadowOf(app).grantPermissions(CAMERA);
        assertFalse(PermissionsUtils.mCheckPermissions(activity, both));
        // Returns false and requests only the missing permission, with request code 5.
        assertFalse(PermissionsUtils.checkAndRequestPermissions(activity, both, 5));
        assertArrayEquals(new String[]{RECORD_AUDIO}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        shadowOf(app).grantPermissions(RECORD_AUDIO);
        assertTrue(PermissionsUtils.mCheckPermissions(activity, both));
        // With both granted it returns true and makes no new request: the last request still has
        // code 5, not 6.
        assertTrue(PermissionsUtils.checkAndRequestPermissions(activity, both, 6));
        assertEquals(5, shadowOf(activity).getLastRequestedPermission().requestCode);
        // 0 is PERMISSION_GRANTED and -1 PERMISSION_DENIED; an empty result array counts as not
        // granted.
        assertTrue(PermissionsUtils.allGranted(new int[]{0}));
        assertFalse(PermissionsUtils.allGranted(new int[]{0, -1}));
        assertFalse(PermissionsUtils.allGranted(new int[0]));
    }

    @Test
    public void preferencesKeepTokenAndMinVersion() {
        // After the reset no token is stored.
        assertNull(SharedPreferencesManager.getAuthToken());
        SharedPreferencesManager.putAuthToken("token");
        SharedPreferencesManager.setMinAppVersion("1.2");
        assertEquals("token", SharedPreferencesManager.getAuthToken());
        assertEquals("1.2", SharedPreferencesManager.getMinAppVersion());
    }
}
