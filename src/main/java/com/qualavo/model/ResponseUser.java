/*
 * Response wrapper holding only a user under the user key.
 */
package com.qualavo.model;

public class ResponseUser {
	public User user;
}
