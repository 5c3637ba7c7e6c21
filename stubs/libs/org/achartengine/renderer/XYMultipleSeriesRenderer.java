/*
 * Axis bounds default to zero and are never fitted to the data, unlike AChartEngine, which fits
 * unset bounds.
 */
package org.achartengine.renderer;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for AChartEngine's chart renderer (series renderers and axis ranges), written for this project. */
public class XYMultipleSeriesRenderer {
    private final List<XYSeriesRenderer> mRenderers = new ArrayList<>();
    private double mXMin, mXMax, mYMin, mYMax;

    public void addSeriesRenderer(XYSeriesRenderer renderer) {
        mRenderers.add(renderer);
    }

    public XYSeriesRenderer getSeriesRendererAt(int index) {
        return mRenderers.get(index);
    }

    public void setXAxisMin(double min) {
        mXMin = min;
    }

    public void setXAxisMax(double max) {
        mXMax = max;
    }

    public void setYAxisMin(double min) {
        mYMin = min;
    }

    public void setYAxisMax(double max) {
        mYMax = max;
    }

    public double getXAxisMin() {
        return mXMin;
    }

    public double getXAxisMax() {
        return mXMax;
    }

    public double getYAxisMin() {
        return mYMin;
    }

    public double getYAxisMax() {
        return mYMax;
    }
}
