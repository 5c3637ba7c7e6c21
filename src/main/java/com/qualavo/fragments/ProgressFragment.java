/*
 * Shows the user's weight progress for the current week. This covers a header with week number and
 * date, the start, current and target weights in the user's chosen units, a status image, a chart,
 * and a thumbnail picked from the user's stated reason. onCreate takes the session handler and
 * onCreateView only inflates. onViewCreated does all the filling, and only when the session has an
 * authenticatedUser; otherwise the layout stays as inflated. The chart is chosen by the static
 * ProgressChartType, shared by every instance, which switches between real data and two demo
 * charts.
 */
package com.qualavo.fragments;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualavo.R;
import com.qualavo.activities.Localizer;
import com.qualavo.app.AppHelper;
import com.qualavo.app.SessionHandler;
import com.qualavo.app.QualaVoApplication;
import com.qualavo.chart.ProgressChart;
import com.qualavo.model.Tag;
import com.qualavo.model.Weight;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.achartengine.GraphicalView;

public class ProgressFragment extends Fragment {

    public static final int NORMAL = 0;
    public static final int DEMO_1 = 1;
    public static final int DEMO_2 = 2;
    /**
     * Static and mutable: a value set anywhere applies to every ProgressFragment whose chart has
     * not been built yet. A value other than the three constants builds no chart at all.
     */
    public static int ProgressChartType = NORMAL;

    SessionHandler mSessionHandler;
    /**
     * The chart is built once per fragment instance. Later calls to onViewCreated move it into the
     * new view and repaint it.
     */
    GraphicalView mChartView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Held for the fragment's lifetime. onViewCreated reads authenticatedUser through it each
        // time a view is created.
        mSessionHandler = QualaVoApplication.getInstance().getSessionHandler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_progress, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getActivity() != null)
            Localizer.trackScreen(getActivity().getApplication(), "Progress");

        // Without an authenticated user nothing below runs: no header, weights, chart or pin.
        if (mSessionHandler.authenticatedUser != null) {
            int currentWeek = mSessionHandler.authenticatedUser.week;

            TextView dateText = (TextView) view.findViewById(R.id.progressStatusDateHeaderText);
            dateText.setText(" | " + AppHelper.getCurrentDate());

            TextView weekText = (TextView) view.findViewById(R.id.progressStatusWeekHeaderText);
            weekText.setText(getString(R.string.label_week_all_caps) + " " + currentWeek + " ");

            TextView startWeightTextView = (TextView) view.findViewById(R.id.progressStartWeightTextView);
            TextView startWeightUnitTextView = (TextView) view.findViewById(R.id.progressStartWeightUnitTextView);
            TextView currentWeightTextView = (TextView) view.findViewById(R.id.progressCurrentWeightTextView);
            TextView currentWeightUnitTextView = (TextView) view.findViewById(R.id.progressCurrentWeightUnitTextView);
            TextView targetWeightTextView = (TextView) view.findViewById(R.id.progressTargetWeightTextView);
            TextView targetWeightUnitTextView = (TextView) view.findViewById(R.id.progressTargetWeightUnitTextView);

            LinearLayout sProgressWeightStatus = (LinearLayout) view.findViewById(R.id.progressWeightStatus);

            String weightMeasurement = mSessionHandler.authenticatedUser.weightMeasurementPreference;
            // Kept as doubles. The kg branch rounds them to one decimal place, and the English
            // branch passes them unrounded to convertToEnglish.
            double weightStart = mSessionHandler.authenticatedUser.getStartWeight();
            double weightCurrent = mSessionHandler.authenticatedUser.getCurrentWeight();
            double weightTarget = mSessionHandler.authenticatedUser.getTargetWeight();

            // The status image depends only on the current weight, not on the start or target
            // weight.
            AppHelper.setProgressWeightStatusImage(sProgressWeightStatus, weightCurrent);

            // "english" (ignoring case) shows stones in the first field and pounds in the unit
            // field. Every other value, or none, shows kg rounded to one decimal place.
            if ("english".equalsIgnoreCase(weightMeasurement)) {
                Integer[] st = AppHelper.convertToEnglish(weightStart);
                startWeightTextView.setText(String.format(getResources().getString(R.string.label_num_stones), st[0]));
                startWeightUnitTextView.setText(String.format(getResources().getString(R.string.label_num_pounds), st[1]));
                Integer[] cu = AppHelper.convertToEnglish(weightCurrent);
                currentWeightTextView.setText(String.format(getResources().getString(R.string.label_num_stones), cu[0]));
                currentWeightUnitTextView.setText(String.format(getResources().getString(R.string.label_num_pounds), cu[1]));
                Integer[] ta = AppHelper.convertToEnglish(weightTarget);
                targetWeightTextView.setText(String.format(getResources().getString(R.string.label_num_stones), ta[0]));
                targetWeightUnitTextView.setText(String.format(getResources().getString(R.string.label_num_pounds), ta[1]));
            } else {
                startWeightTextView.setText(String.valueOf(AppHelper.round(weightStart, 1)));
                startWeightUnitTextView.setText(R.string.label_kgs);
                currentWeightTextView.setText(String.valueOf(AppHelper.round(weightCurrent, 1)));
                currentWeightUnitTextView.setText(R.string.label_kgs);
                targetWeightTextView.setText(String.valueOf(AppHelper.round(weightTarget, 1)));
                targetWeightUnitTextView.setText(R.string.label_kgs);
            }

            // The chart is built only on the first view. If ProgressChartType matches none of the
            // branches, mChartView stays null and the next onViewCreated tries again.
            if (mChartView == null) {
                ProgressChart progressChart;
                if (ProgressChartType == NORMAL) {
                    List<Weight> weightList = new ArrayList<Weight>(mSessionHandler.authenticatedUser.weights);
                    // This reverses a copy, so the user's own weights list keeps its order for
                    // anything else reading authenticatedUser.weights, and for the next chart.
                    Collections.reverse(weightList);
                    // The chart receives the current week, the start and target weights, and the
                    // reversed copy of the weight list.
                    progressChart = new ProgressChart(currentWeek, weightStart, weightTarget, weightList);
                    LinearLayout layout = (LinearLayout) view.findViewById(R.id.progressChart);
                    mChartView = progressChart.create(getActivity());
                    layout.addView(mChartView);
                } else if (ProgressChartType == DEMO_1) {
                    // DEMO_1 uses a fixed week 2 and start weight 100.0 with no weight list, and
                    // calls setDemo(true) before create, while keeping the real target.
                    progressChart = new ProgressChart(2, 100.0, weightTarget, null);
                    progressChart.setDemo(true);
                    LinearLayout layout = (LinearLayout) view.findViewById(R.id.progressChart);
                    mChartView = progressChart.create(getActivity());
                    layout.addView(mChartView);
                } else if (ProgressChartType == DEMO_2) {
                    // DEMO_2 fakes four points from the real start weight. The first equals it,
                    // and the next three sit 3.3, 7.2 and 8.1 below it, each jittered by
                    // r.nextDouble() * 2 - 1, a value in [-1, 1). With start 90 the second point
                    // lands in [85.7, 87.7). The values change on each build, and the week passed
                    // to the chart is fixed at 2.
                    List<Weight> demoWeightList = new ArrayList<Weight>();
                    Random r = new Random();
                    demoWeightList.add(new Weight(1, weightStart));
                    demoWeightList.add(new Weight(4, (weightStart - 3.3 + r.nextDouble() * 2 - 1)));
                    demoWeightList.add(new Weight(8, (weightStart - 7.2 + r.nextDouble() * 2 - 1)));
                    demoWeightList.add(new Weight(10, (weightStart - 8.1 + r.nextDouble() * 2 - 1)));
                    progressChart = new ProgressChart(2, weightStart, weightTarget, demoWeightList);
                    LinearLayout layout = (LinearLayout) view.findViewById(R.id.progressChart);
                    mChartView = progressChart.create(getActivity());
                    layout.addView(mChartView);
                }
            } else {
                // A new view: the chart moves from the old layout into the new one.
                ((ViewGroup) mChartView.getParent()).removeView(mChartView);
                ((LinearLayout) view.findViewById(R.id.progressChart)).addView(mChartView);
                mChartView.repaint();
            }

            // Runs only on the signed-in path, because setMotivationPin reads
            // authenticatedUser.reason without a null check.
            setMotivationPin(view);

        }
    }

    /**
     * Picks the thumbnail by testing the reason against six tags in a fixed order, and the first
     * hit wins: a reason containing both feelBetter and wedding gets the feel-better image. Each
     * test accepts either the tag name as a case-sensitive substring or the localized label as a
     * whole, case-insensitive match.
     */
    void setMotivationPin(View root) {
        ImageView img = (ImageView) root.findViewById(R.id.progressMotivationPin);
        // Fetched again from the application instead of using mSessionHandler. Both come from
        // QualaVoApplication.getInstance().getSessionHandler().
        SessionHandler sessionHandler = QualaVoApplication.getInstance().getSessionHandler();
        String reason = sessionHandler.authenticatedUser.reason;
        // getActivity() must be non-null here, which holds when this is called from onViewCreated
        // on an attached fragment.
        Resources resources = getActivity().getResources();

        if (!TextUtils.isEmpty(reason)) {

            if (reason.contains(Tag.feelBetter.name()) || reason.equalsIgnoreCase(resources.getString(R.string.label_feel_better_about_myself))) {
                img.setBackgroundResource(R.drawable.ic_progress_feel_better_thumb);
            } else if (reason.contains(Tag.improveHealth.name()) || reason.equalsIgnoreCase(resources.getString(R.string.label_improve_my_health))) {
                img.setBackgroundResource(R.drawable.ic_progress_improve_health_thumb);
            } else if (reason.contains(Tag.fitIntoMyClothes.name()) || reason.equalsIgnoreCase(resources.getString(R.string.label_fit_into_my_clothes))) {
                img.setBackgroundResource(R.drawable.ic_progress_fit_clothes_thumb);
            } else if (reason.contains(Tag.wedding.name()) || reason.equalsIgnoreCase(resources.getString(R.string.label_wedding))) {
                img.setBackgroundResource(R.drawable.ic_progress_wedding_thumb);
            } else if (reason.contains(Tag.bigEvent.name()) || reason.equalsIgnoreCase(resources.getString(R.string.label_big_event))) {
                img.setBackgroundResource(R.drawable.ic_progress_bigevent_thumb);
            } else if (reason.contains(Tag.holiday.name()) || reason.equalsIgnoreCase(resources.getString(R.string.label_holidays))) {
                img.setBackgroundResource(R.drawable.ic_progress_holidays_thumb);
            } else {
                // An unmatched reason falls back to the feel-better thumbnail, as does a null or
                // empty one below.
                img.setBackgroundResource(R.drawable.ic_progress_feel_better_thumb);
            }
        } else {
            img.setBackgroundResource(R.drawable.ic_progress_feel_better_thumb);
        }
    }
}
