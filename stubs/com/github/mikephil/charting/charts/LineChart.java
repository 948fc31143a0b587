// Stand-in for MPAndroidChart (not served here): a line chart drawn as a plain polyline through the
// first data set's points, scaled to the view.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

public class LineChart extends Chart<LineData> {

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawData(Canvas canvas, LineData data) {
        // Only the first data set is drawn, while MPAndroidChart draws every set in the data.
        LineDataSet set = data.getDataSetByIndex(0);
        float maxX = 1, maxY = 1;
        for (int i = 0; i < set.getEntryCount(); i++) {
            maxX = Math.max(maxX, set.getEntryForIndex(i).getX());
            maxY = Math.max(maxY, set.getEntryForIndex(i).getY());
        }
        float w = getWidth() * 0.9f, h = getHeight() * 0.8f, left = getWidth() * 0.05f, top = getHeight() * 0.1f;
        paint.setColor(set.getColor(0));
        paint.setStrokeWidth(4);
        float px = 0, py = 0;
        for (int i = 0; i < set.getEntryCount(); i++) {
            Entry e = set.getEntryForIndex(i);
            float x = left + w * e.getX() / maxX, y = top + h * (1 - e.getY() / maxY);
            if (i > 0) canvas.drawLine(px, py, x, y, paint);
            canvas.drawCircle(x, y, 6, paint);
            px = x;
            py = y;
        }
    }
}
