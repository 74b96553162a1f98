/*
 * Defines the entries of the slide-out navigation menu and turns a tapped entry into the next
 * screen. GetSliderMenuData returns a fresh list on each call, which screens such as Static hand
 * to CustomSliderMenuListAdapter and keep. When an item is tapped, MovePage receives that same
 * list and the tapped position, reads the entry's call and id strings, builds an Intent for the
 * matching activity and starts it from the given activity. The list order is the on-screen order,
 * so the positions passed to MovePage index straight into it.
 */
package com.zenrivik.apos;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

public class SliderMenuData {

    /**
     * Builds seven entries in display order. Each IconData gets a label, a menu icon, an id that
     * MovePage forwards as the "Menu" extra, a colour and the call key that picks the target
     * screen. Every entry here uses the same colour resource.
     */
    public ArrayList<IconData> GetSliderMenuData() {
        ArrayList<IconData> icons = new ArrayList<IconData>();
        // here, we manually add data to our arrays
        icons.add(new IconData("Home", R.drawable.menu_home_icon, "home", R.color.home_icon, "callHome"));
        // The four callList entries all open StaticListviewActivity and differ only by id; for
        // example, Conferences reaches it with Menu="conferences".
        icons.add(new IconData("About APOS", R.drawable.menu_about_icon, "About", R.color.home_icon, "callList"));
        icons.add(new IconData("Selected Abstracts", R.drawable.menu_selected_abstracts_icon, "selected_abstracts", R.color.home_icon, "callList"));
        icons.add(new IconData("Conferences", R.drawable.menu_conference_icon, "conferences", R.color.home_icon, "callList"));
        icons.add(new IconData("Scientific Committee", R.drawable.menu_scientific_committee_icon, "sp", R.color.home_icon, "callList"));
        // Scientific Program goes back to MainActivity under callFragment and carries
        // Menu="E-Abstract".
        icons.add(new IconData("Scientific Program", R.drawable.menu_sc_program_icon, "E-Abstract", R.color.home_icon, "callFragment"));
        icons.add(new IconData("Election", R.drawable.menu_election_icon, "election", R.color.home_icon, "callWeb"));
        return icons;
    }

    /**
     * Dispatches on the call key of the entry at position, which must be a valid index into the
     * list the menu was built from. Except for callShare, the chosen Intent is tagged with the
     * entry's id and started from activity.
     */
    public void MovePage(List<IconData> iconlst, int position,
                         Activity activity) {
        Intent intentpage = null;
        if (iconlst.get(position).call == "callHome") {
            // finishAffinity closes activity and the activities below it in the same task that
            // share its affinity, so Home restarts MainActivity as a fresh root instead of
            // stacking another copy on the back stack.
            ActivityCompat.finishAffinity(activity);
            intentpage = new Intent(activity, MainActivity.class);
        } else if (iconlst.get(position).call == "callViewProfile") {
            intentpage = new Intent(activity, ViewProfileActivity.class);
        } else if (iconlst.get(position).call == "callStatic") {
            intentpage = new Intent(activity, Static.class);
        } else if (iconlst.get(position).call == "callList") {
            intentpage = new Intent(activity, StaticListviewActivity.class);
        } else if (iconlst.get(position).call == "callMember") {
            intentpage = new Intent(activity, StaticMemberActivity.class);
        } else if (iconlst.get(position).call == "callFragment") {
            intentpage = new Intent(activity, MainActivity.class);
        } else if (iconlst.get(position).call == "callWeb") {
            // Web entries open StaticWebActivity, and the id then selects which url and titletext
            // extras it receives. For example, the Election entry (id "election") gets the
            // nomination-form PDF url and the title "Election", and Menu="election" is added at
            // the end.
            intentpage = new Intent(activity, StaticWebActivity.class);
            if (iconlst.get(position).id.equals("sp")) {
                Bundle bundle = new Bundle();
                bundle.putString("url", "http://www.society.example/uploads/2018/09/scientific-program-2018.pdf");
                bundle.putString("titletext", "Scientific Program");
                intentpage.putExtras(bundle);
            } else if (iconlst.get(position).id == "tradescan") {
                // For tradescan the web intent is replaced with a TradeActivity one, so no url
                // bundle is attached to it.
                intentpage = new Intent(activity, TradeActivity.class);
            }

            if (iconlst.get(position).id.equals("eyefest")) {
                Bundle bundle = new Bundle();
                bundle.putString("url", "http://www.society.example/uploads/2019/04/eye-fest-2019.pdf");
                bundle.putString("titletext", "EYE FEST 2019");
                intentpage.putExtras(bundle);
            }

            if (iconlst.get(position).id.equals("quiz")) {
                Bundle bundle = new Bundle();
                bundle.putString("url", "http://quiz.example");
                bundle.putString("titletext", "Quiz Pad");
                intentpage.putExtras(bundle);
            }

            if (iconlst.get(position).id.equals("election")) {
                Bundle bundle = new Bundle();
                bundle.putString("url", "http://www.society.example/uploads/2019/06/elections-2019-nomination-form.pdf");
                bundle.putString("titletext", "Election");
                intentpage.putExtras(bundle);
            }

        } else if (iconlst.get(position).call == "callShare") {
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "APOS");
            sharingIntent.putExtra(Intent.EXTRA_TEXT, "Keep yourself updated on the latest happening on the APOS Scientific Committee and Amaravathi Vision 2017, Vijayawada. Download the smartphone app from link here");
            activity.startActivity(Intent.createChooser(sharingIntent, "Share via"));
            // Returns early because the share chooser has already been started and needs no Menu
            // extra.
            return;
        } else if (iconlst.get(position).call == "callFeedback") {
            intentpage = new Intent(activity, UserFeedbacksActivity.class);
        } else if (iconlst.get(position).call == "callQuery") {
            intentpage = new Intent(activity, QueriesActivity.class);
        } else if (iconlst.get(position).call == "callNews") {
            intentpage = new Intent(activity, NewsActivity.class);
        } else if (iconlst.get(position).call == "callEvaluation") {
            intentpage = new Intent(activity, EvaluationsActivity.class);
        } else if (iconlst.get(position).call == "callImage") {
            intentpage = new Intent(activity, ImageViewActivity.class);
        }
        // Every non-share branch ends here, so the target screen learns which entry opened it
        // through the Menu extra.
        intentpage.putExtra("Menu", iconlst.get(position).id);
        activity.startActivity(intentpage);
    }
}
