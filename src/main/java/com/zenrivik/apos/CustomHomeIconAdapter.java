/*
 * Shows a grid or list of home icons, each with an image and a coloured background taken from an
 * IconData entry. A tap forwards the whole list and the tapped position to the hosting
 * MainActivity.
 */
package com.zenrivik.apos;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class CustomHomeIconAdapter extends BaseAdapter {

	Context context;
	private final List<IconData> iconlst;
	
	/**
	 * Static and re-fetched from the context on every getView call, so all instances share the
	 * latest inflater.
	 */
	private static LayoutInflater inflater = null;

    public CustomHomeIconAdapter(Activity a, List<IconData> d) {
        context = a;
        iconlst = d;
    }

    @Override
    public int getCount() {
    	return iconlst.size();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
    	Holder holder = new Holder();
        View itemView;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // A new row is inflated on every call; convertView is not reused.
            itemView = inflater.inflate(R.layout.home_icons_list, null);
            holder.img=(ImageView)itemView.findViewById(R.id.imageView1);
            holder.bg=(LinearLayout)itemView.findViewById(R.id.bg);

            holder.img.setImageResource(iconlst.get(position).image);
            // color holds a colour resource id. getResources().getColor turns it into the actual
            // colour value before it becomes the background.
            holder.bg.setBackgroundColor(context.getResources().getColor(iconlst.get(position).color));

        // context is cast to MainActivity, so the adapter must be created with that activity. The
        // full list and the position are passed so the receiver can look up the tapped entry.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                ((MainActivity)context).moveToTab( iconlst, position);
            }
        });

    	return itemView;
    }

    public class Holder
    {
        TextView tv;
        ImageView img;
        LinearLayout bg;

    }
}
