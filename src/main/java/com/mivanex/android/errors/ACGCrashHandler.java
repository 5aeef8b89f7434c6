package com.mivanex.android.errors;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.mivanex.android.ACGConfig;
import com.mivanex.android.email.ACGEmailWrapper;
import com.mivanex.android.utils.ACGLogger;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

/**
 * The ACGCrashHandler catches uncaught exceptions which occur during runtime. The crash handler can then send
 * an email containing information about the crash.  In addition, it can save data about the crash in preferences so that the app
 * is able to know that it crashed when it runs the next time. 
 */
public class ACGCrashHandler implements ACGEmailWrapper.EmailSendListener {

	// Preference keys used to save any relevant crash data
	private static final String CRASH_FILE = "crash_info.txt";
	private static final String CRASH_TIME_KEY = "crash_time", CRASH_RESTART_KEY = "crash_restart";

	private static PendingIntent sPendingIntent = null;

	private Context mContext;

	/**
	 * Sets the current activity as the activity which should be restarted if the application crashes.
	 * @param _activity Activity which we want to reload if an uncaught exception is thrown and caught
	 * by ACGCrashHandler
	 */
	public static void setRestartIntent(Activity _activity) {
		// Only the most recently set activity is kept. Without a call here, finalizeCrash never
		// restarts the app. The intent keeps its own launch flags; these are pending-intent flags.
		sPendingIntent = PendingIntent.getActivity(_activity, 0, 
				new Intent(_activity.getIntent()), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	/**
	 * Installs a default uncaught exception handler which uses ACGCrashHandler instances
	 * created with the passed in context.
	 * @param _context Context to use for recreating main activity, if enabled
	 */
	public static void setCrashHandler(final Context _context) {
		// Catch exceptions, and perform alternate actions
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread _thread, Throwable _ex) {
				SharedPreferences prefInfo = 
						_context.getSharedPreferences(CRASH_FILE, Context.MODE_PRIVATE);
				
				// if the app last crashed less than 1 minute ago, then this may be a crash bounce
				long lastCrash = prefInfo.getLong(CRASH_TIME_KEY, 0);

				// A crash within 60000 ms (one minute) of the last recorded crash exits with
				// status 1 without restarting or sending mail, so a crash on relaunch cannot loop.
				// 0 means no crash has been recorded yet.
				if(lastCrash != 0 && System.currentTimeMillis() - lastCrash <= 60000) {
					// then kill the app again
					System.exit(1);
				} else {
					// otherwise just wrap it up as usual
					ACGCrashHandler crashHandler = new ACGCrashHandler(_context);

					// if not emailing, finalize now.  otherwise wait until the email is sent
					if(!ACGConfig.ErrorConfig.getCrashSendsEmail()) {
						// Without email the crash is finalized at once, restarting the app only if
						// that is enabled. The email path finalizes later, from emailSent or
						// emailFailed.
						crashHandler.finalizeCrash();
					} else {
						Log.v("ExampleApp Exception Encountered",
								"onUncaughtException triggered. Error:");
						_ex.printStackTrace();

						Writer result = new StringWriter();
						PrintWriter printWriter = new PrintWriter(result);
						_ex.printStackTrace(printWriter);

						ACGEmailWrapper.sendEmail(_context, result.toString(), ACGEmailWrapper.EmailType.CRASH, crashHandler, ACGLogger.getRecentMessages());
					}
				}
			}
		});
	}

	/**
	 * Creates a new crash handler instance with the passed in Context. 
	 * @param _context Context which should be used if restarting application runtime
	 */
	private ACGCrashHandler(Context _context) {
		mContext = _context;
	}

	/**
	 * The finalize crash method saves any relevant crash data as preferences and 
	 * restarts the application if the restart preference is set.  It should only be called 
	 * once all of the desired actions when a crash occurs are performed
	 * i.e. we've saved log info, sent an email, restored the current stack
	 */
	private void finalizeCrash() {
		// write the new information to the preferences file
		SharedPreferences prefInfo = mContext.getSharedPreferences
				(CRASH_FILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor eInfo = prefInfo.edit();
		eInfo.putBoolean(CRASH_RESTART_KEY, true);
		eInfo.putLong(CRASH_TIME_KEY, System.currentTimeMillis());
		// commit writes synchronously, which matters because System.exit follows right after.
		eInfo.commit();

		if (sPendingIntent != null && ACGConfig.ErrorConfig.getCrashRestartsApp()) {
			// set up alarm so that we will return a tiny bit after crashing
			AlarmManager mgr = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
			// RTC counts wall-clock time, so the alarm fires 1500 ms after now, once this process
			// has exited with status 2.
			mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1500,
					sPendingIntent);
		}

		// immediately finish
		System.exit(2);
	}

	@Override
	public void emailSent() {
		finalizeCrash();
	}

	@Override
	public void emailFailed(Exception ex) {
		finalizeCrash();
	}
}
