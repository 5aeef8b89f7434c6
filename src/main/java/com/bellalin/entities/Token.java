/*
 * Holds an authentication token value and its expiry as plain strings.
 */
package com.bellalin.entities;

/**
 * An entity object to represent an authentication token. Authentication tokens
 * are returned from the API when a user authenticates and then are passed into
 * secure methods and are used to authenticate the users request.
 * 
 *
 */
public class Token {

	/**
	 * The string the add-funds fragments pass as the token on purchase and user requests.
	 */
	public String Value;
	
	public String Expires;
	
}
