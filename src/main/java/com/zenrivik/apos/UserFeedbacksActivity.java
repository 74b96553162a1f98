/*
 * Shows the feedback the logged-in user has received, read from a feedbacks.json file in the app's
 * folder on external storage, next to a sliding side menu. onCreate wires the menu and action bar,
 * restores the login fields into MyApplication from shared preferences, then calls getData.
 * getData lists the parsed entries through CustomUserFeedbackListAdapter. When there is no
 * logged-in user or no feedback, it shows a dialog that closes the activity instead. The home icon
 * handler and panelListener both keep the icon's rotation matched to whether the pane is open.
 */
package com.zenrivik.apos;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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

import org.json.JSONArray;
import org.json.JSONObject;

public class UserFeedbacksActivity extends Activity{

    Database db;
    AlertDialog alertDialog;
    /**
     * Replaced with the parsed list on each getData call and stays null until then.
     */
    ArrayList<UserFeedback> fbList = null;
    ListView listView;
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    AlertDialog.Builder builder;
    AlertDialog dlg;
    Intent nextActivity = null;
    CustomSliderMenuListAdapter adapterMenu;
    ListView mMenuList;
    MySlidingPanelLayout mSlidingPanel;
    /**
     * Set true on the first onResume and not reset anywhere in this class.
     */
    private boolean shouldExecuteOnResume;
    ImageView appImage;
    TextView TitleText;
    private ActionBar actionBar;
    String type = "";
    /**
     * Menu entries; the same list backs the adapter and is passed to MovePage, so a click position
     * maps to its entry.
     */
    ArrayList<IconData> iconlst = new ArrayList<IconData>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_feedbacks);
        builder = new AlertDialog.Builder(this);
        alertDialog = new AlertDialog.Builder(this).create();
        pref = getSharedPreferences("MyPref", MODE_PRIVATE); // 0 mode is private only this app allows to access
        editor = pref.edit();
        mSlidingPanel = (MySlidingPanelLayout) findViewById(R.id.SlidingPanel);
        mMenuList = (ListView)findViewById(R.id.MenuList);
        appImage = (ImageView) findViewById(android.R.id.home);
        TitleText = (TextView) findViewById(android.R.id.title);
        iconlst = new SliderMenuData().GetSliderMenuData();
        adapterMenu = new CustomSliderMenuListAdapter(UserFeedbacksActivity.this,iconlst);
        mMenuList.setAdapter(adapterMenu);
        mSlidingPanel.setPanelSlideListener(panelListener);
        mSlidingPanel.setParallaxDistance(200);
        actionBar = getActionBar();  // Initialize the action bar
        actionBar.setIcon(R.drawable.menu);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        //Menu Item Click Listener
        mMenuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                new SliderMenuData().MovePage(iconlst,position,UserFeedbacksActivity.this);

                Handler h = new Handler();
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mSlidingPanel.closePane(); //close slider menu
                    }
                }, 100);
            }
        });
        // db is kept for this activity, while a separate instance is handed to
        // DatabaseManager.initializeInstance.
        db = new Database(getApplicationContext());
        DatabaseManager.initializeInstance(new Database(getApplicationContext()));

        listView = (ListView) findViewById(R.id.listView);

        // Must run before getData, because it restores MyApplication.UserId from preferences and
        // getData treats a UserId of 0 or less as logged out.
        loadDataFromLocal();
        getData();
    }

    @Override
    public void onResume(){
        super.onResume();
        if(!shouldExecuteOnResume){
            shouldExecuteOnResume = true;
        }
    }

    public void getData(){
        setTitle("Feedback Received");
        // A UserId above 0 counts as logged in; otherwise the login prompt below is shown instead
        // of any list.
        if(MyApplication.UserId > 0){
            fbList = getUserFeedbacks();
            // An empty list falls to the no-feedback dialog, whether the file is missing, is empty
            // or failed to parse.
            if(fbList.size() > 0){
                CustomUserFeedbackListAdapter adapter = new CustomUserFeedbackListAdapter(UserFeedbacksActivity.this, fbList);
                listView.setAdapter(adapter);
            } else {
                alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
                // Outside taps cannot dismiss the dialog, so the user leaves through OK or the
                // back key.
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.setMessage("You can view feedback received for the session. Currently, You haven't received any feedback.");
                alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                // Any dismissal, including the back key, also finishes the activity, so the empty
                // screen is not left open.
                alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog)
                    {
                        finish();
                    }
                });
                alertDialog.show();
            }
        } else {
            // Same setup as the no-feedback case, reusing the single alertDialog with a login
            // message.
            alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setMessage("Cannot provide feedback without logging in. Tap on Settings icon (found in the bottom of this screen) to login. Return to this abstract after logging in to provide feedback.");
            alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog)
                {
                    finish();
                }
            });
            alertDialog.show();
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id_item = item.getItemId();
        // The home icon toggles the pane; the icon is rotated 90 degrees when open and 0 when
        // closed, matching panelListener.
        if (id_item == android.R.id.home) {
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
     * Builds the list from external storage, app_folder, feedbacks.json; parse errors are caught,
     * so the result is an empty or partial list rather than an exception.
     */
    public ArrayList<UserFeedback> getUserFeedbacks(){
        Helper helper = new Helper();
        ArrayList<UserFeedback> fbList = new ArrayList<UserFeedback>();
        String content = "";
        File file;
        String filename = "feedbacks.json";
        String directorypath = Environment.getExternalStorageDirectory() + File.separator + MyApplication.app_folder + File.separator;

        file = new File(directorypath + filename);

        // Without the file, content stays empty and the parse block is skipped.
        if(file.exists()) {
            BitmapFactory.decodeFile(file.getAbsolutePath());
            content = helper.readFolderJSONFile(UserFeedbacksActivity.this,filename);
        }

        try {
            if (!content.equalsIgnoreCase("")) {
                JSONArray jsonArray = new JSONArray(content);
                // Every object needs all ten keys, because getInt and getString throw on a missing
                // key and the catch ends the loop. With three objects where the second lacks
                // notes, only the first is returned.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject explrObject = jsonArray.getJSONObject(i);
                    UserFeedback userFeedback = new UserFeedback();
                    userFeedback.user_id = explrObject.getInt("user_id");
                    userFeedback.user_name = explrObject.getString("user_name");
                    userFeedback.abs_type = explrObject.getString("abs_type");
                    userFeedback.abs_id = explrObject.getInt("abs_id");
                    userFeedback.abs_no = explrObject.getInt("abs_no");
                    userFeedback.rating = explrObject.getString("rating");
                    userFeedback.suggestion = explrObject.getString("suggestion");
                    userFeedback.notes = explrObject.getString("notes");
                    userFeedback.submitted_on = explrObject.getString("submitted_on");
                    userFeedback.title = explrObject.getString("title");
                    fbList.add(userFeedback);
                }

            }
        } catch (Exception ex){
            ex.printStackTrace();
        }
        return fbList;
    }

    /**
     * Fires on any open or close, including drags, so the icon rotation follows the pane state.
     */
    SlidingPaneLayout.PanelSlideListener panelListener= new SlidingPaneLayout.PanelSlideListener() {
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

    /**
     * Restores the login fields only when a non-empty email is stored; otherwise MyApplication
     * keeps whatever values it already had.
     */
    private void loadDataFromLocal(){
        if (!pref.getString("email", "").isEmpty()){
            try {
                // UserId defaults to 0 if missing, which getData treats as logged out even when an
                // email is stored.
                MyApplication.UserId = pref.getInt("UserId", 0);
                MyApplication.Name = pref.getString("Name", "");
                MyApplication.email = pref.getString("email", null);
                MyApplication.is_beta_user = pref.getInt("is_beta_user", 0);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
