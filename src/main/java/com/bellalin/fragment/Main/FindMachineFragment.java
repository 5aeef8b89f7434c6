/*
 * Lets the user identify a machine by an eight-character number, either typed in or read by
 * QrCodeActivity, and hands the found Machine to MainActivity. Creating the view also starts a
 * ReconcileCards request, and its reply updates BellalinApplication.User.AccountBalance. Pressing
 * the use button runs attemptFindMachine, which checks the text, shows a blocking progress dialog
 * and requests the machine details. getMachineInfoCallback then closes that dialog and either
 * shows a failure toast or calls mActivity.onFindMachine. A scan only fills the text field, so the
 * user still presses the use button to look the machine up.
 */
package com.bellalin.fragment.Main;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.bellalin.R;
import com.bellalin.activity.QrCodeActivity;
import com.bellalin.activity.main.MainActivity;
import com.bellalin.application.BellalinApplication;
import com.bellalin.entities.Machine;
import com.bellalin.util.AlertDialogManager;
import com.bellalin.web.WebServicesClient;
import com.bellalin.web.responses.GetMachineInfoResponse;
import com.bellalin.web.responses.ReconcileCardsResponse;

public class FindMachineFragment extends Fragment
{
	private static final String TAG = "FindMachineFragment";
	private static final boolean D = true;
	
	/**
	 * Request code for QrCodeActivity; onActivityResult matches on this same constant.
	 */
	private static final int ZBAR_QR_SCANNER_REQUEST = 0;
	
	private static BellalinApplication mAppContext;
	private FindMachineFragment mContext;
	private LayoutInflater mInflater;
	private ViewGroup mContainer;
	private Bundle mSavedInstanceState;
	
	private MainActivity mActivity;
	
	private EditText mEtMachineNumber;
	private Button mBtnScanQrCode, mBtnUseMachine;
	
	/**
	 * Created in attemptFindMachine and dismissed in getMachineInfoCallback, so the callback
	 * relies on attemptFindMachine having sent the request.
	 */
	private ProgressDialog mDialog;
	private String mMachineNumber;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		mAppContext = BellalinApplication.getAppContext();
		mActivity = ((MainActivity)getActivity());
	
		// Inflate the layout for this fragment
	    View rootView = inflater.inflate(R.layout.fragment_find_machines, container, false);
	   
	    initUi(rootView);
	    
	    // Refreshes the shared account balance each time the view is built; the string names
	    // reconcileCardsCallback below, which handles the reply.
	    WebServicesClient.ReconcileCards(this, "reconcileCardsCallback", getActivity(), BellalinApplication.User.Token.Value);
	    
	    return rootView;
	}
	
	//On create view
	public void initUi(View _rootView)
	{		
		mEtMachineNumber = (EditText)_rootView.findViewById(R.id.etMachineNumber);
		mEtMachineNumber.setText("");
						
		mBtnScanQrCode = (Button)_rootView.findViewById(R.id.btnScanQrCode);
		mBtnUseMachine = (Button)_rootView.findViewById(R.id.btnUseMachine);
		
		mBtnUseMachine.setOnClickListener(onUseMachineClick);
		mBtnScanQrCode.setOnClickListener(onScanQrClick);
	}
	
	private boolean showMachines = false;
	
	/**
	 * On error only a toast is shown and the stored balance stays as it was. On success the
	 * balance is written to BellalinApplication.User for other screens, and nothing on this screen
	 * is redrawn.
	 */
	public void reconcileCardsCallback(ReconcileCardsResponse _response, Exception _ex) 
	{
		Log.v(TAG, "Got reconcile response");
		if (_ex != null)
		{
			// The toast is posted through runOnUiThread rather than shown directly, so the code
			// does not assume this callback runs on the UI thread.
			getActivity().runOnUiThread(new Runnable() 
			{
				@Override
				public void run() 
				{
					mAppContext.makeToast(getResources().getString(R.string.unable_to_retrieve_balance));
				}
			});
		}
		else		
		{
			BellalinApplication.User.AccountBalance = _response.Data.AccountBalance;
		}
	}
	
	
	
	View.OnClickListener onScanQrClick = new View.OnClickListener() 
	{		
		@Override
		public void onClick(View arg0) 
		{
			scanQrCode();
		}
	};
	
	View.OnClickListener onUseMachineClick = new View.OnClickListener() 
	{		
		@Override
		public void onClick(View arg0) 
		{
			attemptFindMachine();
		}
	};
	
	public void attemptFindMachine()
	{
		mMachineNumber = mEtMachineNumber.getText().toString();
		boolean proceed = true;
		
		// Checking stops at the first problem: empty text asks for a number, otherwise the text
		// must be exactly 8 characters with no space. So "12345678" passes, while "1234 567" (8
		// characters with a space) and "1234567" (7) are rejected.
		if(TextUtils.isEmpty(mMachineNumber))
		{			
			mAppContext.makeToast(getResources().getString(R.string.please_enter_machine_number));
			proceed = false;
		}
		else if(mMachineNumber.length() != 8 || mMachineNumber.contains(" ") )
		{
			mAppContext.makeToast(getResources().getString(R.string.invalid_machine_number));			
			proceed = false;
		}
		
		if(proceed)
		{
			// The dialog is indeterminate and not cancelable, so the screen stays blocked until
			// getMachineInfoCallback dismisses it.
			mDialog = ProgressDialog.show(getActivity(), getResources().getString(R.string.please_wait), getResources().getString(R.string.getting_machine_details), true, false);										
			WebServicesClient.GetMachineInfo(this, "getMachineInfoCallback", getActivity(), mMachineNumber, BellalinApplication.User.Token.Value);
		}
	}

	public void getMachineInfoCallback(GetMachineInfoResponse _response,
			Exception _ex) 
	{
		Log.v(TAG, "Got machine info response");
		
		// The dialog is dismissed before the outcome is checked, so it closes on every path.
		mDialog.dismiss();

		if (_ex != null)
		{
			// Alert user
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mAppContext
							.makeToast(getResources().getString(R.string.unable_to_find_machine));
				}
			});
		}
		else
		{
			// A reply can come back without an exception yet still report failure; its Message is
			// shown as is.
			if(!_response.Success)
			{
				// Alert user
				getActivity().runOnUiThread(new Runnable()
				{
					@Override
					public void run() 
					{
						mAppContext.makeToast(_response.Message);
					}
				});
			}
			else
			{
				Machine machine = _response.Data;
											
				mActivity.onFindMachine(machine);
			}
		}
	}
	
	public void scanQrCode()
	{		
		// When no camera feature is reported, the scanner is never started and a toast is shown
		// instead.
		if(isCameraAvailable())
		{			
			Intent intent = new Intent(getActivity(), QrCodeActivity.class);        	
	    	startActivityForResult(intent, ZBAR_QR_SCANNER_REQUEST);		
		}
		else 
		{
			// Alert user			
			mAppContext.makeToast(getResources().getString(R.string.rear_camera_unavailable));
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
    	// Other request codes are ignored, and so is a scan that did not return RESULT_OK.
    	switch (requestCode) 
    	{
			case ZBAR_QR_SCANNER_REQUEST:
				if (resultCode == Activity.RESULT_OK) 
				{
					// Scanning was successful
					String qrCode = data.getStringExtra("qr_code");
					// A non-empty code replaces the field's text but is not checked here;
					// attemptFindMachine checks it when the use button is pressed. A missing or
					// empty code shows an alert dialog instead.
					if(qrCode != null && !qrCode.isEmpty())
					{
						mEtMachineNumber.setText(qrCode);
					}
					else
					{
						AlertDialogManager.getInstance(getActivity()).ShowAlertDialog(getResources().getString(R.string.scan_error), getResources().getString(R.string.error_scanning_qr_code));
					}
				} 
				break;
		}
    }				
	
	/**
	 * PackageManager.FEATURE_CAMERA reports a back-facing camera, which matches the rear-camera
	 * message used when it is absent.
	 */
	private boolean isCameraAvailable() 
	{
	    return getActivity().getPackageManager().
	            hasSystemFeature(PackageManager.FEATURE_CAMERA);
	}
								
	// #####################################################
	// Interface to reference MainActivity
	// #####################################################

	public interface FindMachineFragmentListener
	{		
		public void onFindMachine(Machine _machine);
	}

	private FindMachineFragmentListener mListener;

	@Override
	public void onAttach(Activity activity) 
	{
		super.onAttach(activity);
		try 
		{
			// The host activity must implement FindMachineFragmentListener; otherwise attaching
			// fails with a ClassCastException that names the activity.
			mListener = (FindMachineFragmentListener) activity;
		} 
		catch (ClassCastException e)
		{
			throw new ClassCastException(activity.toString()
					+ " must implement FindMachineFragmentListener");
		}
	}

	@Override
	public void onDetach() 
	{
		super.onDetach();
		mListener = null;
	}
}
