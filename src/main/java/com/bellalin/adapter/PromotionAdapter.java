/*
 * Shows each Promotion as a row with its name and description, building a new row on every call
 * instead of reusing convertView.
 */
package com.bellalin.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bellalin.R;
import com.bellalin.entities.Promotion;

import java.util.ArrayList;

public class PromotionAdapter extends ArrayAdapter<Promotion> {
	ArrayList<Promotion> mPromotions;
	private int mLayoutResourceId;
	private Activity mActivity;

	public PromotionAdapter(Activity _activity, int _layoutResourceId, ArrayList<Promotion> _promotions) {
		super(_activity, _layoutResourceId, _promotions);
		this.mLayoutResourceId = _layoutResourceId;
		this.mActivity = _activity;
		this.mPromotions = _promotions;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		LayoutInflater inflater = this.mActivity.getLayoutInflater();
		// Every bind inflates a new row, and the layout must contain tvPromotionName and
		// tvPromotionDescription.
		View row = inflater.inflate(this.mLayoutResourceId, parent, false);
		
		Promotion promotion = this.getItem(position);
		
		TextView tvPromotionName = (TextView) row.findViewById(R.id.tvPromotionName);
		TextView tvPromotionDescription = (TextView) row.findViewById(R.id.tvPromotionDescription);
		
		tvPromotionName.setText(promotion.PromotionName);
		tvPromotionDescription.setText(promotion.PromotionDescription);
		
		return row;
	}
	
	@Override
	public long getItemId(int position)
	{
	    // The position is used as the id, so ids shift when promotions are added or removed.
	    return position;
	}
}
