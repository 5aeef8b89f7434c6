/*
 * Keeps one shared dialog helper bound to the most recent context passed to getInstance, and shows
 * title-and-message alerts with a single OK button that dismisses them. Work is posted to that
 * context's UI thread, so the context must be an Activity for the casts to succeed.
 */
package com.bellalin.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.bellalin.R;

public class AlertDialogManager {
	private static AlertDialogManager sInstance;
	private static Context sContext;
	private static final Object lock = new Object();

	/**
	 * Later calls keep the existing instance but replace the stored context, so dialogs appear on
	 * the last activity passed in.
	 */
	public static AlertDialogManager getInstance(Context context) {
		synchronized (lock) {
			if (sInstance == null) {
				sInstance = new AlertDialogManager(context);
			} else {
				sContext = context;
			}
		}

		return sInstance;
	}

	private AlertDialogManager(Context context) {
		sContext = context;

	}

	private void displayDialog(final AlertDialog toShow) {
		((Activity) sContext).runOnUiThread(new Runnable() {
			public void run() {
				toShow.show();
			}
		});
	}

	public void ShowAlertDialog(final String title, final String message) {

		((Activity) sContext).runOnUiThread(new Runnable() {
			public void run() {
				// Skips the dialog while the activity is finishing, since its window is going
				// away.
				if (!((Activity) sContext).isFinishing()) {
					AlertDialog dialog = new AlertDialog.Builder(sContext).setTitle(title).setMessage(message).setPositiveButton(sContext.getString(R.string.ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create();
					displayDialog(dialog);
				}
			}
		});
	}

}
