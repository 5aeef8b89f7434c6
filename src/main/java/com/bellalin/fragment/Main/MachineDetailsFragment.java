/*
 * Shows the Machine stored in BellalinApplication.Machine and lets the user either cancel or go on
 * to use it; MainActivity handles both choices. When the machine's status is CARDPRESENT or
 * UNKNOWN, the use button is drawn as pressed and made unclickable. checkBalance compares the
 * shared account balance with the machine's suggested low credit amount.
 */
package com.bellalin.fragment.Main;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bellalin.R;
import com.bellalin.activity.main.MainActivity;
import com.bellalin.application.BellalinApplication;
import com.bellalin.entities.Machine;

public class MachineDetailsFragment extends Fragment
{
	private static final String TAG = "MachineDetailsFragment";
	private static final boolean D = true;
	
	private static BellalinApplication mAppContext;
	private LayoutInflater mInflater;
	private ViewGroup mContainer;
	private Bundle mSavedInstanceState;
	
	private MainActivity mActivity;
	
	private TextView mTvMachineName, mTvMachineStatus, mTvMachineCycleTime;
	private Button mBtnCancel, mBtnUseMachine;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		mAppContext = BellalinApplication.getAppContext();
		mActivity = ((MainActivity)getActivity());
	
		// Inflate the layout for this fragment
	    View rootView = inflater.inflate(R.layout.fragment_machine_details, container, false);
	   
	    initUi(rootView);
	    
	    return rootView;
	}
	
	//On create view
	public void initUi(View _rootView)
	{		
		mTvMachineName = (TextView)_rootView.findViewById(R.id.tvMachineName);
		mTvMachineStatus = (TextView)_rootView.findViewById(R.id.tvStatus);
		mTvMachineCycleTime = (TextView)_rootView.findViewById(R.id.tvCycleTime);
		
		// BellalinApplication.Machine must be set before this view is created, because its fields
		// are read here directly.
		Machine machine = BellalinApplication.Machine;
		
		mTvMachineName.setText(machine.Name);
		mTvMachineStatus.setText(machine.StatusText);
		// The cycle time is blanked with a single space and is not filled from the machine.
		mTvMachineCycleTime.setText(" ");
		
		mBtnCancel = (Button)_rootView.findViewById(R.id.btnCancel);
		mBtnUseMachine = (Button)_rootView.findViewById(R.id.btnUseMachine);
		
		mBtnCancel.setOnClickListener(onCancelClick);
		mBtnUseMachine.setOnClickListener(onUseMachineClick);
		
		// For these two statuses the button gets the pressed drawable and stops taking clicks,
		// although it is not disabled. Every other status leaves it usable.
		if(machine.Status == Machine.CARDPRESENT || machine.Status == Machine.UNKNOWN )
		{
			// Disable the use button for these statuses
			
			mBtnUseMachine.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_pressed));
			mBtnUseMachine.setClickable(false);
		}		
	}
	
	View.OnClickListener onCancelClick = new View.OnClickListener() 
	{		
		@Override
		public void onClick(View arg0) 
		{
			mActivity.onMachineCancel();			
		}
	};
	
	View.OnClickListener onUseMachineClick = new View.OnClickListener() 
	{		
		@Override
		public void onClick(View arg0) 
		{
			mActivity.onUseMachine();
		}
	};
	
	public boolean checkBalance()
	{
		boolean retVal = true;
				
		// The test is strict: a balance of 2.00 against a suggested amount of 2.00 returns true,
		// while 1.99 returns false.
		if(BellalinApplication.User.AccountBalance < BellalinApplication.Machine.LowSuggestedCreditAmount)
		{
			retVal = false;
		}
		
		return retVal;
	}
	
								
	// #####################################################
	// Interface to reference MainActivity
	// #####################################################

	public interface MachineFragmentListener
	{		
		public void onUseMachine();
		public void onMachineCancel();
	}

	private MachineFragmentListener mListener;

	@Override
	public void onAttach(Activity activity) 
	{
		super.onAttach(activity);
		try 
		{
			// A host activity that does not implement MachineFragmentListener fails attachment
			// with a ClassCastException.
			mListener = (MachineFragmentListener) activity;
		} 
		catch (ClassCastException e)
		{
			throw new ClassCastException(activity.toString()
					+ " must implement MachineFragmentListener");
		}
	}

	@Override
	public void onDetach() 
	{
		super.onDetach();
		mListener = null;
	}
}
