/*
 * Gson-mapped diary entry for one day: breakfast, lunch and dinner text, each with its own Boolean
 * product flag, plus mood, feelings and a type string.
 */
package com.qualavo.model;

import com.google.gson.annotations.SerializedName;

public class Diary {

	@SerializedName("breakfast_product")
	public Boolean breakfastProduct;
	public String breakfast;
	public String day;
	public Integer mood;
	public String type;
	public String feelings;
	@SerializedName("dinner_product")
	public Boolean dinnerProduct;
	@SerializedName("lunch_product")
	public Boolean lunchProduct;
	public String dinner;
	public String lunch;

}
