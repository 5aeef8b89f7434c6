package com.bellalin.fragment.SignUp;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.bellalin.R;
import com.bellalin.activity.QrCodeActivity;
import com.bellalin.activity.WelcomeActivity;
import com.bellalin.application.BellalinApplication;
import com.bellalin.util.AlertDialogManager;
import com.bellalin.web.WebServicesClient;
import com.bellalin.web.responses.CreateUserResponse;

/**
 * Second sign-up step. It takes a machine number, typed or scanned, and creates the account with
 * the email and password already in BellalinApplication.User. On success it saves the credentials
 * and opens WelcomeActivity.
 */
public class SignUpQrCodeFragment extends Fragment
{
	private static final boolean	D		= true;
	private static final String		TAG		= "QrCodeFragment";
	/**
	 * This is the only request code handled in onActivityResult; results for any other code are
	 * ignored.
	 */
	private static final int		ZBAR_QR_SCANNER_REQUEST = 0;

	private SignUpQrCodeFragmentListener	mListener;

	private static BellalinApplication	mAppContext;

	private EditText mEtMachineNumber;
	
	private Button mBtnScanQrCode;
	private Button mBtnContinue;

	private ProgressDialog	mDialog;

	private String	mEmail;
	private String	mPassword;
	
	private String mMachineNumber;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.fragment_signup_qrcode, container, false);

		// Load context and service
		mAppContext = BellalinApplication.getAppContext();
		
		// The action bar can be null, depending on the host's theme, so the title is set only when
		// one exists.
		if (getActivity().getActionBar() != null)
		{
			getActivity().getActionBar().setTitle(getResources().getString(R.string.qr_code));
		}

		// Initialize and set up the UI
		initUi(rootView);

		return rootView;
	}

	/**
	 * Initialize and set up the UI
	 */
	public void initUi(View _rootView)
	{
		// Get references to Views
		mEtMachineNumber = (EditText) _rootView.findViewById(R.id.etMachineNumber);
		mBtnScanQrCode = (Button) _rootView.findViewById(R.id.btnScanQrCode);
		mBtnContinue = (Button) _rootView.findViewById(R.id.btnContinue);
		
		mBtnScanQrCode.setOnClickListener(onScanQrCodeClicked);
		mBtnContinue.setOnClickListener(onContinueClicked);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode)
		{
		case ZBAR_QR_SCANNER_REQUEST:

			// Grab results if the scanner wasn't backed out of
			if (resultCode == Activity.RESULT_OK)
			{
				// The scanner returns its text under "qr_code". A cancelled scan skips this block,
				// and a null or empty code shows an alert; in both cases the field keeps its
				// previous text.
				String qrCode = data.getStringExtra("qr_code");

				// Maybe there was an error reading the QR code. Let them retry.
				if (qrCode == null || qrCode.isEmpty())
				{
					AlertDialogManager.getInstance(getActivity()).ShowAlertDialog(getResources().getString(R.string.scan_error), getResources().getString(R.string.error_scanning_qr_code));
					break;
				}

				// A scanned value is only placed in the field, so it still passes through the same
				// checks when Continue is pressed.
				mEtMachineNumber.setText(qrCode);
			}// if

			break;

		default:
			break;
		}
	}
	
	/**
	 * The machine number must be exactly 8 characters with no spaces. For example, "1234 567"
	 * fails on the space and "1234567" on length; no other characters are checked. Only the first
	 * failing rule is reported.
	 */
	public void attemptSignUp()
	{
		boolean proceed = true;
		
		mMachineNumber = mEtMachineNumber.getText().toString();
		
		if (TextUtils.isEmpty(mMachineNumber))
		{
			mAppContext.makeToast(this.getResources().getString(R.string.please_enter_machine_number));
			proceed = false;
		}
		else if (mMachineNumber.length() != 8 || mMachineNumber.contains(" "))
		{
			mAppContext.makeToast(this.getResources().getString(R.string.invalid_machine_id));
			proceed = false;
		}
		
		if (proceed)
		{
			if (D)
				Log.v(TAG, "checking availability of username");
			// The dialog is not cancelable; only createUserCallback closes it.
			mDialog = ProgressDialog.show(getActivity(), // context
					getResources().getString(R.string.please_wait), // title
					getResources().getString(R.string.creating_user), // message
					true, false);

			// BellalinApplication.User must already hold email and password. Both are also kept
			// here so they can be restored after User is replaced by the response.
			mEmail = BellalinApplication.User.mEmail;
			mPassword = BellalinApplication.User.mPassword;
			
			// The callback is found by the name "createUserCallback", which must match the method
			// below.
			WebServicesClient.CreateUser(this, "createUserCallback", this.getActivity(), mEmail, mPassword, mMachineNumber);
		}// if
	}// end attemptSignUp()
	
	/**
	 * The response from the CreateUser web service call
	 * 
	 * @param _response
	 * @param _ex
	 */
	public void createUserCallback(CreateUserResponse _response, Exception _ex)
	{
		if (D)
			Log.v(TAG, "Got userexist response");

		mDialog.dismiss();
		
		final String message = _response != null ? _response.Message : "";

		if (_ex != null)
		{
			this.getActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					mAppContext.makeToast(getResources().getString(R.string.error_during_account_creation) + message);
				}
			});
		}
		else if (_response.Data != null)
		{
			// The server's User replaces the global one, then email and password are set back from
			// the values sent. This way the saved credentials match what the user entered.
			BellalinApplication.User = _response.Data;
			BellalinApplication.User.mEmail = mEmail;
			BellalinApplication.User.mPassword = mPassword;

			mAppContext.makeToast(getResources().getString(R.string.success));
			
			// Credentials are saved only after email and password are restored on User.
			BellalinApplication.saveUserCredentials(BellalinApplication.User);
			BellalinApplication.setUserEverLoggedIn(true);
			BellalinApplication.setCurrencyType(_response.Data.AccountCurrencyUniCode);

			gotoWelcome();
		}
		else
		{
			// Data is null with no exception, so the server's message is appended to the generic
			// error.
			mAppContext.makeToast(getResources().getString(R.string.error_during_account_creation) + message);
		}
	}//end createUserCallback()
	
	public void gotoWelcome()
	{
		Intent intent = new Intent(getActivity(), WelcomeActivity.class);
		
		// RESULT_OK is set before finishing so the activity that launched this one sees the
		// sign-up succeed.
		getActivity().setResult(Activity.RESULT_OK);
		startActivity(intent);
		getActivity().finish();
	}// end gotoWelcome()

	// -------------------------------------------------------------------------------------
	// ------------------------------------Button Handlers----------------------------------

	View.OnClickListener onScanQrCodeClicked = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Make sure we have a QR code scanner available before switching activities
			if (isCameraAvailable())
			{
				Intent intent = new Intent(getActivity(), QrCodeActivity.class);
				startActivityForResult(intent, ZBAR_QR_SCANNER_REQUEST);
			}
			else
			{
				mAppContext.makeToast(getResources().getString(R.string.rear_camera_unavailable));
			}
		}// end onClick()
	};// end onScanQrCodeClicked handler

	View.OnClickListener onContinueClicked = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			attemptSignUp();
		}// end onClick()
	};// end onContinueClicked handler

	// ---------------------------------Non-view setup methods------------------------------

	/**
	 * Returns whether or not the camera is available to use
	 * 
	 * @return True if available, false otherwise
	 */
	private boolean isCameraAvailable()
	{
		// FEATURE_CAMERA means a rear-facing camera, so a device with only a front camera reports
		// false.
		return getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
	}

	// -------------------------------------------------------------------------------------
	// --------------------------------------Overrides--------------------------------------

	/**
	 * This interface must be implemented by activities that contain this fragment to allow an interaction in
	 */
	public interface SignUpQrCodeFragmentListener
	{
		public void onUserDetailsCollected();
	}

	// ---------------------------------------------------------------------------------------

	/*
	 * This is used to verify that the host activity contains our needed callback (non-Javadoc)
	 * 
	 * @see android.app.Fragment#onAttach(android.app.Activity)
	 */

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		try
		{
			mListener = (SignUpQrCodeFragmentListener) activity;
		}
		catch (ClassCastException e)
		{
			throw new ClassCastException(activity.toString() + " must implement SignUpQrCodeFragmentListener");
		}
	}

	// ---------------------------------------------------------------------------------------

	/**
	 * Set the callback reference to null so we don't accidentally leak the activity instance
	 */

	@Override
	public void onDetach()
	{
		super.onDetach();
		mListener = null;
	}

}// end SignUpQrCodeFragment
