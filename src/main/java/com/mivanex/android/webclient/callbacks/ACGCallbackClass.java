/*
 * Calls back to a named public method on an owner object by reflection, passing it a result and an
 * exception. When an Activity is supplied, the work is posted to that Activity's UI thread and
 * repeated there with no Activity, so the dispatch itself happens in the second pass. Arrays other
 * than byte[] are first copied into an ArrayList without nulls. Lookup or invocation failures are
 * logged rather than thrown, so the caller never sees them.
 */
package com.mivanex.android.webclient.callbacks;

import android.app.Activity;

import com.mivanex.android.utils.ACGLogger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class ACGCallbackClass {
	public static <T> void callBackToClass (final Object _callbackOwner, final String _callbackMethodName, final Object _objectToPass, final Exception _exception, final Class<T> _retType, Activity _uiActivity) {
		if (_uiActivity != null) {
			ACGLogger.Log(ACGLogger.LOG_LEVEL.INFO, "Attempting to call back to: " + _callbackMethodName + " on ui thread.");
			_uiActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Passing null here makes the re-entered call take the dispatch branch instead
					// of posting to the UI thread again.
					callBackToClass(_callbackOwner, _callbackMethodName, _objectToPass, _exception, _retType, null);
				}
			});
		} else {
			// Arrays (other than byte[]) are passed on as a list without null entries
			if (_retType != null && _retType.isArray() && _retType != byte[].class) {
				ArrayList<T> toPass = new ArrayList<T>();
				if(_objectToPass != null) {
					// For example, String[] {"a", null, "b"} becomes a list of "a" and "b", and a
					// null array gives an empty list.
					for (T data : (T[]) _objectToPass) {
						if (data != null) {
							toPass.add(data);
						}
					}
				}
				// The lookup uses ArrayList as the parameter type, so the callback must declare
				// ArrayList, not List or the array type, because getMethod matches exact parameter
				// types.
				doInvokeCallback(_callbackOwner, _callbackMethodName, toPass, _exception, toPass.getClass());
			} else {
				doInvokeCallback(_callbackOwner, _callbackMethodName, _objectToPass, _exception, _retType);
			}
		}
	}

	private static void doInvokeCallback (Object _callbackOwner, String _callbackMethodName, Object _objectToPass, Exception _exception, Class<?> _retType) {
		try {
			// A null return type means the callback takes only the exception.
			if (_retType == null) {
				ACGLogger.Log(ACGLogger.LOG_LEVEL.INFO, "Calling back to " + _callbackMethodName + " on " + _callbackOwner.getClass().toString() + " with parameters of " + "Exception");
				Method callbackMethod = _callbackOwner.getClass().getMethod(_callbackMethodName, Exception.class);
				callbackMethod.invoke(_callbackOwner, _exception);
			} else {
				ACGLogger.Log(ACGLogger.LOG_LEVEL.INFO, "Calling back to " + _callbackMethodName + " on " + _callbackOwner.getClass().toString() + " with parameters of " + _retType.getName() + ", Exception");
				Method callbackMethod = _callbackOwner.getClass().getMethod(_callbackMethodName, _retType, Exception.class);
				callbackMethod.invoke(_callbackOwner, _objectToPass, _exception);
			}
		} catch (IllegalArgumentException e) {
			ACGLogger.Log(ACGLogger.LOG_LEVEL.ERROR, "Unable to call back to " + _callbackMethodName + " due to illegal arguments: " + e);
			e.printStackTrace();
		} catch (SecurityException e) {
			ACGLogger.Log(ACGLogger.LOG_LEVEL.ERROR, "Unable to call back to " + _callbackMethodName + " due to security exception: " + e);
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			ACGLogger.Log(ACGLogger.LOG_LEVEL.ERROR, "Unable to call back to " + _callbackMethodName + " due to illegal access: " + e);
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			// This wraps an exception thrown inside the callback itself, so the wrapped cause is
			// logged.
			ACGLogger.Log(ACGLogger.LOG_LEVEL.ERROR, "Method " + _callbackMethodName + " encountered an exception: " + e.getTargetException());
			e.getTargetException().printStackTrace();
		} catch (NoSuchMethodException e) {
			ACGLogger.Log(ACGLogger.LOG_LEVEL.ERROR, "Unable to call back to " + _callbackMethodName + " due to no such method: " + e);
			e.printStackTrace();
		} catch (Exception e) {
			ACGLogger.Log(ACGLogger.LOG_LEVEL.ERROR, "Unable to call back to " + _callbackMethodName + ": " + e);
		}
	}
}
