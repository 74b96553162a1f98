/*
 * Renders a list of Abstract_v1 items in one of two modes, chosen by the listType string given to
 * the constructor. 'SEARCH' builds one plain row per item. 'AGENDA' also inserts a date section
 * header whenever an item's start date differs from the previous item's, so a date shows once per
 * run of adjacent items that share it. Both modes fill the same labels: a line with abstract
 * number, times and hall, the parent category, the title and an author name. Labels whose source
 * text is empty or reads NULL are hidden. The LayoutInflater is fetched from the activity on first
 * use and then kept for later rows.
 */
package com.zenrivik.apos;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class CustomAbstractListAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    /**
     * Backing list; adapter positions index straight into it, and getItemId returns the position
     * itself.
     */
    private List<Abstract_v1> abstractItems;
    private String listType = "SEARCH";
    /**
     * Converts the 'yyyy-MM-dd HH:mm:ss' strings in start_by and end_by into a display day
     * ('dd/MMM/yyyy') or a time ('HH:mm'); the code checks its results for null before using them.
     */
    private Helper helper=new Helper();

    public CustomAbstractListAdapter(Activity activity, List<Abstract_v1> abstractItems, String listType) {
        this.activity = activity;
        this.abstractItems = abstractItems;
        this.listType=listType;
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
        // The mode string is compared exactly and case-sensitively, and only these two values
        // produce a row.
        if (this.listType.equals("SEARCH"))
        {
            return this.getSearchView(position,convertView);
        }
        else if (this.listType.equals("AGENDA"))
        {
            return this.getAgendaView(position, convertView);
        }
        else
        {
            return  null;
        }
    }

    /**
     * Builds a search row and reuses convertView when the ListView passes one. Every label's text
     * or visibility and both backgrounds are set on each call, so a recycled row shows nothing
     * left over from its previous item.
     */
    private View getSearchView(int position, View convertView) {
        View rowView;
        Abstract_v1 item=this.abstractItems.get(position);

        //Assign con views
        if (inflater == null) {
            inflater = (LayoutInflater) this.activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        if (convertView == null) {
            rowView = inflater.inflate(R.layout.abstract_listview_row, null);
        }
        else
        {
            rowView=convertView;
        }

        //Bind views
        LinearLayout ll_abs = (LinearLayout) rowView.findViewById(R.id.ll_abs);
        TextView lbl_date= (TextView) rowView.findViewById(R.id.lblEvent);
        TextView lbl_title= (TextView) rowView.findViewById(R.id.lblTitle);
        TextView lbl_category= (TextView) rowView.findViewById(R.id.lblCategory);
        TextView lbl_author= (TextView) rowView.findViewById(R.id.lblAuthor);


        /*
        * SET CONTENT
        * */
        //Date
        StringBuilder sbDatesBuilder=new StringBuilder();
        // abs_no is an object, so it is checked for null and for a string form that is empty or
        // spells NULL in any case; when present the line starts with type then number, e.g. type
        // 'X' and number 12 give 'X12 '.
        if (item.abs_no!=null && !item.abs_no.toString().isEmpty() && !item.abs_no.toString().trim().toUpperCase().equals("NULL"))
        {
            sbDatesBuilder.append(item.abs_type + item.abs_no);
            sbDatesBuilder.append(" ");
        }
        // Unlike the abs_no check, only a lowercase 'null' is rejected here; the day, times and
        // hall are appended only when a hall is present.
        if (item.hall!=null && !item.hall.isEmpty() && !item.hall.equals("null"))
        {
            // The separator is added only if the abstract number was already written, so the line
            // never starts with ' | '.
            if (sbDatesBuilder.length()>0)
            {
                sbDatesBuilder.append(" | ");
            }

            String sDayMMMYYYY=helper.stringToStringDate(item.start_by, "yyyy-MM-dd HH:mm:ss", "dd/MMM/yyyy");
            String sStartTime=helper.stringToStringDate(item.start_by, "yyyy-MM-dd HH:mm:ss", "HH:mm");
            String sEndTime=helper.stringToStringDate(item.end_by, "yyyy-MM-dd HH:mm:ss", "HH:mm");

            sbDatesBuilder.append(sDayMMMYYYY);

            // Times appear only when both convert; the end time is dropped when either time is
            // '00:00', e.g. 09:30 and 10:15 give ' | 09:30 - 10:15' but 09:30 and 00:00 give ' |
            // 09:30'.
            if (sStartTime!=null && sEndTime!=null)
            {
                sbDatesBuilder.append(" | " + sStartTime);

                if (!sStartTime.equals("00:00") && !sEndTime.equals("00:00"))
                {
                    sbDatesBuilder.append(" - "+ sEndTime);
                }
            }
            sbDatesBuilder.append(" | "+item.hall);
        }
        // Set even when the builder is empty, which clears text left on a recycled row.
        lbl_date.setText(sbDatesBuilder);


        //Category

        if (item.parent_category!=null && !item.parent_category.isEmpty() && !item.parent_category.trim().toUpperCase().equals("NULL"))
        {
            lbl_category.setText(item.parent_category);
            lbl_category.setVisibility(View.VISIBLE);
        }
        else
        {
            lbl_category.setVisibility(View.GONE);
        }

        //Title
        lbl_title.setText(item.title);

        //Author name
        String sAuthor="";
        // pa_user_name is used when usable, otherwise ci_ca_user_name; both are skipped for
        // abs_type 'KA' or 'KAIC'. abs_type is trimmed without a null check, so it must be
        // non-null whenever the name before it passes.
        if (item.pa_user_name!=null && !item.pa_user_name.isEmpty() && !item.pa_user_name.trim().toUpperCase().equals("NULL") && !(item.abs_type.trim().equals("KA")||item.abs_type.trim().equals("KAIC")))
        {
            sAuthor=item.pa_user_name;
        }
        else if (item.ci_ca_user_name!=null && !item.ci_ca_user_name.isEmpty() && !item.ci_ca_user_name.trim().toUpperCase().equals("NULL") && !(item.abs_type.trim().equals("KA")||item.abs_type.trim().equals("KAIC")))
        {
            sAuthor=item.ci_ca_user_name;
        }
        if (!sAuthor.isEmpty())
        {
            lbl_author.setText(sAuthor);
            lbl_author.setVisibility(View.VISIBLE);
        }
        else
        {
            lbl_author.setVisibility(View.GONE);
        }

        // Reset to white first so a recycled row that was highlighted turns white again when its
        // new item is not in the agenda.
        ll_abs.setBackgroundColor(activity.getResources().getColor(R.color.white));
        rowView.setBackgroundColor(activity.getResources().getColor(R.color.white));
        // The null check comes first so comparing with 1 never unboxes a null value.
        if ((item.is_in_agenda!=null) && (item.is_in_agenda==1))
        {
            //Rows already in the agenda are highlighted
            rowView.setBackgroundColor(activity.getResources().getColor(R.color.red));
        }

        return rowView;
    }

    /**
     * Builds an agenda row. convertView is ignored and a fresh view is inflated on every call,
     * because each position picks between the section layout and the plain layout depending on the
     * item before it.
     */
    private View getAgendaView(int position, View convertView) {
        View rowView;
        Abstract_v1 item=this.abstractItems.get(position);

        //Assign con views
        if (inflater == null) {
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        // Ends up holding the header text, or empty when this row gets the plain layout.
        String sDate="";
        // A later row gets a header when its day differs from the previous item's day. For two
        // items on the same day it gets a plain row, and sDate is cleared.
        if (position>0)
        {
            Abstract_v1 itemPrev= abstractItems.get(position-1);
            String strPrevDate=helper.stringToStringDate(itemPrev.start_by, "yyyy-MM-dd HH:mm:ss", "dd/MMM/yyyy");
            sDate=helper.stringToStringDate(item.start_by, "yyyy-MM-dd HH:mm:ss", "dd/MMM/yyyy");


            if (strPrevDate!=null && sDate!=null)
            {
                if (!strPrevDate.trim().equals(sDate.trim()))
                {
                    rowView = inflater.inflate(R.layout.abstract_listview_section_row, null);
                }
                else
                {
                    rowView = inflater.inflate(R.layout.abstract_listview_row, null);
                    sDate="";
                }
            }
            else
            {

                // If only the previous day fails to convert, the row still gets a header; if this
                // row's day fails, it gets none.
                if (strPrevDate==null && sDate!=null)
                {
                    rowView = inflater.inflate(R.layout.abstract_listview_section_row, null);
                }
                else {
                    rowView = inflater.inflate(R.layout.abstract_listview_row, null);
                    sDate = "";
                }
            }
        }
        else
        {
            // The first row gets a header whenever its day converts.
            sDate=helper.stringToStringDate(item.start_by, "yyyy-MM-dd HH:mm:ss", "dd/MMM/yyyy");
            if (sDate!=null)
            {
                rowView = inflater.inflate(R.layout.abstract_listview_section_row, null);
            }
            else
            {
                rowView = inflater.inflate(R.layout.abstract_listview_row, null);
                sDate="";
            }
        }

        //Bind views
        LinearLayout ll_abs = (LinearLayout) rowView.findViewById(R.id.ll_abs);
        TextView lbl_date= (TextView) rowView.findViewById(R.id.lblEvent);
        TextView lbl_title= (TextView) rowView.findViewById(R.id.lblTitle);
        TextView lbl_category= (TextView) rowView.findViewById(R.id.lblCategory);
        TextView lbl_author= (TextView) rowView.findViewById(R.id.lblAuthor);

        //section text
        if (!sDate.equals(""))
        {
            TextView lbl_section_date= (TextView) rowView.findViewById(R.id.lblSection);
            lbl_section_date.setText(sDate);
        }


        /*
        * SET CONTENT
        * */
        //Date
        StringBuilder sbDatesBuilder=new StringBuilder();
        if (item.abs_no!=null && !item.abs_no.toString().isEmpty() && !item.abs_no.toString().trim().toUpperCase().equals("NULL"))
        {
            sbDatesBuilder.append(item.abs_type + item.abs_no);
            sbDatesBuilder.append(" ");
        }
        // Items with a positive abs_id get the times, name_in_grid when usable, and the hall, but
        // only if the hall is neither empty nor 'null'. Otherwise nothing is added after the
        // number.
        if (item.hall!= null && item.abs_id>0)
        {
            if (!item.hall.isEmpty() && !item.hall.equals("null"))
            {
                String sDayMMMYYYY=helper.stringToStringDate(item.start_by, "yyyy-MM-dd HH:mm:ss", "dd/MMM/yyyy");
                String sStartTime=helper.stringToStringDate(item.start_by, "yyyy-MM-dd HH:mm:ss", "HH:mm");
                String sEndTime=helper.stringToStringDate(item.end_by, "yyyy-MM-dd HH:mm:ss", "HH:mm");

                if (sStartTime!=null && sEndTime!=null)
                {
                    sbDatesBuilder.append(" | " + sStartTime);

                    if (!sStartTime.equals("00:00") && !sEndTime.equals("00:00"))
                    {
                        sbDatesBuilder.append(" - "+ sEndTime);
                    }
                }
                if (item.name_in_grid!=null && !item.name_in_grid.isEmpty() && !item.name_in_grid.trim().toUpperCase().equals("NULL"))
                {
                    sbDatesBuilder.append(" | " + item.name_in_grid);
                }
                sbDatesBuilder.append(" | " + item.hall);
            }
        }
        else if (item.hall!=null && !item.hall.isEmpty())
        {
            if (item.name_in_grid!=null)
            {
                sbDatesBuilder.append("Free Paper");
            }
            String sStartTime=helper.stringToStringDate(item.start_by, "yyyy-MM-dd HH:mm:ss", "HH:mm");
            String sEndTime=helper.stringToStringDate(item.end_by, "yyyy-MM-dd HH:mm:ss", "HH:mm");

            if (sStartTime!=null && sEndTime!=null)
            {
                sbDatesBuilder.append(" | " + sStartTime);

                if (!sStartTime.equals("00:00") && !sEndTime.equals("00:00"))
                {
                    sbDatesBuilder.append(" - "+ sEndTime);
                }
            }
            sbDatesBuilder.append(" | " + item.hall);
        }
        lbl_date.setText(sbDatesBuilder);


        //Category
        if (item.abs_id>0)
        {
            if (item.parent_category!=null && !item.parent_category.isEmpty() && !item.parent_category.trim().toUpperCase().equals("NULL"))
            {
                lbl_category.setText(item.parent_category);
                lbl_category.setVisibility(View.VISIBLE);
            }
            else
            {
                lbl_category.setVisibility(View.GONE);
            }
        }
        else
        {
            lbl_category.setVisibility(View.GONE);
        }



        //Title
        if (item.title!=null && !item.title.isEmpty() && !item.title.trim().toUpperCase().equals("NULL"))
        {
            lbl_title.setText(item.title);
            lbl_title.setVisibility(View.VISIBLE);
        }
        else
        {
            lbl_title.setVisibility(View.GONE);
        }


        //Author name
        if (item.pa_user_name!=null && !item.pa_user_name.isEmpty() && !item.pa_user_name.trim().toUpperCase().equals("NULL") && !(item.abs_type.trim().equals("KA")||item.abs_type.trim().equals("KAIC")))
        {
            lbl_author.setText(item.pa_user_name);
            lbl_author.setVisibility(View.VISIBLE);
        }
        else
        {
            lbl_author.setVisibility(View.GONE);
        }

        ll_abs.setBackgroundColor(activity.getResources().getColor(R.color.white));
        rowView.setBackgroundColor(activity.getResources().getColor(R.color.white));
        if ((item.is_in_agenda!=null) && (item.is_in_agenda==1))
        {
            //Rows already in the agenda are highlighted
            rowView.setBackgroundColor(activity.getResources().getColor(R.color.red));
        }

        return rowView;
    }
}
