/*
 * Drives the app through the UI and checks what the user sees in two places: the settings screen
 * and the statistics charts. The first test picks a grid size and the letter option in the
 * preference screen, then checks the stored values, the main screen's summary and the grid built
 * from them. The second test stores four results at known day offsets and checks the database's
 * week, month and year queries. It then checks each chart interval, comparing every chart point
 * with per-period totals it recomputes from the same ROWS table.
 */
package com.e.schulte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.e.schulte.db.AppDatabase;
import com.e.schulte.db.SPManager;
import com.e.schulte.db.TestEntityDao;
import com.e.schulte.model.TabItem;
import com.e.schulte.model.TestEntity;
import com.e.schulte.ui.fragmentTest.AdapterRv;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;

import support.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class SettingsStatisticsTest {

    /**
     * One day in milliseconds, 86,400,000, used to place each row r[0] days before now.
     */
    private static final long DAY = 24L * 3600 * 1000;
    private Application app;

    @Before
    public void setUp() {
        app = TestSupport.reset();
        new com.e.schulte.Welcome.PrefManager(app).setFirstTimeLaunch(false);
    }

    @Test
    public void settingsChangeSizeAndLettersOfSummaryAndGrid() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = main.get();
        click(activity.findViewById(R.id.settings));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PrefActivity.class.getName(), intent.getComponent().getClassName());
        // Pausing and stopping the main activity mirrors leaving it for settings, so that
        // restart().resume() later re-reads the changed preferences.
        main.pause().stop();

        PrefActivity prefs = Robolectric.buildActivity(PrefActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        ListPreference size = (ListPreference) prefs.findPreference("size");
        CheckBoxPreference letter = (CheckBoxPreference) prefs.findPreference("letter");
        // "5" and unchecked are the values before any change.
        assertEquals("5", size.getValue());
        assertFalse(letter.isChecked());
        // pick "7 x 7" in the list dialog and tap the letter row, as a user does
        prefs.getListView().performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        // Picks item 4 of the size dialog, which the comment above names "7 x 7", then taps row 1,
        // the letter checkbox.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 4, 4);
        prefs.getListView().performItemClick(null, 1, 1);
        ShadowLooper.idleMainLooper();
        // ListPreference stores its value as a string, so the size is "7" in shared preferences
        // while SPManager returns it as the int 7.
        assertEquals("7", PreferenceManager.getDefaultSharedPreferences(app).getString("size", null));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("letter", false));
        assertEquals(7, SPManager.getSizeSettings());
        assertTrue(SPManager.getLetter());

        main.restart().resume();
        assertEquals("7 x 7", ((TextView) activity.findViewById(R.id.size)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.letWrat).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.numWrat).getVisibility());

        // The 7 x 7 setting gives a grid of 7 columns and 49 cells, and with letters on, every
        // title must be upper-case letters only.
        click(activity.findViewById(R.id.continueTest));
        RecyclerView grid = activity.findViewById(R.id.rwTable);
        assertEquals(7, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        @SuppressWarnings("unchecked")
        List<TabItem> cells = (List<TabItem>) TestSupport.getField(grid.getAdapter(), AdapterRv.class, "collection");
        assertEquals(49, cells.size());
        for (TabItem cell : cells) {
            assertTrue(cell.getTitle(), cell.getTitle().matches("[A-Z]+"));
        }
    }

    /** Stored rows: days before today (UTC), time, size. */
    private static final long[][] ROWS = {{0, 5000, 25}, {0, 9800, 49}, {2, 2500, 25}, {12, 1800, 9}};

    /**
     * Expects one entry per period (the last `days` UTC days, by day or by month), labelled with
     * its two-digit day or month number, carrying the summed size and time per cell of its rows
     * (days are keyed "yyyy-MM-dd", months "yyyy-MM").
     */
    private static void checkCharts(MainActivity activity, int days, boolean byMonth) {
        LocalDate today = LocalDate.now(ZoneOffset.UTC);
        List<String> keys = new ArrayList<>();
        // Counting down from days to 0 gives days + 1 days, oldest first; with days 7 that is 8
        // daily keys. Cutting each date to 7 characters and skipping repeats turns a 365-day range
        // into one key per month, usually 13.
        for (int i = days; i >= 0; i--) {
            String key = today.minusDays(i).toString().substring(0, byMonth ? 7 : 10);
            if (!keys.contains(key)) {
                keys.add(key);
            }
        }
        LineChart count = activity.findViewById(R.id.chartCount);
        LineChart time = activity.findViewById(R.id.chartTime);
        List<Entry> c = count.getData().getDataSets().get(0).getValues();
        List<Entry> t = time.getData().getDataSets().get(0).getValues();
        assertEquals(keys.size(), c.size());
        assertEquals(keys.size(), t.size());
        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);
            float sumTime = 0, sumSize = 0;
            for (long[] r : ROWS) {
                // A row belongs to a period when its date starts with the key. For today, both
                // 0-day rows match, giving size 74 and time 14800.
                if (today.minusDays(r[0]).toString().startsWith(key)) {
                    sumTime += r[1];
                    sumSize += r[2];
                }
            }
            // The label is the key's last two characters: the day number for daily keys, the month
            // number for monthly ones.
            String label = key.substring(key.length() - 2);
            assertEquals(label, count.getXAxis().getValueFormatter().getFormattedValue(i));
            assertEquals(label, time.getXAxis().getValueFormatter().getFormattedValue(i));
            assertEquals(i, c.get(i).getX(), 0);
            assertEquals("cells on " + key, sumSize, c.get(i).getY(), 0.001);
            // Time per cell is summed time over summed size (14800 / 74 = 200 for today) and is 0
            // for an empty period, so nothing is divided by zero.
            assertEquals("time per cell on " + key, sumSize == 0 ? 0 : sumTime / sumSize, t.get(i).getY(), 0.001);
        }
    }

    @Test
    public void statisticsWeekMonthYear() throws Exception {
        long now = System.currentTimeMillis();
        // The one-element array lets the lambda hand its result back. If the thread has not
        // finished within the 10 s join, found[0] stays null and the assertion fails.
        String[] found = new String[1];
        Thread insert = new Thread(() -> {
            for (long[] r : ROWS) {
                TestEntity t = new TestEntity();
                // Offsets 0, 0, 2 and 12 days put three rows in the week and all four in the month
                // and year, hence "3,4,4".
                t.setMdate(now - r[0] * DAY);
                t.setTime(r[1]);
                t.setSize((int) r[2]);
                App.getRep().insertUserSync(t);
            }
            TestEntityDao dao = AppDatabase.getAppDb().testDao();
            found[0] = dao.getWeek().size() + "," + dao.getMonth().size() + "," + dao.getYear().size();
        });
        insert.start();
        insert.join(10000);
        assertEquals("3,4,4", found[0]);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(activity.findViewById(R.id.statist));
        LineChart count = activity.findViewById(R.id.chartCount);
        // The chart data is set from work posted to the main looper, so waitFor idles the looper
        // until it arrives.
        TestSupport.waitFor(() -> count.getData() != null);
        checkCharts(activity, 7, false);

        Spinner spinner = activity.findViewById(R.id.dataInterval);
        // Clearing the data first makes the next waitFor wait for the new interval's data instead
        // of passing on the old one.
        count.setData(null);
        spinner.setSelection(1);
        TestSupport.waitFor(() -> count.getData() != null);
        checkCharts(activity, 31, false);

        count.setData(null);
        spinner.setSelection(2);
        TestSupport.waitFor(() -> count.getData() != null);
        checkCharts(activity, 365, true);
    }

    /** Taps the view and lets the main looper run what the tap posted (also ButterKnife's re-enable). */
    static void click(android.view.View view) {
        view.performClick();
        ShadowLooper.idleMainLooper();
    }
}
