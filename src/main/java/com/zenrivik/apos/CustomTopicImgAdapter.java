/*
 * Shows a list of picked topic images, each row an ImageView holding the bitmap of one
 * TopicImgData. Clicking a row opens ImageViewActivity for result with request code 3, passing
 * that image's position and bytes, so the hosting NewActivity receives the outcome.
 */
package com.zenrivik.apos;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;

import java.util.List;

public class CustomTopicImgAdapter extends BaseAdapter 
{
    Activity activity;
    private final List<TopicImgData> imglst;
    /**
     * Static, so all instances share it, and it is reassigned from the current activity on every
     * getView call.
     */
    private static LayoutInflater inflater=null;

    public CustomTopicImgAdapter(Activity a,List<TopicImgData> objectlst) 
    {
        activity = a;
        imglst= objectlst;
        
    }

    public int getCount() 
    {
        return imglst.size();
    }

    public Object getItem(int position)
    {
    return position;
    }

    public long getItemId(int position) 
    {
    return position;
    }

    public class Holder 
    {
        ImageView img;
        Button button;
        
    }
    public View getView(final int position, View convertView, ViewGroup parent)
    {

        Holder holder = new Holder();
        
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        View rowView;
        rowView = inflater.inflate(R.layout.topic_img_single, null);
        
        holder.img= (ImageView) rowView.findViewById(R.id.image);
        
        holder.img.setImageBitmap(imglst.get(position).image);
         
           // The position is captured through the final parameter, while the bytes are read from
           // the list at click time. The activity must be a NewActivity, or the cast throws when a
           // row is tapped.
           rowView.setOnClickListener(new View.OnClickListener() 
		{
		    @Override
		    public void onClick(View v) 
		    {
		    	Intent intent = new Intent(((NewActivity)activity), ImageViewActivity.class);
		        intent.putExtra("Menu", "NewReplyTopicImg");
		        intent.putExtra("position",Integer.toString(position));
		        intent.putExtra("byteArray", imglst.get(position).imageByte);
		        activity.startActivityForResult( intent, 3);
		  }
		});


    return rowView;
    }
    
}
