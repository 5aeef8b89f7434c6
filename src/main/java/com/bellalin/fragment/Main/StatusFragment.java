/*
 * Shows laundry machine status fetched from the web service in a ListView. Both view creation and
 * the update button call updateLaundryStatus. That method opens an uncancelable progress dialog
 * and asks WebServicesClient.GetLaundryStatus to call getLaundryStatusCallback by name. The
 * callback closes the dialog and either shows an error toast or binds a MachineAdapter, which
 * receives this fragment along with the machine list. On success, deleteMachineCallback runs the
 * status fetch again, so the list reloads.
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
import com.bellalin.adapter.MachineAdapter;
import com.bellalin.application.BellalinApplication;
import com.bellalin.entities.Machine;
import com.bellalin.web.WebServicesClient;
import com.bellalin.web.responses.GetLaundryStatusResponse;

import java.util.ArrayList;

public class StatusFragment extends Fragment {

	private final static String TAG = "StatusFragment";
	private final static boolean D = true;

	// Interface to facilitate communication between this fragment and its parent Activity
    private StatusFragmentListener mListener;
    public interface StatusFragmentListener {
        public void onStatusSelection();
    }
	
	private MainActivity mActivity;
	/**
	 * Static and shared by every instance; it is reassigned in each onCreateView.
	 */
	private static BellalinApplication mAppContext;
	
	private Button mBtnUpdate;
	private ListView mLvLaundryStatus;
	private ArrayList<Machine> mMachines;	
	private ProgressDialog mDialog;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_status, container, false);
		mAppContext = BellalinApplication.getAppContext();
		mActivity = (MainActivity) getActivity();
		initUi(rootView);
		// Fetches right away. The callback later looks up lvLaundryStatus through the activity, so
		// the view must be attached by then.
		updateLaundryStatus();
		return rootView;
	}

	public void initUi(View _rootView){
		mBtnUpdate = (Button) _rootView.findViewById(R.id.btnUpdate);
		mBtnUpdate.setOnClickListener(onUpdateClick);
	}
	
	View.OnClickListener onUpdateClick = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			updateLaundryStatus();
		}};

	public void updateLaundryStatus(){
		// Indeterminate and not cancelable; only getLaundryStatusCallback dismisses it.
		mDialog = ProgressDialog.show(getActivity(), getResources().getString(R.string.please_wait), getResources().getString(R.string.getting_laundry_status), true, false);		
		// The user's token must already be set in BellalinApplication.User.
		WebServicesClient.GetLaundryStatus(this, "getLaundryStatusCallback", getActivity(), BellalinApplication.User.Token.Value);
	}
	
	AdapterView.OnItemClickListener machineClicked = new AdapterView.OnItemClickListener() {
	    @Override
	    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		    // A tapped row only logs its position.
		    if(D) Log.v(TAG,"pos: " + position);
        }
    };

	
	// Called back by name from WebServicesClient.GetLaundryStatus
	public void getLaundryStatusCallback(GetLaundryStatusResponse _response, Exception _ex){
		if (D) Log.v(TAG, "Got laundry status response");	
		// Dismissed first, so the dialog closes on both paths.
		mDialog.dismiss();
		if (_ex != null){
			// The error toast is posted to the UI thread.
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mAppContext.makeToast(getResources().getString(R.string.unable_to_retrieve_laundry_status));			
				}
			});
		}else{
			mMachines = _response.Data;
			mLvLaundryStatus = (ListView) getActivity().findViewById(R.id.lvLaundryStatus);
			// The fragment itself is passed to the adapter along with the list and row layout.
			MachineAdapter machineAdapter = new MachineAdapter(getActivity(), this, R.layout.machine_row, mMachines);
			mLvLaundryStatus.setAdapter(machineAdapter);
			mLvLaundryStatus.setOnItemClickListener(machineClicked);
		}
	}
	
	/**
	 * Opens no dialog of its own. On success it starts a fresh status fetch, which shows a new
	 * dialog and rebinds the list with a new adapter.
	 */
	public void deleteMachineCallback(GetLaundryStatusResponse _response, Exception _ex){
		if (D) Log.v(TAG, "Got delete machine callback");	
		if (_ex != null){
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mAppContext.makeToast(getResources().getString(R.string.unable_to_delete_machine));			
				}
			});
		}else{
			// Reloads so the list matches the server after the change.
			updateLaundryStatus();
		}
	}
	
	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (StatusFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement StatusFragmentListener");
        }
    }
	    
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }
}
