/*
 * Shows one query from the local database, chosen by the "QueryId" intent extra, with its replies
 * listed below. It also lets the user add a reply. onCreate sets up the sliding side menu and
 * opens Database, then restores UserId and Name from "MyPref" before getData loads the query and
 * its replies. The reply button saves a row linked to the loaded query through db.saveQuery and
 * rebuilds the list. The query field set by getData is what the reply button reads.
 */
package com.zenrivik.apos;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SlidingPaneLayout;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class ViewQueryActivity extends Activity {

    LinearLayout ll_send_reply;
    EditText txtReply;
    Button btnReply;
    ListView listView;
    /**
     * Both are filled by getData. query is the parent whose ids and author every new reply copies.
     */
    ArrayList<Query> repliesList = null;
    Query query = null;
    AlertDialog alertDialog;
    TextView lblQueries, lblTitle, lblAuthorAndDate;
    /**
     * Used only to convert the query's stored timestamp into display form.
     */
    Helper helper = new Helper();
    SharedPreferences.Editor editor;
    SharedPreferences pref;
    LinearLayout linear2;

    TextView  TitleText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_query);
        builder = new AlertDialog.Builder(this);
        alertDialog = new AlertDialog.Builder(this).create();
        pref = getSharedPreferences("MyPref", MODE_PRIVATE);
        editor = pref.edit();
        // queryId stays null when there are no extras. When extras exist but lack "QueryId",
        // Bundle's getInt gives 0.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            queryId = extras.getInt("QueryId");
        }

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
            public void onItemClick(AdapterView<?> parent, final View view1, int position, long id) {

                new SliderMenuData().MovePage(iconlst, position, ViewQueryActivity.this);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mSlidingPanel.closePane();
                    }
                }, 100);
            }
        });

        // db is the instance this activity reads and writes. DatabaseManager is initialised with a
        // second Database built from the same application context.
        db = new Database(getApplicationContext());
        DatabaseManager.initializeInstance(new Database(getApplicationContext()));
        listView = (ListView) findViewById(R.id.listView);
        lblTitle = (TextView) findViewById(R.id.lblTitle);
        lblQueries = (TextView) findViewById(R.id.lblQueries);
        lblAuthorAndDate = (TextView) findViewById(R.id.lblAuthorAndDate);
        ll_send_reply = (LinearLayout) findViewById(R.id.ll_send_reply);
        txtReply = (EditText) findViewById(R.id.txtReply);
        btnReply = (Button) findViewById(R.id.btnReply);
        linear2 = (LinearLayout) findViewById(R.id.linear2);
        // loadDataFromLocal has to come first, because getData does nothing unless UserId is above
        // 0.
        loadDataFromLocal();
        getData();
        btnReply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty or whitespace-only text is ignored, and the saved reply is the trimmed
                // text.
                if(!txtReply.getText().toString().trim().isEmpty()) {
                    // The reply takes the parent query's user, abs type, abs id and query id,
                    // followed by the current user's id and name as the replier.
                    db.saveQuery(null, query.UserId, query.UserName, txtReply.getText().toString().trim(), query.AbsType, query.AbsId, query.QueryId,
                            MyApplication.UserId, MyApplication.Name);

                    // The list is reread from the database and given a new adapter so the saved
                    // reply appears, then the input is cleared.
                    repliesList = db.getRepliesList(queryId);
                    CustomReplyListAdapter _QAdapter = new CustomReplyListAdapter(ViewQueryActivity.this, repliesList);
                    listView.setAdapter(_QAdapter);
                    txtReply.setText("");
                }
            }
        });
    }

    Database db;
    private boolean shouldExecuteOnResume;

    @Override
    public void onResume() {
        super.onResume();
        if (!shouldExecuteOnResume) {
            shouldExecuteOnResume = true;
        }
    }

    Intent nextActivity = null;
    String type = "";
    AlertDialog.Builder builder;
    Integer queryId;

    /**
     * Runs only for a restored UserId above 0. If the query is not found, finish is called, but
     * that does not end this method, so replies are still read.
     */
    public void getData() {
        setTitle("Queries");

        if (MyApplication.UserId > 0) {
            query = db.getQuery(queryId);
            if (query != null) {
                lblTitle.setText(query.AbsNo+" - "+query.AbsTitle);
                // The stored "yyyy-MM-dd HH:mm:ss" timestamp is shown as "dd/MM/yyyy HH:mm".
                lblAuthorAndDate.setText("by " + query.UserName + " On " + helper.stringToStringDate(query.created_at, "yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy HH:mm"));
                lblQueries.setText(query.Queries);
                // Users cannot reply to their own query
                if(query.UserId.equals(MyApplication.UserId)){
                    ll_send_reply.setVisibility(View.GONE);
                } else {
                    // While the reply bar is visible, the list gets a 140-pixel bottom margin.
                    ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) listView.getLayoutParams();
                    p.setMargins(0, 0, 0, 140);
                }
            } else {
                ViewQueryActivity.this.finish();
            }

            repliesList = db.getRepliesList(queryId);
            // An adapter is set only when replies exist; with none, the list keeps whatever
            // adapter it had.
            if (repliesList.size() > 0) {
                CustomReplyListAdapter _QAdapter = new CustomReplyListAdapter(this, repliesList);
                listView.setAdapter(_QAdapter);
            }
        }
    }

    MySlidingPanelLayout mSlidingPanel;

    ArrayList<IconData> iconlst = new ArrayList<>();
    CustomSliderMenuListAdapter adapterMenu;
    ListView mMenuList;
    private ActionBar actionBar;
    /**
     * Turns the home icon 90 degrees while the menu pane is open and back to 0 when it closes.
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The home button toggles the pane. Every item then still goes to the superclass.
        if (item.getItemId() == android.R.id.home) {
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

    ImageView appImage;


    /**
     * Restores only UserId and Name, and only when a non-empty "email" is cached; missing keys
     * give 0 and "".
     */
    private void loadDataFromLocal() {
        if (!pref.getString("email", "").isEmpty()) {
            try {
                MyApplication.UserId = pref.getInt("UserId", 0);
                MyApplication.Name = pref.getString("Name", "");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    AlertDialog dlg;
}
