/*
 * Lists queries, each with a title built from an abstract number and title, the query text, and a
 * byline with the author and a reformatted timestamp. getView delegates to a private builder,
 * which inflates a fresh row every time and colours it by position.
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

public class CustomQueriesListAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    private List<Query> queries;

    private Helper helper = new Helper();

    public CustomQueriesListAdapter(Activity activity, List<Query> queries) {
        this.activity = activity;
        this.queries = queries;
    }

    @Override
    public int getCount() {
        return queries.size();
    }

    @Override
    public Object getItem(int location) {
        return queries.get(location);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        // convertView is passed on but then replaced, so no row is ever recycled.
        return getAgendaView(i, convertView);
    }

    private View getAgendaView(int i, View convertView) {
        final Query q = queries.get(i);

        if (inflater == null) {
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        String title;

        // With an AbsNo the title is "number - title"; for example, AbsNo "12" and AbsTitle
        // "Intro" give "12 - Intro". Without one, the bare AbsTitle is used.
        if (q.AbsNo != null) {
            title = q.AbsNo + " - " + q.AbsTitle;
        } else {
            title = q.AbsTitle;
        }

        convertView = inflater.inflate(R.layout.query_listview_title_row, null);

        TextView lblQueries = (TextView) convertView.findViewById(R.id.lblQueries);
        TextView lblAuthorAndDate = (TextView) convertView.findViewById(R.id.lblAuthorAndDate);

        // An empty title leaves the layout's own lblTitle text as it is.
        if (!title.equals("")) {
            TextView lblTitle = (TextView) convertView.findViewById(R.id.lblTitle);
            lblTitle.setText(title);
        }

        lblQueries.setText(q.Queries);

        // created_at must be in "yyyy-MM-dd HH:mm:ss" form; it is shown as "dd/MM/yyyy HH:mm"
        // after the author name.
        lblAuthorAndDate.setText("by " + q.UserName + " On "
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
