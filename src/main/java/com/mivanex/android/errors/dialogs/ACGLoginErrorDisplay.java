/*
 * Builds a full-screen login dialog and acts on its two buttons for the web tasks waiting in
 * ACGErrorHandler.sCallsWaitingOnAuth. The constructor builds the whole view tree, so both input
 * fields exist before showDialog runs. Login stores the typed credentials and restarts each
 * waiting task on a new ACGThread. Cancel fails each waiting task with an AUTH_ERROR ACGException.
 * Both buttons reset ACGErrorHandler.sShowingAuthDialog, empty the shared queue and dismiss the
 * dialog, so the queue and flag stay in step with whether a dialog is open.
 */
package com.mivanex.android.errors.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivanex.android.ACGConfig;
import com.mivanex.android.errors.ACGErrorCodes;
import com.mivanex.android.errors.ACGErrorHandler;
import com.mivanex.android.errors.ACGException;
import com.mivanex.android.utils.ACGUtils;
import com.mivanex.android.webclient.ACGThread;
import com.mivanex.android.webclient.ACGWebService;
import com.mivanex.android.webclient.ACGWebTask;
import com.mivanex.android.webclient.ACGWebUtilsHelper;

import java.util.ArrayList;

/**
 * Implements the click listener itself, so both buttons share one onClick that tells them apart by
 * view id.
 */
public class ACGLoginErrorDisplay implements View.OnClickListener
{
	private Dialog mDialog;
	private String mTitle;
	
	/**
	 * Assigned inside generateDialogLayout, which the constructor calls, so they are set before
	 * showDialog or onClick can use them.
	 */
	private EditText mEditTextUsername;
	private EditText mEditTextPassword;
	
	/**
	 * View ids given to the Login and Cancel buttons and matched in onClick. They must differ from
	 * the other hand-set ids (1, 2, 5, 6, 7, 8, 9), because the RelativeLayout rules and the
	 * switch both look views up by id.
	 */
	private static final int RETRY_ID = 3;
	private static final int CANCEL_ID = 4;
	
	/**
	 * mTitle must be stored before generateDialogLayout runs, because the title TextView reads it.
	 * With setCancelable(false) the back key does not close the dialog, so only Login or Cancel
	 * can close it, and both of them handle the waiting queue.
	 */
	public ACGLoginErrorDisplay(final Activity _act, String _title)
	{
		mTitle = _title;
		
		mDialog = new Dialog(_act,android.R.style.Theme_Translucent_NoTitleBar);
		mDialog.setCancelable(false);
		mDialog.setContentView(generateDialogLayout(_act));
	}
	
	public void showDialog()
	{
		mDialog.show();
		// Focus goes to the username field after show, so typing starts there.
		mEditTextUsername.requestFocus();
	}

	/**
	 * Nests an inner panel, 350 by 270 dp and centred horizontally 30 dp from the top, inside a
	 * full-size dimmed layer. The panel stacks the title, a blue divider, the two input fields, a
	 * grey divider and a bottom row of Cancel and Login split by a vertical line.
	 */
	private View generateDialogLayout(final Activity _act)
	{
		// Initialize the Views we will need
		RelativeLayout relativeLayoutMaster = new RelativeLayout(_act);
		// An alpha of 187 out of 255 is about 73% opaque black, which dims the activity behind the
		// translucent dialog theme.
		relativeLayoutMaster.setBackgroundColor(Color.argb(187, 0, 0, 0));
		
		RelativeLayout relativeLayout = new RelativeLayout(_act);
		relativeLayout.setBackgroundColor(Color.rgb(40, 40, 40));
		
		RelativeLayout.LayoutParams paramsLayout = new RelativeLayout.LayoutParams(ACGUtils.convertDpiToPixels(350, _act), ACGUtils.convertDpiToPixels(270, _act));
		paramsLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
		paramsLayout.topMargin = ACGUtils.convertDpiToPixels(30, _act);
		
		// Construct Title TextView
		TextView textViewTitle = new TextView(_act);
		// Ids are set by hand so that the RelativeLayout rules below can name their sibling views.
		textViewTitle.setId(1);
		textViewTitle.setText(mTitle);
		textViewTitle.setTextColor(Color.rgb(51, 181, 229));
		textViewTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		
		RelativeLayout.LayoutParams paramsTitle = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		paramsTitle.leftMargin = ACGUtils.convertDpiToPixels(10, _act);
		paramsTitle.rightMargin = ACGUtils.convertDpiToPixels(10, _act);
		paramsTitle.topMargin = ACGUtils.convertDpiToPixels(10, _act);
		
		// Construct first divider Image
		ImageView imageViewDivider1 = new ImageView(_act);
		imageViewDivider1.setId(2);
		imageViewDivider1.setBackgroundColor(Color.rgb(51, 181, 229));
		
		RelativeLayout.LayoutParams paramsDivider1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ACGUtils.convertDpiToPixels(2, _act));
		paramsDivider1.topMargin = ACGUtils.convertDpiToPixels(10, _act);
		paramsDivider1.bottomMargin = ACGUtils.convertDpiToPixels(3, _act);
		paramsDivider1.addRule(RelativeLayout.BELOW, textViewTitle.getId());
		
		// Construct Login Button
		Button buttonConfirm = new Button(_act);
		buttonConfirm.setId(RETRY_ID);
		buttonConfirm.setOnClickListener(this);
		buttonConfirm.setText("Login");
		buttonConfirm.setTextColor(Color.rgb(227, 227, 227));
		buttonConfirm.setBackgroundColor(Color.rgb(40, 40, 40));
		
		// Construct center view to divide the Login and Cancel buttons
		ImageView imageViewVerticalDivider = new ImageView(_act);
		imageViewVerticalDivider.setId(9);
		imageViewVerticalDivider.setBackgroundColor(Color.rgb(72, 72, 72));
		
		// The height of 0 is replaced by the ALIGN_TOP and ALIGN_BOTTOM rules, so the 1 dp line
		// runs the full height of the Login button. CENTER_HORIZONTAL places it in the middle of
		// the button row.
		RelativeLayout.LayoutParams paramsVerticalDivider = new RelativeLayout.LayoutParams(ACGUtils.convertDpiToPixels(1, _act), ACGUtils.convertDpiToPixels(0, _act));
		paramsVerticalDivider.addRule(RelativeLayout.CENTER_HORIZONTAL);
		paramsVerticalDivider.addRule(RelativeLayout.ALIGN_TOP, buttonConfirm.getId());
		paramsVerticalDivider.addRule(RelativeLayout.ALIGN_BOTTOM, buttonConfirm.getId());
		
		// A width of 0 combined with ALIGN_PARENT_RIGHT and RIGHT_OF stretches Login from the
		// vertical divider to the right edge. Cancel mirrors this on the left, so the two buttons
		// split the row evenly.
		RelativeLayout.LayoutParams paramsConfirm = new RelativeLayout.LayoutParams(ACGUtils.convertDpiToPixels(0, _act), LayoutParams.WRAP_CONTENT);
		paramsConfirm.leftMargin = ACGUtils.convertDpiToPixels(5, _act);
		paramsConfirm.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		paramsConfirm.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		paramsConfirm.addRule(RelativeLayout.RIGHT_OF, imageViewVerticalDivider.getId());
		
		// Construct Cancel Button
		Button buttonCancel = new Button(_act);
		buttonCancel.setId(CANCEL_ID);
		buttonCancel.setOnClickListener(this);
		buttonCancel.setText("Cancel");
		buttonCancel.setTextColor(Color.rgb(227, 227, 227));
		buttonCancel.setBackgroundColor(Color.rgb(40, 40, 40));
		
		RelativeLayout.LayoutParams paramsCancel = new RelativeLayout.LayoutParams(ACGUtils.convertDpiToPixels(0, _act), LayoutParams.WRAP_CONTENT);
		paramsCancel.rightMargin = ACGUtils.convertDpiToPixels(5, _act);
		paramsCancel.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		paramsCancel.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		paramsCancel.addRule(RelativeLayout.LEFT_OF, imageViewVerticalDivider.getId());
		
		// Construct second divider Image
		ImageView imageViewDivider2 = new ImageView(_act);
		imageViewDivider2.setId(5);
		imageViewDivider2.setBackgroundColor(Color.rgb(72, 72, 72));
		
		RelativeLayout.LayoutParams paramsDivider2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ACGUtils.convertDpiToPixels(1, _act));
		paramsDivider2.topMargin = ACGUtils.convertDpiToPixels(3, _act);
		// Anchored above Login, which sits on the parent bottom like Cancel, so this line
		// separates the button row from the fields.
		paramsDivider2.addRule(RelativeLayout.ABOVE, buttonConfirm.getId());
		
		// Construct linear layout to hold Username and Password views
		LinearLayout linearLayoutEditTexts = new LinearLayout(_act);
		linearLayoutEditTexts.setOrientation(LinearLayout.VERTICAL);
		linearLayoutEditTexts.setGravity(Gravity.CENTER);
		
		// Construct Password (Edit) Text
		mEditTextPassword = new EditText(_act);
		mEditTextPassword.setId(6);
		mEditTextPassword.setHint("Password");
		mEditTextPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		
		LinearLayout.LayoutParams paramsPassword = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		paramsPassword.leftMargin = ACGUtils.convertDpiToPixels(20, _act);
		paramsPassword.rightMargin = ACGUtils.convertDpiToPixels(20, _act);
		
		// Construct Username (Edit) Text
		mEditTextUsername = new EditText(_act);
		mEditTextUsername.setId(7);
		mEditTextUsername.setHint("Username");
		mEditTextUsername.setInputType(InputType.TYPE_CLASS_TEXT);
		
		LinearLayout.LayoutParams paramsUsername = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		paramsUsername.leftMargin = ACGUtils.convertDpiToPixels(20, _act);
		paramsUsername.rightMargin = ACGUtils.convertDpiToPixels(20, _act);
		
		
		LinearLayout.LayoutParams paramsEditTexts = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		paramsEditTexts.leftMargin = ACGUtils.convertDpiToPixels(15, _act);
		paramsEditTexts.rightMargin = ACGUtils.convertDpiToPixels(15, _act);
		
		// The field column fills the space between the two dividers, and its CENTER gravity
		// centres the fields vertically in that space.
		RelativeLayout.LayoutParams paramsLinear = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		paramsLinear.addRule(RelativeLayout.BELOW, imageViewDivider1.getId());
		paramsLinear.addRule(RelativeLayout.ABOVE, imageViewDivider2.getId());
		
		// Construct status message TextView
		TextView textViewMessage = new TextView(_act);
		textViewMessage.setId(8);
		// The message starts with no text, and nothing in this class sets it later.
		textViewMessage.setText(null);
		textViewMessage.setTextColor(Color.rgb(239, 239, 239));
		textViewMessage.setGravity(Gravity.CENTER);
		
		RelativeLayout.LayoutParams paramsMessage = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		paramsMessage.leftMargin = ACGUtils.convertDpiToPixels(5, _act);
		paramsMessage.rightMargin = ACGUtils.convertDpiToPixels(5, _act);
		paramsMessage.addRule(RelativeLayout.BELOW, imageViewDivider1.getId());
		paramsMessage.addRule(RelativeLayout.ABOVE, mEditTextUsername.getId());
		
		// Set Layout params
		imageViewVerticalDivider.setLayoutParams(paramsVerticalDivider);
		textViewTitle.setLayoutParams(paramsTitle);
		imageViewDivider1.setLayoutParams(paramsDivider1);
		buttonConfirm.setLayoutParams(paramsConfirm);
		buttonCancel.setLayoutParams(paramsCancel);
		imageViewDivider2.setLayoutParams(paramsDivider2);
		mEditTextPassword.setLayoutParams(paramsPassword);
		mEditTextUsername.setLayoutParams(paramsUsername);
		textViewMessage.setLayoutParams(paramsMessage);
		relativeLayout.setLayoutParams(paramsLayout);
		
		// Add views
		linearLayoutEditTexts.addView(mEditTextUsername, paramsEditTexts);
		linearLayoutEditTexts.addView(mEditTextPassword, paramsEditTexts);
		
		// Children added later are drawn above earlier ones, so the message TextView, added last,
		// is drawn over the area of the fields.
		relativeLayout.addView(imageViewVerticalDivider);
		relativeLayout.addView(textViewTitle);
		relativeLayout.addView(imageViewDivider1);
		relativeLayout.addView(buttonConfirm);		
		relativeLayout.addView(buttonCancel);
		relativeLayout.addView(imageViewDivider2);
		relativeLayout.addView(linearLayoutEditTexts, paramsLinear);
		relativeLayout.addView(textViewMessage);
		
		relativeLayoutMaster.addView(relativeLayout);
		
		return relativeLayoutMaster;
	}

	@Override
	public void onClick(View v)
	{
		// Only the two buttons register this listener, so the id is either RETRY_ID or CANCEL_ID.
		switch (v.getId())
		{
			case RETRY_ID:
				
				// The fields are read as typed. An empty field is passed on as an empty string,
				// and credentials are stored before any task restarts.
				ACGWebUtilsHelper.setCredentials(mEditTextUsername.getText().toString(), mEditTextPassword.getText().toString());
				
				// Both branches reset the flag and empty the queue, so a later dialog cannot resume
				// or fail these tasks again. Here that happens before the retries start, so a task
				// refused again queues behind a new dialog.
				ArrayList<ACGWebTask> retried = new ArrayList<ACGWebTask>(ACGErrorHandler.sCallsWaitingOnAuth);
				// Because the loop walks the snapshot taken just above, clearing the shared list
				// first does not change which tasks are retried.
				ACGErrorHandler.sShowingAuthDialog = false;
				ACGErrorHandler.sCallsWaitingOnAuth.clear();
				
				// Each waiting task gets a new ACGThread, registered under its mUniqueId before it
				// starts.
				for (ACGWebTask task : retried)
				{
					ACGThread newThread = new ACGThread(task);
					ACGWebService.addWebCall(task.mUniqueId, newThread);
					newThread.start();
				}
				
				// Dismisses only after every snapshot task has been registered and started.
				mDialog.dismiss();
				
				break;
			case CANCEL_ID:
				
				// Walks the live list and empties it only after the loop, so each queued task gets
				// exactly one finishWithError with a new exception.
				for (ACGWebTask task : ACGErrorHandler.sCallsWaitingOnAuth)
				{
					task.finishWithError(new ACGException(ACGErrorCodes.AUTH_ERROR, ACGConfig.ErrorConfig.getWebAuthDialogText()));
				}
				
				ACGErrorHandler.sShowingAuthDialog = false;
				ACGErrorHandler.sCallsWaitingOnAuth.clear();
				mDialog.dismiss();
				
				break;
			// Clicks from any other id are ignored.
			default:
				break;
		}
	}
}
