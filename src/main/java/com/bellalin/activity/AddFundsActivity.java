/*
 * Hosts the add-funds flow in one content frame. onCreate copies an optional PromotionCode extra
 * into the arguments of the first AddFundsFragment. When that fragment reports a payment URL, the
 * URL is parked in the static BellalinApplication.PaymentURL and an AddFundsWebViewFragment is
 * pushed on top of the form.
 */
package com.bellalin.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.util.Log;

import com.bellalin.R;
import com.bellalin.application.BellalinApplication;
import com.bellalin.fragment.AddFunds.AddFundsFragment;
import com.bellalin.fragment.AddFunds.AddFundsWebViewFragment;

public class AddFundsActivity extends Activity implements AddFundsFragment.AddFundsFragmentListener, AddFundsWebViewFragment.AddFundsWebViewFragmentListener 
{
	private static final boolean D = true;
	private static final String TAG = "AddFundsActivity";
	private static BellalinApplication mAppContext;
	/**
	 * Stays null when the launching intent carries no PromotionCode extra, and then the first
	 * fragment gets no arguments at all.
	 */
	private String mPromoCode;

	@Override 
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        mAppContext = BellalinApplication.getAppContext();
        
        Bundle b = getIntent().getExtras();
				
        if(b != null){						
			if(b.get("PromotionCode")!=null)
			{
				mPromoCode = b.getString("PromotionCode");						
			}			
        }else{
        	if(D)Log.v(TAG, "No Bundle");
        } 
        
        initialize();
    }
	
	private void initialize()
	{
		setContentView(R.layout.activity_add_funds);
		
		FragmentManager fm = getFragmentManager();
		Fragment f = new AddFundsFragment();
		
		if(mPromoCode!=null)
		{
			Bundle b = new Bundle();
			b.putString("PromotionCode", mPromoCode);
			f.setArguments(b);
		}
		
		// This replace adds no back stack entry, so Back from the form leaves the activity.
		fm.beginTransaction()
		.replace(R.id.flContent, f)				
		.commit();
	}

	@Override
	public void onAddFunds(String _url) {
		
		// The URL is set before the fragment is created and committed, so the value is already in
		// place when the web view step starts.
		BellalinApplication.PaymentURL = _url;		
		showNextFragmentWithStack(new AddFundsWebViewFragment());
		
	}

	@Override
	public void onAddFundsDone() 
	{
	}
	
	public void showNextFragmentWithStack(Fragment _fragment)
	{
		FragmentManager fm = getFragmentManager();
		
		// The web view is recorded on the back stack, so Back pops it and shows the form again.
		fm.beginTransaction()
		.addToBackStack(null)
		.replace(R.id.flContent, _fragment)
		.commit();
	}
}
