/*
 * Shows a list of selected entries of one kind (courses, free papers, videos, kiosk videos,
 * e-posters, physical posters or Hyde Park entries), picked by the "Menu" intent extra. For that
 * kind it reads a JSON array, either from a downloaded file named in the "MyPref" preferences or
 * from a bundled asset. It turns each element into a map of display strings and hands the list to
 * CustomAbsSelectedListAdapter. A sliding side menu, filled from SliderMenuData, leads to other
 * pages, and the action bar home button opens and closes it.
 */
package com.zenrivik.apos;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.widget.SlidingPaneLayout;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AbstractSelectedActivity extends Activity {

    MySlidingPanelLayout mSlidingPanel;
    TextView TitleText;
    ListView mMenuList;
    CustomSliderMenuListAdapter adapterMenu;
    ImageView appImage;
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    /**
     * Folder that holds downloaded JSON lists; set in onCreate and ending in a separator so a bare
     * file name can be appended.
     */
    String path;

    private ListView mainListView;
    Helper helper = new Helper();
    /**
     * One map per JSON element, with keys Title, Category, ChiefName, presName, CoaName and
     * Status. Each branch clears it after the array parses, and the adapter shows it.
     */
    ArrayList<HashMap<String, String>> oslist = new ArrayList<HashMap<String,String>>();
    /**
     * Stays empty when the activity starts with no extras; no branch below then matches, and the
     * list is shown empty.
     */
    String menu = "";

    /**
     * Side menu entries; the same list goes to the menu adapter and to MovePage, so a tapped
     * position indexes into it.
     */
    ArrayList<IconData> iconlst = new ArrayList<IconData>();
    private ActionBar actionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_abstract_selected);


        mainListView = (ListView) findViewById(R.id.list);


        // External storage root, then MyApplication.app_folder, then a separator; for example a
        // stored name "x.json" becomes root/app_folder/x.json.
        path = Environment.getExternalStorageDirectory() + File.separator + MyApplication.app_folder + File.separator;

        // These preferences supply, for each list kind, the file name of a downloaded JSON copy.
        pref = getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        editor = pref.edit();

        mSlidingPanel = (MySlidingPanelLayout) findViewById(R.id.SlidingPanel);
        mMenuList = (ListView) findViewById(R.id.MenuList);
        // The action bar's own home icon; it is rotated to 90 degrees while the side pane is open
        // and back to 0 when it closes.
        appImage = (ImageView) findViewById(android.R.id.home);
        TitleText = (TextView) findViewById(android.R.id.title);

        SliderMenuData d = new SliderMenuData();
        iconlst = d.GetSliderMenuData();


        adapterMenu = new CustomSliderMenuListAdapter(AbstractSelectedActivity.this, iconlst);
        mMenuList.setAdapter(adapterMenu);


        // panelListener is a field initialiser, so it already exists when onCreate registers it
        // here.
        mSlidingPanel.setPanelSlideListener(panelListener);
        mSlidingPanel.setParallaxDistance(200);

        actionBar = getActionBar();
        // The menu drawable replaces the app icon, and enabling the home button makes taps on it
        // reach onOptionsItemSelected as android.R.id.home.
        actionBar.setIcon(R.drawable.menu);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        mMenuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SliderMenuData d = new SliderMenuData();
                // MovePage gets the menu list, the tapped position and this activity, and opens
                // the matching page.
                d.MovePage(iconlst, position,AbstractSelectedActivity.this);

                Handler handler = new Handler();
                // The pane is closed 100 ms later on the main thread through the Handler, rather
                // than in the click itself.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mSlidingPanel.closePane();
                    }

                }, 100);
            }
        });


        // The Menu value is compared exactly against the keys below, so a different spelling or
        // case loads nothing.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            menu = extras.getString("Menu");
        }

        if (menu.equals("ICResult"))
        {
            // Every branch follows the same steps: set the title, choose the JSON source, parse,
            // and fill oslist. The branches differ in the preference key, the asset name, the
            // number field and the label text.
            setTitle("Selected Instruction Courses for AIOC 2017");

            String jsonStr = "";
            // With the empty default, path + filename is the folder itself, which may well exist;
            // the isEmpty check is what sends that case to the asset.
            String filename = pref.getString("ic_selected", "");
            File imgFile = new File(path + filename);
            if (imgFile.exists() && !filename.isEmpty() ) {
                BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                // A stored, existing file takes priority; otherwise the copy bundled in assets is
                // read.
                jsonStr = helper.readFolderJSONFile(AbstractSelectedActivity.this, filename);
            } else {
                jsonStr = helper.readAssetsJSONFile(AbstractSelectedActivity.this, "ic_selected_json.json");
            }

            try {
                // A parse error, or any element missing a key read below, jumps to the catch. Maps
                // added before the failure stay in oslist and are still shown.
                JSONArray aos = new JSONArray(jsonStr);
                oslist.clear();

                for (int i = 0; i < aos.length(); i++) {
                    JSONObject temp = aos.getJSONObject(i);
                    HashMap<String, String> map = new HashMap<String, String>();

                    // Title joins the number and the title with a slash; for example, icno "12"
                    // and Title "Lens Basics" give "12/Lens Basics".
                    map.put("Title", temp.getString("icno") +"/"+temp.getString("Title"));
                    map.put("Category", temp.getString("category"));
                    map.put("ChiefName", "Chief Instructor : " + temp.getString("ChiefInstructor"));
                    // Courses have no presenting author, so presName is set to an empty string
                    // rather than left out, keeping the same keys in every map.
                    map.put("presName", "");
                    // The co-instructor list counts as missing when it is empty or the literal
                    // text "NULL"; either case shows "Co Instructor(s) : - ".
                    if(!temp.getString("authors").isEmpty() &&  !temp.getString("authors").equals("NULL"))
                        map.put("CoaName", "Co Instructor(s) : " + temp.getString("authors"));
                    else
                        map.put("CoaName", "Co Instructor(s) : - ");
                    // Only the course list takes Status from the data; every other branch stores
                    // an empty Status.
                    map.put("Status", temp.getString("status"));
                    oslist.add(map);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        else if (menu.equals("FPResult"))
        {

            setTitle("Selected Free Papers for AIOC 2017");

            String jsonStr = "";
            // Free papers use the "fp_selected" key, the fp_selected_json.json asset and the fpno
            // number field.
            String filename = pref.getString("fp_selected", "");
            File imgFile = new File(path + filename);
            if (imgFile.exists() && !filename.isEmpty()) {
                BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                jsonStr = helper.readFolderJSONFile(AbstractSelectedActivity.this, filename);
            } else {
                jsonStr = helper.readAssetsJSONFile(AbstractSelectedActivity.this, "fp_selected_json.json");
            }



            try {
                JSONArray aos = new JSONArray(jsonStr);
                oslist.clear();

                for (int i = 0; i < aos.length(); i++) {
                    JSONObject temp = aos.getJSONObject(i);
                    HashMap<String, String> map = new HashMap<String, String>();

                    map.put("Title", temp.getString("fpno") + "/" + temp.getString("Title"));
                    map.put("Category", temp.getString("category"));
                    map.put("ChiefName", "Chief Author : " + temp.getString("ChiefAuthor"));
                    // Unlike courses, every free paper element must have presAuth; without it,
                    // getString throws and the loop ends in the catch.
                    map.put("presName", "Presenting Author : " + temp.getString("presAuth"));
                    if(!temp.getString("authors").isEmpty() && !temp.getString("authors").equals("NULL"))
                         map.put("CoaName", "Co Author(s) : " + temp.getString("authors"));
                    else
                        map.put("CoaName", "Co Author(s) : - ");

                    map.put("Status", "");
                    oslist.add(map);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

         else if (menu.equals("VTResult"))
         {

             setTitle("Selected Videos for J.K.Example Award - AIOC 2017");

             String jsonStr = "";
             // The first video list uses the "vt_selected" key and the vt_selected.json asset.
             String filename = pref.getString("vt_selected", "");
             File imgFile = new File(path + filename);
             if (imgFile.exists() && !filename.isEmpty() ) {
                 BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                 jsonStr = helper.readFolderJSONFile(AbstractSelectedActivity.this,filename);
             } else {
                 jsonStr = helper.readAssetsJSONFile(AbstractSelectedActivity.this, "vt_selected.json");
             }

             try {
                 JSONArray aos = new JSONArray(jsonStr);
                 oslist.clear();

                 for (int i = 0; i < aos.length(); i++) {
                     JSONObject temp = aos.getJSONObject(i);
                     HashMap<String, String> map = new HashMap<String, String>();

                     map.put("Title", temp.getString("vtno") + "/" + temp.getString("Title"));
                     // The video lists read "Category" with a capital C, while courses and free
                     // papers read "category". The key's case must match each JSON source.
                     map.put("Category", temp.getString("Category"));
                     map.put("ChiefName", "Chief Author : " + temp.getString("ChiefAuthor"));
                     map.put("presName", "Presenting Author : " + temp.getString("presAuth"));
                     if(!temp.getString("authors").isEmpty() && !temp.getString("authors").equals("NULL"))
                        map.put("CoaName", "Co Author(s) : " + temp.getString("authors"));
                     else
                         map.put("CoaName", "Co Author(s) : - ");

                     map.put("Status", "");
                     oslist.add(map);
                 }

             } catch (Exception e) {
                 e.printStackTrace();
             }
         }

         else if (menu.equals("VTKIOSKResult"))
         {

             setTitle("Selected Videos for Kiosk - AIOC 2017");

             String jsonStr = "";
             // Kiosk videos have their own preference key and asset, but read the same vtno and
             // other fields as the first video list.
             String filename = pref.getString("vt_kiosk_selected", "");
             File imgFile = new File(path + filename);
             if (imgFile.exists() && !filename.isEmpty() ) {
                 BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                 jsonStr = helper.readFolderJSONFile(AbstractSelectedActivity.this,filename);
             } else {
                 jsonStr = helper.readAssetsJSONFile(AbstractSelectedActivity.this, "vt_kiosk_selected.json");
             }


             try {
                 JSONArray aos = new JSONArray(jsonStr);
                 oslist.clear();

                 for (int i = 0; i < aos.length(); i++) {
                     JSONObject temp = aos.getJSONObject(i);
                     HashMap<String, String> map = new HashMap<String, String>();

                     map.put("Title", temp.getString("vtno") + "/" + temp.getString("Title"));
                     map.put("Category", temp.getString("Category"));
                     map.put("ChiefName", "Chief Author : " + temp.getString("ChiefAuthor"));
                     map.put("presName", "Presenting Author : " + temp.getString("presAuth"));

                     if(!temp.getString("authors").isEmpty() && !temp.getString("authors").equals("NULL"))
                         map.put("CoaName", "Co Author(s) : " + temp.getString("authors"));
                     else
                         map.put("CoaName", "Co Author(s) : - ");

                     map.put("Status", "");
                     oslist.add(map);
                 }

             } catch (Exception e) {
                 e.printStackTrace();
             }

         }
         else if (menu.equals("EPResult"))
         {

             setTitle("Selected E-Posters for AIOC 2017");

             String jsonStr = "";
             // E-posters use the "ep_selected" key and asset.
             String filename = pref.getString("ep_selected", "");
             File imgFile = new File(path + filename);
             if (imgFile.exists() && !filename.isEmpty() ) {
                 BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                 jsonStr = helper.readFolderJSONFile(AbstractSelectedActivity.this,filename);
             } else {
                 jsonStr = helper.readAssetsJSONFile(AbstractSelectedActivity.this, "ep_selected.json");
             }


             try {
                 JSONArray aos = new JSONArray(jsonStr);
                 oslist.clear();

                 for (int i = 0; i < aos.length(); i++) {
                     JSONObject temp = aos.getJSONObject(i);
                     HashMap<String, String> map = new HashMap<String, String>();

                     // E-posters reuse the fpno field for their number and, like the video lists,
                     // read the capitalised Category key.
                     map.put("Title", temp.getString("fpno") + "/" + temp.getString("Title"));
                     map.put("Category", temp.getString("Category"));
                     map.put("ChiefName", "Chief Author : " + temp.getString("ChiefAuthor"));
                     map.put("presName", "Presenting Author : " + temp.getString("presAuth"));

                     if(!temp.getString("authors").isEmpty() && !temp.getString("authors").equals("NULL"))
                         map.put("CoaName", "Co Author(s) : " + temp.getString("authors"));
                     else
                         map.put("CoaName", "Co Author(s) : - ");

                     map.put("Status", "");
                     oslist.add(map);
                 }

             } catch (Exception e) {
                 e.printStackTrace();
             }

         }
         else if (menu.equals("PPResult"))
         {

             setTitle("Selected Physical Posters for AIOC 2017");

             String jsonStr = "";
             // Physical posters use the "pp_selected" key and asset.
             String filename = pref.getString("pp_selected", "");
             File imgFile = new File(path + filename);
             if (imgFile.exists() && !filename.isEmpty() ) {
                 BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                 jsonStr = helper.readFolderJSONFile(AbstractSelectedActivity.this,filename);
             } else {
                 jsonStr = helper.readAssetsJSONFile(AbstractSelectedActivity.this, "pp_selected.json");
             }


             try {
                 JSONArray aos = new JSONArray(jsonStr);
                 oslist.clear();

                 for (int i = 0; i < aos.length(); i++) {
                     JSONObject temp = aos.getJSONObject(i);
                     HashMap<String, String> map = new HashMap<String, String>();

                     map.put("Title", temp.getString("fpno") + "/" + temp.getString("Title"));
                     // Physical posters read lower-case "category", as free papers do.
                     map.put("Category", temp.getString("category"));
                     map.put("ChiefName", "Chief Author : " + temp.getString("ChiefAuthor"));
                     map.put("presName", "Presenting Author : " + temp.getString("presAuth"));

                     if(!temp.getString("authors").isEmpty() && !temp.getString("authors").equals("NULL"))
                         map.put("CoaName", "Co Author(s) : " + temp.getString("authors"));
                     else
                         map.put("CoaName", "Co Author(s) : - ");

                     map.put("Status", "");
                     oslist.add(map);
                 }

             } catch (Exception e) {
                 e.printStackTrace();
             }

         }
         else if (menu.equals("HPResult"))
         {

             setTitle("Selected Hyde Park for AIOC 2017");

             String jsonStr = "";
             // Hyde Park entries use the "hp_selected" key and asset, with the same field names as
             // physical posters.
             String filename = pref.getString("hp_selected", "");
             File imgFile = new File(path + filename);
             if (imgFile.exists() && !filename.isEmpty() ) {
                 BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                 jsonStr = helper.readFolderJSONFile(AbstractSelectedActivity.this,filename);
             } else {
                 jsonStr = helper.readAssetsJSONFile(AbstractSelectedActivity.this, "hp_selected.json");
             }


             try {
                 JSONArray aos = new JSONArray(jsonStr);
                 oslist.clear();

                 for (int i = 0; i < aos.length(); i++) {
                     JSONObject temp = aos.getJSONObject(i);
                     HashMap<String, String> map = new HashMap<String, String>();

                     map.put("Title", temp.getString("fpno") + "/" + temp.getString("Title"));
                     map.put("Category", temp.getString("category"));
                     map.put("ChiefName", "Chief Author : " + temp.getString("ChiefAuthor"));
                     map.put("presName", "Presenting Author : " + temp.getString("presAuth"));

                     if(!temp.getString("authors").isEmpty() && !temp.getString("authors").equals("NULL"))
                         map.put("CoaName", "Co Author(s) : " + temp.getString("authors"));
                     else
                         map.put("CoaName", "Co Author(s) : - ");

                     map.put("Status", "");
                     oslist.add(map);
                 }

             } catch (Exception e) {
                 e.printStackTrace();
             }

         }

        // The adapter is attached once, after whichever branch ran, so it shows oslist as that
        // branch left it: full, partial or empty.
        CustomAbsSelectedListAdapter adapter = new CustomAbsSelectedListAdapter(this, oslist);
        mainListView.setAdapter(adapter);



    }



    /**
     * The home button toggles the side pane and turns the icon to match. Every item, home
     * included, still goes to the superclass, whose result is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:

                if (mSlidingPanel.isOpen()) {
                    appImage.animate().rotation(0);

                    mSlidingPanel.closePane();

                } else {
                    appImage.animate().rotation(90);
                    mSlidingPanel.openPane();
                }

                break;

            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Keeps the icon's rotation in step when the pane is opened or closed by dragging rather than
     * by the home button. Slide progress in between is ignored.
     */
    SlidingPaneLayout.PanelSlideListener panelListener = new SlidingPaneLayout.PanelSlideListener() {

        @Override
        public void onPanelOpened(View panel) {
            appImage.animate().rotation(90);
        }

        @Override
        public void onPanelClosed(View panel) {
            appImage.animate().rotation(0);
        }

        @Override
        public void onPanelSlide(View panel, float slideOffset) {
        }
    };

}
