/*
 * Connects a statistics screen holder to its views by looking up the interval spinner and the two
 * line charts and casting each to its expected type. No click listeners are set, so unbind only
 * nulls the three fields. A second unbind call throws because the target is already cleared.
 */
package com.e.schulte.ui.fragmentStatistics;

import android.view.View;
import android.widget.Spinner;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.e.schulte.R;
import com.github.mikephil.charting.charts.LineChart;

public class FragmentStatistics$ViewHolder_ViewBinding implements Unbinder {
  private FragmentStatistics.ViewHolder target;

  @UiThread
  public FragmentStatistics$ViewHolder_ViewBinding(FragmentStatistics.ViewHolder target,
      View view) {
    this.target = target;

    target.dataInterval = Utils.findRequiredViewAsType(view, R.id.dataInterval, "field 'dataInterval'", Spinner.class);
    target.chartCount = Utils.findRequiredViewAsType(view, R.id.chartCount, "field 'chartCount'", LineChart.class);
    target.chartTime = Utils.findRequiredViewAsType(view, R.id.chartTime, "field 'chartTime'", LineChart.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentStatistics.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.dataInterval = null;
    target.chartCount = null;
    target.chartTime = null;
  }
}
