package beta.framework.android.ui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * RecyclerView adapter that can show one extra trailing row with a centred ProgressBar while
 * more data loads. Subclasses supply their rows through mGetItemCount and mOnCreateViewHolder;
 * positions 0..mGetItemCount()-1 are theirs.
 */
public abstract class RecyclerViewAdapterWithLoader extends RecyclerView.Adapter<RecyclerViewAdapterWithLoader.ViewHolder> {

    /**
     * View type of the loader row; subclasses must not use it for their own rows.
     */
    protected static final int VIEW_TYPE_LOADER = Integer.MAX_VALUE;

    protected Context context;
    private boolean showLoader;

    public RecyclerViewAdapterWithLoader(Context context) {
        this.context = context;
    }

    /**
     * Number of data rows, without the loader row.
     */
    public abstract int mGetItemCount();

    protected abstract ViewHolder mOnCreateViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType);

    /**
     * Shows or hides the trailing loader row.
     */
    public void setLoading(boolean showLoader) {
        if (this.showLoader == showLoader) {
            return;
        }
        this.showLoader = showLoader;
        int loaderPosition = mGetItemCount();
        if (showLoader) {
            notifyItemInserted(loaderPosition);
        } else {
            notifyItemRemoved(loaderPosition);
        }
    }

    @Override
    public int getItemCount() {
        return mGetItemCount() + (showLoader ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (showLoader && position == mGetItemCount()) {
            return VIEW_TYPE_LOADER;
        }
        return super.getItemViewType(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_LOADER) {
            return new LoaderViewHolder(createLoaderView(parent));
        }
        return mOnCreateViewHolder(LayoutInflater.from(parent.getContext()), parent, viewType);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bind(position);
    }

    private View createLoaderView(ViewGroup parent) {
        FrameLayout frame = new FrameLayout(parent.getContext());
        frame.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        ProgressBar progressBar = new ProgressBar(parent.getContext());
        progressBar.setIndeterminate(true);
        frame.addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return frame;
    }

    public abstract static class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }

        public abstract void bind(int position);
    }

    private static class LoaderViewHolder extends ViewHolder {

        LoaderViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(int position) {
        }
    }
}
