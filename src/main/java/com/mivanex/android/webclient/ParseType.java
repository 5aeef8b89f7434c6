package com.mivanex.android.webclient;

/**
 * Enumeration for the parse type for an operation performed.
 * <br/>
 * <br/>JSON - The server type will be interpreted as JSON and the entity result will be deserialized with Gson into the requested type.
 * <br/>XML - The server type will be interpreted as XML and the entity result will be returned as a String.
 * <br/>Binary - The server type will be interpreted as binary and the entity resulty will be returned as a byte[].
 * <br/>String - The server type will be interpreted as a String and the entity result will be returned as a String.
 * <br/>Input Stream - The server type will be interpreted as binary and the entity resulty will be returned as an inputstream.
 * <br/>FormEncoded - The server type will be interpreted as a String and the entity result will be returned as a String.
 * <br/>None - The http entity will be returned.
 * <br/>
 * <br/>
 * Supported Serialization: JSON is the only supported type.
 */
public enum ParseType {
	/**
     * Used when the server returns data of type JSON or the data should be posted to the server as JSON.
     */
    JSON,
    /**
     * Used when the server returns data of type XML or the data should be posted to the server as XML.
     */
    XML,
    /**
     * Used when the server returns data of type binary or the data should be posted to the server as binary.
     */
    Binary,
    /**
     * Used when the server returns data of type String or the data should be posted to the server as String.
     */
    String,
    /**
     * Used when the server returns data of type InputStream or the data should be posted to the server as InputStream.
     */
    InputStream,
    /**
     * Used when the server returns form-encoded data; the result is returned as a String.
     */
    FormEncoded,
    /**
     * None Specified. Will return HttpEntity.
     */
    None
}
