/*
 * Shows a program list for one type code passed as the "Type" extra, optionally limited by a
 * "section_id" extra, and loaded by AsyncTaskPSResultLoader. Only type "PS" keeps the date
 * spinner, and its selected date goes to the loader; every other type hides the spinner and passes
 * an empty date. getData sets the title, writes the type to MyApplication.G_lastShown and the
 * section to G_lastSectionId, and keeps a copy in selectedType. onResume compares those shared
 * values with the copy to reload after another screen has changed them. Taps and Back move between
 * named levels, as in the search screen.
 */
package com.zenrivik.apos;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SlidingPaneLayout;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

public class ProgramSheet extends Activity {
    ListView listView;
    Database_v1 db;
    ArrayList<Abstract> abstractList = null;
    Intent nextActivity = null;
    AlertDialog dlg;
    AlertDialog.Builder builder;
    /**
     * With no extras this stays "", which matches no branch in getData, so no title is set and
     * G_lastShown is left as it was.
     */
    String type = "";
    /**
     * 0 is used both when there are no extras and when the extras lack "section_id".
     */
    Integer section_id = 0;
    Spinner dateSpinner = null;
    ArrayList<String> dates = null;

    private ActionBar actionBar;
    MySlidingPanelLayout mSlidingPanel;
    CustomSliderMenuListAdapter adapterMenu;
    ListView mMenuList;
    TextView TitleText;
    ImageView appImage;
    public String publicNameInGrid;
    ArrayList<IconData> iconlst = new ArrayList<IconData>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_program_sheet);
        builder = new AlertDialog.Builder(ProgramSheet.this);

        mSlidingPanel = (MySlidingPanelLayout) findViewById(R.id.SlidingPanel);
        mMenuList = (ListView) findViewById(R.id.MenuList);
        appImage = (ImageView) findViewById(android.R.id.home);
        TitleText = (TextView) findViewById(android.R.id.title);

        SliderMenuData objslider= new SliderMenuData();
        iconlst = objslider.GetSliderMenuData();
        adapterMenu = new CustomSliderMenuListAdapter(ProgramSheet.this, iconlst);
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
                obj.MovePage(iconlst, position,ProgramSheet.this);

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
            this.type = extras.getString("Type");
            this.section_id = extras.getInt("section_id", 0);
        }

        // The database gets the application context, where the search screen passes the activity
        // itself.
        db = new Database_v1(getApplicationContext());
        DatabaseManager.initializeInstance(new Database_v1(getApplicationContext()));
        dateSpinner = (Spinner) findViewById(R.id.dateSpinner);
        listView = (ListView) findViewById(R.id.listView);
        // The first entry of the date list is removed before the spinner shows it, so getDates
        // must return at least one entry.
        dates = db.getDates();
        dates.remove(0);
        final ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, dates);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // The adapter must be in place before getData, because getData reads the spinner's
        // selected item.
        dateSpinner.setAdapter(dataAdapter);

        getData("");

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                // Unlike the search screen, a new Intent is built on every tap.
                nextActivity = new Intent(getApplicationContext(),
                        ViewAbstractActivity.class);
                Abstract_v1 field = (Abstract_v1) listView
                        .getItemAtPosition(position);
                try {

                    // A positive abs_id opens the abstract; any other value reloads the list under
                    // the entry's name_in_grid.
                    if (field.abs_id > 0) {
                        nextActivity.putExtra("abs_id", field.abs_id);
                        nextActivity.putExtra("lastShown", MyApplication.G_lastShown);
                        startActivity(nextActivity);
                    }
                    else
                    {
                        setTitle(field.name_in_grid);
                        getData(field.name_in_grid);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Android usually also calls onItemSelected once the spinner first shows its selection, so
        // a load may follow the one started in onCreate.
        dateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Choosing a date always returns to the top level, dropping any named level.
                getData("");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }
        });
    }

    private boolean shouldExecuteOnResume;
    /**
     * A copy of G_lastShown taken by the last getData, so onResume can tell whether another screen
     * has overwritten it.
     */
    private String selectedType;
    @Override
    public void onResume() {
        super.onResume();
        if (shouldExecuteOnResume) {
            Log.e("Search", "calling Resume");
            // G_lastShown is set back before reloading because, for a type with no branch in
            // getData, getData leaves G_lastShown alone and this assignment is what restores it.
            if (!MyApplication.G_lastShown.equals(selectedType)) {
                MyApplication.G_lastShown = selectedType;
                getData("");
            } else if (!MyApplication.G_lastSectionId.equals(section_id)) {
                getData("");
            }
        } else {
            shouldExecuteOnResume = true;
        }
    }

    public void getData(String name_in_grid) {
        this.publicNameInGrid = name_in_grid;

        // "PS" sets no title here, so the title keeps its earlier value. "FP", for example, sets
        // the title "Free Papers" and G_lastShown "FP".
        if (type.equals("PS")) {
            MyApplication.G_lastShown = "PS";
        }
        else if (type.equals("WN")) {
            setTitle("What's on Now");
            MyApplication.G_lastShown = "WN";
        }
        else if (type.equals("IC")) {
            setTitle("Instruction Courses");
            MyApplication.G_lastShown = "IC";
        }
        else if (type.equals("FP")) {
            setTitle("Free Papers");
            MyApplication.G_lastShown = "FP";
        }
        else if (type.equals("PP")) {
            setTitle("Physical Posters");
            MyApplication.G_lastShown = "PP";
        }
        else if (type.equals("EP")) {
            setTitle("E-Poster");
            MyApplication.G_lastShown = "EP";
        }
        else if (type.equals("VT")) {
            setTitle("Video Theatre");
            MyApplication.G_lastShown = "VT";
        }
        else if (type.equals("GP")) {
            setTitle("General Papers");
            MyApplication.G_lastShown = "GP";
        }

        // At a named level, the name replaces the type title.
        if (!name_in_grid.isEmpty()) {
            setTitle(name_in_grid);
        }

        selectedType = MyApplication.G_lastShown;
        // onResume compares this shared value with section_id to detect a change made by another
        // screen.
        MyApplication.G_lastSectionId = section_id;

        // The selection is read for every type, then thrown away below for anything other than
        // "PS".
        String date = dateSpinner.getSelectedItem().toString();

        // The spinner is hidden again on each call for types other than "PS", and the loader gets
        // an empty date.
        if (!type.equals("PS")) {
            dateSpinner.setVisibility(View.GONE);
            date = "";
        }

        AsyncTaskPSResultLoader task = new AsyncTaskPSResultLoader(ProgramSheet.this,
                listView, "AGENDA", db, type,
                date, section_id, name_in_grid);
        task.execute();
    }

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
        if (id == android.R.id.home) {
            if (mSlidingPanel.isOpen()) {
                appImage.animate().rotation(0);
                mSlidingPanel.closePane();
            } else {
                appImage.animate().rotation(90);
                mSlidingPanel.openPane();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        Log.i("PS_Log", "is Back Pressed");
        if (!publicNameInGrid.isEmpty()) {
            // getData("") sets publicNameInGrid back to empty, so the next Back leaves the screen.
            getData("");
        } else {
            super.onBackPressed();
        }
    }
}
