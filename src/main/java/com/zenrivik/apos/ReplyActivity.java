/*
 * Shows one forum topic and its replies as a scrolling list, with a sliding side menu, a button to
 * write a reply and a button to follow or unfollow the topic. onCreate reads the topic from the
 * launching intent's extras and, when online, starts a read-marker request and the first page
 * request. Each request runs as an async task that reports back through taskResult,
 * taskModeratorResult or taskVoteResult. Rows live in oslist, which is shared with the list
 * adapter and grows page by page as the list is scrolled to its end. Page, page_completed and the
 * wait dialog in dlg are shared by the loaders and the callbacks.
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
import android.util.Log;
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
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the three callback interfaces so that tasks given this activity report their results
 * here.
 */
public class ReplyActivity extends Activity implements TaskDelegate, TaskModerator, TaskVote {

	/**
	 * Keys of the row maps placed in oslist; the date is stored under "dt" though the JSON field
	 * is "updated_at".
	 */
	private static final String TAG_can_moderate = "can_moderate";
	private static final String TAG_category_id = "category_id";
	private static final String TAG_category_name = "category_name";
	private static final String TAG_date = "dt";
	private static final String TAG_downvote_count = "downvote_count";
	private static final String TAG_files = "files";
	private static final String TAG_moderator_status = "moderator_status";
	private static final String TAG_moderator_user_id = "moderator_user_id";
	private static final String TAG_reply = "reply";
	private static final String TAG_topic_id = "topic_id";
	private static final String TAG_upvote_count = "upvote_count";
	private static final String TAG_user_id = "user_id";
	private static final String TAG_user_name = "reply_by";
	private static final String TAG_vote = "vote";

	private Intent nextActivity = null;
    /**
     * Cleared, trimmed and refilled in place but never reassigned, so the adapter built in
     * onCreate keeps working on this same list.
     */
    private ArrayList<HashMap<String, String>> oslist =new ArrayList<HashMap<String, String>>();
    private ListView mainListView ;
    private ArrayAdapter<String> listAdapter ;
    SharedPreferences pref;
	SharedPreferences.Editor editor;
	/**
	 * Stays null when the launching intent has no extras, and then onCreate starts no request.
	 */
	private Integer topicId = null; 
	private String title = "";
	private Button newButton;
	private Button submitButton;
	AlertDialog dlg;
	AlertDialog.Builder builder;
	/**
	 * Flipped with 1 - is_following after each follow request returns, so it alternates between 0
	 * and 1 when it starts as one of them.
	 */
	private Integer is_following;
	private Button followButton;
	private boolean is_first = true;

	private CustomForumReplyListAdapter adapter;
	/**
	 * 1-based page number. It is reset to 1 whenever the list is reloaded from the start, and a
	 * page that fails steps it back.
	 */
	private int Page=1;
	/**
	 * Sent as no_of_records; with 50, page 1 shows up to 51 rows: the topic row plus 50 replies.
	 */
	private int No_of_records=50;

	// set once the server returns no more replies
	private boolean page_completed;
	/**
	 * False on the first onResume after onCreate, which only arms it; onActivityResult with
	 * PAGE_REQUEST disarms it, so the resume that follows skips the reload.
	 */
	private boolean shouldExecuteOnResume;
	/**
	 * Request code compared in onActivityResult.
	 */
	private int PAGE_REQUEST = 1;
	
	ArrayList<IconData> iconlst = new ArrayList<IconData>();
	ImageView appImage;
	TextView TitleText;
	ListView mMenuList;
	CustomSliderMenuListAdapter adapterMenu;
	MySlidingPanelLayout mSlidingPanel;
	private ActionBar actionBar;
	private String topic_moderator_status;
	private String topic_can_moderate;
	private String topic_upvote_count;
	private String topic_downvote_count;
	private String topic_vote;
	
	/**
	 * Turns the home icon to 90 degrees while the menu pane is open and back to 0 when it closes.
	 */
	SlidingPaneLayout.PanelSlideListener panelListener = new SlidingPaneLayout.PanelSlideListener(){

		@Override
		public void onPanelClosed(View arg0) {
			appImage.animate().rotation(0);
		}

		@Override
		public void onPanelOpened(View arg0) {
			appImage.animate().rotation(90);
		}

		@Override
		public void onPanelSlide(View arg0, float arg1) {
		}
		
	};
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reply);
	mainListView = (ListView) findViewById( R.id.replyListView ); 
		 builder = new AlertDialog.Builder(this);
		 pref  = getSharedPreferences("MyPref", MODE_PRIVATE);
		 editor = pref.edit();
		 
		 // Replaces the application-wide topicViewImglst with an empty list each time this screen
		 // is created.
		 MyApplication.topicViewImglst = new ArrayList<>();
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
				public void onItemClick(AdapterView<?> arg0, View view,
						final int position, long id) {
					// SliderMenuData acts on the chosen item, then a Handler closes the pane 100
					// ms later.
					new SliderMenuData().MovePage(iconlst, position,
							ReplyActivity.this);
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							mSlidingPanel.closePane();
						}
					}, 100);
				}
			});
		
		// The extras are read offline too, so the reply and follow buttons and the reload on
		// resume know the topic.
		Bundle extra = getIntent().getExtras();
		if (extra != null) {
			// Integer.parseInt throws NumberFormatException when topicId or is_following is
			// missing or not numeric, so both are required whenever extras exist.
			topicId = Integer.parseInt(extra.getString("topicId"));
			title = extra.getString("title");
			is_following = Integer.parseInt(extra.getString("is_following"));
			topic_moderator_status = extra.getString("moderator_status");
			topic_can_moderate = extra.getString("can_moderate");
			topic_upvote_count = extra.getString("upvote_count");
			topic_downvote_count = extra.getString("downvote_count");
			topic_vote = extra.getString("vote");
			setTitle("#" + topicId.toString() + " replies");
		}
		// isOnline also stores its result in MyApplication.isOnline, which every callback checks
		// before using a result.
		if(isOnline()){
				if (extra != null) {
					// The read-marker request and the first page request start back to back and do
					// not wait for each other.
					loadRepliesReadData();
					loaddata();
					
				}
		}else{
			Toast.makeText(this, "You are offline", Toast.LENGTH_LONG).show();
		}
			
			submitButton= (Button)findViewById( R.id.btnNewReply );		
			submitButton.setOnClickListener( new View.OnClickListener()
				{
					
					public void onClick(View v)
					{
						if (v == submitButton)
						{
							nextActivity = new Intent(getApplicationContext(), NewActivity.class);
							try{
								// Posting needs a logged-in user, meaning UserId above zero;
								// NewActivity gets action_type 2 with the topic id and title.
								if(MyApplication.UserId > 0){
									nextActivity.putExtra("action_type", "2");
									nextActivity.putExtra("topicId", topicId.toString());
									nextActivity.putExtra("title", title);
									startActivity(nextActivity);
								}else{
									Toast.makeText(ReplyActivity.this, "You should be logged in to post a reply. Go to Settings tab and login.", Toast.LENGTH_LONG).show();
								}
								
							}
							
							catch (Exception ex)
							{
								ex.printStackTrace();
							}
						}
					}
				});
			
			
			followButton= (Button)findViewById( R.id.btnFollow );		
			followButton.setOnClickListener( new View.OnClickListener()
				{
					
					public void onClick(View v)
					{
						if (v == followButton)
						{
							try{
								initFollow();
								
							}
							
							catch (Exception ex)
							{
								ex.printStackTrace();
							}
						}
					}
				});
				
				
				// Created after the extras are read, so it receives the topic's moderation status
				// and can_moderate values from them.
				adapter = new CustomForumReplyListAdapter(this, oslist, topic_moderator_status, topic_can_moderate);
				mainListView.setAdapter(adapter);
				mainListView.setOnScrollListener(new AbsListView.OnScrollListener() {
					// to check current position in list view
					private int currentFirstVissibleItem;
					private int currentVisibleItemCount;
					private int currentScrollState;
					private int totalItem;

					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState) {
						this.currentScrollState = scrollState;
						this.isScrollCompleted();
					}

					@Override
					public void onScroll(AbsListView view, int firstVissibleItem,
							int visibleItemCount, int totalItemCount) {
						// Only records the latest positions; the end check runs when the scroll
						// state changes.
						currentFirstVissibleItem = firstVissibleItem;
						currentVisibleItemCount = visibleItemCount;
						totalItem = totalItemCount;
					}

					// loads the next page once the list has come to rest at its end
					private void isScrollCompleted() {
					// True when the last row is visible: with 51 rows, first visible 45 and 6
					// visible, 51 - 45 = 6. The idle test means a page is asked for only when
					// scrolling stops.
					if (((totalItem - currentFirstVissibleItem) == currentVisibleItemCount)
							&& (this.currentScrollState == SCROLL_STATE_IDLE)) {

								if (!page_completed) {
									// Advanced before the request so taskResult knows which page
									// it is handling; if page 2 fails, Page goes back to 1 and the
									// next stop at the end asks for 2 again.
									Page += 1;

									topic_Pagination(Page, No_of_records);
								}

							}
					}
			});

				}
				
				
        @Override 
        public void onResume() { 
                super.onResume();
                
                if(shouldExecuteOnResume){    
                	Log.e("Replay", "calling Resume");
                	// Reloads from page 1 with no wait dialog; because Page is 1, taskResult
                	// rebuilds the topic row too.
                	page_completed = false;
					Page = 1;
					// clearing the reply list before reloading the first page
					oslist.clear();
					String sPage = "forum/replies/" + topicId + "/" + MyApplication.UserId+"?page="+Page+"&no_of_records="+No_of_records;
			        ReplyAsyncTask mainTask = new ReplyAsyncTask(pref, this);
			        mainTask.execute(sPage, null);
			        // Shows the emptied list at once, before the reload arrives.
			        adapter.notifyDataSetChanged();
				}
                else{
                        shouldExecuteOnResume =true;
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
	 * Shows a non-cancelable wait dialog and asks for the page in Page; onCreate calls it while
	 * Page is still 1.
	 */
	private void loaddata() {
		builder.setMessage("Please wait...");
		builder.setCancelable(false);
		dlg = builder.create();
		dlg.show();
		
		// With topic 12 and user 7 this gives forum/replies/12/7?page=1&no_of_records=50, which
		// ReplyAsyncTask appends to the base URL and posts.
		String sPage = "forum/replies/" + topicId + "/" + MyApplication.UserId+"?page="+Page+"&no_of_records="+No_of_records;
        ReplyAsyncTask mainTask = new ReplyAsyncTask(pref, this);
        mainTask.execute(sPage, null);
	}
	
	/**
	 * Its result reaches taskResult as "ReplyRead", which matches neither branch there, so only
	 * the dialog check runs.
	 */
	private void loadRepliesReadData(){
		String sArgFinal= "forum/reply/read?topic_id=" + topicId + "&user_id=" + MyApplication.UserId;
        ReplyReadAsyncTask updatealertTask = new ReplyReadAsyncTask(pref, ReplyActivity.this);
        updatealertTask.execute(sArgFinal, null);
	}
	
	/**
	 * Unlike loaddata, it needs a logged-in user and only shows a toast otherwise.
	 */
	private void topic_Pagination(Integer page, Integer no_of_records) {
		
		if(MyApplication.UserId > 0){
			builder.setMessage("Please wait...");
			builder.setCancelable(false);
			dlg = builder.create();
			dlg.show();
			String sPage = "forum/replies/" + topicId + "/" + MyApplication.UserId+"?page="+page+"&no_of_records="+no_of_records;
	        ReplyAsyncTask mainTask = new ReplyAsyncTask(pref, this);
	        mainTask.execute(sPage, null);		
		}else{
			Toast.makeText(ReplyActivity.this, "You should be logged in to use discussion forum. Go to Settings tab and login.", Toast.LENGTH_LONG).show();
		}
		
	}

	/**
	 * With no active network, or one that is not connected, the shared flag is cleared and false
	 * returned.
	 */
	private Boolean isOnline() {
    	ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    	NetworkInfo netInfo = cm.getActiveNetworkInfo();
    	if (netInfo != null && netInfo.isConnected()) {
    		MyApplication.isOnline = true;
    		return true;
    	}
    	MyApplication.isOnline = false;
    	return false;
    }
	
	/**
	 * Posts user_id and topic_id to forum/topic/follow; the request carries no follow or unfollow
	 * flag, and the direction is tracked only in is_following.
	 */
	private void initFollow(){
		// Building Parameters
		if(MyApplication.UserId > 0){
		List<NameValuePair> params = new ArrayList<NameValuePair>(2);
		params.add(new BasicNameValuePair("user_id", MyApplication.UserId.toString()));
		params.add(new BasicNameValuePair("topic_id", topicId.toString()));
		
		String sArgFinal= "forum/topic/follow";

        FollowAsyncTask mainTask = new FollowAsyncTask(pref, this, params);
        mainTask.execute(sArgFinal, null);
		}else{
			Toast.makeText(ReplyActivity.this, "You should be logged in to post a reply. Go to Settings tab and login.", Toast.LENGTH_LONG).show();
		}
        
	}


	/**
	 * Dispatches on taskName: "Reply" turns a page into rows, "Follow" flips is_following, and any
	 * other name only reaches the dialog dismissal.
	 */
	@Override
	public void taskResult(String taskName, String sResult, String sSource) {
		
		if(MyApplication.isOnline){
			if (taskName.equals("Reply")) {
				// Row count before this page, so a failure removes exactly the rows this page
				// added, including the topic row on page 1.
				int first = oslist.size();
				try {	
					// A null or non-array sResult throws here and is handled by the catch below,
					// which takes any Exception.
					JSONArray jArr = new JSONArray(sResult);
					if (jArr.length() > 0) {
						// the first page starts with the topic itself
						if(Page == 1){
							HashMap<String, String> map = new HashMap<String, String>();
							// Reads only the first element, for the topic's id, date and title_by;
							// the text, moderation and vote values come from the launch extras.
							for (int i = 0; i < 1; i++) {
								JSONObject jNode = jArr.getJSONObject(i);
								String jTopic_id = jNode.getString("topic_id");
								String jDate = jNode.getString("updated_at");
								String jTitleBy = jNode.getString("title_by");
								map.put(TAG_topic_id, jTopic_id);
								map.put(TAG_date, jDate);
								map.put("title_by", jTitleBy);
								// The topic row shows the title as its text and, unlike reply
								// rows, has no reply_id key.
								map.put(TAG_reply, title); 
								map.put(TAG_user_name,"" );
								map.put(TAG_files, "");
								map.put(TAG_moderator_status, topic_moderator_status);
								map.put(TAG_moderator_user_id, "null");
								map.put(TAG_can_moderate, topic_can_moderate);
								map.put(TAG_upvote_count, topic_upvote_count);
								map.put(TAG_downvote_count, topic_downvote_count);
								map.put(TAG_vote, topic_vote);
									
								
							}
							oslist.add(map);
						}
						
						
						// Starts at 0, so the first element also becomes a reply row after the
						// topic row.
						for (int i = 0; i < jArr.length(); i++) {
								JSONObject jNode = jArr.getJSONObject(i);
								String jTopic_id = jNode.getString("topic_id");
								String jReply = jNode.getString("reply");
								String jReply_by = jNode.getString("reply_by");
								String jDate = jNode.getString("updated_at");
								String replyId = jNode.getString("reply_id");
								String jTitleBy = jNode.getString("title_by");
								String jFiles;
								// Only files may be absent. Any other missing key throws
								// JSONException, and the rows of this page are dropped below.
								if(jNode.has("files")){
									jFiles = jNode.getString("files");
								}else{
									jFiles = "";
								}
								
								String moderatorUserId = jNode.getString("moderator_user_id");
								String moderatorStatus = jNode.getString("moderator_status");
								String canModerate = jNode.getString("can_moderate");
								
								String upvoteCount = jNode.getString("upvote_count");
								String downvoteCount = jNode.getString("downvote_count");
								String vote = jNode.getString("vote");
								
									
								HashMap<String, String> map = new HashMap<String, String>();
								map.put(TAG_topic_id, jTopic_id);
								map.put(TAG_reply, jReply);
								// getString returns a JSON null as the text "null", so the author
								// is blanked in that case.
								if (jReply_by.equals("null")) {
									jReply_by = "";
								}
								map.put(TAG_user_name, jReply_by);
								map.put(TAG_date, jDate);
								map.put(TAG_files, jFiles);
								map.put("reply_id", replyId);
								map.put("title_by", jTitleBy);
								map.put(TAG_moderator_status, moderatorStatus);
								map.put(TAG_moderator_user_id, moderatorUserId);
								map.put(TAG_can_moderate, canModerate);
								map.put(TAG_upvote_count, upvoteCount);
								map.put(TAG_downvote_count, downvoteCount);
								map.put(TAG_vote, vote);
									
								oslist.add(map);	
						}
						adapter.notifyDataSetChanged();
						
					} else {
						// An empty array marks the end; the scroll listener then stops asking for
						// pages until onResume clears the flag.
						page_completed = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
					// A failed or unreadable page is dropped whole and asked again at the next
					// scroll to the end.
					oslist.subList(first, oslist.size()).clear();
					Page -= 1;
					Toast.makeText(ReplyActivity.this, "We are unable to load the replies, may be due to poor or lost internet connectivity. Please try after some time.", Toast.LENGTH_LONG).show();
				}
				
			}else if (taskName.equals("Follow")) {
				// The message is chosen from is_following, read at launch and flipped by each toggle.
				if(is_following == 1){
					Toast.makeText(ReplyActivity.this, "You are not following this topic any more.", Toast.LENGTH_LONG).show();
				}else{
					Toast.makeText(ReplyActivity.this, "You are now following this topic.", Toast.LENGTH_LONG).show();
				}
				// 1 becomes 0 and 0 becomes 1.
				is_following = 1 - is_following;
			}
			// Closes the wait dialog last created, whatever the task name was.
			if (dlg != null && dlg.isShowing()) {
				dlg.dismiss();
			}
			
		}else{
			// Offline by the last isOnline check, the result is dropped unread.
			if (dlg != null && dlg.isShowing()) {
				dlg.dismiss();
			}
			Toast.makeText(this, "You are offline. Check your internet connectivity.", Toast.LENGTH_LONG).show();
		}
		
		
		
    }

	/**
	 * Stores a topic's new moderation status, which is used when the topic row is next built on a
	 * page-1 load; reply status changes are only logged.
	 */
	@Override
	public void taskModeratorResult(String taskName, String sResult,
			String sSource, String moderatorStatus) {
		if(MyApplication.isOnline){
			if (taskName.equals("ForumStatus")) {
				if (sSource.equals("Topic")) {
					topic_moderator_status = moderatorStatus; 
					Log.i("Forum", "Topic done");
				} else if (sSource.equals("Reply")) {
					Log.i("Forum", "Reply done");
				}
			}
			
			if (dlg != null) dlg.dismiss();
		}else{
			if (dlg != null) dlg.dismiss();
			Toast.makeText(this, "You are offline. Check your internet connectivity.", Toast.LENGTH_LONG).show();
		}
		
	}

	/**
	 * Only logs which vote finished and closes the dialog; the vote counts held in oslist are left
	 * unchanged.
	 */
	@Override
	public void taskVoteResult(String taskName, String sResult, String sSource) {
		if(MyApplication.isOnline){
			if (taskName.equals("ForumStatus")) {
				if (sSource.equals("Topic")) {
					Log.i("Forum", "Topic vote done");
				} else if (sSource.equals("Reply")) {
					Log.i("Forum", "Reply vote done");
				}
			}
			
			if (dlg != null) dlg.dismiss();
		}else{
			if (dlg != null) dlg.dismiss();
			Toast.makeText(this, "You are offline. Check your internet connectivity.", Toast.LENGTH_LONG).show();
		}
		
	
	}
    //Activity result(Callback) function for this(current activity). 
		
		  @Override 
		      protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
		    // Android delivers this before the next onResume, so clearing the flag here keeps the
		    // current list on that resume.
		    if(requestCode == PAGE_REQUEST ){ 
		    shouldExecuteOnResume =false;
		    } 
		 }
		@Override
	public boolean onOptionsItemSelected(MenuItem item) {
			// The home icon toggles the side menu and turns itself to match, as the panel listener
			// also does.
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
}
