/*
 * Binds the machines listed on the status screen. Each row shows the name, a pending or done state
 * or a countdown, and a button to remove that machine. Tapping the button stores the row position
 * in mRemovePos and opens a yes/no dialog. Yes takes the machine at that position through the
 * adapter and sends a removal request through WebServicesClient, with the StatusFragment as the
 * target of the reply. mRemovePos is shared by the two listeners, so the dialog always acts on the
 * row tapped last.
 */
package com.bellalin.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bellalin.R;
import com.bellalin.application.BellalinApplication;
import com.bellalin.entities.Machine;
import com.bellalin.fragment.Main.StatusFragment;
import com.bellalin.web.WebServicesClient;

import java.util.ArrayList;
import java.util.Calendar;

public class MachineAdapter extends ArrayAdapter<Machine> {
	private static final String TAG = "MachineAdapter";
	private static final boolean D = true;
	
	private Activity mActivity;
	private int mLayoutResourceId;
	private ArrayList<Machine> mMachines;
	private StatusFragment mCallback;
	/**
	 * This is written by onDeleteClick and read by dialogClickListener. It holds the position of
	 * the last row whose remove button was tapped.
	 */
	private int mRemovePos;
	
	/**
	 * A reference to this adapter, through which dialogClickListener calls getItem.
	 */
	private MachineAdapter mAdapter;

	public MachineAdapter(Activity _activity, StatusFragment _callback, int _layoutResourceId, ArrayList<Machine> _machineList) {
		super(_activity, _layoutResourceId, _machineList);
		
		this.mAdapter = this;
	
		this.mCallback = _callback;
		this.mActivity = _activity;
		this.mLayoutResourceId = _layoutResourceId;
		this.mMachines = _machineList;
	}
	
	static class ViewHolder
	{
		public TextView Name;
		public TextView TimeLeft;
		public ImageButton RemoveMachine;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder = null;
		// A view with no holder tag is inflated again rather than cast to ViewHolder.
		if (convertView == null || convertView.getTag() == null) {
			LayoutInflater inflater = LayoutInflater
					.from(this.mActivity);
			// Inflating against parent with attachToRoot false keeps the row's layout parameters
			// without adding it to the list twice.
			convertView = inflater.inflate(this.mLayoutResourceId,
					parent, false);
			holder = new ViewHolder();
			holder.Name = (TextView) convertView.findViewById(R.id.tvMachineName);
			holder.TimeLeft = (TextView) convertView.findViewById(R.id.tvTimeLeft);
			holder.RemoveMachine = (ImageButton) convertView.findViewById(R.id.ibDelete);
			
			convertView.setTag(holder);
		}
		else 
		{
			holder = (ViewHolder) convertView.getTag();
		} 
		
		
		Machine machine = this.mMachines.get(position);
		
		if(machine != null)
		{
			holder.Name.setText(machine.Name);
			
			
			machine.ConvertDate();
			
			Calendar endCal = Calendar.getInstance();
			endCal.setTime(machine.estCompletion);
			
			Time now = new Time();
			now.setToNow();
			
			Long timeLeft = endCal.getTimeInMillis() - now.toMillis(true);
			
			// CARDPRESENT is checked before the time. Any other status with no time left shows done.
			if(machine.Status == Machine.CARDPRESENT)
			{
				holder.TimeLeft.setText(this.mActivity.getString(R.string.pending));
				holder.TimeLeft.setTextColor(this.mActivity.getResources().getColor(R.color.Red));
				holder.RemoveMachine.setImageDrawable(this.mActivity.getResources().getDrawable(R.drawable.off));
			}
			else if(timeLeft <= 0)
			{
				holder.TimeLeft.setText(this.mActivity.getResources().getString(R.string.done));
				holder.TimeLeft.setTextColor(this.mActivity.getResources().getColor(R.color.Green));
				holder.RemoveMachine.setImageDrawable(this.mActivity.getResources().getDrawable(R.drawable.checked));
			}
			else
			{
				String timeRemaining = "";
			
				// The breakdown matches LocationAdapter's. For example, 125,000 ms gives 125 s and
				// 2 min with 5 s left over, so the row shows "02:05".
				long timeLeftSeconds = timeLeft / 1000;
				long timeLeftMinutes = timeLeftSeconds / 60;
				long timeLeftHours = timeLeftMinutes / 60;
				
				timeLeftSeconds = timeLeftSeconds % 60;
				
				if(timeLeftHours > 0)
				{
					timeRemaining = timeLeftHours + ":" + String.format("%02d", timeLeftMinutes % 60) + this.mActivity.getResources().getString(R.string.hours_remaining);
					// A recycled row gets back the plain colour and busy image of a new row.
					holder.TimeLeft.setTextColor(holder.Name.getTextColors());
					holder.RemoveMachine.setImageDrawable(this.mActivity.getResources().getDrawable(R.drawable.off));
				}
				else if(timeLeftMinutes > 0)
				{
					timeRemaining = String.format("%02d", timeLeftMinutes) + ":" + String.format("%02d", timeLeftSeconds);
					holder.TimeLeft.setTextColor(parent.getResources().getColor(R.color.Red));
					holder.RemoveMachine.setImageDrawable(this.mActivity.getResources().getDrawable(R.drawable.off));
				}
				else
				{
					timeRemaining = "00:" + String.format("%02d", timeLeftSeconds);
					holder.TimeLeft.setTextColor(parent.getResources().getColor(R.color.Red));
					holder.RemoveMachine.setImageDrawable(this.mActivity.getResources().getDrawable(R.drawable.off));
				}
				
				holder.TimeLeft.setText(timeRemaining);
			}
		}
		
		// One listener serves every row, so the row position travels on the button's tag. It is
		// set on every bind, so a reused button reports its current row.
		holder.RemoveMachine.setTag(position);
		holder.RemoveMachine.setOnClickListener(onDeleteClick);
		
		return convertView;
	}
	
	View.OnClickListener onDeleteClick = new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
	    	// Saved in a field because the dialog listener has no other way to learn which row was
	    	// tapped.
	    	mRemovePos = (Integer) v.getTag();
	    	if(D) Log.v(TAG, "delete clicked");
	    	
	    	AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
	    	builder.setMessage(mActivity.getResources().getString(R.string.remove_machine)).setPositiveButton(mActivity.getResources().getString(R.string.yes), dialogClickListener)
	    	    .setNegativeButton(mActivity.getResources().getString(R.string.no), dialogClickListener).show();
	    }
	};

	/**
	 * One listener serves both dialog buttons, and it tells them apart by which.
	 */
	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
	    @Override
	    public void onClick(DialogInterface dialog, int which) {
	        // Any value other than the positive or negative button falls through and does nothing.
	        switch (which){
	        case DialogInterface.BUTTON_POSITIVE:
	            //Yes button clicked
	        	
	        	Machine machine = mAdapter.getItem(mRemovePos);
	            // Requires BellalinApplication.User and its Token to be set. The result goes to
	            // the method named here on mCallback.
	            WebServicesClient.RemoveMachine(mCallback, "deleteMachineCallback", mActivity, machine.MachineInUseID, BellalinApplication.User.Token.Value);
	        	
	            // An AlertDialog button closes its dialog on its own, so this branch does not
	            // dismiss it.
	            break;

	        case DialogInterface.BUTTON_NEGATIVE:
	            //No button clicked
	            dialog.dismiss();
	            break;
	        }
	    }
	};
}
