/*
 * Lists abstracts by their parent category, one single-label row per item, with alternating
 * backgrounds. Rows are recycled through convertView, and the label and background are reset on
 * every call.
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

public class CustomSectionListAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    private List<Abstract_v1> abstractItems;

    public CustomSectionListAdapter(Activity activity, List<Abstract_v1> abstractItems) {
        this.activity = activity;
        this.abstractItems = abstractItems;
    }

    @Override
    public int getCount() {
        return abstractItems.size();
    }

    @Override
    public Object getItem(int location) {
        return abstractItems.get(location);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        final Abstract_v1 a = abstractItems.get(i);
        TextView lblSection;
        // The inflater is created lazily on the first call and reused afterwards.
        if (inflater == null)
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null)
            convertView = inflater.inflate(R.layout.section_listview_row, null);

        lblSection = (TextView) convertView.findViewById(R.id.lblSection);
        // Only parent_category is shown, so consecutive abstracts in the same category repeat the
        // same label.
        lblSection.setText(a.parent_category);

        // Both branches set a colour, so a recycled row never keeps the background of its previous
        // position.
        if ((i % 2) == 0) {
            convertView.setBackgroundColor(activity.getResources().getColor(R.color.bg_alternate_list_item));
        } else {
            convertView.setBackgroundColor(activity.getResources().getColor(R.color.bg_list_item));
        }

        return convertView;
    }

}
