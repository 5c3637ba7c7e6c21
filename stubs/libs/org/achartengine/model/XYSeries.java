/*
 * Title is stored with no getter, unlike AChartEngine's getTitle.
 */
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for AChartEngine's XY series, written for this project. */
public class XYSeries {
    private final String mTitle;
    private final List<double[]> mPoints = new ArrayList<>();

    public XYSeries(String title) {
        mTitle = title;
    }

    public void add(double x, double y) {
        mPoints.add(new double[] {x, y});
    }

    public int getItemCount() {
        return mPoints.size();
    }

    public double getX(int index) {
        return mPoints.get(index)[0];
    }

    public double getY(int index) {
        return mPoints.get(index)[1];
    }
}
