/*
 * Shows the about screen from its layout, with a holder that binds no views. Pressing back always
 * returns to the main screen.
 */
package com.e.schulte.ui.fragmentAbout;

import android.view.View;

import beta.framework.android.annotations.Container;
import beta.framework.android.ui.base.BaseFragment;

import com.e.schulte.R;
import com.e.schulte.ui.Screen;

@Container(layout = R.layout.fragment_about)
public class FragmentAbout extends BaseFragment<FragmentAbout.ViewHolder> {

    public class ViewHolder extends BaseFragment.ViewHolder {

        public ViewHolder(View view) {
            super(view);

        }
    }

    @Override
    protected ViewHolder onCreateViewHolder(View view) {
        return new FragmentAbout.ViewHolder(view);
    }

    /**
     * Returning true marks the back press as consumed, so it goes no further.
     */
    @Override
    public boolean handleBackPressed() {
        loadScreen(Screen.FRAGMENT_MAIN,null);
        return true;
    }
}
