/*
 * Shows the signed-in account's name and balance and flags a low balance. It also routes the user
 * to adding funds, using machines, room view or logout. Building the view draws the stored
 * BellalinApplication.User.AccountBalance at once, then a ReconcileCards reply replaces it with
 * the server's figure and rechecks the low-balance threshold. Adding funds starts AddFundsActivity
 * with PAYMENT_REQUESTED, and on return the balance is redrawn from the shared User.AccountBalance
 * rather than from the result intent. Tapping the account name asks whether to log out; logging
 * out clears stored credentials and returns to LoginActivity.
 */
package com.bellalin.fragment.Main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellalin.R;
import com.bellalin.activity.AddFundsActivity;
import com.bellalin.activity.LoginActivity;
import com.bellalin.activity.main.MainActivity;
import com.bellalin.application.BellalinApplication;
import com.bellalin.web.WebServicesClient;
import com.bellalin.web.responses.ReconcileCardsResponse;

import java.text.DecimalFormat;

public class HomeFragment extends Fragment
{
	private static final String TAG = "HomeFragment";
	private static final boolean D = true;
	
	private static BellalinApplication mAppContext;
	
	private LinearLayout mllUseMachines;
	private TextView mTvEmail, mTvBalance;
	private Button mBtnAddFunds, mBtnLowBalance, mBtnViewMachines;
	private MainActivity mActivity;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.fragment_home, container, false);
		mAppContext = BellalinApplication.getAppContext();
		mActivity = (MainActivity) getActivity();

		// Initialize UI
		initUi(rootView);

		WebServicesClient.ReconcileCards(this, "reconcileCardsCallback", getActivity(), BellalinApplication.User.Token.Value);

		return rootView;
	}

	// #####################################################
	// Initialize UI
	// #####################################################
	
	public void initUi(View _rootView)
	{
		// BellalinApplication.User must already be filled in. Its cached balance is drawn before
		// the network reply, so the screen shows a figure while the request is pending.
		mTvEmail = (TextView)_rootView.findViewById(R.id.tvEmail);
		mTvBalance = (TextView)_rootView.findViewById(R.id.tvBalance);
		
		mTvEmail.setText(BellalinApplication.User.AccountName);
		mTvEmail.setOnClickListener(onEmailClick);
		
		// mBtnLowBalance and mTvBalance must be bound before setBalance and checkBalance run
		// below, since both write to them.
		mBtnLowBalance = (Button)_rootView.findViewById(R.id.ivLowBalance);
		setBalance(BellalinApplication.User.AccountBalance);
		
		checkBalance();

		mBtnAddFunds = (Button)_rootView.findViewById(R.id.btnAddFunds);
		
		mBtnViewMachines = (Button) _rootView.findViewById(R.id.btnViewMachines);
		mBtnViewMachines.setOnClickListener(onViewMachinesClick);

		// Hide room view button if room view is unavailable
		if (!BellalinApplication.User.IsRoomViewAvailable)
		{
			// GONE rather than INVISIBLE, so the hidden button takes no space in the layout.
			mBtnViewMachines.setVisibility(View.GONE);
		}

		mBtnAddFunds.setOnClickListener(onAddFundsClick);
		
		mllUseMachines = (LinearLayout)_rootView.findViewById(R.id.llUseMachines);
		mllUseMachines.setOnClickListener(onUseMachinesClick);
	}


	// Show the low balance indicator when the balance is at or below the threshold
	public void checkBalance()
	{
			// The comparison is inclusive: with an indicator of 5.00, a balance of exactly 5.00
			// still shows the warning, while 5.01 hides it.
			if (BellalinApplication.User.AccountBalance <= BellalinApplication.User.AccountLowBalanceIndicator)
			{
				mBtnLowBalance.setVisibility(View.VISIBLE);
			}
			else
			{
				mBtnLowBalance.setVisibility(View.GONE);
			}
	}

	
	public void reconcileCardsCallback(ReconcileCardsResponse _response, Exception _ex) 
	{
		Log.v(TAG, "Got reconcile response");

		if (_ex != null) 
		{
			// Alert user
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
			// The label is drawn from the reply. The shared value must then be stored before
			// checkBalance runs, because checkBalance reads BellalinApplication.User and not the
			// reply.
			setBalance(_response.Data.AccountBalance);
			
			BellalinApplication.User.AccountBalance = _response.Data.AccountBalance;
			checkBalance();
		}
	}

	View.OnClickListener onAddFundsClick = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			addFunds();
		}
	};

	View.OnClickListener onEmailClick = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			promptLogout();
		}
	};

	View.OnClickListener onUseMachinesClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Both navigation buttons hand the work to MainActivity through mActivity.
			mActivity.navMachines_clicked(v);
		}
	};

	View.OnClickListener onViewMachinesClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			mActivity.onViewRoom();
		}
	};

	public void promptLogout()
	{
		AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
		b.setTitle(getResources().getString(R.string.logout));
		b.setMessage(getResources().getString(R.string.are_you_sure_logout));
		// Only the positive button logs out; the negative one just closes the dialog.
		b.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				logout();
			}
		});

		b.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				dialog.dismiss();
			}
		});
		b.create().show();
	}

	public void logout() {
		// Delete stored credentials
		BellalinApplication.deleteUserCredentials();

		// Return to login
		Intent i = new Intent(getActivity(), LoginActivity.class);
		startActivity(i);
		// Finishing the host activity after starting LoginActivity takes the main screen off the
		// back stack, so Back does not return to it.
		getActivity().finish();
	}

	// #####################################################
	// Handle activity results
	// #####################################################
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Both outcomes redraw the balance from BellalinApplication.User.AccountBalance and not
		// from the result intent. Only RESULT_OK also rechecks the low-balance indicator.
		if (requestCode == BellalinApplication.PAYMENT_REQUESTED)
		{
			// Payment result
			if (resultCode == Activity.RESULT_OK)
			{
				setBalance(BellalinApplication.User.AccountBalance);
				checkBalance();
			}

			if (resultCode == Activity.RESULT_CANCELED)
			{
				mAppContext.makeToast(getResources().getString(R.string.payment_canceled));

				setBalance(BellalinApplication.User.AccountBalance);
			}
		}
	}

	/**
	 * The pattern allows at most two decimals and setMinimumFractionDigits forces two, so 5
	 * becomes "5.00", 12.5 becomes "12.50" and 3.456 rounds to "3.46".
	 * BellalinApplication.Currency is then prefixed with no space between.
	 */
	private void setBalance(float _balance) {
		DecimalFormat df = new DecimalFormat("##.##");
		df.setMinimumFractionDigits(2);

		String balance = df.format(_balance);

		mTvBalance.setText(BellalinApplication.Currency + balance);

		return;
	}

	// #####################################################
	// Start Add Funds
	// #####################################################

	public void addFunds()
	{
		Intent i = new Intent(getActivity(), AddFundsActivity.class);
		// This request code is how onActivityResult above recognises the payment result.
		startActivityForResult(i, BellalinApplication.PAYMENT_REQUESTED);
		
		return;
	}

	// #####################################################
	// Interface to reference MainActivity
	// #####################################################

	public interface HomeFragmentListener
	{
		public void onHomeSelection();
		public void onViewRoom();
	}

	private HomeFragmentListener mListener;

	@Override
	public void onAttach(Activity activity) 
	{
		super.onAttach(activity);
		try 
		{
			// Attaching to an activity that does not implement HomeFragmentListener fails at once
			// with a ClassCastException naming that activity.
			mListener = (HomeFragmentListener) activity;
		} 
		catch (ClassCastException e)
		{
			throw new ClassCastException(activity.toString() + " must implement HomeFragmentListener");
		}
	}

	@Override
	public void onDetach() 
	{
		super.onDetach();
		mListener = null;
	}
}
