/*
 * Activity that shows every screen of the app as a fragment in R.id.fragment_container, switching
 * between them through the base class's loadScreen. At start it opens the instruction screen on
 * the first launch and the main screen otherwise. The options menu opens the about, instruction
 * and coffee screens.
 */
package com.e.schulte;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;

import beta.framework.android.ui.base.BaseActivity;

import com.e.schulte.Welcome.PrefManager;
import com.e.schulte.ui.Screen;

/**
 * The launcher: hosts every fragment screen of the app in one container.
 */
public class MainActivity extends BaseActivity<MainActivity.ViewHolder> {

    @Override
    protected int onSetContentView() {
        return R.layout.activity_main;
    }

    @Override
    protected ViewHolder onCreateViewHolder(Activity activity) {
        return new ViewHolder(activity);
    }

    /**
     * The very first launch shows the instruction, whose back press leads to the main screen.
     */
    @Override
    protected void loadFirstFragment() {
        PrefManager prefManager = new PrefManager(this);
        if (prefManager.isFirstTimeLaunch()) {
            // The flag is cleared before the screen loads, so this check picks the instruction
            // only once.
            prefManager.setFirstTimeLaunch(false);
            loadScreen(Screen.FRAGMENT_INSTRUCTION, null);
        } else {
            loadScreen(Screen.FRAGMENT_MAIN, null);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_about) {
            loadScreen(Screen.FRAGMENT_ABOUT, null);
        } else if (id == R.id.menu_instruction) {
            loadScreen(Screen.FRAGMENT_INSTRUCTION, null);
        } else if (id == R.id.menu_coffee) {
            loadScreen(Screen.FRAGMENT_COFFEE, null);
        } else {
            // Items not handled here go to the base class, and its answer is returned; handled
            // items return true to mark the event consumed.
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    public static class ViewHolder extends BaseActivity.ViewHolder {
        public ViewHolder(Activity activity) {
            super(activity);
        }

        @Override
        protected int onCreateFragmentContainer() {
            // The container id that the base holder gives loadScreen for placing fragments.
            return R.id.fragment_container;
        }
    }
}
