/*
 * Registration response carrying a token string and the user it belongs to.
 */
package com.qualavo.model;

public class ResponseRegister {

	public String token;
	public User user;

}
