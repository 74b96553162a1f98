/*
 * Displays user feedback grouped by abstract, with a title header on the first row of each group.
 * getView delegates to getAgendaView, which compares each item with the one before it to choose
 * between the title-row and the plain-row layout. It then fills rating, suggestion, author and a
 * reformatted submission date, and stripes the background by position parity.
 */
package com.zenrivik.apos;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class CustomUserFeedbackListAdapter extends BaseAdapter 
{
	private Helper helper = new Helper();
	
    private Activity activity;
    private LayoutInflater inflater;
    private List<UserFeedback> feedbackItems;
    
   
    public CustomUserFeedbackListAdapter(Activity activity, List<UserFeedback> feedbackItems) 
    {
        this.activity = activity;
        this.feedbackItems = feedbackItems;
    }

    @Override
    public int getCount() 
    {
        return feedbackItems.size();
    }

    /**
     * Returns the UserFeedback itself, so getItemAtPosition yields the data object rather than an
     * index.
     */
    @Override
    public Object getItem(int location) 
    {
        return feedbackItems.get(location);
    }

    @Override
    public long getItemId(int position) 
    {
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) 
    {
    	return getAgendaView(position, convertView);
    	
    }
    
    private View getAgendaView(int position, View convertView) 
    {
    	View v;
    	String title ="";
    	UserFeedback AbsItem = feedbackItems.get(position);
        
    	// The inflater is fetched on the first row and reused for all later rows.
    	if (inflater == null)
    		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	
    	// Rows of the same abstract as the previous row are shown without a title header
    	if(position > 0)
    	{
    		UserFeedback previousAbsItem = feedbackItems.get(position-1);
    		// Grouping looks only at the previous row, so items of one abstract must be adjacent
    		// in feedbackItems. abs_type is trimmed before comparing; abs_id is not.
    		if(previousAbsItem.abs_type.trim().equals(AbsItem.abs_type.trim()) && previousAbsItem.abs_id.equals(AbsItem.abs_id))
    		{
    			v = inflater.inflate(R.layout.feedback_listview_row, null);   
    			title = "";
        	}
    		else
    		{
    			// With abs_no set, the header joins type, number and title, so type "IC", number
    			// 12 and title "Knee" give "IC12 Knee"; without it only the title shows.
    			if(AbsItem.abs_no != null)
		        	title= AbsItem.abs_type + AbsItem.abs_no + " " + AbsItem.title ;
            	else
            		title = AbsItem.title;
        		
    			v = inflater.inflate(R.layout.feedback_listview_title_row, null);
    		} 	
    	}
    	else
    	{
    		if(AbsItem.abs_no != null)
	        	title= AbsItem.abs_type + AbsItem.abs_no + " " + AbsItem.title ;
        	else
        		title = AbsItem.title;
    		
    		v = inflater.inflate(R.layout.feedback_listview_title_row, null);
    	}
    	
        TextView Rating = (TextView) v.findViewById(R.id.lblRating);
        TextView Suggestion = (TextView) v.findViewById(R.id.lblSuggestion);
        TextView AuthorAndDate=(TextView)v.findViewById(R.id.lblAuthorAndDate);
        
        // An empty title marks a plain row, whose layout is not searched for lblTitle.
        if(!title.equals(""))
        {
        	TextView lbltitle = (TextView) v.findViewById(R.id.lblTitle);
        	lbltitle.setText(title);
        }
        
        Rating.setText("Rating : " + AbsItem.rating);
        Suggestion.setText("Suggestion : " + AbsItem.suggestion);
        
        // The helper reads submitted_on in year-month-day form with seconds and writes it as
        // day/month/year with hours and minutes.
        AuthorAndDate.setText("by " + AbsItem.user_name + " On " + helper.stringToStringDate(AbsItem.submitted_on, "yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy HH:mm"));
        
        // Even positions, starting at 0, take the alternate colour and odd ones the normal colour,
        // giving alternating stripes.
        if (position % 2 == 0)
			v.setBackgroundColor(activity.getResources().getColor( R.color.bg_alternate_list_item));
		else
			v.setBackgroundColor(activity.getResources().getColor(R.color.bg_list_item));
        
        return v;
    }
}
