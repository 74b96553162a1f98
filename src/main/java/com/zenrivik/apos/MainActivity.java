/*
 * Hosts the main screen: an action bar with three tabs whose content is swapped in one container,
 * plus a sliding side menu listing icons. onCreate checks both databases, wires the menu list and
 * panel listener, and builds the tabs. If the "Menu" extra names a tab, it jumps there; otherwise
 * it sets up the shared bitmap caches held as statics on MyApplication. Tab changes go through
 * onTabSelected and onTabUnselected, which use fragList as a stack whose last entry is the
 * fragment on screen. The home button and the panel listener keep the menu icon's rotation in step
 * with the pane's open state.
 */
package com.zenrivik.apos;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.util.LruCache;
import android.support.v4.widget.SlidingPaneLayout;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity implements ActionBar.TabListener {

    CustomSliderMenuListAdapter adapterMenu;
    ImageView appImage;
    // Tab titles
    private String[] tabs = { "Home", "E-Abstract",  "Settings" };
    private ActionBar actionBar;
    MySlidingPanelLayout mSlidingPanel;
    ListView mMenuList;
    TextView TitleText;
    /**
     * Fragments are pushed here by onTabSelected and the last one is popped by onTabUnselected, so
     * the list holds the fragment currently shown.
     */
    List<Fragment>fragList=new ArrayList<Fragment>();
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    /**
     * Tab name taken from the launching intent's "Menu" extra; it stays empty when the extra is
     * absent.
     */
    String menu="";
    private boolean shouldExecuteOnResume;
    /**
     * The adapter and the click listener share this list, so a clicked row's position indexes the
     * same entries that are handed to MovePage.
     */
    ArrayList<IconData>iconlst=new ArrayList<IconData>();
    boolean istimer=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Both database helpers run checkDataBase here, before the first tab and its fragment are
        // created below.
        new Database_v1(MainActivity.this.getApplicationContext()).checkDataBase();
        new Database(MainActivity.this.getApplicationContext()).checkDataBase();

        setTitle("Regional Eye Society");

        mSlidingPanel = (MySlidingPanelLayout) findViewById(R.id.SlidingPanel);
        mMenuList = (ListView) findViewById(R.id.MenuList);
        appImage = (ImageView) findViewById(android.R.id.home);
        TitleText = (TextView) findViewById(android.R.id.title);
        iconlst = new SliderMenuData().GetSliderMenuData();
        adapterMenu = new CustomSliderMenuListAdapter(MainActivity.this, iconlst);
        mMenuList.setAdapter(adapterMenu);
        // The listener rotates the home icon as the pane opens or closes; the parallax distance is
        // given in pixels.
        mSlidingPanel.setPanelSlideListener(panelListener);
        mSlidingPanel.setParallaxDistance(200);
        actionBar = getActionBar();
        actionBar.setIcon(R.drawable.menu);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        mMenuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Navigation is handed to SliderMenuData with the list the adapter shows. The pane
                // is closed 100 ms later through a Handler posting to the main thread's queue.
                new SliderMenuData().MovePage(iconlst,position,MainActivity.this);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        mSlidingPanel.closePane();
                    }
                }, 100);//delay in milliseconds
            }
        });

        // Without extras or without a "Menu" extra, menu is "", no branch below matches, and the
        // first tab remains selected.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            menu = extras.getString("Menu", "");
        }

        actionBar = getActionBar();
        if(actionBar==null)
        {
            Log.i("LOG", "Action Bar is Null");
        }
        // Adding the first tab makes the action bar select it, which calls onTabSelected for
        // position 0 and shows TabFragment before any branch below runs.
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        for (int i = 0; i < tabs.length; i++) {
            ActionBar.Tab tab = actionBar.newTab();
            tab.setText(tabs[i]);
            // Every tab uses this activity as its listener, so all tab changes pass through
            // onTabSelected and onTabUnselected.
            tab.setTabListener(this);
            actionBar.addTab(tab);
        }

        // Opening a specific tab skips the cache setup below
        if(menu.equals("Forum"))
        {
            // Both "Forum" and "E-Abstract" select index 1, the E-Abstract tab; switching from tab
            // 0 pops its fragment and pushes the new one.
            actionBar.selectTab(actionBar.getTabAt(1));
            return;
        }
        else if(menu.equals("Settings"))
        {
            actionBar.selectTab(actionBar.getTabAt(2));
            return;
        }else  if(menu.equals("E-Abstract"))
        {
            actionBar.selectTab(actionBar.getTabAt(1));
            return;
        }

        if(MyApplication.catImagecache==null || MyApplication.catImagecache!=null) {
            // maxMemory is converted to kilobytes to match sizeOf; for a 64 MB heap it is 65536,
            // giving an 8192 KB cache.
            final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
            // 1/8th of available memory for this memory cache.
            final int catCacheSize = maxMemory / 8;

            MyApplication.catImagecache = new LruCache<String, Bitmap>(catCacheSize) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    // Example: a 100 x 100 ARGB_8888 bitmap has 400 row bytes, so 400 * 100 / 1024
                    // = 39 KB after integer division.
                    return bitmap.getRowBytes() * bitmap.getHeight() / 1024;  // The cache size will be measured in kilobytes rather than number of items.
                }
            };
        }

        // The category image list is replaced with an empty one on every launch that gets this
        // far.
        MyApplication.catImageDatas = new ArrayList<CatImageData>();

        // 1/8th of available memory for this memory cache.
        if(MyApplication.Imagecache==null) {
            final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

            final int cacheSize = maxMemory / 8;

            // Created only when null, so as a static it outlives this activity and is reused by
            // later launches in the same process.
            MyApplication.Imagecache = new LruCache<String, Bitmap>(cacheSize) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    // The cache size will be measured in kilobytes rather than number of items.
                    return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
                }
            };
        }


    }

    SlidingPaneLayout.PanelSlideListener panelListener=new SlidingPaneLayout.PanelSlideListener()
    {
        @Override
        public void onPanelSlide(View view, float v) {

        }

        @Override
        public void onPanelOpened(View view) {
            // rotation() animates to an absolute angle, so repeated open or close events settle at
            // 90 or 0 rather than adding up.
            appImage.animate().rotation(90);
        }

        @Override
        public void onPanelClosed(View view) {
            appImage.animate().rotation(0);
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button toggles the sliding menu.
        int id = item.getItemId();
        // The icon is also rotated by the panel listener when the pane finishes moving, and both
        // set the same final angle. The result of super is returned for every item, including
        // home.
        if(id==android.R.id.home) {
            if(mSlidingPanel.isOpen()) {
                appImage.animate().rotation(0);
                mSlidingPanel.closePane();
            }else {
                appImage.animate().rotation(90);
                mSlidingPanel.openPane();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {

        // The side menu is closed on every tab change, including the automatic selection of the
        // first tab.
        mSlidingPanel.closePane();

        if(fragList.size()>tab.getPosition())
        {
            Fragment frag=fragList.get(tab.getPosition());

        }

        if(tab.getPosition()==0)
        {
            // Each selection builds a new fragment carrying its tab index as "idx", pushes it on
            // fragList and replaces the container's content. Returning to a tab therefore creates
            // a new instance rather than reusing an earlier one.
            TabFragment tf=new TabFragment();
            Bundle data=new Bundle();
            data.putInt("idx",tab.getPosition());
            tf.setArguments(data);
            fragList.add(tf);
            ft.replace(R.id.llContent, tf);

        }else if (tab.getPosition()==3)
        {
            ForumFragment f=new ForumFragment();
            Bundle data=new Bundle();
            data.putInt("idx",tab.getPosition());
            f.setArguments(data);
            fragList.add(f);
            ft.replace(R.id.llContent, f);
        }
        else if (tab.getPosition()==1)
        {
            EAbstractFragment f=new EAbstractFragment();
            Bundle data=new Bundle();
            data.putInt("idx",tab.getPosition());
            f.setArguments(data);
            fragList.add(f);
            ft.replace(R.id.llContent, f);
        }else if (tab.getPosition()==2)
        {
            SettingsFragment f=new SettingsFragment();
            Bundle data=new Bundle();
            data.putInt("idx",tab.getPosition());
            f.setArguments(data);
            fragList.add(f);
            ft.replace(R.id.llContent, f);
        }
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {

        // The fragment showing is the one added last.
        if(fragList.size()>0)
        {
            // The popped fragment is removed in the same transaction, so together with the push in
            // onTabSelected the list tracks what the container shows.
            Fragment frag=fragList.remove(fragList.size()-1);
            ft.remove(frag);

        }

    }

    public void moveToTab(List<IconData> icon, int position)
    {
        // Lets other code trigger the same navigation as a slider menu click, with any icon list
        // and position.
        new SliderMenuData().MovePage(icon,position,this);
    }
}
