/*
 * Lays out a month grid as a vertical stack: a title frame, a row of seven weekday headers and six
 * rows of seven day cells. An adapter creates a holder for every cell when setAdapter is called.
 * notifyDataSetChanged binds the holders from the calendar field, starting the grid on the
 * configured first weekday on or before the 1st, so 42 consecutive days are shown. nextMonth,
 * prevMonth and setDate move the calendar and rebind. Touch handling tracks one gesture at a time
 * and reports at most one swipe direction per gesture to the listener.
 */
package beta.framework.android.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.Calendar;

public class CalendarView extends LinearLayout {

    private static final int COLUMNS_COUNT = 7;
    private static final int ROWS_COUNT = 6;
    /**
     * The displayed month; binding reads only its year and month.
     */
    private Calendar calendar;
    /**
     * Scratch calendar walked one day per cell during binding; getMonthOffset compares it with
     * calendar.
     */
    private Calendar tempCalendar;
    private LayoutInflater inflater;
    private LinearLayout[] rows = new LinearLayout[ROWS_COUNT];
    /**
     * Filled row by row: cell k sits in row k / 7, column k % 7.
     */
    private CalendarViewAdapter.ViewHolder[] cells = new CalendarViewAdapter.ViewHolder[COLUMNS_COUNT * ROWS_COUNT];
    private CalendarViewAdapter.HeaderViewHolder[] headerCells = new CalendarViewAdapter.HeaderViewHolder[COLUMNS_COUNT];
    private CalendarViewAdapter adapter;
    /**
     * A Calendar weekday constant (SUNDAY = 1 through SATURDAY = 7) for the left-most column.
     */
    private int firstDayOfWeek = Calendar.MONDAY;
    private FrameLayout title;
    private LinearLayout header;
    private CalendarViewAdapter.TitleViewHolder titleCell;
    /**
     * Distance in pixels a move must exceed before it counts as a drag.
     */
    private int mTouchSlop;
    /**
     * True once the current gesture has moved past the slop and this view has started intercepting
     * it.
     */
    private boolean mIsScrolling;
    /**
     * Set after the listener got a direction, so one gesture reports only one swipe.
     */
    private boolean swiped;
    private Listener listener;
    /**
     * Where the current gesture went down, x then y.
     */
    private final float[] startTouchCoords = new float[2];


    public enum SwipeDirection {
        LEFT, RIGHT, TOP, BOTTOM
    }


    public CalendarView(Context context) {
        super(context);
        init(null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public CalendarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    public CalendarView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs);
    }


    @SuppressWarnings("unused")
    private void init(AttributeSet attrs) {

        calendar = Calendar.getInstance();
        tempCalendar = Calendar.getInstance();
        tempCalendar.setFirstDayOfWeek(firstDayOfWeek);
        inflater = LayoutInflater.from(getContext());

        final ViewConfiguration configuration = ViewConfiguration.get(getContext());
        mTouchSlop = configuration.getScaledTouchSlop();

        setOrientation(VERTICAL);
        createRows();
        // adapter has no initializer, so it is always null here and the cells are only built by
        // setAdapter.
        if (adapter == null) return;
        initCells();
    }

    private void initCells() {
        if (adapter == null) return;
        // Every old holder view is discarded before the new adapter's holders are created and
        // bound.
        clearHeaderCells();
        clearCells();
        createTitleCell();
        createHeaderCells();
        createCells();
        notifyDataSetChanged();
    }

    private void createTitleCell() {
        titleCell = adapter.onCreateTitleViewHolder(inflater, title);
        // addView fails if the holder's view already has a parent, so onCreateTitleViewHolder must
        // return a detached view.
        title.addView(titleCell.itemView);
    }

    public void setFirstDayOfWeek(int firstDayOfWeek) {
        this.firstDayOfWeek = firstDayOfWeek;
        tempCalendar.setFirstDayOfWeek(firstDayOfWeek);
        // Rebinding reuses the existing holders; only the header labels and the grid's start day
        // change.
        notifyDataSetChanged();
    }


    /**
     * Call notifyDataSetChanged every time when calendar changed
     */
    public final void notifyDataSetChanged() {
        if (this.adapter == null) return;
        // Works on a copy, so calendar itself is never moved by binding.
        tempCalendar.setTimeInMillis(calendar.getTimeInMillis());
        tempCalendar.set(Calendar.DAY_OF_MONTH, 1);
        final int firstDayOfWeek = tempCalendar.get(Calendar.DAY_OF_WEEK);
        // The local firstDayOfWeek is the weekday of the 1st; this.firstDayOfWeek is the
        // configured start of the week. The offset stays in -6..0: with MONDAY first and the 1st on
        // a SUNDAY it is -6, as a plain difference of +1 would push the 1st out of the grid.
        final int offsetDays = (this.firstDayOfWeek - firstDayOfWeek - 7) % 7;
        // Example with MONDAY first and the 1st on a WEDNESDAY (4): (2 - 4 - 7) % 7 = -2, so the
        // grid starts on the Monday two days earlier; if the 1st is a Monday the offset is -7 % 7
        // = 0.
        tempCalendar.add(Calendar.DAY_OF_MONTH, offsetDays);
        for (int cellNo = 0; cellNo < cells.length; cellNo++) {
            // getMonthOffset reads tempCalendar at this moment, so each cell learns whether it
            // belongs to the previous (-1), current (0) or next (1) month.
            adapter.onBindViewHolder(cells[cellNo], tempCalendar.get(Calendar.YEAR), tempCalendar.get(Calendar.MONTH), tempCalendar.get(Calendar.DAY_OF_MONTH), getMonthOffset());
            tempCalendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        for (int headerCellNo = 0; headerCellNo < headerCells.length; headerCellNo++) {
            final int day = this.firstDayOfWeek + headerCellNo;
            // Wraps the sum back into 1..7: with MONDAY (2) first, column 5 gets 7 (SATURDAY) and
            // column 6 gets 8 % 7 = 1 (SUNDAY).
            adapter.onBindHeaderViewHolder(headerCells[headerCellNo], day % 7 == 0 ? 7 : day % 7);
        }
        // The title uses calendar, not tempCalendar, which by now has moved 42 days past the grid
        // start.
        adapter.onBindTitleViewHolder(titleCell, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH));
    }

    private void clearCells() {
        for (int i = 0; i < rows.length; i++) {
            rows[i].removeAllViews();
        }
        for (int i = 0; i < cells.length; i++) {
            cells[i] = null;
        }
        // The title holder is dropped as well, so initCells must create a new one before binding
        // again.
        title.removeAllViews();
        titleCell = null;
    }

    private void clearHeaderCells() {
        header.removeAllViews();
        for (int i = 0; i < headerCells.length; i++) {
            headerCells[i] = null;
        }
    }

    /**
     * You  <b>MUST</b> call this method before use calendar
     */
    public void setAdapter(CalendarViewAdapter adapter) {
        this.adapter = adapter;
        // Each call rebuilds all holders from the new adapter and binds them at once.
        initCells();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Jump to next month
     */
    public void nextMonth() {
        // Calendar.add carries into the year, so moving past December reaches January of the next
        // year.
        calendar.add(Calendar.MONTH, 1);
        notifyDataSetChanged();
    }

    /**
     * Jump to previous month
     */
    public void prevMonth() {
        calendar.add(Calendar.MONTH, -1);
        notifyDataSetChanged();
    }


    public void setDate(long date) {
        // Any instant within a month gives the same grid, since binding reads only year and month.
        calendar.setTimeInMillis(date);
        notifyDataSetChanged();
    }

    /**
     * Returns the first and last instants the grid covers. They are computed on a fresh calendar,
     * so the bound state is untouched and no adapter is needed.
     */
    public Calendar[] getDisplayCalendarBounds() {
        Calendar minCalendar = Calendar.getInstance();
        minCalendar.setFirstDayOfWeek(firstDayOfWeek);
        minCalendar.setTimeInMillis(this.calendar.getTimeInMillis());
        minCalendar.set(Calendar.DAY_OF_MONTH, 1);
        final int firstDayOfWeek = minCalendar.get(Calendar.DAY_OF_WEEK);
        final int offsetDays = (this.firstDayOfWeek - firstDayOfWeek - 7) % 7;
        // Same start-of-grid offset as in notifyDataSetChanged, so min falls on the day in the
        // first cell.
        minCalendar.add(Calendar.DAY_OF_MONTH, offsetDays);
        minCalendar.set(Calendar.HOUR_OF_DAY, 0);
        minCalendar.set(Calendar.MINUTE, 0);
        minCalendar.set(Calendar.SECOND, 0);
        minCalendar.set(Calendar.MILLISECOND, 0);
        Calendar maxCalendar = (Calendar) minCalendar.clone();
        // 41 days on from the first cell is the 42nd cell, the last one in the grid.
        maxCalendar.add(Calendar.DAY_OF_MONTH, (COLUMNS_COUNT * ROWS_COUNT) - 1);
        maxCalendar.set(Calendar.HOUR_OF_DAY, 23);
        maxCalendar.set(Calendar.MINUTE, 59);
        maxCalendar.set(Calendar.SECOND, 59);
        maxCalendar.set(Calendar.MILLISECOND, 999);
        return new Calendar[]{minCalendar, maxCalendar};
    }


    /**********************
     * Private methods
     **********************/

    private void createRows() {
        createTitleRow();
        createHeaderRow();
        createDaysRows();
    }

    private void createTitleRow() {
        title = new FrameLayout(getContext());
        addView(title);
        setLayoutParams(title);
    }

    private void createHeaderRow() {
        header = new LinearLayout(getContext());
        header.setOrientation(HORIZONTAL);
        header.setGravity(Gravity.CENTER);
        addView(header);
        setLayoutParams(header);
    }

    private void createDaysRows() {
        LinearLayout row;
        for (int i = 0; i < rows.length; i++) {
            row = new LinearLayout(getContext());
            row.setOrientation(HORIZONTAL);
            row.setGravity(Gravity.CENTER);
            addView(row);
            setLayoutParams(row);
            rows[i] = row;
        }
    }

    /**
     * Only valid after addView, which gives the row its layout params; before that,
     * getLayoutParams would have nothing to edit.
     */
    private void setLayoutParams(ViewGroup row) {
        row.getLayoutParams().width = LayoutParams.MATCH_PARENT;
        row.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
    }

    private void createHeaderCells() {
        CalendarViewAdapter.HeaderViewHolder headerCell;
        View view;
        LinearLayout.LayoutParams params;
        for (int i = 0, cellNo = 0; cellNo < headerCells.length; i++, cellNo++) {
            headerCell = adapter.onCreateHeaderViewHolder(inflater, header);
            view = headerCell.itemView;
            header.addView(view);
            // addView converts the child's params to LinearLayout params if needed, which makes
            // this cast hold.
            params = (LayoutParams) view.getLayoutParams();
            params.height = LayoutParams.WRAP_CONTENT;
            // Zero width with weight 1 splits the header's width evenly across the seven columns.
            params.width = 0;
            params.weight = 1;
            headerCells[i] = headerCell;
        }
    }

    private void createCells() {
        CalendarViewAdapter.ViewHolder viewHolder;
        View view;
        LinearLayout row;
        LinearLayout.LayoutParams params;
        for (int i = 0, cellNo = 0; i < rows.length; i++) {
            row = rows[i];
            for (int j = 0; j < COLUMNS_COUNT; j++, cellNo++) {
                viewHolder = adapter.onCreateViewHolder(inflater, row);
                view = viewHolder.itemView;
                row.addView(view);
                params = (LayoutParams) view.getLayoutParams();
                params.height = LayoutParams.WRAP_CONTENT;
                // Same equal-width split as the headers, so the day columns line up under them.
                params.width = 0;
                params.weight = 1;
                cells[cellNo] = viewHolder;
            }
        }
    }

    public int getMonthOffset() {
        // Whole months from the displayed month to tempCalendar's current day. A December cell
        // shown before January of the next year gives (-1) * 12 + (11 - 0) = -1.
        return (tempCalendar.get(Calendar.YEAR) - calendar.get(Calendar.YEAR)) * 12 + (tempCalendar.get(Calendar.MONTH) - calendar.get(Calendar.MONTH));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (mIsScrolling) {
                    return true;
                } else if (canScroll(ev)) {
                    mIsScrolling = true;
                    return true;
                } else {
                    return false;
                }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                break;
            case MotionEvent.ACTION_DOWN:
                startTouchCoords[0] = ev.getX();
                startTouchCoords[1] = ev.getY();
                break;
            default:
                // Other actions return without resetting the flags.
                return false;
        }
        mIsScrolling = false;
        swiped = false;
        return false;
    }

    private boolean canScroll(MotionEvent ev) {
        final int distance = calculateDistance(ev);
        // Distance is the larger of the x and y moves, so a slanted drag counts by its longer
        // axis.
        return distance > mTouchSlop;
    }

    private int calculateDistance(MotionEvent ev) {
        final int dx = (int) Math.abs(ev.getX() - startTouchCoords[0]);
        final int dy = (int) Math.abs(ev.getY() - startTouchCoords[1]);
        return Math.max(dx, dy);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            // After one reported swipe, later moves of the same gesture are ignored.
            if (swiped) return false;
            if (mIsScrolling || canScroll(ev)) {
                final float dx = ev.getX() - startTouchCoords[0];
                final float dy = ev.getY() - startTouchCoords[1];
                // Ties go vertical. For example, dx = -40, dy = 10 gives LEFT, and dx = 20, dy =
                // 20 gives BOTTOM.
                final boolean horizontal = Math.abs(dx) > Math.abs(dy);
                final SwipeDirection result = horizontal
                        ? dx > 0 ? SwipeDirection.RIGHT : SwipeDirection.LEFT
                        : dy > 0 ? SwipeDirection.BOTTOM : SwipeDirection.TOP;
                if (listener != null) {
                    listener.swiped(result);
                    // Only set when a listener exists, so without one each move recomputes the
                    // direction to no effect.
                    swiped = true;
                }
            }
        }
        // Always consuming keeps the rest of the gesture coming to this view, even when no child
        // took the DOWN.
        return true;
    }

    /**
     * Holders are created once per setAdapter and rebound many times; the type parameters let a
     * subclass return its own holder types.
     */
    public static abstract class CalendarViewAdapter<VH extends CalendarViewAdapter.ViewHolder, HVH extends CalendarViewAdapter.HeaderViewHolder, TVH extends CalendarViewAdapter.TitleViewHolder> {

        protected abstract VH onCreateViewHolder(LayoutInflater inflater, ViewGroup parent);

        protected abstract HVH onCreateHeaderViewHolder(LayoutInflater inflater, ViewGroup parent);

        protected abstract TVH onCreateTitleViewHolder(LayoutInflater inflater, ViewGroup parent);

        // Binds a day cell
        private void onBindViewHolder(ViewHolder holder, int year, int month, int day, int monthOffset) {
            // Values are stored on the holder before bind, so the holder can read them later;
            // month is Calendar's zero-based MONTH.
            holder.year = year;
            holder.month = month;
            holder.day = day;
            holder.monthOffset = monthOffset;
            holder.bind(year, month, day, monthOffset);
        }

        private void onBindHeaderViewHolder(HeaderViewHolder headerCell, int dayOfWeek) {
            // dayOfWeek is a Calendar weekday constant, 1 to 7.
            headerCell.dayOfWeek = dayOfWeek;
            headerCell.bind(dayOfWeek);
        }

        // Binds the title cell
        private void onBindTitleViewHolder(TitleViewHolder holder, int year, int month) {
            holder.year = year;
            holder.month = month;
            holder.bind(year, month);
        }

        public static abstract class ViewHolderBase {

            protected View itemView;

            public ViewHolderBase(View view) {
                this.itemView = view;
            }

        }

        public static abstract class ViewHolder extends ViewHolderBase {

            protected int day, month, year, monthOffset;

            /**
             * Empty hook: subclasses override it to fill the cell, and the fields already hold the
             * same values.
             */
            protected void bind(int year, int month, int day, int monthOffset) {
            }

            public ViewHolder(View view) {
                super(view);
            }

        }

        public static abstract class HeaderViewHolder extends ViewHolderBase {

            protected int dayOfWeek;

            protected void bind(int dayOfWeek) {
            }

            public HeaderViewHolder(View view) {
                super(view);
            }

        }

        public static abstract class TitleViewHolder extends ViewHolderBase {

            protected int day, month, year;

            protected void bind(int year, int month) {
            }

            public TitleViewHolder(View view) {
                super(view);
            }

        }

    }

    public interface Listener {
        /**
         * Called at most once per gesture, with the dominant direction of the drag.
         */
        void swiped(SwipeDirection direction);
    }

}
