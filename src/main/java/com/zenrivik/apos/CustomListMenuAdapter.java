/*
 * Builds menu rows in one of three forms chosen per MenuList entry: image only, a single title, or
 * a title with a subtitle. Every row inflates the listview_single layout, which holds all four
 * views. Each branch hides the views that its form does not use.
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

import java.util.List;

public class CustomListMenuAdapter extends BaseAdapter {

	Context context;
	private final List<MenuList> menulst;
	
	/**
	 * Re-fetched from the context on every getView call rather than cached.
	 */
	private LayoutInflater inflater = null;

    public CustomListMenuAdapter(Activity a, List<MenuList> d) {
        context = a;
        menulst = d;
    }

    @Override
    public int getCount() {
    	return menulst.size();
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

            // Inflates a fresh row and looks up lblTitle in one expression; itemView must be
            // assigned here because the lookups below depend on it.
            holder.lblTitle=(TextView)(itemView = inflater.inflate(R.layout.listview_single, null)).findViewById(R.id.lblTitle);
            holder.lblTitleWithSub=(TextView)itemView.findViewById(R.id.lblTitleWithSub);
            holder.lblSubtext=(TextView)itemView.findViewById(R.id.lblSubtext);
            holder.img=(ImageView)itemView.findViewById(R.id.img);

            // The literal is placed first, so a null call value falls through to the text branch
            // instead of throwing.
            if("callImage".equals(menulst.get(position).call)){

                // img holds a drawable resource id; all three text views are hidden so only the
                // image shows.
                holder.img.setImageResource(menulst.get(position).img);

                holder.lblTitle.setVisibility(View.GONE);
                holder.lblTitleWithSub.setVisibility(View.GONE);
                holder.lblSubtext.setVisibility(View.GONE);

            }else{

                // subtext must not be null, since isEmpty is called on it. An empty subtext gives
                // the single-line title; any other value uses the two-line pair.
                if(menulst.get(position).subtext.isEmpty()) {

                    holder.lblTitle.setText(menulst.get(position).titletext);

                    holder.lblTitleWithSub.setVisibility(View.GONE);
                    holder.lblSubtext.setVisibility(View.GONE);

                }else{

                    holder.lblTitle.setVisibility(View.GONE);

                    holder.lblTitleWithSub.setText(menulst.get(position).titletext);
                    holder.lblSubtext.setText(menulst.get(position).subtext);
                }

                // Text rows never show the image, whichever text form was chosen.
                holder.img.setVisibility(View.GONE);



            }

    	return itemView;
    }

    public class Holder
    {
        TextView lblTitle;
        TextView lblTitleWithSub;
        TextView lblSubtext;
        ImageView img;

    }
}
