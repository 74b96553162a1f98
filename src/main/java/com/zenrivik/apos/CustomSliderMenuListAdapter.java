/*
 * Feeds a ListView with slider-menu rows, one per IconData entry, each showing that entry's image
 * resource and display name. getView inflates a fresh slider_menu_single_row layout on every call
 * and fills its ImageView and TextView from the entry at the requested position.
 */
package com.zenrivik.apos;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class CustomSliderMenuListAdapter extends BaseAdapter 
{
	List<IconData> oslist = new ArrayList<IconData>();
	Activity context;
	private LayoutInflater inflater = null;

	public CustomSliderMenuListAdapter(Activity a, List<IconData> objectlst)
	{
		oslist = objectlst;
		context = a;
		
	}
	public int getCount() 
	{
		return oslist.size();
	}

	/**
	 * Returns the position itself boxed as an Integer, not the IconData, so callers must look
	 * entries up in their own list.
	 */
	public Object getItem(int position)
	{
	return position;
	}

	public long getItemId(int position) 
	{
	return position;
	}

	/**
	 * Holds one row's image and text views while getView fills them.
	 */
	public class Holder 
	{
		ImageView img;
		TextView txtName;

	}
	public View getView(final int position, View convertView, ViewGroup parent)
	{
	
		Holder holder = new Holder();
		
		IconData rowItem = oslist.get(position);
		
		// The inflater is fetched again from this adapter's own activity on each call.
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View rowView;
		rowView = inflater.inflate(R.layout.slider_menu_single_row, null);
		
		holder.img= (ImageView) rowView.findViewById(R.id.img);
		holder.txtName= (TextView) rowView.findViewById(R.id.txtName);
		
		holder.img.setImageResource(rowItem.image);
		holder.txtName.setText(rowItem.displayName);

	

	return rowView;
	}

}
