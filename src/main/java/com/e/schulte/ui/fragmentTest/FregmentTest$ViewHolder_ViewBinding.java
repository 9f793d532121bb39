/*
 * Connects a FregmentTest.ViewHolder to the fragment layout by finding the step button, the dot,
 * the rwTable grid, and the title and timer text views in source and storing them on the holder.
 * Debounced taps on step go to onClickStep. unbind clears those fields and removes the click
 * listener.
 */
package com.e.schulte.ui.fragmentTest;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.e.schulte.R;

public class FregmentTest$ViewHolder_ViewBinding implements Unbinder {
  private FregmentTest.ViewHolder target;

  private View stepView;

  public FregmentTest$ViewHolder_ViewBinding(final FregmentTest.ViewHolder target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.step, "field 'step' and method 'onClickStep'");
    // The one view found here serves both the step field, cast to Button, and the click hook kept
    // in stepView for unbind.
    target.step = Utils.castView(view, R.id.step, "field 'step'", Button.class);
    stepView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickStep();
      }
    });
    target.dot = Utils.findRequiredView(source, R.id.dot, "field 'dot'");
    target.rwTable = Utils.findRequiredViewAsType(source, R.id.rwTable, "field 'rwTable'", RecyclerView.class);
    target.targenTitle = Utils.findRequiredViewAsType(source, R.id.targenTitle, "field 'targenTitle'", TextView.class);
    // The view with id targenTimer is stored in the field testTimer.
    target.testTimer = Utils.findRequiredViewAsType(source, R.id.targenTimer, "field 'testTimer'", TextView.class);
  }

  @Override
  public void unbind() {
    FregmentTest.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.step = null;
    target.dot = null;
    target.rwTable = null;
    target.targenTitle = null;
    target.testTimer = null;

    stepView.setOnClickListener(null);
    stepView = null;
  }
}
