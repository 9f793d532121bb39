/*
 * Forwards RecyclerView's item count and holder creation to two abstract hooks. Binding is left to
 * each holder, which receives only its adapter position and reads its own data.
 */
package beta.framework.android.ui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * RecyclerView adapter whose subclasses supply their rows through mGetItemCount and
 * mOnCreateViewHolder, and whose holders bind themselves.
 */
public abstract class RecyclerViewAdapterWithLoader extends RecyclerView.Adapter<RecyclerViewAdapterWithLoader.ViewHolder> {

    /**
     * Context given at construction; holders are inflated with the parent's context instead.
     */
    protected Context context;

    public RecyclerViewAdapterWithLoader(Context context) {
        this.context = context;
    }

    public abstract int mGetItemCount();

    protected abstract ViewHolder mOnCreateViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType);

    @Override
    public int getItemCount() {
        return mGetItemCount();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return mOnCreateViewHolder(LayoutInflater.from(parent.getContext()), parent, viewType);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bind(position);
    }

    public abstract static class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Called on every bind, including for reused holders, so it must reset any state an
         * earlier position left behind.
         */
        public abstract void bind(int position);
    }
}
