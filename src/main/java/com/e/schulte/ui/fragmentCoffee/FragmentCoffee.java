/*
 * Lets the user pick one of seven purchase tiers with a seek bar and buy it through a billing
 * helper. Moving the bar rewrites the buy button and the text label from a table of string
 * resources. The buy click uses the same progress value to pick the product, so the label shown
 * and the product bought share one index. The helper is created in onViewCreated before the seek
 * bar listener is attached, and back returns to the main screen.
 */
package com.e.schulte.ui.fragmentCoffee;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import beta.framework.android.annotations.Container;
import beta.framework.android.ui.base.BaseFragment;
import beta.framework.android.util.GeneralUtils;

import butterknife.BindView;
import butterknife.OnClick;

import com.e.schulte.GoogleAPI.GooglePlayBuy;
import com.e.schulte.R;
import com.e.schulte.ui.Screen;

@Container(layout = R.layout.fragment_coffee)
public class FragmentCoffee extends BaseFragment<FragmentCoffee.ViewHolder> implements SeekBar.OnSeekBarChangeListener {


    GooglePlayBuy Buy;
    /**
     * Indexed directly by seek bar progress, so progress must stay within 0 to 6 or the lookup
     * throws.
     */
    private int[] titleList = new int[]{
            R.string.coffee_btn_1,
            R.string.coffee_btn_2,
            R.string.coffee_btn_3,
            R.string.coffee_btn_4,
            R.string.coffee_btn_5,
            R.string.coffee_btn_6,
            R.string.coffee_btn_7
    };

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        bholder.btnBy.setText(titleList[progress]);
        bholder.userData.setText(titleList[progress]);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    public class ViewHolder extends BaseFragment.ViewHolder {

        @BindView(R.id.userData)
        TextView userData;
        @BindView(R.id.seekBar)
        SeekBar seekBar;

        @BindView(R.id.button)
        Button btnBy;

        @OnClick({R.id.button})
        void onClickBuy() {
            // Progress 2 selects the third product code, which matches the third title shown.
            Buy.launchBilling(getActivity(), GooglePlayBuy.PRODUCT_LIST[seekBar.getProgress()]);
        }

        @OnClick({R.id.button2})
        void onClickLoad() {
            // Shows one toast when the helper reports a loaded product and a different one
            // otherwise.
            if (Buy.getLoadProduct(getContext())) {
                GeneralUtils.showToast(getString(R.string.coffee_load_prod_yes));
            } else {
                GeneralUtils.showToast(getString(R.string.coffee_load_prod_no));
            }
        }

        public ViewHolder(View view) {
            super(view);
        }
    }

    @Override
    protected ViewHolder onCreateViewHolder(View view) {
        return new FragmentCoffee.ViewHolder(view);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        Buy = new GooglePlayBuy(getContext());
        bholder.seekBar.setOnSeekBarChangeListener(this);

    }

    @Override
    public boolean handleBackPressed() {
        loadScreen(Screen.FRAGMENT_MAIN,null);
        return true;
    }
}
