/*
 * Keeps the data and axis objects it is given and draws each data set as a polyline with dots, x
 * labels spaced so they do not overlap, and a legend.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;

/**
 * Stand-in for MPAndroidChart's LineChart (the library is not served here): a View that keeps the
 * data and settings it is given and draws each data set as a line with dots, the x labels of the
 * x axis's formatter and a legend with a short line per set. Description and y axes are not drawn.
 */
public class LineChart extends View {

    private final Description description = new Description();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData data;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(LineData data) {
        this.data = data;
    }

    public LineData getData() {
        return data;
    }

    public Description getDescription() {
        return description;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    /**
     * These setters ignore their argument here, unlike MPAndroidChart, where they switch the grid
     * background and the touch, drag, scale and pinch handling.
     */
    public void setDrawGridBackground(boolean enabled) {
    }

    public void setTouchEnabled(boolean enabled) {
    }

    public void setDragEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    /**
     * Description and y-axis labels are never drawn here, unlike MPAndroidChart, which renders
     * them.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null) {
            return;
        }
        float dp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        text.setColor(Color.DKGRAY);
        text.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics()));
        float line = text.getFontSpacing();
        float left = 16 * dp;
        float right = getWidth() - 16 * dp;
        float top = 8 * dp;
        float bottom = getHeight() - 2 * line - 8 * dp;

        float minX = Float.MAX_VALUE;
        float maxX = -Float.MAX_VALUE;
        float minY = axisLeft.getAxisMinimum();
        float maxY = minY;
        for (LineDataSet set : data.getDataSets()) {
            for (Entry entry : set.getValues()) {
                minX = Math.min(minX, entry.getX());
                maxX = Math.max(maxX, entry.getX());
                maxY = Math.max(maxY, entry.getY());
            }
        }
        if (minX > maxX) {
            return;
        }
        float stepX = (right - left) / Math.max(maxX - minX, 1);
        float stepY = (bottom - top) / Math.max(maxY - minY, 1e-6f);

        for (LineDataSet set : data.getDataSets()) {
            Path path = new Path();
            Path dots = new Path();
            for (Entry entry : set.getValues()) {
                float x = left + (entry.getX() - minX) * stepX;
                float y = bottom - (entry.getY() - minY) * stepY;
                if (path.isEmpty()) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
                dots.addCircle(x, y, set.getCircleRadius() * dp, Path.Direction.CW);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(set.getColor());
            paint.setStrokeWidth(set.getLineWidth() * dp);
            canvas.drawPath(path, paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(set.getCircleColor());
            canvas.drawPath(dots, paint);
        }

        // every k-th label, k as small as keeps the widest label apart from the next one
        IndexAxisValueFormatter formatter = xAxis.getValueFormatter();
        if (formatter != null) {
            text.setTextAlign(Paint.Align.CENTER);
            float widest = 0;
            for (int i = (int) Math.ceil(minX); i <= maxX; i++) {
                widest = Math.max(widest, text.measureText(formatter.getFormattedValue(i)));
            }
            int every = Math.max(1, (int) Math.ceil((widest + 4 * dp) / stepX));
            for (int i = (int) Math.ceil(minX); i <= maxX; i += every) {
                canvas.drawText(formatter.getFormattedValue(i), left + (i - minX) * stepX, bottom + line, text);
            }
        }

        text.setTextAlign(Paint.Align.LEFT);
        float x = left;
        float y = bottom + 2 * line;
        for (LineDataSet set : data.getDataSets()) {
            paint.setColor(set.getColor());
            paint.setStrokeWidth(set.getLineWidth() * dp);
            canvas.drawLine(x, y - line / 3, x + 16 * dp, y - line / 3, paint);
            x += 20 * dp;
            canvas.drawText(set.getLabel(), x, y, text);
            x += text.measureText(set.getLabel()) + 16 * dp;
        }
    }
}
