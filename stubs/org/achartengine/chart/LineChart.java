// Small replacement for AChartEngine's LineChart (the library is served by no package registry):
// draws every series of the dataset as a plain line, in its renderer's colour, on axes with
// numeric and text labels, a title, axis titles and a legend.
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.text.DecimalFormat;
import java.util.Map;

/**
 * Unlike AChartEngine's LineChart, which extends XYChart, this class has no chart superclass and
 * only draws; it handles no zoom, pan or click lookup.
 */
public class LineChart {
    private final XYMultipleSeriesDataset mDataset;
    private final XYMultipleSeriesRenderer mRenderer;

    public LineChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        mDataset = dataset;
        mRenderer = renderer;
    }

    public XYMultipleSeriesDataset getDataset() {
        return mDataset;
    }

    public XYMultipleSeriesRenderer getRenderer() {
        return mRenderer;
    }

    /** Draws the chart into the rectangle (x, y, width, height); paint carries the text size. */
    public void draw(Canvas canvas, int x, int y, int width, int height, Paint paint) {
        float text = paint.getTextSize();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(mRenderer.getMarginsColor());
        canvas.drawRect(x, y, x + width, y + height, paint);

        // Axis ranges: the renderer's, or the data's where the renderer sets none.
        double[] range = {mRenderer.getXAxisMin(), mRenderer.getXAxisMax(),
                mRenderer.getYAxisMin(), mRenderer.getYAxisMax()};
        double[] data = {Double.MAX_VALUE, -Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE};
        for (int s = 0; s < mDataset.getSeriesCount(); s++) {
            XYSeries series = mDataset.getSeriesAt(s);
            for (int i = 0; i < series.getItemCount(); i++) {
                data[0] = Math.min(data[0], series.getX(i));
                data[1] = Math.max(data[1], series.getX(i));
                data[2] = Math.min(data[2], series.getY(i));
                data[3] = Math.max(data[3], series.getY(i));
            }
        }
        for (int i = 0; i < 4; i++) {
            if (Double.isNaN(range[i])) {
                range[i] = data[i] == Double.MAX_VALUE || data[i] == -Double.MAX_VALUE ? i % 2 : data[i];
            }
        }
        if (range[1] <= range[0]) {
            range[1] = range[0] + 1;
        }
        if (range[3] <= range[2]) {
            range[3] = range[2] + 1;
        }

        int legendRows = (mDataset.getSeriesCount() + 2) / 3;
        float left = x + text * 4;
        float right = x + width - text;
        float top = y + text * 2.5f;
        float bottom = y + height - text * (4.5f + 1.5f * legendRows);
        if (bottom <= top || right <= left) {
            return;
        }

        paint.setColor(mRenderer.getLabelsColor());
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(mRenderer.getChartTitle(), x + width / 2f, y + text * 1.5f, paint);
        canvas.drawText(mRenderer.getXTitle(), (left + right) / 2, bottom + text * 3.6f, paint);
        canvas.save();
        canvas.rotate(-90, x + text, (top + bottom) / 2);
        canvas.drawText(mRenderer.getYTitle(), x + text, (top + bottom) / 2, paint);
        canvas.restore();

        // Axes and labels.
        paint.setColor(mRenderer.getAxesColor());
        paint.setStrokeWidth(1);
        canvas.drawLine(left, bottom, right, bottom, paint);
        canvas.drawLine(left, top, left, bottom, paint);
        DecimalFormat format = new DecimalFormat("##0.#");
        paint.setColor(mRenderer.getLabelsColor());
        int xLabels = mRenderer.getXLabels();
        for (int i = 0; xLabels > 0 && i <= xLabels; i++) {
            double value = range[0] + (range[1] - range[0]) * i / xLabels;
            float px = toX(value, range, left, right);
            canvas.drawLine(px, bottom, px, bottom + text / 3, paint);
            canvas.drawText(format.format(value), px, bottom + text * 1.4f, paint);
        }
        for (Map.Entry<Double, String> label : mRenderer.getXTextLabels().entrySet()) {
            if (label.getKey() >= range[0] && label.getKey() <= range[1]) {
                float px = toX(label.getKey(), range, left, right);
                canvas.drawLine(px, bottom, px, bottom + text / 3, paint);
                canvas.drawText(label.getValue(), px, bottom + text * (xLabels > 0 ? 2.3f : 1.4f), paint);
            }
        }
        paint.setTextAlign(Paint.Align.RIGHT);
        int yLabels = Math.max(mRenderer.getYLabels(), 1);
        for (int i = 0; i <= yLabels; i++) {
            double value = range[2] + (range[3] - range[2]) * i / yLabels;
            float py = toY(value, range, top, bottom);
            canvas.drawLine(left - text / 3, py, left, py, paint);
            canvas.drawText(format.format(value), left - text / 2, py + text / 3, paint);
        }

        // The series, clipped to the plot area.
        canvas.save();
        canvas.clipRect(left, top, right, bottom);
        // The library can fill the area below a series line; this stub always strokes the plain
        // line and never fills.
        paint.setStyle(Paint.Style.STROKE);
        for (int s = 0; s < mDataset.getSeriesCount(); s++) {
            XYSeries series = mDataset.getSeriesAt(s);
            XYSeriesRenderer seriesRenderer = seriesRenderer(s);
            paint.setColor(seriesRenderer.getColor());
            paint.setStrokeWidth(seriesRenderer.getLineWidth());
            Path path = new Path();
            for (int i = 0; i < series.getItemCount(); i++) {
                float px = toX(series.getX(i), range, left, right);
                float py = toY(series.getY(i), range, top, bottom);
                if (i == 0) {
                    path.moveTo(px, py);
                } else {
                    path.lineTo(px, py);
                }
                // Only DIAMOND gets a marker here; in the library every other point style (circle,
                // square, triangle, X, point) is drawn as well, and those are skipped in this
                // stub.
                if (seriesRenderer.getPointStyle() == PointStyle.DIAMOND) {
                    float d = text / 3;
                    Path diamond = new Path();
                    diamond.moveTo(px, py - d);
                    diamond.lineTo(px + d, py);
                    diamond.lineTo(px, py + d);
                    diamond.lineTo(px - d, py);
                    diamond.close();
                    paint.setStyle(Paint.Style.FILL);
                    canvas.drawPath(diamond, paint);
                    paint.setStyle(Paint.Style.STROKE);
                }
            }
            canvas.drawPath(path, paint);
        }
        canvas.restore();

        // Legend: three entries a row under the x axis title.
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.LEFT);
        float column = (width - text * 2) / 3f;
        for (int s = 0; s < mDataset.getSeriesCount(); s++) {
            float lx = x + text + column * (s % 3);
            float ly = bottom + text * (5.6f + 1.5f * (s / 3));
            paint.setColor(seriesRenderer(s).getColor());
            canvas.drawRect(new Rect((int) lx, (int) (ly - text / 2), (int) (lx + text * 1.5f), (int) (ly - text / 4)), paint);
            paint.setColor(mRenderer.getLabelsColor());
            canvas.drawText(String.valueOf(mDataset.getSeriesAt(s).getTitle()), lx + text * 2, ly, paint);
        }
    }

    private XYSeriesRenderer seriesRenderer(int index) {
        // A series without its own renderer takes the last one.
        int count = mRenderer.getSeriesRendererCount();
        return count == 0 ? new XYSeriesRenderer() : mRenderer.getSeriesRendererAt(Math.min(index, count - 1));
    }

    private static float toX(double value, double[] range, float left, float right) {
        return (float) (left + (value - range[0]) / (range[1] - range[0]) * (right - left));
    }

    private static float toY(double value, double[] range, float top, float bottom) {
        return (float) (bottom - (value - range[2]) / (range[3] - range[2]) * (bottom - top));
    }
}
