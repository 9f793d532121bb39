/*
 * setItems builds one child TextView per item in list order, so child index and item index match,
 * and each view's listener keeps its position. onItemClicked uses that position to move the
 * selected state between children and to choose which callback to report. selectedPosition is -1
 * until the first tap and after every setItems, so the first tap always reports click.
 */
package beta.framework.android.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import beta.framework.android.controls.screencontrols.ScreenI;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal bottom navigation bar. Each NavigationItem becomes one equally wide, clickable
 * TextView. A tap on an item selects it and reports click; a tap on the selected item reports
 * repeatClick.
 */
public class NavigationView extends LinearLayout {

    /**
     * Copy of the last list given to setItems, indexed by the same positions as the child views.
     */
    private final List<NavigationItem> items = new ArrayList<>();
    private ItemClickListener itemClickListener;
    /**
     * -1 means nothing selected; only a tap sets a selection.
     */
    private int selectedPosition = -1;

    public NavigationView(Context context) {
        super(context);
        init();
    }

    public NavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
    }

    /**
     * Replaces all items and clears the selection. Null gives an empty bar.
     */
    public void setItems(List<NavigationItem> newItems) {
        // Views, items and selection are cleared together so positions from the old list can't
        // index the new one.
        removeAllViews();
        items.clear();
        selectedPosition = -1;
        if (newItems == null) {
            return;
        }
        // Items are copied, so later changes to the caller's list don't affect the bar.
        items.addAll(newItems);
        for (int i = 0; i < items.size(); i++) {
            // Width 0 with weight 1 gives each item an equal share of the bar, e.g. four items get
            // a quarter each.
            addView(createItemView(items.get(i), i),
                    new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    private View createItemView(NavigationItem item, final int position) {
        TextView view = new TextView(getContext());
        // 8dp converted to pixels with the display density, e.g. 16px at density 2.
        int padding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                getResources().getDisplayMetrics()));
        view.setPadding(padding, padding, padding, padding);
        view.setGravity(Gravity.CENTER);
        view.setText(item.getTitle());
        if (item.getIcon() != 0) {
            // The icon is drawn above the text; 0 leaves the view with text only.
            view.setCompoundDrawablesWithIntrinsicBounds(0, item.getIcon(), 0, 0);
        }
        view.setClickable(true);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The captured position stays valid because setItems rebuilds all views whenever
                // the list changes.
                onItemClicked(position);
            }
        });
        return view;
    }

    private void onItemClicked(int position) {
        NavigationItem item = items.get(position);
        // Tapping the selected item keeps the selection and reports only repeatClick.
        if (position == selectedPosition) {
            if (itemClickListener != null) {
                itemClickListener.repeatClick(item);
            }
            return;
        }
        // Skipped on the first tap, when no child is selected yet.
        if (selectedPosition >= 0) {
            getChildAt(selectedPosition).setSelected(false);
        }
        getChildAt(position).setSelected(true);
        selectedPosition = position;
        if (itemClickListener != null) {
            itemClickListener.click(item);
        }
    }

    /**
     * One bar entry: a title, an optional icon resource (0 for none) and the screen it opens.
     */
    public static class NavigationItem {
        private final String title;
        private final int icon;
        private final ScreenI screen;

        public NavigationItem(String title, ScreenI screen) {
            this(title, 0, screen);
        }

        public NavigationItem(String title, int icon, ScreenI screen) {
            this.title = title;
            this.icon = icon;
            this.screen = screen;
        }

        public String getTitle() {
            return title;
        }

        public int getIcon() {
            return icon;
        }

        public ScreenI getScreen() {
            return screen;
        }
    }

    public interface ItemClickListener {
        void click(NavigationItem currentItem);

        void repeatClick(NavigationItem currentItem);
    }
}
