/*
 * Response wrapper holding one diary entry under the entry key.
 */
package com.qualavo.model;

public class ResponseDiaryEntry {

	public Diary entry;

}
