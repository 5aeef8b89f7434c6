/*
 * Runs sign-up as a fragment sequence in one frame. SignUpFragment comes first, and once it
 * reports a unique user, that user is stored as the shared BellalinApplication.User and
 * SignUpQrCodeFragment is pushed.
 */
package com.bellalin.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;

import com.bellalin.R;
import com.bellalin.application.BellalinApplication;
import com.bellalin.entities.User;
import com.bellalin.fragment.SignUp.SignUpFragment;
import com.bellalin.fragment.SignUp.SignUpQrCodeFragment;

public class SignUpActivity extends Activity implements SignUpFragment.SignUpFragmentListener, SignUpQrCodeFragment.SignUpQrCodeFragmentListener
{
	private static final boolean D = true;
	private static final String TAG = "SignUpActivity";
	private static BellalinApplication mAppContext;
	
	@Override 
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        mAppContext = BellalinApplication.getAppContext();
      
        initialize();
    }
	
	private void initialize()
	{
		setContentView(R.layout.activity_signup);
		
		FragmentManager fm = getFragmentManager();
		
		// The first fragment is added without a back stack entry, so Back here leaves the
		// activity.
		fm.beginTransaction()
		.replace(R.id.flContent, new SignUpFragment())				
		.commit();
	}
	
	public void showNextFragment(Fragment _fragment)
	{
		FragmentManager fm = getFragmentManager();
		
		// Later steps are back-stacked, so Back from the QR code step returns to the form.
		fm.beginTransaction()
		.addToBackStack(null)
		.replace(R.id.flContent, _fragment)
		.commit();
	}

	
	@Override
	public void onUserUnique(User _user) 
	{
		// The user is stored before the QR fragment is created, so it is in place when that step
		// starts.
		BellalinApplication.User = _user;
		showNextFragment(new SignUpQrCodeFragment());		
	}

	
	@Override
	public void onUserDetailsCollected() 
	{		
		
	}
}
