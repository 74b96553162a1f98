/*
 * Shows the signed-in user's queries from the local Database. onCreate first loads the saved user
 * fields from the "MyPref" preferences into MyApplication, then getData checks
 * MyApplication.UserId. With no user, or with a user whose list is empty, an alert explains this
 * and the screen closes when the alert goes away. Tapping a query opens ViewQueryActivity with its
 * QueryId. The sliding menu works as on the program screens.
 */
package com.zenrivik.apos;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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

public class QueriesActivity extends Activity {
    ListView listView;
    /**
     * This screen uses Database, not the Database_v1 used by the program screens.
     */
    Database db;
    ArrayList<Query> queriesList = null;
    Intent nextActivity = null;
    AlertDialog dlg;
    AlertDialog.Builder builder;
    /**
     * One dialog is created in onCreate and both branches of getData configure and show it.
     */
    AlertDialog alertDialog;
    String type = "";
    SharedPreferences pref;
    SharedPreferences.Editor editor;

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
        setContentView(R.layout.activity_queries);
        builder = new AlertDialog.Builder(QueriesActivity.this);
        alertDialog = new AlertDialog.Builder(QueriesActivity.this).create();
        // "MyPref" is private to the app; loadDataFromLocal reads the keys email, UserId, Name and
        // is_beta_user from it.
        pref = getSharedPreferences("MyPref", MODE_PRIVATE);
        editor = pref.edit();

        mSlidingPanel = (MySlidingPanelLayout) findViewById(R.id.SlidingPanel);
        mMenuList = (ListView) findViewById(R.id.MenuList);
        appImage = (ImageView) findViewById(android.R.id.home);
        TitleText = (TextView) findViewById(android.R.id.title);

        SliderMenuData objslider= new SliderMenuData();
        iconlst = objslider.GetSliderMenuData();
        adapterMenu = new CustomSliderMenuListAdapter(QueriesActivity.this, iconlst);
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
                obj.MovePage(iconlst, position, QueriesActivity.this);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mSlidingPanel.closePane();
                    }
                }, 100);
            }
        });

        db = new Database(getApplicationContext());
        DatabaseManager.initializeInstance(new Database(
                getApplicationContext()));
        listView = (ListView) findViewById(R.id.listView);
        // This must run before getData, because getData checks MyApplication.UserId, which this
        // call may set from the saved preferences.
        loadDataFromLocal();
        getData();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                Query field = (Query) listView
                        .getItemAtPosition(position);
                try {
                    nextActivity = new Intent(QueriesActivity.this,
                            ViewQueryActivity.class);
                    // The list item's QueryId is what ViewQueryActivity receives.
                    nextActivity.putExtra("QueryId", field.QueryId);
                    startActivity(nextActivity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private boolean shouldExecuteOnResume;
    @Override
    public void onResume(){
        super.onResume();
        // This only records the first resume; no resume reloads the list, so it stays as onCreate
        // loaded it.
        if(!shouldExecuteOnResume){
            shouldExecuteOnResume = true;
        }
    }

    public void getData() {
        setTitle("Queries");

        // A UserId of 0 or less counts as not signed in and goes straight to the closing dialog.
        if (MyApplication.UserId > 0) {
            queriesList = db.getQueryList();
            // The adapter is set only for a non-empty list; an empty list shows the dialog
            // instead.
            if (queriesList.size() > 0) {
                CustomQueriesListAdapter adapter = new CustomQueriesListAdapter(QueriesActivity.this, queriesList);
                listView.setAdapter(adapter);
            } else {
                alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
                // Outside taps are turned off, so only OK, Back or code can dismiss the dialog.
                // Both the button and the dismiss listener call finish, so every way of closing
                // the dialog leaves the screen.
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.setMessage("\nYou can view queries received for the session, if you are presenting an abstract. Currently, You haven't received any queries.");
                alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                finish();
                            }
                        });
                alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                });
                alertDialog.show();
            }
        } else{
            // The no-user case shows the same message and closes the screen the same way as an
            // empty list.
            alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setMessage("\nYou can view queries received for the session, if you are presenting an abstract. Currently, You haven't received any queries.");
            alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            finish();
                        }
                    });
            alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    finish();
                }
            });
            alertDialog.show();
        }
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

    private void loadDataFromLocal() {
        String email = pref.getString("email", "");
        // An empty or missing email means no saved login, and the MyApplication fields are left as
        // they were.
        if (!email.isEmpty()) {
            try {
                // A missing UserId gives 0, which getData treats as not signed in.
                MyApplication.UserId = pref.getInt("UserId", 0);
                MyApplication.Name = pref.getString("Name", "");
                MyApplication.email = pref.getString("email", null);
                MyApplication.is_beta_user = pref.getInt("is_beta_user", 0);
            } catch (Exception e) {
                // A SharedPreferences getter throws ClassCastException when the key holds another
                // type; that is only printed, and the fields set before it keep their new values.
                e.printStackTrace();
            }
        }
    }
}
