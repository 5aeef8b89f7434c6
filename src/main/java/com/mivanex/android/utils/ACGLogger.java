package com.mivanex.android.utils;

import android.widget.ScrollView;
import android.widget.TextView;

import com.mivanex.android.ACGConfig;
import com.mivanex.android.errors.ACGException;
import com.mivanex.android.webclient.ACGWebUtilsHelper;

import java.util.ArrayList;

/**
 * Central location for logging text to console and gui
 * 
 */
public class ACGLogger
{
	/** Various levels used for logging */
	public enum LOG_LEVEL
	{
		/** Type that signifies no logging */
		NONE,
		/** Type that signifies informational messages */
		INFO,
		/** Type that signifies debugging messages */
		DEBUG,
		/** Type that signifies a warning message */
		WARNING,
		/** Type that signifies an error message */
		ERROR
	}

	/** List of logged messages */
	private static ArrayList<String> sLogMessages;

	/**
	 * Logs the passed message with the level of {@link ACGLogger.LOG_LEVEL#DEBUG}
	 * 
	 * @param _message Message to be logged
	 */
	public static void Log(String _message)
	{
		Log(LOG_LEVEL.DEBUG, _message);
	}

	/**
	 * Logs the detailed string of the passed exception with the level of {@link ACGLogger.LOG_LEVEL#DEBUG}
	 * 
	 * @param _exception Exception that will have its detailed information logged
	 */
	public static void Log(ACGException _exception)
	{
		Log(LOG_LEVEL.DEBUG, _exception);
	}

	/**
	 * Logs the message at the specified logging level
	 * 
	 * @param _errorLevel Level that the message will be logged at
	 * @param _message Message to be logged
	 */
	public static void Log(LOG_LEVEL _errorLevel, String _message)
	{
		// NONE switches off all output. It is checked first because NONE has the lowest ordinal
		// and would otherwise let every level through the check below.
		if(ACGConfig.DebugConfig.getLoggingLevel() != LOG_LEVEL.NONE)
		{
			// A message prints when its level comes at or after the configured level in
			// declaration order. With WARNING configured, WARNING and ERROR print, while INFO and
			// DEBUG do not.
			if (_errorLevel.ordinal() >= ACGConfig.DebugConfig.getLoggingLevel().ordinal())
			{
				printMessage(_message);
			}
		}
	}

	/**
	 * Logs the detailed string of the passed exception with the specified logging level
	 * 
	 * @param _errorLevel Level that the message will be logged at
	 * @param _exception Exception that will have its detailed information logged
	 */
	public static void Log(LOG_LEVEL _errorLevel, ACGException _exception)
	{
		// The exception is reduced to its detailed string and then filtered like any other
		// message.
		Log(_errorLevel, _exception.detailedString());
	}

	/**
	 * Retrieves the text currently shown in the on screen log display
	 * @return Text of the on screen log display, or null if it is not in use
	 */
	public static String getRecentMessages()
	{
		String res = null;

		// Returns null when the display is turned off or no text view is configured.
		if (ACGConfig.OnScreenLogDisplayConfig.getUseOnScreenLogDisplay() && ACGConfig.OnScreenLogDisplayConfig.getOnScreenLogDisplayTextView() != null)
		{
			res = ACGConfig.OnScreenLogDisplayConfig.getOnScreenLogDisplayTextView().getText().toString();
		}

		return res;
	}

	/**
	 * Get the running log list
	 */
	private static ArrayList<String> getLogList()
	{
		// Created lazily. It is only touched from the UI-thread runnable in printMessage, so no
		// lock guards it.
		if(sLogMessages == null)
		{
			sLogMessages = new ArrayList<String>();
		}

		return sLogMessages;
	}

	/**
	 * Prints the message to the console and attempts to put it on the screen.  A message is printed if the text view cannot be found
	 * 
	 * @param _message Message to be displayed
	 */
	private static synchronized void printMessage(final String _message)
	{
		// Every message that passes the level filter reaches the console, even when the on-screen
		// display is off or no activity is active.
		System.out.println(_message);

		if (ACGConfig.OnScreenLogDisplayConfig.getUseOnScreenLogDisplay() && ACGWebUtilsHelper.getActiveContext() != null)
		{
			final ScrollView scrollView = ACGConfig.OnScreenLogDisplayConfig.getOnScreenLogDisplayScrollView();
			final TextView textView = ACGConfig.OnScreenLogDisplayConfig.getOnScreenLogDisplayTextView();

			if(textView != null)
			{
				// TextView changes must run on the UI thread, and printMessage may be called from
				// web-call threads.
				ACGWebUtilsHelper.getActiveContext().runOnUiThread(new Runnable()
				{
					public void run()
					{
						ArrayList<String> messages = getLogList();

						// The oldest entry is dropped before the add once the list is full, so it
						// holds at most max entries. With a max of 20 it holds 20 messages.
						if(messages.size() >= ACGConfig.OnScreenLogDisplayConfig.getOnScreenLogDisplayMaxMessages())
						{
							messages.remove(0);
						}
						messages.add(_message);

						// The whole view is rebuilt from the list on every message, with each
						// entry preceded by a blank line.
						textView.setText("");

						for(String message: messages)
						{
							textView.append("\n\n" + message);
						}

						if (scrollView != null)
						{
							// Posting defers the scroll until the appended text has been laid out,
							// so it reaches the real bottom.
							scrollView.post(new Runnable()
							{
								public void run()
								{
									// Scroll to the bottom
									scrollView.fullScroll(ScrollView.FOCUS_DOWN);
								}
							});
						}
					}
				});
			}
			else
			{
				System.out.println("Text view was null.  Cannot display on screen errors");
			}
		}
	}
}
