/*
 * Renders a thread as list rows from string maps, with the topic at index 0 and its replies after
 * it, and lets the user approve, reject or vote on any row. Each call to getView inflates a fresh
 * row, fills it from its map, styles it by its moderator_status, and attaches click handlers. A
 * click builds a new map holding the changed status, vote or counts, swaps it into _result, and
 * calls notifyDataSetChanged so the row redraws at once. It then starts a background task with a
 * relative URL for the server. Approve and reject on the topic row also rewrite
 * topic_moderator_status, which later getView calls read to decide which reply rows offer
 * moderation buttons.
 */
package com.zenrivik.apos;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomForumReplyListAdapter extends BaseAdapter {

	/**
	 * Must be a ReplyActivity, since the image loader and the moderation and vote tasks all cast
	 * it to that type.
	 */
	Activity context;
	/**
	 * One string map per row: index 0 is the topic itself, the rest are replies. Handlers replace
	 * entries in this same list object, so the caller's list changes too.
	 */
	ArrayList<HashMap<String, String>> _result; 
	private static LayoutInflater inflater = null;
	/**
	 * Both flags are compared as strings against "1". topic_moderator_status is rewritten by the
	 * topic row's approve and reject handlers.
	 */
	String topic_moderator_status,topic_can_moderate;

	public CustomForumReplyListAdapter(Activity mainActivity,
			ArrayList<HashMap<String, String>> replyLst, String topic_moderator_status,String topic_can_moderate) {
		_result = replyLst;
		context = mainActivity;
		this.topic_moderator_status = topic_moderator_status;
		this.topic_can_moderate = topic_can_moderate;


		// The inflater field is static, so every constructor call replaces the one shared by all
		// instances of this adapter.
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
 
	@Override
	public int getCount() {
		return _result.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the index, not the map, so code that needs the row data must read _result
		// directly.
		return position;  
	}

	/**
	 * Holds the view lookups for a single row. A new one is made on every getView call and is
	 * never attached to the view.
	 */
	public class Holder {
		TextView author, date, title, topicTitle, lblTopicDate,
				lblTopicAuthor;
		HorizontalListView hlv;

		Button btnApprove;
		Button btnReject;
		
		Button btnVoteUp;
		Button btnVoteDown;
		
	}

	/**
	 * Replaced by a new list for each row that has attachments, so after drawing it holds the
	 * images of the last such row.
	 */
	List<TopicViewImageData> imglst = new LinkedList<TopicViewImageData>();

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// convertView is never reused. Each call inflates a new row, so no visibility or color
		// left from an earlier row carries over.
		Holder holder1 = new Holder();

		Log.i("ReplyListAdapter", Integer.toString(position));

		final HashMap reply = _result.get(position);

		View rowView;

		rowView = inflater.inflate(R.layout.forum_listview_reply_row, null);

		holder1.author = (TextView) rowView.findViewById(R.id.lblAuthor);
		holder1.date = (TextView) rowView.findViewById(R.id.lblDate);
		holder1.title = (TextView) rowView.findViewById(R.id.lblTitle);
		holder1.hlv = (HorizontalListView) rowView
				.findViewById(R.id.listview1);
		holder1.topicTitle = (TextView) rowView
				.findViewById(R.id.lblTopicTitle);
		holder1.lblTopicAuthor = (TextView) rowView
				.findViewById(R.id.lblTopicAuthor);
		holder1.lblTopicDate = (TextView) rowView
				.findViewById(R.id.lblTopicDate);
		holder1.btnApprove = (Button) rowView.findViewById(R.id.btnApprove);
		holder1.btnReject = (Button) rowView.findViewById(R.id.btnReject);
		holder1.btnVoteUp = (Button) rowView.findViewById(R.id.btnVoteUp);
		holder1.btnVoteDown = (Button) rowView.findViewById(R.id.btnVoteDown);

		holder1.author.setText((String) reply.get("reply_by"));
		holder1.date.setText((String) reply.get("dt"));
		holder1.title.setText((String) reply.get("reply")); 

		try {

			JSONArray filearr = new JSONArray();
			// "files" holds a JSON array as text, and an empty string means no attachments. If the
			// key is missing, the null value throws here, and the catch below hides the image
			// strip.
			if (!((String) reply.get("files")).isEmpty()) {
				filearr = new JSONArray((String) reply.get("files"));
			}

			if (filearr.length() > 0) {
				imglst = new ArrayList<TopicViewImageData>();
				for (int k = 0; k < filearr.length(); k++) {
					JSONObject obj = filearr.getJSONObject(k);
					// Each image records the reply_id parsed as an int and its index in imglst, so
					// the third file gets index 2. A reply_id that is not a number throws and is
					// caught below.
					TopicViewImageData imgdt = new TopicViewImageData(
							null,
							Integer.parseInt((String) reply.get("reply_id")),
							imglst.size(), obj.getString("url"));
					imglst.add(imgdt);
				}

				// Loads the images in the background and shows them in this row's horizontal list.
				ListViewLoadTask mTask = new ListViewLoadTask(
						(ReplyActivity) context, imglst, holder1.hlv);
				mTask.execute();
			} else {
				holder1.hlv.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			holder1.hlv.setVisibility(View.GONE);
			e.printStackTrace();
		}

		// The topic row puts its text, author and date in the topic labels, and hides the reply
		// labels and the image strip. Its "reply" field holds the topic text.
		if (position == 0) {
			holder1.lblTopicDate.setText((String) reply.get("dt"));
			holder1.lblTopicAuthor.setText("Thread by "
					+ (String) reply.get("title_by"));
			holder1.topicTitle.setText((String) reply.get("reply"));
			holder1.title.setVisibility(TextView.GONE);
			holder1.author.setVisibility(TextView.GONE);
			holder1.date.setVisibility(TextView.GONE);
			holder1.hlv.setVisibility(View.GONE);
		} else {
			holder1.topicTitle.setVisibility(TextView.GONE);
			holder1.lblTopicDate.setVisibility(TextView.GONE);
			holder1.lblTopicAuthor.setVisibility(TextView.GONE);
		}

		// Status is plain text. "null" means not yet moderated, "1" means approved, and any other
		// value, such as the "0" that reject sets, takes the last branch.
		String moderator_status = (String) reply.get("moderator_status");
		String upvote_count = (String) reply.get("upvote_count");
		String downvote_count = (String) reply.get("downvote_count");
		String vote = (String) reply.get("vote");


		// All four action buttons start hidden, and the status branches below reveal only the ones
		// that apply.
		holder1.btnVoteUp.setVisibility(View.GONE);
		holder1.btnVoteDown.setVisibility(View.GONE);
		
		holder1.btnApprove.setVisibility(View.GONE);
		holder1.btnReject.setVisibility(View.GONE);
		
		// moderator status

		if (moderator_status.equals("null")) {
			// null status
			if (position == 0 || topic_moderator_status.equals("1")) {
				// On an unmoderated row, Approve and Reject appear only if the user can moderate
				// and the row is either the topic or sits under an approved topic. For example, a
				// pending reply under a pending topic gets no buttons.
				if(topic_can_moderate.equals("1")){
				holder1.btnApprove.setVisibility(View.VISIBLE);
				holder1.btnReject.setVisibility(View.VISIBLE);
				}
			}
			
			// Unmoderated rows get white text on the status_null background.
			holder1.title.setTextColor(context.getResources().getColor(R.color.white));
			holder1.author.setTextColor(context.getResources().getColor(R.color.white)); 
			holder1.date.setTextColor(context.getResources().getColor(R.color.white));
			holder1.topicTitle.setTextColor(context.getResources().getColor(R.color.white));
			holder1.lblTopicAuthor.setTextColor(context.getResources().getColor(R.color.white));
			holder1.lblTopicDate.setTextColor(context.getResources().getColor(R.color.white));

			rowView.setBackgroundColor(context.getResources().getColor(
					R.color.status_null));
			
		} else if (moderator_status.equals("1")) {
			// approved status 
			
			holder1.btnVoteUp.setVisibility(View.VISIBLE);
			holder1.btnVoteDown.setVisibility(View.VISIBLE);
			
			// Approved rows are the only ones with vote buttons, and each button shows its count
			// as its label.
			holder1.btnVoteUp.setText(upvote_count);
			holder1.btnVoteDown.setText(downvote_count);
			// The topic row uses white vote icons and text, orange author and date, and its own
			// background. Replies use grey icons on status_one.
			if(position == 0){
				
				holder1.btnVoteUp.setTextColor(context.getResources().getColor(R.color.white));
				holder1.btnVoteDown.setTextColor(context.getResources().getColor(R.color.white));
				
				holder1.btnVoteUp.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.up_white), null, null, null);
				holder1.btnVoteDown.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.down_white), null, null, null);

				
				holder1.topicTitle.setTextColor(context.getResources().getColor(R.color.white));
				
				holder1.lblTopicAuthor.setTextColor(context.getResources().getColor(R.color.topic_orenge));
				holder1.lblTopicDate.setTextColor(context.getResources().getColor(R.color.topic_orenge));
				rowView.setBackgroundColor(context.getResources().getColor(R.color.topic_status_one));
				
		
			}else{
				
				holder1.btnVoteUp.setTextColor(context.getResources().getColor(R.color.dark_gry));
				holder1.btnVoteDown.setTextColor(context.getResources().getColor(R.color.dark_gry));
				
				holder1.btnVoteUp.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.up_grey), null, null, null);
				holder1.btnVoteDown.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.down_grey), null, null, null);
				
				rowView.setBackgroundColor(context.getResources().getColor(
						R.color.status_one));
			}			
			// highlight the user's own vote
			if(vote.equals("1")){
				// Runs after the position-based icons are set, so the user's own vote replaces the
				// matching arrow with an orange one.
				holder1.btnVoteUp.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.up_orange), null, null, null);
				
			}else if(vote.equals("-1")){
				holder1.btnVoteDown.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.down_orange), null, null, null);
				
			}
			
			
			
		} else {
			// any other status


			holder1.title.setTextColor(context.getResources().getColor(R.color.dark_gry));
			// Rows with any other status get grey text on status_zero and keep all action buttons
			// hidden.
			holder1.author.setTextColor(context.getResources().getColor(R.color.dark_gry)); 
			holder1.date.setTextColor(context.getResources().getColor(R.color.dark_gry));
			holder1.topicTitle.setTextColor(context.getResources().getColor(R.color.dark_gry));
			holder1.lblTopicAuthor.setTextColor(context.getResources().getColor(R.color.dark_gry));
			holder1.lblTopicDate.setTextColor(context.getResources().getColor(R.color.dark_gry));

			rowView.setBackgroundColor(context.getResources().getColor(
					R.color.status_zero));
		}



		// position is captured as final, so this handler always acts on the index the row was
		// built for. notifyDataSetChanged rebuilds rows, which rebuilds the handlers too.
		holder1.btnApprove.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Reads the map again at click time rather than using the captured reply, so it
				// sees changes made by earlier clicks.
				HashMap<String, String> prev_hash = _result
						.get(position);

				String url;
				String title;
				HashMap<String, String> hash = new HashMap<String, String>();

				// The rebuilt topic map sets reply_by and files to empty strings and does not copy
				// reply_id, so the redrawn topic row has no attachments.
				if (position == 0) {

					hash.put("topic_id", prev_hash.get("topic_id"));
					hash.put("dt", prev_hash.get("dt"));
					hash.put("title_by", prev_hash.get("title_by"));
					hash.put("reply", prev_hash.get("reply"));

					hash.put("reply_by", "");
					hash.put("files", "");
					hash.put("moderator_status", "1");
					hash.put("moderator_user_id", "null");

					hash.put("vote", prev_hash.get("vote"));
					hash.put("upvote_count", prev_hash.get("upvote_count"));
					hash.put("downvote_count", prev_hash.get("downvote_count"));

					// With the topic now approved, the next redraw shows Approve and Reject on
					// every pending reply, provided the user can moderate.
					topic_moderator_status = "1";

					title = "Topic";
					url = "forum/topics/moderator/status/update?" + "topic_id="
							+ prev_hash.get("topic_id") + "&user_id="
							+ MyApplication.UserId + "&moderator_status=1";

				} else {
					hash.put("topic_id", prev_hash.get("topic_id"));
					hash.put("reply", prev_hash.get("reply"));
					hash.put("reply_by", prev_hash.get("reply_by"));
					hash.put("dt", prev_hash.get("dt"));
					hash.put("files", prev_hash.get("files"));
					hash.put("reply_id", prev_hash.get("reply_id"));
					hash.put("title_by", prev_hash.get("title_by"));

					hash.put("moderator_status", "1");
					hash.put("moderator_user_id",
							prev_hash.get("moderator_user_id"));

					hash.put("vote", prev_hash.get("vote"));
					hash.put("upvote_count", prev_hash.get("upvote_count"));
					hash.put("downvote_count", prev_hash.get("downvote_count"));

					title = "Reply";
					url = "forum/replies/moderator/status/update?"
							+ "reply_id=" + prev_hash.get("reply_id")
							+ "&user_id=" + MyApplication.UserId
							+ "&moderator_status=1";
				}

				// Swapping the map and then notifying shows the new state before the server
				// answers. Whatever the task does with the response is handled inside it.
				_result.set(position, hash);

				notifyDataSetChanged();

				// The third argument is the status string that was just applied.
				ModeratorAsyncTask task = new ModeratorAsyncTask(
						(ReplyActivity) context, title, "1");

				task.execute(url, null);

			}


		});

		// Mirrors the approve handler, with "0" in place of "1" throughout.
		holder1.btnReject.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				HashMap<String, String> prev_hash = _result
						.get(position);

				String url;
				String title;
				HashMap<String, String> hash = new HashMap<String, String>();

				if (position == 0) {
					hash.put("topic_id", prev_hash.get("topic_id"));
					hash.put("dt", prev_hash.get("dt"));
					hash.put("title_by", prev_hash.get("title_by"));
					hash.put("reply", prev_hash.get("reply"));

					hash.put("reply_by", "");
					hash.put("files", "");

					// A status of "0" makes the row redraw grey through the last branch of
					// getView.
					hash.put("moderator_status", "0");
					hash.put("moderator_user_id", "null");

					hash.put("vote", prev_hash.get("vote"));
					hash.put("upvote_count", prev_hash.get("upvote_count"));
					hash.put("downvote_count", prev_hash.get("downvote_count"));

					// With the topic no longer "1", pending replies stop showing moderation
					// buttons on the next redraw.
					topic_moderator_status = "0";

					title = "Topic";
					url = "forum/topics/moderator/status/update?" + "topic_id="
							+ prev_hash.get("topic_id") + "&user_id="
							+ MyApplication.UserId + "&moderator_status=0";

				} else {
					hash.put("topic_id", prev_hash.get("topic_id"));
					hash.put("reply", prev_hash.get("reply"));
					hash.put("reply_by", prev_hash.get("reply_by"));
					hash.put("dt", prev_hash.get("dt"));
					hash.put("files", prev_hash.get("files"));
					hash.put("reply_id", prev_hash.get("reply_id"));
					hash.put("title_by", prev_hash.get("title_by"));

					hash.put("moderator_status", "0");
					hash.put("moderator_user_id",
							prev_hash.get("moderator_user_id"));

					hash.put("vote", prev_hash.get("vote"));
					hash.put("upvote_count", prev_hash.get("upvote_count"));
					hash.put("downvote_count", prev_hash.get("downvote_count"));

					title = "Reply";
					url = "forum/replies/moderator/status/update?"
							+ "reply_id=" + prev_hash.get("reply_id")
							+ "&user_id=" + MyApplication.UserId
							+ "&moderator_status=0";
				}

				_result.set(position, hash);

				notifyDataSetChanged();

				ModeratorAsyncTask task = new ModeratorAsyncTask(
						(ReplyActivity) context, title, "0");

				task.execute(url, null);

			}

		});



		
		
		holder1.btnVoteUp.setOnClickListener(new OnClickListener() {

			
			@Override
			public void onClick(View v) {
				
				HashMap<String, String> prev_hash = _result
						.get(position);
				
				// count changes depend on the previous vote
				Integer upvote_count = 1;
				Integer downvote_count = 0;
				
				// Worked cases: no earlier vote adds 1 up. An earlier up vote changes nothing. An
				// earlier down vote adds 1 up and removes 1 down, so 5 and 3 become 6 and 2.
				if(prev_hash.get("vote").equals("1")){
					upvote_count = 0;
					
				}else if(prev_hash.get("vote").equals("-1")){
					downvote_count = -1;
				}
				
				String url; 
				String title;
				HashMap<String, String> hash = new HashMap<String, String>();

				if (position == 0) {
					hash.put("topic_id", prev_hash.get("topic_id"));
					hash.put("dt", prev_hash.get("dt"));
					hash.put("title_by", prev_hash.get("title_by"));
					hash.put("reply", prev_hash.get("reply"));

					hash.put("reply_by", "");
					hash.put("files", "");

					hash.put("moderator_status",
							prev_hash.get("moderator_status"));
					hash.put("moderator_user_id", "null");

					// The vote is always set to "1", so pressing up again keeps the up vote rather
					// than clearing it.
					hash.put("vote", "1");
					
					
					// The stored counts must be decimal integer strings for this parse to succeed.
					int curr_upvote_count = Integer.parseInt(prev_hash.get("upvote_count"));
					curr_upvote_count += upvote_count;
					hash.put("upvote_count", Integer.toString(curr_upvote_count));
					
					int curr_downvote_count = Integer.parseInt(prev_hash.get("downvote_count"));
					curr_downvote_count += downvote_count;
					hash.put("downvote_count", Integer.toString(curr_downvote_count));
					
					title = "Topic";
					// The topic row votes through the topic path by topic_id, while reply rows
					// below use the reply path by reply_id.
					url = "forum/topic/vote?topic_id="
							+ prev_hash.get("topic_id")
							+ "&user_id=" + MyApplication.UserId
							+ "&vote=1";
				} else { 
					hash.put("topic_id", prev_hash.get("topic_id"));
					hash.put("reply", prev_hash.get("reply"));
					hash.put("reply_by", prev_hash.get("reply_by"));
					hash.put("dt", prev_hash.get("dt"));
					hash.put("files", prev_hash.get("files"));
					hash.put("reply_id", prev_hash.get("reply_id"));
					hash.put("title_by", prev_hash.get("title_by"));

					hash.put("moderator_status",
							prev_hash.get("moderator_status"));
					hash.put("moderator_user_id",
							prev_hash.get("moderator_user_id"));

					hash.put("vote", "1");
					
					int curr_upvote_count = Integer.parseInt(prev_hash.get("upvote_count"));
					curr_upvote_count += upvote_count;
					hash.put("upvote_count", Integer.toString(curr_upvote_count));
					
					int curr_downvote_count = Integer.parseInt(prev_hash.get("downvote_count"));
					curr_downvote_count += downvote_count;
					hash.put("downvote_count", Integer.toString(curr_downvote_count));
					
					title = "Reply";
					url = "forum/reply/vote?"
							+ "reply_id=" + prev_hash.get("reply_id")
							+ "&user_id=" + MyApplication.UserId
							+ "&vote=1";
				}

				_result.set(position, hash);

				notifyDataSetChanged();

				// The task receives only the URL and the title, not the new counts, which live
				// only in the swapped map.
				VoteAsyncTask task = new VoteAsyncTask((ReplyActivity)context,title);
				task.execute(url, null);

			}   
			
		});

		holder1.btnVoteDown.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				HashMap<String, String> prev_hash = _result
						.get(position);
				
				// count changes depend on the previous vote
				Integer upvote_count = 0;
				Integer downvote_count = 1;
				
				// Worked cases: no earlier vote adds 1 down. An earlier up vote removes 1 up and
				// adds 1 down, so 5 and 3 become 4 and 4. An earlier down vote leaves both counts
				// unchanged.
				if(prev_hash.get("vote").equals("1")){
					upvote_count = -1;
				}else if(prev_hash.get("vote").equals("-1")){
					downvote_count = 0;
				}
				
				String url; 
				String title;
				HashMap<String, String> hash = new HashMap<String, String>();

				if (position == 0) {
					hash.put("topic_id", prev_hash.get("topic_id"));
					hash.put("dt", prev_hash.get("dt"));
					hash.put("title_by", prev_hash.get("title_by"));
					hash.put("reply", prev_hash.get("reply"));

					hash.put("reply_by", "");
					hash.put("files", "");

					hash.put("moderator_status",
							prev_hash.get("moderator_status"));
					hash.put("moderator_user_id", "null");

					// The vote is always set to "-1", so pressing down again keeps the down vote.
					hash.put("vote", "-1");
					
					int curr_upvote_count = Integer.parseInt(prev_hash.get("upvote_count"));
					curr_upvote_count += upvote_count;
					hash.put("upvote_count", Integer.toString(curr_upvote_count));
					
					int curr_downvote_count = Integer.parseInt(prev_hash.get("downvote_count"));
					curr_downvote_count += downvote_count;
					hash.put("downvote_count", Integer.toString(curr_downvote_count));
					
					title = "Topic";
					url = "forum/topic/vote?topic_id="
							+ prev_hash.get("topic_id")
							+ "&user_id=" + MyApplication.UserId
							+ "&vote=-1";
				} else { 
					hash.put("topic_id", prev_hash.get("topic_id"));
					hash.put("reply", prev_hash.get("reply"));
					hash.put("reply_by", prev_hash.get("reply_by"));
					hash.put("dt", prev_hash.get("dt"));
					hash.put("files", prev_hash.get("files"));
					hash.put("reply_id", prev_hash.get("reply_id"));
					hash.put("title_by", prev_hash.get("title_by"));

					hash.put("moderator_status",
							prev_hash.get("moderator_status"));
					hash.put("moderator_user_id",
							prev_hash.get("moderator_user_id"));

					hash.put("vote", "-1");
					
					int curr_upvote_count = Integer.parseInt(prev_hash.get("upvote_count"));
					curr_upvote_count += upvote_count;
					hash.put("upvote_count", Integer.toString(curr_upvote_count));
					
					int curr_downvote_count = Integer.parseInt(prev_hash.get("downvote_count"));
					curr_downvote_count += downvote_count;
					hash.put("downvote_count", Integer.toString(curr_downvote_count));
					
					title = "Reply";
					url = "forum/reply/vote?"
							+ "reply_id=" + prev_hash.get("reply_id")
							+ "&user_id=" + MyApplication.UserId
							+ "&vote=-1";
				}

				// Same order as the other handlers: update the list, redraw, then notify the
				// server.
				_result.set(position, hash);

				notifyDataSetChanged();

				VoteAsyncTask task = new VoteAsyncTask((ReplyActivity)context,title);
 
				task.execute(url, null);  
				
			}

		});
		
		
		
		return rowView;

	}

}
