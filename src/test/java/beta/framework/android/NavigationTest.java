/*
 * Robolectric tests of the framework's screen navigation, run against the app's MainActivity and
 * against Host, a minimal BaseActivity whose Page fragments are declared by the T enum. Each
 * screen is loaded through loadScreen: a fragment screen goes into R.id.fragment_container,
 * usually as a new back stack entry, while an activity screen starts a new activity carrying its
 * extras. Host hands back the static interceptor when the framework asks for one, so setUp clears
 * it and a test sets it before building the activity. The helper top idles the main looper before
 * each lookup so that pending fragment transactions are committed first.
 */
package beta.framework.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import beta.framework.android.annotations.Container;
import beta.framework.android.controls.screencontrols.BundleArgs;
import beta.framework.android.controls.screencontrols.NavigationScreenInterceptor;
import beta.framework.android.controls.screencontrols.ScreenHolder;
import beta.framework.android.controls.screencontrols.ScreenI;
import beta.framework.android.exceptions.bundlefactory.ArgumentClassMissmatchInstanceException;
import beta.framework.android.exceptions.screenI.NoScreenDefaultPublicConstructorException;
import beta.framework.android.exceptions.screenI.NotDeclaredScreenException;
import beta.framework.android.ui.base.BaseActivity;
import beta.framework.android.ui.base.BaseFragment;

import com.e.schulte.MainActivity;
import com.e.schulte.R;
import com.e.schulte.ui.Screen;
import com.e.schulte.ui.FragmentMain.FragmentMain;
import com.e.schulte.ui.fragmentAbout.FragmentAbout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import support.TestSupport;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    /** A small framework caller: one container, records what the framework hands it. */
    public static class Host extends BaseActivity<Host.Holder> {
        /**
         * Static so a test can assign it before Robolectric builds the activity; setUp resets it
         * to null so one test's interceptor never reaches the next.
         */
        static NavigationScreenInterceptor interceptor;
        /**
         * Set from unpackArguments; the stack test reads it from a second Host built with the
         * intent the first one started.
         */
        Bundle unpacked;
        /**
         * Records the broadcast and permission hooks as strings, such as "ok5" or "fail5" for
         * request code 5.
         */
        final List<String> events = new ArrayList<>();

        @Override protected int onSetContentView() { return R.layout.activity_main; }
        @Override protected Holder onCreateViewHolder(Activity activity) { return new Holder(activity); }
        @Override protected NavigationScreenInterceptor onSetNavigationScreenInterceptor() { return interceptor; }
        @Override protected void unpackArguments(Bundle extras) { unpacked = extras; }
        @Override protected void onLogoutBroadcast() { events.add("logout"); }
        @Override protected void onUpdateVersionBroadcast() { events.add("update"); }
        @Override protected void onPermissionsRequestSuccess(int code) { events.add("ok" + code); }
        @Override protected void onPermissionsRequestFailure(int code) {
            events.add("fail" + code);
            // The failure is recorded first, then the base handling still runs.
            super.onPermissionsRequestFailure(code);
        }

        public static class Holder extends BaseActivity.ViewHolder {
            public Holder(Activity activity) { super(activity); }
            /**
             * Names the view every fragment screen of Host is placed in, the same id top searches.
             */
            @Override protected int onCreateFragmentContainer() { return R.id.fragment_container; }
        }
    }

    /**
     * The annotation supplies the layout for every Page.
     */
    @Container(layout = R.layout.empty_view)
    public static class Page extends BaseFragment<BaseFragment.ViewHolder> {
        /**
         * Returned by handleBackPressed: true keeps the back press inside the fragment, so the
         * activity neither pops nor finishes, as the last steps of the stack test check.
         */
        boolean consumeBack;
        final List<String> events = new ArrayList<>();

        @Override protected ViewHolder onCreateViewHolder(View view) { return new ViewHolder(view); }
        @Override public boolean handleBackPressed() { return consumeBack; }
        /**
         * Concatenates code, the "k" extra and the flag, so code 7 with k = "v" and exists = true
         * records "7vtrue".
         */
        @Override public void receiveBundle(int code, Bundle extras, boolean exists) {
            events.add(code + extras.getString("k") + exists);
        }
        @Override protected void onPermissionsRequestSuccess(int code) { events.add("ok" + code); }
        @Override protected void onPermissionsRequestFailure(int code) {
            events.add("fail" + code);
            super.onPermissionsRequestFailure(code);
        }
    }

    /**
     * With only a private constructor, T.HIDDEN.getScreen() throws
     * NoScreenDefaultPublicConstructorException.
     */
    public static class Hidden extends Page {
        private Hidden() {
        }
    }

    public enum T implements ScreenI {
        @ScreenHolder(Page.class) A,
        @ScreenHolder(Page.class) B,
        @ScreenHolder(Page.class) C,
        @ScreenHolder(value = Page.class, dontAddToBackstack = true) LOOSE,
        @ScreenHolder(value = Page.class, ignoreOverrideScreen = true) LOCKED,
        @ScreenHolder(Host.class) HOST,
        /**
         * Keys and types pair up by position: createBundleArgs's first value goes under "text" and
         * must fit CharSequence, the second under "n" and must fit long.
         */
        @BundleArgs(keys = {"text", "n"}, types = {CharSequence.class, long.class})
        @ScreenHolder(Page.class) ARGS,
        @ScreenHolder(Hidden.class) HIDDEN,
        UNDECLARED
    }

    private android.app.Application app;

    @Before
    public void setUp() {
        app = TestSupport.reset();
        Host.interceptor = null;
    }

    /**
     * Running queued main-thread work commits pending fragment transactions, so the lookup sees
     * the screen just loaded rather than the one before it.
     */
    static Fragment top(BaseActivity<?> activity) {
        ShadowLooper.idleMainLooper();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Test
    public void appScreensReplaceAndBackReturnsToMain() {
        // With the first launch marked as done, setup shows FRAGMENT_MAIN, as the next assertion
        // expects.
        new com.e.schulte.Welcome.PrefManager(app).setFirstTimeLaunch(false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        FragmentManager fm = main.getSupportFragmentManager();
        assertEquals("FRAGMENT_MAIN", top(main).getTag());
        // The root screen is itself a back stack entry, so the count starts at 1.
        assertEquals(1, fm.getBackStackEntryCount());

        main.loadScreen(Screen.FRAGMENT_ABOUT, null);
        assertTrue(top(main) instanceof FragmentAbout);
        assertEquals(1, fm.getBackStackEntryCount()); // dontAddToBackstack

        // Back removes FRAGMENT_ABOUT, which never had its own entry, and shows FragmentMain again
        // while the activity stays open.
        main.onBackPressed();
        assertTrue(top(main) instanceof FragmentMain);
        assertFalse(main.isFinishing());

        // Screen.MAIN is an activity: started with the extras nested under bundle_extras
        Bundle extras = new Bundle();
        extras.putString("k", "v");
        ((BaseFragment<?>) top(main)).loadScreen(Screen.MAIN, extras);
        // Robolectric records started intents instead of launching them; this takes the one
        // loadScreen produced.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("v", started.getBundleExtra("bundle_extras").getString("k"));
        assertFalse(main.isFinishing());
    }

    @Test
    public void stackOperationsOnTheFrameworkCaller() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        FragmentManager fm = host.getSupportFragmentManager();
        Bundle extras = new Bundle();
        extras.putString("k", "v");
        host.loadScreen(T.HOST, extras); // an activity screen: its onCreate unpacks the extras
        Intent started = shadowOf(host).getNextStartedActivity();
        // Building a Host from that intent runs its creation, which passes the nested extras to
        // unpackArguments.
        assertEquals("v", Robolectric.buildActivity(Host.class, started).setup().get().unpacked.getString("k"));

        host.loadScreen(T.A, null);
        Page a = (Page) top(host);
        a.loadScreen(T.B, extras);
        // B's fragment gets the very Bundle instance passed to loadScreen as its arguments.
        assertSame(extras, top(host).getArguments());
        host.loadScreen(T.C, null);
        assertEquals("C", top(host).getTag());
        assertEquals(3, fm.getBackStackEntryCount());
        host.loadScreen(T.LOOSE, null);
        assertEquals("LOOSE", top(host).getTag());
        // LOOSE replaces C on screen without adding an entry, so A, B and C remain the three
        // entries.
        assertEquals(3, fm.getBackStackEntryCount());

        // sendBundle finds A's fragment still held by the manager and delivers code 7 to its
        // receiveBundle; HOST is an activity screen with no fragment, so that call returns false.
        assertTrue(host.sendBundle(T.A, extras, 7, true));
        assertEquals("[7vtrue]", a.events.toString());
        assertFalse(host.sendBundle(T.HOST, extras, 7, true));
        // findScreenBackOrder gives the position of the screen's fragment in fm.getFragments(), or
        // -1 when no fragment of that screen exists.
        assertEquals(fm.getFragments().indexOf(top(host)), host.findScreenBackOrder(T.LOOSE));
        assertEquals(-1, host.findScreenBackOrder(T.HOST));

        // Popping one entry undoes C's transaction, taking LOOSE off the screen with it, and
        // leaves B on top.
        assertTrue(host.popScreens(1));
        assertEquals("B", top(host).getTag());
        host.loadScreen(T.C, null);
        // Called from A's own fragment, popToScreen unwinds to A and keeps the same instance, so
        // only the root entry remains.
        assertTrue(a.popToScreen(T.A));
        assertSame(a, top(host));
        assertEquals(1, fm.getBackStackEntryCount());
        host.loadScreen(T.C, null);
        assertTrue(host.popToRoot());
        assertSame(a, top(host));
        assertEquals(1, fm.getBackStackEntryCount());

        // the top fragment is asked first; with one entry left the activity finishes
        a.consumeBack = true;
        host.onBackPressed();
        assertFalse(host.isFinishing());
        a.consumeBack = false;
        host.onBackPressed();
        assertTrue(host.isFinishing());
    }

    @Test
    public void interceptorSwapsScreenAndSetsAnimation() {
        List<FragmentTransaction> animated = new ArrayList<>();
        // Every screen is overridden with C, and each transaction the interceptor animates is
        // recorded.
        Host.interceptor = new NavigationScreenInterceptor() {
            @Override public ScreenI getOverridedScreen(ScreenI screen) { return T.C; }
            @Override public void onSetCustomAnimation(FragmentTransaction transaction) {
                transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                animated.add(transaction);
            }
        };
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        host.loadScreen(T.A, null);
        assertEquals("C", top(host).getTag());
        assertEquals(1, animated.size());
        // LOCKED sets ignoreOverrideScreen, so the override to C is skipped and LOCKED itself is
        // shown.
        host.loadScreen(T.LOCKED, null);
        assertEquals("LOCKED", top(host).getTag());
    }

    @Test
    public void screenArguments() {
        // FRAGMENT_FINAL_TEST takes one long, stored under ARG_TIMER.
        Bundle timer = Screen.FRAGMENT_FINAL_TEST.createBundleArgs(5000L);
        assertEquals(5000L, timer.getLong(Screen.ARG_KEY.ARG_TIMER));
        try {
            // The int literal boxes to Integer, which does not match the declared Long, and the
            // exception message names both types.
            Screen.FRAGMENT_FINAL_TEST.createBundleArgs(5000);
            fail();
        } catch (ArgumentClassMissmatchInstanceException e) {
            assertTrue(e.getMessage().contains("Integer") && e.getMessage().contains("Long"));
        }
        // a value of a subtype of the declared type fits; a boxed number fits a primitive type
        Bundle args = T.ARGS.createBundleArgs("hi", 3L);
        assertEquals("hi", args.getCharSequence("text"));
        assertEquals(3L, args.getLong("n"));

        try {
            T.UNDECLARED.getScreen();
            fail();
        } catch (NotDeclaredScreenException expected) {
        }
        try {
            T.HIDDEN.getScreen();
            fail();
        } catch (NoScreenDefaultPublicConstructorException expected) {
        }

        // Resetting the static counter and both maps makes codes predictable: the first screen
        // asked gets counter + 1 = 1001, the next 1002, and asking A again returns its stored 1001
        // rather than a new code.
        ScreenI.RequestCodeCounter.requestCodeCount = 1000;
        ScreenI.requestCodes.clear();
        ScreenI.requestCodesNames.clear();
        assertEquals(1001, T.A.requestCode());
        assertEquals(1002, T.B.requestCode());
        assertEquals(1001, T.A.requestCode());
        // The name map resolves a code back to the enum constant's name.
        assertEquals("B", ScreenI.getScreenEnumNameByRequestCode(1002));
    }

}
