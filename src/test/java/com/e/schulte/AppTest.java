/*
 * End-to-end Robolectric tests of the Schulte table app, driven through MainActivity: first-run
 * instruction, menu and main-screen buttons, the timed test grid, its options, the final screen
 * and the stored result. The launch and start helpers mark the app as launched before, write the
 * wanted options to the default shared preferences, build the activity and idle the main looper.
 * After that every tap goes through click or a cell's performClick followed by idling, so fragment
 * changes and redraws have run before the next read. Grid cells are found by laying the
 * RecyclerView out and matching their labels, and playTest chains these steps into one full 3 x 3
 * test.
 */
package com.e.schulte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import beta.framework.android.util.async.AsyncWorker;

import com.e.schulte.Welcome.PrefManager;
import com.e.schulte.ui.Screen;
import com.e.schulte.ui.FragmentMain.FragmentMain;
import com.e.schulte.ui.fragmentAbout.FragmentAbout;
import com.e.schulte.ui.fragmentCoffee.FragmentCoffee;
import com.e.schulte.ui.fragmentFinal.FragmentFinal;
import com.e.schulte.ui.fragmentInstruction.FragmentInstruction;
import com.e.schulte.ui.fragmentStatistics.FragmentStatistics;
import com.e.schulte.ui.fragmentTest.FregmentTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import support.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    private Application app;

    @Before
    public void setUp() {
        app = TestSupport.reset();
    }

    /** A later launch with the given settings: "size=N" or the keys of switched-on options. */
    private MainActivity launch(String... settings) {
        // Returns only the activity; use start when the controller is needed to pause or resume
        // it.
        return start(settings).get();
    }

    private ActivityController<MainActivity> start(String... settings) {
        // Skips the first-run instruction screen.
        new PrefManager(app).setFirstTimeLaunch(false);
        android.content.SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(app).edit();
        // "size=N" stores N as a string; any other key is stored as a true boolean, e.g. "hide"
        // switches that option on.
        for (String key : settings) {
            if (key.startsWith("size=")) {
                editor.putString("size", key.substring(5));
            } else {
                editor.putBoolean(key, true);
            }
        }
        // commit writes at once, so the activity built next reads the new options.
        editor.commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Lets posted fragment work finish before the caller looks at the screen.
        ShadowLooper.idleMainLooper();
        return controller;
    }

    /**
     * The fragment now in the container, i.e. the current screen.
     */
    private static Fragment screen(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * Fails if the view has no click listener, since performClick then returns false.
     */
    private static void click(MainActivity activity, int id) {
        View view = screen(activity).getView().findViewById(id);
        assertTrue(view.performClick());
        ShadowLooper.idleMainLooper();
    }

    private static void back(MainActivity activity) {
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Casts without checking: the id must name a TextView.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Lays the grid out (it is redrawn after every tap) and returns its cells. */
    private static List<View> cells(MainActivity activity) {
        // A fixed 900 px width and at most 3000 px height are enough for every grid in these tests
        // to lay out all its cells.
        RecyclerView rv = screen(activity).getView().findViewById(R.id.rwTable);
        rv.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, 900, rv.getMeasuredHeight());
        List<View> cells = new ArrayList<>();
        // Only laid-out children are returned, in their child order.
        for (int i = 0; i < rv.getChildCount(); i++) {
            cells.add(rv.getChildAt(i));
        }
        return cells;
    }

    /**
     * Finds a cell by its label; throws if none matches, which also covers a grid that was not
     * laid out.
     */
    private static View cell(MainActivity activity, String title) {
        for (View cell : cells(activity)) {
            if (text(cell, R.id.itemText).equals(title)) {
                return cell;
            }
        }
        // An AssertionError so the test fails with the missing label in the message.
        throw new AssertionError("no cell " + title);
    }

    /**
     * The label naming the cell to tap next.
     */
    private static String target(MainActivity activity) {
        return text(screen(activity).getView(), R.id.targenTitle);
    }

    /** Taps the cell the target label names. */
    private static View tapTarget(MainActivity activity) {
        // Re-lays the grid first, so the tap lands on a current cell.
        View cell = cell(activity, target(activity));
        assertTrue(cell.performClick());
        ShadowLooper.idleMainLooper();
        return cell;
    }

    /** From the main screen: plays a whole 3 x 3 test, one wrong tap included, in one second. */
    private static void playTest(MainActivity activity) {
        // Starts the test from the main screen; the grid must hold exactly the numbers 1 to 9 in
        // some order.
        click(activity, R.id.continueTest);
        assertTrue(screen(activity) instanceof FregmentTest);
        List<View> cells = cells(activity);
        assertEquals(9, cells.size());
        Set<String> titles = new HashSet<>();
        for (View cell : cells) {
            titles.add(text(cell, R.id.itemText));
        }
        assertEquals(new HashSet<>(java.util.Arrays.asList("1", "2", "3", "4", "5", "6", "7", "8", "9")), titles);
        // The target starts at "1".
        assertEquals("1", target(activity));
        for (int i = 1; i <= 8; i++) {
            // Before the fourth correct tap, a tap on "9" is wrong and leaves the target at "4".
            if (i == 4) {
                View wrong = cell(activity, "9");
                assertTrue(wrong.performClick());
                ShadowLooper.idleMainLooper();
                assertEquals("4", target(activity));
            }
            // Each correct tap moves the target on by one.
            View found = tapTarget(activity);
            assertEquals(String.valueOf(i + 1), target(activity));
            // Without the hide option found cells stay visible, and their background becomes a
            // plain ColorDrawable.
            assertEquals(View.VISIBLE, cell(activity, String.valueOf(i)).getVisibility());
            assertTrue(found.getBackground() instanceof ColorDrawable);
        }
        // The clock goes on one second before the last tap, which sets the length of the run.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Tapping "9", the last target, ends the test.
        tapTarget(activity);
    }

    @Test
    public void startShowsInstructionOnceThenMainScreenAndMenuScreens() {
        // A first launch, because start and launch are not used here.
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(screen(first) instanceof FragmentInstruction);
        // Showing the instruction clears the first-launch flag, so the next launch opens the main
        // screen.
        assertFalse(new PrefManager(app).isFirstTimeLaunch());
        // Back from the instruction leads to the main screen.
        back(first);
        assertTrue(screen(first) instanceof FragmentMain);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(screen(activity) instanceof FragmentMain);
        View main = screen(activity).getView();
        // Defaults: a 5 x 5 size, with numbers shown and letters hidden.
        assertEquals("5 x 5", text(main, R.id.size));
        assertEquals(View.VISIBLE, main.findViewById(R.id.numWrat).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.letWrat).getVisibility());

        // A fake menu filled by the activity, so its items can be selected without a toolbar.
        RoboMenu menu = new RoboMenu(activity);
        assertTrue(activity.onCreateOptionsMenu(menu));
        assertEquals(3, menu.size());
        int[] items = {R.id.menu_about, R.id.menu_instruction, R.id.menu_coffee};
        Class<?>[] screens = {FragmentAbout.class, FragmentInstruction.class, FragmentCoffee.class};
        for (int i = 0; i < items.length; i++) {
            // Each menu item opens its screen and back returns to the main screen.
            assertTrue(activity.onOptionsItemSelected(menu.findItem(items[i])));
            ShadowLooper.idleMainLooper();
            assertEquals(screens[i], screen(activity).getClass());
            back(activity);
            assertTrue(screen(activity) instanceof FragmentMain);
        }
        // back on the main screen leaves the app, whichever screens were visited
        back(activity);
        // Back on the main screen finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void mainScreenOpensTestStatisticsSettingsAndStore() {
        MainActivity activity = launch();
        // The settings button starts PrefActivity as a separate activity.
        click(activity, R.id.settings);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(new ComponentName(app, PrefActivity.class), settings.getComponent());

        // With activity checks off, the market link is started without needing a store app.
        click(activity, R.id.star);
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals(Uri.parse("market://details?id=com.e.schulte"), market.getData());

        // Without a store app the market link is not resolvable; the web page is opened instead.
        Uri web = Uri.parse("https://play.google.com/store/apps/details?id=com.e.schulte");
        // A browser entry that resolves only the web link, not the market link.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "browser.Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), browser);
        // With checks on, starting an intent that nothing resolves fails, which is how the missing
        // store app is simulated.
        shadowOf(app).checkActivities(true);
        click(activity, R.id.star);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(web, page.getData());
        // Checks are turned off again so the later taps are not affected.
        shadowOf(app).checkActivities(false);

        // The statistics button opens its screen; back returns to main and the continue button
        // starts the test.
        click(activity, R.id.statist);
        assertTrue(screen(activity) instanceof FragmentStatistics);
        back(activity);
        click(activity, R.id.continueTest);
        assertTrue(screen(activity) instanceof FregmentTest);
    }

    @Test
    public void testEndsOnFinalScreenAndStoresOneResult() throws Exception {
        // A 3 x 3 grid keeps the played test short.
        MainActivity activity = launch("size=3");
        playTest(activity);

        assertTrue(screen(activity) instanceof FragmentFinal);

        // Tasks of AsyncWorker run one after another, so this read follows the stored insert.
        final long[][] rows = new long[1][];
        // Reads each stored row's size and time on the worker, then passes the array to the
        // callback.
        AsyncWorker.createAndPost(() -> {
            try (Cursor c = App.getDb().query("SELECT size, time FROM Test")) {
                // Two values per row.
                long[] read = new long[c.getCount() * 2];
                for (int i = 0; c.moveToNext(); i++) {
                    read[2 * i] = c.getLong(0);
                    read[2 * i + 1] = c.getLong(1);
                }
                return read;
            }
        }, (long[] read) -> rows[0] = read);
        // Blocks until the callback has stored the rows.
        TestSupport.waitFor(() -> rows[0] != null);
        // Length 2 means exactly one row was stored.
        assertEquals(2, rows[0].length);
        // The stored size is the cell count, 9 for a 3 x 3 grid.
        assertEquals(9, rows[0][0]);
        // About one second on the test's clock (timer ticks are 100 ms apart; drawn frames move
        // the clock on too), shown as mm:ss.SSS.
        long time = rows[0][1];
        assertTrue(String.valueOf(time), time > 900 && time < 2000);
        // For example 1234 ms reads "00:01.234"; the minutes field is fixed at 00, which fits a
        // time under 60 s.
        assertEquals(String.format("00:%02d.%03d", time / 1000, time % 1000), text(screen(activity).getView(), R.id.timer));
    }

    @Test
    public void timerGoesOnWhenTheAppComesBackAndCountsEveryRun() {
        // start, not launch, keeps the controller needed to pause and resume.
        ActivityController<MainActivity> controller = start("size=3");
        MainActivity activity = controller.get();
        click(activity, R.id.continueTest);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // While stopped the clock moves on 5 s; this must not count as play.
        controller.pause().stop();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        controller.restart().resume();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // 3 s of play, less what the 100 ms ticks had not counted yet at each pause
        String label = text(screen(activity).getView(), R.id.targenTimer);
        // The target timer reads 2.8 to 3.0 s.
        assertTrue(label, label.matches("0:0(2\\.[89]|3\\.0)"));
        // Nine taps on the target finish the 3 x 3 test and show the final screen.
        for (int i = 0; i < 9; i++) {
            tapTarget(activity);
        }
        String shown = text(screen(activity).getView(), R.id.timer);
        // The final time, with milliseconds, is close to the same 3 s.
        assertTrue(shown, shown.matches("00:0(2\\.[89]|3\\.[01])\\d\\d"));
    }

    @Test
    public void finalScreenShowsMillisecondsInAnyTimeZone() {
        // The default zone is saved and restored in finally so other tests are not affected.
        java.util.TimeZone zone = java.util.TimeZone.getDefault();
        // Kolkata is UTC+5:30; formatting the duration as a time of day would shift the minutes by
        // 30.
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            MainActivity activity = launch();
            // Opens the final screen straight away with a result of 65005 ms.
            activity.loadScreen(Screen.FRAGMENT_FINAL_TEST, Screen.FRAGMENT_FINAL_TEST.createBundleArgs(65005L));
            ShadowLooper.idleMainLooper();
            // 65005 ms is 1 minute, 5 seconds and 5 milliseconds.
            assertEquals("01:05.005", text(screen(activity).getView(), R.id.timer));
        } finally {
            java.util.TimeZone.setDefault(zone);
        }
    }

    @Test
    public void testOptionsChangeTheGrid() {
        // Switches on a 6 x 6 size together with every option key listed.
        MainActivity activity = launch("size=6", "hide", "letter", "switchingMethod", "redDotCenter", "circle", "bgColor");
        click(activity, R.id.continueTest);
        View test = screen(activity).getView();
        // The options show the dot and the step button.
        assertEquals(View.VISIBLE, test.findViewById(R.id.dot).getVisibility());
        assertEquals(View.VISIBLE, test.findViewById(R.id.step).getVisibility());

        List<View> cells = cells(activity);
        // 36 cells with more than one background colour.
        assertEquals(36, cells.size());
        Set<String> titles = new HashSet<>();
        Set<Integer> colors = new HashSet<>();
        for (View cell : cells) {
            titles.add(text(cell, R.id.itemText));
            colors.add(((GradientDrawable) cell.getBackground()).getColor().getDefaultColor());
        }
        assertTrue(colors.size() > 1);
        // Letter labels run A to Z and then AA on to AJ: 26 + 10 = 36 distinct labels.
        assertTrue(titles.contains("A"));
        assertTrue(titles.contains("Z"));
        assertTrue(titles.contains("AA"));
        assertTrue(titles.contains("AJ"));
        assertEquals(36, titles.size());

        assertEquals("A", target(activity));
        // With hide on, a found cell becomes INVISIBLE, keeping its place in the grid.
        tapTarget(activity);
        assertEquals("B", target(activity));
        assertEquals(View.INVISIBLE, cell(activity, "A").getVisibility());

        // The step button skips the current target: B is hidden and C becomes the target.
        click(activity, R.id.step);
        assertEquals("C", target(activity));
        assertEquals(View.INVISIBLE, cell(activity, "B").getVisibility());
        assertEquals(View.VISIBLE, cell(activity, "C").getVisibility());

        // a tap between a change of the list and the next layout is let go
        View c = cell(activity, "C");
        ((RecyclerView) test.findViewById(R.id.rwTable)).getAdapter().notifyDataSetChanged();
        // The click itself is still handled, so performClick returns true, but the target stays
        // "C".
        assertTrue(c.performClick());
        assertEquals("C", target(activity));
    }

    @Test
    public void backOnTestAsksBeforeLeaving() {
        // Back during a test opens a confirmation dialog instead of leaving at once.
        MainActivity activity = launch();
        click(activity, R.id.continueTest);
        back(activity);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        // The negative button keeps the test on screen.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(screen(activity) instanceof FregmentTest);

        // A second back builds a new dialog rather than reusing the first.
        back(activity);
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertNotEquals(dialog, again);
        // The positive button leaves the test for the main screen.
        again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(screen(activity) instanceof FragmentMain);
    }

    @Test
    public void finalScreenStartsNewTestOrSettings() {
        // Plays a full 3 x 3 test to reach the final screen.
        MainActivity activity = launch("size=3");
        playTest(activity);
        // The final screen's settings button also starts PrefActivity.
        click(activity, R.id.settings);
        assertEquals(new ComponentName(app, PrefActivity.class),
                shadowOf(activity).getNextStartedActivity().getComponent());
        // A new test starts from the first target again.
        click(activity, R.id.newTest);
        assertTrue(screen(activity) instanceof FregmentTest);
        assertEquals("1", target(activity));
    }
}
