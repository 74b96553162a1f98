/*
 * Runs a two-level program-search menu in one ListView, with the same sliding side menu and
 * home-icon toggle as the other pages. The top level offers Daywise, Hallwise, Category and
 * Session Type; choosing one stores its call in screen_value, refills menulst in place from the
 * database's dates, halls or categories or from a fixed list of session codes, then notifies the
 * shared adapter. A session code opens ProgramSheet with that code as Type; a date, hall or
 * category opens ProgramSearchActivity with the item's call as filter_type and its id as
 * filter_value. onBackPressed reads screen_value to decide between rebuilding the top level and
 * leaving.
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

public class PS_Screens_Activity extends Activity {

    CustomListMenuAdapter adapter;
    CustomSliderMenuListAdapter adapterMenu;
    ArrayList<MenuList> menulst = new ArrayList<MenuList>();
    ListView listView;
    Database_v1 db;

    TextView TitleText;
    private ActionBar actionBar;
    ImageView appImage;

    ArrayList<IconData> iconlst = new ArrayList<IconData>();
    ListView mMenuList;
    MySlidingPanelLayout mSlidingPanel;

    /**
     * Set to "Screen1" when any top-level entry is chosen and reset to empty by onBackPressed; it
     * is the only state onBackPressed checks.
     */
    public String screen_value = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ps_screens);
        db = new Database_v1(this);

        DatabaseManager.initializeInstance(new Database_v1(this));

        listView
                = (ListView) findViewById(R.id.listView);

        //index_page 隐藏的侧面菜单
        mSlidingPanel = (MySlidingPanelLayout) findViewById(R.id.SlidingPanel);
        mMenuList = (ListView) findViewById(R.id.MenuList);
        appImage = (ImageView) findViewById(android.R.id.home);
        TitleText = (TextView) findViewById(android.R.id.title);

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
                // Menu positions index iconlst, since the same list feeds the adapter; the pane
                // closes 100 ms after MovePage.
                new SliderMenuData().MovePage(iconlst, position, PS_Screens_Activity.this);
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mSlidingPanel.closePane();
                    }
                }, 100);
            }
        });

        setTitle("Program Search");

        // The second argument is the id matched on click and the third the call copied into
        // screen_value, so every top entry moves the page into the "Screen1" state. onBackPressed
        // rebuilds these same four.
        menulst.add(new MenuList("Daywise", "Daywise", "Screen1", "", null, null));
        menulst.add(new MenuList("Hallwise", "Hallwise", "Screen1", "", null, null));
        menulst.add(new MenuList("Category", "Category", "Screen1", "", null, null));
        menulst.add(new MenuList("Session Type", "SessionType", "Screen1", "", null, null));

        // Later steps clear and refill this same list and call notifyDataSetChanged instead of
        // setting a new adapter.
        adapter = new CustomListMenuAdapter(this, menulst);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                try {
                    // Ids are tested in order; entries matching none, which are all date, hall and
                    // category items, fall through to the final else.
                    if (menulst.get(position).id.equals("Daywise")) {
                        setTitle("Daywise");
                        // Must be read before clear(), since get(position) on the emptied list
                        // would throw IndexOutOfBoundsException.
                        screen_value = menulst.get(position).call;
                        menulst.clear();
                        ArrayList<String> dateArray = db.getDates();
                        for (String s : dateArray) {
                            // Values equal to "any" in any letter case, such as "Any", are left
                            // out. The label is converted from the yyyy-MM-dd pattern to
                            // dd/MMM/yyyy, while the raw string stays the id later sent as
                            // filter_value.
                            if (!s.toLowerCase().equals("any")) {
                                Helper helper = new Helper();
                                menulst.add(new MenuList(helper.stringToStringDate(s, "yyyy-MM-dd", "dd/MMM/yyyy"), s, "Daywise", "", null, null));
                            }
                        }
                        adapter.notifyDataSetChanged();

                    } else if (menulst.get(position).id.equals("Hallwise")) {
                        setTitle("Hallwise");
                        screen_value = menulst.get(position).call;
                        menulst.clear();
                        ArrayList<String> hallArray = db.getHalls();
                        for (String s : hallArray) {
                            if (!s.toLowerCase().equals("any")) {
                                // Only the label gets the prefix: hall "3" is shown as "Hall 3"
                                // but filtered by "3".
                                menulst.add(new MenuList("Hall " + s, s, "Hallwise", "", null, null));
                            }
                        }
                        adapter.notifyDataSetChanged();

                    } else if (menulst.get(position).id.equals("Category")) {
                        setTitle("Category");
                        screen_value = menulst.get(position).call;
                        menulst.clear();
                        ArrayList<String> typeArray = db.getCategories();
                        for (String s : typeArray) {
                            if (!s.toLowerCase().equals("any")) {
                                menulst.add(new MenuList(s, s, "Category", "", null, null));
                            }
                        }
                        adapter.notifyDataSetChanged();

                    } else if (menulst.get(position).id.equals("SessionType")) {
                        setTitle("Session Type");
                        screen_value = menulst.get(position).call;
                        menulst.clear();
                        // These fixed codes choose the ProgramSheet branches below. screen_value
                        // already holds "Screen1" from this step, so back still returns to the top
                        // level.
                        menulst.add(new MenuList("Instruction Courses", "IC", "call", "", null, null));
                        menulst.add(new MenuList("Free Papers", "FP", "call", "", null, null));
                        menulst.add(new MenuList("Special Sessions", "GP", "call", "", null, null));
                        menulst.add(new MenuList("E-posters", "EP", "call", "", null, null));
                        menulst.add(new MenuList("Videos", "VT", "call", "", null, null));
                        adapter.notifyDataSetChanged();

                    } else if (menulst.get(position).id.equals("IC")) {
                        Intent intent = new Intent(PS_Screens_Activity.this, ProgramSheet.class);
                        intent.putExtra("Type", "IC");
                        startActivity(intent);

                    } else if (menulst.get(position).id.equals("FP")) {
                        Intent intent = new Intent(PS_Screens_Activity.this, ProgramSheet.class);
                        intent.putExtra("Type", "FP");
                        startActivity(intent);

                    } else if (menulst.get(position).id.equals("PP")) {
                        Intent intent = new Intent(PS_Screens_Activity.this, ProgramSheet.class);
                        intent.putExtra("Type", "PP");
                        startActivity(intent);

                    } else if (menulst.get(position).id.equals("EP")) {
                        Intent intent = new Intent(PS_Screens_Activity.this, ProgramSheet.class);
                        intent.putExtra("Type", "EP");
                        startActivity(intent);

                    } else if (menulst.get(position).id.equals("VT")) {
                        Intent intent = new Intent(PS_Screens_Activity.this, ProgramSheet.class);
                        intent.putExtra("Type", "VT");
                        startActivity(intent);

                    } else if (menulst.get(position).id.equals("GP")) {
                        Intent intent = new Intent(PS_Screens_Activity.this, ProgramSheet.class);
                        intent.putExtra("Type", "GP");
                        startActivity(intent);

                    } else {
                        // Reached by date, hall and category items, whose call names the filter
                        // kind, e.g. filter_type "Hallwise" with filter_value "3".
                        Intent intent = new Intent(PS_Screens_Activity.this, ProgramSearchActivity.class);
                        intent.putExtra("filter_type", menulst.get(position).call);
                        intent.putExtra("filter_value", menulst.get(position).id);
                        startActivity(intent);
                    }
                } catch (Exception ex){
                    // Failures, including database errors, are only printed.
                    ex.printStackTrace();
                }
            }
        });
    }

    SlidingPaneLayout.PanelSlideListener panelListener = new SlidingPaneLayout.PanelSlideListener() {
        @Override
        public void onPanelClosed(View arg0) {
            appImage.animate().rotation(0f);
        }

        @Override
        public void onPanelOpened(View arg0) {
            appImage.animate().rotation(90f);
        }

        @Override
        public void onPanelSlide(View arg0, float arg1) {
        }
    };

    @Override
    public void onBackPressed() {
        Log.i("PS_Log", "is Back Pressed");

        // On the second level screen_value is "Screen1", so back rebuilds the top entries and
        // clears it; the next back finishes the activity normally.
        if (screen_value.equals("Screen1")) {
            setTitle("Program Search");

            screen_value = "";
            menulst.clear();

            menulst.add(new MenuList("Daywise", "Daywise", "Screen1", "", null, null));
            menulst.add(new MenuList("Hallwise", "Hallwise", "Screen1", "", null, null));
            menulst.add(new MenuList("Category", "Category", "Screen1", "", null, null));
            menulst.add(new MenuList("Session Type", "SessionType", "Screen1", "", null, null));

            adapter.notifyDataSetChanged();
        } else {
              super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Home toggles the side pane and icon rotation, and the event then still reaches the
        // default handling.
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                if (mSlidingPanel.isOpen()) {
                    appImage.animate().rotation(0f);
                    mSlidingPanel.closePane();
                } else {
                    appImage.animate().rotation(90f);
                    mSlidingPanel.openPane();
                }
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
