/*
 * Shows one instruction-course abstract ("IC") for scoring, loads any stored marks into four 0–10
 * spinners and saves the marks, their total and a comment through Database_v1. onCreate reads the
 * abstract id from the launching Intent and fills the labels. Spinner changes flow through
 * onItemSelected into the m*Selected fields, which the save button checks with isValid before
 * writing. After a save, or on a left or right swipe, proceedToNextActivity opens a fresh instance
 * of this activity for the abstract from db.changeAbstract and finishes this one. A sliding side
 * menu, opened from the action bar home button, moves to other pages.
 */
package com.zenrivik.apos;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SlidingPaneLayout;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class EvaluationICActivity extends Activity implements
		AdapterView.OnItemSelectedListener {
	ActionBar actionBar;
	// Below code is for sliding menu
	MySlidingPanelLayout mSlidingPanel;
	ListView mMenuList;
	ImageView appImage;
	TextView TitleText;
	ArrayList<IconData> iconlst = new ArrayList<IconData>();
	CustomSliderMenuListAdapter adapterMenu;

	float x1, x2;
	float y1, y2;

	PopupWindow popup;

	Database_v1 db;

	// controls
	private Spinner spinnerM1, spinnerM2, spinnerM3, spinnerM4;
	private Button btnSave;
	private TextView lblAbsNo, lblSection, lblLevel, lblTitle, lblSynopsis, lblResume, lblTopics;
	private EditText txtComments;
	private TableLayout tableLayout;
	private ScrollView scrollView;

	/**
	 * Index 0 is the "no score" entry, so the score at index i+1 is i; getIndexFromScore and
	 * onItemSelected both rely on this one-slot offset.
	 */
	String[] marks = { "Select", "0", "1", "2", "3", "4", "5", "6", "7", "8",
			"9", "10" };
	Integer m1 = null;
	Integer m2 = null;
	Integer m3 = null;
	Integer m4 = null;
	/**
	 * The score currently chosen in each spinner, or null while "Select" is shown; isValid
	 * requires all four to be non-null before saving.
	 */
	Integer m1Selected = null;
	Integer m2Selected = null;
	Integer m3Selected = null;
	Integer m4Selected = null;

	String commentsTyped = null;

	// variables
	Integer absId = null;
	Abstract_v1 abs = null;
	/**
	 * One listener is used both as the scroll view's touch listener and by dispatchTouchEvent, so
	 * swipes are seen anywhere on the screen.
	 */
	OnSwipeTouchListener touchEval;

	private Integer getScoreFromIndex(Integer index, String[] items) {
		return index;
	}

	/**
	 * Maps a stored score to its spinner position, using the offset in marks: null gives 0
	 * ("Select"), and a score of 7 gives 8, the position of "7".
	 */
	private Integer getIndexFromScore(Integer score) {
		Integer retval = 0;
		if (score != null) {
			retval = score + 1;
		}
		return retval;
	}

	/**
	 * Builds a white drop-down list of the marks that is 400 pixels wide. Clicking an item logs
	 * the ids and position, then dismisses the popup field, so that field must already hold this
	 * window, as onCreate arranges.
	 */
	public PopupWindow popupWindow() {
		// initialize a pop up window type
		PopupWindow popupWindow = new PopupWindow(this);

		// the drop down list is a list view
		ListView listView = new ListView(this);

		listView.setAdapter(popupListAdapter(marks));

		listView.setBackgroundColor(Color.WHITE);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				Log.i("LOG", String.valueOf(parent.getId()));
				Log.i("LOG", String.valueOf(pos));
				Log.i("LOG", String.valueOf(id));
				Log.i("LOG", String.valueOf(btnSave.getId()));
				popup.dismiss();
			}
		});

		// some other visual settings
		popupWindow.setFocusable(true);
		popupWindow.setWidth(400);
		popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

		// set the list view as pop up window content
		popupWindow.setContentView(listView);

		return popupWindow;
	}

	// the drop down list
	private ArrayAdapter<String> popupListAdapter(String[] items) {

		return new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, items) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

				// setting the tag and text for every item in the list
				String item = getItem(position);

				// visual settings for the list item
				TextView listItem = new TextView(EvaluationICActivity.this);

				listItem.setText(item);
				listItem.setTag(item);
				listItem.setTextSize(15);
				listItem.setPadding(10, 10, 10, 10);
				listItem.setTextColor(Color.BLACK);

				return listItem;
			}
		};
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_evaluation_ic);

		// This instance serves every read and save in the activity; the one passed to
		// DatabaseManager just below is a separate object.
		db = new Database_v1(getApplicationContext());

		// Initialize the static Database variable
		DatabaseManager.initializeInstance(new Database_v1(
				getApplicationContext()));

		// create the popup window
		popup = popupWindow();

		setTitle("Instruction Course");

		mSlidingPanel = (MySlidingPanelLayout) findViewById(R.id.SlidingPanel);

		// Return Menu List View
		mMenuList = (ListView) findViewById(R.id.MenuList);

		appImage = (ImageView) findViewById(android.R.id.home);
		TitleText = (TextView) findViewById(android.R.id.title);
		// Fill Menu Items
		iconlst = new SliderMenuData().GetSliderMenuData();

		adapterMenu = new CustomSliderMenuListAdapter(this, iconlst);

		mMenuList.setAdapter(adapterMenu);

		// The listener rotates the home icon whenever the pane opens or closes, including opens
		// and closes from a drag rather than the home button.
		mSlidingPanel.setPanelSlideListener(panelListener);

		mSlidingPanel.setParallaxDistance(200);

		actionBar = getActionBar();

		actionBar.setIcon(R.drawable.menu);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setHomeButtonEnabled(true);

		mMenuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// MovePage decides where the chosen menu entry leads; the pane is then closed 100
				// ms later through a Handler posted on the main thread.
				new SliderMenuData().MovePage(iconlst, position,
						EvaluationICActivity.this);

				// Close sliding Menu After 100 ms
				new Handler().postDelayed(new Runnable() {
					public void run() {
						mSlidingPanel.closePane();
					}
				}, 100);
			}
		});

		// get the abstract id from intent
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Bundle.getInt returns 0 when "absId" is absent, so absId is non-null whenever any
			// extras exist.
			absId = extras.getInt("absId");
		}
		if (absId != null) {
			abs = db.getAbstract(absId);
		}
		if (abs != null) {
			// load the abstract
			lblAbsNo = (TextView) findViewById(R.id.lblAbsNo);
			lblLevel = (TextView) findViewById(R.id.lblLevel);
			lblSection = (TextView) findViewById(R.id.lblSection);
			lblTitle = (TextView) findViewById(R.id.lblTitle);
			lblSynopsis = (TextView) findViewById(R.id.lblSynopsis);
			lblResume = (TextView) findViewById(R.id.lblResume);
			lblTopics = (TextView) findViewById(R.id.lblTopics);
			
			// The type and number are joined with no separator, for example "IC" and 12 give
			// "IC12".
			lblAbsNo.setText(abs.abs_type + abs.abs_no);
			lblLevel.setText(abs.level);
			lblSection.setText(abs.category);
			lblTitle.setText(abs.title);
			lblSynopsis.setText(abs.synopsis);
			lblResume.setText(abs.resume);
			// The authors field holds names joined by "*|*"; each name goes on its own line, so
			// "A*|*B" is shown as "A", then "B".
			lblTopics.setText(abs.authors.replace("*|*", "\n"));

			// add m1
			spinnerM1 = (Spinner) findViewById(R.id.spinnerM1);
			spinnerM1.setOnItemSelectedListener(this);

			ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(
					this, R.layout.spinner_item, marks);

			spinnerAdapter
					.setDropDownViewResource(android.R.layout.simple_list_item_1);

			spinnerM1.setAdapter(spinnerAdapter);

			// Setting the selection here is later reported to onItemSelected, which seeds
			// m1Selected from the stored score; the other three spinners follow the same pattern.
			spinnerM1.setSelection(getIndexFromScore(abs.m1));

			// add m2
			spinnerM2 = (Spinner) findViewById(R.id.spinnerM2);
			spinnerM2.setOnItemSelectedListener(this);

			spinnerAdapter = new ArrayAdapter<String>(this,
					R.layout.spinner_item, marks);

			spinnerAdapter
					.setDropDownViewResource(android.R.layout.simple_list_item_1);

			spinnerM2.setAdapter(spinnerAdapter);

			spinnerM2.setSelection(getIndexFromScore(abs.m2));

			// add m3
			spinnerM3 = (Spinner) findViewById(R.id.spinnerM3);
			spinnerM3.setOnItemSelectedListener(this);

			spinnerAdapter = new ArrayAdapter<String>(this,
					R.layout.spinner_item, marks);

			spinnerAdapter
					.setDropDownViewResource(android.R.layout.simple_list_item_1);

			spinnerM3.setAdapter(spinnerAdapter);

			spinnerM3.setSelection(getIndexFromScore(abs.m3));

			// add m4
			spinnerM4 = (Spinner) findViewById(R.id.spinnerM4);
			spinnerM4.setOnItemSelectedListener(this);

			spinnerAdapter = new ArrayAdapter<String>(this,
					R.layout.spinner_item, marks);

			spinnerAdapter
					.setDropDownViewResource(android.R.layout.simple_list_item_1);
			
			spinnerM4.setAdapter(spinnerAdapter);
			spinnerM4.setSelection(getIndexFromScore(abs.m4));

			// comments
			txtComments = (EditText) findViewById(R.id.txtComments);
			txtComments.setText(abs.comments);

			// add click event to save button
			btnSave = (Button) findViewById(R.id.btnSave);
			btnSave.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isValid()) {
						commentsTyped = txtComments.getText().toString();
						// Each mark is 0–10, so the total ranges from 0 to 40; for example 7 + 8 +
						// 5 + 10 gives 30.
						Integer total = m1Selected + m2Selected + m3Selected
								+ m4Selected;

						// Only four marks are scored here, so the fifth mark slot is passed as
						// null.
						db.saveMark(
								"IC",
								absId,
								m1Selected,
								m2Selected,
								m3Selected,
								m4Selected,
								null,
								total,
								commentsTyped);

						// When no "IC" abstracts are left to score, the caller gets RESULT_OK with
						// isCompleted set and this screen closes. Otherwise the screen moves on to
						// the next abstract in evaluation order.
						Integer pendingItems = db.getEvaluationPendingCount("IC");
						if (pendingItems == 0) {
							Toast.makeText(
									getApplicationContext(),
									"Ensure that you sync marks with remote server before the last date.",
									Toast.LENGTH_LONG).show();

							Intent in = new Intent();
							in.putExtra("isCompleted", true);
							setResult(RESULT_OK, in);
							finish();
						} else {
							Toast.makeText(getApplicationContext(), "Saved",
									Toast.LENGTH_LONG).show();

							Abstract_v1 nextAbs = db.changeAbstract("IC", abs.evaluation_order_by, 1);

							proceedToNextActivity(nextAbs);
						}
					} else {
						Toast.makeText(getApplicationContext(),
								"Enter your scores", Toast.LENGTH_LONG).show();
					}
				}
			});
		}

		scrollView = (ScrollView) findViewById(R.id.scrollView);

		touchEval = new OnSwipeTouchListener(getApplicationContext()) {
			@Override
			public void onSwipeRight() {
				// Swiping right passes 0 to changeAbstract. Swiping left passes 1, the same value
				// the save path uses to move on.
				Abstract_v1 MyAbstract = db.changeAbstract("IC", abs.evaluation_order_by, 0);
				proceedToNextActivity(MyAbstract);
			}

			@Override
			public void onSwipeLeft() {
				Abstract_v1 MyAbstract = db.changeAbstract("IC", abs.evaluation_order_by, 1);
				proceedToNextActivity(MyAbstract);
			}

			@Override
			public void onSwipeTop() {

			}

			@Override
			public void onSwipeBottom() {

			}

		};

		scrollView.setOnTouchListener(touchEval);

		// Everything below styles the loaded abstract, so it is skipped when no abstract was
		// found.
		if (abs == null) {
			return;
		}

		// An "IC" abstract whose four stored marks are all present gets the bg_abstracts
		// background, which marks it as already scored. Any other abstract gets a white
		// background.
		if (abs.abs_type.equals("IC") && abs.m1 != null
				&& abs.m2 != null && abs.m3 != null && abs.m4 != null) {
			scrollView.setBackgroundColor(getResources().getColor(
					R.color.bg_abstracts));
		} else {
			scrollView.setBackgroundColor(getResources().getColor(
					R.color.bg_white));
		}

		TableRow row1 = (TableRow) findViewById(R.id.rowICNo1);
		TableRow row2 = (TableRow) findViewById(R.id.rowICNo2);

		// Both header rows are tinted by course level; a level other than the three listed keeps
		// the layout's colors.
		if (abs.level.equals("Basic")) {
			row1.setBackgroundColor(getResources().getColor(
					R.color.bg_ic_basic));
			row2.setBackgroundColor(getResources().getColor(
					R.color.bg_ic_basic));
		} else if (abs.level.equals("Intermediate")) {
			row1.setBackgroundColor(getResources().getColor(
					R.color.bg_ic_intermediate));
			row2.setBackgroundColor(getResources().getColor(
					R.color.bg_ic_intermediate));
		} else if (abs.level.equals("Advanced")) {
			row1.setBackgroundColor(getResources().getColor(
					R.color.bg_ic_advanced));
			row2.setBackgroundColor(getResources().getColor(
					R.color.bg_ic_advanced));
		}
	}

	/**
	 * Reopens this same activity for the given abstract and finishes the current one, so swipes
	 * and saves do not pile up instances on the back stack. A null abstract leaves the screen as
	 * it is.
	 */
	private void proceedToNextActivity(Abstract_v1 MyAbstract) {
		try {
			if (MyAbstract != null) {
				Intent myIntent;
				myIntent = new Intent(getApplicationContext(),
						EvaluationICActivity.class);
				myIntent.putExtra("absType", "IC");
				myIntent.putExtra("absId", MyAbstract.abs_id);

				startActivity(myIntent);
				finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		super.dispatchTouchEvent(event);
		return touchEval.gestureDetector.onTouchEvent(event);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos,
			long id) {
		// The spinner is found by comparing view ids. Position 0 ("Select") clears the score; any
		// other position parses its label, so position 4 ("3") gives 3.
		String selected = parent.getItemAtPosition(pos).toString();
		if (parent.getId() == spinnerM1.getId()) {
			if (pos == 0) {
				m1Selected = null;
			} else {
				m1Selected = Integer.parseInt(selected);
			}
		} else if (parent.getId() == spinnerM2.getId()) {
			if (pos == 0) {
				m2Selected = null;
			} else {
				m2Selected = Integer.parseInt(selected);
			}
		} else if (parent.getId() == spinnerM3.getId()) {
			if (pos == 0) {
				m3Selected = null;
			} else {
				m3Selected = Integer.parseInt(selected);
			}
		} else if (parent.getId() == spinnerM4.getId()) {
			if (pos == 0) {
				m4Selected = null;
			} else {
				m4Selected = Integer.parseInt(selected);
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	// validation
	private boolean isValid() {
		if (m1Selected == null || m2Selected == null || m3Selected == null
				|| m4Selected == null) {
			return false;
		} else {
			return true;
		}
	}

	SlidingPaneLayout.PanelSlideListener panelListener = new SlidingPaneLayout.PanelSlideListener() {

		@Override
		public void onPanelOpened(View view) {
			// Rotate the App Icon 90 degrees
			appImage.animate().rotation(90);

		}

		@Override
		public void onPanelClosed(View view) {
			// Rotate App Icon Back
			appImage.animate().rotation(0);
		}

		@Override
		public void onPanelSlide(View view, float slideOffset) {

		}
	};

	/*
	 * Handle Click on the home button in the action bar
	 */

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The home button toggles the side pane and sets the icon rotation directly as well. The
		// event then still goes on to the superclass.
		switch (item.getItemId()) {
		case android.R.id.home:

			if (mSlidingPanel.isOpen()) {

				appImage.animate().rotation(0);

				mSlidingPanel.closePane();

			} else {
				// Rotate the App Icon 90 degrees

				appImage.animate().rotation(90);

				mSlidingPanel.openPane();
			}
			break;

		}
		return super.onOptionsItemSelected(item);
	}
}
