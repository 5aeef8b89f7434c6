package com.mivanex.android.webclient;

import android.app.Activity;
import android.app.ProgressDialog;

import com.mivanex.android.ACGConfig;
import com.mivanex.android.errors.ACGErrorCodes;
import com.mivanex.android.errors.ACGErrorHandler;
import com.mivanex.android.errors.ACGException;
import com.mivanex.android.performance.ACGPerformanceManager;
import com.mivanex.android.performance.ACGPerformanceMeasure;
import com.mivanex.android.utils.ACGBase64Coder;
import com.mivanex.android.utils.ACGUtils;
import com.mivanex.android.webclient.callbacks.ACGCallbackClass;
import com.mivanex.android.webclient.serializing.ACGObjectSerializer;
import com.mivanex.android.webclient.webcalling.ACGWebClient;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;

/**
 * Web client used to perform asynchronous web calls as a result from a {@link ACGThread} call.  Contains
 * all the necessary parameters to perform a web call: HttpUrl, Connection Type, Serializers, etc.  Also handles
 * authorization errors and cancelling ongoing tasks.
 */
public class ACGWebTask
{
	/** The HTTP header mapping to be written to the web call */
	public Map<String, String> mHeaders = new HashMap<String, String>();

	/** Class that will receive the callback from the task method */
	private Object mCallbackClass;
	/** Method name that will be called from the called class */
	private String mCallbackMethod;
	/** Activity that will be returned to the called class */
	private Activity mUiActivity;
	/** UUID of the web call */
	public int mUniqueId;
	/**
	 * String identifier that will be returned to this class for performance uses.
	 * Not callback details
	 * @see ACGPerformanceManager
	 */
	public String mUniqueIdentifier;
	/** Dialog that will display while the call is in progress */
	private ProgressDialog mDialog;
	/** Url that will be called to */
	private String mRequestUrl;
	/** Serialized server info that will be sent to mRequestUrl */
	private Object mSerializedObject;
	/** Java object that will be sent to the server */
	private Object mObjectToSend;
	/** Java class object type that will be expected back from the server */
	private Class<?> mResponseType;
	/**
	 * Type of content the request will be serialized as before
	 * it is sent to the server
	 */
	private ParseType mRequestContentType;
	/**
	 * Type of content expected back from the server to determine how the
	 * serialization of the response will be parsed
	 */
	private ParseType mResponseContentType;
	/** Call type that will be used to determine what connection method is used */
	private CallType mCallMethodType;
	/** Performance measure class for getting and seeing all active performance measures */
	private ACGPerformanceMeasure mPerformanceMeasure;
	
	/**
	 * Constructor for a Web Client.  Will store all passed parameters and be ready to call when started as a {@link Thread}
	 * @param _callbackClass Class object that will receive a callback when the web call completes
	 * @param _callbackMethod Name of the method that will receive the callback in _callbackClass
	 * @param _uiActivity Activity that will be returned to the caller class.  Caller class is responsible for any UI updates
	 * @param _dialog Dialog that will display while the call is providing updates
	 * @param _requestUrl Url that will be called to
	 * @param _objectToSend Java object that will be sent to the server
	 * @param _responseType Java class object type that will be expected back from the server
	 * @param _requestContentType Type of content the request will be serialized as before
	 * it is sent to the server
	 * @param _responseContentType Type of content expected back from the server to determine how the
	 * serialization of the response will be parsed
	 * @param _callMethodType Call type that will be used to determine what connection method is used
	 * @param _uniqueIdentifier String identifier used for performance measures
	 * @param _uniqueId UUID of the web call
	 */
	public ACGWebTask(Object _callbackClass, String _callbackMethod, Activity _uiActivity, ProgressDialog _dialog, String _requestUrl, Object _objectToSend, Class<?> _responseType, ParseType _requestContentType, ParseType _responseContentType, CallType _callMethodType, String _uniqueIdentifier, int _uniqueId)
	{
		this.mCallbackClass = _callbackClass;
		this.mCallbackMethod = _callbackMethod;
		this.mUiActivity = _uiActivity;
		this.mDialog = _dialog;
		this.mRequestUrl = _requestUrl;
		this.mObjectToSend = _objectToSend;
		this.mResponseType = _responseType;
		this.mRequestContentType = _requestContentType;
		this.mResponseContentType = _responseContentType;
		this.mCallMethodType = _callMethodType;
		this.mUniqueIdentifier = _uniqueIdentifier;
		this.mUniqueId = _uniqueId;
	}
	
	/**
	 * Serializes the object to send, performs the web call and returns the result to the callback class
	 */
	public void execute()
	{		
		// show the progress dialog
		if(mDialog != null)
		{
			// The dialog may already be showing from ProgressDialog.show in ACGWebService, so it
			// is only shown if it is not.
			if(!mDialog.isShowing())
			{
				mDialog.show();
			}
		}
		
		// Timing fields are filled only while performance monitoring is on. Otherwise
		// mPerformanceMeasure stays null.
		if(ACGConfig.PerformanceMonitorConfig.getMonitorPerformance())
		{
			mPerformanceMeasure = new ACGPerformanceMeasure();
			mPerformanceMeasure.mTotalStartTime = System.currentTimeMillis();
		}
		
		// With the pre-check enabled and no connected mobile or Wi-Fi network, the call is
		// reported as NETWORK_ERROR and no request is sent.
		if(ACGConfig.WebConfig.getCheckInternetBeforeExecution() && !ACGUtils.isNetworkConnected(ACGWebUtilsHelper.getActiveContext()))
		{
			ACGErrorHandler.handleError("No Valid Network Connection", new ACGException(ACGErrorCodes.NETWORK_ERROR, "A valid internet connection was not found.  Please check your network connections and try again."), this);
		}
		else
		{			
			if(ACGConfig.PerformanceMonitorConfig.getMonitorPerformance())
			{
				mPerformanceMeasure.mSerializeStartTime = System.currentTimeMillis();
			}
			
			// A serialization failure reports SERIALIZE_ERROR and ends execute before any request
			// goes out.
			try
			{
				// serialize the object that will be sent
				formatObjectToSend(); 
			}
			catch(Exception e)
			{
				ACGErrorHandler.handleError("Error Sending Request", new ACGException(ACGErrorCodes.SERIALIZE_ERROR, e), this);
				return;
			}
			
			if(ACGConfig.PerformanceMonitorConfig.getMonitorPerformance())
			{
				mPerformanceMeasure.mResult.mSerializeTime = (System.currentTimeMillis() - mPerformanceMeasure.mSerializeStartTime);
			}
			
			if(ACGConfig.PerformanceMonitorConfig.getMonitorPerformance())
			{
				mPerformanceMeasure.mWebRequestStartTime = System.currentTimeMillis();
			}
			
			// send the request and get the response
			HttpResponse response = doWebRequest();
			
			if(ACGConfig.PerformanceMonitorConfig.getMonitorPerformance())
			{
				mPerformanceMeasure.mResult.mWebRequestTime = (System.currentTimeMillis() - mPerformanceMeasure.mWebRequestStartTime);
			}

			// A null response means doWebRequest has already passed the error to ACGErrorHandler,
			// so nothing more happens here.
			if(response != null)
			{
				if(ACGConfig.PerformanceMonitorConfig.getMonitorPerformance())
				{
					mPerformanceMeasure.mDeserializeStartTime = System.currentTimeMillis();
				}
				
				// convert the response back to the expected object type in the calling class. A
				// deserialization failure reports DESERIALIZE_ERROR and ends execute.
				Object callbackObject;
				try
				{
					callbackObject = formatResponseObject(response);
				}
				catch(ACGException e)
				{
					ACGErrorHandler.handleError("Error Reading Response", e, this);
					return;
				}
			
				if(ACGConfig.PerformanceMonitorConfig.getMonitorPerformance())
				{
					mPerformanceMeasure.mResult.mDeserializeTime = (System.currentTimeMillis() - mPerformanceMeasure.mDeserializeStartTime);
				}
				
				finishWithSuccess(callbackObject);
			}
		}
	}
	
	/**
	 * Will make sure the progress dialog is closed if it is ever showing.
	 */
	private void closeDialog()
	{
		if(mDialog != null)
		{
			if(mDialog.isShowing())
			{
				mDialog.dismiss();		
			}
		}
	}
	
	/**
	 * Close resources after the task has completed with an exception to the caller
	 * 
	 * @param _exception Error that will be returned
	 */
	public void finishWithError(ACGException _exception)
	{
		// Closes the dialog before the callback, whereas the success path closes it after.
		if(ACGConfig.PerformanceMonitorConfig.getMonitorPerformance())
		{
			mPerformanceMeasure.mResult.mTotalTime = (System.currentTimeMillis() - mPerformanceMeasure.mTotalStartTime);
			ACGPerformanceManager.addPerformance(mUniqueIdentifier, mPerformanceMeasure.mResult, false);
		}
		
		closeDialog();

		ACGWebService.removeWebCall(mUniqueId);

		ACGCallbackClass.callBackToClass(mCallbackClass, mCallbackMethod, null,
								_exception, mResponseType, mUiActivity);
	}	
	
	/**
	 * Close resources after the task has completed successfully to the caller
	 * 
	 * @param _success Successful call that will return
	 */
	protected void finishWithSuccess(Object _success)
	{		
		if(ACGConfig.PerformanceMonitorConfig.getMonitorPerformance())
		{
			mPerformanceMeasure.mResult.mTotalTime = (System.currentTimeMillis() - mPerformanceMeasure.mTotalStartTime);
			ACGPerformanceManager.addPerformance(mUniqueIdentifier, mPerformanceMeasure.mResult, true);
		}
		
		// Removes the registry entry before the callback, so threadForId no longer finds a
		// finished call.
		ACGWebService.removeWebCall(mUniqueId);

		ACGCallbackClass.callBackToClass(mCallbackClass, mCallbackMethod, _success,
								null, mResponseType, mUiActivity);

		closeDialog();
	}
	
	/**
	 * Cancel the task
	 * 
	 * @param _sendResponseBack Returns a
	 * 			CANCELED_ERROR {@link ACGErrorCodes} code back if true
	 */
	public void cancel(boolean _sendResponseBack)
	{
		if(_sendResponseBack)
		{
			// With the flag set, the caller gets a CANCELED_ERROR callback and the entry leaves
			// the registry. Without it, the call stays registered.
			finishWithError(new ACGException(ACGErrorCodes.CANCELED_ERROR, "The web request has been cancelled."));
		}

		closeDialog();

		// Clearing these fields releases the callback target and activity. mDialog,
		// mSerializedObject and mHeaders are not cleared.
		mCallbackClass = null;
		mCallbackMethod = null;
		mUiActivity = null;
		mRequestUrl = null;
		mObjectToSend = null;
		mResponseType = null;
		mRequestContentType = null;
		mResponseContentType = null;
		mCallMethodType = null;
		mUniqueIdentifier = null;
	}
	
	/**
	 * Format the object to be sent to the server.
	 */
	private void formatObjectToSend()
	{
		// Serializes at most once, so an existing mSerializedObject is kept as is. Content types
		// the serializer cannot handle send the raw object, and a null object leaves the result
		// null.
		if(mObjectToSend != null && mSerializedObject == null)
		{
			if(ACGObjectSerializer.canSerializeType(mRequestContentType))
			{
				mSerializedObject = ACGObjectSerializer.serializeObject(mObjectToSend, mRequestContentType);
			}
			else // we can't serialize, send the object as it is
			{
				mSerializedObject = mObjectToSend;
			}
		}
		else if(mSerializedObject == null)
		{
			mSerializedObject = mObjectToSend;
		}
	}
	
	/**
	 * Do the web-call through the ACGWebClient.  Errors are passed to the ACGErrorHandler
	 * 
	 * @return Data that was downloaded, or null if the call failed
	 */
	private HttpResponse doWebRequest()
	{
		HttpResponse response = null;

		try
		{
			response = ACGWebClient.sendRequest(this, mRequestUrl, mCallMethodType, mSerializedObject, mRequestContentType, mResponseContentType);		
		}
		catch(ACGException exception)
		{
			// A 401 HTTP error goes to the auth handler only when the login dialog is configured.
			// Every other failure, and a 401 without that setting, goes to the general error
			// handler.
			if(exception.mErrorCode == ACGErrorCodes.HTTP_ERROR && exception.mInnerExceptionCode == HttpStatus.SC_UNAUTHORIZED && ACGConfig.ErrorConfig.getWebAuthShowsLoginDialog())
			{
				ACGErrorHandler.handleAuthError(ACGConfig.ErrorConfig.getWebAuthDialogText(), this);
			}
			else
			{
				ACGErrorHandler.handleError(ACGConfig.ErrorConfig.getWebErrorDialogText(), exception, this);
			}
		}

		return response;
	}
	
	/**
	 * Format the response for the calling activity.
	 * 
	 * @param _response Result of the web call from the WebClient
	 * @return Parsed result as mResponseType
	 * @throws ACGException DESERIALIZE_ERROR if the response cannot be parsed
	 */
	private Object formatResponseObject(HttpResponse _response) throws ACGException
	{
		Object responseObject = null;

		try
		{
			responseObject = ACGObjectSerializer.deserializeHttpResponse(_response, mResponseContentType, mResponseType);
		}
		catch(Exception e)
		{
			// returned as an error, not as a success with a null result
			throw new ACGException(ACGErrorCodes.DESERIALIZE_ERROR, e);
		}

		return responseObject;
	}
	
	/**
	 * Formats the message of a post/get to a string
	 * @return The formatted Http message
	 */
	@Override
	public String toString()
	{
		String result = "";

		// The text starts with the Basic authorization value whenever a user name is configured.
		if(ACGConfig.CredentialsConfig.getUserName() != null)
		{
			result += "Authorization: " + ACGBase64Coder.getBasicAuthString(ACGConfig.CredentialsConfig.getUserName(), ACGConfig.CredentialsConfig.getPassword()) + "\n\n";
		}
		// mCallMethodType must be non-null here. After cancel() it is null, and name() would
		// throw.
		result += mCallMethodType.name() + " " + mRequestUrl + "\n";
		if(mSerializedObject != null)
		{
			result += mSerializedObject.toString();
		}

		return result;
	}

	/**
	 * Set a HTTP header mapping in the passed key/value pairing
	 * 
	 * @param _headerName HTTP header name
	 * @param _headerValue Value of the HTTP header name
	 */
	public void setHeader(String _headerName, String _headerValue)
	{
		// Setting the same header name again replaces its earlier value.
		mHeaders.put(_headerName, _headerValue);
	}
}
