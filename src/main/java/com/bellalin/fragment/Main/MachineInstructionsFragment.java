/*
 * Shows the selected machine's name and category and asks the server for a virtual card for that
 * machine as soon as the view is built. The Done button stays disabled until
 * createVirtualCardCallback receives a card that reports success. That card is kept in
 * mVirtualCard and passed to MainActivity.onMachineDone when Done is pressed. An exception or a
 * failed card leaves Done disabled and only shows a long toast.
 */
package com.bellalin.fragment.Main;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bellalin.R;
import com.bellalin.activity.main.MainActivity;
import com.bellalin.application.BellalinApplication;
import com.bellalin.entities.Machine;
import com.bellalin.entities.VirtualCard;
import com.bellalin.web.WebServicesClient;
import com.bellalin.web.responses.VirtualCardResponse;

public class MachineInstructionsFragment extends Fragment
{
	private static final String TAG = "MachineInstructionsFragment";
	private static final boolean D = true;
	
	private static BellalinApplication mAppContext;
	private LayoutInflater mInflater;
	private ViewGroup mContainer;
	private Bundle mSavedInstanceState;
	
	private MainActivity mActivity;
	
	private TextView mTvMachineType, mTvMachineName;
	private Button mBtnDone;
	
	/**
	 * Stays null until a successful card arrives. Done is enabled only at that point, so
	 * onMachineDone is only reached with a card whose Succeeded was true.
	 */
	private VirtualCard mVirtualCard;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		mAppContext = BellalinApplication.getAppContext();
		mActivity = ((MainActivity)getActivity());
	
		// Inflate the layout for this fragment
	    View rootView = inflater.inflate(R.layout.fragment_machine_instructions, container, false);
	   
	    initUi(rootView);
	    
	    return rootView;
	}
	
	//On create view
	public void initUi(View _rootView)
	{
		mTvMachineName = (TextView)_rootView.findViewById(R.id.tvMachineName);
		mTvMachineType = (TextView)_rootView.findViewById(R.id.tvType);
		
		Machine machine = BellalinApplication.Machine;
		
		mTvMachineName.setText(machine.Name);
		mTvMachineType.setText(machine.Category);
		
		mBtnDone = (Button)_rootView.findViewById(R.id.btnDone);		
		mBtnDone.setOnClickListener(onDoneClick);
		
		mBtnDone.setEnabled(false); // need virtual card before clicking done
		
		// Uses the MachineId of BellalinApplication.Machine, so the machine must be chosen before
		// this screen opens. The reply goes to createVirtualCardCallback, which is named here by
		// string.
		WebServicesClient.CreateVirtualCard(this, "createVirtualCardCallback", getActivity(), BellalinApplication.Machine.MachineId, BellalinApplication.User.Token.Value);
	}
	
	public void createVirtualCardCallback(VirtualCardResponse _response, Exception _ex) 
	{
		Log.v(TAG, "Got create virtual card response");
		
		// Failure takes one of two routes: the request throws an exception, or the reply's card
		// has Succeeded false. In the second case the toast shows the error string, a comma and
		// the card's FailureMessage.
		if (_ex != null)
		{
			// Alert user
			getActivity().runOnUiThread(new Runnable() 
			{
				@Override
				public void run() {
					mAppContext.makeLongToast(getResources().getString(R.string.unable_to_create_virtual_card));
				}
			});
		}
		else
		{			
			VirtualCard virtualCard = _response.Data;
			
			if(!virtualCard.Succeeded)
			{
				// Alert user
				mAppContext.makeLongToast(getResources().getString(R.string.error) + ", " + virtualCard.FailureMessage);
			}
			else
			{
				// The card is stored before Done is enabled, so a click always has a card to pass
				// on.
				mVirtualCard = virtualCard;
				mBtnDone.setEnabled(true);
			}
		}
	}
	
	View.OnClickListener onDoneClick = new View.OnClickListener() 
	{		
		@Override
		public void onClick(View arg0) 
		{
			mActivity.onMachineDone(mVirtualCard);			
		}
	};
		
								
	// #####################################################
	// Interface to reference MainActivity
	// #####################################################

	public interface MachineInstructionsFragmentListener
	{		
		public void onMachineDone(VirtualCard _virtualCard);
	}

	private MachineInstructionsFragmentListener mListener;

	@Override
	public void onAttach(Activity activity) 
	{
		super.onAttach(activity);
		try 
		{
			// Attachment fails with a ClassCastException if the host activity does not implement
			// MachineInstructionsFragmentListener.
			mListener = (MachineInstructionsFragmentListener) activity;
		} 
		catch (ClassCastException e)
		{
			throw new ClassCastException(activity.toString()
					+ " must implement MachineInstructionsFragmentListener");
		}
	}

	@Override
	public void onDetach() 
	{
		super.onDetach();
		mListener = null;
	}
}
