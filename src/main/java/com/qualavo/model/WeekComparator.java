package com.qualavo.model;

import java.util.Comparator;

/**
 * Orders Weight entries by week.
 */
public class WeekComparator implements Comparator<Weight> {

    @Override
    public int compare(Weight a, Weight b) {
        return a.week - b.week;
    }

}
