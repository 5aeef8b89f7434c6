package com.mivanex.android.errors;

import android.app.Activity;

import com.mivanex.android.ACGConfig;
import com.mivanex.android.errors.dialogs.ACGErrorDisplay;
import com.mivanex.android.errors.dialogs.ACGLoginErrorDisplay;
import com.mivanex.android.utils.ACGLogger;
import com.mivanex.android.webclient.ACGWebTask;
import com.mivanex.android.webclient.ACGWebUtilsHelper;

import java.util.ArrayList;

/**
 * Static class which handles all functionality surrounding running into errors within ACGWebService.  
 */
public class ACGErrorHandler {
	/**
	 * List of calls waiting for the error dialog.
	 */
	public static ArrayList<ACGWebTask> sCallsWaitingOnError = new ArrayList<ACGWebTask>();
	/**
	 * List of calls waiting for auth resolution.
	 */
	public static ArrayList<ACGWebTask> sCallsWaitingOnAuth = new ArrayList<ACGWebTask>();
	/**
	 * Marker for if the error dialog is displayed so that only one can be displayed at a time.
	 */
	public static boolean sShowingErrorDialog = false;
	/**
	 * Marker for if the auth dialog is displayed so that only one can be displayed at a time.
	 */
	public static boolean sShowingAuthDialog = false;
	
	/*
	 * Note: This class is not threadsafe!  Use with caution.
	 */
	
	/**
	 * Logs the error and, if error dialogs are enabled and an activity is active, queues the task behind
	 * the error dialog.  Otherwise the task is finished with the error.
	 */
	public static void handleError(final String _title, final ACGException _exception, final ACGWebTask _callingTask) {
		ACGLogger.Log(_exception);
		
		// Read once and held, so the activity checked here is the one that shows the dialog.
		final Activity act = ACGWebUtilsHelper.getActiveContext();
		if (ACGConfig.ErrorConfig.getWebErrorsShowDialog() && act != null) {
			// The task is queued even if a dialog is already up, since one dialog answers every
			// waiting task. The dialog's Retry and Cancel clear both the list and the flag.
			sCallsWaitingOnError.add(_callingTask);
			
			// Only the first error of a burst opens a dialog. Later titles and exceptions are only
			// logged, and their tasks share this dialog's outcome.
			if(!sShowingErrorDialog) {
				sShowingErrorDialog = true;
				
				// The dialog must be built on the UI thread, on the activity checked above.
				act.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						new ACGErrorDisplay(act, _title, _exception.userString(), _exception).showDialog();
					}
				});
			}
		} else {
			// With dialogs off or no active activity, the task fails at once with the original
			// exception.
			_callingTask.finishWithError(_exception);
		}
	}
	
	/**
	 * Queues the task behind the login dialog if it is enabled.  Otherwise the task is finished
	 * with an authentication error.
	 */
	public static void handleAuthError(final String _title, final ACGWebTask _callingTask) {
		// invalid credentials
		ACGLogger.Log("Auth challenge in progress.");
		
		// Tasks queue behind a single login dialog, and sShowingAuthDialog keeps a second one from
		// opening.
		if(ACGConfig.ErrorConfig.getWebAuthShowsLoginDialog()) {
			// prompt the user for new credentials, and try again
			sCallsWaitingOnAuth.add(_callingTask);
			
			if(!sShowingAuthDialog) {
				sShowingAuthDialog = true;
				
				final Activity act = ACGWebUtilsHelper.getActiveContext();
				
				if(act != null) {
					act.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							new ACGLoginErrorDisplay(act, _title).showDialog();
						}
					});
				} else {
					// No dialog opens, so the task leaves the queue and the next auth error may open one
					sShowingAuthDialog = false;
					sCallsWaitingOnAuth.remove(_callingTask);
					_callingTask.finishWithError(new ACGException(ACGErrorCodes.AUTH_ERROR, ACGConfig.ErrorConfig.getWebErrorDialogText()));
				}
			}
		} else {
			// the login dialog is disabled, so just fail the call with an authentication error
			_callingTask.finishWithError(new ACGException(ACGErrorCodes.AUTH_ERROR, ACGConfig.ErrorConfig.getWebErrorDialogText()));
		}
	}
}
