package com.mivanex.android.webclient;

/**
 * Enumeration for the web call type for an operation performed.
 * <br/>POST - using HTTP POST
 * <br/>GET - using HTTP GET
 * <br/>PUT - using HTTP PUT
 * <br/>DELETE - using HTTP DELETE
 */
public enum CallType {
    /**
     * Using HTTP POST
     */
    Post,
    /**
     * Using HTTP GET
     */
    Get,
    /**
     * Using HTTP PUT
     */
    Put,
    /**
     * Using HTTP DELETE
     */
    Delete
}
