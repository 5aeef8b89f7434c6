/*
 * Collects an amount and an optional promotion code and asks the web service to start a purchase.
 * onCreateView reads a promotion code argument, inflates the layout and calls initUi, which
 * pre-fills the code and wires both pay buttons to attemptAddFunds. attemptAddFunds validates the
 * amount, shows a blocking progress dialog and calls RequestPurchase, naming addFundsCallback as
 * the reply handler. The callback closes that dialog and either reports an error or passes the
 * payment URL to AddFundsActivity.onAddFunds. The signed-in BellalinApplication.User, including
 * its Token, must already be set.
 */
package com.bellalin.fragment.AddFunds;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.bellalin.R;
import com.bellalin.activity.AddFundsActivity;
import com.bellalin.application.BellalinApplication;
import com.bellalin.entities.Promotion;
import com.bellalin.web.WebServicesClient;
import com.bellalin.web.responses.RequestPurchaseResponse;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class AddFundsFragment extends Fragment {

	private static final String TAG = "AddFundsFragment"; // TAG for logging
	private static final boolean D = true; // true to enable logging
	
	/**
	 * Static, so every instance shares the same application reference, which is refreshed each
	 * time a view is created.
	 */
	private static BellalinApplication mAppContext;
	
	/**
	 * Set in onAttach and cleared in onDetach.
	 */
	private AddFundsFragmentListener mListener; // the listener object
	
	private Button mBtnPayPal;
	private Button mBtnCreditCard;
	
	private EditText mEtAmount;
	
	/**
	 * Raw amount text taken on each attempt; null when it is not a number.
	 */
	private String mAmount;
	
	private ProgressDialog mDialog;
	
	private AddFundsActivity mActivity;
	
	private Promotion mPromotion;
	
	private EditText mEtPromotionCode;
	
	/**
	 * Starts as the optional argument value, then is replaced by the field text on each attempt.
	 */
	private String mPromotionCode;
	
    // =========================================================================
    // Fragment and View Methods
    // =========================================================================
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		mAppContext = BellalinApplication.getAppContext();
		
		// The cast fails if the fragment is hosted by any other activity; the callback relies on
		// this reference.
		mActivity = (AddFundsActivity) getActivity();

		// Arguments are optional; without them the promotion field starts empty.
		if (getArguments() != null){

			if (getArguments().get("PromotionCode") != null){

				mPromotionCode = getArguments().getString("PromotionCode");

			}

		}

		// Inflated without attaching to the container; the fragment framework attaches the
		// returned view.
		View rootView = inflater.inflate(R.layout.fragment_add_funds,
				container, false);

		// Must run after mPromotionCode is read above, since initUi copies it into the text field.
		initUi(rootView);

		return rootView;
	}

	// =========================================================================
	// UI Methods
	// =========================================================================

	/**
	 * Initialize UI elements.
	 * 
	 */
	public void initUi(View _rootView) {
		
		mBtnPayPal = (Button) _rootView.findViewById(R.id.btnPayPal);
		mBtnCreditCard = (Button) _rootView.findViewById(R.id.btnCreditCard);
		
		mEtAmount = (EditText) _rootView.findViewById(R.id.etAmount);
		
		mEtPromotionCode = (EditText) _rootView.findViewById(R.id.etPromoCode);

		// Only writes the field when an argument supplied a code.
		if (mPromotionCode != null){
			mEtPromotionCode.setText(mPromotionCode);
		}
		
		// Set up onclicks
		mBtnPayPal.setOnClickListener(onPayPalClick);
		// PayPal passes billDirect false and credit card passes true; otherwise both follow the
		// same path.
		mBtnCreditCard.setOnClickListener(onCreditCardClick);
		
	}	

	// =========================================================================
	// Logic Methods
	// =========================================================================
	
	View.OnClickListener onPayPalClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			attemptAddFunds(false);
		}		
	};
	
	View.OnClickListener onCreditCardClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			attemptAddFunds(true);
		}
	};
	
	/**
	 * billDirect is forwarded unchanged to RequestPurchase and picks between the two payment
	 * routes.
	 */
	public void attemptAddFunds(boolean billDirect){
		
		// Reset errors.
		mEtAmount.setError(null);

		// Store values at the time of the add funds attempt.
		mAmount = mEtAmount.getText().toString();
		// Sent as typed, so an empty field sends an empty string rather than null.
		mPromotionCode = mEtPromotionCode.getText().toString();
		// An amount that is not a number counts as none
		try {
		// Used only to test the text; "abc" and "" both throw here, and "1e3" is accepted as 1000.
		Double.valueOf(mAmount);
		} catch (NumberFormatException nfe) {
			// Setting null makes the following isEmpty check report the field as required.
			mAmount = null;
	    }

		// Follows the usual form-check pattern: each failing check sets cancel and the field to
		// focus.
		boolean cancel = false;
		View focusView = null;
		
		// Check that an amount was entered.
		if (TextUtils.isEmpty(mAmount)) {
			mEtAmount.setError(getString(R.string.error_field_required));
			focusView = mEtAmount;
			cancel = true;
		}
		
		// On failure no dialog is shown and no request is sent.
		if (cancel) {
			// There was an error; don't attempt the purchase and focus the
			// form field with an error.
			focusView.requestFocus();
		} else {
			
			if (D)
				Log.v(TAG, "sending web call");
			
			// Not cancelable, so it stays up until addFundsCallback dismisses it.
			mDialog = ProgressDialog.show(getActivity(), getResources().getString(R.string.please_wait), getResources().getString(R.string.contacting_payment_service), true, false);
			
			// Goes through Double and BigDecimal.valueOf, so "10.10" becomes 10.1 and "12.5" stays
			// 12.5.
			BigDecimal amount = BigDecimal.valueOf(Double.valueOf(mAmount));
			
			// The callback is named by a string, so it must match the addFundsCallback method name
			// exactly.
			WebServicesClient.RequestPurchase(this, "addFundsCallback", getActivity(), amount, mPromotionCode, BellalinApplication.User.Token.Value, billDirect);
			
		}
		
	}
	
	/**
	 * Returns false when the amount is at or below the account minimum; with a minimum of 5, an
	 * entry of "5" fails and "5.01" passes. mAmount must already hold a valid number.
	 */
	public boolean checkAddFunds(){
		
		boolean retVal = true;

		if (Float.valueOf(mAmount) <= BellalinApplication.User.AccountMinimumPurchaseAmount){
			
			retVal = false;
			
		}
		
		return retVal;
		
	}
	
	public void showMinimumPurchaseError(){
		
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getResources().getString(R.string.minimum_purchase_error));
        // At most two decimals, with rounding to the nearest, and no grouping separators.
        DecimalFormat df = new DecimalFormat("##.##");
        // Forces two decimals, so 5 prints as "5.00" and 12.5 as "12.50".
        df.setMinimumFractionDigits(2);
        String value = df.format(BellalinApplication.User.AccountMinimumPurchaseAmount);
        // Places the Currency symbol set by setCurrencyType straight before the amount.
        builder.setMessage(getResources().getString(R.string.purchase_amount_specified) + BellalinApplication.Currency + value);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
        	
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
		
	}
	
	  /**
	   * Web service callback to start a new payment/add credit.
	   * 
	   * @param _response
	   * @param _ex
	   */
	  public void addFundsCallback(final RequestPurchaseResponse _response, Exception _ex){

		 // Receives the purchase reply; an exception takes priority over any response content.
		 if (D)
		    Log.v(TAG, "Got request purchase response");
		  
		 // Dismissed first, so the progress dialog closes on every outcome.
		 mDialog.dismiss();

	    // Failures only show a short toast; the form stays as it was, so the user can try again.
	    if (_ex != null) {

	        // The toast is posted to the UI thread.
	        getActivity().runOnUiThread(new Runnable() {
	          @Override
	          public void run() {		          
	        	  
	        	  mAppContext.makeToast(getResources().getString(R.string.error_adding_funds));
	        	  
	          }
	          });

	    } else {

	    	// _response.Data is read without a check, so a reply with no data and no exception
	    	// throws here.
	    	String url = _response.Data.PaymentURL;
	    	
	    	// A missing URL means the service refused the purchase; its Message is shown instead.
	    	if (url == null){
	    		
	    		getActivity().runOnUiThread(new Runnable() {
		          @Override
		          public void run() {
			          AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			          builder.setTitle(getResources().getString(R.string.error));
			          builder.setMessage(_response.Message);
			          builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {			        	
			            @Override
			            public void onClick(DialogInterface dialog, int which) {
			                dialog.dismiss();
			            }
			          });
			          builder.create().show();
		          }
		          });

	    		
	    		
	    	} else {
	    	
	    		// Hands the URL to the host activity, which goes on to the payment page.
	    		mActivity.onAddFunds(url);
	    	
	    	}
	    	
	    }
	    

	  	
	  }
	
    // =========================================================================
    // Listener Methods
    // =========================================================================

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Check to make sure the activity has implemented the fragment's
		// listener
		try {
			// Fails early with a clear message if the host does not implement the listener.
			mListener = (AddFundsFragmentListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement AddFundsFragmentListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Clear the listener
		mListener = null;
	}
	
    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated to
     * the activity and other fragments contained in that activity.
     */
    public interface AddFundsFragmentListener {

		/**
		 * Retrieve payment URL
		 * @param _url
		 */
		public void onAddFunds(String _url);
	}


}
