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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Keyword search over the abstracts, narrowed by type check boxes and date, hall and category
 * spinners. The form is copied into MyApplication's G_ search globals on every search. Rows with
 * a positive abs_id open ViewAbstractActivity; other rows are group headings whose name_in_grid
 * reloads the list one level down.
 */
public class SearchActivity extends Activity {
    ListView listView;
    Database_v1 db;
    ArrayList<Abstract_v1> abstractList = null;
    Intent nextActivity = null;

    EditText txtSearch;
    CheckBox chkIC, chkFP, chkVT, chkGP, chkEP, chkPP, chkTopVT;
    Spinner spnDate, spnHall, spnCategory;
    Button btnSearch;

    private ActionBar actionBar;
    MySlidingPanelLayout mSlidingPanel;
    CustomSliderMenuListAdapter adapterMenu;
    ListView mMenuList;
    TextView TitleText;
    ImageView appImage;
    public String publicNameInGrid = "";
    ArrayList<IconData> iconlst = new ArrayList<IconData>();

    /**
     * False until the first search, so onResume and back have no results to reload before then.
     */
    private boolean hasSearched = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        listView = (ListView) findViewById(R.id.listView);
        nextActivity = new Intent(SearchActivity.this,
                ViewAbstractActivity.class);
        setTitle("Search E-Abstract");

        mSlidingPanel = (MySlidingPanelLayout) findViewById(R.id.SlidingPanel);
        mMenuList = (ListView) findViewById(R.id.MenuList);
        appImage = (ImageView) findViewById(android.R.id.home);
        TitleText = (TextView) findViewById(android.R.id.title);

        SliderMenuData objslider= new SliderMenuData();
        iconlst = objslider.GetSliderMenuData();
        adapterMenu = new CustomSliderMenuListAdapter(SearchActivity.this, iconlst);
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
                obj.MovePage(iconlst, position, SearchActivity.this);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mSlidingPanel.closePane();
                    }
                }, 100);
            }
        });

        db = new Database_v1(this);
        DatabaseManager.initializeInstance(new Database_v1(this));

        txtSearch = (EditText) findViewById(R.id.txtSearch);
        chkIC = (CheckBox) findViewById(R.id.chkIC);
        chkFP = (CheckBox) findViewById(R.id.chkFP);
        chkVT = (CheckBox) findViewById(R.id.chkVT);
        chkGP = (CheckBox) findViewById(R.id.chkGP);
        chkEP = (CheckBox) findViewById(R.id.chkEP);
        chkPP = (CheckBox) findViewById(R.id.chkPP);
        chkTopVT = (CheckBox) findViewById(R.id.chkTopVT);
        spnDate = (Spinner) findViewById(R.id.spnDate);
        spnHall = (Spinner) findViewById(R.id.spnHall);
        spnCategory = (Spinner) findViewById(R.id.spnCategory);
        btnSearch = (Button) findViewById(R.id.btnSearch);

        // Each list starts with "Any", which searchAbstract reads as no filter.
        setSpinner(spnDate, db.getDates());
        setSpinner(spnHall, db.getHalls());
        setSpinner(spnCategory, db.getCategories());

        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTitle("Search E-Abstract");
                readForm();
                loadData("");
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                Abstract_v1 field = (Abstract_v1)listView.getItemAtPosition(position);
                try {

                    if (field.abs_id > 0) {
                        nextActivity.putExtra("abs_id", field.abs_id);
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
                    e.printStackTrace();
                }
            }
        });
    }

    private void setSpinner(Spinner spinner, ArrayList<String> values) {
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, values);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(dataAdapter);
    }

    /**
     * Copies the form into the global search filters that loadData passes to searchAbstract.
     */
    private void readForm() {
        MyApplication.G_searchText = txtSearch.getText().toString().trim();
        MyApplication.G_isICEnabled = chkIC.isChecked();
        MyApplication.G_isFPEnabled = chkFP.isChecked();
        MyApplication.G_isVTEnabled = chkVT.isChecked();
        MyApplication.G_isGPEnabled = chkGP.isChecked();
        MyApplication.G_isEPEnabled = chkEP.isChecked();
        MyApplication.G_isPPEnabled = chkPP.isChecked();
        MyApplication.G_isTopVTEnabled = chkTopVT.isChecked();
        MyApplication.G_date = spnDate.getSelectedItem().toString();
        MyApplication.G_hall = spnHall.getSelectedItem().toString();
        MyApplication.G_section = spnCategory.getSelectedItem().toString();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Another screen that set G_lastShown has also renumbered order_by and may have replaced
        // the global filters, so the search is run again from the form.
        if (hasSearched && !MyApplication.G_lastShown.equals("Search")) {
            Log.e("Search", "calling Resume");
            setTitle("Search E-Abstract");
            readForm();
            loadData("");
        }
    }

    /**
     * Marks the matching abstracts with the current global filters and lists them. An empty
     * name_in_grid gives the top level.
     */
    public void loadData(String name_in_grid) {
        this.publicNameInGrid = name_in_grid;
        hasSearched = true;
        MyApplication.G_lastShown = "Search";

        // The flags are passed in the order IC, FP, VT, GP, EP, PP, then text, date, hall,
        // section, with TopVT last.
        db.searchAbstract(MyApplication.G_isICEnabled, MyApplication.G_isFPEnabled, MyApplication.G_isVTEnabled, MyApplication.G_isGPEnabled, MyApplication.G_isEPEnabled, MyApplication.G_isPPEnabled, MyApplication.G_searchText, MyApplication.G_date, MyApplication.G_hall, MyApplication.G_section, MyApplication.G_isTopVTEnabled);
        // isClearOrderBy stays false: clearing would reset the is_searched marks just set.
        AsyncTaskResultLoader task = new AsyncTaskResultLoader(SearchActivity.this, listView, "SEARCH", abstractList, db, MyApplication.Abstracts_type.SearchEAbstract, "ANY", false, true, name_in_grid);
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

    /**
     * Inside a group, back returns to the top-level results instead of leaving the screen.
     */
    @Override
    public void onBackPressed() {
        if (!publicNameInGrid.isEmpty()) {
            setTitle("Search E-Abstract");
            loadData("");
        } else {
            super.onBackPressed();
        }
    }
}
