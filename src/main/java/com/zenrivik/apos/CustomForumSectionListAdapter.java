/*
 * Shows forum categories from CatImageData items as list rows. Row 0 is a banner only, and its
 * item is recorded in MyApplication.catImageDatas unless an item with the same position is already
 * there. Every other row shows a name, an optional description and moderators, an unread count
 * line, an icon and a background color. The icon comes from MyApplication.catImagecache keyed by
 * url, or from a CatImageLoadTask that receives the ImageView and this adapter.
 */
package com.zenrivik.apos;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CustomForumSectionListAdapter extends BaseAdapter {

	List<CatImageData> oslist = new ArrayList<CatImageData>();
	Context context;
	private static LayoutInflater inflater = null;

	public CustomForumSectionListAdapter(Activity mainActivity,
			List<CatImageData> prgmNameList) {
		// Keeps the caller's list itself, replacing the empty list made at declaration.
		oslist = prgmNameList;
		context = mainActivity;

	}

	public class Holder {
		TextView txtcat;
		TextView txtdesc;
		TextView txtmoderators;
		TextView txtunreadcount;
		ImageView img; 
		ImageView banner;
		LinearLayout LL2;
	}

	@Override
	public int getCount() {
		return oslist.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder1 = new Holder();

		CatImageData cat = oslist.get(position);

		View rowView;

		// Fetches the inflater on every call and stores it in the static field shared by all
		// instances of this adapter.
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// convertView is ignored, so each call builds a new row.
		rowView = inflater.inflate(R.layout.category_listview_single, null);
		holder1.banner = (ImageView) rowView.findViewById(R.id.banner);
		holder1.img = (ImageView) rowView.findViewById(R.id.img);
		holder1.txtcat = (TextView) rowView.findViewById(R.id.txtcat);
		holder1.LL2 = (LinearLayout) rowView.findViewById(R.id.LL2);
		holder1.txtdesc = (TextView) rowView.findViewById(R.id.txtdesc);
		holder1.txtmoderators = (TextView) rowView.findViewById(R.id.txtmoderators);
		holder1.txtunreadcount = (TextView) rowView.findViewById(R.id.txtunreadcount);
		

		if (position == 0) {
			// first row shows only the banner
			holder1.img.setVisibility(View.GONE);
			holder1.txtcat.setVisibility(View.GONE);
			holder1.LL2.setVisibility(View.GONE);
			holder1.txtdesc.setVisibility(View.GONE);
			holder1.txtmoderators.setVisibility(View.GONE);
			holder1.txtunreadcount.setVisibility(View.GONE);
			
			// Adds the banner item at most once, with duplicates judged by its position field.
			if (!exitsCatImageDatas(cat)) {
				MyApplication.catImageDatas.add(cat);
			}
			
		} else {
			holder1.banner.setVisibility(View.GONE);
			holder1.txtcat.setText(cat.name);

			// The literal text "null", an empty string and a real null all count as missing, and
			// any of them hides the line.
			if (cat.description == null || "null".equals(cat.description) || cat.description.isEmpty()) {
				holder1.txtdesc.setVisibility(View.GONE);
			}else{
				holder1.txtdesc.setText(cat.description);
				holder1.txtdesc.setVisibility(View.VISIBLE);
			}
			
			if (cat.moderators == null || "null".equals(cat.moderators) || cat.moderators.isEmpty()) {
				holder1.txtmoderators.setVisibility(View.GONE);
			}else{
				holder1.txtmoderators.setText(cat.moderators);
				holder1.txtmoderators.setVisibility(View.VISIBLE);
			}
			
			// unread_reply_count must parse as an integer. For example, "3" gives "3 unread items
			// in last 7 days." and "0" gives the "No unread" text. Both branches set the same
			// padding.
			if(Integer.parseInt(cat.unread_reply_count) > 0){
				holder1.txtdesc.setPadding(30, 4, 10, 4);
				holder1.txtmoderators.setPadding(30, 4, 10, 4);
				holder1.txtunreadcount.setText(cat.unread_reply_count + " unread items in last 7 days.");
			}else{
				holder1.txtdesc.setPadding(30, 4, 10, 4);
				holder1.txtmoderators.setPadding(30, 4, 10, 4);
				holder1.txtunreadcount.setText("No unread items in last 7 days.");
			}
			
			// A cache hit shows the icon at once. On a miss, the load task is handed this row's
			// ImageView and this adapter.
			Bitmap bit = MyApplication.catImagecache.get(cat.url);
			if (bit != null) {

				holder1.img.setImageBitmap(bit);
			} else {
				CatImageLoadTask mTask = new CatImageLoadTask(cat.url, cat,
						holder1.img, CustomForumSectionListAdapter.this);
				mTask.execute();
			}

			// color is given as "r,g,b"
			String[] rgb = cat.color.split(",");
			// Builds an opaque color from the parts, so "12,34,56" gives alpha 255 with red 12,
			// green 34 and blue 56. Fewer than three parts throws ArrayIndexOutOfBoundsException.
			rowView.setBackgroundColor(Color.argb(255, Integer.parseInt(rgb[0]),
					Integer.parseInt(rgb[1]), Integer.parseInt(rgb[2])));

		}

		return rowView;
	}

	/**
	 * Scans the shared list in order and returns true at the first item whose position equals
	 * tv.position. Because the comparison uses equals, position is an object type.
	 */
	public boolean exitsCatImageDatas(CatImageData tv) {

		boolean found = false;

		Iterator iterator = MyApplication.catImageDatas.iterator();

		while (iterator.hasNext()) {
			CatImageData temp = (CatImageData) iterator.next();

			if (temp.position.equals(tv.position)) {
				found = true;
				break;
			}
		}

		return found;
	}

}
