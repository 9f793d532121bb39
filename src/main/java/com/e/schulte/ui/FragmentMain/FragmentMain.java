/*
 * Main menu screen that summarises the current test settings stored in SPManager and offers four
 * actions. showSettings runs once the view is created and again on every onResume, so changes made
 * in the preferences activity opened from here show up when the user returns. Each setting group
 * is a LinearLayout shown or hidden by one or more stored flags, and two TextViews are rebuilt by
 * appending string resources. The nested ViewHolder holds the bound views and the click handlers,
 * which open the store page, switch to the test or statistics screen through loadScreen, or launch
 * PrefActivity.
 */
package com.e.schulte.ui.FragmentMain;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import beta.framework.android.annotations.Container;
import beta.framework.android.ui.base.BaseFragment;
import butterknife.BindView;
import butterknife.OnClick;

import com.e.schulte.PrefActivity;
import com.e.schulte.R;
import com.e.schulte.db.SPManager;
import com.e.schulte.ui.Screen;

@Container(layout = R.layout.fragment_main)
public class FragmentMain extends BaseFragment<FragmentMain.ViewHolder> {
    @Override
    protected ViewHolder onCreateViewHolder(View v) {
        return new ViewHolder(v);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        showSettings();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Needed on resume because coming back from PrefActivity resumes this fragment without
        // recreating its view, so onViewCreated does not run again.
        showSettings();
    }

    /**
     * Reads every flag from SPManager on each call, so the summary always reflects the stored
     * values rather than any cached state.
     */
    void showSettings(){
        // The size is turned into text once and used on both sides, so a stored 5 is shown as "5 x
        // 5".
        String size = SPManager.getSizeSettings() + "";
        bholder.size.setText(size + " x " + size);
        bholder.redBlakWrat.setVisibility(SPManager.getRedBlack() ? View.VISIBLE : View.GONE);
        // The letter and number rows are complementary: exactly one of them is visible, depending
        // on getLetter.
        bholder.letWrat.setVisibility(SPManager.getLetter() ? View.VISIBLE : View.GONE);
        bholder.numWrat.setVisibility(SPManager.getLetter() ? View.GONE : View.VISIBLE);
        bholder.dotWrat.setVisibility(SPManager.getRadDot() ? View.VISIBLE : View.GONE);
        bholder.buttonWrat.setVisibility(SPManager.getSwitchModSettings() ? View.VISIBLE : View.GONE);
        bholder.circleWrat.setVisibility(SPManager.getCircle() ? View.VISIBLE : View.GONE);
        bholder.hideWrat.setVisibility(SPManager.getHideSettings() ? View.VISIBLE : View.GONE);
        bholder.mixWrat.setVisibility(SPManager.getMixSettings() ? View.VISIBLE : View.GONE);
        bholder.animWrat.setVisibility(SPManager.getAnimTextSettings() ? View.VISIBLE : View.GONE);
        // The colour row is hidden only when red-black, background colour and text colour are all
        // off; any single one of them makes it visible.
        bholder.colorWrap.setVisibility(!SPManager.getRedBlack() && !SPManager.getBgColorSettings() && !SPManager.getTextColorSettings() ? View.GONE : View.VISIBLE);
        // Same rule for the change row: it stays visible if red-black, background change or
        // animation reset is on.
        bholder.chanreWrap.setVisibility(!SPManager.getRedBlack() && !SPManager.getChangeBg() && !SPManager.getAnimReset()? View.GONE : View.VISIBLE);

        // Cleared first so that repeated calls from onResume do not pile up text. If both flags
        // are on, both strings are appended in this order; if neither is on, the view stays empty.
        bholder.colors.setText("");
        if(SPManager.getBgColorSettings())
            bholder.colors.setText(bholder.colors.getText().toString()+getContext().getString(R.string.data2_n));
        if(SPManager.getTextColorSettings())
            bholder.colors.setText(bholder.colors.getText().toString()+getContext().getString(R.string.data2_t));
        // Reset for the same reason as colors, then built from the background-change and
        // animation-reset strings in that order.
        bholder.change.setText("");
        if (SPManager.getChangeBg())
            bholder.change.setText(bholder.change.getText().toString() + getContext().getString(R.string.data3_t));
        if (SPManager.getAnimReset())
            bholder.change.setText(bholder.change.getText().toString() + getContext().getString(R.string.data3_f));
    }

    /**
     * Inner (non-static) class, so its handlers can call the fragment's getContext, startActivity
     * and loadScreen directly.
     */
    public class ViewHolder extends BaseFragment.ViewHolder {
        @BindView(R.id.size)
        TextView size;
        @BindView(R.id.color)
        TextView color;
        @BindView(R.id.colors)
        TextView colors;
        @BindView(R.id.letWrat)
        LinearLayout letWrat;
        @BindView(R.id.numWrat)
        LinearLayout numWrat;
        @BindView(R.id.dotWrat)
        LinearLayout dotWrat;
        @BindView(R.id.buttonWrat)
        LinearLayout buttonWrat;
        @BindView(R.id.circleWrat)
        LinearLayout circleWrat;
        @BindView(R.id.hideWrat)
        LinearLayout hideWrat;
        @BindView(R.id.mixWrat)
        LinearLayout mixWrat;
        @BindView(R.id.animWrat)
        LinearLayout animWrat;
        @BindView(R.id.colorWrap)
        LinearLayout colorWrap;
        @BindView(R.id.chanreWrap)
        LinearLayout chanreWrap;
        @BindView(R.id.change)
        TextView change;
        @BindView(R.id.redBlakWrat)
        LinearLayout redBlakWrat;

        /**
         * First tries a market: URI for this app's package. If no installed activity handles it,
         * startActivity throws ActivityNotFoundException and the web store URL is opened instead.
         */
        @OnClick(R.id.star)
        void onStar() {
            final String appPackageName =
                    getContext().getPackageName(); // getPackageName() from Context or Activity object
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
            }
        }

        @OnClick(R.id.continueTest)
        void onStrart() {
            // Passes null because the test screen declares no bundle arguments.
            loadScreen(Screen.FRAGMENT_TEST, null);
        }

        @OnClick(R.id.statist)
        void onStatist() {
            loadScreen(Screen.FRAGMENT_STATISTICS, null);
        }

        @OnClick(R.id.settings)
        void onSettings() {
            // Preferences open as a separate activity; the summary is refreshed by onResume when
            // it closes.
            Intent settingsActivity = new Intent(getContext(),
                    PrefActivity.class);
            startActivity(settingsActivity);
        }

        public ViewHolder(View v) {
            super(v);
        }
    }
}
