/*
 * Shows the payment page in a WebView and watches its redirects to detect a finished payment.
 * onCreateView takes the address from BellalinApplication.PaymentURL, and initUi sets up cookies,
 * JavaScript and a progress dialog before loading it. When the page redirects to the completion
 * address, the fragment hides the page, shows a progress dialog and asks GetUser for fresh account
 * data. getUserCallback copies the new balance into the shared user and finishes the activity with
 * RESULT_OK, while Cancel finishes it with RESULT_CANCELED.
 */
package com.bellalin.fragment.AddFunds;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.bellalin.R;
import com.bellalin.activity.AddFundsActivity;
import com.bellalin.application.BellalinApplication;
import com.bellalin.entities.User;
import com.bellalin.web.WebServicesClient;
import com.bellalin.web.responses.AuthenticateUserResponse;

public class AddFundsWebViewFragment extends Fragment {

	private static final String TAG = "AddFundsWebViewFragment"; // TAG for logging
	private static final boolean D = true; // true to enable logging
	
	private static BellalinApplication mAppContext;
	
	private AddFundsWebViewFragmentListener mListener; // the listener object
	
	private Button mBtnDone;
	private Button mBtnCancel;
	
	/**
	 * Copied once from the shared PaymentURL, which must already be set when the view is built.
	 */
	private String mUrl;
	
	private WebView mWebView;
	
	private ProgressDialog mDialog;
	
	/**
	 * Keeps a reference to the fragment itself, so code inside the anonymous WebViewClient, where
	 * this refers to the client, can pass the fragment as the callback target.
	 */
	private Fragment mContext = this;
	
	/**
	 * The cast requires the host to be AddFundsActivity.
	 */
	private AddFundsActivity mActivity;
	
    // =========================================================================
    // Fragment and View Methods
    // =========================================================================
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		mAppContext = BellalinApplication.getAppContext();
		
		mActivity = (AddFundsActivity) getActivity();
		
		mUrl = BellalinApplication.PaymentURL;

		View rootView = inflater.inflate(R.layout.fragment_add_funds_webview,
				container, false);

		// initUi starts loading the page, so mUrl has to be read before it is called.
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
	@SuppressLint("SetJavaScriptEnabled")
	public void initUi(View _rootView) {
		
		mBtnDone = (Button) _rootView.findViewById(R.id.btnDone);
		mBtnCancel = (Button) _rootView.findViewById(R.id.btnCancel);
		
		mWebView = (WebView) _rootView.findViewById(R.id.wvAddFunds);
		WebSettings webSettings = mWebView.getSettings();
		// Cookies are turned on so the payment site can keep its session across redirects.
		CookieManager.getInstance().setAcceptCookie(true);
		
		// Shown straight away, before any page starts, and reused for every page load.
		final ProgressDialog pd = ProgressDialog.show(getActivity(), getResources().getString(R.string.loading), getResources().getString(R.string.loading_page), true);
		
		// Must be set before loadUrl so that the first page and every redirect go through this
		// client.
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
		    public void onPageStarted(WebView view, String url, Bitmap favicon) {
		        // Reshows the same dialog on each new page within the payment flow.
		        pd.show();
		    }
		   
		    @Override
		    public void onPageFinished(WebView view, String url) {
		        pd.dismiss();
		    }

		    // Runs for each navigation the page makes, and is the only place where completion is
		    // detected.
		    @Override
		    public boolean shouldOverrideUrlLoading(WebView view, String url) {
		        Log.d("My Webview", url);
		         
		        // The payment page redirects here once the payment is complete
		        if (url.contains("bellalin://paypalcomplete")) {
		        	mAppContext.makeToast(getResources().getString(R.string.funds_added));
		        	// Hiding the page and Cancel stops further input while the user data is
		        	// refreshed.
		        	mWebView.setVisibility(View.GONE);
		        	mBtnCancel.setVisibility(View.GONE);
		            // Not cancelable, so it stays up until getUserCallback dismisses it.
		            mDialog = ProgressDialog.show(getActivity(), getResources().getString(R.string.please_wait), getResources().getString(R.string.contacting_payment_service), true, false);
		            // Passes mContext as the callback target and names getUserCallback by string,
		            // so that method name must not change.
		            WebServicesClient.GetUser(mContext, "getUserCallback", getActivity(), BellalinApplication.User.AppUserId, BellalinApplication.User.Token.Value);
		            // Returning true stops the WebView from trying to load the completion address
		            // itself.
		            return true;
		        } 
		        // Any other address loads normally inside the WebView.
		        return false;
		    }
		});
		
		// Set before loadUrl, so the payment page runs with JavaScript from its first load.
		webSettings.setJavaScriptEnabled(true);
		
		mWebView.loadUrl(mUrl);
		// Set up onclicks
		mBtnCancel.setOnClickListener(onCancelClick);

		
	}
	
	/**
	 * Reports RESULT_CANCELED, so the caller can tell an abandoned payment from a completed one.
	 */
	View.OnClickListener onCancelClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			getActivity().setResult(Activity.RESULT_CANCELED);
			getActivity().finish();
		}		
	};
	
	  /**
	   * Web service callback with the updated user information.
	   * 
	   * @param _response
	   * @param _ex
	   */
	  public void getUserCallback(final AuthenticateUserResponse _response, Exception _ex){

		 // Receives the refreshed user after a completed payment.
		 if (D)
		    Log.v(TAG, "Got user response");
		  
		 // Closes the progress dialog opened when completion was detected, before any outcome is
		 // handled.
		 mDialog.dismiss();

	    // On failure a toast is shown and the activity stays open, with the page and Cancel still
	    // hidden.
	    if (_ex != null) {

	        getActivity().runOnUiThread(new Runnable() {
	          @Override
	          public void run() {		          
	        	  
	        	  mAppContext.makeToast(getResources().getString(R.string.error_updating_user_information));
	        	  
	          }
	          });

	    } else {

	    	// When Data is null nothing further happens, so the activity stays on this screen.
	    	if (_response.Data != null){
	    	 
	    		User user = _response.Data;
	    		
	    		// Only the balance is copied into the shared user; its token and other fields stay
	    		// unchanged.
	    		BellalinApplication.User.AccountBalance = user.AccountBalance;
	    		
	    		// RESULT_OK tells the caller that funds were added and that the balance is
	    		// current.
	    		getActivity().setResult(Activity.RESULT_OK);
				getActivity().finish();
	    		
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
			// Fails early if the host activity does not implement the listener.
			mListener = (AddFundsWebViewFragmentListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement AddFundsWebViewFragmentListener");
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
    public interface AddFundsWebViewFragmentListener {

		/**
		 * Add funds complete, finish the activity.
		 */
		public void onAddFundsDone();

	}


}
