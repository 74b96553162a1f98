/*
 * Lists program entries that match one filter given by the "filter_type" and "filter_value"
 * extras. loadData resets the shared search settings on MyApplication and narrows one of them by
 * that filter. It then runs db.searchAbstract and starts an AsyncTaskResultLoader that fills
 * listView. Tapping an entry with a positive abs_id opens ViewAbstractActivity; any other entry
 * reloads the list under its name_in_grid, and Back from there reloads the top level. onResume
 * reloads only on later resumes, and only when another screen has changed
 * MyApplication.G_lastShown away from this screen's filter_value.
 */
package com.zenrivik.apos;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SlidingPaneLayout;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class ProgramSearchActivity extends Activity {
    ListView listView;
    Database_v1 db;
    ArrayList<Abstract_v1> abstractList = null;
    /**
     * One Intent is reused for every tap; each tap writes the same two extra keys again, so values
     * from an earlier tap are replaced.
     */
    Intent nextActivity = null;

    /**
     * loadData acts on "Daywise", "Hallwise", "Category" or "SessionType"; any other value leaves
     * every search setting at its default.
     */
    String filter_type;
    String filter_value;

    private ActionBar actionBar;
    MySlidingPanelLayout mSlidingPanel;
    CustomSliderMenuListAdapter adapterMenu;
    ListView mMenuList;
    TextView TitleText;
    ImageView appImage;
    /**
     * Holds the name_in_grid of the last load; an empty string means the top-level list, and
     * onResume and onBackPressed both read it.
     */
    public String publicNameInGrid;
    /**
     * onCreate replaces this with the slider menu data, and the menu click handler looks entries
     * up in it by list position.
     */
    ArrayList<IconData> iconlst = new ArrayList<IconData>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_program_search);
        listView = (ListView) findViewById(R.id.listView);
        nextActivity = new Intent(ProgramSearchActivity.this,
                ViewAbstractActivity.class);
        setTitle("Program Search");

        mSlidingPanel = (MySlidingPanelLayout) findViewById(R.id.SlidingPanel);
        mMenuList = (ListView) findViewById(R.id.MenuList);
        appImage = (ImageView) findViewById(android.R.id.home);
        TitleText = (TextView) findViewById(android.R.id.title);

        SliderMenuData objslider= new SliderMenuData();
        iconlst = objslider.GetSliderMenuData();
        adapterMenu = new CustomSliderMenuListAdapter(ProgramSearchActivity.this, iconlst);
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
                SliderMenuData obj= new SliderMenuData();
                // MovePage gets the same list the adapter shows, so the clicked position maps to
                // the tapped menu entry.
                obj.MovePage(iconlst, position, ProgramSearchActivity.this);

                // The pane closes 100 ms later, after MovePage has run, rather than inside the
                // click itself.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mSlidingPanel.closePane();
                    }
                }, 100);
            }
        });

        // The launching intent is expected to carry both extras; without them filter_type and
        // filter_value stay null.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.filter_type = extras.getString("filter_type");
            this.filter_value = extras.getString("filter_value");
        }

        // One instance is kept in db for this screen's searches, and a second one is given to
        // DatabaseManager.initializeInstance.
        db = new Database_v1(this);
        DatabaseManager.initializeInstance(new Database_v1(this));

        // The first load is the top level, so the name is empty.
        loadData("");


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                // The cast assumes the loader fills the list with Abstract_v1 items.
                Abstract_v1 field = (Abstract_v1)listView.getItemAtPosition(position);
                try {

                    // A positive abs_id opens that abstract. Zero or less goes one level down by
                    // name: abs_id 0 with name "X" sets the title "X" and calls loadData("X").
                    if (field.abs_id > 0) {
                        nextActivity.putExtra("abs_id", field.abs_id);
                        // G_lastShown here equals filter_value, because loadData set it.
                        nextActivity.putExtra("lastShown", MyApplication.G_lastShown);
                        startActivity(nextActivity);
                    }
                    else
                    {
                        setTitle(field.name_in_grid);
                        loadData(field.name_in_grid);
                    }
                }
                catch (Exception e) {
                    // A failure while navigating is only printed, and the current list stays on
                    // screen.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * This is false on the first onResume, which comes straight after onCreate has already loaded,
     * so that first resume does no second load.
     */
    private boolean shouldExecuteOnResume;

    @Override
    public void onResume() {
        super.onResume();
        if (shouldExecuteOnResume) {

            Log.e("Search", "calling Resume");
            // ProgramSheet writes its own type code into G_lastShown. When the value no longer
            // matches, the shared settings belong to another screen, so this screen reloads at the
            // same name level and sets them back.
            if (!MyApplication.G_lastShown.equals(filter_value)) {
                loadData(publicNameInGrid);
            }
        } else {
            shouldExecuteOnResume = true;
        }
    }

    public void loadData(String name_in_grid) {
        // This is stored before loading so that Back and resume know which level is on screen.
        this.publicNameInGrid = name_in_grid;

        // Every session-type flag is turned on and text, date, hall and section are reset, so
        // settings left by another screen cannot narrow this search.
        MyApplication.G_isICEnabled = true;
        MyApplication.G_isFPEnabled = true;
        MyApplication.G_isEPEnabled = true;
        MyApplication.G_isVTEnabled = true;
        MyApplication.G_isTopVTEnabled = true;
        MyApplication.G_isPPEnabled = true;
        MyApplication.G_isGPEnabled = true;
        MyApplication.G_searchText = "";
        MyApplication.G_date = "any";
        MyApplication.G_hall = "any";
        MyApplication.G_section = "any";
        // This marks the shared settings as this screen's; onResume compares against it.
        MyApplication.G_lastShown = filter_value;

        // Only one dimension is narrowed. For example "Hallwise" with value "A" sets G_hall to
        // "A", leaves date and section as "any" and keeps all seven flags on.
        if (filter_type.equals("Daywise")) {
            MyApplication.G_date = filter_value;
        }
        else if (filter_type.equals("Hallwise")) {
            MyApplication.G_hall = filter_value;
        }
        else if (filter_type.equals("Category")) {
            MyApplication.G_section = filter_value;
        }
        else if (filter_type.equals("SessionType")) {
            // SessionType first turns every flag off and then turns on only the matching code; a
            // value outside the seven codes leaves all of them off.
            MyApplication.G_isICEnabled = false;
            MyApplication.G_isFPEnabled = false;
            MyApplication.G_isEPEnabled = false;
            MyApplication.G_isVTEnabled = false;
            MyApplication.G_isTopVTEnabled = false;
            MyApplication.G_isPPEnabled = false;
            MyApplication.G_isGPEnabled = false;

            if (filter_value.equals("IC")) {
                MyApplication.G_isICEnabled = true;
            }
            else if (filter_value.equals("FP")) {
                MyApplication.G_isFPEnabled = true;
            }
            else if (filter_value.equals("EP")) {
                MyApplication.G_isEPEnabled = true;
            }
            else if (filter_value.equals("VT")) {
                MyApplication.G_isVTEnabled = true;
            }
            else if (filter_value.equals("TopVT")) {
                MyApplication.G_isTopVTEnabled = true;
            }
            else if (filter_value.equals("PP")) {
                MyApplication.G_isPPEnabled = true;
            }
            else if (filter_value.equals("GP")) {
                MyApplication.G_isGPEnabled = true;
            }
        }

        // The argument order (IC, FP, VT, GP, EP, PP, then text, date, hall, section, and TopVT
        // last) is not the order the flags are set above, so it must keep matching
        // searchAbstract's parameters.
        db.searchAbstract(MyApplication.G_isICEnabled, MyApplication.G_isFPEnabled, MyApplication.G_isVTEnabled, MyApplication.G_isGPEnabled, MyApplication.G_isEPEnabled, MyApplication.G_isPPEnabled, MyApplication.G_searchText, MyApplication.G_date, MyApplication.G_hall, MyApplication.G_section, MyApplication.G_isTopVTEnabled);
        // The loader gets listView, db, the search type and name_in_grid and is started with
        // execute; this method does not fill the list itself.
        AsyncTaskResultLoader task = new AsyncTaskResultLoader(ProgramSearchActivity.this, listView, "AGENDA", abstractList, db, MyApplication.Abstracts_type.SearchEAbstract, "ANY", false, true, name_in_grid);
        task.execute();
    }

    /**
     * As a field initialiser, the listener already exists when onCreate passes it to
     * setPanelSlideListener.
     */
    SlidingPaneLayout.PanelSlideListener panelListener = new SlidingPaneLayout.PanelSlideListener() {
        @Override
        public void onPanelOpened(View view/*panel*/) {
            // The home icon turns to 90 degrees while the menu is open and back to 0 when it
            // closes.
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
        // The home icon toggles the menu. The rotation is also set here so the icon turns right
        // away; the listener sets the same angles when the pane finishes opening or closing.
        if (id == android.R.id.home) {
            if (mSlidingPanel.isOpen()) {
                appImage.animate().rotation(0);
                mSlidingPanel.closePane();
            } else {
                appImage.animate().rotation(90);
                mSlidingPanel.openPane();
            }
        }
        // super is still called, so the home press is not marked as handled here.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        Log.i("PS_Log", "is Back Pressed");
        // Inside a named level, Back returns to the top-level list instead of leaving the screen.
        if (!publicNameInGrid.isEmpty()) {
            setTitle("Program Search");
            loadData("");
        } else {
            super.onBackPressed();
        }
    }
}
