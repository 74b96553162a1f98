/*
 * Shows the sections of one session type and sends a tapped section to ProgramSheet. onCreate
 * reads the "Type" extra, sets a title for the known types and points the shared connection at a
 * new Database_v1 helper. It then loads the sections through its own Database_v1, with EP and PP
 * using the FP sections, into the list the click handler indexes. The sliding menu pane is driven
 * both by the home icon and by a slide listener, and both keep the icon's rotation in step with
 * the pane.
 */
package com.zenrivik.apos;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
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

/**
 * Lists the sections (parent categories) of the session type given by the "Type" extra. A tap
 * opens ProgramSheet for that type, limited to the section.
 */
public class SectionActivity extends Activity {
    ListView listView;
    Database_v1 db;
    ArrayList<Abstract_v1> sectionList = null;
    CustomSectionListAdapter adapter;
    /**
     * Stays empty when the intent has no extras; no title then matches, and the empty type is used
     * for the section lookup.
     */
    String type = "";

    private ActionBar actionBar;
    MySlidingPanelLayout mSlidingPanel;
    CustomSliderMenuListAdapter adapterMenu;
    ListView mMenuList;
    TextView TitleText;
    ImageView appImage;
    ArrayList<IconData> iconlst = new ArrayList<IconData>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_section);
        listView = (ListView) findViewById(R.id.listView);

        mSlidingPanel = (MySlidingPanelLayout) findViewById(R.id.SlidingPanel);
        mMenuList = (ListView) findViewById(R.id.MenuList);
        appImage = (ImageView) findViewById(android.R.id.home);
        TitleText = (TextView) findViewById(android.R.id.title);

        // The same menu data backs the adapter and MovePage below, so a tapped position picks the
        // entry that was shown.
        iconlst = new SliderMenuData().GetSliderMenuData();
        adapterMenu = new CustomSliderMenuListAdapter(this, iconlst);
        mMenuList.setAdapter(adapterMenu);

        mSlidingPanel.setPanelSlideListener(panelListener);
        mSlidingPanel.setParallaxDistance(200);

        actionBar = getActionBar();
        actionBar.setIcon(R.drawable.menu);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        mMenuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // MovePage acts first, and the pane is closed 100 ms later through a Handler on
                // the main thread.
                new SliderMenuData().MovePage(iconlst, position, SectionActivity.this);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mSlidingPanel.closePane();
                    }
                }, 100);
            }
        });

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            type = extras.getString("Type", "");
        }

        // Any other type, including an empty one, leaves the activity's default title.
        if (type.equals("IC")) {
            setTitle("Instruction Courses");
        } else if (type.equals("FP")) {
            setTitle("Free Papers");
        } else if (type.equals("PP")) {
            setTitle("Physical Posters");
        } else if (type.equals("EP")) {
            setTitle("E-Poster");
        } else if (type.equals("SYMPOSIUM")) {
            setTitle("Symposium");
        }

        db = new Database_v1(this);
        // The shared counted connection switches to this helper only at its next first
        // openDatabase, so a connection still open elsewhere keeps its old file until its last
        // close.
        DatabaseManager.initializeInstance(new Database_v1(this));

        // E-posters and physical posters are stored as FP abstracts (selection types 3 and 4), so
        // their sections are the FP ones.
        String abs_type = type;
        if (type.equals("EP") || type.equals("PP")) {
            abs_type = "FP";
        }
        sectionList = db.getSectionsForPtype(abs_type);
        adapter = new CustomSectionListAdapter(this, sectionList);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                // position indexes sectionList directly. This works only because the adapter was
                // built from this same list and the list has no header rows.
                Abstract_v1 section = sectionList.get(position);
                Intent intent = new Intent(SectionActivity.this, ProgramSheet.class);
                // The unchanged type goes on, EP and PP included; only the section lookup above
                // uses FP.
                intent.putExtra("Type", type);
                // ProgramSheet reads this with getInt; 0 means all sections.
                intent.putExtra("section_id", section.parent_category_id.intValue());
                startActivity(intent);
            }
        });
    }

    /**
     * Rotates the home icon to 90 degrees while the pane is open and back to 0 when it closes, so
     * the icon follows the pane however it was moved.
     */
    SlidingPaneLayout.PanelSlideListener panelListener = new SlidingPaneLayout.PanelSlideListener() {
        @Override
        public void onPanelOpened(View view/*panel*/) {
            appImage.animate().rotation(90);
        }

        @Override
        public void onPanelClosed(View view/*panel*/) {
            appImage.animate().rotation(0);
        }

        @Override
        public void onPanelSlide(View view/*panel*/, float slideOffset) {
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home icon toggles the pane and sets the rotation itself as well, so the icon turns
        // at once on the tap.
        if (id == android.R.id.home) {
            if (mSlidingPanel.isOpen()) {
                appImage.animate().rotation(0);
                mSlidingPanel.closePane();
            } else {
                appImage.animate().rotation(90);
                mSlidingPanel.openPane();
            }
        }
        // The tap is still passed on, and the result of the superclass call is returned.
        return super.onOptionsItemSelected(item);
    }
}
