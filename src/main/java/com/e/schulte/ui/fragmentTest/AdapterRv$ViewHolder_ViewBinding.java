/*
 * Wires an AdapterRv.ViewHolder to its item layout: the constructor finds the itemText and
 * rootItem views in source, stores them in the holder's fields and routes debounced clicks on
 * rootItem to onCLickRoot, while unbind clears those fields and the listener.
 */
package com.e.schulte.ui.fragmentTest;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.e.schulte.R;

public class AdapterRv$ViewHolder_ViewBinding implements Unbinder {
  private AdapterRv.ViewHolder target;

  private View rootItemView;

  public AdapterRv$ViewHolder_ViewBinding(final AdapterRv.ViewHolder target, View source) {
    this.target = target;

    View view;
    target.itemText = Utils.findRequiredViewAsType(source, R.id.itemText, "field 'itemText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.rootItem, "field 'rootItem' and method 'onCLickRoot'");
    target.rootItem = view;
    rootItemView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCLickRoot();
      }
    });
  }

  @Override
  public void unbind() {
    AdapterRv.ViewHolder target = this.target;
    // unbind may run only once per binding; a second call finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.itemText = null;
    target.rootItem = null;

    rootItemView.setOnClickListener(null);
    rootItemView = null;
  }
}
