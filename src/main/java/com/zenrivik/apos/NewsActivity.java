/*
 * Shows news items fetched from a web service and cached as news.json in the app folder on
 * external storage, with a sliding side menu for moving between pages. onCreate ends in loadData,
 * which checks connectivity; when online, SyncNews shows a blocking wait dialog and starts a
 * StaticJSONLoadTask with this activity as its TaskStaticJSON receiver. taskStaticJSONResult
 * writes the downloaded text through StoreJsonFile, then setData re-reads the file with getNews
 * and binds the parsed items to the list. The flag that isOnline stores in MyApplication.isOnline
 * and the dialog field dlg link the start of the sync to that callback.
 */
package com.zenrivik.apos;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.widget.SlidingPaneLayout;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsActivity extends Activity implements TaskStaticJSON {

    /**
     * Holds the items last bound by setData; each refresh replaces it with a new list rather than
     * appending.
     */
    List<NewsItem> newslst = new ArrayList<NewsItem>();

    ListView listView;

    TextView TitleText;
    private ActionBar actionBar;
    ImageView appImage;

    ArrayList<IconData> iconlst = new ArrayList<IconData>();
    ListView mMenuList;
    CustomSliderMenuListAdapter adapterMenu;
    MySlidingPanelLayout mSlidingPanel;

    AlertDialog.Builder builder;
    AlertDialog dlg;
    private boolean shouldExecuteOnResume;

    /**
     * External storage root plus the app folder and a trailing separator, so a file name can be
     * appended directly; set in onCreate before StoreJsonFile can run.
     */
    String path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);


        builder = new AlertDialog.Builder(this);

        path = Environment.getExternalStorageDirectory() + File.separator + MyApplication.app_folder + File.separator;

        //index_page 隐藏的侧面菜单
        mSlidingPanel = (MySlidingPanelLayout) findViewById(R.id.SlidingPanel);
        mMenuList = (ListView) findViewById(R.id.MenuList);
        appImage = (ImageView) findViewById(android.R.id.home);
        TitleText = (TextView) findViewById(android.R.id.title);

        // The same list feeds both the adapter and MovePage, so a clicked position indexes iconlst
        // directly.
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
                new SliderMenuData().MovePage(iconlst, position, NewsActivity.this);
                // A Handler created on the UI thread posts to the main looper; the pane closes 100
                // ms after MovePage rather than at once.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mSlidingPanel.closePane();
                    }
                }, 100);
            }
        });

        listView = (ListView) findViewById(R.id.listView);

        // Called last, so listView, builder and path are already set when the sync starts.
        loadData();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!shouldExecuteOnResume) {

            shouldExecuteOnResume = true;
        }
    }

    public void loadData() {
        setTitle("What's New");

        // When offline nothing is loaded, so the list stays empty even if a news.json from an
        // earlier run is on storage.
        if (isOnline()) {
            //获取网络news数据
            SyncNews();
        } else {
            Toast.makeText(this, "You are offline", Toast.LENGTH_LONG).show();
        }
    }

    public void setData() {
        // Reads the stored file, not the downloaded string, so after a failed download the
        // previously cached news is shown.
        newslst = getNews();
        CustomNewsListAdapter adapter = new CustomNewsListAdapter(NewsActivity.this, newslst);
        listView.setAdapter(adapter);
    }

    public void SyncNews() {

        // The user cannot cancel the dialog; only taskStaticJSONResult or onDestroy closes it.
        builder.setMessage("Please wait...");
        builder.setCancelable(false);
        dlg = builder.create();
        dlg.show();

        String strURL = MyApplication.geturl_new() + "GetNews?APIKey=" + MyApplication.api_key;

        StaticJSONLoadTask mytask = new StaticJSONLoadTask(NewsActivity.this, strURL, "news.json");
        mytask.execute();
    }

    private Boolean isOnline() {
        // Besides returning the state, records it in MyApplication.isOnline, which
        // taskStaticJSONResult reads later; getActiveNetworkInfo gives null when no network is
        // active, which yields false.
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            MyApplication.isOnline = true;
            return true;
        } else {
            MyApplication.isOnline = false;
            return false;
        }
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
    public boolean onOptionsItemSelected(MenuItem menuItem) {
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

    public ArrayList<NewsItem> getNews() {

        // Reads only the cached file. If news.json is absent, result stays empty, the JSONArray
        // constructor throws, and the catch returns an empty list.
        Helper helper = new Helper();
        ArrayList<NewsItem> newslst = new ArrayList<NewsItem>();

        String path = Environment.getExternalStorageDirectory() + File.separator + MyApplication.app_folder + File.separator;
        File mediaFile = new File(path + "news.json");

        String result = "";

        if (mediaFile.exists()) {
            BitmapFactory.decodeFile(mediaFile.getAbsolutePath());

            result = helper.readFolderJSONFile(this, "news.json");
        }

        String jsonStr = result;

        try {
            JSONArray jsonArray = new JSONArray(jsonStr);

            // Each element needs id, dt, content, created_at and updated_at; a missing key throws
            // out of the loop, so only items parsed before it are kept, e.g. if element 3 of 5
            // lacks dt, elements 0 to 2 are returned.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject newsobj = jsonArray.getJSONObject(i);
                NewsItem news = new NewsItem();

                news.id = newsobj.getInt("id");
                news.dt = newsobj.getString("dt");
                news.content = newsobj.getString("content");
                news.created_at = newsobj.getString("created_at");
                news.updated_at = newsobj.getString("updated_at");

                newslst.add(news);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return newslst;
    }

    /**
     * The file is stored and the list refreshed only when the Flag is "StaticJSON" and the device
     * was online at the last check; a failed download (null) keeps the file stored before. The
     * dialog is dismissed on every path, including after an exception.
     */
    @Override
    public void taskStaticJSONResult(String Flag, String result, String filename) {

        if (MyApplication.isOnline == true) {
            if (Flag.equals("StaticJSON")) {
                try {
                    if (result != null) StoreJsonFile(result, filename);
                    //update items
                    setData();
                    Log.i("dyLink", "JSON Store Done");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            dlg.dismiss();
        } else {
            dlg.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // A dialog still showing when the window goes away would leak it, so it is dismissed if
        // the activity closes mid-sync.
        if (dlg != null && dlg.isShowing()) {
            dlg.dismiss();
        }
        super.onDestroy();
    }

    /**
     * FileOutputStream truncates an existing file, so each call overwrites it with the
     * platform-default bytes of the text. Any I/O failure is printed and swallowed, so the caller
     * cannot tell whether the write happened.
     */
    public void StoreJsonFile(String stringReceived, String filename) {
        try {
            File ff = new File(path);
            if (!ff.exists()) {
                ff.mkdirs();
            }
            //Create the file.
            File newfile = new File(path + filename);
            //Get existance of file.
            boolean exists = newfile.exists();
            //Create if the file does not exist.
            if (exists == false) {
                newfile.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(newfile);
            try {
                fos.write(stringReceived.getBytes());
            } finally {
                // Closing in finally releases the stream even when write throws.
                fos.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
