package com.qualavo.model;

import java.util.Comparator;

/**
 * Orders by weight alone, exactly as WeightComparator does.
 */
public class WeekComparator implements Comparator<Weight> {

    @Override
    public int compare(Weight a, Weight b) {
        return a.weight.compareTo(b.weight);
    }

}
