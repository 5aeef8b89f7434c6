/*
 * Feeds an expandable list of machines grouped under header strings. Each group is an entry of
 * mHeaders, and its children are the machine list stored under that header in mMachineCollection.
 * Group rows show the header and the number of children. Child rows show the machine name and a
 * state or countdown worked out from its completion time when the row is bound. The adapter holds
 * no timer, so the countdown text changes only when the list binds its rows again.
 */
package com.bellalin.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellalin.R;
import com.bellalin.entities.Machine;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class LocationAdapter extends BaseExpandableListAdapter {
	private Activity mActivity;
	
	private List<String> mHeaders;
	/**
	 * Every header in mHeaders must be a key here with a non-null list, or getChild and
	 * getChildrenCount throw a NullPointerException.
	 */
	private HashMap<String, ArrayList<Machine>> mMachineCollection;
	/**
	 * This layout must contain tvListheader and tvItemCount, which getGroupView fills.
	 */
	private int mGroupLayoutResourceId;
	
	public LocationAdapter(Activity _activity, int _groupLayoutResourceId, List<String> _headers, HashMap<String, ArrayList<Machine>> _machineCollection)
	{
		mActivity = _activity;
		mHeaders = _headers;
		mGroupLayoutResourceId = _groupLayoutResourceId;
		mMachineCollection = _machineCollection;
	}
	
	/**
	 * Keeps a child row's views on the row's tag, so a reused row skips the findViewById calls.
	 */
	static class ViewHolder
	{
		public TextView Name;
		public TextView TimeLeft;
		public ImageView Status;
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Finds the group's list by its header string, then takes the machine at childPosition.
		return this.mMachineCollection.get(this.mHeaders.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		// A view with no holder tag is inflated again rather than cast to ViewHolder.
		if (convertView == null || convertView.getTag() == null) {
			holder = new ViewHolder();

			LayoutInflater inflater = LayoutInflater
					.from(this.mActivity);
			convertView = inflater.inflate(R.layout.room_view_row, null);
			holder.Name = (TextView) convertView
					.findViewById(R.id.tvMachineName);
			
			holder.TimeLeft = (TextView) convertView
					.findViewById(R.id.tvTimeLeft);
			
			holder.Status = (ImageView) convertView
					.findViewById(R.id.ivStatus);

		

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Machine child = (Machine) getChild(groupPosition, childPosition);

		if (child != null) {
			holder.Name.setText(child.Name);
			
			// This runs on every bind, before estCompletion is read below.
			child.ConvertDate();
			
			Calendar endCal = Calendar.getInstance();
			endCal.setTime(child.estCompletion);
			
			Time now = new Time();
			now.setToNow();
			
			// This is the milliseconds left until completion, and it is negative once that time
			// has passed. toMillis(true) ignores the daylight-saving flag.
			Long timeLeft = endCal.getTimeInMillis() - now.toMillis(true);
			
			// AVAILABLE and CARDPRESENT show fixed strings instead of the time left, and any other
			// status shows done once its completion time has passed.
			if(child.Status == Machine.AVAILABLE)
			{
				holder.TimeLeft.setText(this.mActivity.getResources().getString(R.string.available));
				holder.TimeLeft.setTextColor(this.mActivity.getResources().getColor(R.color.Green));
				holder.Status.setImageDrawable(this.mActivity.getResources().getDrawable(R.drawable.checked));
			}
			else if(child.Status == Machine.CARDPRESENT)
			{
				holder.TimeLeft.setText(this.mActivity.getResources().getString(R.string.pending));
				holder.TimeLeft.setTextColor(this.mActivity.getResources().getColor(R.color.Red));
				holder.Status.setImageDrawable(this.mActivity.getResources().getDrawable(R.drawable.off));
			}
			else if(timeLeft <= 0)
			{
				holder.TimeLeft.setText(this.mActivity.getResources().getString(R.string.done));
				holder.TimeLeft.setTextColor(this.mActivity.getResources().getColor(R.color.Green));
				holder.Status.setImageDrawable(this.mActivity.getResources().getDrawable(R.drawable.checked));
			}
			else
			{
				String timeRemaining = "";
			
				// For example, 3,725,000 ms gives 3725 s, 62 min and 1 h with 5 s left over, so
				// the row shows "1:02" plus hours_remaining. 125,000 ms shows "02:05", and 999 ms
				// shows "00:00".
				long timeLeftSeconds = timeLeft / 1000;
				long timeLeftMinutes = timeLeftSeconds / 60;
				long timeLeftHours = timeLeftMinutes / 60;
				
				timeLeftSeconds = timeLeftSeconds % 60;
				
				if(timeLeftHours > 0)
				{
					timeRemaining = timeLeftHours + ":" + String.format("%02d", timeLeftMinutes % 60) + this.mActivity.getResources().getString(R.string.hours_remaining);
					// A recycled row gets back the plain colour and busy image of a new row.
					holder.TimeLeft.setTextColor(holder.Name.getTextColors());
					holder.Status.setImageDrawable(this.mActivity.getResources().getDrawable(R.drawable.off));
				}
				else if(timeLeftMinutes > 0)
				{
					timeRemaining = String.format("%02d", timeLeftMinutes) + ":" + String.format("%02d", timeLeftSeconds);
					holder.TimeLeft.setTextColor(parent.getResources().getColor(R.color.Red));
					holder.Status.setImageDrawable(this.mActivity.getResources().getDrawable(R.drawable.off));
				}
				else
				{
					timeRemaining = "00:" + String.format("%02d", timeLeftSeconds);
					holder.TimeLeft.setTextColor(parent.getResources().getColor(R.color.Red));
					holder.Status.setImageDrawable(this.mActivity.getResources().getDrawable(R.drawable.off));
				}
				
				holder.TimeLeft.setText(timeRemaining);
			}
		}
		
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// This is also the count that getGroupView prints beside each header.
		return this.mMachineCollection.get(this.mHeaders.get(groupPosition)).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return this.mHeaders.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return this.mHeaders.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		
		String headerTitle = (String) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.mActivity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(this.mGroupLayoutResourceId, null);
        }

        TextView lblListHeader = (TextView) convertView
                .findViewById(R.id.tvListheader);
        
        TextView itemCount = (TextView) convertView
                .findViewById(R.id.tvItemCount);
        
        // The count is read from the map on each bind, so it follows changes to the machine lists
        // whenever the group row is bound again.
        int childrenCount = this.getChildrenCount(groupPosition);
        itemCount.setText(String.valueOf(childrenCount));
       
        lblListHeader.setText(headerTitle);

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// The ids are plain positions, so they do not follow a machine when the lists change.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every child can be selected, so taps on machine rows reach the list's child click
		// listener.
		return true;
	}
}
