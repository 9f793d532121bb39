/*
 * Feeds a grid of TabItem cells from a list into a RecyclerView and reports a tapped item to a
 * ClickListener. The constructor keeps the list by reference, so the owner can shuffle or change
 * it and then notify the adapter. ViewHolder.bind draws one cell from the list, with several
 * SPManager flags choosing its visibility, animation, text colour and background. A tap goes from
 * onCLickRoot through clickItem to the listener, carrying the item at the holder's current
 * position.
 */
package com.e.schulte.ui.fragmentTest;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import beta.framework.android.ui.adapters.RecyclerViewAdapterWithLoader;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.e.schulte.R;
import com.e.schulte.constants.ColorListId;
import com.e.schulte.db.SPManager;
import com.e.schulte.model.TabItem;

import java.util.ArrayList;

public class AdapterRv extends RecyclerViewAdapterWithLoader {
    private ClickListener listener;
    private ArrayList<TabItem> collection;

    public AdapterRv(Context context, ArrayList<TabItem> items, ClickListener listener) {
        super(context);
        this.collection = items;
        this.listener = listener;
    }

    public int mGetItemCount() {
        // A null list counts as empty, so no cells are laid out.
        return collection == null ? 0 : collection.size();
    }

    @Override
    protected ViewHolder mOnCreateViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        // attachToRoot is false so that the RecyclerView, not the inflater, adds the row to the
        // parent.
        return new ViewHolder(inflater.inflate(R.layout.item_tab, parent, false));
    }


    public class ViewHolder extends RecyclerViewAdapterWithLoader.ViewHolder {
        @BindView(R.id.itemText)
        TextView itemText;
        @BindView(R.id.rootItem)
        View rootItem;

        public ViewHolder(View itemView) {
            super(itemView);
            // Fills itemText and rootItem from the item view and hooks the click; bind relies on
            // both being set.
            ButterKnife.bind(this, itemView);
        }

        @OnClick(R.id.rootItem)
        void onCLickRoot() {
            // The position is read at click time, not at bind time, because the list can be
            // reordered between binds. It is NO_POSITION until the next layout after a change.
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                clickItem(position);
            }
        }

        @Override
        public void bind(int position) {
            TabItem tItem = collection.get(position);

            // Hidden items are INVISIBLE rather than GONE, so they keep their grid slot and the
            // other cells stay in place.
            if (!tItem.isHidden()) {
                rootItem.setVisibility(View.VISIBLE);
            } else {
                rootItem.setVisibility(View.INVISIBLE);
            }

            // Resets run before the item is read: resetAnim comes before setAnimRoot reads
            // getAnim.
            if (SPManager.getAnimReset()) {
                tItem.resetAnim();
            }
            if (SPManager.getAnimTextSettings()) {
                setAnimRoot(rootItem, tItem);
            }
            if (SPManager.getTextColorSettings()) {
                int color = ColorListId.getRandColor(android.R.color.white);
                itemText.setTextColor(ContextCompat.getColor(context,color));
            }
            // resetColors runs before setConcretBackgroundColor and setColor read the item's
            // colours below.
            if (SPManager.getChangeBg()) {
                tItem.resetColors();
            }

            setConcretBackgroundColor(rootItem, tItem);
            setColor(itemText, tItem);

            itemText.setText(tItem.getTitle());
        }
    }

    public interface ClickListener {
        void onClickItem(TabItem item);
    }

    public void clickItem(int position) {
        // With no listener the tap is dropped; position must be a valid index, or collection.get
        // throws.
        if (listener != null) {
            listener.onClickItem(collection.get(position));
        }
    }

    private void setConcretBackgroundColor(View view, TabItem tabItem) {
        // For the circle shape, the fill is tinted according to the drawable's concrete type. Any
        // other type is set as the background untinted. mutate() keeps each cell's tint its own.
        if (SPManager.getCircle()) {
            Drawable drawable = ContextCompat.getDrawable(context, R.drawable.circle).mutate();
            if (drawable instanceof ShapeDrawable) {
                ((ShapeDrawable) drawable).getPaint().setColor(tabItem.getColor());
            } else if (drawable instanceof GradientDrawable) {
                ((GradientDrawable) drawable).setColor(tabItem.getColor());
            } else if (drawable instanceof ColorDrawable) {
                ((ColorDrawable) drawable).setColor(tabItem.getColor());
            }
            view.setBackground(drawable);
        } else {
            // Without the circle setting, the whole cell is filled with the item's colour.
            view.setBackgroundColor(tabItem.getColor());
        }
    }

    private void setColor(TextView textView, TabItem tabItem) {
        textView.setTextColor(tabItem.getColorText());
    }

    private void setAnimRoot(View view, TabItem tabItem) {
        // Hidden cells are not animated, in line with the INVISIBLE state they get in bind.
        if (!tabItem.isHidden()) {
            view.startAnimation(AnimationUtils.loadAnimation(context, tabItem.getAnim()));
        }
    }
}
