/*
 * Fills a LinearLayout with one child view per item, like a list adapter but with no recycling or
 * scrolling. Once with() attaches the layout, notifyDataSetChanged drops every child and rebuilds
 * them all. For each position it asks the subclass's onCreateViewHolder for a holder and binds it.
 * The viewHolders list mirrors the layout's children index for index. notifyItemChanged relies on
 * that to rebind a holder in place, or to swap it when the item's type has changed.
 */
package beta.framework.android.ui.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;

public abstract class ViewGroupAdapter<VH extends ViewGroupAdapter.ViewHolder> {
    /**
     * Kept in the same order as the group's children, so index i here always refers to child i
     * there.
     */
    private final ArrayList<VH> viewHolders = new ArrayList<>();
    private Context context;
    private Resources resources;
    private ViewGroup viewGroup;
    private LayoutInflater inflater;

    protected Context getContext() {
        return context;
    }

    protected Resources getResources() {
        return resources;
    }

    protected ViewGroup getViewGroup() {
        return viewGroup;
    }

    /**
     * Until this is called, every notify call returns at once. It caches the context, inflater and
     * resources from the layout, then builds all views.
     */
    public void with(LinearLayout viewGroup) {
        this.viewGroup = viewGroup;
        context = viewGroup.getContext();
        inflater = LayoutInflater.from(context);
        resources = context.getResources();
        notifyDataSetChanged();
    }

    private void createViews() {
        // getItemsCount is re-read on each pass. Zero items leaves the group empty.
        for (int i = 0; i < getItemsCount(); i++) {
            createView(i);
        }
    }

    private void createView(int position) {
        // Create and bind type..
        int viewType = getItemType(position);
        VH vh = onCreateViewHolder(inflater, position, viewGroup, viewType);
        // Stored so that notifyItemChanged can tell whether the item's type has changed since this
        // holder was made.
        vh.type = viewType;
        vh.bind(position);

        // Add to view group..
        viewHolders.add(vh);
        viewGroup.addView(vh.getItemView());
    }

    /**
     * Rebuilds from scratch: every old holder and child view is dropped, so any state kept in them
     * is lost.
     */
    public void notifyDataSetChanged() {
        if (viewGroup == null) {
            // Adapter has not been assigned
            return;
        }

        // Clear
        viewHolders.clear();
        viewGroup.removeAllViews();

        // Re-populate
        createViews();
    }

    public void notifyItemChanged(int position) {
        if (viewGroup == null) {
            // Adapter has not been assigned
            return;
        }

        // Positions beyond the current holders are ignored. An item added since the last full
        // rebuild therefore needs notifyDataSetChanged to appear.
        if (position < 0 || position >= viewHolders.size()) {
            return;
        }

        // Create viewholder and bind
        int viewType = getItemType(position);
        VH existingViewHolder = viewHolders.get(position);
        // Example: the holder at position 2 was made with type 0 and getItemType(2) now returns 1,
        // so a new holder replaces child 2. With an unchanged type the existing holder is only
        // rebound.
        if (existingViewHolder.type == viewType) {
            // Just rebind
            viewHolders.get(position).bind(position);
        } else {
            // The new holder is bound before the old child is removed. Removing and then inserting
            // at the same index keeps the list and the group aligned.
            VH viewHolder = onCreateViewHolder(inflater, position, viewGroup, viewType);
            viewHolder.type = viewType;
            viewHolder.bind(position);

            // Remove view
            removeView(position);

            // Insert
            addView(position, viewHolder);
        }
    }

    private void addView(int position, VH vh) {
        viewHolders.add(position, vh);
        viewGroup.addView(vh.itemView, position);
    }

    /**
     * The view and the holder are removed at the same index, so the list and the group keep
     * matching.
     */
    private void removeView(int position) {
        viewGroup.removeViewAt(position);
        viewHolders.remove(position);
    }

    ///////////////////////////////////////////////////////////////////////////
    // To be used
    ///////////////////////////////////////////////////////////////////////////
    protected abstract VH onCreateViewHolder(LayoutInflater inflater, int position, ViewGroup parent, int type);

    public abstract int getItemsCount();

    /**
     * With this default of a single type 0, notifyItemChanged only ever rebinds unless a subclass
     * overrides it.
     */
    public int getItemType(int position) {
        return 0;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Inner class
    ///////////////////////////////////////////////////////////////////////////
    public abstract class ViewHolder implements View.OnClickListener {
        View itemView;
        int type;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
            // Every item view sends its clicks to its own holder, which subclasses handle by
            // overriding onClick.
            itemView.setOnClickListener(this);
        }

        public View getItemView() {
            return itemView;
        }

        /**
         * Computed from the group's current children, so it stays correct after swaps. It returns
         * -1 once the view is no longer in the group.
         */
        public int getViewPosition() {
            return viewGroup.indexOfChild(itemView);
        }

        int getType() {
            return type;
        }

        public void bind(int position) {

        }

        @Override
        public void onClick(View v) {

        }
    }
}
