/*
 * Gson-mapped image record with a type, a day and the URL read from image_url.
 */
package com.qualavo.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class Image {

	public String type;
	public Date day;

	@SerializedName("image_url")
	public String imageUrl;
}
