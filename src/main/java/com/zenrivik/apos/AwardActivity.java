/*
 * Builds a screen that lists awards from a JSON array written into the code as one string literal,
 * next to a sliding side menu. onCreate loads the layout and looks up the views. It then connects
 * the menu list, its adapter and its tap handler to a sliding pane. Last, it parses the literal,
 * turns each JSON object into a string map in oslist, and gives that list to a
 * CustomAwardListAdapter on the main ListView. The action bar's home icon opens and closes the
 * pane through onOptionsItemSelected, and panelListener rotates that same icon to 90 degrees when
 * the pane opens and back to 0 when it closes. All views are looked up once in onCreate and kept
 * in fields that the listeners read later, so onCreate has to run before any listener fires.
 */
package com.zenrivik.apos;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SlidingPaneLayout;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity that owns both lists on the screen, the award rows and the side menu entries. It fills
 * each one once in onCreate and keeps it for the life of the activity; nothing here reloads or
 * changes either list after setup.
 */
public class AwardActivity extends Activity {

    /**
     * One map per award, filled in onCreate in the same order as the JSON array, so row i of the
     * award ListView comes from element i of the array. The list starts empty and stays empty if
     * parsing throws before the loop adds anything.
     */
    ArrayList<HashMap<String, String>> oslist = new ArrayList<HashMap<String, String>>();

    /**
     * ListView from R.id.list that shows the award rows. It gets its adapter only at the end of a
     * parse in which every row was built; until then it has no adapter and shows nothing.
     */
    private ListView mainListView;

    /**
     * Menu entries for the side panel. The empty list created here is replaced in onCreate by the
     * list GetSliderMenuData returns. That same list object is given both to the menu adapter and
     * to MovePage, so the position a tap reports points at the entry the adapter drew in that row.
     */
    ArrayList<IconData> iconlst = new ArrayList<IconData>();
    /**
     * Menu ListView inside the sliding panel. onCreate gives it its adapter and its item click
     * listener.
     */
    ListView mMenuList;
    /**
     * Sliding container that holds the menu and the content. It is used through SlidingPaneLayout
     * calls (setPanelSlideListener, setParallaxDistance, isOpen, openPane, closePane), and it
     * takes a SlidingPaneLayout.PanelSlideListener.
     */
    MySlidingPanelLayout mSlidingPanel;
    /**
     * View found under the framework id android.R.id.home, where the action bar draws its home
     * icon. Both panelListener and onOptionsItemSelected rotate this view to show whether the pane
     * is open: 0 degrees means closed, 90 means open.
     */
    ImageView appImage;
    TextView TitleText;
    /**
     * Adapter over iconlst for the menu ListView. It is created once in onCreate with this
     * activity as its context.
     */
    CustomSliderMenuListAdapter adapterMenu;
    /**
     * Action bar of this window, fetched in onCreate. There its home button is made clickable, so
     * taps on the icon reach onOptionsItemSelected with the id android.R.id.home.
     */
    private ActionBar actionBar;

    /**
     * Sets up the whole screen in one pass: layout, side menu and its listeners, action bar, then
     * the award list. setContentView has to come before every findViewById, because until then the
     * activity has no view tree and each lookup would return null. The award parsing comes last,
     * so a parse failure cannot stop the menu from being set up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The platform requires this super call in every onCreate override. Leaving it out makes
        // the framework throw SuperNotCalledException once onCreate returns.
        super.onCreate(savedInstanceState);

        // Loads activity_award as the content view. The ids looked up below (list, SlidingPanel
        // and MenuList) are searched for in this view tree. A view with an id that doesn't match
        // its cast type would throw ClassCastException at the cast.
        setContentView(R.layout.activity_award);

        // The award list is fetched first but stays empty until the parse near the end of onCreate
        // gives it an adapter.
        mainListView = (ListView) findViewById(R.id.list);

        // <--------------------Side Bar----------------->////////
        mSlidingPanel = (MySlidingPanelLayout) findViewById(R.id.SlidingPanel);
        // The menu list sits inside the sliding panel. It gets its adapter and click listener a
        // few lines further down, after the menu data is loaded.
        mMenuList = (ListView) findViewById(R.id.MenuList);
        // android.R.id.home and android.R.id.title are framework ids, not ids from activity_award.
        // These two lookups go through the window's whole view tree, so what they find depends on
        // the action bar the platform builds for this theme.
        appImage = (ImageView) findViewById(android.R.id.home);
        TitleText = (TextView) findViewById(android.R.id.title);



        // A new SliderMenuData supplies the menu entries. The list it returns replaces the empty
        // placeholder from the field declaration, and from here on it is the one list that the
        // adapter and the click handler both index into.
        iconlst = new SliderMenuData().GetSliderMenuData();

        // The adapter gets this activity as its context and the same iconlst reference. A row
        // position reported by mMenuList is therefore a valid index into iconlst for as long as
        // the list is not resized.
        adapterMenu = new CustomSliderMenuListAdapter(this, iconlst);

        // Once the adapter is set, the menu ListView asks it for rows. The menu shows its entries
        // before the award list exists.
        mMenuList.setAdapter(adapterMenu);

        // panelListener is a field declared below onCreate. Instance field initializers run when
        // the activity object is built, before the framework calls onCreate, so the listener
        // passed here is already built and not null.
        mSlidingPanel.setPanelSlideListener(panelListener);

        // Parallax distance is in pixels. While the top pane slides, the panel under it moves up
        // to 200 px in the other direction instead of staying still. A value of 0 would turn the
        // effect off.
        mSlidingPanel.setParallaxDistance(200);

        // The three calls below set up the left end of the action bar. The menu drawable replaces
        // the app icon, the icon is shown, and the icon becomes a button, so a tap on it reaches
        // onOptionsItemSelected as android.R.id.home.
        actionBar = getActionBar();
        actionBar.setIcon(R.drawable.menu);
        actionBar.setDisplayShowHomeEnabled(true);
        // Without setHomeButtonEnabled the icon would show but not respond to taps, and
        // onOptionsItemSelected would never see android.R.id.home.
        actionBar.setHomeButtonEnabled(true);


        // A tap on a menu row does two things in order. It first passes the position to MovePage
        // right away. It then posts a task that closes the pane. The close runs as a separate
        // message, after this click callback and MovePage have returned.
        mMenuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // position is declared final, but it is only read here, not inside the Runnable below,
            // so final is not needed for that capture.
            public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {

                // A new SliderMenuData is created for each tap. MovePage gets the menu list, the
                // tapped index and this activity; for example, a tap on the third menu row passes
                // position 2 along with iconlst, whose element 2 is the entry drawn in that row.
                new SliderMenuData().MovePage(iconlst, position, AwardActivity.this);

                // A Handler built with no arguments binds to the looper of the thread that creates
                // it. Item clicks are delivered on the main thread, so the Runnable also runs on
                // the main thread about 100 ms later, where view calls such as closePane are
                // allowed.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {

                        // Closing the pane leads to panelListener.onPanelClosed once the slide
                        // ends. That callback rotates the home icon back to 0 degrees, so this
                        // path does not rotate the icon itself.
                        mSlidingPanel.closePane();
                    }

                }, 100);
            }
        });

// <--------------------Side Bar----------------->////////


        try {
            // The whole award list is one JSON literal, parsed when the screen is created. Keys
            // and values use single quotes, which org.json's tokenizer accepts as well as double
            // quotes. The objects use seven keys: Name, Frequency, Subject, Year Last Given, the
            // applicability key, Category and description. description holds points that each
            // start with a dash and sit on their own lines, or an empty string. Year Last Given is
            // sometimes a bare number and sometimes quoted text. A syntax error anywhere in the
            // literal throws JSONException, which jumps straight to the catch.
            JSONArray jsonArray = new JSONArray("[\n" +
                    "        {\n" +
                    "            'Name': 'AIOS - P Siva Reddy International Award',\n" +
                    "                'Frequency': 'Every Year',\n" +
                    "                'Subject': 'Any Field',\n" +
                    "                'Year Last Given': '2017',\n" +
                    "                'Applicable in 2018': 'Yes',\n" +
                    "                'Category': 'General Awards (11 sections) \u2013\u00a0To be Applied\u00a0by AIOS ratified members',\n" +
                    "                'description': '- It shall be open to all the members of All India Ophthalmological Society.\n" +
                    "- It shall be awarded for the work done anywhere in the world.\n" +
                    "- It shall be awarded every year.\n" +
                    "- It shall be awarded based on an application for any significant work in Ophthalmology done by a member of the Society submitted to the Scientific Committee.\n" +
                    "- The application must contain the specific work in detail.\n" +
                    "- Recipient of the award will present the work at the next conference.'\n" +
                    "        },\n" +
                    "        {\n" +
                    "            'Name': 'AIOS – C N Shroff Award',\n" +
                    "                'Frequency': 'Once in 2 Years',\n" +
                    "                'Subject': 'Retina',\n" +
                    "                'Year Last Given': 2017,\n" +
                    "                'Applicable in 2018': 'No',\n" +
                    "                'Category': 'General Awards (11 sections) \u2013\u00a0To be Applied\u00a0by AIOS ratified members',\n" +
                    "                'description': '- It shall be open to all members of All India Ophthalmological Society and will also consist of cash award.\n" +
                    "- It shall be for the work done in India.\n" +
                    "- It shall be given once in two years.\n" +
                    "- The award shall be given to a member who has made composite contribution both qualitative and quantitative in nature in the posterior segment of the eye.\n" +
                    "- The member selected for the award will present his work at the next conference.'\n" +
                    "        },\n" +
                    "        {\n" +
                    "            'Name': 'AIOS – P Awasthi Award',\n" +
                    "                'Frequency': 'Once in 4 Years',\n" +
                    "                'Subject': 'Community',\n" +
                    "                'Year Last Given': 2011,\n" +
                    "                'Applicable in 2018': 'Yes',\n" +
                    "                'Category': 'General Awards (11 sections) \u2013\u00a0To be Applied\u00a0by AIOS ratified members',\n" +
                    "                'description': '- It shall be open to all the Members of the Society.\n" +
                    "- It shall be for an Ophthalmologist who, after attaining 65 years of age, has done distinctive work in the Community Ophthalmology so as to reduce the blindness of the country.\n" +
                    "- This Award shall be for the work done in India.\n" +
                    "- It shall be given once in four years based on an application made to the Chairman, Scientific Committee giving details of the work done, proof of age and the period during which the work was done.\n" +
                    "- The member selected for the award will present the work at the next Conference.'\n" +
                    "        },\n" +
                    "        {\n" +
                    "            'Name': 'AIOS – K R Dutta Award',\n" +
                    "                'Frequency': 'Once in 4 Years',\n" +
                    "                'Subject': 'Community',\n" +
                    "                'Year Last Given': 2017,\n" +
                    "                'Applicable in 2018': 'No',\n" +
                    "                'Category': 'General Awards (11 sections) \u2013\u00a0To be Applied\u00a0by AIOS ratified members',\n" +
                    "                'description': '- It shall be open to all the members of All India Ophthalmological Society.\n" +
                    "- This award shall be for the work done in India.\n" +
                    "- This shall be given once in four years based on an application made to the Chairman, Scientific Committee with details of the work done. The application must contain the specific work in detail.\n" +
                    "- It shall be awarded for outstanding ophthalmic services to the rural Community over the last four years.'\n" +
                    "        },\n" +
                    "        {\n" +
                    "            'Name': 'AIOS - R.P. Dhanda Award',\n" +
                    "                'Frequency': 'Once in 4 Years',\n" +
                    "                'Subject': 'Cornea',\n" +
                    "                'Year Last Given': 2016,\n" +
                    "                'Applicable in 2018': 'No',\n" +
                    "                'Category': 'General Awards (11 sections) \u2013\u00a0To be Applied\u00a0by AIOS ratified members',\n" +
                    "                'description': '- It shall be open to all the members of All India Ophthalmological Society and also consist of cash award.\n" +
                    "- It shall be for the work done in India.\n" +
                    "- It shall be given once in four years.\n" +
                    "- The award shall be given to a member who has made a composite contribution, both qualitative and quantitative in nature by doing corneal grafts, organising eye donation work & training to eye surgeons in corneal\n" +
                    "- surgery and eye bank organization, over the last four years.\n" +
                    "- The member selected for the award, based on an application made giving all details of the work done, will present his work at the next conference.'\n" +
                    "        },\n" +
                    "        {\n" +
                    "            'Name': 'AIOS – Adenwalla Award',\n" +
                    "                'Frequency': 'Once in 4 Years',\n" +
                    "                'Subject': 'Any Field',\n" +
                    "                'Year Last Given': 2014,\n" +
                    "                'Applicable in 2018': 'Yes',\n" +
                    "                'Category': 'General Awards (11 sections) \u2013\u00a0To be Applied\u00a0by AIOS ratified members',\n" +
                    "                'description': '- It shall be open to all members of the All India Ophthalmological Society provided their age is more than 60 years and they have at least 15 years standing in the society.\n" +
                    "- This award shall be for the work done in India.\n" +
                    "- This shall be awarded once in four years.\n" +
                    "- Nominations for the award shall be made by affiliated Societies of Senior Member(s) of the AIOS from that Society, Nominations must not exceed the number of representatives from that Society in the Managing\n" +
                    "- Committee. Nominations to be made to the Chairman, Scientific Committee of the AIOS, in recognition of their contribution to Ophthalmology and the AIOS.\n" +
                    "- The selection will be made by the Scientific Committee.\n" +
                    "- Recipient of the award will deliver an oration at the next conference.'\n" +
                    "        },\n" +
                    "        {\n" +
                    "            'Name': 'AIOS - E.V. Srinivasan Award',\n" +
                    "                'Frequency': 'Once in 4 Years',\n" +
                    "                'Subject': 'COMMUNITY + No of Papers',\n" +
                    "                'Year Last Given': 2016,\n" +
                    "                'Applicable in 2018': 'No',\n" +
                    "                'Category': 'General Awards (11 sections) \u2013\u00a0To be Applied\u00a0by AIOS ratified members',\n" +
                    "                'description': '- It shall be open to the members of the All India\n" +
                    "- Ophthalmological Society who are not in the teaching\n" +
                    "- cadre. (including DNB)\n" +
                    "- It shall be for the work done in India.\n" +
                    "- It shall be awarded once in four years.\n" +
                    "- Criteria for selection for this award shall be:\n" +
                    "- Number of papers presented at scientific session of National and International Conference or published in Medical Journals.\n" +
                    "- Contributions made in the field of Community Ophthalmology.\n" +
                    "- Number of conferences attended both National and International.\n" +
                    "- Applicants will have to apply to the Chairman, Scientific Committee for the Award giving full details of the contributions and conference participation.'\n" +
                    "        },\n" +
                    "        {\n" +
                    "            'Name': 'AIOS – S C Dutt Award',\n" +
                    "                'Frequency': 'Once in 4 Years',\n" +
                    "                'Subject': 'Any Field',\n" +
                    "                'Year Last Given': 2017,\n" +
                    "                'Applicable in 2018': 'No',\n" +
                    "                'Category': 'General Awards (11 sections) \u2013\u00a0To be Applied\u00a0by AIOS ratified members',\n" +
                    "                'description': '- This award shall be open to any member of the All India Ophthalmological Society below the age of 40 years on December 31st of the year in which the application is made. Application MUST be accompanied by proof of age.e year in which the application is made. Application MUST be accompanied by proof of age.\n" +
                    "- This award shall be awarded once in four years.\n" +
                    "- This award shall be for the work done in India.\n" +
                    "- The award shall be given to the best submission to the Scientific Committee, of work done, in the 4-year period preceding the year of the award in any field of Ophthalmology.\n" +
                    "- Recipient of the Award will present his/her work as an oration at the next conference.'\n" +
                    "        },\n" +
                    "        {\n" +
                    "            'Name': 'AIOS – B K Narayan Rao Award',\n" +
                    "                'Frequency': 'Once in 4 Years',\n" +
                    "                'Subject': 'Any Field',\n" +
                    "                'Year Last Given': 2017,\n" +
                    "                'Applicable in 2018': 'No',\n" +
                    "                'Category': 'General Awards (11 sections) \u2013\u00a0To be Applied\u00a0by AIOS ratified members',\n" +
                    "                'description': '- All members of All India Ophthalmological Society shall be eligible for this award.\n" +
                    "- The award shall be for the work done in India.\n" +
                    "- It shall be awarded once in four years.\n" +
                    "- The award shall be given to the Best submission to the Scientific Committee, of work done, in the 4-year period preceding the year of the Award, in any field of Ophthalmology.\n" +
                    "- The receipient of the Award will present the work as an oration at the next Conference.'\n" +
                    "        },\n" +
                    "        {\n" +
                    "            'Name': 'AIOS – R N Mathur Award',\n" +
                    "                'Frequency': 'Once in 4 Years',\n" +
                    "                'Subject': 'Medical Ophthalmology',\n" +
                    "                'Year Last Given': 2017,\n" +
                    "                'Applicable in 2018': 'No',\n" +
                    "                'Category': 'General Awards (11 sections) \u2013\u00a0To be Applied\u00a0by AIOS ratified members',\n" +
                    "                'description': '- It shall be open to all Members of All India Ophthalmological Society.\n" +
                    "- It shall be for the Outstanding Ophthalmic services in the field of Medical Ophthalmology in India, over the last four years.\n" +
                    "- This shall be given once in four years based on an application made to the Chairman, Scientific Committee with details of the work done. The application must contain the specific work in detail.'\n" +
                    "        },\n" +
                    "        {\n" +
                    "            'Name': 'AIOS – Priti Natarajan Award',\n" +
                    "                'Frequency': 'Once in 4 Years',\n" +
                    "                'Subject': 'Eye Hospital Administration',\n" +
                    "                'Year Last Given': 2017,\n" +
                    "                'Applicable in 2018': 'No',\n" +
                    "                'Category': 'General Awards (11 sections) \u2013\u00a0To be Applied\u00a0by AIOS ratified members',\n" +
                    "                'description': '- It shall be open to all the members of the AIOS doing Eye Clinic/Eye Hospital administration. Shall be open to all the members of the AIOS doing Eye Clinic/Eye Hospital administration.\n" +
                    "- Applicant should send their nomination with Bio-Data and evidence for doing good Eye Clinic/Eye Hospital Administration.\n" +
                    "- It shall be awarded once in four years.\n" +
                    "- The recipient of the award will present the work at the next conference.'\n" +
                    "        },\n" +
                    "        {\n" +
                    "            'Name': 'AIOS – Physical Poster Award – Cataract',\n" +
                    "                'Frequency': 'Every Year',\n" +
                    "                'Subject': 'Physical Poster',\n" +
                    "                'Year Last Given': 'Introducing from AIOC 2017',\n" +
                    "                'Applicable in 2018': 'Yes',\n" +
                    "                'Category': 'AIOS – Physical Poster Award (20 Sections)',\n" +
                    "                'description': ''\n" +
                    "        },\n" +
                    "        {\n" +
                    "            'Name': 'AIOS – Physical Poster Award – Community / Social Ophthalmology',\n" +
                    "                'Frequency': 'Every Year',\n" +
                    "                'Subject': 'Physical Poster',\n" +
                    "                'Year Last Given': 'Introducing from AIOC 2017',\n" +
                    "                'Applicable in 2018': 'Yes',\n" +
                    "                'Category': 'AIOS – Physical Poster Award (20 Sections)',\n" +
                    "                'description': ''\n" +
                    "        },\n" +
                    "        {\n" +
                    "            'Name': 'AIOS – Physical Poster Award – Comprehensive Ophthalmology',\n" +
                    "                'Frequency': 'Every Year',\n" +
                    "                'Subject': 'Physical Poster',\n" +
                    "                'Year Last Given': 'Introducing from AIOC 2017',\n" +
                    "                'Applicable in 2018': 'Yes',\n" +
                    "                'Category': 'AIOS – Physical Poster Award (20 Sections)',\n" +
                    "                'description': ''\n" +
                    "        },\n" +
                    "        {\n" +
                    "            'Name': 'AIOS – Physical Poster Award – Cornea',\n" +
                    "                'Frequency': 'Every Year',\n" +
                    "                'Subject': 'Physical Poster',\n" +
                    "                'Year Last Given': 'Introducing from AIOC 2017',\n" +
                    "                'Applicable in 2018': 'Yes',\n" +
                    "                'Category': 'AIOS – Physical Poster Award (20 Sections)',\n" +
                    "                'description': ''\n" +
                    "        },\n" +
                    "        {\n" +
                    "            'Name': 'AIOS – Physical Poster Award – Diabetic Retinopathy / Medical Retina',\n" +
                    "                'Frequency': 'Every Year',\n" +
                    "                'Subject': 'Physical Poster',\n" +
                    "                'Year Last Given': 'Introducing from AIOC 2017',\n" +
                    "                'Applicable in 2018': 'Yes',\n" +
                    "                'Category': 'AIOS – Physical Poster Award (20 Sections)',\n" +
                    "                'description': ''\n" +
                    "        },\n" +
                    "        {\n" +
                    "            'Name': 'AIOS – Physical Poster Award – External Disease',\n" +
                    "                'Frequency': 'Every Year',\n" +
                    "                'Subject': 'Physical Poster',\n" +
                    "                'Year Last Given': 'Introducing from AIOC 2017',\n" +
                    "                'Applicable in 2018': 'Yes',\n" +
                    "                'Category': 'AIOS – Physical Poster Award (20 Sections)',\n" +
                    "                'description': ''\n" +
                    "        },\n" +
                    "        {\n" +
                    "            'Name': 'AIOS – Physical Poster Award – Glaucoma',\n" +
                    "                'Frequency': 'Every Year',\n" +
                    "                'Subject': 'Physical Poster',\n" +
                    "                'Year Last Given': 'Introducing from AIOC 2017',\n" +
                    "                'Applicable in 2018': 'Yes',\n" +
                    "                'Category': 'AIOS – Physical Poster Award (20 Sections)',\n" +
                    "                'description': ''\n" +
                    "        },\n" +
                    "        {\n" +
                    "            'Name': 'AIOS – Physical Poster Award – Inflammation',\n" +
                    "                'Frequency': 'Every Year',\n" +
                    "                'Subject': 'Physical Poster',\n" +
                    "                'Year Last Given': 'Introducing from AIOC 2017',\n" +
                    "                'Applicable in 2018': 'Yes',\n" +
                    "                'Category': 'AIOS – Physical Poster Award (20 Sections)',\n" +
                    "                'description': ''\n" +
                    "        },\n" +
                    "        {\n" +
                    "            'Name': 'AIOS – Physical Poster Award – Lacrimal',\n" +
                    "                'Frequency': 'Every Year',\n" +
                    "                'Subject': 'Physical Poster',\n" +
                    "                'Year Last Given': 'Introducing from AIOC 2017',\n" +
                    "                'Applicable in 2018': 'Yes',\n" +
                    "                'Category': 'AIOS – Physical Poster Award (20 Sections)',\n" +
                    "                'description': ''\n" +
                    "        },\n" +
                    "        {\n" +
                    "            'Name': 'AIOS – Physical Poster Award – Neuro Ophthalmology',\n" +
                    "                'Frequency': 'Every Year',\n" +
                    "                'Subject': 'Physical Poster',\n" +
                    "                'Year Last Given': 'Introducing from AIOC 2017',\n" +
                    "                'Applicable in 2018': 'Yes',\n" +
                    "                'Category': 'AIOS – Physical Poster Award (20 Sections)',\n" +
                    "                'description': ''\n" +
                    "        },\n" +
                    "        {\n" +
                    "            'Name': 'AIOS – Physical Poster Award – Ocular Pathology',\n" +
                    "                'Frequency': 'Every Year',\n" +
                    "                'Subject': 'Physical Poster',\n" +
                    "                'Year Last Given': 'Introducing from AIOC 2017',\n" +
                    "                'Applicable in 2018': 'Yes',\n" +
                    "                'Category': 'AIOS – Physical Poster Award (20 Sections)',\n" +
                    "                'description': ''\n" +
                    "        },\n" +
                    "        {\n" +
                    "            'Name': 'AIOS – Physical Poster Award – Oph Edu / Epidemiology & Prevention of Blindness',\n" +
                    "                'Frequency': 'Every Year',\n" +
                    "                'Subject': 'Physical Poster',\n" +
                    "                'Year Last Given': 'Introducing from AIOC 2017',\n" +
                    "                'Applicable in 2018': 'Yes',\n" +
                    "                'Category': 'AIOS – Physical Poster Award (20 Sections)',\n" +
                    "                'description': ''\n" +
                    "        },\n" +
                    "        {\n" +
                    "            'Name': 'AIOS – Physical Poster Award – Optics/ Refraction / Contact Lens',\n" +
                    "                'Frequency': 'Every Year',\n" +
                    "                'Subject': 'Physical Poster',\n" +
                    "                'Year Last Given': 'Introducing from AIOC 2017',\n" +
                    "                'Applicable in 2018': 'Yes',\n" +
                    "                'Category': 'AIOS – Physical Poster Award (20 Sections)',\n" +
                    "                'description': ''\n" +
                    "        },\n" +
                    "        {\n" +
                    "            'Name': 'AIOS – Physical Poster Award – Orbit / Oculoplasty',\n" +
                    "                'Frequency': 'Every Year',\n" +
                    "                'Subject': 'Physical Poster',\n" +
                    "                'Year Last Given': 'Introducing from AIOC 2017',\n" +
                    "                'Applicable in 2018': 'Yes',\n" +
                    "                'Category': 'AIOS – Physical Poster Award (20 Sections)',\n" +
                    "                'description': ''\n" +
                    "        },\n" +
                    "        {\n" +
                    "            'Name': 'AIOS – Physical Poster Award – Pediatric Ophthalmology',\n" +
                    "                'Frequency': 'Every Year',\n" +
                    "                'Subject': 'Physical Poster',\n" +
                    "                'Year Last Given': 'Introducing from AIOC 2017',\n" +
                    "                'Applicable in 2018': 'Yes',\n" +
                    "                'Category': 'AIOS – Physical Poster Award (20 Sections)',\n" +
                    "                'description': ''\n" +
                    "        },\n" +
                    "        {\n" +
                    "            'Name': 'AIOS – Physical Poster Award – Refractive',\n" +
                    "                'Frequency': 'Every Year',\n" +
                    "                'Subject': 'Physical Poster',\n" +
                    "                'Year Last Given': 'Introducing from AIOC 2017',\n" +
                    "                'Applicable in 2018': 'Yes',\n" +
                    "                'Category': 'AIOS – Physical Poster Award (20 Sections)',\n" +
                    "                'description': ''\n" +
                    "        },\n" +
                    "        {\n" +
                    "            'Name': 'AIOS – Physical Poster Award – Squint',\n" +
                    "                'Frequency': 'Every Year',\n" +
                    "                'Subject': 'Physical Poster',\n" +
                    "                'Year Last Given': 'Introducing from AIOC 2017',\n" +
                    "                'Applicable in 2018': 'Yes',\n" +
                    "                'Category': 'AIOS – Physical Poster Award (20 Sections)',\n" +
                    "                'description': ''\n" +
                    "        },\n" +
                    "        {\n" +
                    "            'Name': 'AIOS – Physical Poster Award – Trauma',\n" +
                    "                'Frequency': 'Every Year',\n" +
                    "                'Subject': 'Physical Poster',\n" +
                    "                'Year Last Given': 'Introducing from AIOC 2017',\n" +
                    "                'Applicable in 2018': 'Yes',\n" +
                    "                'Category': 'AIOS – Physical Poster Award (20 Sections)',\n" +
                    "                'description': ''\n" +
                    "        },\n" +
                    "        {\n" +
                    "            'Name': 'AIOS – Physical Poster Award – Uvea',\n" +
                    "                'Frequency': 'Every Year',\n" +
                    "                'Subject': 'Physical Poster',\n" +
                    "                'Year Last Given': 'Introducing from AIOC 2017',\n" +
                    "                'Applicable in 2018': 'Yes',\n" +
                    "                'Category': 'AIOS – Physical Poster Award (20 Sections)',\n" +
                    "                'description': ''\n" +
                    "        },\n" +
                    "        {\n" +
                    "            'Name': 'AIOS – Physical Poster Award – Vitreo – Retina',\n" +
                    "                'Frequency': 'Every Year',\n" +
                    "                'Subject': 'Physical Poster',\n" +
                    "                'Year Last Given': 'Introducing from AIOC 2017',\n" +
                    "                'Applicable in 2018': 'Yes',\n" +
                    "                'Category': 'AIOS – Physical Poster Award (20 Sections)',\n" +
                    "                'description': ''\n" +
                    "        },\n" +
                    "        {\n" +
                    "            'Name': 'AIOS – C S Reshmi Award',\n" +
                    "                'Frequency': 'Every Year',\n" +
                    "                'Subject': 'VIDEOS',\n" +
                    "                'Year Last Given': 'Yes',\n" +
                    "                'Applicable in 2018': 'Yes',\n" +
                    "                'Category': 'Best Video Award',\n" +
                    "                'description': '- It shall be open to all the members of AIOS.\n" +
                    "- It shall be awarded annually.\n" +
                    "- Best video selected from those presented at the Film Festival will be eligible for this award.\n" +
                    "- The recipient of the award will be required to show the video film at the next annual conference.'\n" +
                    "        },\n" +
                    "        {\n" +
                    "            'Name': 'AIOS – E T Selvam Award',\n" +
                    "                'Frequency': 'Every Year',\n" +
                    "                'Subject': 'E – POSTER',\n" +
                    "                'Year Last Given': 'Yes',\n" +
                    "                'Applicable in 2018': 'Yes',\n" +
                    "                'Category': 'Best E-Poster Award',\n" +
                    "                'description': '- It shall be open to all the members of the AIOS.\n" +
                    "- It shall be given for the work done in India.\n" +
                    "- It shall be given every year for the Best Scientific Poster presented at the Annual Conference of the Society.\n" +
                    "- The recipient of the Award will be required to represent the Poster at the next annual Conference at Poster Panel No.1.'\n" +
                    "        },\n" +
                    "        {\n" +
                    "            'Name': 'AIOS – Sante Vision Award',\n" +
                    "                'Frequency': 'Every Year',\n" +
                    "                'Subject': 'Cataract',\n" +
                    "                'Year Last Given': 'Yes',\n" +
                    "                'Applicable in 2018': 'Yes',\n" +
                    "                'Category': 'Specialty Awards (For Free Papers (Oral) read at the Annual AIOC)',\n" +
                    "                'description': '- It shall be awarded every year.\n" +
                    "- It shall be awarded for the Overall Best Paper read in the Cataract Sessions at the Annual Conference.\n" +
                    "- It shall be given for the work done in India.\n" +
                    "- It shall be open to all the members of All India Ophthalmological Society.'\n" +
                    "        },\n" +
                    "        {\n" +
                    "            'Name': 'AIOS – J S Mahashabde Award',\n" +
                    "                'Frequency': 'Once in 2 Years',\n" +
                    "                'Subject': 'Community / Social Ophthalmology',\n" +
                    "                'Year Last Given': 'Every Year',\n" +
                    "                'Applicable in 2018': 'Every Year',\n" +
                    "                'Category': 'Specialty Awards (For Free Papers (Oral) read at the Annual AIOC)',\n" +
                    "                'description': '- It shall be open to all Members of All India Ophthalmological Society.\n" +
                    "- It shall be for the BEST Paper read at the Community/Social Ophthalmology Session at the annual conference.\n" +
                    "- It shall be given once in two years.\n" +
                    "- The Member selected for the Award will present his work at the next conference.'\n" +
                    "        },\n" +
                    "        {\n" +
                    "            'Name': 'AIOS – Community / Social Ophthalmology Award',\n" +
                    "                'Frequency': 'Once in 2 Years',\n" +
                    "                'Subject': 'Community / Social Ophthalmology',\n" +
                    "                'Year Last Given': 'Every Year',\n" +
                    "                'Applicable in 2018': 'Every Year',\n" +
                    "                'Category': 'Specialty Awards (For Free Papers (Oral) read at the Annual AIOC)',\n" +
                    "                'description': ''\n" +
                    "        },\n" +
                    "        {\n" +
                    "            'Name': 'AIOS - APOS K. Vengala Rao Award',\n" +
                    "                'Frequency': 'Once in 2 Years',\n" +
                    "                'Subject': 'Comprehensive Ophthalmology',\n" +
                    "                'Year Last Given': 'Every Year',\n" +
                    "                'Applicable in 2018': 'Every Year',\n" +
                    "                'Category': 'Specialty Awards (For Free Papers (Oral) read at the Annual AIOC)',\n" +
                    "                'description': '- It shall be open for all the Ratified Members of AIOS.\n" +
                    "- It shall be awarded for the overall Best paper in the Comprehensive Ophthalmology sessions presented at the Annual Conference of AIOS.\n" +
                    "- It shall be awarded every alternate year.\n" +
                    "- The recipient of the Award will present the work at the next Conference.'\n" +
                    "        },\n" +
                    "        {\n" +
                    "            'Name': 'AIOS – Comprehensive Ophthalmology Award',\n" +
                    "                'Frequency': 'Once in 2 Years',\n" +
                    "                'Subject': 'Comprehensive Ophthalmology',\n" +
                    "                'Year Last Given': 'Every Year',\n" +
                    "                'Applicable in 2018': 'Every Year',\n" +
                    "                'Category': 'Specialty Awards (For Free Papers (Oral) read at the Annual AIOC)',\n" +
                    "                'description': ''\n" +
                    "        },\n" +
                    "        {\n" +
                    "            'Name': 'AIOS – Cornea Award',\n" +
                    "                'Frequency': 'Every Year',\n" +
                    "                'Subject': 'Cornea',\n" +
                    "                'Year Last Given': 'Yes',\n" +
                    "                'Applicable in 2018': 'Yes',\n" +
                    "                'Category': 'Specialty Awards (For Free Papers (Oral) read at the Annual AIOC)',\n" +
                    "                'description': ''\n" +
                    "        },\n" +
                    "        {\n" +
                    "            'Name': 'AIOS – Rema Mohan Award',\n" +
                    "                'Frequency': 'Every Year',\n" +
                    "                'Subject': 'Diabetic Retinopathy / Medical Retina',\n" +
                    "                'Year Last Given': 'Yes',\n" +
                    "                'Applicable in 2018': 'Yes',\n" +
                    "                'Category': 'Specialty Awards (For Free Papers (Oral) read at the Annual AIOC)',\n" +
                    "                'description': '- It shall be open to all the members of All India Ophthalmological Society.\n" +
                    "- It shall be awarded for the Best Paper read on Medical Retina at the Retina/Vitreous session.\n" +
                    "- Recipient of the award will present the work as an Oration at the next AIOS annual Conference.\n" +
                    "- It shall be awarded every year.'\n" +
                    "        },\n" +
                    "        {\n" +
                    "            'Name': 'AIOS – APOS Pradeep Swarup Award',\n" +
                    "                'Frequency': 'Once in 2 Years',\n" +
                    "                'Subject': 'External Disease',\n" +
                    "                'Year Last Given': 'Every Year',\n" +
                    "                'Applicable in 2018': 'Every Year',\n" +
                    "                'Category': 'Specialty Awards (For Free Papers (Oral) read at the Annual AIOC)',\n" +
                    "                'description': '- It shall be open for all the ratified members of AIOS.\n" +
                    "- It shall be awarded for the overall Best Paper in the External disease sessions presented at the Annual Conference of AIOS.\n" +
                    "- It shall be awarded every alternate year.\n" +
                    "- The recipient of the Award will present the work at the next Conference.'\n" +
                    "        },\n" +
                    "        {\n" +
                    "            'Name': 'AIOS - K.C. Singhal Award',\n" +
                    "                'Frequency': 'Once in 2 Years',\n" +
                    "                'Subject': 'External Disease',\n" +
                    "                'Year Last Given': 'Every Year',\n" +
                    "                'Applicable in 2018': 'Every Year',\n" +
                    "                'Category': 'Specialty Awards (For Free Papers (Oral) read at the Annual AIOC)',\n" +
                    "                'description': '- It shall be open to all the Members of the AIOS.\n" +
                    "- It shall be awarded for the best paper in the External Diseases session presented at the Annual Conference of the Society\n" +
                    "- It shall be awarded once in two years.\n" +
                    "- The recipient of the award will present the work at the next Conference.'\n" +
                    "        },\n" +
                    "        {\n" +
                    "            'Name': 'AIOS – D B Chandra Disha Award',\n" +
                    "                'Frequency': 'Every Year',\n" +
                    "                'Subject': 'Glaucoma',\n" +
                    "                'Year Last Given': 'Yes',\n" +
                    "                'Applicable in 2018': 'Yes',\n" +
                    "                'Category': 'Specialty Awards (For Free Papers (Oral) read at the Annual AIOC)',\n" +
                    "                'description': '- It shall be open to all the Members of the Society.\n" +
                    "- It shall be for the Overall BEST Paper read at the Glaucoma Session/s at the annual conference.\n" +
                    "- It shall be awarded every year.\n" +
                    "- The Member selected for the Award will present his work at the next conference.'\n" +
                    "        },\n" +
                    "        {\n" +
                    "            'Name': 'AIOS – Inflammation Award',\n" +
                    "                'Frequency': 'Every Year',\n" +
                    "                'Subject': 'Inflammation',\n" +
                    "                'Year Last Given': 'Yes',\n" +
                    "                'Applicable in 2018': 'Yes',\n" +
                    "                'Category': 'Specialty Awards (For Free Papers (Oral) read at the Annual AIOC)',\n" +
                    "                'description': ''\n" +
                    "        },\n" +
                    "        {\n" +
                    "            'Name': 'AIOS - APOS Santhosh Honavar Award',\n" +
                    "                'Frequency': 'Once in 2 Years',\n" +
                    "                'Subject': 'Lacrimal',\n" +
                    "                'Year Last Given': 'Every Year',\n" +
                    "                'Applicable in 2018': 'Every Year',\n" +
                    "                'Category': 'Specialty Awards (For Free Papers (Oral) read at the Annual AIOC)',\n" +
                    "                'description': '- It shall be open for all the Ratified Members of AIOS.\n" +
                    "- It shall be awarded for the Best paper in the Lacrimal session presented at the Annual Conference of AIOS.\n" +
                    "- It shall be awarded every alternate year.\n" +
                    "- The recipient of the Award will present the work at the next Conference.'\n" +
                    "        },\n" +
                    "        {\n" +
                    "            'Name': 'AIOS – Lacrimal Award',\n" +
                    "                'Frequency': 'Once in 2 Years',\n" +
                    "                'Subject': 'Lacrimal',\n" +
                    "                'Year Last Given': 'Every Year',\n" +
                    "                'Applicable in 2018': 'Every Year',\n" +
                    "                'Category': 'Specialty Awards (For Free Papers (Oral) read at the Annual AIOC)',\n" +
                    "                'description': ''\n" +
                    "        },\n" +
                    "        {\n" +
                    "            'Name': 'AIOS – S D Athawale Award',\n" +
                    "                'Frequency': 'Every Year',\n" +
                    "                'Subject': 'Neuro Ophthalmology',\n" +
                    "                'Year Last Given': '',\n" +
                    "                'Applicable in 2018': '',\n" +
                    "                'Category': 'Specialty Awards (For Free Papers (Oral) read at the Annual AIOC)',\n" +
                    "                'description': '- It shall be open to all the members of All India Ophthalmological Society.\n" +
                    "- It shall be awarded for the Best Paper read at the Neuro Ophthalmology Session at the Annual Conference.\n" +
                    "- It shall be awarded every year.\n" +
                    "- It shall be given for the work done in India.\n" +
                    "- Winner of the Award will present his work as an oration at the next conference.'\n" +
                    "        },\n" +
                    "        {\n" +
                    "            'Name': 'AIOS – Ocular Pathology',\n" +
                    "                'Frequency': 'Every Year',\n" +
                    "                'Subject': 'Ocular Pathology',\n" +
                    "                'Year Last Given': 'Yes',\n" +
                    "                'Applicable in 2018': 'Yes',\n" +
                    "                'Category': 'Specialty Awards (For Free Papers (Oral) read at the Annual AIOC)',\n" +
                    "                'description': ''\n" +
                    "        },\n" +
                    "        {\n" +
                    "            'Name': 'AIOS – Oph Edu / Epidemiology & Prevention of Blindness',\n" +
                    "                'Frequency': 'Every Year',\n" +
                    "                'Subject': 'Oph Edu / Epidemiology & Prevention of Blindness',\n" +
                    "                'Year Last Given': 'Yes',\n" +
                    "                'Applicable in 2018': 'Yes',\n" +
                    "                'Category': 'Specialty Awards (For Free Papers (Oral) read at the Annual AIOC)',\n" +
                    "                'description': ''\n" +
                    "        },\n" +
                    "        {\n" +
                    "            'Name': 'AIOS – Optics/ Refraction / Contact Lens',\n" +
                    "                'Frequency': 'Every Year',\n" +
                    "                'Subject': 'Optics/ Refraction / Contact Lens',\n" +
                    "                'Year Last Given': 'Yes',\n" +
                    "                'Applicable in 2018': 'Yes',\n" +
                    "                'Category': 'Specialty Awards (For Free Papers (Oral) read at the Annual AIOC)',\n" +
                    "                'description': ''\n" +
                    "        },\n" +
                    "        {\n" +
                    "            'Name': 'AIOS – Sujatha Savitri Rao Award',\n" +
                    "                'Frequency': 'Every Year',\n" +
                    "                'Subject': 'Orbit / Oculoplasty',\n" +
                    "                'Year Last Given': 'Yes',\n" +
                    "                'Applicable in 2018': 'Yes',\n" +
                    "                'Category': 'Specialty Awards (For Free Papers (Oral) read at the Annual AIOC)',\n" +
                    "                'description': '- It shall be open for all the Ratified Members of AIOS.\n" +
                    "- It shall be awarded for the Best paper in the ORBIT/PLASTIC session presented at the Annual Conference of AIOS.\n" +
                    "- It shall be awarded annually.\n" +
                    "- The recipient of the award will present the work at the next conference.'\n" +
                    "        },\n" +
                    "        {\n" +
                    "            'Name': 'AIOS - Om Prakash Award',\n" +
                    "                'Frequency': 'Once in 2 Years',\n" +
                    "                'Subject': 'Pediatric Ophthalmology',\n" +
                    "                'Year Last Given': 'Every Year',\n" +
                    "                'Applicable in 2018': 'Every Year',\n" +
                    "                'Category': 'Specialty Awards (For Free Papers (Oral) read at the Annual AIOC)',\n" +
                    "                'description': '- It shall be open for all the ratified Members of AIOS.\n" +
                    "- It shall be awarded for the Best paper in the Pediatric Ophthalmology session presented at the Annual Conference of AIOS.\n" +
                    "- It shall be awarded every alternate year.\n" +
                    "- The recipient of the Award will present the work at the next Conference'\n" +
                    "        },\n" +
                    "        {\n" +
                    "            'Name': 'AIOS – Hanumantha Reddy Award',\n" +
                    "                'Frequency': 'Once in 2 Years',\n" +
                    "                'Subject': 'Pediatric Ophthalmology',\n" +
                    "                'Year Last Given': 'Every Year',\n" +
                    "                'Applicable in 2018': 'Every Year',\n" +
                    "                'Category': 'Specialty Awards (For Free Papers (Oral) read at the Annual AIOC)',\n" +
                    "                'description': '- It shall be open to all the members of the All India Ophthalmological Society.\n" +
                    "- It shall be given for the Best Paper presented at the annual conference of the Society in the Paediatric Ophthalmology Session.\n" +
                    "- It shall be awarded every alternate year.\n" +
                    "- The recipient of the Award will present the work at the next Conference.'\n" +
                    "        },\n" +
                    "        {\n" +
                    "            'Name': 'AIOS – Shiv Prasad Hardia Award',\n" +
                    "                'Frequency': 'Every Year',\n" +
                    "                'Subject': 'Refractive',\n" +
                    "                'Year Last Given': 'Yes',\n" +
                    "                'Applicable in 2018': 'Yes',\n" +
                    "                'Category': 'Specialty Awards (For Free Papers (Oral) read at the Annual AIOC)',\n" +
                    "                'description': '- It shall be open to all the Members of the Society.\n" +
                    "- It shall be for the Best Paper read at the Refractive Surgery Session at the annual conference.\n" +
                    "- It shall be awarded every year.\n" +
                    "- This Award shall be for the work done in India.\n" +
                    "- The Member selected for the Award will present his work in the next conference.'\n" +
                    "        },\n" +
                    "        {\n" +
                    "            'Name': 'AIOS – Prem Prakash Disha Award',\n" +
                    "                'Frequency': 'Every Year',\n" +
                    "                'Subject': 'Squint',\n" +
                    "                'Year Last Given': 'Yes',\n" +
                    "                'Applicable in 2018': 'Yes',\n" +
                    "                'Category': 'Specialty Awards (For Free Papers (Oral) read at the Annual AIOC)',\n" +
                    "                'description': '- It shall be open to all the members of the AIOS.\n" +
                    "- It shall be given for the best paper presented at the annual conference of the Society in the Squint Session.\n" +
                    "- It shall be awarded every year.\n" +
                    "- It shall be given for the work done in India.\n" +
                    "- In case of multiple authors, the Award will be given to the Chief Author who should be a Member of the Society.'\n" +
                    "        },\n" +
                    "        {\n" +
                    "            'Name': 'AIOS – Rakesh Sharma Memorial Award',\n" +
                    "                'Frequency': 'Once in 2 Years',\n" +
                    "                'Subject': 'Trauma',\n" +
                    "                'Year Last Given': 'Every Year',\n" +
                    "                'Applicable in 2018': 'Every Year',\n" +
                    "                'Category': 'Specialty Awards (For Free Papers (Oral) read at the Annual AIOC)',\n" +
                    "                'description': '- It shall be open to all the members of the AIOS.\n" +
                    "- It shall be for the Best Paper presented at the Annual Conference of the Society in the Trauma Free Paper Session.\n" +
                    "- It shall be awarded every alternate year.\n" +
                    "- The recipient of the Award will present the Paper at the\n" +
                    "- next Conference'\n" +
                    "        },\n" +
                    "        {\n" +
                    "            'Name': 'AIOS – Trauma Award',\n" +
                    "                'Frequency': 'Once in 2 Years',\n" +
                    "                'Subject': 'Trauma',\n" +
                    "                'Year Last Given': 'Every Year',\n" +
                    "                'Applicable in 2018': 'Every Year',\n" +
                    "                'Category': 'Specialty Awards (For Free Papers (Oral) read at the Annual AIOC)',\n" +
                    "                'description': ''\n" +
                    "        },\n" +
                    "        {\n" +
                    "            'Name': 'AIOS – Narsing A Rao Award',\n" +
                    "                'Frequency': 'Every Year',\n" +
                    "                'Subject': 'Uvea',\n" +
                    "                'Year Last Given': 'Yes',\n" +
                    "                'Applicable in 2018': 'Yes',\n" +
                    "                'Category': 'Specialty Awards (For Free Papers (Oral) read at the Annual AIOC)',\n" +
                    "                'description': '- It shall be open to all the members of the AIOS.\n" +
                    "- It shall be awarded for the best paper presented at the annual conference of the Society in the Uvea session.\n" +
                    "- It shall be awarded every year.\n" +
                    "- The recipient of the award will present the work at the next conference.'\n" +
                    "        },\n" +
                    "        {\n" +
                    "            'Name': 'AIOS – S Natarajan Award',\n" +
                    "                'Frequency': 'Every Year',\n" +
                    "                'Subject': 'Vitreo – Retina',\n" +
                    "                'Year Last Given': 'Yes',\n" +
                    "                'Applicable in 2018': 'Yes',\n" +
                    "                'Category': 'Specialty Awards (For Free Papers (Oral) read at the Annual AIOC)',\n" +
                    "                'description': '- It shall be open to all the members of the AIOS.\n" +
                    "- It shall be awarded for the Best Paper presented at the annual conference of the Society in the Retina/ Vitreous Session.\n" +
                    "- It shall be awarded every year.\n" +
                    "- The recipient of the award will present the work at the next conference.'\n" +
                    "        },\n" +
                    "        {\n" +
                    "            'Name': 'AIOS – Col. Rangachari Award',\n" +
                    "                'Frequency': 'Every Year',\n" +
                    "                'Subject': 'Best FP Oral',\n" +
                    "                'Year Last Given': 'Yes',\n" +
                    "                'Applicable in 2018': 'Yes',\n" +
                    "                'Category': 'Best Free Paper Award',\n" +
                    "                'description': '- All members of the Society shall be eligible for the award.\n" +
                    "- It shall be awarded every year.\n" +
                    "- The award shall be for the work done in India and only for unpublished article in any peer reviewed journal.\n" +
                    "- It shall be awarded for the Best Paper read at the Special Plenary Session of the annual conference.\n" +
                    "- (Note: The Col. Rangachari Award winner must submit the full text to IJO Editor for publication. Otherwise, that paper WILL NOT BE eligible for the Award).'\n" +
                    "        }\n" +
                    "        ]");

            // Clearing first means the rows come only from this parse. The list is still empty
            // when this line is reached the first time, so the clear matters only if this block
            // runs again on the same list.
            oslist.clear();
            // Walks the array by index, so oslist keeps the order of the literal. That order is
            // also the order of rows on screen, because the adapter gets the list as it is.
            for (int i = 0; i < jsonArray.length(); i++) {
                // getJSONObject throws JSONException if an element is not a JSON object. Such a
                // throw would stop the loop partway and skip the adapter setup below.
                JSONObject object = jsonArray.getJSONObject(i);

                // A new map for each entry. Reusing one map across passes would leave every
                // element of oslist pointing at the same object, and every row would show the
                // values of the last award.
                HashMap<String, String> map = new HashMap<String, String>();

                // The map keys copy the JSON keys exactly, including spaces and capital letters,
                // so code that reads oslist has to use these same strings. If an object lacked one
                // of these keys, getString would throw JSONException, and since the loop is inside
                // the try, the award list would get no adapter.
                map.put("Category", object.getString("Category"));
                map.put("Name", object.getString("Name"));
                map.put("Frequency", object.getString("Frequency"));
                map.put("Subject", object.getString("Subject"));
                // On Android's org.json, getString returns a number as text, so a bare year and a
                // quoted value such as 'Every Year' both come out as Strings. Every map therefore
                // holds only String values, as its type requires.
                map.put("Year Last Given", object.getString("Year Last Given"));
                // The applicability value is copied as written. Entries hold 'Yes', 'No', 'Every
                // Year' or an empty string here, and all of them are stored without any check or
                // change.
                map.put("Applicable in 2018", object.getString("Applicable in 2018"));
                // description may be an empty string. It is stored as "", not left out, so every
                // map has all seven keys whatever the entry contains.
                map.put("description", object.getString("description"));
                // The map is added only after all seven puts have worked. A getString that throws
                // partway through leaves that half-filled map out of the list.
                oslist.add(map);
            }
            {
                // The adapter is created only after the loop ends, so from the start it covers
                // every parsed row. It gets this activity as its context and the oslist reference
                // itself.
                CustomAwardListAdapter adapter = new CustomAwardListAdapter(this, oslist);
                // Setting the adapter here, still inside the try, means the award ListView gets
                // one only when the literal parses and every object gives a full map.
                mainListView.setAdapter(adapter);
            }

        } catch (Exception e) {
            // A failure is printed to the log and otherwise ignored. The side menu set up earlier
            // in onCreate still works, and the award list has no adapter and shows no rows.
            e.printStackTrace();
        }

    }

    /**
     * Listener for the pane's movement, kept as a field so that onCreate can register it. It
     * reacts only to the two end states, open and closed.
     */
    SlidingPaneLayout.PanelSlideListener panelListener = new SlidingPaneLayout.PanelSlideListener() {

        // Called again and again while the pane moves, with v from 0 (closed) to 1 (open). The
        // body is empty, so the icon does not follow the drag and turns only when the pane settles
        // at one end.
        @Override
        public void onPanelSlide(View view, float v) {

        }

        // Fires once the pane has fully closed, whether closePane was called or the user dragged
        // it shut.
        @Override
        public void onPanelClosed(View view) {

            // rotation() on a ViewPropertyAnimator sets an absolute target angle, not an added
            // amount. If the options handler already started a turn to 0, this call aims at the
            // same angle and the icon ends at 0 either way.
            appImage.animate().rotation(0);
        }

        // Fires once the pane has fully opened, from openPane or from a drag.
        @Override
        public void onPanelOpened(View view) {

            // 90 degrees marks the open state. Since the target is absolute, repeated open events
            // or an earlier call from the options handler never turn the icon past 90.
            appImage.animate().rotation(90);
        }
    };

    /**
     * Treats a tap on the action bar's home icon as a toggle for the side pane. Any other item
     * goes straight to the superclass handler.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The switch handles only android.R.id.home; any other id skips the switch and goes to the
        // superclass.
        switch (item.getItemId()) {

            case android.R.id.home:
                // isOpen is read once, before anything moves, and picks the direction. An open
                // pane is closed and its icon turned to 0. A closed pane is opened and its icon
                // turned to 90. The icon starts turning at once, before the pane finishes moving,
                // and panelListener later asks for the same angle when the slide ends.
                if (mSlidingPanel.isOpen()) {
                    appImage.animate().rotation(0);
                    // closePane animates the pane shut and returns without waiting. onPanelClosed
                    // follows when the motion is done.
                    mSlidingPanel.closePane();
                } else {
                    appImage.animate().rotation(90);
                    // openPane animates the pane open and returns without waiting. onPanelOpened
                    // follows when the motion is done.
                    mSlidingPanel.openPane();
                }
                // break falls through to the superclass call, so the home tap still goes to
                // Activity's own handler after the pane has been toggled.
                break;
        }

        // The method returns the superclass result for every item, home included. Whether the home
        // tap counts as consumed is decided by Activity's default handler, not by the toggle
        // above.
        return super.onOptionsItemSelected(item);
    }

}
