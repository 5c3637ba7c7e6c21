/*
 * Orders Weight entries ascending by their weight values using compareTo.
 */
package com.qualavo.model;

import java.util.Comparator;

public class WeightComparator implements Comparator<Weight> {

	@Override
	public int compare(Weight a, Weight b) {
		return a.weight.compareTo(b.weight);
	}

}
