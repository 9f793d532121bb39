/*
 * Runs one round of a test in which the user taps grid items in a fixed order, the next expected
 * one being CollectionGenerator.getOne(target). initRv builds the shuffled list, the grid and the
 * adapter when the view is created. Each correct tap reported by AdapterRv advances target, may
 * hide the item or reshuffle the list, and refreshes the grid. A Timer writes elapsed time to the
 * timer text, runs between onResume and onPause, and is read when target reaches size squared to
 * open the final screen.
 */
package com.e.schulte.ui.fragmentTest;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import beta.framework.android.annotations.Container;
import beta.framework.android.ui.base.BaseFragment;

import butterknife.BindView;
import butterknife.OnClick;

import com.e.schulte.R;
import com.e.schulte.db.SPManager;
import com.e.schulte.model.TabItem;
import com.e.schulte.ui.Screen;
import com.e.schulte.util.CollectionGenerator;
import com.e.schulte.util.Timer;

import java.util.ArrayList;
import java.util.Collections;

@Container(layout = R.layout.fragment_test)
public class FregmentTest extends BaseFragment<FregmentTest.ViewHolder> implements AdapterRv.ClickListener,
        Timer.OnChangeTimer, DialogInterface.OnClickListener {
    /**
     * Shared with AdapterRv by reference, so any reshuffle here shows up in the grid after the
     * next notify.
     */
    private ArrayList<TabItem> collection = new ArrayList<>();
    /**
     * Index of the next item to tap; it counts correct taps, starting at 0.
     */
    private int target = 0;
    private Timer timer = new Timer(this);

    @Override
    protected ViewHolder onCreateViewHolder(View itemView) {
        return new ViewHolder(itemView);
    }


    public class ViewHolder extends BaseFragment.ViewHolder {
        @BindView(R.id.step)
        Button step;
        @BindView(R.id.dot)
        View dot;
        @BindView(R.id.rwTable)
        RecyclerView rwTable;
        @BindView(R.id.targenTitle)
        TextView targenTitle;
        @BindView(R.id.targenTimer)
        TextView testTimer;

        @OnClick(R.id.step)
        void onClickStep() {
            // For each cell whose title matches the expected one, passes its index to the
            // adapter's click path, as if the user had tapped it.
            String targetTitle = CollectionGenerator.getOne(target).getTitle();

            for (int i = 0; i < collection.size(); i++) {
                if (collection.get(i).getTitle().equals(targetTitle)) {
                    ((AdapterRv) bholder.rwTable.getAdapter()).clickItem(i);
                }
            }
        }

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public void onClickItem(TabItem item) {
        TabItem currTarget = CollectionGenerator.getOne(target);

        // A wrong tap changes nothing, and the expected target stays the same.
        if (!item.getTitle().equals(currTarget.getTitle())) {
            //wrong choose
        } else {
            // target advances before isEndTest and setTargetTitle, so both see the next expected
            // item; on a size-5 grid, for example, the 25th correct tap makes target 25 and ends
            // the test.
            target++;
            isEndTest();
            setTargetTitle();

            // if Rb hide selected
            if (SPManager.getHideSettings()) {
                item.setHidden(true);
            }
            //mix select
            if (SPManager.getMixSettings()) {
                // The list is shuffled in place, so the adapter sees the new order, and
                // notifyDataSetChanged redraws every cell.
                Collections.shuffle(collection);
            }
            bholder.rwTable.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void onChangeTimer(String currTime) {
        bholder.testTimer.setText(currTime);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the positive button acts; the negative button does nothing here beyond the dialog's
        // own dismissal.
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                loadScreen(Screen.FRAGMENT_MAIN, null);
                break;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The step button is hidden unless SPManager.getSwitchModSettings() is set.
        if (!SPManager.getSwitchModSettings()) {
            bholder.step.setVisibility(View.GONE);
        }
        initRv();
    }


    private void initRv() {

        int size = SPManager.getSizeSettings();
        // The column count is the size setting, and isEndTest likewise expects size times size
        // correct taps.
        GridLayoutManager dlm = new GridLayoutManager(getContext(), size);
        bholder.rwTable.setLayoutManager(dlm);


        collection.clear();
        // The list is refilled rather than replaced, which keeps the reference the adapter will
        // hold.
        collection.addAll(CollectionGenerator.getData());

        Collections.shuffle(collection);

        AdapterRv adapter = new AdapterRv(getContext(), collection, this);

        bholder.rwTable.setAdapter(adapter);
        setTargetTitle();

        if (SPManager.getRadDot()) {
            bholder.dot.setVisibility(View.VISIBLE);
        } else {
            bholder.dot.setVisibility(View.GONE);
        }
    }

    private void setTargetTitle() {
        TabItem currItem = CollectionGenerator.getOne(target);
        bholder.targenTitle.setText(currItem.getTitle() + "");
    }

    private void isEndTest() {
        int fullSize = SPManager.getSizeSettings() * SPManager.getSizeSettings();
        if (fullSize == target) {
            timer.pauseTimer();
            // pauseTimer has banked the last run, so timeSwapBuff is the whole elapsed time.
            loadScreen(Screen.FRAGMENT_FINAL_TEST, Screen.FRAGMENT_FINAL_TEST.
                    createBundleArgs(timer.timeSwapBuff));
        }
    }

    // Runs on the first start and whenever the app comes back, as the view is not rebuilt then.
    @Override
    public void onResume() {
        super.onResume();
        timer.startTimer();
    }

    //on exit from test
    public void onPause() {
        super.onPause();
        // The timer pauses when the screen is left. onResume starts it again.
        timer.pauseTimer();
    }

    @Override
    public boolean handleBackPressed() {
        showWarningDialog();
        // Returning true consumes the back press, so leaving goes through the dialog's positive
        // button.
        return true;
    }

    public void showWarningDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        builder.setTitle(getString(R.string.exit_dialog_title));
        builder.setMessage(getString(R.string.exit_dialog_text));

        builder.setPositiveButton(R.string.arert_exit_yes, this);
        builder.setNegativeButton(R.string.alert_exit_no, this);

        // Not cancelable, so the back key or an outside tap cannot close it without a choice.
        builder.setCancelable(false);

        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        timer = null;
    }
}
