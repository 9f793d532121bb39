/*
 * Builds and posts a notification with a title, text, optional big picture, action buttons, and
 * tap and dismiss intents, choosing a builder by platform level. The URL overload first resolves
 * an image through preloadBitmap, which downloads only http(s) URLs and hands a bitmap or null to
 * a callback that calls the Bitmap overload. The other overloads fill missing arguments with null
 * and reach the nine-argument method. From API 26 that method hands off to sendNotificationOreo,
 * which posts through one app-wide channel held in the static channel field and registered on
 * every send; older platforms use NotificationCompat with maximum priority and default sound,
 * vibration and lights. Both paths turn the string ID into the int the manager needs, falling back
 * to 0.
 */
package beta.framework.android.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import beta.framework.android.FrameworkLoader;
import beta.framework.android.R;
import beta.framework.android.util.async.AsyncWorker;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

public class NotificationUtils {

    private final static String TAG = "NotificationUtils";

    /**
     * Single channel that every API 26+ notification is posted to; a different value here creates
     * a second channel on the device rather than renaming this one.
     */
    private static final String CHANNEL_ID = "beta.framework.android.channel";
    private static final String CHANNEL_NAME = "app_channel";
    /**
     * Built once by initChannel and reused for the life of the process; stays null below API 26
     * because initChannel returns early there.
     */
    private static NotificationChannel channel;


    public static void sendNotification(Context context, int smallIconId, String title, String text,
                                        @Nullable String imageUrl, @Nullable Intent onClickIntent,
                                        @Nullable List<NotificationCompat.Action> actionButtons, String notificationId) {
        // The notification is sent from the callback, so with an http(s) URL it goes out only once
        // the download has finished or failed.
        preloadBitmap(imageUrl, bitmap -> sendNotification(context, smallIconId, title, text, bitmap, onClickIntent, actionButtons, notificationId));
    }

    /**
     * Failures while loading the image are swallowed and reported as a null bitmap,
     * so the notification is still shown without a picture.
     */
    private static void preloadBitmap(@Nullable String imageUrl, BitmapCallback callback) {
        // With no URL, no scheme or a scheme other than http(s) (a local file or content URL), the
        // callback runs at once, so the notification goes out right away without a picture.
        if (imageUrl == null) {
            callback.bitmapLoaded(null);
            return;
        }
        Uri uri = Uri.parse(imageUrl);
        String protocol = uri.getScheme();

        if (protocol == null) {
            callback.bitmapLoaded(null);
            return;
        }

        if (protocol.equals("https") || protocol.equals("http")) {
            // The first lambda's bitmap, or null, is handed to the callback, which then posts the
            // notification.
            AsyncWorker.createAndPost(() -> {
                try (InputStream inputStream = new URL(imageUrl).openConnection().getInputStream()) {
                    return BitmapUtils.decodeStream(inputStream);
                } catch (Exception | Error e) {
                    return null;
                }

            }, callback::bitmapLoaded);

        } else {
            callback.bitmapLoaded(null);
        }
    }

    public static void sendNotification(Context context, int smallIconId, String title, String text,
                                        @Nullable Intent onClickIntent, @Nullable List<NotificationCompat.Action> actionButtons,
                                        String notificationId) {
        // The cast is needed: a bare null would match both the String imageUrl overload and the
        // Bitmap overload of the same arity and fail to compile.
        sendNotification(context, smallIconId, title, text, (Bitmap) null, onClickIntent, actionButtons, notificationId);
    }

    public static void sendNotification(Context context, int smallIconId, String title, String text,
                                        @Nullable Intent onClickIntent, Intent onDeleteIntent, @Nullable List<NotificationCompat.Action> actionButtons,
                                        String notificationId) {
        sendNotification(context, smallIconId, title, text, null, onClickIntent, onDeleteIntent, actionButtons, notificationId);

    }

    public static void sendNotification(Context context, int smallIconId, String title, String text,
                                        @Nullable Bitmap bitmap, @Nullable Intent onClickIntent,
                                        @Nullable List<NotificationCompat.Action> actionButtons, String notificationId) {
        sendNotification(context, smallIconId, title, text, bitmap, onClickIntent, null, actionButtons, notificationId);
    }

    /**
     * Every other overload ends here; on API 26+ the whole job moves to sendNotificationOreo, so
     * settings added below this check only affect older platforms.
     */
    public static void sendNotification(Context context, int smallIconId, String title, String text,
                                        @Nullable Bitmap bitmap, @Nullable Intent onClickIntent, @Nullable Intent onDeleteIntent,
                                        @Nullable List<NotificationCompat.Action> actionButtons, String notificationId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            sendNotificationOreo(context, smallIconId, title, text, bitmap, onClickIntent, onDeleteIntent, actionButtons, notificationId);
            return;
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setContentText(text)
                .setContentTitle(title);

        if (bitmap != null) {
            // With a picture, the text doubles as the summary under the expanded image; without
            // one, BigTextStyle lets long text expand past one line.
            builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap).setSummaryText(text));
        } else {
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(text));
        }

        // -1 means this method sets no small icon.
        if (smallIconId != -1) {
            builder.setSmallIcon(smallIconId);
        }
        if (actionButtons != null && actionButtons.size() > 0) {
            for (int i = 0; i < actionButtons.size(); i++) {
                builder.addAction(actionButtons.get(i));
            }
        }
        if (onClickIntent != null) {
            // The request code is the current time cut to an int, so each notification gets its
            // own PendingIntent instead of reusing and overwriting an earlier one with an equal
            // intent; FLAG_ONE_SHOT lets the tap fire once. Two calls in the same millisecond
            // share a code.
            PendingIntent pendingIntent = PendingIntent.getActivity(
                    context,
                    (int) System.currentTimeMillis(),
                    onClickIntent,
                    PendingIntent.FLAG_ONE_SHOT);
            builder.setContentIntent(pendingIntent);
        }
        if (onDeleteIntent != null) {
            // Broadcast sent when the user dismisses the notification; unlike the tap intent it is
            // built from FrameworkLoader's context and carries no flags.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(
                    FrameworkLoader.getContext(),
                    (int) System.currentTimeMillis(),
                    onDeleteIntent,
                    0
            );
            builder.setDeleteIntent(pendingIntent);
        }
        // DEFAULT_ALL: default sound, vibration and lights.
        builder.setDefaults(NotificationCompat.DEFAULT_ALL);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Shows the full content on the lock screen.
            builder.setVisibility(Notification.VISIBILITY_PUBLIC);
        }
        int notificationIdInt = 0;
        try {
            // Null or non-numeric IDs throw here and leave 0: "42" gives 42, but "abc" gives 0, so
            // all such notifications share ID 0 and replace each other.
            notificationIdInt = Integer.parseInt(notificationId);
        } catch (Exception e) {
            Log.e(TAG, "sendNotification: " + e.getMessage());
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            // Without the service nothing is posted, and the caller is not told.
            return;
        }
        notificationManager.notify(notificationIdInt, builder.build());
    }

    private static void sendNotificationOreo(Context context, int smallIconId, String title,
                                             String text, @Nullable Bitmap bitmap, @Nullable Intent onClickIntent,
                                             @Nullable Intent onDeleteIntent,
                                             @Nullable List<NotificationCompat.Action> actionButtons, String notificationId) {
        // Keeps the API-26-only calls below from running on older platforms; the method then posts
        // nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        initChannel(context);

        // Priority and defaults are not set here; on API 26+ the channel's high importance,
        // vibration and lights decide how the notification alerts.
        Notification.Builder builder = new Notification.Builder(context, CHANNEL_ID)
                .setAutoCancel(true)
                .setContentTitle(title)
                .setContentText(text)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setChannelId(CHANNEL_ID);

        if (bitmap != null) {
            builder.setStyle(new Notification.BigPictureStyle().bigPicture(bitmap).setSummaryText(text));
        } else {
            builder.setStyle(new Notification.BigTextStyle().bigText(text));
        }

        if (smallIconId != -1) {
            builder.setSmallIcon(smallIconId);
        }
        if (actionButtons != null && actionButtons.size() > 0) {
            for (int i = 0; i < actionButtons.size(); i++) {
                NotificationCompat.Action buttonAction = actionButtons.get(i);
                // Only the icon, title and intent are copied from each compat action into a
                // platform action.
                builder.addAction(new Notification.Action(buttonAction.getIcon(), buttonAction.getTitle(), buttonAction.getActionIntent()));
            }
        }
        if (onClickIntent != null) {
            PendingIntent pendingIntent = PendingIntent.getActivity(
                    FrameworkLoader.getContext(),
                    (int) System.currentTimeMillis(),
                    onClickIntent,
                    PendingIntent.FLAG_ONE_SHOT);
            builder.setContentIntent(pendingIntent);
        }
        if (onDeleteIntent != null) {
            PendingIntent pendingIntent = PendingIntent.getBroadcast(
                    FrameworkLoader.getContext(),
                    (int) System.currentTimeMillis(),
                    onDeleteIntent,
                    0
            );
            builder.setDeleteIntent(pendingIntent);
        }
        int notificationIdInt = 0;
        try {
            notificationIdInt = Integer.parseInt(notificationId);
        } catch (Exception e) {
            Log.e(TAG, "sendNotification: " + e.getMessage());
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return;
        }
        // Registering again with an existing ID does not override the settings the platform
        // already keeps for that channel, so later changes in initChannel reach only devices where
        // the channel is new.
        notificationManager.createNotificationChannel(channel);
        notificationManager.notify(notificationIdInt, builder.build());

    }

    /**
     * Lazily fills the shared channel; the context is used only to read the light color, and the
     * channel is not registered until sendNotificationOreo passes it to the manager.
     */
    private static void initChannel(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        if (channel == null) {
            channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_HIGH);
            channel.setShowBadge(true);
            channel.enableVibration(true);
            channel.enableLights(true);
            channel.setLightColor(context.getColor(R.color.colorPrimary));
        }
    }

    /**
     * Receives the decoded image, or null when there is no image or loading failed.
     */
    private interface BitmapCallback {
        void bitmapLoaded(@Nullable Bitmap bitmap);
    }

}
