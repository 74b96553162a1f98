/*
 * Composes either a new forum topic or a reply, lets the user attach images from the camera or the
 * gallery, and uploads everything as one multipart POST. onCreate reads the extras to choose the
 * mode in action_type, then wires the slide-out menu, the two image buttons and the submit button.
 * onActivityResult adds entries to imglst or removes them, then rebuilds the horizontal image
 * strip. Submit checks the text and calls savedata, which builds the form from the fields,
 * MyApplication's user data and imglst. It hands the form to NewAsyncTask, whose answer comes back
 * through taskResult.
 */
package com.zenrivik.apos;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.widget.SlidingPaneLayout;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;

public class NewActivity extends Activity implements TaskDelegate {
	SharedPreferences pref;
	SharedPreferences.Editor editor;
	private Button submitButton;
	private TextView txtView;
	private TextView txtViewTitle;
	Integer topicId = null;
	Integer catId = null;
	/**
	 * Mode switch read from the "action_type" extra: 1 composes a new topic and needs catId, and
	 * any other value composes a reply and needs topicId. savedata and taskResult branch on it the
	 * same way.
	 */
	Integer action_type = 1;
	String title = "";

	private ImageButton camera_button;
	private ImageButton clip_button;
	/**
	 * Request codes that onActivityResult uses to tell a camera capture, a gallery pick and an
	 * image removal apart, so the three must stay distinct.
	 */
	Integer CAMERA_IMAGE_REQUEST = 1;
	Integer PICK_IMAGE_REQUEST = 2;
	Integer DELETE_IMAGE_REQUEST = 3;
	/**
	 * Attached images with the newest at index 0. The same list backs the strip adapter and, in
	 * this order, becomes the files[0], files[1] and later parts of the upload.
	 */
	public List<TopicImgData> imglst = new ArrayList<TopicImgData>();
	HorizontalListView hlv;
	private TextView lblTitle;
	MySlidingPanelLayout mSlidingPanel;
	ListView mMenuList;
	CustomSliderMenuListAdapter adapterMenu;
	ArrayList<IconData> iconlst = new ArrayList<IconData>();
	ImageView appImage;
	private ActionBar actionBar;
	TextView TitleText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new);
		builder = new AlertDialog.Builder(this);
		pref = getSharedPreferences("MyPref", MODE_PRIVATE);
		editor = pref.edit();
		submitButton = (Button) this.findViewById(R.id.btnNewSubmit);
		txtView = (TextView) this.findViewById(R.id.txtNew);
		txtViewTitle = (TextView) this.findViewById(R.id.txtTitle);

		lblTitle = (TextView) this.findViewById(R.id.lblTitle);
		camera_button = (ImageButton) this.findViewById(R.id.camera_button);
		clip_button = (ImageButton) this.findViewById(R.id.clip_button);

		mSlidingPanel = (MySlidingPanelLayout) findViewById(R.id.SlidingPanel);
		mMenuList = (ListView) findViewById(R.id.MenuList);

		appImage = (ImageView) findViewById(android.R.id.home);
		TitleText = (TextView) findViewById(android.R.id.title);

		/**********************************************************
		 * Add icons to the slider menu from class
		 ************************************************************/

		iconlst = new SliderMenuData().GetSliderMenuData();

		// The adapter and the click handler below share iconlst, so a tapped row position indexes
		// the same list that MovePage reads.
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
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				new SliderMenuData().MovePage(iconlst, position,
						NewActivity.this);
				// The pane is closed 100 ms later on the main thread, not at once, after MovePage
				// has been asked to change pages.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						mSlidingPanel.closePane();
					}
				}, 100);

			}
		});

		// The extras are read online or offline, so a post written offline is sent once the
		// connection returns. Without extras, action_type keeps its default of 1.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Each extra arrives as a string of digits and is parsed here. When extras are
			// present, "action_type" must be set, and so must "catId" for mode 1 or "topicId"
			// otherwise.
			action_type = Integer.parseInt(extras.getString("action_type"));

			if (action_type == 1) {
				setTitle("New Topic");
				catId = Integer.parseInt(extras.getString("catId"));
			} else {
				setTitle("New Reply");
				topicId = Integer.parseInt(extras.getString("topicId"));
				title = extras.getString("title");
				// In reply mode the title field is hidden and the topic title is shown read-only
				// in lblTitle, which is why the submit handler checks the title only in mode 1.
				txtViewTitle.setVisibility(View.GONE);
				lblTitle.setText(title);
				submitButton.setText("Reply");
				lblTitle.setBackgroundColor(Color.argb(255, 235, 235, 235));
			}
		}
		// isOnline also records the state in MyApplication.isOnline. Here its only visible effect
		// is the toast, and the user can still compose.
		if (!isOnline()) {
			Toast.makeText(NewActivity.this, "You are offline",
					Toast.LENGTH_LONG).show();
		}

		camera_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(
						android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
				startActivityForResult(intent, CAMERA_IMAGE_REQUEST);
			}
		});

		clip_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Show only images, no videos or anything else
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				// Always show the chooser (if there are multiple options
				// available)
				startActivityForResult(Intent.createChooser(intent,
						"Select Picture"), PICK_IMAGE_REQUEST);
			}
		});

		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					if (action_type == 1) {
						// Checks use trimmed text. A topic needs a non-blank title, and both modes
						// need a description whose trimmed length is 1 to 5000. A description of
						// 5001 non-space characters is rejected, while 5000 characters padded with
						// spaces passes because only the trimmed length counts.
						if (txtViewTitle.getText().toString().trim().isEmpty()) {
							Toast.makeText(NewActivity.this,
									"Title is mandatory.", Toast.LENGTH_LONG)
									.show();
						} else if (txtView.getText().toString().trim()
								.isEmpty()
								|| txtView.getText().toString().trim().length() > 5000) {
							Toast.makeText(NewActivity.this,
									"Description is mandatory. Also ensure it is < 5000 characters.",
									Toast.LENGTH_LONG).show();
						} else {
							savedata();
						}
					} else if (txtView.getText().toString().trim().isEmpty()
							|| txtView.getText().toString().trim().length() > 5000) {
						Toast.makeText(
								NewActivity.this,
								"Description is mandatory. Also ensure it is < 5000 characters.",
								Toast.LENGTH_LONG).show();
					} else {
						savedata();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(NewActivity.this, "Your post could not be sent.",
							Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent imageReturnedIntent) {
		// A cancelled camera or a null intent returns before the image strip is rebuilt.
		if (requestCode == CAMERA_IMAGE_REQUEST) {

			if (imageReturnedIntent == null || resultCode != RESULT_OK)
				return;
			Uri selectedImage = imageReturnedIntent.getData();
			try {
				// Without EXTRA_OUTPUT the camera returns no Uri, only a small bitmap in "data".
				Bitmap mBitmap = selectedImage == null
						? (Bitmap) imageReturnedIntent.getParcelableExtra("data")
						: MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImage);
				// Both image sources take the same path: the width is capped at 1000 px and the
				// image is compressed to JPEG at quality 70. The bitmap is kept for display and
				// the bytes for upload.
				mBitmap = ConvertSize(mBitmap);
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				mBitmap.compress(Bitmap.CompressFormat.JPEG, 70, bos);
				byte[] data = bos.toByteArray();
				// The third argument is the list size before the insert, so successive images get
				// "0", "1", "2" even though each new one goes to index 0.
				imglst.add(0, new TopicImgData(mBitmap, data,
						Integer.toString(imglst.size()), null));

			} catch (IOException e) {
				e.printStackTrace();
			}
		} else if (requestCode == PICK_IMAGE_REQUEST
				&& resultCode == RESULT_OK
				&& imageReturnedIntent != null
				&& imageReturnedIntent.getData() != null) {
			Uri filePath = imageReturnedIntent.getData();
			try {
				Bitmap mBitmap = MediaStore.Images.Media.getBitmap(
						getContentResolver(), filePath);
				mBitmap = ConvertSize(mBitmap);
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				mBitmap.compress(Bitmap.CompressFormat.JPEG, 70, bos);
				byte[] data = bos.toByteArray();
				imglst.add(0, new TopicImgData(mBitmap, data,
						Integer.toString(imglst.size()), null));
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else if (requestCode == DELETE_IMAGE_REQUEST
				&& resultCode == RESULT_OK) {
			// The "position" extra is a string index into imglst as it is ordered now, newest
			// first.
			int pos = Integer.parseInt(imageReturnedIntent.getExtras()
					.getString("position"));
			imglst.remove(pos);
		}
		// New images go first, so the strip shows the latest on the left and keeps its order. The
		// adapter is then rebuilt from the list.
		hlv = (HorizontalListView) findViewById(R.id.listview);
		// Every result other than a cancelled or empty camera capture reaches this rebuild. That
		// includes a cancelled pick, which leaves imglst unchanged.
		hlv.setAdapter(new CustomTopicImgAdapter(this, imglst));
	}

	/**
	 * Only the width is capped. A 4000×3000 photo becomes 1000×750 (3000*1000/4000), while a
	 * 900×4000 one comes back unchanged. Math.max keeps the height at least 1: for 5000×2,
	 * 2*1000/5000 is 0 and is raised to 1. Scaling is done without filtering.
	 */
	public Bitmap ConvertSize(Bitmap mBitmap) {

		Bitmap bit = mBitmap;
		int w = bit.getWidth();
		int h = bit.getHeight();
		// Scale wide images down to 1000px width, keeping the aspect ratio
		if (w > 1000) {
			bit = Bitmap.createScaledBitmap(bit, 1000, Math.max(1, h * 1000 / w), false);
		}
		return bit;

	}

	AlertDialog.Builder builder;

	public MultipartEntity setImageEntity(List<TopicImgData> upFiles,
			MultipartEntity entity) {

		return entity;
	}

	/**
	 * Builds one multipart form and posts it through NewAsyncTask. Mode 1 sends title,
	 * description, user_id, category_id and user_name to "forum/topic". Otherwise it sends reply,
	 * user_id, topic_id and user_name to "forum/reply". Both modes add every image as files[i].
	 * The screen is finished before the task starts, and the outcome arrives later through
	 * taskResult.
	 */
	private void savedata() {
		if (action_type == 1) {
			Log.i("LOG", action_type.toString());
			MultipartEntity entity = new MultipartEntity(
					HttpMultipartMode.BROWSER_COMPATIBLE);
			try {

				// Every "&" becomes "and" in the text that is sent, so "Q&A" is sent as "QandA".
				// The text is not trimmed for sending.
				String topictitle = txtViewTitle.getText().toString()
						.replace("&", "and");
				StringBody topictitleBody = new StringBody(topictitle);
				entity.addPart("title", topictitleBody);

				String descr = txtView.getText().toString()
						.replace("&", "and");
				StringBody descrBody = new StringBody(descr);
				entity.addPart("description", descrBody);

				String userId = MyApplication.UserId.toString();
				StringBody userIdBody = new StringBody(userId);
				entity.addPart("user_id", userIdBody);

				String categoryId = catId.toString();
				StringBody catIdBody = new StringBody(categoryId);
				entity.addPart("category_id", catIdBody);

				String userName = MyApplication.Name;
				StringBody userNameBody = new StringBody(userName);
				entity.addPart("user_name", userNameBody);

				// i counts from 0 in list order. With three images the parts are files[0] to
				// files[2], named 0.jpg to 2.jpg, and files[0] is the newest image.
				Integer i = 0;
				for (TopicImgData img : imglst) {
					String s = "files[" + i + "]";
					ByteArrayBody fileBody = new ByteArrayBody(
							imglst.get(i).imageByte, "image/jpeg", i + ".jpg");
					entity.addPart(s, fileBody);
					i++;
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			finish();

			// The first execute argument is the path that NewAsyncTask appends to the base URL.
			new NewAsyncTask(pref, this, entity).execute("forum/topic",
					null);
		} else {
			Log.i("LOG", action_type.toString());
			MultipartEntity entity = new MultipartEntity(
					HttpMultipartMode.BROWSER_COMPATIBLE);
			try {

				String descr = txtView.getText().toString()
						.replace("&", "and");
				StringBody descrBody = new StringBody(descr);
				entity.addPart("reply", descrBody);

				String userId = MyApplication.UserId.toString();
				StringBody userIdBody = new StringBody(userId);
				entity.addPart("user_id", userIdBody);

				// topicId is set only in reply mode, from the "topicId" extra.
				String topic_id = topicId.toString();
				StringBody topichBody = new StringBody(topic_id);
				entity.addPart("topic_id", topichBody);

				String userName = MyApplication.Name;
				StringBody userNameBody = new StringBody(userName);
				entity.addPart("user_name", userNameBody);

				Integer i = 0;
				for (TopicImgData img : imglst) {
					String s = "files[" + i + "]";
					ByteArrayBody fileBody = new ByteArrayBody(
							imglst.get(i).imageByte, "image/jpeg", i + ".jpg");
					entity.addPart(s, fileBody);
					i++;
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			finish();

			new NewAsyncTask(pref, this, entity)
					.execute("forum/reply", null);
		}
	}

	/**
	 * Side effect: this stores the result in MyApplication.isOnline.
	 */
	private Boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(getApplicationContext().CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// No active network (null info) and a network that is not yet connected both count as
		// offline.
		if (netInfo != null && netInfo.isConnected()) {
			MyApplication.isOnline = true;
			return true;
		}
		MyApplication.isOnline = false;
		return false;
	}

	@Override
	public void taskResult(String err, String result, String tag) {
		// Checks the connection afresh: the screen may have opened offline.
		if (isOnline()) {
			Log.i("LOG", err);
			// An empty err with a response means success. NewAsyncTask always passes "", and a
			// null result means the upload failed.
			if (err.equals("") && result != null) {
				try {
					finish();
					if (action_type == 1) {
						Toast.makeText(NewActivity.this,
								"Your post has been sent for approval by the moderators.", Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(
								NewActivity.this,
								"Your reply has been posted.  The post will appear in the thread after the moderator's approval",
								Toast.LENGTH_LONG).show();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// Reached when err is non-empty or the result is null.
				if (action_type == 1) {
					Toast.makeText(NewActivity.this,
							"We are unable to create new topic, may be due to poor or lost internet connectivity. Please try after some time.",
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(NewActivity.this,
							"We are unable to post your reply, may be due to poor or lost internet connectivity. Please try after some time.",
							Toast.LENGTH_LONG).show();
				}

			}
		} else {
			// If the device is offline when the result arrives, this message replaces either
			// outcome message, even when the upload returned a response.
			Toast.makeText(NewActivity.this,
					"You are offline. Check your internet connectivity.",
					Toast.LENGTH_LONG).show();
		}
	}
	AlertDialog dlg;

	/**
	 * Turns the home icon to 90° while the menu pane is open and back to 0° when it closes, so the
	 * icon matches the pane however the pane was moved.
	 */
	SlidingPaneLayout.PanelSlideListener panelListener = new SlidingPaneLayout.PanelSlideListener() {
		@Override
		public void onPanelSlide(View panel, float slideOffset) {
		}

		@Override
		public void onPanelOpened(View panel) {
			appImage.animate().rotation(90);
		}

		@Override
		public void onPanelClosed(View panel) {
			appImage.animate().rotation(0);
		}
	};

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:

			// The home button toggles the pane and also sets the icon angle directly. The panel
			// listener then sets the same angle when the move ends.
			if (mSlidingPanel.isOpen()) {
				appImage.animate().rotation(0);
				mSlidingPanel.closePane();
			} else {
				appImage.animate().rotation(90);
				mSlidingPanel.openPane();
			}

		}
		// The home case also goes on to the base handler, and its return value is passed back.
		return super.onOptionsItemSelected(item);
	}
}
