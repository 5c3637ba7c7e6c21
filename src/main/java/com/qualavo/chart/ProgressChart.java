/*
 * Builds a line chart view of weight by week: a grey planned line from the start weight at week 1
 * to the target at week 12, and, unless demo mode is set or there are no weights, a thicker green
 * line of the recorded weights sorted by week. The constructor fixes the data, and setDemo must be
 * called before create to have any effect. Each call to create builds a new dataset and renderer.
 * The y-axis covers every plotted weight with 2 kg to spare, and the x-axis runs to week 12 or to
 * the current week if that is later.
 */
package com.qualavo.chart;

import android.content.Context;
import android.graphics.Color;

import com.qualavo.model.WeekComparator;
import com.qualavo.model.Weight;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The progress chart: the user's weights by week over the planned line from the start weight to
 * the target at week 12. A demo chart shows the planned line alone. Weights are in kilograms.
 */
public class ProgressChart implements IGeneralChart {

    private final int mCurrentWeek;
    private final double mWeightStart;
    private final double mWeightTarget;
    private final List<Weight> mWeights;
    /**
     * Read only in create, so demo mode has to be set before the view is built.
     */
    private boolean mDemo;

    public ProgressChart(int currentWeek, double weightStart, double weightTarget, List<Weight> weights) {
        mCurrentWeek = currentWeek;
        mWeightStart = weightStart;
        mWeightTarget = weightTarget;
        mWeights = weights;
    }

    public void setDemo(boolean demo) {
        mDemo = demo;
    }

    @Override
    public GraphicalView create(Context context) {
        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
        XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
        // The y range starts from the plan's two end points. For example, start 80 and target 69.2
        // with weights 78 and 81 gives an axis from 67.2 to 83.
        double min = mWeightTarget;
        double max = mWeightStart;

        XYSeries plan = new XYSeries(getDesc());
        plan.add(1, mWeightStart);
        plan.add(12, mWeightTarget);
        // The plan is added first, so it becomes series 0 and takes the first renderer.
        addSeries(dataset, renderer, plan, Color.GRAY, 2f);

        if (!mDemo && mWeights != null) {
            // Sorted by week on a copy, so the caller's order is left as it was
            List<Weight> weights = new ArrayList<Weight>(mWeights);
            Collections.sort(weights, new WeekComparator());
            XYSeries series = new XYSeries(getName());
            for (Weight weight : weights) {
                series.add(weight.week, weight.weight);
                min = Math.min(min, weight.weight);
                max = Math.max(max, weight.weight);
            }
            addSeries(dataset, renderer, series, Color.rgb(46, 125, 50), 4f);
        }

        renderer.setXAxisMin(1);
        // The full 12-week plan always stays in view, and a later current week such as 15
        // stretches the axis to 15.
        renderer.setXAxisMax(Math.max(12, mCurrentWeek));
        renderer.setYAxisMin(min - 2);
        renderer.setYAxisMax(max + 2);
        return ChartFactory.getLineChartView(context, dataset, renderer);
    }

    /**
     * Adds the series and its renderer in the same order, because each series is drawn with the
     * renderer at the same index.
     */
    private void addSeries(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer,
                           XYSeries series, int color, float width) {
        XYSeriesRenderer seriesRenderer = new XYSeriesRenderer();
        seriesRenderer.setColor(color);
        seriesRenderer.setLineWidth(width);
        dataset.addSeries(series);
        renderer.addSeriesRenderer(seriesRenderer);
    }

    @Override
    public String getName() {
        return "Weight";
    }

    @Override
    public String getDesc() {
        return "Plan";
    }
}
