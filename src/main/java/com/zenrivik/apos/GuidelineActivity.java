/*
 * Shows a static list of guideline topics next to a sliding side menu. The action bar home button
 * opens and closes the menu pane, and the panel listener turns the home icon to match when the
 * pane is dragged. Choosing a side menu entry hands navigation to SliderMenuData.MovePage and
 * closes the pane shortly after. The topic list is filled only when the launching intent's "Menu"
 * extra is "guidelines"; each topic opens the Static activity with its title, file path and id.
 */
package com.zenrivik.apos;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SlidingPaneLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class GuidelineActivity extends AppCompatActivity {
    String menu = "";
    ArrayList<MenuList> menulst = new ArrayList<MenuList>();
    ArrayList<IconData> iconlst = new ArrayList<IconData>();
    ListView listView;
    Context context;
    TextView TitleText;
    MySlidingPanelLayout mSlidingPanel;
    ListView mMenuList;
    private ActionBar actionBar;
    CustomSliderMenuListAdapter adapter;
    ImageView appImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guideline);

        mSlidingPanel = (MySlidingPanelLayout) findViewById(R.id.SlidingPanel);
        mMenuList = (ListView) findViewById(R.id.MenuList);
        appImage = (ImageView) findViewById(android.R.id.home);
        TitleText = (TextView) findViewById(android.R.id.title);

        // iconlst must stay the same list given to the adapter, because the click handler passes
        // it with the row position to MovePage.
        iconlst = new SliderMenuData().GetSliderMenuData();
        adapter = new CustomSliderMenuListAdapter(this, iconlst);
        mMenuList.setAdapter(adapter);

        mSlidingPanel.setPanelSlideListener(panelListener);
        // Makes the content behind the pane shift by 200 while the menu slides.
        mSlidingPanel.setParallaxDistance(200);

        actionBar = getActionBar();
        actionBar.setIcon(R.drawable.menu);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        mMenuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                new SliderMenuData().MovePage(iconlst, position, GuidelineActivity.this);
                // Closing the pane 100 ms later lets MovePage start its work before the menu
                // slides shut.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mSlidingPanel.closePane();

                    }
                }, 100L);
            }
        });

        listView = (ListView) findViewById(R.id.list);
        Bundle extras = getIntent().getExtras();
        // With no extras, menu stays the empty string and no topics are added.
        if (extras != null) {
            menu = extras.getString("Menu");
        }
        // Any other "Menu" value leaves menulst empty, so the list shows nothing.
        if ("guidelines".equals(menu)) {
            setTitle("Guidelines");
            menulst.add(new MenuList("General", "general_guide", "callStatic", "", null, null));
            menulst.add(new MenuList("Free Paper Full Text", "fpfulltext", "callStatic", "", null, null));
            menulst.add(new MenuList("Presentation for E-Posters", "presentepost", "callStatic", "", null, null));
            menulst.add(new MenuList("Video", "video", "callStatic", "", null, null));
            menulst.add(new MenuList("Physical Poster", "pposter", "callStatic", "", null, null));
            menulst.add(new MenuList("Certificate", "certificate", "callStatic", "", null, null));
        }
        CustomListMenuAdapter adapter = new CustomListMenuAdapter(this, menulst);
        listView = (ListView) findViewById(R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                // Only entries whose call field is "callStatic" open a page; every entry added
                // above uses it.
                if ("callStatic".equals(menulst.get(i).call)) {
                    Intent intent = new Intent(GuidelineActivity.this, Static.class);
                    intent.putExtra("Title", menulst.get(i).titletext);
                    intent.putExtra("FilePath", menulst.get(i).url);
                    // Static receives the title, file path and id as the "Title", "FilePath" and
                    // "Menu" extras.
                    intent.putExtra("Menu", menulst.get(i).id);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // The icon turns to 90 degrees while the pane is open and back to 0 when closed,
                // matching the listener below.
                if (mSlidingPanel.isOpen()) {
                    appImage.animate().rotation(0);
                    mSlidingPanel.closePane();
                } else {
                    appImage.animate().rotation(90);
                    mSlidingPanel.openPane();
                }
                break;
        }
        // Returned for every item, including home, so the superclass still sees the event.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Keeps the icon rotation in step when the pane is opened or closed by dragging instead of the
     * home button.
     */
    SlidingPaneLayout.PanelSlideListener panelListener = new SlidingPaneLayout.PanelSlideListener() {
        @Override
        public void onPanelSlide(View view, float v) {
        }

        @Override
        public void onPanelOpened(View view) {
            appImage.animate().rotation(90);
        }

        @Override
        public void onPanelClosed(View view) {
            appImage.animate().rotation(0);
        }
    };
}
