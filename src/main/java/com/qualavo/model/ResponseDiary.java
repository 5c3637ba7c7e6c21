/*
 * Response wrapper whose entries field holds lists of diary entries, nested two levels deep.
 */
package com.qualavo.model;

import java.util.List;

public class ResponseDiary {

	public List<List<Diary>> entries;

}
