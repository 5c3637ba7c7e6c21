/*
 * Response pairing a token string with a user, in the same shape as the registration response.
 */
package com.qualavo.model;

public class ResponseTokenUser {
	public String token;
	public User user;
}
