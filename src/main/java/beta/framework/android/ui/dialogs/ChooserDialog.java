package beta.framework.android.ui.dialogs;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Dialog that lists ChooserItems as a vertical list of TextViews. A click reports the item to
 * the ItemClickListener and dismisses the dialog.
 * <p>
 * Items and listeners live in fields, not in the arguments, so a fragment recreated by the system
 * shows an empty list and has no listener.
 */
public class ChooserDialog extends DialogFragment {

    private ArrayList<ChooserItem> items = new ArrayList<>();
    private ItemClickListener itemClickListener;
    private DialogCustomizer customizer;

    /**
     * @param items             list entries; null gives an empty list
     * @param itemClickListener may be null
     * @param customizer        may be null; called once the views are built
     */
    public static ChooserDialog getInstance(ArrayList<ChooserItem> items,
                                            ItemClickListener itemClickListener,
                                            DialogCustomizer customizer) {
        ChooserDialog dialog = new ChooserDialog();
        if (items != null) {
            dialog.items = items;
        }
        dialog.itemClickListener = itemClickListener;
        dialog.customizer = customizer;
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        ScrollView root = new ScrollView(inflater.getContext());
        LinearLayout list = new LinearLayout(inflater.getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        root.addView(list, new ScrollView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        int padding = dp(16);
        for (int i = 0; i < items.size(); i++) {
            final ChooserItem item = items.get(i);
            final int position = i;
            TextView textView = new TextView(inflater.getContext());
            textView.setText(item == null ? null : item.getTitle());
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setMinHeight(dp(48));
            textView.setPadding(padding, 0, padding, 0);
            textView.setClickable(true);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(item, position);
                    }
                    dismissAllowingStateLoss();
                }
            });
            list.addView(textView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        if (customizer != null) {
            customizer.customize(this, root);
        }
        return root;
    }

    private int dp(int value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics()));
    }

    /**
     * One entry: a title and an optional id for the caller's own use (0 when not given).
     */
    public static class ChooserItem {
        private final int id;
        private final String title;

        public ChooserItem(String title) {
            this(0, title);
        }

        public ChooserItem(int id, String title) {
            this.id = id;
            this.title = title;
        }

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }
    }

    public interface ItemClickListener {
        void onItemClick(ChooserItem item, int position);
    }

    /**
     * Lets the caller restyle the dialog; root is the dialog's content view.
     */
    public interface DialogCustomizer {
        void customize(ChooserDialog dialog, View root);
    }
}
