package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for AChartEngine's dataset of XY series, written for this project. */
public class XYMultipleSeriesDataset {
    private final List<XYSeries> mSeries = new ArrayList<>();

    public void addSeries(XYSeries series) {
        mSeries.add(series);
    }

    public int getSeriesCount() {
        return mSeries.size();
    }

    public XYSeries getSeriesAt(int index) {
        return mSeries.get(index);
    }
}
