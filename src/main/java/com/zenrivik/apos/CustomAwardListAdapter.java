/*
 * Shows award records, each a map from column name to text, as list rows with a category header
 * wherever the Category value changes from the previous row. Every call inflates a new row and
 * fills a Holder with its labels; the holder is not kept on the view. Rows alternate light grey
 * and white by position.
 */
package com.zenrivik.apos;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class CustomAwardListAdapter extends BaseAdapter {

    Context context;
    ArrayList<HashMap<String, String>> _result;
    /**
     * Static, so all instances share one inflater, and each constructor call replaces it with one
     * from the newest context.
     */
    private static LayoutInflater inflater = null;

    public class Holder {
        TextView lblSection;
        TextView lblName;
        TextView lblFrequency;
        TextView lblSubject;
        TextView lblGivenYear;
        TextView lblApplicable;
        TextView lbldescription;
    }

    public CustomAwardListAdapter(Activity a, ArrayList<HashMap<String, String>> vector) {
        _result = vector;
        this.context = a;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public int getCount() {
        return _result.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the map for that row.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Category and description are dereferenced directly below, so each map must contain those
        // keys or the call throws a NullPointerException.
        HashMap<String,String> row=  _result.get(position);

        Holder holder = new Holder();
        View rowView;
        // A new view on every call, so a label set to GONE below never leaks into another row.
        rowView = inflater.inflate(R.layout.award_listview_single, null);

        //Link components
        holder.lblSection = (TextView) rowView.findViewById(R.id.lblSection);
        holder.lblName = (TextView) rowView.findViewById(R.id.lblName);
        holder.lblFrequency = (TextView) rowView.findViewById(R.id.lblFrequency);
        holder.lblSubject = (TextView) rowView.findViewById(R.id.lblSubject);
        holder.lblGivenYear = (TextView) rowView.findViewById(R.id.lblGivenYear);
        holder.lblApplicable = (TextView) rowView.findViewById(R.id.lblApplicable);
        holder.lbldescription = (TextView) rowView.findViewById(R.id.lbldescription);

        //name of section
        String strNameSection="";
        // The header is shown for the first row and wherever the trimmed Category differs from the
        // row before; e.g. categories A, A, B give headers at positions 0 and 2 only.
        if (position>0)
        {
            HashMap<String,String> rowOld=  _result.get(position-1);
            if (!rowOld.get("Category").trim().equals(row.get("Category").trim()))
            {
                strNameSection=row.get("Category");
            }
        }
        else
        {
            strNameSection=row.get("Category");
        }
        if (strNameSection.isEmpty())
        {
            holder.lblSection.setVisibility(View.GONE);
        }
        else
        {
            holder.lblSection.setText(row.get("Category"));
        }
        holder.lblName.setText(row.get("Name"));
        holder.lblFrequency.setText(row.get("Frequency"));
        holder.lblSubject.setText(row.get("Subject"));
        holder.lblGivenYear.setText(row.get("Year Last Given"));
        holder.lblApplicable.setText(row.get("Applicable in 2018"));
        if (row.get("description").isEmpty())
        {
            holder.lbldescription.setVisibility(View.GONE);
        }
        else
        {
            holder.lbldescription.setText(row.get("description"));
        }

        //alternate color odd/even
        if (position%2 ==1)
        {
            rowView.setBackgroundColor(Color.argb(255,235,235,235));
        }
        else
        {
            rowView.setBackgroundColor(Color.argb(255,255,255,255));
        }

        return rowView;
    }
}
