/*
 * Connects a coffee screen holder to its views. It looks up and casts the text view, seek bar and
 * buy button into the holder's fields, and sends clicks on two buttons to the holder's buy and
 * load methods through debouncing listeners. unbind clears those fields and listeners and works
 * only once per binding.
 */
package com.e.schulte.ui.fragmentCoffee;

import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.e.schulte.R;

public class FragmentCoffee$ViewHolder_ViewBinding implements Unbinder {
  private FragmentCoffee.ViewHolder target;

  private View btnByView;

  private View btnLoadView;

  @UiThread
  public FragmentCoffee$ViewHolder_ViewBinding(final FragmentCoffee.ViewHolder target,
      View source) {
    this.target = target;

    View view;
    target.userData = Utils.findRequiredViewAsType(source, R.id.userData, "field 'userData'", TextView.class);
    target.seekBar = Utils.findRequiredViewAsType(source, R.id.seekBar, "field 'seekBar'", SeekBar.class);
    // The buy button is both stored in a field and given a click listener, so one lookup serves
    // both.
    view = Utils.findRequiredView(source, R.id.button, "field 'btnBy' and method 'onClickBuy'");
    target.btnBy = Utils.castView(view, R.id.button, "field 'btnBy'", Button.class);
    btnByView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBuy();
      }
    });
    // The second button gets only a click listener; the holder has no field for it, so the view is
    // kept here for unbind.
    view = Utils.findRequiredView(source, R.id.button2, "method 'onClickLoad'");
    btnLoadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickLoad();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentCoffee.ViewHolder target = this.target;
    // A second unbind call finds the target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.userData = null;
    target.seekBar = null;
    target.btnBy = null;

    btnByView.setOnClickListener(null);
    btnByView = null;
    btnLoadView.setOnClickListener(null);
    btnLoadView = null;
  }
}
