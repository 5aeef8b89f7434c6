/*
 * Fetches locations and their machines and shows them in an ExpandableListView, with one group per
 * location name and that location's machines as children. onCreateView binds the list and calls
 * getRoomView, which opens an uncancelable progress dialog. It then asks
 * WebServicesClient.GetRoomView to call getRoomViewCallback by name. The callback closes the
 * dialog, then either shows an error toast or rebuilds the headers and name-to-machines map, binds
 * a LocationAdapter and expands the first group.
 */
package com.bellalin.fragment.Main;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.bellalin.R;
import com.bellalin.activity.main.MainActivity;
import com.bellalin.adapter.LocationAdapter;
import com.bellalin.application.BellalinApplication;
import com.bellalin.entities.Location;
import com.bellalin.entities.Machine;
import com.bellalin.web.WebServicesClient;
import com.bellalin.web.responses.RoomViewResponse;

import java.util.ArrayList;
import java.util.HashMap;

public class ViewMachinesFragment extends Fragment {

	private final static String TAG = "RoomViewFragment";
	private final static boolean D = true;
	
	private MainActivity mActivity;
	/**
	 * Static and shared by every instance; it is reassigned in each onCreateView.
	 */
	private static BellalinApplication mAppContext;
	private ExpandableListView mElvRoomView;
	private LocationAdapter mLocationAdapter;
	private ProgressDialog mDialog;
	private ArrayList<Machine> mMachines;
	
	private ArrayList<String> mLocationHeaders;
	private HashMap<String, ArrayList<Machine>> mMachineCollection;



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_view_machines, container, false);
		mAppContext = BellalinApplication.getAppContext();
		mActivity = (MainActivity) getActivity();
		initUi(rootView);
		// mActivity must be assigned before this call, since getRoomView uses it as the dialog and
		// request context.
		getRoomView();
		return rootView;
	}
	
	public void initUi(View _rootView){
		mElvRoomView = (ExpandableListView) _rootView.findViewById(R.id.evLocations);
	}
	
	public void getRoomView(){
		mDialog = ProgressDialog.show(mActivity, getResources().getString(R.string.please_wait), getResources().getString(R.string.getting_machine_locations), true, false);		
		WebServicesClient.GetRoomView(this, "getRoomViewCallback", mActivity, BellalinApplication.User.Token.Value);
	}
	
	
	// Called back by name from WebServicesClient.GetRoomView
	public void getRoomViewCallback(RoomViewResponse _response, Exception _ex){
		if (D) Log.v(TAG, "Got room view response");
		// Dismissed before branching, so the dialog closes on failure as well as on success.
		mDialog.dismiss();

		
		if (_ex != null){
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mAppContext.makeToast(getResources().getString(R.string.unable_to_retrieve_machine_locations));			
				}
			});
		}else{
			// Both structures are rebuilt on every successful response, so nothing from an earlier
			// load remains.
			mLocationHeaders = new ArrayList<String>();
			mMachineCollection = new HashMap<String, ArrayList<Machine>>();
			for (Location location : _response.Data){
				mLocationHeaders.add(location.Name);
				// Keyed by name, so a repeated name overwrites the earlier list. Locations "A"
				// with m1 and "A" with m2 give headers [A, A] and map A→[m2], so both groups show
				// m2.
				mMachineCollection.put(location.Name, location.MachineList);
			}
			mLocationAdapter = new LocationAdapter(getActivity(), R.layout.expandable_list_header, mLocationHeaders, mMachineCollection);
			mElvRoomView.setAdapter(mLocationAdapter);	    
			// Opens the first location so its machines are visible without a tap.
			mElvRoomView.expandGroup(0);
		}
	}
}
