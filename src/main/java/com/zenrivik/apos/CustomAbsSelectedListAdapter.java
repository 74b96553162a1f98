package com.zenrivik.apos;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The Class CustomAbsSelectedListAdapter.
 */
public class CustomAbsSelectedListAdapter extends BaseAdapter {

	/** The context. */
	Context context;
	/** The inflater. */
	private static LayoutInflater inflater = null;
	/** The result. */
	ArrayList<HashMap<String, String>> _result;
	
	/**
	 * Instantiates a new custom abs selected list adapter.
	 *
	 * @param mainActivity the main activity
	 * @param prgmNameList the prgm name list
	 */
	public CustomAbsSelectedListAdapter(Activity mainActivity,
			  ArrayList<HashMap<String, String>> prgmNameList) {
		// The list is kept by reference, so later changes to it show after notifyDataSetChanged.
		_result = prgmNameList;
		context = mainActivity;
		// The inflater is static, so each new adapter replaces the one that every instance shares.
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {

		return _result.size();
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		// Returns the position, not the row map; callers needing the data must index _result.
		return position;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {

		return position;
	}

	/**
	 * The Class Holder.
	 */
	public class Holder {
		
		/** The lbl title. */
		TextView lblTitle;
		
		/** The lbl category. */
		TextView lblCategory;
		
		/** The lbl chief name. */
		TextView lblChiefName;
		
		/** The lbl pres name. */
		TextView  lblPresName;
		
		/** The lbl coa name. */
		TextView  lblCoaName;
		
		/** The lbl status. */
		TextView  lblStatus;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is not used, so each Holder lives
		// for one call only.
		Holder holder = new Holder();
		View rowView = null;
		HashMap<String, String> itemList = _result.get(position);

		rowView = inflater.inflate(R.layout.abs_selected_listview_single, null);
		holder.lblTitle = (TextView) rowView.findViewById(R.id.lblTitle);
		holder.lblCategory = (TextView) rowView.findViewById(R.id.lblCategory);
		holder.lblChiefName = (TextView) rowView.findViewById(R.id.lblChiefName);
		holder.lblPresName = (TextView) rowView.findViewById(R.id.lblPresName);
		holder.lblCoaName = (TextView) rowView.findViewById(R.id.lblCoaName);
		holder.lblStatus = (TextView) rowView.findViewById(R.id.lblStatus);
		
		holder.lblTitle.setText(itemList.get("Title"));
		holder.lblCategory.setText(itemList.get("Category"));
		holder.lblChiefName.setText(itemList.get("ChiefName"));

		// presName, CoaName and Status must be present in every map; a missing key gives null and
		// isEmpty throws.
		if (itemList.get("presName").isEmpty()) {
			// Empty fields are hidden. Since rows are never recycled, no branch has to restore
			// visibility.
			holder.lblPresName.setVisibility(View.GONE);
		} else {
			holder.lblPresName.setText(itemList.get("presName"));
		}
		if (itemList.get("CoaName").isEmpty()) {
			holder.lblCoaName.setVisibility(View.GONE);
		} else {
			holder.lblCoaName.setText(itemList.get("CoaName"));
		}

		if (itemList.get("Status").isEmpty()) {
			holder.lblStatus.setVisibility(View.GONE);
		} else {
			holder.lblStatus.setText(itemList.get("Status"));
		}
		

		// For change the backgroundcolor one by one
		if (position % 2 == 1) {
			// Odd positions are light grey (235, 235, 235) and even ones white, e.g. rows 0 and 2
			// white, row 1 grey.
			rowView.setBackgroundColor(Color.argb(255, 235, 235, 235));
		} else {
			rowView.setBackgroundColor(Color.argb(255, 255, 255, 255));
		}

		return rowView;
	}

}
