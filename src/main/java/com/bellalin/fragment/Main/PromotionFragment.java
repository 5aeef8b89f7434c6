/*
 * Shows promotions fetched from the web service and hands a tapped one to
 * MainActivity.onPromotionSelection. Both view creation and the update button call
 * updatePromotions. That method opens a progress dialog the user cannot cancel and asks
 * WebServicesClient.GetPromotionList to call getPromotionsCallback by name. The callback closes
 * the dialog, then either shows an error toast or binds a PromotionAdapter over the returned list.
 * The mPromotions field links that callback and the item click listener.
 */
package com.bellalin.fragment.Main;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.bellalin.R;
import com.bellalin.activity.main.MainActivity;
import com.bellalin.adapter.PromotionAdapter;
import com.bellalin.application.BellalinApplication;
import com.bellalin.entities.Promotion;
import com.bellalin.web.WebServicesClient;
import com.bellalin.web.responses.GetPromotionsResponse;

import java.util.ArrayList;

public class PromotionFragment extends Fragment {

	private final static String TAG = "PromotionFragment";
	private final static boolean D = true;

	// Interface to facilitate communication between this fragment and its parent Activity
    private PromotionFragmentListener mListener;
    public interface PromotionFragmentListener {
        public void onPromotionSelection(Promotion _promotion);
    }
	
	private MainActivity mActivity;
	/**
	 * Static and shared by every instance; it is reassigned in each onCreateView.
	 */
	private static BellalinApplication mAppContext;	
	private Button mBtnUpdate;
	private ListView mLvPromotions;
	private ArrayList<Promotion> mPromotions;
	private ProgressDialog mDialog;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_promotion, container, false);
		mAppContext = BellalinApplication.getAppContext();
		mActivity = (MainActivity) getActivity();
		initUi(rootView);
		// Fetches at once so the list fills without a tap. The ListView is looked up later in the
		// callback, through the activity's view hierarchy.
		updatePromotions();
		return rootView;
	}

	public void initUi(View _rootView){
		mBtnUpdate = (Button) _rootView.findViewById(R.id.btnUpdate);
		mBtnUpdate.setOnClickListener(onUpdateClick);
	}
	
	View.OnClickListener onUpdateClick = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			updatePromotions();
		}};	
		
	AdapterView.OnItemClickListener promotionClicked = new AdapterView.OnItemClickListener() {
	    @Override
	    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		    if(D) Log.v(TAG,"pos: " + position);
		    // The row position indexes mPromotions, the same list handed to the adapter, so row n
		    // selects element n.
		    mActivity.onPromotionSelection(mPromotions.get(position));
        }
    };
	
	// Called back by name from WebServicesClient.GetPromotionList
	public void getPromotionsCallback(GetPromotionsResponse _response, Exception _ex){
		if (D) Log.v(TAG, "Got promotion response");	
		// Dismissed before branching, so the dialog closes on both failure and success.
		mDialog.dismiss();
		if (_ex != null){
			// The error toast is posted to the UI thread, so it shows whichever thread delivers
			// the callback.
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mAppContext.makeToast(getResources().getString(R.string.unable_to_retrieve_promotions));			
				}
			});
		}else{
			mPromotions = _response.Data;
			mLvPromotions = (ListView) getActivity().findViewById(R.id.lvPromotions);
			// A null Data list shows no toast and leaves any earlier adapter in place.
			if (mPromotions != null){
				PromotionAdapter promotionAdapter = new PromotionAdapter(getActivity(), R.layout.promotion_row, mPromotions);
				mLvPromotions.setAdapter(promotionAdapter);	
				mLvPromotions.setOnItemClickListener(promotionClicked);	
			}
		}
	}
	
	public void updatePromotions(){
		// Indeterminate and not cancelable, so only the callback's dismiss closes it. A second
		// call replaces mDialog.
		mDialog = ProgressDialog.show(getActivity(), getResources().getString(R.string.please_wait), getResources().getString(R.string.fetching_promotions), true, false);
		// Reads the logged-in user's token, so BellalinApplication.User and its Token must be set
		// before this runs.
		WebServicesClient.GetPromotionList(this, "getPromotionsCallback", getActivity(), BellalinApplication.User.Token.Value);
	}
	
	
	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (PromotionFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement PromotionFragmentListener");
        }
    }
	    
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }
	    
}
