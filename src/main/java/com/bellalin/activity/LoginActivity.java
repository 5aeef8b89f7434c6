/*
 * Collects an email and password, checks them locally, then asks WebServicesClient to
 * authenticate; the outcome arrives in authenticateCallback, which the call names by string. A
 * progress dialog stays up between the request and the callback. On success the returned user,
 * with the typed password attached, becomes the shared BellalinApplication.User and is saved
 * before the app moves to WelcomeActivity. Signing up instead runs SignUpActivity for a result and
 * closes this screen once it reports success.
 */
package com.bellalin.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.bellalin.R;
import com.bellalin.application.BellalinApplication;
import com.bellalin.entities.Token;
import com.bellalin.entities.User;
import com.bellalin.web.WebServicesClient;
import com.bellalin.web.responses.AuthenticateUserResponse;

public class LoginActivity extends Activity 
{
	private static final boolean D = true;
	private static final String TAG = "LoginActivity";
	private static BellalinApplication mAppContext;
	private ProgressDialog mDialog;	
	private Token mToken;
	
	private Button mBtnLogin;
		
	private EditText mEtEmail;
	private EditText mEtPassword;
	
	/**
	 * Holds the field values as they were at the moment of the attempt, and the callback uses
	 * mPassword rather than the field when it saves the credentials.
	 */
	private String mEmail;
	private String mPassword;	
	
	@Override 
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAppContext = BellalinApplication.getAppContext(); 
        initUi();
    }
	
	public void initUi()
	{
		setContentView(R.layout.activity_login);
		
		mBtnLogin = (Button)findViewById(R.id.btnLogin);		
		mEtEmail = (EditText) findViewById(R.id.etEmail);
		mEtPassword = (EditText) findViewById(R.id.etPassword);	
		mBtnLogin.setOnClickListener(onLoginClick);
	}
	
	View.OnClickListener onLoginClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			attemptLogin();
		}
	};
	
	public void onSignUpClick(View v)
	{
		Intent i = new Intent(this, SignUpActivity.class);
		startActivityForResult(i, BellalinApplication.CREATE_USER);	
		// Zero enter and exit animations make the switch to sign-up instant.
		this.overridePendingTransition(0,0);
		  
	}
	
    public void attemptLogin() 
    {
		// Reset errors.
		mEtEmail.setError(null);
		mEtPassword.setError(null);

		// Store values at the time of the login attempt.
		mEmail = mEtEmail.getText().toString();
		mPassword = mEtPassword.getText().toString();

		// Both checks always run so every bad field shows its error. The email check comes second,
		// so when both fields are empty focusView ends on the email field.
		boolean cancel = false;
		View focusView = null;

		// Check for a valid password.
		if (TextUtils.isEmpty(mPassword)) 
		{
			mEtPassword.setError(getString(R.string.error_field_required));
			focusView = mEtPassword;
			cancel = true;
		}

		// Check for a valid email address.
		if (TextUtils.isEmpty(mEmail)) 
		{
			mEtEmail.setError(getString(R.string.error_field_required));
			focusView = mEtEmail;
			cancel = true;
		} 
		else if (!mEmail.contains("@")) 
		{
			// The only format check is the presence of an @, so "a@" passes here and goes to the
			// server.
			mEtEmail.setError(getString(R.string.error_invalid_email));
			focusView = mEtEmail;
			cancel = true;
		}

		if (cancel) 
		{
			// There was an error; don't attempt login and focus the first
			// form field with an error.
			focusView.requestFocus();
		} 
		else 
		{
			
			// The dialog is indeterminate and cannot be cancelled, so the user cannot dismiss it
			// before authenticateCallback runs.
			mDialog = ProgressDialog.show(this, getResources().getString(R.string.please_wait), 
					getResources().getString(R.string.logging_in), true, false);		
			
			// The activity is passed both as context and as the object whose authenticateCallback
			// method the string names.
			WebServicesClient.AuthenticateUser(this, "authenticateCallback", this, mEmail, mPassword);
		}
	} 
    
    public void authenticateCallback(AuthenticateUserResponse _response, Exception _ex)   
    {
    	if(D) Log.v(TAG, "Got login response");
		// The dialog is dismissed first so it goes away on every outcome, error or not.
		mDialog.dismiss();
  	  	//Some error occurs
		if (_ex != null) {
			this.runOnUiThread(new Runnable() {
				public void run() {
					mAppContext.makeToast(getResources().getString(R.string.error_logging_in));
				}
			});
		} else {

			// A reply with no exception but no Data is reported to the user as a wrong username or
			// password.
			if (_response.Data != null) {
				
				User u = _response.Data;
				// The typed password is put on the user before saving, so the stored credentials
				// include it.
				u.mPassword = mPassword;
				BellalinApplication.User = u;
				BellalinApplication.saveUserCredentials(u);
				BellalinApplication.setUserEverLoggedIn(true);
				BellalinApplication.setCurrencyType(BellalinApplication.User.AccountCurrencyUniCode);
				
				gotoWelcome();				

			} else 
				mAppContext.makeToast(getResources().getString(R.string.incorrect_username_or_password));
			
		}//end else
    }
    
    public void gotoWelcome()
    {
    	//start the welcome activity
		Intent intent = new Intent (LoginActivity.this, WelcomeActivity.class);			
		startActivityForResult(intent, 2);
    	// Finishing right after the start removes the login screen from the stack, so Back from
    	// the welcome screen does not return here.
    	this.finish();
    }
    
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        // Check which request we're responding to
        if (requestCode == BellalinApplication.CREATE_USER)
        {
            // Make sure the request was successful
            if (resultCode == RESULT_OK) 
            {
            	// A completed sign-up makes login unnecessary, so this screen closes too; any
            	// other result leaves it open.
            	finish();
            }
        }
    }

	
	   
}
