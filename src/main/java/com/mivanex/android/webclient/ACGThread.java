package com.mivanex.android.webclient;

/**
 * Encapsulation of a web-aware Thread
 */
public class ACGThread extends Thread
{
	public ACGWebTask mWebClient;

	/**
	 * Constructor that will initialize the Thread with the passed client
	 *
	 * @param _client Web client to be initialized
	 */
	public ACGThread(ACGWebTask _client)
	{
		mWebClient = _client;
	}

	/**
	 * Send a message down to the web client that it's call will be cancelled.
	 * <p>Note: It is possible that the {@link ACGErrorCodes#CANCELED_ERROR} will be sent to the callback client method if the parameter is true
	 *
	 * @param _performCallback Will send back the error code if the parameter is true
	 */
	public void cancel(boolean _performCallback)
	{
		// Only the task is told to cancel. The thread itself is not interrupted, and execute() may
		// still be running.
		mWebClient.cancel(_performCallback);
	}

	@Override
	public void run()
	{
		// The whole web call runs synchronously inside execute() on this thread.
		mWebClient.execute();
	}

	/**
	 * Retrieve the Web Client this ACGThread is using
	 *
	 * @return Web client initialized to this Thread
	 */
	public ACGWebTask getWebTask()
	{
		return mWebClient;
	}
}
