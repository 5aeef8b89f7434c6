/*
 * Shows one promotion, read from the static BellalinApplication.Promotion when the view is built,
 * and lets the user spend it. onCreateView captures the application, the host MainActivity and the
 * promotion, and initUi then fills the views from them and starts the image load. The button
 * starts AddFundsActivity for a result with the promotion code. onActivityResult either sends
 * MainActivity home or shows a cancel toast. onAttach requires the host to implement
 * PromotionDetailFragmentListener.
 */
package com.bellalin.fragment.Main;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellalin.R;
import com.bellalin.activity.AddFundsActivity;
import com.bellalin.activity.main.MainActivity;
import com.bellalin.application.BellalinApplication;
import com.bellalin.entities.Promotion;
import com.bellalin.web.DownloadImageTask;

import java.text.DecimalFormat;

/**
 * Shows the promotion currently held in BellalinApplication.Promotion. Its button opens
 * AddFundsActivity with that promotion's code and reacts to the result.
 */
public class PromotionDetailFragment extends Fragment {
	private final static String TAG = "PromotionDetailFragment";
	/**
	 * When true, the Log.v calls in this class run.
	 */
	private final static boolean D = true;

	// Interface to facilitate communication between this fragment and its parent Activity
    private PromotionDetailFragmentListener mListener;
    public interface PromotionDetailFragmentListener {
        public void onUsePromotion();
    }
	
	private MainActivity mActivity;
	/**
	 * Static, so every instance of this fragment shares it; each onCreateView assigns it again.
	 */
	private static BellalinApplication mAppContext;	
	private Promotion mPromotion;

	private TextView mTvPromotionName;
	private TextView mTvPromotionCode;
	private TextView mTvPromotionRequirements;
	private TextView mTvPromotionValue;
	private ImageView mIvPromotionImage;	
	private Button mBtnUsePromotion;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_promotion_details, container, false);
		mAppContext = BellalinApplication.getAppContext();
		mActivity = (MainActivity) getActivity();
		// Read once per view creation, so the promotion must be set before this fragment is shown,
		// because initUi dereferences it at once.
		mPromotion = BellalinApplication.Promotion;
		initUi(rootView);
		return rootView;
	}

	public void initUi(View _rootView){
		mTvPromotionName = (TextView) _rootView.findViewById(R.id.tvPromotionName);
		mTvPromotionCode = (TextView) _rootView.findViewById(R.id.tvPromotionCode);
		mTvPromotionRequirements = (TextView) _rootView.findViewById(R.id.tvPromotionRequirements);
		mIvPromotionImage = (ImageView) _rootView.findViewById(R.id.ivPromotion);
		       
		mTvPromotionName.setText(mPromotion.PromotionName);
		mTvPromotionCode.setText(mPromotion.PromotionCode);
		
		// Formats with at least and at most two decimals, rounding the rest; the "##" part does
		// not cap the integer digits, so 5 gives "5.00", 12.5 gives "12.50", 3.456 gives "3.46"
		// and 150 gives "150.00".
		DecimalFormat df = new DecimalFormat("##.##");
		df.setMinimumFractionDigits(2);
		String value = df.format(mPromotion.PromotionAmountGiven);
		String requirement = df.format(mPromotion.PromotionAmountRequired);

		// Builds "<if_you_spend> <Currency><requirement>, <you_will_receive> <Currency><value>".
		// With a currency symbol of $, a required amount of 20 and a given amount of 5, the
		// amounts read "$20.00" and "$5.00".
		mTvPromotionRequirements.setText(getResources().getString(R.string.if_you_spend) + " " + BellalinApplication.Currency + requirement + ", " + 
				getResources().getString(R.string.you_will_receive) + " " + BellalinApplication.Currency + value);
		
		mBtnUsePromotion = (Button) _rootView.findViewById(R.id.btnUsePromotion);
		mBtnUsePromotion.setOnClickListener(onUsePromotionClick);
		
		String url = BellalinApplication.Promotion.PromotionImageURL;		
		// Text views are filled before this call, so they are set whether or not the image
		// arrives.
		new DownloadImageTask(mIvPromotionImage, getActivity()).execute(url);
	}
	
	View.OnClickListener onUsePromotionClick = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			if(D) Log.v(TAG, "promotion used");
			Intent i = new Intent(mActivity, AddFundsActivity.class);
			// The code travels to AddFundsActivity under the "PromotionCode" extra key.
			i.putExtra("PromotionCode", mPromotion.PromotionCode);
			// The request code must match the check in onActivityResult.
			startActivityForResult(i,BellalinApplication.PAYMENT_REQUESTED);
		}};

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for any other request code are ignored.
        if(requestCode == BellalinApplication.PAYMENT_REQUESTED) {
           // RESULT_OK returns to home and RESULT_CANCELED shows a toast; any other result code
           // does nothing.
           if(resultCode == Activity.RESULT_OK){        
        	   mActivity.gotoHome();
           }
           if (resultCode == Activity.RESULT_CANCELED) {    
               mAppContext.makeToast(getResources().getString(R.string.payment_canceled));
           }
        }
    }

	
	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that lacks the interface fails here, at attach time, with a message naming the
        // activity.
        try {
            mListener = (PromotionDetailFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement PromotionDetailFragmentListener");
        }
    }
	    
    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the reference to the activity once the fragment is detached.
        mListener = null;
    }	
}
