/*
 * Shows the forum topics of one category as a list that grows a page at a time, beside a sliding
 * menu. onCreate reads the CatId and cat_name extras and loads page 1 when online. It also wires
 * the new-topic button, the menu, and a scroll listener that requests the next page at the end of
 * the list. Each request shows a Please wait dialog and runs a TopicsAsyncTask. Its callback,
 * taskResult, appends the page to oslist, the list behind CustomForumTopicListAdapter, and closes
 * the dialog. Page, page_completed and oslist are shared by the scroll listener, onResume and
 * taskResult, and every onResume after the first restarts from page 1.
 */
package com.zenrivik.apos;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SlidingPaneLayout;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class TopicsActivity extends Activity implements TaskDelegate {
    /**
     * Category id parsed from the CatId extra, or null if the activity started without extras. It
     * goes into every topics URL and into the new-topic intent.
     */
    Integer catId = null;
    Intent nextActivity = null;
    /**
     * One map per listed topic, keyed by the TAG_ constants plus unread_reply_count, with every
     * value a string. The adapter shows this same list, so each change is followed by
     * notifyDataSetChanged.
     */
    ArrayList<HashMap<String, String>> oslist = new ArrayList<HashMap<String, String>>();
    CustomForumTopicListAdapter adapter;
    /**
     * Request code used when opening ReplyActivity; onActivityResult ignores whatever comes back.
     */
    private int PAGE_REQUEST = 1;
    private ArrayAdapter<String> listAdapter;
    private ListView mainListView;
    private Button submitButton;
    AlertDialog.Builder builder;
    AlertDialog dlg;
    private boolean is_first = true;
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    /**
     * Last page requested; a page that fails steps it back. onResume resets it to 1 and clears the
     * list.
     */
    private int Page = 1;
    /**
     * Page size sent as no_of_records with every topics request.
     */
    private int No_of_records = 50;
    /**
     * Set once a page comes back empty. The scroll listener then stops asking for pages until
     * onResume clears it.
     */
    private boolean page_completed = false;
    /**
     * False on the first onResume, which follows onCreate, so page 1 is not fetched twice at
     * start. It is set true there, so later resumes reload.
     */
    private boolean shouldExecuteOnResume;

    CustomSliderMenuListAdapter adapterMenu;
    ListView mMenuList;
    private ActionBar actionBar;
    ImageView appImage;
    TextView TitleText;
    MySlidingPanelLayout mSlidingPanel;
    private String cat_name = "";

    ArrayList<IconData> iconlst = new ArrayList<IconData>();


    //---------- forum topic keys
    private static final String TAG_topic_id = "topic_id";
    private static final String TAG_title = "title";
    private static final String TAG_user_id = "user_id";
    private static final String TAG_category_id = "category_id";
    private static final String TAG_category_name = "category_name";
    private static final String TAG_user_name = "user_name";
    private static final String TAG_moderator_user_id = "moderator_user_id";
    private static final String TAG_moderator_status = "moderator_status";
    private static final String TAG_can_moderate = "can_moderate";
    private static final String TAG_approval_count = "approval_count";
    private static final String TAG_is_following = "is_following";
    private static final String TAG_upvote_count = "upvote_count";
    private static final String TAG_downvote_count = "downvote_count";
    private static final String TAG_vote = "vote";

    /**
     * Turns the home icon 90 degrees while the menu pane is open and back to 0 once it closes,
     * matching the turn done in onOptionsItemSelected.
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topics);
        mainListView = (ListView) findViewById(R.id.homeListView);
        builder = new AlertDialog.Builder(this);

        // The same MyPref preferences object is handed to every TopicsAsyncTask this screen
        // starts.
        pref = getSharedPreferences("MyPref", MODE_PRIVATE);
        editor = pref.edit();

        mSlidingPanel = (MySlidingPanelLayout) findViewById(R.id.SlidingPanel);
        mMenuList = (ListView) findViewById(R.id.MenuList);
        appImage = (ImageView) findViewById(android.R.id.home);
        TitleText = (TextView) findViewById(android.R.id.title);

        SliderMenuData icnData = new SliderMenuData();
        iconlst = icnData.GetSliderMenuData();
        adapterMenu = new CustomSliderMenuListAdapter(this, iconlst);
        mMenuList.setAdapter(adapterMenu);

        mSlidingPanel.setPanelSlideListener(panelListener);
        mSlidingPanel.setParallaxDistance(200);

        actionBar = getActionBar();
        // set the top left icon
        actionBar.setIcon(R.drawable.menu);
        //----- Enabling the action bar click
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        // A menu tap hands the list and the position to SliderMenuData.MovePage, then closes the
        // pane 100 ms later through a Handler on the main thread.
        mMenuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long arg3) {

                SliderMenuData slidermenu = new SliderMenuData();
                slidermenu.MovePage(iconlst, position, TopicsActivity.this);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mSlidingPanel.closePane();
                    }
                }, 100);
            }
        });

        //------Sync for the first time
        // The extras are read offline too, so the new topic button and the reload on resume know
        // the category.
        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            // CatId must arrive as a decimal string; parseInt throws for a missing or non-numeric
            // value, and nothing here catches it.
            catId = Integer.parseInt(extras.getString("CatId"));
            cat_name = extras.getString("cat_name");
        }
        // isOnline also stores its answer in MyApplication.isOnline, which taskResult reads when
        // the page arrives.
        if (isOnline()) {
            if (extras != null)
            {
                loaddata();
            }
        }
        else
        {
            Toast toast = Toast.makeText(this, "You are offline", Toast.LENGTH_LONG);
            toast.show();
        }

        // cat_name is still empty here when there were no extras.
        setTitle(cat_name);

        submitButton = (Button) findViewById(R.id.btnNewTopic);
        submitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

              nextActivity = new Intent(getApplicationContext(), NewActivity.class);
                try {
                    // A UserId above 0 counts as logged in. NewActivity gets action_type 1 and the
                    // category id, both as strings.
                    if (MyApplication.UserId>0)
                    {
                        nextActivity.putExtra("action_type", "1");
                        nextActivity.putExtra("catId", catId.toString());
                        startActivity(nextActivity);
                    }
                    else
                    {
                        Toast.makeText(TopicsActivity.this, "You should be logged in to post a new topic. Go to Settings tab and login.", Toast.LENGTH_LONG).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        adapter = new CustomForumTopicListAdapter(this,oslist);
        mainListView.setAdapter(adapter);

        // The listener only records the latest positions in onScroll and decides in
        // onScrollStateChanged, so a page is requested when scrolling stops rather than on every
        // scroll frame.
        mainListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int currentVisibleItemCount;
            private int currentScrollState;
            private int currentFirstVisibleItem;
            private int totalItem;
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                this.currentScrollState = i;
                this.isScrollCompleted();
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                this.currentFirstVisibleItem = firstVisibleItem;
                this.currentVisibleItemCount = visibleItemCount;
                this.totalItem = totalItemCount;
            }

            // loads the next page once the list is scrolled to the end and has stopped
            private void isScrollCompleted()
            {

                // True when the last row is on screen and the list is idle. With 50 rows, first
                // visible 42 and 8 visible, 50 - 42 = 8, so the next page is requested.
                if (Integer.valueOf(totalItem - currentFirstVisibleItem) == Integer.valueOf(currentVisibleItemCount) && this.currentScrollState == SCROLL_STATE_IDLE) {
                    if(!page_completed)
                    {
                        // Page moves forward before the request is made; taskResult steps it back
                        // if that page fails.
                        Page = Page + 1;
                        topic_Pagination(Page, No_of_records);
                    }

                }
            }
        });

    }

    public void onResume() {
        super.onResume();

        // From the second onResume on, a logged-in user gets the list rebuilt from page 1. A
        // logged-out user gets only a toast, and the old rows stay.
        if (shouldExecuteOnResume) {
            if (MyApplication.UserId>0)
            {
                builder.setMessage("Please wait...");
                builder.setCancelable(false);
                dlg = builder.create();
                dlg.show();

                page_completed = false;
                Page = 1;
                // Clearing before the reload keeps page 1 from being appended to rows that are
                // already listed. The list is told, so it shows no stale rows meanwhile.
                oslist.clear();
                adapter.notifyDataSetChanged();
                // With catId 7 and UserId 3 this gives forum/topics/7/3?page=1&no_of_records=50.
                String paramValue = "forum/topics/" + catId + "/" + MyApplication.UserId+"?page="+Page+"&no_of_records="+No_of_records;
                TopicsAsyncTask task = new TopicsAsyncTask(pref, this);
                // TopicsAsyncTask reads only the first argument, so the second, null, is ignored.
                task.execute(paramValue, null);
            }
            else
            {
                Toast.makeText(this, "You should be logged in to use discussion forum. Go to Settings tab and login.", Toast.LENGTH_LONG).show();
            }
        } else {
            shouldExecuteOnResume = true;
        }
    }

    /**
     * A request still running when the screen goes (e.g. on rotation) leaves no dialog on the gone
     * window, and its late result finds the dialog already closed.
     */
    @Override
    protected void onDestroy() {
        if (dlg != null && dlg.isShowing()) {
            dlg.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Opens ReplyActivity for the row at position in oslist, copying its id, title, follow,
     * moderation and vote fields as string extras. oslist.get sits outside the try, so position
     * must be a valid index.
     */
    public void moveToTopic(int position){

        nextActivity = new Intent(getApplicationContext(), ReplyActivity.class);
        HashMap<String, String> item = oslist.get(position);
        try {

            nextActivity.putExtra("topicId", item.get(TAG_topic_id));
            nextActivity.putExtra("title", item.get(TAG_title));
            nextActivity.putExtra("is_following", item.get(TAG_is_following));
            nextActivity.putExtra("moderator_status", item.get(TAG_moderator_status));
            nextActivity.putExtra("can_moderate", item.get(TAG_can_moderate));

            nextActivity.putExtra("upvote_count", item.get(TAG_upvote_count));
            nextActivity.putExtra("downvote_count", item.get(TAG_downvote_count));
            nextActivity.putExtra("vote", item.get(TAG_vote));

            startActivityForResult(nextActivity, PAGE_REQUEST);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Always asks for page 1, whatever Page holds. Without a login it shows a toast and starts no
     * dialog or request.
     */
    private void loaddata() {

        if (MyApplication.UserId > 0) {
            builder.setMessage("Please wait...");
            builder.setCancelable(false);
            dlg = builder.create();
            dlg.show();
            String paramValue = "forum/topics/" + catId + "/" + MyApplication.UserId + "?page=1&no_of_records=" + No_of_records;
            TopicsAsyncTask task = new TopicsAsyncTask(pref, this);
            task.execute(paramValue, null);
        } else {
            Toast.makeText(this, "You should be logged in to use discussion forum. Go to Settings tab and login.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Checks the active network and records the result in MyApplication.isOnline for later
     * callbacks.
     */
    private Boolean isOnline()
    {
        ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected())
        {
            MyApplication.isOnline=true;
            return true;
        }
        MyApplication.isOnline=false;
        return false;
    }

    /**
     * Sends the same request as loaddata, but for any page. dlg is replaced by a new dialog on
     * each call, and taskResult dismisses whatever dlg holds when a result arrives.
     */
    private void topic_Pagination(Integer page_number, Integer no_of_records){

        if (MyApplication.UserId>0)
        {
            builder.setMessage("Please wait...");
            builder.setCancelable(false);
            dlg = builder.create();
            dlg.show();
            String paramValue = "forum/topics/" + catId + "/" + MyApplication.UserId+"?page="+page_number+"&no_of_records="+no_of_records;
            TopicsAsyncTask task = new TopicsAsyncTask(pref, this);
            task.execute(paramValue, null);
        }
        else
        {
            Toast.makeText(this, "You should be logged in to use discussion forum. Go to Settings tab and login.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Appends every topic of one returned page to oslist. An empty array marks the end of paging.
     * getString throws on any missing key, which ends parsing of that page and drops its rows.
     */
    @Override
    public void taskResult(String taskName, String result, String bulkSync) {

        // Uses the flag last stored in MyApplication.isOnline instead of checking the network
        // again; when offline, the page is discarded.
        if (MyApplication.isOnline) {

                // Results under any other task name skip parsing but still close the dialog.
                if (taskName.equals("Topics")) {
                    // Row count before this page, so a failure removes only the rows added from
                    // here on. With 50 rows listed and a page that breaks at its 21st item,
                    // subList(50, 70) is cleared.
                    int first = oslist.size();
                    try {
                        JSONArray items = new JSONArray(result);
                        if (items.length() > 0) {
                            for (int i = 0; i < items.length(); i++) {
                                JSONObject c = items.getJSONObject(i);

                                String topic_id_res = c.getString(TAG_topic_id);
                                String title_res = c.getString(TAG_title);
                                String user_id_res = c.getString(TAG_user_id);
                                String category_id_res = c.getString(TAG_category_id);
                                String category_name_res = c.getString(TAG_category_name);
                                String user_name_res = c.getString(TAG_user_name);
                                String moderator_user_id_res = c.getString(TAG_moderator_user_id);
                                String moderator_status_res = c.getString(TAG_moderator_status);
                                String approval_count_res = c.getString(TAG_approval_count);
                                String can_moderate_res = c.getString(TAG_can_moderate);

                                String upvote_count_res = c.getString(TAG_upvote_count);
                                String downvote_count_res = c.getString(TAG_downvote_count);
                                String vote_res = c.getString(TAG_vote);

                                String unread_reply_count  = c.getString("unread_reply_count");

                                // getInt also accepts a numeric string, so is_following is stored
                                // back as a plain number string such as 1.
                                int is_following_res = c.getInt(TAG_is_following);

                                HashMap<String, String> map = new HashMap<String, String>();

                                map.put(TAG_topic_id, topic_id_res);
                                map.put(TAG_title, title_res);
                                map.put(TAG_user_id, user_id_res);
                                map.put(TAG_category_id, category_id_res);
                                map.put(TAG_category_name, category_name_res);
                                // org.json returns a JSON null as the text null. Topic 12 by user
                                // abc shows as #12  -  abc, and a topic with no user name shows as
                                // just #12.
                                map.put(TAG_user_name, "null".equals(user_name_res) ? "#"+c.getString(TAG_topic_id): "#"+c.getString(TAG_topic_id)+"  -  "+user_name_res);
                                map.put(TAG_moderator_status, moderator_status_res);
                                map.put(TAG_moderator_user_id, moderator_user_id_res);
                                map.put(TAG_is_following, String.valueOf(is_following_res));
                                map.put(TAG_approval_count, approval_count_res);
                                map.put(TAG_can_moderate, can_moderate_res);

                                map.put(TAG_upvote_count, upvote_count_res);
                                map.put(TAG_downvote_count, downvote_count_res);
                                map.put(TAG_vote, vote_res);

                                map.put("unread_reply_count", unread_reply_count );
                                oslist.add(map);
                            }
                            // The adapter is told only when rows were added.
                            adapter.notifyDataSetChanged();

                        } else {
                            // Page is not stepped back here, so it keeps the number of the empty
                            // page.
                            page_completed = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A failed or unreadable page is dropped whole and asked again at the next
                        // scroll to the end.
                        oslist.subList(first, oslist.size()).clear();
                        Page = Page - 1;
                        Toast.makeText(this, "We are unable to load the topics, may be due to poor or lost internet connectivity. Please try after some time.", Toast.LENGTH_LONG).show();
                    }
                }
            dlg.dismiss();
        }else
        {
            dlg.dismiss();
            Toast.makeText(this, "You are offline. Check your internet connectivity.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Results from ReplyActivity are ignored; onResume refreshes the list instead when this screen
     * returns to the front.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * The home icon opens or closes the menu pane with the same icon turn as panelListener, and
     * every item is still passed on to super.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if(itemId == android.R.id.home)
        {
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

}
