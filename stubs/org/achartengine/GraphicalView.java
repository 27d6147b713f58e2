// Small replacement for AChartEngine's GraphicalView (the library is served by no package
// registry): a View that draws its chart over its whole area.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import org.achartengine.chart.LineChart;

public class GraphicalView extends View {
    private final LineChart mChart;
    private final Paint mPaint = new Paint();

    public GraphicalView(Context context, LineChart chart) {
        super(context);
        mChart = chart;
        // Charts keep a readable height inside wrap_content layouts.
        setMinimumHeight((int) (300 * context.getResources().getDisplayMetrics().density));
    }

    public LineChart getChart() {
        return mChart;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        mChart.draw(canvas, 0, 0, getWidth(), getHeight(), mPaint);
    }
}
