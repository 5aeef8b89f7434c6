package com.mivanex.android.webclient;

import android.app.Activity;
import android.app.ProgressDialog;
import android.util.SparseArray;

/**
 * Static registry and entry point for asynchronous web calls. Each call gets an int id, and its
 * ACGThread is kept in sCurrentCalls until the task finishes and removes it.
 */
public class ACGWebService
{
	/** Master list holding all web calls */
	private static SparseArray<ACGThread> sCurrentCalls = new SparseArray<ACGThread>();
	/**
	 * Ids count up from the lowest int. After 2^32 calls the counter overflows, wraps around, and
	 * ids repeat.
	 */
	private static int sCurrentId = Integer.MIN_VALUE;

	private static synchronized int getUniqueId()
	{
		// Synchronized so that two threads starting calls at once never receive the same id. The
		// post-increment hands out the current value, so the first id is Integer.MIN_VALUE.
		return sCurrentId++;
	}

	/**
	 * Removes a web call at a specific UUID
	 *
	 * @param _id UUID to identify the web call to be removed
	 */
	public static void removeWebCall(int _id)
	{
		// All registry access locks on the SparseArray itself, because calls are added on the
		// caller's thread and removed on the task's thread. Removing an unknown id does nothing.
		synchronized(sCurrentCalls)
		{
			sCurrentCalls.remove(_id);
		}
	}

	/**
	 * Gets a thread at a specific UUID
	 *
	 * @param _id UUID to identify the web call to be retrieved
	 * @return Thread that was identified to the passed UUID
	 */
	public static ACGThread threadForId(int _id)
	{
		synchronized(sCurrentCalls)
		{
			// Returns null when the id was never registered or the task has already finished and
			// removed itself.
			return sCurrentCalls.get(_id);
		}
	}

	/**
	 * Adds a web call to the current list.
	 *
	 * @param _id UUID to identify the web call to be added
	 * @param _thread Thread to be added to master list
	 */
	public static void addWebCall(int _id, ACGThread _thread)
	{
		synchronized(sCurrentCalls)
		{
			// Putting an id that already exists replaces the earlier thread.
			sCurrentCalls.put(_id, _thread);
		}
	}

	//-----------------------------------------------------------------
	// public methods that will be called.
	//-----------------------------------------------------------------

	/**
	 * Will make an asynchronous call to the requestUrl using a POST call.
	 * Will be posting a String and expecting the responseClass to to get returned
	 * 
	 * @param _cClass Class object.<p><b>Warning</b> This object must implement the method named by _method
	 * @param _method Method name to be called after the response of the web call completes
	 * @param _requestUrl Url that will be called for the request of this web call
	 * @param _requestObject String that will be written into the request body
	 * @param _responseClass Type that will be returned to the callback method
	 * 
	 * @return {@link ACGWebTask} identifier
	 */
	@Deprecated
	public static int PostAsync(Object _cClass, String _method, String _requestUrl, Object _requestObject, Class<?> _responseClass)
	{
		// JSON is used in both directions, there is no activity or dialog, and the thread starts
		// at once. The callback method name doubles as the performance identifier.
		return SendAsync(CallType.Post, _cClass, _method, null, null, ParseType.JSON, ParseType.JSON, _requestUrl, _requestObject, _responseClass, _method, true);
	}

	/**
	 * Will make an asynchronous call to the requestUrl using a POST call.
	 *
	 * @param _cClass Class object.<p><b>Warning</b> This object must implement the method named by _method
	 * @param _method Method name to be called after the response of the web call completes
	 * @param _uiActivity Activity that will perform the actions requested by the callback method
	 * @param _progressDialogMessage Message that will be displayed in the progress dialog.  Will not display a progress dialog if null
	 * @param _requestContentType Parsing type that will be expected by the server to parse on its end
	 * @param _responseContentType Parsing type that will be expected to parse on the response end
	 * @param _url Url that will be called for the request of this web call
	 * @param _dataToPost Request body that will be written to the connection
	 * @param _responseClass Type that will be returned to the callback method
	 * @param _ownerActivity Activity that will contain the progress dialog
	 * @param _uniqueIdentifier Identifier used for performance measures.
	 *
	 * @return {@link ACGWebTask} identifier
	 */
	@Deprecated
	public static int PostAsync(Object _cClass, String _method, Activity _uiActivity, String _progressDialogMessage, ParseType _requestContentType, ParseType _responseContentType, String _url, Object _dataToPost, Class<?> _responseClass, Activity _ownerActivity, String _uniqueIdentifier)
	{
		// Same as the twelve-argument overload, with the thread started immediately.
		return PostAsync(_cClass, _method, _uiActivity, _progressDialogMessage, _requestContentType, _responseContentType, _url, _dataToPost, _responseClass, _ownerActivity, _uniqueIdentifier, true);
	}
	/**
	 * Will make an asynchronous call to the requestUrl using a POST call.
	 *
	 * @param _cClass Class object.<p><b>Warning</b> This object must implement the method named by _method
	 * @param _method Method name to be called after the response of the web call completes
	 * @param _uiActivity Activity that will perform the actions requested by the callback method
	 * @param _progressDialogMessage Message that will be displayed in the progress dialog.  Will not display a progress dialog if null
	 * @param _requestContentType Parsing type that will be expected by the server to parse on its end
	 * @param _responseContentType Parsing type that will be expected to parse on the response end
	 * @param _requestUrl Url that will be called for the request of this web call
	 * @param _requestObject Request body that will be written to the connection
	 * @param _responseClass Type that will be returned to the callback method
	 * @param _progressDialogActivity Activity that will contain the progress dialog
	 * @param _uniqueIdentifier Identifier used for performance measures.
	 * @param _sendImmediately Determines whether the thread is started immediately or must be started by the calling code
	 *
	 * @return {@link ACGWebTask} identifier
	 */
	@Deprecated
	public static int PostAsync(Object _cClass, String _method, Activity _uiActivity, String _progressDialogMessage, ParseType _requestContentType, ParseType _responseContentType, String _requestUrl, Object _requestObject, Class<?> _responseClass, Activity _progressDialogActivity, String _uniqueIdentifier, boolean _sendImmediately)
	{
		ProgressDialog dialog = null;
		// A dialog is shown only when both a message and an activity are given.
		// ProgressDialog.show displays it right away, on the calling thread, as indeterminate and
		// not cancelable, before the request thread exists.
		if(_progressDialogMessage != null && _progressDialogActivity != null)
		{
			dialog = ProgressDialog.show(_progressDialogActivity, null, _progressDialogMessage, true, false);
		}

		return SendAsync(CallType.Post, _cClass, _method, _uiActivity, dialog, _requestContentType, _responseContentType, _requestUrl, _requestObject, _responseClass, _uniqueIdentifier, _sendImmediately);
	}

	/**
	 * Will make an asynchronous call to the requestUrl using a GET call.
	 * 
	 * @param _cClass Class object.<p><b>Warning</b> This object must implement the method named by _method
	 * @param _method Method name to be called after the response of the web call completes
	 * @param _requestUrl Url that will be called for the request of this web call
	 * @param _responseClass Type that will be returned to the callback method
	 *
	 * @return {@link ACGWebTask} identifier
	 */
	@Deprecated
	public static int GetAsync(Object _cClass, String _method, String _requestUrl, Class<?> _responseClass)
	{
		// Same defaults as the simple POST overload, but with no request body.
		return SendAsync(CallType.Get, _cClass, _method, null, null, ParseType.JSON, ParseType.JSON, _requestUrl, null, _responseClass, _method, true);
	}

	/**
	 * Will make an asynchronous call to the requestUrl using a GET call.
	 *
	 * @param _cClass Class object.<p><b>Warning</b> This object must implement the method named by _method
	 * @param _method Method name to be called after the response of the web call completes
	 * @param _uiActivity Activity that will perform the actions requested by the callback method
	 * @param _progressDialogMessage Message that will be displayed in the progress dialog.  Will not display a progress dialog if null
	 * @param _requestContentType Parsing type that will be expected by the server to parse on its end
	 * @param _responseContentType Parsing type that will be expected to parse on the response end
	 * @param _url Url that will be called for the request of this web call
	 * @param _dataToPost Request body that will be written to the connection
	 * @param _responseClass Type that will be returned to the callback method
	 * @param _ownerActivity Activity that will contain the progress dialog
	 * @param _uniqueIdentifier Identifier used for performance measures.
	 *
	 * @return {@link ACGWebTask} identifier
	 */
	@Deprecated
	public static int GetAsync(Object _cClass, String _method, Activity _uiActivity, String _progressDialogMessage, ParseType _requestContentType, ParseType _responseContentType, String _url, Object _dataToPost, Class<?> _responseClass, Activity _ownerActivity, String _uniqueIdentifier)
	{
		// Same as the twelve-argument overload, with the thread started immediately.
		return GetAsync(_cClass, _method, _uiActivity, _progressDialogMessage, _requestContentType, _responseContentType, _url, _dataToPost, _responseClass, _ownerActivity, _uniqueIdentifier, true);
	}

	/**
	 * Will make an asynchronous call to the requestUrl using a GET call.
	 *
	 * @param _cClass Class object.<p><b>Warning</b> This object must implement the method named by _method
	 * @param _method Method name to be called after the response of the web call completes
	 * @param _uiActivity Activity that will perform the actions requested by the callback method
	 * @param _progressDialogMessage Message that will be displayed in the progress dialog.  Will not display a progress dialog if null
	 * @param _requestContentType Parsing type that will be expected by the server to parse on its end
	 * @param _responseContentType Parsing type that will be expected to parse on the response end
	 * @param _requestUrl Url that will be called for the request of this web call
	 * @param _requestObject Request body that will be written to the connection
	 * @param _responseClass Type that will be returned to the callback method
	 * @param _progressDialogActivity Activity that will contain the progress dialog
	 * @param _uniqueIdentifier Identifier used for performance measures.
	 * @param _sendImmediately Determines whether the thread is started immediately or must be started by the calling code
	 *
	 * @return {@link ACGWebTask} identifier
	 */
	@Deprecated
	public static int GetAsync(Object _cClass, String _method, Activity _uiActivity, String _progressDialogMessage, ParseType _requestContentType, ParseType _responseContentType, String _requestUrl, Object _requestObject, Class<?> _responseClass, Activity _progressDialogActivity, String _uniqueIdentifier, boolean _sendImmediately)
	{
		ProgressDialog dialog = null;
		// Same dialog rule as the POST overloads. The request object is still passed on, even for
		// a GET.
		if(_progressDialogMessage != null && _progressDialogActivity != null)
		{
			dialog = ProgressDialog.show(_progressDialogActivity, null, _progressDialogMessage, true, false);
		}
		return SendAsync(CallType.Get, _cClass, _method, _uiActivity, dialog, _requestContentType, _responseContentType, _requestUrl, _requestObject, _responseClass, _uniqueIdentifier, _sendImmediately);
	}

	/**
	 * Will make an asynchronous call to the requestUrl using the passed call type.
	 *
	 * @param _callMethodType Connection type that determines which call will be sent down the write method
	 * @param _cClass Class object.<p><b>Warning</b> This object must implement the method named by _method
	 * @param _method Method name to be called after the response of the web call completes
	 * @param _requestUrl Url that will be called for the request of this web call
	 * @param _responseClass Type that will be returned to the callback method
	 *
	 * @return {@link ACGWebTask} identifier
	 */
	public static int SendAsync(CallType _callMethodType, Object _cClass, String _method, String _requestUrl, Class<?> _responseClass)
	{
		// Defaults are JSON both ways, no UI activity, no dialog, and a thread started at once.
		// The callback method name doubles as the performance identifier.
		return ACGWebService.SendAsync(_callMethodType, _cClass, _method, null, null, ParseType.JSON, ParseType.JSON, _requestUrl, null, _responseClass, _method, true);
	}

	/**
	 * Will make an asynchronous call to the requestUrl using the passed call type.
	 *
	 * @param _callMethodType Connection type that determines which call will be sent down the write method
	 * @param _cClass Class object.<p><b>Warning</b> This object must implement the method named by _method
	 * @param _method Method name to be called after the response of the web call completes
	 * @param _uiActivity Activity that will perform the actions requested by the callback method
	 * @param _progressDialogMessage Message that will be displayed in the progress dialog.  Will not display a progress dialog if null
	 * @param _requestContentType Parsing type that will be expected by the server to parse on its end
	 * @param _responseContentType Parsing type that will be expected to parse on the response end
	 * @param _requestUrl Url that will be called for the request of this web call
	 * @param _requestObject Request body that will be written to the connection
	 * @param _responseClass Type that will be returned to the callback method
	 * @param _progressDialogActivity Activity that will contain the progress dialog
	 * @param _uniqueIdentifier Identifier used for performance measures.
	 *
	 * @return {@link ACGWebTask} identifier
	 */
	public static int SendAsync(CallType _callMethodType, Object _cClass, String _method, Activity _uiActivity, String _progressDialogMessage, ParseType _requestContentType, ParseType _responseContentType, String _requestUrl, Object _requestObject, Class<?> _responseClass, Activity _progressDialogActivity, String _uniqueIdentifier)
	{
		// Same as the thirteen-argument overload, with the thread started immediately.
		return SendAsync(_callMethodType, _cClass, _method, _uiActivity, _progressDialogMessage, _requestContentType, _responseContentType, _requestUrl, _requestObject, _responseClass, _progressDialogActivity, _uniqueIdentifier, true);
	}

	/**
	 * Will make an asynchronous call to the requestUrl using the passed call type.
	 *
	 * @param _callMethodType Connection type that determines which call will be sent down the write method
	 * @param _cClass Class object.<p><b>Warning</b> This object must implement the method named by _method
	 * @param _method Method name to be called after the response of the web call completes
	 * @param _uiActivity Activity that will perform the actions requested by the callback method
	 * @param _progressDialogMessage Message that will be displayed in the progress dialog.  Will not display a progress dialog if null
	 * @param _requestContentType Parsing type that will be expected by the server to parse on its end
	 * @param _responseContentType Parsing type that will be expected to parse on the response end
	 * @param _requestUrl Url that will be called for the request of this web call
	 * @param _requestObject Request body that will be written to the connection
	 * @param _responseClass Type that will be returned to the callback method
	 * @param _progressDialogActivity Activity that will contain the progress dialog
	 * @param _uniqueIdentifier Identifier used for performance measures.
	 * @param _sendImmediately Determines whether the thread is started immediately or must be started by the calling code
	 *
	 * @return {@link ACGWebTask} identifier
	 */
	public static int SendAsync(CallType _callMethodType, Object _cClass, String _method, Activity _uiActivity, String _progressDialogMessage, ParseType _requestContentType, ParseType _responseContentType, String _requestUrl, Object _requestObject, Class<?> _responseClass, Activity _progressDialogActivity, String _uniqueIdentifier, boolean _sendImmediately)
	{
		ProgressDialog dialog = null;
		// The dialog is shown here, on the caller's thread, only if both a message and an activity
		// are present.
		if(_progressDialogMessage != null && _progressDialogActivity != null)
		{
			dialog = ProgressDialog.show(_progressDialogActivity, null, _progressDialogMessage, true, false);
		}
		return SendAsync(_callMethodType, _cClass, _method, _uiActivity, dialog, _requestContentType, _responseContentType, _requestUrl, _requestObject, _responseClass, _uniqueIdentifier, _sendImmediately);
	}

	/**
	 * Will make an asynchronous call to the requestUrl using the passed call type.
	 *
	 * @param _callMethodType Connection type that determines which call will be sent down the write method
	 * @param _cClass Class object.<p><b>Warning</b> This object must implement the method named by _method
	 * @param _method Method name to be called after the response of the web call completes
	 * @param _uiActivity Activity that will perform the actions requested by the callback method
	 * @param _dialog Dialog that will be displayed.  {@link ProgressDialog}
	 * @param _requestContentType Parsing type that will be expected by the server to parse on its end
	 * @param _responseContentType Parsing type that will be expected to parse on the response end
	 * @param _requestUrl Url that will be called for the request of this web call
	 * @param _requestObject Request body that will be written to the connection
	 * @param _responseClass Type that will be returned to the callback method
	 * @param _uniqueIdentifier Identifier used for performance measures.
	 * @param _sendImmediately Determines whether the thread is started immediately or must be started by the calling code
	 *
	 * @return {@link ACGWebTask} identifier
	 */
	public static int SendAsync(CallType _callMethodType, Object _cClass, String _method, Activity _uiActivity, ProgressDialog _dialog, ParseType _requestContentType, ParseType _responseContentType, String _requestUrl, Object _requestObject, Class<?> _responseClass, String _uniqueIdentifier, boolean _sendImmediately)
	{
		// Every other entry point funnels into this overload. With _sendImmediately false, the
		// caller must start the thread itself, e.g. threadForId(id).start(). Until then it stays
		// registered.
		final int id = getUniqueId();
		// thread sends the request to a url.  Use a task object to know what to do on completion of the request
		ACGThread thread = new ACGThread(new ACGWebTask(_cClass, _method, _uiActivity, _dialog, _requestUrl, _requestObject, _responseClass, _requestContentType, _responseContentType, _callMethodType, _uniqueIdentifier, id));

		// add before we execute, small chance we complete before we add
		addWebCall(id, thread);

		// Registration has to come before start. The finishing task calls removeWebCall(id), and
		// if that ran before the put, the finished thread would be left in sCurrentCalls.
		if(_sendImmediately)
		{
			// start the task
			thread.start();
		}

		// The returned id is also the key for threadForId and removeWebCall.
		return id;
	}
}
