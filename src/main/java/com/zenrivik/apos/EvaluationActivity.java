/*
 * Shows one abstract's details and lets the user score it on four spinners plus a free-text
 * comment, saving the marks through Database.saveMark under type "IC". onCreate reads the "absId"
 * extra, loads the abstract, fills the labels and preselects each spinner from the stored M1–M4
 * scores through getIndexFromScore. onItemSelected converts picks back to scores with
 * getScoreFromIndex and keeps them in the *Selected fields, which isValid checks before saving.
 * Swipes fetch a neighbouring abstract by its OrderBy and open a new instance of this activity for
 * it, and background colours mark fully scored abstracts and the abstract's level.
 */
package com.zenrivik.apos;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

/**
 * One OnItemSelectedListener callback serves all four spinners; they are told apart by comparing
 * the parent view's id.
 */
public class EvaluationActivity extends Activity implements AdapterView.OnItemSelectedListener 
{
	private Spinner spinnerImportance;
	PopupWindow popup;
	private Spinner spinnerEducation;
	private Spinner spinnerPresentation;
	private Spinner spinnerInterest;
	private EditText txtComments;
	private Button btnSave;
	private TextView lblAbsNo;
	private TextView lblLevel;
	private TextView lblSection;
	private TextView lblTitle;
	private TextView lblSynopsis;
	private TextView lblResume;
	private TextView lblTopics;
	private TableLayout tableLayout;
	private ScrollView scrollView;
	OnSwipeTouchListener touchEval;
	/**
	 * These tags are compared with == in getScoreFromIndex and getIndexFromScore, which matches
	 * because every caller passes these same constant fields.
	 */
	private final String IMPORTANCE = "IMPORTANCE";
	private final String EDUCATION = "EDUCATION";
	private final String PRESENTATION = "PRESENTATION";
	private final String INTEREST = "INTEREST";
	
	 float x1, x2;
	 float y1, y2;
	 /**
	  * Index 0 ("Select") means no score. For importance, education and interest the index equals
	  * the score, while presentation's index is its score plus one because that scale starts at 0.
	  */
	 String[] importance = {"Select", "1 or less - Low importance", "2 - Moderate importance", "3 - High importance", "4 - Exceptionally important"};
	 String[] education = {"Select", "1 or less - Low value", "2 - Moderate value", "3 - High value", "4 - Exceptional value"};
	 String[] presentation = {"Select", "0 - Not mentioned", "1 - Likely to be unappealing", "2 - Likely to be mediocre", "3 - Likely to be interesting"};
	 String[] interest = {"Select", " 1 or less - No", "2 - Probably", "3 - Yes"};
	 /**
	  * Each stays null until its spinner reports a non-zero index; isValid needs all four set
	  * before a save.
	  */
	 Integer importanceSelected = null;
	 Integer educationSelected = null;
	 Integer presentationSelected = null;
	 Integer interestSelected = null;
	 String commentsTyped = null;
	 Database db;
	 /**
	  * Stays null only when the intent carries no extras at all.
	  */
	 Integer absId = null;
	 Abstract abs = null;


    /**
     * Builds a focusable, 400-pixel-wide popup listing the importance choices; tapping an item
     * logs the ids involved and dismisses the popup held in the popup field.
     */
    public PopupWindow popupWindow() 
    {
    	PopupWindow popupWindow = new PopupWindow(this);
    	ListView lv = new ListView(this);
    	lv.setAdapter(popupListAdapter(importance));
    	 lv.setBackgroundColor(Color.WHITE);
    	 lv.setOnItemClickListener(new AdapterView.OnItemClickListener() 
    	         {
    	             public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
    	             {
    	            	 Log.i("LOG", String.valueOf(parent.getId()));
    	            	 Log.i("LOG", String.valueOf(position));
    	            	 Log.i("LOG", String.valueOf(id));
    	            	 Log.i("LOG", String.valueOf(btnSave.getId()));
    	            	popup.dismiss();
    	             }
    	 });
       popupWindow.setFocusable(true);
       popupWindow.setWidth(400);
       popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
       popupWindow.setContentView(lv);
       return popupWindow;
    }

    /**
     * Each call creates a new black 15sp TextView rather than reusing convertView, and tags it
     * with the item's own text.
     */
    private ArrayAdapter<String> popupListAdapter(String[] names)
    {
    return new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names) {

    @Override
    public View getView(int position, View convertView, ViewGroup parent) 
    {
    String item = getItem(position);
    TextView tv = new TextView(EvaluationActivity.this);
    tv.setText(item);
    tv.setTag(item);
    tv.setTextSize(15);
    tv.setPadding(10, 10, 10, 10);
    tv.setTextColor(Color.BLACK);
    
    return tv;
    }

    };

    }
    
    
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_evaluation);
		// This instance serves the abstract lookup, the saves and the swipe navigation below.
		db = new Database(getApplicationContext());
		
		DatabaseManager.initializeInstance(new Database(getApplicationContext()));
		
		popup = popupWindow();
		
		// Bundle.getInt returns 0 for a missing key, so extras without "absId" still lead to a
		// lookup of id 0.
		Bundle b = getIntent().getExtras();
		if (b != null)
			absId = b.getInt("absId");
		
		if (absId != null)
			abs = db.getAbstract(absId);
		
		// When no abstract is found, none of the labels, spinners or the save button are set up.
		if (abs != null)
		{
			lblAbsNo = (TextView)findViewById(R.id.lblAbsNo);
			lblLevel = (TextView)findViewById(R.id.lblLevel);
			lblSection = (TextView)findViewById(R.id.lblSection);
			lblTitle = (TextView)findViewById(R.id.lblTitle);
			lblSynopsis = (TextView)findViewById(R.id.lblSynopsis);
			lblResume = (TextView)findViewById(R.id.lblResume);
			lblTopics = (TextView)findViewById(R.id.lblTopics);
			// The number label is the abstract's Type and No joined with no separator.
			lblAbsNo.setText(abs.Type + abs.No);
			lblLevel.setText(abs.Level);
			lblSection.setText(abs.Category);
			lblTitle.setText(abs.Title);
			lblSynopsis.setText(abs.Synopsis);
			lblResume.setText(abs.Resume);
			// Authors are stored separated by "*|*" and shown one per line.
			lblTopics.setText(abs.Authors.replace("*|*", "\n"));
			
			spinnerImportance = (Spinner)findViewById(R.id.spinnerImportance);
			// The listener is attached before setSelection, so the stored score's index reaches
			// onItemSelected and fills importanceSelected; an untouched spinner then saves its
			// previous mark again.
			spinnerImportance.setOnItemSelectedListener(this);
			ArrayAdapter<String> adapterImportance = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, importance);
			spinnerImportance.setAdapter(adapterImportance);
			// A stored M1 of 3 selects index 3, "3 - High importance"; a null M1 selects "Select".
			spinnerImportance.setSelection(getIndexFromScore(abs.M1, IMPORTANCE));
			
			spinnerEducation = (Spinner)findViewById(R.id.spinnerEducation);
			spinnerEducation.setOnItemSelectedListener(this);
			ArrayAdapter<String> adapterEducation = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, education);
			adapterEducation.setDropDownViewResource(android.R.layout.simple_list_item_1);
			spinnerEducation.setAdapter(adapterEducation);
			spinnerEducation.setSelection(getIndexFromScore(abs.M2, EDUCATION));

			spinnerPresentation = (Spinner)findViewById(R.id.spinnerPresentation);
			spinnerPresentation.setOnItemSelectedListener(this);
			ArrayAdapter<String> adapterPresentation = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, presentation);
			adapterPresentation.setDropDownViewResource(android.R.layout.simple_list_item_1);
			spinnerPresentation.setAdapter(adapterPresentation);
			// A stored M3 of 0 selects index 1, "0 - Not mentioned".
			spinnerPresentation.setSelection(getIndexFromScore(abs.M3, PRESENTATION));
			
			spinnerInterest = (Spinner)findViewById(R.id.spinnerInterest);
			spinnerInterest.setOnItemSelectedListener(this);
			ArrayAdapter<String> adapterInterest = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, interest);
			adapterInterest.setDropDownViewResource(android.R.layout.simple_list_item_1);
			spinnerInterest.setAdapter(adapterInterest);
			spinnerInterest.setSelection(getIndexFromScore(abs.M4, INTEREST));
			
			txtComments = (EditText)findViewById(R.id.txtComments);
			txtComments.setText(abs.Comments);
			
			btnSave = (Button)findViewById(R.id.btnSave);
			btnSave.setOnClickListener(new View.OnClickListener()
			{
	            @Override
	            public void onClick(View v) 
	            {
		    			if (isValid())
		    			{
		    				commentsTyped = txtComments.getText().toString();
		    				// Scores are stored under type "IC" for the abstract's Id, the key of
		    				// icmarks (ICID). The slot after interest is always passed as null.
		    				db.saveMark("IC", abs.Id, importanceSelected, educationSelected, presentationSelected, interestSelected, null, commentsTyped);
					        Toast toast = Toast.makeText(getApplicationContext(), "Saved", Toast.LENGTH_LONG);
					        toast.show(); 
			    		}
			    		else
					        Toast.makeText(getApplicationContext(), "Enter your scores", Toast.LENGTH_LONG).show();        
	            }
			});
		}
		scrollView = (ScrollView)findViewById(R.id.scrollView);
		// Right swipes request direction 0 and left swipes direction 1, both relative to the
		// current abstract's OrderBy.
		touchEval = new OnSwipeTouchListener(getApplicationContext()) {
				@Override
				public void onSwipeRight() {
					Abstract abNext = db.changeAbstract("IC", abs.OrderBy, 0);
					proceedToNextActivity(abNext);
				}

				@Override
				public void onSwipeLeft() {
					Abstract abPrev = db.changeAbstract("IC", abs.OrderBy, 1);
					proceedToNextActivity(abPrev);
				}
				
				@Override
				public void onSwipeTop() {
				}
				
				@Override
				public void onSwipeBottom() {
				}
			};
		scrollView.setOnTouchListener(touchEval);
		// Everything below reads fields of the loaded abstract.
		if (abs == null)
			return;
		// The highlight colour is used only for an IC abstract whose four marks are all stored;
		// any other abstract gets white.
		if (abs.Type.equals("IC") && abs.M1 != null && abs.M2 != null && abs.M3 != null && abs.M4 != null)
			scrollView.setBackgroundColor(getResources().getColor(R.color.bg_abstracts));
		else
			scrollView.setBackgroundColor(getResources().getColor(R.color.bg_white));
		TableRow rowICNo1 = (TableRow)findViewById(R.id.rowICNo1);
		TableRow rowICNo2 = (TableRow)findViewById(R.id.rowICNo2);
		// Levels other than these three leave both rows with their layout colour.
		if (abs.Level.equals("Basic"))
		{
			rowICNo1.setBackgroundColor(getResources().getColor(R.color.bg_ic_basic));
			rowICNo2.setBackgroundColor(getResources().getColor(R.color.bg_ic_basic));
		}
		else if (abs.Level.equals("Intermediate"))
		{
			rowICNo1.setBackgroundColor(getResources().getColor(R.color.bg_ic_intermediate));
			rowICNo2.setBackgroundColor(getResources().getColor(R.color.bg_ic_intermediate));
		}
		else if (abs.Level.equals("Advanced"))
		{
			rowICNo1.setBackgroundColor(getResources().getColor(R.color.bg_ic_advanced));
			rowICNo2.setBackgroundColor(getResources().getColor(R.color.bg_ic_advanced));
		}
	}

	/**
	 * A null neighbour does nothing; otherwise a new EvaluationActivity is started for its Id, and
	 * the current one stays on the back stack because it is not finished.
	 */
	private void proceedToNextActivity(Abstract abNext) {
		if (abNext != null)
		{
			try 
			{
				Intent intent = new Intent(getApplicationContext(), EvaluationActivity.class);
				intent.putExtra("absType", "IC");
				intent.putExtra("absId", abNext.Id);
				startActivity(intent);
			} catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
	}	
	
    /**
     * The event is passed to the views first so scrolling and taps still work, then fed to the
     * swipe gesture detector so swipes anywhere on screen are caught; the detector's result, not
     * super's, is returned.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) 
    {
        super.dispatchTouchEvent(ev);
        return touchEval.gestureDetector.onTouchEvent(ev);
    }

		/**
		 * Index 0 clears the matching score so that isValid blocks the save until a real choice is
		 * made.
		 */
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
		{
			if(parent.getId() == spinnerImportance.getId())
			{
				if (position != 0)
					importanceSelected = getScoreFromIndex(position, IMPORTANCE);
				else
					importanceSelected = null;
			}
			else if(parent.getId() == spinnerEducation.getId())
			{
				if (position != 0)
					educationSelected = getScoreFromIndex(position, EDUCATION);
				else
					educationSelected = null;
			}
			else if(parent.getId() == spinnerPresentation.getId())
			{
				if (position != 0)
					presentationSelected = getScoreFromIndex(position, PRESENTATION);
				else
					presentationSelected = null;
			}
			else if(parent.getId() == spinnerInterest.getId())
			{
				if (position != 0)
					interestSelected = getScoreFromIndex(position, INTEREST);
				else
					interestSelected = null;
			}
		}

		// Presentation scores start at 0, so its spinner index is shifted by one
		private Integer getScoreFromIndex(Integer position, String type) 
		{
			// Presentation index 1 gives score 0, and importance index 3 gives score 3.
			if (type == PRESENTATION)
				return position - 1;
			else
				return position;
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) 
		{
		}
		
		/**
		 * The comments text is optional; only the four scores are required.
		 */
		private boolean isValid()
		{
			if (importanceSelected == null ||
					interestSelected == null ||
					educationSelected == null ||
					presentationSelected == null)
				return false;
			else
				return true;
		}
		
		/**
		 * A null score maps to index 0, the "Select" entry; presentation score 2 maps to index 3.
		 */
		private Integer getIndexFromScore(Integer score, String type) 
		{
			if (score != null)
			{
				if (type == PRESENTATION)
					return score + 1;
				else
					return score;
			}
			else
				return 0;
		}
}
