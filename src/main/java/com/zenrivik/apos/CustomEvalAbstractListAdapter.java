/*
 * Lists abstracts for evaluation. Each row shows type, number and title, then a line with the
 * parent category, preceded by the total score when all four marks are set. The row background
 * tells evaluated from not-evaluated items. Row views are recycled, and the inflater is created on
 * first use.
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

public class CustomEvalAbstractListAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    private List<Abstract_v1> abstractItems;

    public CustomEvalAbstractListAdapter(Activity activity, List<Abstract_v1> abstractItems) {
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
    public View getView(int position, View convertView, ViewGroup parent) {

        // A recycled view is reused as is; all text and the background are set below on every
        // call.
        View rowView=convertView;
        //set up con views
        if (inflater == null) {
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        if (convertView == null) {
            rowView = inflater.inflate(R.layout.eval_abstract_listview_row, null);
        }

        // getting abstract data for the row
        TextView txtTitle = (TextView) rowView.findViewById(R.id.lblTitle);
        TextView txtAbsNo = (TextView) rowView.findViewById(R.id.lblAbsNo);
        Abstract_v1 abstractItem = abstractItems.get(position);


        // title
        StringBuilder sbAbsNo_Title=new StringBuilder();
        // E.g. type 'X', number 7 and title 'T' give 'X7 - T'.
        sbAbsNo_Title.append(abstractItem.abs_type+ abstractItem.abs_no);
        sbAbsNo_Title.append(" - ");
        sbAbsNo_Title.append(abstractItem.title);
        txtTitle.setText(sbAbsNo_Title);

        //score and category
        String sScoreTitle="";
        // The score needs all four marks non-null, since adding them unboxes each one; e.g. 3, 4,
        // 2 and 5 give 'Score: 14 / ' before the category.
        if (abstractItem.m1!=null && abstractItem.m2!=null && abstractItem.m3!=null && abstractItem.m4!=null)
        {
            int totalScore=abstractItem.m1+abstractItem.m2+abstractItem.m3+abstractItem.m4;
            sScoreTitle+= "Score: "+ totalScore+" / ";
            // Both branches set the background, so a recycled row never keeps the colour of its
            // previous item.
            rowView.setBackgroundColor(activity.getResources().getColor(R.color.bg_list_evaluated));
        }
        else
        {
            rowView.setBackgroundColor(activity.getResources().getColor(R.color.bg_list_not_evaluated));
        }
        txtAbsNo.setText(sScoreTitle+abstractItem.parent_category);
        return rowView;
    }
}
