/*
 * Robolectric tests of the framework core: BundleFactory's typed storage, AsyncWorker's delivery
 * and cancellation, FrameworkLoader's initialization guard and locale fallback, and the
 * DialogsManager dialogs. They also cover the test Host activity's broadcast receivers and
 * fullscreen padding, and how permission answers are routed between an activity and its fragment.
 * Host and Page come from NavigationTest and record what they are told in their events lists,
 * which the assertions compare as strings or lists.
 */
package beta.framework.android;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Binder;
import android.os.Bundle;
import android.os.Looper;
import android.text.SpannableString;
import android.util.Size;
import android.util.SizeF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import beta.framework.android.NavigationTest.Host;
import beta.framework.android.NavigationTest.Page;
import beta.framework.android.NavigationTest.T;
import beta.framework.android.controls.screencontrols.BundleFactory;
import beta.framework.android.exceptions.bundlefactory.WrongClassTypeException;
import beta.framework.android.exceptions.dialogs.WrongDialogsBuilderStateException;
import beta.framework.android.exceptions.framework.FrameworkNotInitializedException;
import beta.framework.android.ui.dialogs.ChooserDialog;
import beta.framework.android.ui.dialogs.manager.DialogsBuilder;
import beta.framework.android.ui.dialogs.manager.DialogsManager;
import beta.framework.android.util.async.AsyncWorker;

import com.e.schulte.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import support.TestSupport;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {

    private Application app;

    @Before
    public void setUp() {
        // Each test starts from a fresh TestSupport state; the returned Application is used to
        // send broadcasts and read resources.
        app = TestSupport.reset();
    }

    private static String text(Dialog dialog, int id) {
        // The view must be a TextView, or the cast throws ClassCastException.
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Answers the pending permission request the way the system does. */
    private static void answer(Activity activity, String[] permissions, int result) {
        // Only one result code is sent back, so this helper fits requests for a single permission,
        // as every call below makes.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", permissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result}));
    }

    @Test
    public void bundleFactoryStoresEachKind() {
        BundleFactory factory = new BundleFactory();
        // One value of each supported kind; the values at index 6, 7 and 9 are also read back
        // through their typed getters.
        Object[] values = {"str", 7, new ArrayList<>(Arrays.asList("a")), new Intent("x"), new int[]{1},
                new String[]{"q"}, new SpannableString("sp"), new Size(2, 3), new SizeF(2f, 3f), new Binder()};
        for (int i = 0; i < values.length; i++) {
            factory.add("k" + i, values[i]);
        }
        Bundle b = factory.build();
        for (int i = 0; i < values.length; i++) {
            // assertSame shows that the Bundle holds the very object that was added.
            assertSame(values[i], b.get("k" + i));
        }
        assertSame(values[6], b.getCharSequence("k6"));
        assertSame(values[7], b.getSize("k7"));
        assertSame(values[9], b.getBinder("k9"));
        // add returns the factory, so calls chain; a Long and a Float keep their types.
        Bundle typed = new BundleFactory().add("l", 5L).add("f", 1.5f).build();
        assertEquals(5L, typed.getLong("l"));
        assertEquals(1.5f, typed.getFloat("f"), 0);
        try {
            // A plain Object fits no supported kind and is refused.
            factory.add("o", new Object());
            fail();
        } catch (WrongClassTypeException expected) {
        }
    }

    @Test
    public void asyncWorkerDeliversOnMainThreadUnlessCancelled() {
        List<String> got = new ArrayList<>();
        Thread[] worker = new Thread[1];
        AsyncWorker<String> cancelled = AsyncWorker.createAndPost(() -> "dropped", got::add);
        // This worker is cancelled before the main looper runs, so even if its task has finished,
        // the posted delivery sees the flag and "dropped" never reaches got.
        cancelled.cancel();
        // With a null callback, execute returns after the task without posting anything.
        AsyncWorker.createAndPost(() -> "no callback", null);
        AsyncWorker.createAndPost(() -> {
            worker[0] = Thread.currentThread();
            return "r";
        }, r -> got.add(r + (Looper.myLooper() == Looper.getMainLooper())));
        TestSupport.waitFor(() -> !got.isEmpty());
        // Runs whatever is still queued on the main looper, so a "dropped" result delivered by
        // mistake would show up in the assertion.
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("rtrue"), got);
        // The task ran on the worker's own thread, not on the main one.
        assertNotSame(Looper.getMainLooper().getThread(), worker[0]);
    }

    @Test
    public void frameworkLoaderNeedsInitAndFallsBackToLocaleResource() {
        // Clearing the static singleton leaves FrameworkLoader uninitialized; each accessor below
        // must then throw FrameworkNotInitializedException.
        TestSupport.setStatic(FrameworkLoader.class, "frameworkLoader", null);
        List<Runnable> accessors = Arrays.asList(FrameworkLoader::getContext, FrameworkLoader::getAppVersion,
                FrameworkLoader::getApplicationId, FrameworkLoader::getLocale, () -> FrameworkLoader.setLocale("ru"),
                FrameworkLoader::isVersionControlEnalbed, () -> FrameworkLoader.enableVersionControl(true));
        try {
            for (Runnable accessor : accessors) {
                try {
                    accessor.run();
                    fail();
                } catch (FrameworkNotInitializedException expected) {
                }
            }
        } finally {
            // Reset in finally, so a failed check doesn't leave FrameworkLoader uninitialized for
            // the rest of this test or for other tests.
            TestSupport.reset();
        }
        // With no locale set, getLocale falls back to the R.string.locale resource, and
        // setLocale(null) brings that fallback back.
        assertEquals(app.getString(R.string.locale), FrameworkLoader.getLocale());
        FrameworkLoader.setLocale("ru");
        assertEquals("ru", FrameworkLoader.getLocale());
        FrameworkLoader.setLocale(null);
        assertEquals(app.getString(R.string.locale), FrameworkLoader.getLocale());
    }

    @Test
    public void dialogsShowTextsAndReportButtons() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        List<Boolean> pressed = new ArrayList<>();
        // Both listeners append to pressed. The left button reports false and the info dialog's
        // right button reports true, giving [false, true], and each press dismisses its dialog.
        Dialog dialog = DialogsManager.showDialog(host, "T", "D", "L", "R", pressed::add, pressed::add);
        assertTrue(dialog.isShowing());
        assertEquals("T D L R", text(dialog, R.id.title) + " " + text(dialog, R.id.description) + " "
                + text(dialog, R.id.leftButton) + " " + text(dialog, R.id.rightButton));
        dialog.findViewById(R.id.leftButton).performClick();
        assertFalse(dialog.isShowing());

        Dialog info = DialogsManager.showInfoDialog(host, "info", pressed::add);
        assertEquals("info", text(info, R.id.description));
        // The info dialog hides its left button, leaving only the right one.
        assertEquals(View.GONE, info.findViewById(R.id.leftButton).getVisibility());
        info.findViewById(R.id.rightButton).performClick();
        assertFalse(info.isShowing());
        assertEquals(Arrays.asList(false, true), pressed);

        // A null listener is accepted; the text comes from R.string.no_permissions.
        Dialog noPermissions = DialogsManager.showNoPermissionsDialog(host, null);
        assertTrue(noPermissions.isShowing());
        assertEquals(host.getString(R.string.no_permissions), text(noPermissions, R.id.description));

        DialogsBuilder builder = new DialogsBuilder(host).buildDefaultDialog().setBackgroundColor(Color.RED);
        View background = builder.build().findViewById(R.id.background);
        // The colour is applied to the GradientDrawable behind R.id.background.
        assertEquals(Color.RED, ((GradientDrawable) background.getBackground()).getColor().getDefaultColor());
        // Once a custom layout is set, default-layout setters such as setTitle throw
        // WrongDialogsBuilderStateException.
        builder.setCustomLayoutRes(R.layout.empty_view);
        try {
            builder.setTitle("x");
            fail();
        } catch (WrongDialogsBuilderStateException expected) {
        }

        List<String> chosen = new ArrayList<>();
        ArrayList<ChooserDialog.ChooserItem> items = new ArrayList<>(Arrays.asList(
                new ChooserDialog.ChooserItem("one"), new ChooserDialog.ChooserItem(5, "two")));
        // The listener gets the item and its position; tapping the second row, with id 5 and title
        // "two", records "5two1".
        ChooserDialog chooser = DialogsManager.showChooserDialog(host.getSupportFragmentManager(), items,
                (item, position) -> chosen.add(item.getId() + item.getTitle() + position), null);
        ViewGroup list = (ViewGroup) ((ViewGroup) chooser.getView()).getChildAt(0);
        assertEquals("one", ((TextView) list.getChildAt(0)).getText().toString());
        list.getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("5two1"), chosen);
        // After a choice, the chooser fragment is no longer added.
        assertFalse(chooser.isAdded());
    }

    @Test
    public void broadcastsReachStartedActivityAndFullscreenPadsRoots() {
        ActivityController<Host> controller = Robolectric.buildActivity(Host.class).setup();
        Host host = controller.get();
        // The logout receiver is not exported to other apps.
        assertTrue(shadowOf(app).getRegisteredReceivers().stream().anyMatch(w -> w.intentFilter
                .hasAction("broadcast_action_logout") && (w.flags & Context.RECEIVER_NOT_EXPORTED) != 0));
        List<String> child = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) { child.add(intent.getAction()); }
        };
        host.mRegisterReceiver(receiver, new IntentFilter("child"));
        // Registering the same receiver twice still delivers "child" only once, as the assertion
        // below shows.
        host.mRegisterReceiver(receiver, new IntentFilter("child"));
        app.sendBroadcast(new Intent("broadcast_action_logout"));
        app.sendBroadcast(new Intent("broadcast_update_app_version"));
        app.sendBroadcast(new Intent("child"));
        ShadowLooper.idleMainLooper();
        // The logout and app-version broadcasts reach Host as the events "logout" and "update".
        assertEquals(Arrays.asList("logout", "update"), host.events);
        assertEquals(Arrays.asList("child"), child);
        host.mUnregisterReceiver(receiver);
        // Sent after unregistering, this broadcast doesn't reach the receiver, so child keeps one
        // entry.
        app.sendBroadcast(new Intent("child"));
        controller.stop();
        app.sendBroadcast(new Intent("broadcast_action_logout"));
        ShadowLooper.idleMainLooper();
        // The logout sent after stop() is not recorded, so Host receives these broadcasts only
        // while it is started.
        assertEquals(2, host.events.size());
        assertEquals(1, child.size());

        // The system's status bar height, which is the padding that fullscreen adds.
        int statusBar = app.getResources().getDimensionPixelSize(
                app.getResources().getIdentifier("status_bar_height", "dimen", "android"));
        assertTrue(statusBar > 0);
        View top = new View(host);
        View bottom = new View(host);
        bottom.setPadding(0, 9, 0, 9);
        // With views given, the first view gets the status bar height as top padding, and the
        // second view's top padding of 9 is reset to 0.
        host.requestFullscreen(true, top, bottom);
        assertEquals(statusBar, top.getPaddingTop());
        assertEquals(0, bottom.getPaddingTop());
        // With no views, the decor view is padded instead, and requestFullscreen(false) removes
        // that padding.
        host.requestFullscreen(true);
        assertEquals(statusBar, host.getWindow().getDecorView().getPaddingTop());
        host.requestFullscreen(false);
        assertEquals(0, host.getWindow().getDecorView().getPaddingTop());
    }

    @Test
    public void permissionsAnswerGoesToTheAsker() {
        String[] camera = {Manifest.permission.CAMERA};
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        host.loadScreen(T.A, null);
        Page page = (Page) NavigationTest.top(host);
        ShadowActivity shadow = shadowOf(host);

        shadowOf(app).grantPermissions(camera);
        // With the permission granted, the check returns true and at once reports ok with its
        // request code, for both the activity and the fragment.
        assertTrue(host.mCheckAndRequestPermissions(camera, 5));
        assertTrue(page.mCheckAndRequestPermissions(camera, 6));
        assertEquals("[ok5]", host.events.toString());
        assertEquals("[ok6]", page.events.toString());

        shadowOf(app).denyPermissions(camera);
        // With the permission denied, the check returns false and asks the system with request
        // code 5.
        assertFalse(host.mCheckAndRequestPermissions(camera, 5));
        assertEquals(5, shadow.getLastRequestedPermission().requestCode);
        assertArrayEquals(camera, shadow.getLastRequestedPermission().requestedPermissions);
        // A granted answer logs ok5; the next request, answered denied, logs fail5 and shows the
        // no-permissions dialog.
        answer(host, camera, PackageManager.PERMISSION_GRANTED);
        assertFalse(host.mCheckAndRequestPermissions(camera, 5));
        answer(host, camera, PackageManager.PERMISSION_DENIED);
        assertEquals("[ok5, ok5, fail5]", host.events.toString());
        assertEquals(host.getString(R.string.no_permissions),
                text(ShadowDialog.getLatestDialog(), R.id.description));

        // a fragment's request comes back through the activity and reaches only the fragment
        int dialogs = ShadowDialog.getShownDialogs().size();
        // Two fragment requests, granted then denied, land only in page's events, and only the
        // denial shows a dialog, one more than the count taken before.
        for (int result : new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED}) {
            assertFalse(page.mCheckAndRequestPermissions(camera, 6));
            answer(host, camera, result);
        }
        assertEquals("[ok6, ok6, fail6]", page.events.toString());
        assertEquals("[ok5, ok5, fail5]", host.events.toString());
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
    }
}
