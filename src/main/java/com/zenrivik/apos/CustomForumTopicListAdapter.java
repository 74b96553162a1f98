/*
 * Renders forum topic rows from a list of string maps, grouping them into sections by their
 * is_following flag and colouring each row by its moderation status. getView compares each row's
 * flag with the row before it. The first row, and each row where the flag changes, gets the
 * section layout with a heading; the others get the plain row layout. Colours then come from
 * moderator_status, approval_count and unread_reply_count, and a click passes the row position to
 * the hosting TopicsActivity.
 */
package com.zenrivik.apos;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class CustomForumTopicListAdapter extends BaseAdapter {
    Context context;
    private static LayoutInflater inflater = null;

    /**
     * Rows in display order; the map at index n backs row n. Each map must hold is_following,
     * user_name, title, unread_reply_count, moderator_status and approval_count. Order matters
     * because section headings come from comparing each row with the one before it.
     */
    ArrayList<HashMap<String, String>> _result;

    public CustomForumTopicListAdapter(Activity a, ArrayList<HashMap<String, String>> d) {

        _result = d;
        context = a;
        // The inflater sits in a static field, so all instances share it and the most recent
        // constructor call replaces it.
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public int getCount() {
        return _result.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, not the map; callers that need the row data must index
        // _result.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        HashMap<String, String> topics = new HashMap<String, String>();
        topics = _result.get( position );
        Holder holder = new Holder();
        final View itemView;


        // updating in this way to display same list icon for both topic list and following list
        // if following list is display then section is changed to "starred " then on wards it will display the text "Topic"
        if(position == 0){

            // Row 0 always gets a section heading: "Starred" when the first topic is followed
            // ("1"), "Topics" for any other value.
            if (topics.get("is_following").equals("1")) { ///following_topics

                itemView = inflater.inflate(R.layout.forum_listview_section_row, null);

                holder.author = (TextView) itemView.findViewById(R.id.lblAuthor);

                holder.title = (TextView) itemView.findViewById(R.id.lblTitle);

                holder.section = (TextView) itemView.findViewById(R.id.lblSection);

                holder.unreadcount = (TextView) itemView.findViewById(R.id.lblunreadcount);

                holder.author.setText(topics.get("user_name"));

                holder.title.setText(topics.get("title"));

                holder.section.setText("Starred");

                holder.unreadcount.setText("(" + topics.get("unread_reply_count")+ "  unread)");


            } else{ /// own_topics

                itemView = inflater.inflate(R.layout.forum_listview_section_row, null);

                holder.author = (TextView) itemView.findViewById(R.id.lblAuthor);

                holder.title = (TextView) itemView.findViewById(R.id.lblTitle);

                holder.section = (TextView) itemView.findViewById(R.id.lblSection);

                holder.unreadcount = (TextView) itemView.findViewById(R.id.lblunreadcount);

                // updating in this way to display same list icon for both topic list and following list
                holder.author.setText(topics.get("user_name"));

                holder.title.setText(topics.get("title"));

                holder.section.setText("Topics");

                holder.unreadcount.setText("(" + topics.get("unread_reply_count")+ "  unread)");



            }


        }else{


            // A row whose is_following matches the previous row continues the current section with
            // the plain layout. A change opens a new section headed "Topics". For flags 1,1,0,0
            // the rows show: Starred heading, plain, Topics heading, plain.
            if( _result.get( (position-1) ).get("is_following").equals( topics.get("is_following") ) ) {

                // forum_listview_row is not searched for a section label, so holder.section stays
                // null on this path and nothing below may use it.
                itemView = inflater.inflate(R.layout.forum_listview_row, null);

                holder.author = (TextView) itemView.findViewById(R.id.lblAuthor);

                holder.title = (TextView) itemView.findViewById(R.id.lblTitle);

                holder.unreadcount = (TextView) itemView.findViewById(R.id.lblunreadcount);

                holder.author.setText(topics.get("user_name"));

                holder.title.setText(topics.get("title"));

                holder.unreadcount.setText("(" + topics.get("unread_reply_count")+ "  unread)");

            } else{

                itemView = inflater.inflate(R.layout.forum_listview_section_row, null);

                holder.author = (TextView) itemView.findViewById(R.id.lblAuthor);

                holder.title = (TextView) itemView.findViewById(R.id.lblTitle);

                holder.section = (TextView) itemView.findViewById(R.id.lblSection);

                holder.unreadcount = (TextView) itemView.findViewById(R.id.lblunreadcount);

                holder.author.setText(topics.get("user_name"));

                holder.title.setText(topics.get("title"));

                holder.section.setText("Topics");

                holder.unreadcount.setText("(" + topics.get("unread_reply_count")+ "  unread)");

            }

        }

        final String status = topics.get("moderator_status");
        // Integer.parseInt throws NumberFormatException when the value is missing (null) or not
        // numeric, so both counts must be plain integers.
        final Integer approved = Integer.parseInt(topics.get("approval_count"));
        final Integer unreadcount = Integer.parseInt(topics.get("unread_reply_count"));

        // This primary colour is kept only when moderator_status is "1" and approval_count is 0,
        // because every other branch below recolours unreadcount. For example, status "1", 0
        // approvals and 3 unread replies keeps the primary colour on a status_one background.
        if( unreadcount > 0)
            holder.unreadcount.setTextColor(context.getResources().getColor(R.color.colorPrimary));

        // Compares against the literal text "null", not a Java null; a missing moderator_status
        // key would throw here.
        if( status.equals("null") ) {

            holder.author.setTextColor(context.getResources().getColor(R.color.white));
            holder.title.setTextColor(context.getResources().getColor(R.color.white));
            holder.unreadcount.setTextColor(context.getResources().getColor(R.color.white));

            itemView.setBackgroundColor(context.getResources().getColor(R.color.status_null));

        } else{

            if( status.equals("1")){

                // Status "1" with at least one approval is drawn exactly like the "null" status.
                // With no approvals, only the background changes and the text colours are left as
                // they are.
                if( approved > 0 ){

                    holder.author.setTextColor(context.getResources().getColor(R.color.white));
                    holder.title.setTextColor(context.getResources().getColor(R.color.white));
                    holder.unreadcount.setTextColor(context.getResources().getColor(R.color.white));

                    itemView.setBackgroundColor(context.getResources().getColor(R.color.status_null));

                }else{

                    itemView.setBackgroundColor(context.getResources().getColor(R.color.status_one));
                }

            } else{

                // Any status other than "null" and "1" gets dark grey text on the status_zero
                // background.
                holder.author.setTextColor(context.getResources().getColor(R.color.dark_gry));
                holder.title.setTextColor(context.getResources().getColor(R.color.dark_gry));
                holder.unreadcount.setTextColor(context.getResources().getColor(R.color.dark_gry));

                itemView.setBackgroundColor(context.getResources().getColor(R.color.status_zero));

            }

        }

        // The handler casts context to TopicsActivity, so the adapter must be built with that
        // activity or the first click throws ClassCastException.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                ((TopicsActivity)context).moveToTopic(position);
            }
        });
        return itemView;
    }

    /**
     * Holds the row's TextViews for a single getView call; it is not stored on the view, so each
     * call builds a fresh one.
     */
    public class Holder{
        TextView section;
        TextView author;
        TextView title ;
        TextView unreadcount;
    }
}
