/*
 * Runs the first sign-up step: it reads email, password and confirmation, checks them locally,
 * then asks the web service whether the email is free. attemptSignUp stores the entered values in
 * fields, shows a blocking progress dialog and starts DoesUserExist. userExistCallback later
 * dismisses that dialog and reads those same fields. If the email is free, it hands a new User to
 * the host SignUpActivity through onUserUnique. The login button either opens LoginActivity or
 * just closes this screen, depending on whether credentials are saved.
 */
package com.bellalin.fragment.SignUp;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.bellalin.R;
import com.bellalin.activity.LoginActivity;
import com.bellalin.activity.SignUpActivity;
import com.bellalin.application.BellalinApplication;
import com.bellalin.entities.User;
import com.bellalin.web.WebServicesClient;
import com.bellalin.web.responses.UserExistResponse;

import java.util.HashMap;

public class SignUpFragment extends Fragment
{
	private static final boolean	D		= true;
	private SignUpFragmentListener	mListener;
	@SuppressWarnings("unused")
	private static final String		TAG		= "SignUpFragment";

	/**
	 * Static, so it is shared by every instance; onCreateView reassigns it each time a view is
	 * built.
	 */
	private static BellalinApplication	mAppContext;

	private EditText	mEtEmail;
	private EditText	mEtPassword;
	private EditText	mEtPasswordConf;
	private Button		mBtnSubmit;
	private Button		mBtnGoToLogIn;

	private ProgressDialog	mDialog;
	private SignUpActivity mActivity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.fragment_signup, container, false);

		// Load context and service
		mAppContext = BellalinApplication.getAppContext();

		// The cast throws ClassCastException if the host is not a SignUpActivity;
		// userExistCallback reaches the host through this field.
		mActivity = (SignUpActivity) getActivity();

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
		mEtEmail = (EditText) _rootView.findViewById(R.id.etEmail);
		mEtPassword = (EditText) _rootView.findViewById(R.id.etPassword);
		mEtPasswordConf = (EditText) _rootView.findViewById(R.id.etPasswordConfirm);

		mBtnSubmit = (Button) _rootView.findViewById(R.id.btnSignUp);
		// The listeners are field initializers, so they already exist by the time initUi runs from
		// onCreateView.
		mBtnSubmit.setOnClickListener(onSignUpClick);

		mBtnGoToLogIn = (Button) _rootView.findViewById(R.id.btnClickToLogin);
		mBtnGoToLogIn.setOnClickListener(onGoToLogInClick);
	}

	/**
	 * attemptSignUp sets these and userExistCallback reads them, so the User is built from the
	 * values present at submit time; onGoToLogInClick also overwrites mEmail and mPassword.
	 */
	private String	mEmail;
	private String	mPassword;
	private String	mPasswordConf;

	/**
	 * Receives the response of the check whether the entered email is already in use
	 * 
	 * @param _response
	 * @param _ex
	 */
	public void userExistCallback(UserExistResponse _response, Exception _ex)
	{
		if (D)
			Log.v(TAG, "Got userexist response");

		// mDialog is created in attemptSignUp just before the request, so this callback expects
		// attemptSignUp to have run first.
		mDialog.dismiss();

		if (_ex != null)
		{
			// The failure toast is posted through runOnUiThread; the other two branches show their
			// toasts directly.
			this.getActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					mAppContext.makeToast(getResources().getString(R.string.unable_to_determine_if_email_in_use));
				}
			});
		}
		else if (_response.Success == true)
		{
			// Success true means the email is not yet in use.
			User user = new User(mEmail, mPassword);
			mActivity.onUserUnique(user);
		}
		else
		{
			mAppContext.makeLongToast(_response.Message);
		}
	}// end userExistCallback()
	
	public void attemptSignUp()
	{
		// Reset errors
		mEtEmail.setError(null);
		mEtPassword.setError(null);
		mEtPasswordConf.setError(null);

		mEmail = mEtEmail.getText().toString();
		mPassword = mEtPassword.getText().toString();
		mPasswordConf = mEtPasswordConf.getText().toString();

		boolean cancel = false;
		View focusView = null;

		// Checks run in the order password, email, confirmation, and each failure overwrites
		// focusView. For example, an empty email plus a mismatched confirmation marks both fields
		// but focuses the confirmation field.
		if (TextUtils.isEmpty(mPassword))
		{
			mEtPassword.setError(getString(R.string.error_field_required));
			focusView = mEtPassword;
			cancel = true;
		}

		if (TextUtils.isEmpty(mEmail))
		{
			mEtEmail.setError(getString(R.string.error_field_required));
			focusView = mEtEmail;
			cancel = true;
		}
		else if (!mEmail.contains("@"))
		{
			mEtEmail.setError(getString(R.string.error_invalid_email));
			focusView = mEtEmail;
			cancel = true;
		}

		if (TextUtils.isEmpty(mPasswordConf))
		{
			mEtPasswordConf.setError(getString(R.string.error_field_required));
			focusView = mEtPasswordConf;
			cancel = true;
		}
		else if (!mPassword.contentEquals(mPasswordConf))
		{
			mEtPasswordConf.setError(getString(R.string.error_password_mismatch));
			focusView = mEtPasswordConf;
			cancel = true;
		}

		if (cancel)
		{
			focusView.requestFocus();
		}
		else
		{
			if (D)
				Log.v(TAG, "checking availability of username");
			// The last two arguments make the dialog indeterminate and not cancelable, so it stays
			// up until the callback dismisses it.
			mDialog = ProgressDialog.show(getActivity(), // context
					getResources().getString(R.string.please_wait), // title
					getResources().getString(R.string.checking_username), // message
					true, false);

			// The callback is passed by name as a string, so renaming userExistCallback requires
			// the same change here.
			WebServicesClient.DoesUserExist(this, "userExistCallback", this.getActivity(), mEmail, mPassword);
		}
	}

	// -------------------------------------------------------------------------------------
	// ------------------------------------Button Handlers----------------------------------

	View.OnClickListener onSignUpClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			attemptSignUp();		
		}
	};
	
	View.OnClickListener onGoToLogInClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// If both saved values are empty, no user is stored yet, so LoginActivity is opened.
			// Otherwise this activity simply finishes. Either way, passing 0, 0 to
			// overridePendingTransition removes the transition animation.
			HashMap<String, String> values = BellalinApplication.loadUserCredentials();
			mEmail = values.get("Email");
			mPassword = values.get("Password");
			
			if (TextUtils.isEmpty(mEmail) && TextUtils.isEmpty(mPassword))
			{
				Intent i = new Intent(getActivity(), LoginActivity.class);
				startActivity(i);
				getActivity().finish();
				getActivity().overridePendingTransition(0, 0);
			}
			else
			{
				getActivity().finish();
				getActivity().overridePendingTransition(0, 0);
			}
		}
	};
	
	// -------------------------------------------------------------------------------------
	// --------------------------------------Overrides--------------------------------------

	/**
	 * This interface must be implemented by activities that contain this fragment to allow an interaction in
	 */
	public interface SignUpFragmentListener
	{
		public void onUserUnique(User _user);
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
			mListener = (SignUpFragmentListener) activity;
		}
		catch (ClassCastException e)
		{
			// Rethrows with the host's description so the failure names the activity that lacks
			// the interface.
			throw new ClassCastException(activity.toString() + " must implement SignUpFragmentListener");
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

}// end SignUpFragment
