/*
 * Draws only each series as a polyline scaled into the renderer's axis ranges, with no axes,
 * labels, legend or grid, unlike AChartEngine's view, which draws those too.
 */
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Stand-in for AChartEngine's chart view, written for this project: draws each series as a
 * polyline scaled into the renderer's axis ranges.
 */
public class GraphicalView extends View {
    private final XYMultipleSeriesDataset mDataset;
    private final XYMultipleSeriesRenderer mRenderer;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        super(context);
        mDataset = dataset;
        mRenderer = renderer;
        mPaint.setStyle(Paint.Style.STROKE);
    }

    public void repaint() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        double xMin = mRenderer.getXAxisMin(), xRange = mRenderer.getXAxisMax() - xMin;
        double yMin = mRenderer.getYAxisMin(), yRange = mRenderer.getYAxisMax() - yMin;
        int w = getWidth(), h = getHeight();
        for (int i = 0; i < mDataset.getSeriesCount(); i++) {
            XYSeries series = mDataset.getSeriesAt(i);
            XYSeriesRenderer r = mRenderer.getSeriesRendererAt(i);
            Path path = new Path();
            for (int j = 0; j < series.getItemCount(); j++) {
                float x = (float) ((series.getX(j) - xMin) / xRange * w);
                float y = (float) (h - (series.getY(j) - yMin) / yRange * h);
                if (j == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            mPaint.setColor(r.getColor());
            mPaint.setStrokeWidth(r.getLineWidth());
            canvas.drawPath(path, mPaint);
        }
    }
}
