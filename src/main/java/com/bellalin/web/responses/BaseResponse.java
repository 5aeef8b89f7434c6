/*
 * Common reply shape: success flag, typed Data payload and a message.
 */
package com.bellalin.web.responses;

public class BaseResponse<T> {
	public boolean Success;
	public T Data;
	public String Message;
}
