/*
 * Lists the images attached to topic replies, each row showing a placeholder until its bitmap is
 * known. getView looks the item's url up in MyApplication.Imagecache. On a hit it shows the bitmap
 * at once and records it in MyApplication.topicViewImglst; on a miss it hands the url, item and
 * ImageView to a TopicImageLoadTask. Clicking a row opens ImageViewActivity for result with
 * request code 1, naming the image by reply id and position.
 */
package com.zenrivik.apos;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;

import java.util.List;

public class CustomTopicViewImgAdapter extends BaseAdapter 
{
	Activity activity;
	private final List<TopicViewImageData> imglst;
	/**
	 * Static and set in the constructor, so the most recently built adapter's activity supplies
	 * the inflater for every instance.
	 */
	private static LayoutInflater inflater=null;

	public CustomTopicViewImgAdapter(Activity a,List<TopicViewImageData> objectlst) 
	{
	    activity = a;
	    imglst= objectlst;
	    
	    inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    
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
	    
		TopicViewImageData rowItem = imglst.get(position);
	    
		View rowView;
	    rowView = inflater.inflate(R.layout.topic_img_single, null);
	    
	    holder.img= (ImageView) rowView.findViewById(R.id.image);
	    
	    // The loading drawable goes in first so the row is not blank while a cache miss is being
	    // loaded.
	    holder.img.setImageResource(R.drawable.loading);
	    Bitmap bitmap = MyApplication.Imagecache.get(imglst.get(position).url);
	    holder.img.setImageResource(R.drawable.loading);
	     
	    if(bitmap != null)
	    {
	    	// A cache hit lists the image in the shared topicViewImglst for the viewer, once per
	    	// reply and position although getView can run many times for one row.
	    	boolean listed = false;
	    	for (TopicViewImageData item : MyApplication.topicViewImglst)
	    		listed = listed || (item.reply_id.equals(rowItem.reply_id) && item.position.equals(rowItem.position));
	    	if (!listed)
	    		MyApplication.topicViewImglst.add( new TopicViewImageData(bitmap,imglst.get(position).reply_id,imglst.get(position).position,imglst.get(position).url));
	    	holder.img.setImageBitmap(bitmap);
	    }
	    else
	    {
	        // The task receives the ImageView just inflated for this position, so that view is the
	        // one it fills.
	        new TopicImageLoadTask(imglst.get(position).url,imglst.get(position),holder.img).execute();
	    }
	    
	    
	    rowView.setOnClickListener(new View.OnClickListener() 
		{
		    @Override
		    public void onClick(View v) 
		    {
		    	// Only the reply id and position are sent, as strings; the bitmap itself is not
		    	// put in the intent.
		    	Intent intent = new Intent(activity, ImageViewActivity.class);
		        Bundle bundle = new Bundle();
		        bundle.putString("Menu", "TopicImages");
		        bundle.putString("reply_id",Integer.toString(imglst.get(position).reply_id));
		        bundle.putString("position",Integer.toString(imglst.get(position).position));
		        intent.putExtras(bundle);
		        activity.startActivityForResult( intent, 1);
		  }
		});


	return rowView;
	}
	
}
