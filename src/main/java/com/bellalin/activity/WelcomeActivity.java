/*
 * Shows the signed-in user's welcome title and text, and moves on to MainActivity when Continue is
 * pressed.
 */
package com.bellalin.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bellalin.R;
import com.bellalin.activity.main.MainActivity;
import com.bellalin.application.BellalinApplication;

public class WelcomeActivity extends Activity {
	
	private static final boolean D = true;
	private static final String TAG = "WelcomeActivity";
	private static BellalinApplication mAppContext;
	private Button mBtnContinue;
	private TextView mTvWelcome;
	private TextView mTvWelcomeMessage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAppContext = BellalinApplication.getAppContext();
		initUi();
	}

	public void initUi()
	{
		setContentView(R.layout.activity_welcome);
		mBtnContinue = (Button)findViewById(R.id.btnContinue);
		mTvWelcome = (TextView)findViewById(R.id.tvWelcome);
		mTvWelcomeMessage = (TextView)findViewById(R.id.tvWelcomeMessage);
		// BellalinApplication.User must already be set, as the login and splash screens do before
		// starting this one; a null User here throws NullPointerException.
		mTvWelcome.setText(BellalinApplication.User.AccountWelcomeTitle);
		mTvWelcomeMessage.setText(BellalinApplication.User.AccountWelcomeText);
		mBtnContinue.setOnClickListener(onContinueClick);
	}
	
	/**
	 * This field initializer runs before onCreate, so the listener already exists when initUi
	 * attaches it to the button.
	 */
	View.OnClickListener onContinueClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			gotoMain();
		}	
	};
	
	public void gotoMain()
	{
		//start the main activity
		Intent intent = new Intent (WelcomeActivity.this, MainActivity.class);			
		startActivity(intent);
	
		// The activity is finished after starting MainActivity so Back from the main screen does
		// not return to the welcome page.
		finish();    
	}
	
}
