package com.qualavo.model;

/**
 * One weigh-in of the programme: its week and the weight in kilograms.
 */
public class Weight {

	public int week;
	public Double weight;

	public Weight(int week, double weight) {
		this.week = week;
		this.weight = weight;
	}
}
