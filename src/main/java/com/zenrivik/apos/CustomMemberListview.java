/*
 * Builds member rows for several list kinds, selected by listType: "Guest", "Winner", "LOC" and
 * any other value. For each row it compares the member with the previous one to decide whether a
 * new section heading begins. It also checks whether the member's image is the placeholder
 * drawable: when it is, and the list is neither Guest nor Winner, the row uses a title-only layout
 * instead of the full member layout with image. Odd and even rows get alternating backgrounds.
 */
package com.zenrivik.apos;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class CustomMemberListview extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    private final List<MemberList> memberlst;
    /**
     * Must not be null once set by the constructor, since getView calls equals on it.
     */
    private String listType = "";

    public CustomMemberListview(Activity activity, List<MemberList> memberlst, String listType) {
        this.activity = activity;
        this.memberlst = memberlst;
        this.listType = listType;
    }

    @Override
    public int getCount() {
        return memberlst.size();
    }

    @Override
    public Object getItem(int location) {
        return memberlst.get(location);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        View itemView = null;
        MemberList m = memberlst.get(i);
        MemberList prevM = null;
        String sectionText = "";
        boolean showMember = false;
        if (inflater == null)
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Both drawables are cast to BitmapDrawable, so imgId and R.drawable.undefined must be
        // bitmap resources or a ClassCastException follows.
        Drawable mDrawable = activity.getResources().getDrawable(m.imgId);
        Drawable placeHolderDrawable = activity.getResources().getDrawable(R.drawable.undefined);
        Bitmap drawableBitmap = ((BitmapDrawable) mDrawable).getBitmap();
        Bitmap placeHolderBitmap = ((BitmapDrawable) placeHolderDrawable).getBitmap();

        // sectionText marks the start of a section and stays empty otherwise. showMember chooses
        // the full image layout; when it is false, itemView has already been inflated with a title
        // layout.
        if (i > 0) {
            // If not first
            prevM = memberlst.get(i - 1);
            if (listType.equals("Guest")) {
                // For Guest Speaker separate section only for President
                if (!prevM.type.trim().equals(m.type.trim())) {
                    // Only these two guest types get pluralised headings; any other type becomes
                    // the heading as it stands. The comparison above trims both types, but these
                    // equals checks do not.
                    if (m.type.equals("President’s Guest Speaker")) {
                        sectionText = "President’s Guest Speakers";
                    } else if (m.type.equals("Guest Speaker")) {
                        // hide the type of speakers because we are consolidating under
                        // "Guest Speaker" separate group
                        sectionText = "Guest Speakers";
                    } else {
                        sectionText = m.type;
                    }
                }

                showMember = true;

            } else if (listType.equals("Winner")) {
                // For winners, a heading appears only when the trimmed type differs from the
                // previous member's.
                if (!prevM.type.trim().equals(m.type.trim())) {
                    sectionText = m.type;
                }

                showMember = true;

            } else if (drawableBitmap == placeHolderBitmap) {
                // placeholder image: show without image
                if (listType.equals("LOC")) {
                    // LOC rows without images are grouped by contact rather than by type, and the
                    // title layout is used only at the start of each group.
                    if (!prevM.contact.trim().equals(m.contact.trim())) {
                        sectionText = m.contact;
                        itemView = inflater.inflate(R.layout.member_listview_single_title, null);
                    } else {
                        itemView = inflater.inflate(R.layout.member_listview_single_no_title, null);
                    }
                } else {
                    if (!prevM.type.trim().equals(m.type.trim())) {
                        sectionText = m.type;
                        itemView = inflater.inflate(R.layout.member_listview_single_title, null);
                    } else {
                        itemView = inflater.inflate(R.layout.member_listview_single_no_title, null);
                    }
                }

            } else {
                // show single item with image
                if (!prevM.type.trim().equals(m.type.trim())) {
                    // Members with a real image always use the full layout; the heading computed
                    // here is shown only for the list kinds handled further down.
                    sectionText = m.type;
                }

                showMember = true;
            }
        } else {
            // First one
            if (listType.equals("Winner")) {
                // The first row always starts a section. Winner takes priority, then placeholder
                // images outside Guest lists, and everything else falls to the image layout.
                sectionText = m.type;
                showMember = true;
            } else if (!listType.equals("Guest") && drawableBitmap == placeHolderBitmap) {
                if (listType.equals("LOC")) {
                    sectionText = m.contact;
                } else {
                    sectionText = m.type;
                }

                itemView = inflater.inflate(R.layout.member_listview_single_no_title, null);
            } else {
                // show single item with image
                if (m.type.equals("President’s Guest Speaker")) {
                    sectionText = "President’s Guest Speakers";
                } else if (m.type.equals("Guest Speaker")) {
                    // hide the type of speakers because we are consolidating under
                    // "Guest Speaker" separate group
                    sectionText = "Guest Speakers";
                } else {
                    sectionText = m.type;
                }

                showMember = true;

            }
        }

        // A local inflater from the activity builds the member layout; the field is used only for
        // the title layouts above.
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        if (showMember) {
            itemView = inflater.inflate(R.layout.member_listview_single, null);

            ImageView imgId = (ImageView) itemView.findViewById(R.id.img);
            TextView txtName = (TextView) itemView.findViewById(R.id.txtName);
            TextView txtType = (TextView) itemView.findViewById(R.id.txttype);
            TextView txtContact = (TextView) itemView.findViewById(R.id.txtContact);
            TextView lblSection = (TextView) itemView.findViewById(R.id.lblSection);


            imgId.setImageResource(memberlst.get(i).imgId);
            txtName.setText(memberlst.get(i).name);

            // The first LOC row with an image is always headed "CORE TEAM", whatever its type.
            if (i == 0 && listType.equals("LOC")) {
                lblSection.setText("CORE TEAM");
            } else if (listType.equals("Winner")) {
                if (sectionText.equals("")) {
                    lblSection.setVisibility(View.GONE);
                } else {
                    // sectionText equals this type whenever it is non-empty, so the heading
                    // matches the computed section.
                    lblSection.setText(memberlst.get(i).type);
                }

                // Winner rows hide the type line; the setText below only changes text, not
                // visibility, so it stays hidden.
                txtType.setVisibility(View.GONE);
            } else if (listType.equals("Guest")) {
                if (sectionText.equals("")) {
                    lblSection.setVisibility(View.GONE);
                } else {
                    lblSection.setText(sectionText);
                }
            } else {
                // For LOC rows after the first and for other list kinds, the image layout never
                // shows a heading.
                lblSection.setVisibility(View.GONE);
            }

            if (memberlst.get(i).type.isEmpty()) {
                txtType.setVisibility(View.GONE);
            } else {
                txtType.setText(memberlst.get(i).type);
            }

            txtContact.setText(memberlst.get(i).contact);
        } else {
            // Heading text is written only when a section starts; otherwise the layout's own label
            // text is left as it is.
            if (!sectionText.equals("")) {
                TextView lblSection = (TextView) itemView.findViewById(R.id.lblSection);
                lblSection.setText(sectionText);
            }

            TextView lblTitle = (TextView) itemView.findViewById(R.id.lblTitle);
            lblTitle.setText(m.name);
        }

        // Odd indexes get the alternate colour; for example, row 3 uses
        // bg_alternate_list_item_member and row 4 uses bg_list_item.
        if ((i % 2) == 1) {
            itemView.setBackgroundColor(activity.getResources().getColor(R.color.bg_alternate_list_item_member));
        } else {
            itemView.setBackgroundColor(activity.getResources().getColor(R.color.bg_list_item));
        }

        return itemView;
    }
}
