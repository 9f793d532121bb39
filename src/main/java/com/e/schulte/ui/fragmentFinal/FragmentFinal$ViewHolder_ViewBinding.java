/*
 * Connects a result screen holder to its views. It stores the timer text view in the holder and
 * sends clicks on the settings and new test buttons to the holder's matching methods through
 * debouncing listeners. unbind nulls the field, removes both listeners and throws if called a
 * second time.
 */
package com.e.schulte.ui.fragmentFinal;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.e.schulte.R;

public class FragmentFinal$ViewHolder_ViewBinding implements Unbinder {
  private FragmentFinal.ViewHolder target;

  private View settingsView;

  private View newTestView;

  @UiThread
  public FragmentFinal$ViewHolder_ViewBinding(final FragmentFinal.ViewHolder target,
      View source) {
    this.target = target;

    View view;
    target.timerValue = Utils.findRequiredViewAsType(source, R.id.timer, "field 'timerValue'", TextView.class);
    // These two buttons have no holder field; only their views are kept here so unbind can detach
    // the listeners.
    view = Utils.findRequiredView(source, R.id.settings, "method 'onSettings'");
    settingsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSettings();
      }
    });
    view = Utils.findRequiredView(source, R.id.newTest, "method 'onNewTest'");
    newTestView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNewTest();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentFinal.ViewHolder target = this.target;
    // Clearing target before the fields makes any repeat call fail at the null check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.timerValue = null;

    settingsView.setOnClickListener(null);
    settingsView = null;
    newTestView.setOnClickListener(null);
    newTestView = null;
  }
}
