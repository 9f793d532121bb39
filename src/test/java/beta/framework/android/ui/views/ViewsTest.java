/*
 * Robolectric tests that build the framework's custom views in a test context and check what they
 * show, lay out, draw and report. Each test gets a fresh context from TestSupport.reset in setUp,
 * creates its view and drives it through public calls, synthetic touch events, measure and layout
 * passes, or drawing into a bitmap. The holder classes and helpers below turn calendar cells into
 * strings, build midnight timestamps and feed touches or sizes, so the assertions compare plain
 * text and pixels. The navigation test alone starts the app's MainActivity, and it idles the main
 * looper after each tap so fragment changes have taken effect before they are read.
 */
package beta.framework.android.ui.views;

import static android.view.MotionEvent.*;
import static beta.framework.android.ui.views.CalendarView.SwipeDirection.*;
import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.*;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.widget.*;

import beta.framework.android.R;
import beta.framework.android.controls.bottomnavigation.BottomNavigationListener;
import beta.framework.android.ui.adapters.ViewGroupAdapter;
import beta.framework.android.util.RecyclerViewUtils;

import com.e.schulte.MainActivity;
import com.e.schulte.ui.Screen;
import com.e.schulte.ui.fragmentAbout.FragmentAbout;
import com.e.schulte.ui.fragmentInstruction.FragmentInstruction;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.*;

import support.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

    private Context ctx;

    @Before
    public void setUp() {
        // Rebuilt before every test, so no view or preference state carries over from the previous
        // test.
        ctx = TestSupport.reset();
    }

    /**
     * Casts without checking: only call it on views that are TextViews or subclasses such as
     * Button.
     */
    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    @Test
    public void buttonWithLoaderShowsTextAndLocksWhileLoading() {
        // The attribute set stands in for XML layout attributes: text "send" with caps on and a
        // red text colour.
        ButtonWithLoader b = new ButtonWithLoader(ctx, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.text, "send").addAttribute(R.attr.textCaps, "true")
                .addAttribute(R.attr.textColor, "#ff0000").build());
        // Child 0 is the label; child 1, checked below, is the progress indicator.
        TextView label = (TextView) b.getChildAt(0);
        // textCaps turns "send" into "SEND".
        assertEquals("SEND", text(label));
        assertEquals(0xffff0000, label.getCurrentTextColor());
        assertTrue(label.getTextSize() > 0);
        // A one-element array, because a lambda can only change a captured local through an object
        // it points to.
        int[] clicks = {0};
        b.setOnClickListener(v -> clicks[0]++);
        // While loading, the label is hidden but keeps its space (INVISIBLE, not GONE) and the
        // indicator is shown.
        b.showProgress(true);
        assertEquals(View.INVISIBLE, label.getVisibility());
        assertEquals(View.VISIBLE, b.getChildAt(1).getVisibility());
        // performClick returns false here: the click listener is not run while progress shows, so
        // the count stays at 0.
        assertFalse(b.performClick());
        b.showProgress(false);
        // After progress is turned off the click goes through once, which makes clicks[0] equal to
        // 1.
        assertTrue(b.performClick());
        assertEquals(1, clicks[0]);
        // Disabling the button is passed on to the label.
        b.setEnabled(false);
        assertFalse(label.isEnabled());
        // without attributes: empty text in white
        ButtonWithLoader plain = new ButtonWithLoader(ctx);
        assertEquals("", text(plain.getChildAt(0)));
        assertEquals(Color.WHITE, ((TextView) plain.getChildAt(0)).getCurrentTextColor());
    }

    /**
     * Writes each day cell as "day/offset", where offset is -1, 0 or 1 for a day from the month
     * before, the shown month or the month after, as the expected rows below show.
     */
    static class Cell extends CalendarView.CalendarViewAdapter.ViewHolder {
        Cell(View v) { super(v); }
        @Override protected void bind(int y, int m, int d, int off) { ((TextView) itemView).setText(d + "/" + off); }
    }

    /**
     * Writes the header cell as the Calendar day-of-week constant it was bound with, so Monday
     * reads "2" and Sunday "1".
     */
    static class Head extends CalendarView.CalendarViewAdapter.HeaderViewHolder {
        Head(View v) { super(v); }
        @Override protected void bind(int dow) { ((TextView) itemView).setText("" + dow); }
    }

    /**
     * Writes the title as year and month; m is 0-based like Calendar.MONTH, so June gives
     * "2025-6".
     */
    static class Title extends CalendarView.CalendarViewAdapter.TitleViewHolder {
        Title(View v) { super(v); }
        @Override protected void bind(int y, int m) { ((TextView) itemView).setText(y + "-" + (m + 1)); }
    }

    /**
     * Joins the labels of one row of the calendar with single spaces; row 0 holds the title, row 1
     * the weekday header and rows 2 to 7 the six weeks.
     */
    private static String row(CalendarView c, int row) {
        ViewGroup g = (ViewGroup) c.getChildAt(row);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < g.getChildCount(); i++) s.append(i == 0 ? "" : " ").append(text(g.getChildAt(i)));
        return s.toString();
    }

    /**
     * Builds local midnight of the given date; m is 1-based here and is shifted to Calendar's
     * 0-based month.
     */
    private static long millis(int y, int m, int d) {
        Calendar c = Calendar.getInstance();
        // Without clear, the hour, minute, second and millisecond of the current time would stay
        // in the result.
        c.clear();
        c.set(y, m - 1, d);
        return c.getTimeInMillis();
    }

    /**
     * Sends one single-pointer event straight to the view, with both event times 0.
     */
    private static void touch(View v, int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
        v.dispatchTouchEvent(e);
        // Events from obtain come from a shared pool and go back to it once dispatched.
        e.recycle();
    }

    @Test
    public void calendarLaysOutMonthGridAndReportsSwipes() {
        CalendarView c = new CalendarView(ctx);
        c.setAdapter(new CalendarView.CalendarViewAdapter<Cell, Head, Title>() {
            @Override protected Cell onCreateViewHolder(LayoutInflater i, ViewGroup p) { return new Cell(new TextView(ctx)); }
            @Override protected Head onCreateHeaderViewHolder(LayoutInflater i, ViewGroup p) { return new Head(new TextView(ctx)); }
            @Override protected Title onCreateTitleViewHolder(LayoutInflater i, ViewGroup p) { return new Title(new TextView(ctx)); }
        });
        // June 2025 starts on a Sunday: with Monday first, the grid must open on Monday 26 May
        c.setDate(millis(2025, 6, 15) + 43200000);
        // The date was set to noon on 15 June, 12 hours past midnight, well inside the day; the
        // first child of row 0 is the title.
        assertEquals("2025-6", text(((ViewGroup) c.getChildAt(0)).getChildAt(0)));
        // Monday first: Monday through Saturday are 2 to 7 and Sunday 1 comes last.
        assertEquals("2 3 4 5 6 7 1", row(c, 1));
        // 1 June is a Sunday, so the first week row holds 26 to 31 May with offset -1 and only its
        // last cell belongs to June.
        assertEquals("26/-1 27/-1 28/-1 29/-1 30/-1 31/-1 1/0", row(c, 2));
        // The sixth week row starts on Monday 30 June and carries on into July with offset 1, so
        // the grid always shows 42 days.
        assertEquals("30/0 1/1 2/1 3/1 4/1 5/1 6/1", row(c, 7));
        // The bounds span the whole grid: from midnight on 26 May to one millisecond before 7
        // July, which is 42 days.
        Calendar[] b = c.getDisplayCalendarBounds();
        assertEquals(millis(2025, 5, 26), b[0].getTimeInMillis());
        assertEquals(millis(2025, 7, 7) - 1, b[1].getTimeInMillis());
        // July 2025 starts on a Tuesday, so its first row begins with Monday 30 June.
        c.nextMonth();
        assertEquals("30/-1 1/0 2/0 3/0 4/0 5/0 6/0", row(c, 2));
        // Changing the first day of the week redraws the header in Sunday-first order.
        c.setFirstDayOfWeek(Calendar.SUNDAY);
        assertEquals("1 2 3 4 5 6 7", row(c, 1));
        // Back in June with Sunday first, 1 June lands in the first cell and the first row holds
        // no days from May.
        c.prevMonth();
        assertEquals("1/0 2/0 3/0 4/0 5/0 6/0 7/0", row(c, 2));

        // Collects every direction the view reports, in order.
        List<CalendarView.SwipeDirection> swipes = new ArrayList<>();
        c.setListener(swipes::add);
        // The first gesture moves 100 px right and at most 10 px down; the early 2 px move and the
        // later moves together produce exactly one RIGHT.
        touch(c, ACTION_DOWN, 100, 100);
        touch(c, ACTION_MOVE, 102, 101);
        touch(c, ACTION_MOVE, 160, 110);
        touch(c, ACTION_MOVE, 200, 100);
        touch(c, ACTION_UP, 200, 100);
        // A single entry: the gesture is reported once, not for each move.
        assertEquals(Arrays.asList(RIGHT), swipes);
        // The second gesture goes 80 px up and only 10 px left, so it is reported as TOP.
        touch(c, ACTION_DOWN, 100, 100);
        touch(c, ACTION_MOVE, 90, 20);
        touch(c, ACTION_UP, 90, 20);
        assertEquals(Arrays.asList(RIGHT, TOP), swipes);
    }

    /**
     * Measures and lays the view out at exactly w by 100 px, so pixel positions in the tests are
     * fixed.
     */
    private static void lay(View v, int w) {
        v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, w, 100);
    }

    /**
     * Builds a 100 x 100 frame with the given corner set and a 30 px radius in the given
     * attribute, fills it with a blue child and draws it into a bitmap.
     */
    private Bitmap cropped(int attr, String corners) {
        CroppedFrameLayout f = new CroppedFrameLayout(ctx, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.frameLayoutRoundedCorners, corners).addAttribute(attr, "30px").build());
        View child = new View(ctx);
        child.setBackgroundColor(Color.BLUE);
        // -1 is MATCH_PARENT for both sides, so the blue child covers the whole frame and any
        // transparent pixel shows clipping.
        f.addView(child, new ViewGroup.LayoutParams(-1, -1));
        lay(f, 100);
        // ARGB_8888 has an alpha channel, so clipped pixels read back as TRANSPARENT.
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        f.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void croppedFrameLayoutClipsChildrenToRoundedCorners() {
        // Only the top-left and bottom-right corners are listed, so only those two are rounded
        // with the shared radius.
        Bitmap shared = cropped(R.attr.frameLayoutCornerRadius, "topLeft|bottomRight");
        // Pixels one step in from the corner lie outside a 30 px arc and are cut away.
        assertEquals(Color.TRANSPARENT, shared.getPixel(1, 1));
        assertEquals(Color.TRANSPARENT, shared.getPixel(98, 98));
        // The top-right corner is not listed and stays square; the centre is never clipped.
        assertEquals(Color.BLUE, shared.getPixel(98, 1));
        assertEquals(Color.BLUE, shared.getPixel(50, 50));
        // a per-corner radius: only that corner is cut, the others get radius 0
        Bitmap single = cropped(R.attr.topRightCornerRadius, "all");
        assertEquals(Color.TRANSPARENT, single.getPixel(98, 1));
        assertEquals(Color.BLUE, single.getPixel(1, 1));
    }

    @Test
    public void bottomNavigationLoadsTheTappedItemsScreen() {
        // Marks the app as launched before, so MainActivity opens its main screen instead of the
        // first-run instruction.
        new com.e.schulte.Welcome.PrefManager(ctx).setFirstTimeLaunch(false);
        // setup runs the activity through create, start and resume.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Reads whichever fragment currently sits in the activity's container; evaluated anew at
        // each call.
        java.util.function.Supplier<Object> shown = () -> activity.getSupportFragmentManager().findFragmentById(com.e.schulte.R.id.fragment_container);
        // The navigation view is built on its own and is not added to the activity's layout; its
        // clicks still reach the activity through the listener.
        NavigationView nav = new NavigationView(activity);
        nav.setItems(Arrays.asList(new NavigationView.NavigationItem("About", Screen.FRAGMENT_ABOUT),
                new NavigationView.NavigationItem("Help", Screen.FRAGMENT_INSTRUCTION)));
        // Items become children in list order, so index 1 is the "Help" item.
        assertEquals("Help", text(nav.getChildAt(1)));
        // Taps are passed to this listener, which loads the item's Screen into the activity.
        nav.setItemClickListener(new BottomNavigationListener(activity));
        nav.getChildAt(0).performClick();
        // Fragment transactions are posted to the main looper and only run when it is idled.
        ShadowLooper.idleMainLooper();
        Object about = shown.get();
        assertTrue(about instanceof FragmentAbout);
        nav.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        // the second tap on the selected item is a repeatClick: no new screen
        assertSame(about, shown.get());
        // A tap on another item loads its screen and moves the selection to that item.
        nav.getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(shown.get() instanceof FragmentInstruction);
        // Only the last tapped item stays selected.
        assertTrue(nav.getChildAt(1).isSelected());
        assertFalse(nav.getChildAt(0).isSelected());
    }

    @Test
    public void viewGroupAdapterFillsAndRebindsLinearLayout() {
        // A mutable copy, since the test edits and grows the backing list after the adapter is
        // attached.
        List<String> items = new ArrayList<>(Arrays.asList("a", "b"));
        List<Integer> clicks = new ArrayList<>();
        // The adapter reads items only through getItemsCount, getItemType and bind, so changing
        // the list does nothing until a notify call.
        ViewGroupAdapter<ViewGroupAdapter.ViewHolder> adapter = new ViewGroupAdapter<ViewGroupAdapter.ViewHolder>() {
            @Override
            protected ViewHolder onCreateViewHolder(LayoutInflater inflater, int position, ViewGroup parent, int type) {
                // Type 0 makes a TextView and type 1 a Button, so a type change can be seen as a
                // different view class.
                TextView v = type == 0 ? new TextView(getContext()) : new Button(getContext());
                return new ViewHolder(v) {
                    @Override public void bind(int p) { v.setText(items.get(p)); }
                    // Records the position the holder reports at click time, which shows whether
                    // rebinding kept positions right.
                    @Override public void onClick(View view) { clicks.add(getViewPosition()); }
                };
            }
            @Override public int getItemsCount() { return items.size(); }
            // Labels starting with "#" get type 1.
            @Override public int getItemType(int p) { return items.get(p).startsWith("#") ? 1 : 0; }
        };
        LinearLayout layout = new LinearLayout(ctx);
        // Attaching creates and binds a view for each current item in the layout.
        adapter.with(layout);
        // Kept to check that a rebind with an unchanged type reuses this view.
        View first = layout.getChildAt(0);
        items.set(0, "c");
        items.set(1, "#d");
        // Item 0 keeps type 0 and is rebound in place; item 1 turns into type 1 and needs a new
        // view.
        adapter.notifyItemChanged(0);
        adapter.notifyItemChanged(1);
        // Same instance, now showing "c".
        assertSame(first, layout.getChildAt(0));
        assertEquals("c", text(first));
        // The type change swapped in a Button at the same index.
        assertTrue(layout.getChildAt(1) instanceof Button);
        assertEquals("#d", text(layout.getChildAt(1)));
        items.add("e");
        // A full refresh creates a view for the added item "e".
        adapter.notifyDataSetChanged();
        assertEquals(3, layout.getChildCount());
        assertEquals("e", text(layout.getChildAt(2)));
        // Clicks go through each holder's onClick, recording positions 2 then 1.
        layout.getChildAt(2).performClick();
        layout.getChildAt(1).performClick();
        assertEquals(Arrays.asList(2, 1), clicks);
    }

    @Test
    public void recyclerViewUtilsAnswerForTheLaidOutList() {
        // Twenty 100 x 100 items in a horizontal list that is laid out 350 px wide.
        RecyclerView rv = new RecyclerView(ctx);
        LinearLayoutManager lm = new LinearLayoutManager(ctx, LinearLayoutManager.HORIZONTAL, false);
        rv.setLayoutManager(lm);
        rv.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup p, int t) {
                View v = new View(ctx);
                // Fixed 100 px items make the visible range easy to work out: 350 / 100 means 3
                // whole items and half of a fourth.
                v.setLayoutParams(new RecyclerView.LayoutParams(100, 100));
                return new RecyclerView.ViewHolder(v) { };
            }
            @Override public void onBindViewHolder(RecyclerView.ViewHolder h, int p) { }
            @Override public int getItemCount() { return 20; }
        });
        // The first layout pass adds the children, which the utilities need before they can
        // answer.
        lay(rv, 350);
        // items 0-2 whole, item 3 half on screen
        assertTrue(RecyclerViewUtils.isInTheEndReverse(lm));
        // Only items 0 to 3 of 20 are on screen, so the list is not at its end.
        assertFalse(RecyclerViewUtils.isInTheEnd(lm));
        List<RecyclerView.ViewHolder> visible = RecyclerViewUtils.getVisibleViewHolders(rv);
        // The half-shown item counts as visible: 4 holders for positions 0 to 3.
        assertEquals(4, visible.size());
        assertEquals(3, visible.get(3).getAdapterPosition());
        // At offset 0, item 0 is fully shown and is the first of the biggest views.
        assertEquals(0, RecyclerViewUtils.findPositionForTheBiggestViewOnScreen(lm));
        // Shifting 50 px left leaves item 0 at -50..50, items 1 to 3 whole and the window ending
        // at 350; a new layout pass applies the scroll.
        lm.scrollToPositionWithOffset(0, -50);
        lay(rv, 350);
        assertFalse(RecyclerViewUtils.isInTheEndReverse(lm));
        // With item 0 half hidden, item 1 is now the first fully shown item.
        assertEquals(1, RecyclerViewUtils.findPositionForTheBiggestViewOnScreen(lm));
        // Scrolling to the last item brings position 19 on screen, so the list reads as at its end
        // and no longer at its start.
        lm.scrollToPosition(19);
        lay(rv, 350);
        assertTrue(RecyclerViewUtils.isInTheEnd(lm));
        assertFalse(RecyclerViewUtils.isInTheEndReverse(lm));
    }
}
