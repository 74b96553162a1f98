/*
 * Lists replies to a query, showing each reply's text and a byline with the replier's name and a
 * reformatted timestamp, coloured alternately by position. The inflater is fetched once in the
 * constructor, and getView delegates to a private builder that inflates a fresh row on every call.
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

public class CustomReplyListAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    private List<Query> replies;

    private Helper helper = new Helper();

    public CustomReplyListAdapter(Activity activity, List<Query> replies) {
        this.activity = activity;
        this.replies = replies;

        // Fetched here, so getAgendaView can inflate without a null check.
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return replies.size();
    }

    @Override
    public Object getItem(int location) {
        return replies.get(location);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        return getAgendaView(i, convertView);
    }

    private View getAgendaView(int i, View convertView) {
        final Query q = replies.get(i);

        // convertView is replaced with a new row on every call, so rows are never recycled.
        convertView = inflater.inflate(R.layout.reply_listview_row, null);

        TextView lblQueries = (TextView) convertView.findViewById(R.id.lblQueries);
        TextView lblAuthorAndDate = (TextView) convertView.findViewById(R.id.lblAuthorAndDate);

        lblQueries.setText(q.Queries);

        // Uses RepliedByUserName, not UserName as the queries list does. created_at is reformatted
        // from "yyyy-MM-dd HH:mm:ss" to "dd/MM/yyyy HH:mm".
        lblAuthorAndDate.setText("by " + q.RepliedByUserName + " On "
                + helper.stringToStringDate(q.created_at, "yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy HH:mm"));

        // Even positions use the alternate background and odd positions the normal one.
        if ((i % 2) == 0) {
            convertView.setBackgroundColor(activity.getResources().getColor(R.color.bg_alternate_list_item));
        } else {
            convertView.setBackgroundColor(activity.getResources().getColor(R.color.bg_list_item));
        }

        return convertView;
    }
}
