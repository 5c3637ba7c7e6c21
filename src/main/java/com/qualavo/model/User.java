/*
 * Gson-mapped user profile: contact details, preferences, measurements and weight history, mostly
 * as public fields. The three weights are private and read through getters that divide the raw
 * field by 1000, while the setters write the raw field unchanged.
 */
package com.qualavo.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class User {

	public String email;
	public String firstname;
	public String lastname;
	public String mobile;

	public int week;

	public String status;

	@SerializedName("weight_measurement_preference")
	public String weightMeasurementPreference;

	public String gender;

	@SerializedName("weight_week")
	public String weight_week;

	public String duration;

	public String dob;

	public String reason;

	@SerializedName("otherproducts")
	public int otherProducts;

	@SerializedName("othermedication")
	public String otherMedication;

	public String height;

	@SerializedName("optin_newsletter")
	public boolean optinNewsletter;

	@SerializedName("bmi_current")
	public float bmi_current;

	@SerializedName("bmi_start")
	public String bmi_start;

	public int weeks;

	/**
	 * Weight history entries, which WeekComparator can order by week and WeightComparator by
	 * weight value.
	 */
	public List<Weight> weights;

	@SerializedName("security_question")
	public String securityQuestion;

	public Image image;

	@SerializedName("optin_email_support")
	public boolean optinEmailSupport;

	@SerializedName("height_measurement_preference")
	public String heightMeasurementPreference;

	@SerializedName("weight_start")
	private double startWeight;

	@SerializedName("weight_target")
	private double targetWeight;

	@SerializedName("weight_current")
	private double currentWeight;

	// getters
	public double getStartWeight() {
		// Worked example: a raw weight_start of 72500 gives 72.5.
		return startWeight / 1000;
	}

	public double getTargetWeight() {
		return targetWeight / 1000;
	}

	public double getCurrentWeight() {
		return currentWeight / 1000;
	}

	// setters
	public void setStartWeight(double value) {
		// Stores the value unscaled, so a caller must pass the raw figure: setting 72500 makes
		// getStartWeight return 72.5.
		startWeight = value;
	}

	public void setTargetWeight(double value) {
		targetWeight = value;
	}

	public void setCurrentWeight(double value) {
		currentWeight = value;
	}
}
