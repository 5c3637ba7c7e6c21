package org.achartengine.renderer;

/** Stand-in for AChartEngine's per-series renderer, written for this project. */
public class XYSeriesRenderer {
    private int mColor;
    private float mLineWidth = 1;

    public void setColor(int color) {
        mColor = color;
    }

    public int getColor() {
        return mColor;
    }

    public void setLineWidth(float lineWidth) {
        mLineWidth = lineWidth;
    }

    public float getLineWidth() {
        return mLineWidth;
    }
}
