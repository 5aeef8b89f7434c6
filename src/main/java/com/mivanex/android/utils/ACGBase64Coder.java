/*
 * Joins user name and password with a colon, Base64-encodes the UTF-8 bytes and prefixes "Basic "
 * to form an Authorization header value.
 */
package com.mivanex.android.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Base64 helpers for HTTP authentication headers
 */
public class ACGBase64Coder
{
	/**
	 * Builds the value of a Basic authorization header
	 *
	 * @param _userName User name of the credentials
	 * @param _password Password of the credentials
	 * @return "Basic " followed by the Base64 of "user:password"
	 */
	public static String getBasicAuthString(String _userName, String _password)
	{
		String credentials = _userName + ":" + _password;

		// NO_WRAP stops Android's encoder from adding line breaks, which would split the header.
		// For example, "a:b" becomes "Basic YTpi".
		return "Basic " + Base64.encodeToString(credentials.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}
}
