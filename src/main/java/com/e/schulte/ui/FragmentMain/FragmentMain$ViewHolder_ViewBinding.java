/*
 * Connects a FragmentMain.ViewHolder to its inflated layout. The constructor looks up each child
 * view by id and stores it in the holder's fields. It also attaches debounced click listeners that
 * pass taps on four views to the holder's handler methods. unbind reverses this by nulling the
 * holder's fields and detaching those listeners. The four listener-bearing views are kept in
 * fields here only so unbind can reach them again.
 */
package com.e.schulte.ui.FragmentMain;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.e.schulte.R;

public class FragmentMain$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Non-null while bindings are live; unbind clears it, so it also marks whether unbinding has
   * already happened.
   */
  private FragmentMain.ViewHolder target;

  private View viewStar;

  private View viewContinueTest;

  private View viewStatist;

  private View viewSettings;

  /**
   * Each Utils.findRequiredView call throws if the id is absent from source instead of leaving a
   * field null, so the layout must contain every id listed here.
   */
  public FragmentMain$ViewHolder_ViewBinding(final FragmentMain.ViewHolder target, View source) {
    this.target = target;

    View view;
    target.size = Utils.findRequiredViewAsType(source, R.id.size, "field 'size'", TextView.class);
    target.color = Utils.findRequiredViewAsType(source, R.id.color, "field 'color'", TextView.class);
    target.colors = Utils.findRequiredViewAsType(source, R.id.colors, "field 'colors'", TextView.class);
    target.letWrat = Utils.findRequiredViewAsType(source, R.id.letWrat, "field 'letWrat'", LinearLayout.class);
    target.numWrat = Utils.findRequiredViewAsType(source, R.id.numWrat, "field 'numWrat'", LinearLayout.class);
    target.dotWrat = Utils.findRequiredViewAsType(source, R.id.dotWrat, "field 'dotWrat'", LinearLayout.class);
    target.buttonWrat = Utils.findRequiredViewAsType(source, R.id.buttonWrat, "field 'buttonWrat'", LinearLayout.class);
    target.circleWrat = Utils.findRequiredViewAsType(source, R.id.circleWrat, "field 'circleWrat'", LinearLayout.class);
    target.hideWrat = Utils.findRequiredViewAsType(source, R.id.hideWrat, "field 'hideWrat'", LinearLayout.class);
    target.mixWrat = Utils.findRequiredViewAsType(source, R.id.mixWrat, "field 'mixWrat'", LinearLayout.class);
    target.animWrat = Utils.findRequiredViewAsType(source, R.id.animWrat, "field 'animWrat'", LinearLayout.class);
    target.colorWrap = Utils.findRequiredViewAsType(source, R.id.colorWrap, "field 'colorWrap'", LinearLayout.class);
    target.chanreWrap = Utils.findRequiredViewAsType(source, R.id.chanreWrap, "field 'chanreWrap'", LinearLayout.class);
    target.change = Utils.findRequiredViewAsType(source, R.id.change, "field 'change'", TextView.class);
    target.redBlakWrat = Utils.findRequiredViewAsType(source, R.id.redBlakWrat, "field 'redBlakWrat'", LinearLayout.class);
    // The quoted text names the handler only for the error message if the view is missing. The
    // view is kept in viewStar so unbind can later remove this listener.
    view = Utils.findRequiredView(source, R.id.star, "method 'onStar'");
    viewStar = view;
    // DebouncingOnClickListener suppresses rapid repeat clicks, so a quick double tap does not
    // open the store or a screen twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStar();
      }
    });
    // The handler is referred to by its holder name onStrart, as it stands.
    view = Utils.findRequiredView(source, R.id.continueTest, "method 'onStrart'");
    viewContinueTest = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStrart();
      }
    });
    view = Utils.findRequiredView(source, R.id.statist, "method 'onStatist'");
    viewStatist = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStatist();
      }
    });
    view = Utils.findRequiredView(source, R.id.settings, "method 'onSettings'");
    viewSettings = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSettings();
      }
    });
  }

  @Override
  public void unbind() {
    FragmentMain.ViewHolder target = this.target;
    // A second unbind finds target already null and throws, so unbind may run only once per
    // binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.size = null;
    target.color = null;
    target.colors = null;
    target.letWrat = null;
    target.numWrat = null;
    target.dotWrat = null;
    target.buttonWrat = null;
    target.circleWrat = null;
    target.hideWrat = null;
    target.mixWrat = null;
    target.animWrat = null;
    target.colorWrap = null;
    target.chanreWrap = null;
    target.change = null;
    target.redBlakWrat = null;

    // The anonymous listeners capture target, so they are detached here before the view references
    // are dropped; otherwise the views would keep the holder reachable.
    viewStar.setOnClickListener(null);
    viewStar = null;
    viewContinueTest.setOnClickListener(null);
    viewContinueTest = null;
    viewStatist.setOnClickListener(null);
    viewStatist = null;
    viewSettings.setOnClickListener(null);
    viewSettings = null;
  }
}
