/*
 * Lists news items, each showing an optional formatted timestamp and optional content, with
 * alternating colours by position. Rows are recycled through convertView. Every call resets both
 * visibility and colour, so a reused row keeps nothing from the item it showed before.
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

public class CustomNewsListAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    private List<NewsItem> newsItems;

    /**
     * Shared by every row to reformat timestamps.
     */
    Helper helper = new Helper();

    public CustomNewsListAdapter(Activity activity, List<NewsItem> newsItems) {
        this.activity = activity;
        this.newsItems = newsItems;
    }

    @Override
    public int getCount() {
        return newsItems.size();
    }

    @Override
    public Object getItem(int location) {
        return newsItems.get(location);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        final NewsItem ai = newsItems.get(i);

        // The inflater is created lazily on the first getView call and then reused.
        if (inflater == null)
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (convertView == null)
            convertView = inflater.inflate(R.layout.news_listview_row, null);

        TextView lbldt = (TextView) convertView.findViewById(R.id.lbldt);
        TextView lblContent = (TextView) convertView.findViewById(R.id.lblContent);

        // A null or empty dt hides the date line. Otherwise the stored "yyyy-MM-dd HH:mm:ss" text
        // is rewritten as "dd/MM/yyyy HH:mm".
        if (ai.dt != null && !ai.dt.isEmpty()) {
            // Visibility is set to VISIBLE again because a recycled row may have had this view
            // hidden.
            lbldt.setVisibility(View.VISIBLE);
            lbldt.setText(helper.stringToStringDate(ai.dt, "yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy HH:mm"));
        } else {
            lbldt.setVisibility(View.GONE);
        }

        if (ai.content != null && !ai.content.isEmpty()) {
            lblContent.setVisibility(View.VISIBLE);
            lblContent.setText(ai.content);
        } else {
            lblContent.setVisibility(View.GONE);
        }

        // Even positions get red text on the alternate background, odd positions blue text on the
        // normal one. Both branches set both values, so recycled rows are always repainted.
        if ((i % 2) == 0) {
            lblContent.setTextColor(activity.getResources().getColor(R.color.red));
            convertView.setBackgroundColor(activity.getResources().getColor(R.color.bg_alternate_list_item));
        } else {
            lblContent.setTextColor(activity.getResources().getColor(R.color.blue));
            convertView.setBackgroundColor(activity.getResources().getColor(R.color.bg_list_item));
        }

        return convertView;
    }
}
