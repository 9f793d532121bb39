/*
 * Charts past test results per day or per month. The interval spinner chooses a week, month or
 * year SQL query, and the choice runs on an AsyncWorker. showData turns the resulting cursor into
 * two line series, total cells and average time per cell, drawn on two charts that share x labels.
 * Each chart gets fixed styling once in onViewCreated. The aw field holds the query in flight,
 * which is cancelled before a new one starts.
 */
package com.e.schulte.ui.fragmentStatistics;

import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import androidx.annotation.Nullable;

import beta.framework.android.annotations.Container;
import beta.framework.android.ui.base.BaseFragment;
import beta.framework.android.util.async.AsyncWorker;

import butterknife.BindView;

import com.e.schulte.App;
import com.e.schulte.R;
import com.e.schulte.ui.Screen;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;

import java.util.ArrayList;

@Container(layout = R.layout.fragment_statisticsl)
public class FragmentStatistics extends BaseFragment<FragmentStatistics.ViewHolder> {
    /**
     * Last spinner position chosen: 0 is week, 1 is month, 2 is year.
     */
    private int TARGET_INTERVAL = 0;
    private int TARGET_TUPE = 0;
    AsyncWorker aw;

    public class ViewHolder extends BaseFragment.ViewHolder {

        @BindView(R.id.dataInterval)

        Spinner dataInterval;

        @BindView(R.id.chartCount)
        LineChart chartCount;

        @BindView(R.id.chartTime)
        LineChart chartTime;

        public ViewHolder(View view) {
            super(view);
        }
    }

    @Override
    protected FragmentStatistics.ViewHolder onCreateViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        bholder.dataInterval.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                TARGET_INTERVAL=position;
                // Positions outside 0 to 2 start no query and leave the charts as they are.
                switch (position){
                    case 0:
                        cancelAW(aw);
                        // The cursor is closed right after showData, so showData must read every
                        // row it needs before returning.
                        aw = AsyncWorker.createAndPost(() -> showWeek(),
                                (Cursor data) -> {
                                    showData(  data);
                                    data.close();
                                });
                        break;
                    case 1:
                        cancelAW(aw);
                        aw = AsyncWorker.createAndPost(() -> showMonth(),
                                (Cursor data) -> {
                                    showData(  data);
                                    data.close();
                                });
                        break;
                    case 2:
                        cancelAW(aw);
                        aw = AsyncWorker.createAndPost(() -> showYear(),
                                (Cursor data) -> {
                                    showData(  data);
                                    data.close();
                                });
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        setSettingsChart(bholder.chartCount);
        setSettingsChart(bholder.chartTime);
        cancelAW(aw);

    }


    /**
     * Walks the cursor once and gives row n the x value n, so label n in xVals names the same
     * point on both charts.
     */
    private void showData(Cursor data){
        ArrayList<String> xVals=new ArrayList<String>();
        ArrayList<Entry> datacount=new ArrayList<Entry>();
        ArrayList<Entry> datatime=new ArrayList<Entry>();

        int i=0;
        while (data.moveToNext()){
            Float time;
            Float size;

            // These names must match the aliases in all three queries, including allsixe;
            // getColumnIndex returns -1 for an unknown name.
            String lable = data.getString(data.getColumnIndex("lableShow"));
            Float allTime = data.getFloat(data.getColumnIndex("allTime"));
            Float allsize = data.getFloat(data.getColumnIndex("allsixe"));
            String mDAY = data.getString(data.getColumnIndex("mDAY"));

            Log.e("chartdebug", lable);
            Log.e("chartdebug", allTime.toString());
            Log.e("chartdebug", allsize.toString());
            Log.e("chartdebug", "" + mDAY);

            xVals.add(lable);

            // average time per cell; zero when nothing was solved that day
            if(allsize!=0){
                time=allTime/allsize;
            }else{
                time=0f;
            }

            size=allsize;

            datatime.add(new Entry(i,time));
            datacount.add(new Entry(i,size));

            i++;
        }

        // Green marks the count series and red marks the average time series.
        int color1=Color.rgb(1,255, 1);
        int color2=Color.rgb(255,1,1);
        LineDataSet lineData = new LineDataSet(datacount,getContext().getString(R.string.chart_1));
        lineData.setColor(color1);
        lineData.setCircleColor(color1);
        lineData.setLineWidth(1.5f);
        lineData.setCircleRadius(2f);

        LineDataSet lineDatatime = new LineDataSet(datatime,getContext().getString(R.string.chart_2));
        lineDatatime.setColor(color2);
        lineDatatime.setCircleColor(color2);
        lineDatatime.setLineWidth(1.5f);
        lineDatatime.setCircleRadius(2f);
        LineData mlData = new LineData();
        LineData mlDatatime = new LineData();
        mlData.addDataSet(lineData);
        mlDatatime.addDataSet(lineDatatime);
        XAxis xAxis=bholder.chartCount.getXAxis();
        XAxis xAxistime=bholder.chartTime.getXAxis();

        // One formatter serves both charts, since both series use the same row indexes.
        IndexAxisValueFormatter formatter = new IndexAxisValueFormatter(xVals);
        xAxis.setValueFormatter(formatter);
        xAxistime.setValueFormatter(formatter);

        // invalidate redraws each chart with its new data.
        bholder.chartCount.setData(mlData);
        bholder.chartTime.setData(mlDatatime);
        bholder.chartCount.invalidate();
        bholder.chartTime.invalidate();



    }

    /**
     * The recursive dates table lists today and each day back to seven days ago, eight dates in
     * all: from X = now-6 one more step adds now-7, then X > now-7 fails and recursion stops. The
     * first select sums tests per day in that range, treating Mdate/1000 as epoch seconds. The
     * second select adds zero rows for listed dates that have no test. All dates are UTC because
     * neither 'now' nor 'unixepoch' is given 'localtime'. UNION drops duplicate rows, and sorting
     * the yyyy-mm-dd text sorts by date. Labels are the day of the month.
     */
    private Cursor showWeek(){
        String query="WITH RECURSIVE dates(X) AS ( \n" +
                "            SELECT date('now')\n" +
                "                UNION ALL \n" +
                "            SELECT DATE(X, '-1 DAYS') FROM dates WHERE X > date('now', '-7 days')\n" +
                "        ) \n" +
                "\n" +
                "select sum(time) as allTime, sum(size) as allsixe, strftime('%Y-%m-%d',date((Mdate/1000), 'unixepoch')) as mDAY, strftime('%d',date((Mdate/1000), 'unixepoch')) as lableShow \n" +
                "from Test WHERE date((Mdate/1000), 'unixepoch') BETWEEN DATE('now', '-7 days') AND DATE('now')\n" +
                "GROUP by mDAY\n" +
                "UNION\n" +
                "SELECT 0 as allTime, 0 as allsixe, X as mDAY, strftime('%d',X) as lableShow  FROM dates\n" +
                "LEFT JOIN Test  ON ( mDAY = strftime('%Y-%m-%d',date((Test.Mdate/1000), 'unixepoch'))) WHERE Test.Mdate IS NULL\n" +
                "ORDER BY mDAY asc\n" +
                "\n";
        return App.getDb().query(query);
    }


    /**
     * Same as showWeek but reaching 31 days back, which yields 32 dates including today.
     */
    private Cursor showMonth(){
        String query="WITH RECURSIVE dates(X) AS ( \n                            SELECT date('now')\n                                UNION ALL \n                            SELECT DATE(X, '-1 DAYS') FROM dates WHERE X > date('now', '-31 days')\n                        ) \n                \n                select sum(time) as allTime, sum(size) as allsixe, strftime('%Y-%m-%d',date((Mdate/1000), 'unixepoch')) as mDAY, strftime('%d',date((Mdate/1000), 'unixepoch')) as lableShow \n                from Test WHERE date((Mdate/1000), 'unixepoch') BETWEEN DATE('now', '-31 days') AND DATE('now')\n                GROUP by mDAY\n                UNION\n                SELECT 0 as allTime, 0 as allsixe, X as mDAY, strftime('%d',X) as lableShow  FROM dates\n                LEFT JOIN Test  ON ( mDAY = strftime('%Y-%m-%d',date((Test.Mdate/1000), 'unixepoch'))) WHERE Test.Mdate IS NULL\n                ORDER BY mDAY asc";
        return App.getDb().query(query);
    }

    /**
     * Builds per-day rows over 365 days, then sums them to one row per year-month, labelled
     * with the month number and sorted ascending.
     */
    private Cursor showYear(){
        // The inner rows are per day, but the outer group uses year and month. So a month number
        // seen in two years, such as the partial months at each end of the 365 days, stays as two
        // points with the same label. max(mDAY) gives each month its latest day, and the final
        // sort uses that day for order.
        String query="WITH RECURSIVE dates(X) AS ( \n                            SELECT date('now')\n                                UNION ALL\n                            SELECT DATE(X, '-1 DAYS') FROM dates WHERE X > date('now', '-365 days')\n                        ) \n                select sum(allTime) as allTime, sum(allsixe) as allsixe, max(mDAY) as mDAY, lableShow from (\n                select sum(time) as allTime, sum(size) as allsixe, strftime('%Y-%m-%d',date((Mdate/1000), 'unixepoch')) as mDAY, strftime('%m',date((Mdate/1000), 'unixepoch')) as lableShow\n                from Test WHERE date((Mdate/1000), 'unixepoch') BETWEEN DATE('now', '-365 days') AND DATE('now')\n                GROUP by mDAY\n                UNION\n                SELECT 0 as allTime, 0 as allsixe, X as mDAY, strftime('%m',X) as lableShow  FROM dates\n                LEFT JOIN Test  ON ( mDAY = strftime('%Y-%m-%d',date((Test.Mdate/1000), 'unixepoch'))) WHERE Test.Mdate IS NULL\n                ORDER BY mDAY DESC)\n                GROUP by strftime('%Y-%m',date(mDAY))\n                ORDER BY mDAY asc";
        return App.getDb().query(query);
    }
    /**
     * Applies the shared look to one chart: no grid background or description, dragging on but
     * scaling and pinch zoom off, x labels at the bottom, right axis hidden and a line-shaped
     * legend.
     */
    private void setSettingsChart(LineChart chart){
        chart.setDrawGridBackground(false);

        // no description text
        chart.getDescription().setEnabled(false);

        // enable touch gestures
        chart.setTouchEnabled(true);
        chart.setDragEnabled(true);
        chart.setScaleEnabled(false);
        chart.setPinchZoom(false);
        XAxis xAxis= chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // An x minimum of 0 matches the first entry index, and a left axis minimum of 0 keeps
        // counts and averages from a zero baseline.
        xAxis.setAxisMinimum(0f);

        chart.getAxisLeft().setAxisMinimum(0f);
        chart.getAxisRight().setEnabled(false);

        Legend l = chart.getLegend();
        l.setForm(Legend.LegendForm.LINE);


        chart.invalidate();
    }

    /**
     * A null worker, as before the first query, is ignored.
     */
    public void cancelAW(AsyncWorker aw) {
        if (aw == null) {
            return;
        }
        aw.cancel();
    }

    @Override
    public boolean handleBackPressed() {
        loadScreen(Screen.FRAGMENT_MAIN,null);
        return true;
    }
}
