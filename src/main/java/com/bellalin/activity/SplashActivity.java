/*
 * Shows a splash for up to three seconds, then chooses the next screen from the stored login
 * state. Someone who never logged in goes to SignUpActivity, and an empty saved email or password
 * leads to LoginActivity. Otherwise the app re-authenticates silently through WebServicesClient,
 * and the result arrives in authenticateCallback. A touch cuts the wait short by notifying the
 * waiting thread, and every exit path finishes this activity.
 */
package com.bellalin.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;

import com.bellalin.R;
import com.bellalin.application.BellalinApplication;
import com.bellalin.entities.User;
import com.bellalin.web.WebServicesClient;
import com.bellalin.web.responses.AuthenticateUserResponse;

import java.util.HashMap;

public class SplashActivity extends Activity{
	private static final boolean D = true;
	private static final String TAG = "SplashActivity";
	private static BellalinApplication mAppContext;
	private Thread mSplashThread;
	
	/**
	 * The wait is in milliseconds, so 3000 is three seconds.
	 */
	protected final int SPLASHTIME = 3000;

	private ProgressDialog mDialog;
	private String mEmail;
	private String mPassword;
	private String mToken;
	
	private Activity mContext;
	
	@Override 
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
	        
        setContentView(R.layout.activity_splash);
        mAppContext = BellalinApplication.getAppContext();
        mContext=this;
        
        
		//initialize web client from context
        WebServicesClient.initialize(this);
         
        // thread for displaying the SplashScreen
        mSplashThread =  new Thread() {
            @Override
            public void run() {
                try {
                    // The lock is the thread object itself, the same monitor onTouchEvent notifies
                    // through mSplashThread, and that shared monitor is what lets a touch end the
                    // wait early.
                    synchronized(this){
                        // Wait given period of time or exit on touch
                        wait(SPLASHTIME);
                    }
               
                }
                catch(InterruptedException ex){                    
                }                    

                // Back during the wait has left the app: open nothing
                if(isFinishing()) return;

                // The credentials are read only after the wait, on this background thread; the
                // Email and Password values decide the route below.
                HashMap<String, String> u = BellalinApplication.loadUserCredentials();
      		  
                 mEmail = u.get("Email");
                 mPassword = u.get("Password");                 
                 mToken = u.get("AuthenticationToken");

                 if(BellalinApplication.checkUserEverLoggedIn())
                 {
         			// Either value missing means there is nothing to sign in with, so the user
         			// goes to manual login.
         			if(TextUtils.isEmpty(mEmail) || TextUtils.isEmpty(mPassword))    			
         			{
         				//start the login activity
         				Intent intent = new Intent (SplashActivity.this, LoginActivity.class);			
         				startActivity(intent);
         				finish();
         				
         			}else{
         				// There is no finish here because the activity stays until
         				// authenticateCallback picks the next screen.
         				WebServicesClient.AuthenticateUser(mContext, "authenticateCallback", mContext, mEmail, mPassword);    				
         			}
                 
                 }else{
 	        		//start the sign up activity
 					Intent intent = new Intent (SplashActivity.this, SignUpActivity.class);			
 					startActivity(intent);
 					finish();  	        		                	
                 }               
            }
        };
        
        mSplashThread.start();

    }//end onCreate
	
	public void authenticateCallback(AuthenticateUserResponse _response, Exception _ex)   
    {
    	if(D) Log.v(TAG, "Got login response");
		
  	  	//Some error occurs
		if (_ex != null) 
		{
			// Posting to the UI thread keeps the toast and the move to LoginActivity on the main
			// thread, whichever thread the callback runs on.
			this.runOnUiThread(new Runnable() 
			{
				public void run() 
				{
					mAppContext.makeToast(getResources().getString(R.string.login_failed));
					
					//start the login activity
    				Intent intent = new Intent (SplashActivity.this, LoginActivity.class);			
    				startActivity(intent);
    				finish();	
				}
			});
		} else 
		{			
			// The shared user and its currency are set before WelcomeActivity starts, because that
			// screen reads the user in initUi.
			User u = _response.Data;
			BellalinApplication.User = u;
			BellalinApplication.setCurrencyType(BellalinApplication.User.AccountCurrencyUniCode);				
			gotoWelcome();			
		}
    }
	
	 public void gotoWelcome()
	 {
		 //start the welcome activity
			Intent intent = new Intent (SplashActivity.this, WelcomeActivity.class);			
			startActivity(intent);
		
			finish();    
	 }

	@Override
	public boolean onTouchEvent(MotionEvent evt)
	{
	    // Only the first contact of a touch wakes the thread; moves and lifts are still consumed
	    // by returning true.
	    if(evt.getAction() == MotionEvent.ACTION_DOWN)
	    {
	        synchronized(mSplashThread){
	            mSplashThread.notifyAll();
	        }
	    }
	    return true;
	}		

}//end class
