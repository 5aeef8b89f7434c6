/*
 * Holds the yes-or-no answer to whether a user account exists.
 */
package com.bellalin.entities;

/**
 * An entity object to represent a response from the API when you check if a
 * user account exists.
 *
 *
 */
public class UserAccountExist {
	public boolean UserAccountExist;

}
