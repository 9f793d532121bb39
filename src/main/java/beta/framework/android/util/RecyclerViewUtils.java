/*
 * Answers scroll-position questions for lists driven by a LinearLayoutManager: whether the first
 * or last item has come into view, whether a given position has been passed, which visible child
 * takes the most width on screen, and which view holders are on screen. Every method reads the
 * manager's current layout, so an answer holds only until the next scroll or data change.
 */
package beta.framework.android.util;

import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class RecyclerViewUtils {


    /**
     * True when item 0 is completely visible; if no item is completely visible, as with one item
     * taller than the list, a partly visible item 0 is enough. A null manager gives false.
     */
    public static boolean isInTheEndReverse(LinearLayoutManager layoutManager) {
        if (layoutManager == null) {
            return false;
        }
        if (layoutManager.findFirstCompletelyVisibleItemPosition() < 0) {
            return layoutManager.findFirstVisibleItemPosition() == 0;
        }
        return layoutManager.findFirstCompletelyVisibleItemPosition() == 0;
    }

    public static boolean isInTheEnd(LinearLayoutManager layoutManager) {
        if (layoutManager == null) {
            return false;
        }
        if (layoutManager.findLastCompletelyVisibleItemPosition() < 0) {
            // Same fallback as above; with an empty adapter the position is -1 and -1 + 1 >= 0, so
            // an empty list counts as at the end.
            return layoutManager.findLastVisibleItemPosition() + 1 >= layoutManager.getItemCount();
        }
        // With 20 items and position 19 completely visible, 20 >= 20 gives true.
        return layoutManager.findLastCompletelyVisibleItemPosition() + 1 >= layoutManager.getItemCount();
    }

    public static boolean isPositionInTheBeginningRiched(int hittingPosition, LinearLayoutManager layoutManager) {
        int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
        // First visible 5 and hitting position 7 gives true; a first visible of -1 (nothing laid
        // out) gives true for any non-negative position.
        if (firstVisiblePosition <= hittingPosition) {
            return true;
        }
        return false;
    }

    public static boolean isPositionInTheEndRiched(int hittingPosition, LinearLayoutManager layoutManager) {
        int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
        // True only once the list has scrolled past hittingPosition and the laid-out children
        // reach the last item: first visible 10, 5 children, 15 items and hitting 3 give 15 >= 15,
        // true.
        if (firstVisiblePosition <= hittingPosition) {
            return false;
        }
        int itemCount = layoutManager.getItemCount();
        if (firstVisiblePosition + layoutManager.getChildCount() >= itemCount) {
            return true;
        }
        return false;
    }

    /**
     * Compares on-screen width only. A child whose view is not found keeps an empty rect and is
     * never chosen, ties keep the earlier position, and with fewer than two children the first
     * visible position (possibly -1) is returned.
     */
    public static int findPositionForTheBiggestViewOnScreen(LinearLayoutManager layoutManager) {
        int firstItemPosition = layoutManager.findFirstVisibleItemPosition();

        int bestPosition = firstItemPosition;
        int mostVisibleWidth = 0;
        //biggest item width

        if (layoutManager.getChildCount() > 1) {
            for (int i = firstItemPosition; i < firstItemPosition + layoutManager.getChildCount(); i++) {
                View view = layoutManager.findViewByPosition(i);
                Rect bounds = new Rect();
                if (view != null) {
                    view.getGlobalVisibleRect(bounds);
                }
                if (bounds.width() > mostVisibleWidth) {
                    bestPosition = i;
                    mostVisibleWidth = bounds.width();
                }
            }
        }
        return bestPosition;
    }

    public static List<RecyclerView.ViewHolder> getVisibleViewHolders(RecyclerView recyclerView) {
        List<RecyclerView.ViewHolder> result = new ArrayList<>();
        // Any other kind of layout manager fails this cast.
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
        //nothing visible at the moment
        if (firstVisibleItemPosition == RecyclerView.NO_POSITION || lastVisibleItemPosition == RecyclerView.NO_POSITION) {
            return result;
        }
        for (int i = firstVisibleItemPosition; i <= lastVisibleItemPosition; i++) {
            // Entries may be null when no holder is found for a position, so the list always has
            // last - first + 1 entries.
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
            result.add(holder);
        }
        return result;
    }
}
