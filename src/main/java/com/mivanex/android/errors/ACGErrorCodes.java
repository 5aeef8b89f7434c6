package com.mivanex.android.errors;

/**
 * Enumeration of the specific actionable error conditions which can occur.
 */
public enum ACGErrorCodes {
	/**
	 * No error.
	 */
	NONE,
	/**
	 * General network error.
	 */
	NETWORK_ERROR,
	/**
	 * Occurs during passage of data from internal code -> XML -> Object.
	 */
	SERIALIZE_ERROR,
	/**
	 * Occurs during passage of data from internal code <- XML <- Object.
	 */
	DESERIALIZE_ERROR,
	/**
	 * Generic error to label all errors during callback execution.
	 */
	CALLBACK_ERROR,
	/**
	 * The WebTask was canceled.
	 */
	CANCELED_ERROR,
	/**
	 * There was a problem with the URI we were given.
	 */
	INVALID_URI,
	/**
	 * There was an error during an attempt to establish or maintain an SSL encrypted communication channel.
	 */
	SSL_ERROR,
	/**
	 * General timeout error.  Occurs on failure to connect or maintain a connection with a site during a 
	 * HTTP request.  
	 */
	TIMEOUT_ERROR,
	/**
	 * The server could not be found.
	 */
	NOT_FOUND_ERROR,
	/**
	 * Authentication failed on the server.
	 */
	AUTH_ERROR,
	/**
	 * Any other HTTP error code (e.g., 500 Internal Server Error).
	 */
	HTTP_ERROR,
	/**
	 * A web response which was expected to return content was empty.
	 */
	EXPECTED_RESPONSE_ERROR
}
