package com.mivanex.android.errors.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivanex.android.ACGConfig;
import com.mivanex.android.email.ACGEmailWrapper;
import com.mivanex.android.errors.ACGErrorHandler;
import com.mivanex.android.errors.ACGException;
import com.mivanex.android.utils.ACGLogger;
import com.mivanex.android.utils.ACGUtils;
import com.mivanex.android.webclient.ACGThread;
import com.mivanex.android.webclient.ACGWebService;
import com.mivanex.android.webclient.ACGWebTask;

import java.util.ArrayList;

/**
 * The user-facing error dialog which is shown in the event of an error anywhere in ACGWebService. 
 * The dialog can attempt to send an error report by email dependent upon developer defined
 * parameters.
 */
public class ACGErrorDisplay implements View.OnClickListener, ACGEmailWrapper.EmailSendListener {

	/**
	 * These values are both view IDs and onClick cases. They must differ from the other IDs set in
	 * generateDialogLayout (1, 2, 5, 8, 9, 10, 12), and RelativeLayout rules look views up by
	 * these IDs.
	 */
	private static final int RETRY_ID = 3;
	private static final int CANCEL_ID = 4;

	private static final int REPORT_ID = 11;

	private Dialog mDialog;
	private String mTitle, mMessage;
	private ACGException mException;
	private Activity mAct;
	private Button mReportButton;

	/**
	 * Creates an ACGErrorDisplay.  This does NOT show the alert dialog to the user. To
	 * display the dialog, call showDialog().
	 *
	 * @param _act The activity to which this dialog is attached. This is necessary to prevent the user from 
	 * interacting with the application while the error dialog is shown.
	 * @param _title The title to display on the error dialog.
	 * @param _message The message to display on the error dialog.  The message should describe, in as straightforward
	 * terms as possible, what the user tried to do and why the error occurred.  It should also relate to a majority
	 * of users based upon their typical knowledge of the system and not any knowledge of the back-end.
	 * @param _ex The exception which occurred.  This is required so that we cancel the calling ACGWebTask with the 
	 * exception in a case where the user chooses not to retry a request (clicks cancel). 
	 */
	public ACGErrorDisplay(Activity _act, final String _title, final String _message, ACGException _ex) {
		mTitle = _title;
		mMessage = _message;
		mException = _ex;
		mAct = _act;

		// The translucent full-screen theme lets the master layout draw its own dimmed backdrop
		// over the activity.
		mDialog = new Dialog(mAct, android.R.style.Theme_Translucent_NoTitleBar);
		mDialog.setContentView(generateDialogLayout(mAct));
	}

	/**
	 * Shows the error dialog to the user. Should be called once during instantiation after setting up the ACGErrorDisplay.
	 */
	public void showDialog() {
		mDialog.show();

		// Auto-report sends as soon as the dialog shows and disables the Report button the same
		// way a click does.
		if(ACGConfig.ErrorConfig.getWebErrorsAutoReport()) {
			// disable subsequent requests
			mReportButton.setOnClickListener(null);
			mReportButton.setTextColor(Color.rgb(170, 170, 170));

			String fullMessage = "";

			if(mException != null) {
				fullMessage += mException.detailedString();
			}

			try {
				// Only the first waiting task is described. get(0) throws on an empty list, which
				// is caught, so the report then goes out without call details.
				ACGWebTask failedCall = ACGErrorHandler.sCallsWaitingOnError.get(0);
				fullMessage += "\n\nCall Details:\n" + failedCall.toString();
			} catch (Exception e) {
				// do nothing
			}

			// send error message
			ACGEmailWrapper.sendEmail(mAct, fullMessage, ACGEmailWrapper.EmailType.WEB, this, ACGLogger.getRecentMessages());
		}
	}

	/**
	 * Programmatically generates the error dialog box.
	 * @param _act Activity we will add the dialog to.
	 */
	private View generateDialogLayout(Activity _act){

		RelativeLayout relativeLayoutMaster = new RelativeLayout(_act);
		// Alpha 187 of 255 is about 73% opaque black.
		relativeLayoutMaster.setBackgroundColor(Color.argb(187, 0, 0, 0));


		RelativeLayout relativeLayout = new RelativeLayout(_act);
		relativeLayout.setBackgroundColor(Color.rgb(40, 40, 40));

		// dynamically generate the appropriate height for the dialog
		int dialogWidth = 450;

		// Both sizes are in dp before conversion. Height is the measured message height at 450 dp
		// width plus 200 dp for the title, dividers and buttons; a message measured at 100 dp
		// gives a 300 dp tall box.
		RelativeLayout.LayoutParams paramsLayout = new RelativeLayout.LayoutParams(
				ACGUtils.convertDpiToPixels(dialogWidth, _act), 
				ACGUtils.convertDpiToPixels(ACGUtils.dialogForceHeightWrapContent(dialogWidth, mMessage, _act) + 200, _act));
		paramsLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
		paramsLayout.topMargin = ACGUtils.convertDpiToPixels(30, _act);


		TextView textViewTitle = new TextView(_act);
		textViewTitle.setId(1);
		textViewTitle.setText(mTitle);
		textViewTitle.setTextColor(Color.rgb(51, 181, 229));
		textViewTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

		RelativeLayout.LayoutParams paramsTitle = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		paramsTitle.leftMargin = ACGUtils.convertDpiToPixels(10, _act);
		paramsTitle.rightMargin = ACGUtils.convertDpiToPixels(10, _act);
		paramsTitle.topMargin = ACGUtils.convertDpiToPixels(10, _act);


		ImageView imageViewDivider1 = new ImageView(_act);
		imageViewDivider1.setId(2);
		imageViewDivider1.setBackgroundColor(Color.rgb(51, 181, 229));

		RelativeLayout.LayoutParams paramsDivider1 = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, ACGUtils.convertDpiToPixels(2, _act));
		paramsDivider1.topMargin = ACGUtils.convertDpiToPixels(10, _act);
		paramsDivider1.bottomMargin = ACGUtils.convertDpiToPixels(3, _act);
		paramsDivider1.addRule(RelativeLayout.BELOW, textViewTitle.getId());


		// designates horizontal formatting
		LinearLayout layoutButtons = new LinearLayout(_act);
		layoutButtons.setId(12);
		layoutButtons.setOrientation(LinearLayout.HORIZONTAL);

		RelativeLayout.LayoutParams paramsLayoutButtons = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		paramsLayoutButtons.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);


		Button buttonConfirm = new Button(_act);
		buttonConfirm.setId(RETRY_ID);
		buttonConfirm.setOnClickListener(this);
		buttonConfirm.setText("Retry");
		buttonConfirm.setTextColor(Color.rgb(227, 227, 227));
		buttonConfirm.setBackgroundColor(Color.rgb(40, 40, 40));

		LinearLayout.LayoutParams paramsConfirm = new LinearLayout.LayoutParams(
				ACGUtils.convertDpiToPixels(0, _act), LayoutParams.WRAP_CONTENT);
		paramsConfirm.weight = 1;


		ImageView imageViewVerticalDivider1 = new ImageView(_act);
		imageViewVerticalDivider1.setId(9);
		imageViewVerticalDivider1.setBackgroundColor(Color.rgb(72, 72, 72));

		mReportButton = new Button(_act);
		mReportButton.setId(REPORT_ID);
		mReportButton.setOnClickListener(this);
		mReportButton.setText("Report");
		mReportButton.setTextColor(Color.rgb(227, 227, 227));
		mReportButton.setBackgroundColor(Color.rgb(40, 40, 40));

		if(!ACGConfig.ErrorConfig.getWebErrorsDialogShowsReportButton()) {
			mReportButton.setVisibility(View.GONE);
		}

		LinearLayout.LayoutParams paramsReport = new LinearLayout.LayoutParams(
				ACGUtils.convertDpiToPixels(0, _act), LayoutParams.WRAP_CONTENT);
		paramsReport.weight = 1;


		ImageView imageViewVerticalDivider2 = new ImageView(_act);
		imageViewVerticalDivider2.setId(10);
		imageViewVerticalDivider2.setBackgroundColor(Color.rgb(72, 72, 72));


		// One params object serves both vertical dividers.
		LinearLayout.LayoutParams paramsVerticalDivider = new LinearLayout.LayoutParams(
				ACGUtils.convertDpiToPixels(1, _act), LayoutParams.MATCH_PARENT);


		Button buttonCancel = new Button(_act);
		buttonCancel.setId(CANCEL_ID);
		buttonCancel.setOnClickListener(this);
		buttonCancel.setText("Cancel");
		buttonCancel.setTextColor(Color.rgb(227, 227, 227));
		buttonCancel.setBackgroundColor(Color.rgb(40, 40, 40));

		LinearLayout.LayoutParams paramsCancel = new LinearLayout.LayoutParams(
				ACGUtils.convertDpiToPixels(0, _act), LayoutParams.WRAP_CONTENT);
		paramsCancel.weight = 1;


		ImageView imageViewDivider2 = new ImageView(_act);
		imageViewDivider2.setId(5);
		imageViewDivider2.setBackgroundColor(Color.rgb(72, 72, 72));

		RelativeLayout.LayoutParams paramsDivider2 = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, ACGUtils.convertDpiToPixels(1, _act));
		paramsDivider2.topMargin = ACGUtils.convertDpiToPixels(3, _act);
		paramsDivider2.addRule(RelativeLayout.ABOVE, layoutButtons.getId());


		TextView textViewMessage = new TextView(_act);
		textViewMessage.setId(8);
		textViewMessage.setText(mMessage);
		textViewMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
		textViewMessage.setTextColor(Color.rgb(239, 239, 239));
		textViewMessage.setGravity(Gravity.CENTER);

		RelativeLayout.LayoutParams paramsMessage = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		paramsMessage.leftMargin = ACGUtils.convertDpiToPixels(5, _act);
		paramsMessage.rightMargin = ACGUtils.convertDpiToPixels(5, _act);
		// The message fills the space between the top divider and the button row.
		paramsMessage.addRule(RelativeLayout.BELOW, imageViewDivider1.getId());
		paramsMessage.addRule(RelativeLayout.ABOVE, layoutButtons.getId());


		imageViewVerticalDivider1.setLayoutParams(paramsVerticalDivider);
		imageViewVerticalDivider2.setLayoutParams(paramsVerticalDivider);

		textViewTitle.setLayoutParams(paramsTitle);
		imageViewDivider1.setLayoutParams(paramsDivider1);
		buttonConfirm.setLayoutParams(paramsConfirm);
		mReportButton.setLayoutParams(paramsReport);
		buttonCancel.setLayoutParams(paramsCancel);
		imageViewDivider2.setLayoutParams(paramsDivider2);
		textViewMessage.setLayoutParams(paramsMessage);
		layoutButtons.setLayoutParams(paramsLayoutButtons);
		relativeLayout.setLayoutParams(paramsLayout);


		// The add order sets the row from left to right: Cancel, Report, Retry.
		layoutButtons.addView(buttonCancel);
		layoutButtons.addView(imageViewVerticalDivider1);
		layoutButtons.addView(mReportButton);
		layoutButtons.addView(imageViewVerticalDivider2);
		layoutButtons.addView(buttonConfirm);

		relativeLayout.addView(layoutButtons);
		relativeLayout.addView(textViewTitle);
		relativeLayout.addView(imageViewDivider1);
		relativeLayout.addView(imageViewDivider2);
		relativeLayout.addView(textViewMessage);

		relativeLayoutMaster.addView(relativeLayout);

		return relativeLayoutMaster;
	}


	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case RETRY_ID:
			// The list is copied, cleared and the flag reset before any retry starts, so a task
			// that fails again queues behind a new dialog.
			ArrayList<ACGWebTask> retried = new ArrayList<ACGWebTask>(ACGErrorHandler.sCallsWaitingOnError);
			// set showing error to false
			ACGErrorHandler.sShowingErrorDialog = false;
			// clear all web calls from waiting list
			ACGErrorHandler.sCallsWaitingOnError.clear();

			// create new threads for each of the waiting Webtasks
			for(ACGWebTask task : retried) {
				ACGThread newThread = new ACGThread(task);
				ACGWebService.addWebCall(task.mUniqueId, newThread);
				newThread.start();
			}

			mDialog.dismiss();
			break;

		case CANCEL_ID:
			for(ACGWebTask task : ACGErrorHandler.sCallsWaitingOnError) {
				// Every queued task fails with this dialog's error code, wrapping this dialog's
				// exception, even if the task was queued for a different error.
				task.finishWithError(new ACGException(mException.mErrorCode, mException));

			}

			// set showing error to false
			ACGErrorHandler.sShowingErrorDialog = false;
			// clear all web calls from waiting list
			ACGErrorHandler.sCallsWaitingOnError.clear();

			mDialog.dismiss();
			break;

		case REPORT_ID:
			// disable subsequent requests
			mReportButton.setOnClickListener(null);
			mReportButton.setTextColor(Color.rgb(170, 170, 170));

			String fullMessage = "";

			if(mException != null) {
				fullMessage += mException.detailedString();
			}

			try {
				ACGWebTask failedCall = ACGErrorHandler.sCallsWaitingOnError.get(0);
				fullMessage += "\n\nCall Details:\n" + failedCall.toString();
			} catch (Exception e) {
				// do nothing
			}

			// send error message
			ACGEmailWrapper.sendEmail(mAct, fullMessage, ACGEmailWrapper.EmailType.WEB, this, ACGLogger.getRecentMessages());
			break;
		}
	}

	@Override
	public void emailSent() {
		// The toast is posted to the UI thread because the send callback may arrive from another
		// thread.
		mAct.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(mAct, "Error report successfully reported.", Toast.LENGTH_LONG).show();
			}
		});
	}
	@Override
	public void emailFailed(final Exception ex) {
		mAct.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ex.printStackTrace();

				// Re-enables reporting so the user can try again. The text becomes 255 white
				// rather than the original 227 grey.
				mReportButton.setOnClickListener(ACGErrorDisplay.this);
				mReportButton.setTextColor(Color.rgb(255, 255, 255));

				Toast.makeText(mAct, "Unable to report error.  Please try again.", Toast.LENGTH_LONG).show();
			}
		});
	}
}
