/*
 * Shows one abstract record from the local database on a detail screen that also has a sliding
 * side menu. onCreate binds the views, wires the panel and menu list, reads the launching intent's
 * extras and calls LoadData. LoadData fetches a record by abs_id and order_by and copies the
 * result into the abs, order_by and abs_id fields. The Next, Previous and agenda handlers then
 * read those same fields. Paging happens only while MyApplication.G_lastShown still equals the
 * lastShown extra; otherwise either button closes the screen.
 */
package com.zenrivik.apos;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SlidingPaneLayout;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class ViewAbstractActivity extends Activity {
	
	ListView mMenuList;
	MySlidingPanelLayout mSlidingPanel;
	ImageView appImage;
	CustomSliderMenuListAdapter adapterMenu;
	TextView TitleText;
	
	private ActionBar actionBar;

	private Menu menu;
	
	Integer abs_id = null;
	/**
	 * Position of the shown record in the browse order. It is passed to db.getAbstract and is
	 * overwritten from every successfully loaded record. It starts at -1 before the first load.
	 */
	Integer order_by = -1;
	String absNoStr = null;
	String Type = null;
	
	/**
	 * Record currently on screen. It is replaced only when a lookup returns a record with a
	 * positive abs_id, so a failed lookup leaves the previous record and its labels in place.
	 */
	Abstract_v1 abs = null;
	
	Intent nextActivity = null;
	
	private TextView lblTitle;
	private TextView lblSection;
	private TextView lblChiefAuthor;
	private TextView lblChiefInstructor;
	
	private TextView lblCoInstructor;
	private TextView lblCIAuthorType;
	private TextView lblCOAuthorType;
	
	private TextView lblDate;
	private TextView lblTopics;
	private TextView lblSynopsis;
	
	private TableRow trlblSection;
	private TableRow trlblCIAuthor;
	private TableRow trlblCOAAuthor;
	private TableRow trlblSynopsis;
	private TableRow trlblCAuthor;
	
	private TableRow trValSection;
	private TableRow trValCIAuthor;
	private TableRow trValCOAAuthor;
	private TableRow trValSynopsis;
	private TableRow trValCAuthor;

	private TableRow trEndSection;
	private TableRow trEndCIAuthor;
	private TableRow trEndCOAAuthor;
	private TableRow trEndSynopsis;
	private TableRow trEndCAuthor;
	/**
	 * Marker from the launching intent. The button handlers compare it with
	 * MyApplication.G_lastShown to decide between paging and finishing.
	 */
	String lastShown;
	private Button btnNext;
	private Button btnPrevious;
	
	Database_v1 db;
	
	Helper helper = new Helper();
	
	ArrayList<IconData> iconlst = new ArrayList<IconData>();
	
	/**
	 * Keeps the action-bar icon's rotation in step with the pane, including when the user drags
	 * it: 90 degrees when open, 0 when closed.
	 */
	SlidingPaneLayout.PanelSlideListener panelListener =
			  new SlidingPaneLayout.PanelSlideListener()
			  {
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
        setContentView(R.layout.activity_view_abstract);
  
 
        lblDate = (TextView)findViewById(R.id.lblDate);
        
        lblTitle = (TextView)findViewById(R.id.lblTitle);
        lblSection = (TextView)findViewById(R.id.lblSection);
    	
        lblChiefAuthor = (TextView)findViewById(R.id.lblChiefAuthor);
    	lblChiefInstructor = (TextView)findViewById(R.id.lblChiefInstructor);
    	lblCoInstructor = (TextView)findViewById(R.id.lblCoInstructor);
    	lblCIAuthorType = (TextView)findViewById(R.id.lblCIAuthorType);
        lblCOAuthorType = (TextView)findViewById(R.id.lblCOAuthorType);
    	lblSynopsis = (TextView)findViewById(R.id.lblSynopsis);
    	
        trlblSection = (TableRow)this.findViewById(R.id.trlblSection);
        trValSection = (TableRow)this.findViewById(R.id.trValSection);
        trEndSection = (TableRow)this.findViewById(R.id.trEndSection);
        
        trlblCIAuthor = (TableRow)this.findViewById(R.id.trlblCIAuthor);
        trValCIAuthor = (TableRow)this.findViewById(R.id.trValCIAuthor);
         trEndCIAuthor = (TableRow)this.findViewById(R.id.trEndCIAuthor);
         
        trlblCOAAuthor = (TableRow)this.findViewById(R.id.trlblCOAAuthor);
         trValCOAAuthor = (TableRow)this.findViewById(R.id.trValCOAAuthor);
         trEndCOAAuthor = (TableRow)this.findViewById(R.id.trEndCOAAuthor);
        
         trlblSynopsis = (TableRow)this.findViewById(R.id.trlblSynopsis);
         trValSynopsis = (TableRow)this.findViewById(R.id.trValSynopsis);
         trEndSynopsis = (TableRow)this.findViewById(R.id.trEndSynopsis);
                
         trlblCAuthor= (TableRow)this.findViewById(R.id.trlblCAuthor);
         trValCAuthor= (TableRow)this.findViewById(R.id.trValCAuthor);
         trEndCAuthor= (TableRow)this.findViewById(R.id.trEndCAuthor);
         
         btnNext= (Button)findViewById(R.id.btnNext);
         btnPrevious= (Button)findViewById(R.id.btnPrevious);
		 
		 mSlidingPanel = (MySlidingPanelLayout) findViewById(R.id.SlidingPanel);
		 mMenuList = (ListView) findViewById(R.id.MenuList);
		 
		 // The action-bar home icon and title are looked up by framework ids so the pane listener
		 // and the home handler can animate the icon.
		 appImage = (ImageView) findViewById(android.R.id.home);
		 TitleText = (TextView) findViewById(android.R.id.title);
		 
		 //get slider menu icons and adapt to menu
		 iconlst = new SliderMenuData().GetSliderMenuData();
		 adapterMenu = new CustomSliderMenuListAdapter(this, iconlst);
		 
		
		 mMenuList.setAdapter(adapterMenu);
		 mSlidingPanel.setPanelSlideListener(panelListener);
		 mSlidingPanel.setParallaxDistance(200);
		 actionBar = getActionBar();
		 actionBar.setIcon(R.drawable.menu);
		 actionBar.setDisplayShowHomeEnabled(true);
		 actionBar.setHomeButtonEnabled(true);
		 
		 
        // Navigation is delegated to SliderMenuData.MovePage using the tapped position in iconlst.
        // The pane is closed 100 ms later through a Handler posted on the UI thread.
        mMenuList.setOnItemClickListener(new ListView.OnItemClickListener()
        {
  	    @Override
  	    public void onItemClick(AdapterView parent, View view, int position, long id)
  	    {
  	    	SliderMenuData data = new SliderMenuData();
  	  	    data.MovePage(iconlst, position, ViewAbstractActivity.this);
  	     
  	    	 new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						mSlidingPanel.closePane();
					}
				}, 100);
  	    }
  	    
  	   });

      // Two separate Database_v1 instances are built: db serves this screen's queries and agenda
      // updates, and the other is handed to DatabaseManager.
      db = new Database_v1(getApplicationContext());
      //init Db manager
      DatabaseManager. initializeInstance(new Database_v1(getApplicationContext()));

        
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
        	// Bundle.getInt returns 0 when "abs_id" is absent. LoadData then skips the lookup
        	// because it only queries for ids above 0.
        	abs_id = extras.getInt("abs_id");
        	absNoStr  = extras.getString("AbsNo");
        	lastShown = extras.getString("lastShown");
        	
        }
                
                
        LoadData();
        
        // Next reloads with the current order_by and abs_id left unchanged. If the global
        // G_lastShown no longer matches lastShown, the activity finishes instead.
        btnNext.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (MyApplication.G_lastShown.equals(lastShown)){
					LoadData();
				}
				else{

					finish();
				}

			}
		});
        
        btnPrevious.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				Log.i("Order by ",order_by.toString());
				// Previous subtracts 2 from order_by before reloading; for example, 5 becomes 3.
				// When order_by is 1 or less, the tap does nothing. A lastShown mismatch finishes
				// the activity, as Next does.
				if (MyApplication.G_lastShown.equals(lastShown))
				{
					if (order_by > 1)
					{
						order_by -= 2;
						Log.i("Order by minus ",order_by.toString());
						LoadData();
						UpdateOptionMenu();
					}

				}
				else{

					finish();
				}

			}
		});
    }

    public void UpdateOptionMenu(){
    	if (menu != null)
		{
    	int chk = 0;
    	if (abs.is_in_agenda != null)
    		if (abs.is_in_agenda == 1)
    			chk = 1;
		
		chk =0;
		if (abs.can_delete_agenda != null)
			if (abs.can_delete_agenda == 1)
			    chk=1;
		}
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        
        // The agenda action sends -1 to remove a record already in the agenda (is_in_agenda == 1)
        // and 1 otherwise. It then flips the local flag to match, so the next tap reverses the
        // change without reloading.
        if (id == R.id.action_agenda) {
        	db.addToAgenda(abs.abs_id, ((abs.is_in_agenda != null && abs.is_in_agenda == 1) ? -1 : 1));
        	
        	if (abs.is_in_agenda != null && abs.is_in_agenda == 1)
        	{
				Toast.makeText(getApplicationContext(), "Removed from agenda", Toast.LENGTH_LONG).show();
				abs.is_in_agenda = -1;
        	}
        	else
        	{
        		Toast.makeText(getApplicationContext(), "Added to agenda", Toast.LENGTH_LONG).show();
        		abs.is_in_agenda = 1;
        	}
        	
          return true;
        }
        	
        else if (id == android.R.id.home) {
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

    
     
    public void LoadData()
    {
    	 Abstract_v1 abs_temp = null;
         // A lookup runs only for a positive abs_id. A null or zero id leaves abs_temp null, and
         // the whole display block is skipped.
         if (abs_id > 0){
        	 abs_temp = db.getAbstract(abs_id,order_by);
         }
         
                   nextActivity = new Intent(getApplicationContext(), FeedbackActivity.class);

      // All display updates are inside this guard, so labels change only when a valid record
      // arrives.
      if (abs_temp !=null && abs_temp.abs_id != null && abs_temp.abs_id > 0)
      {
    	 abs = abs_temp;
    	 order_by = abs.order_by; //keep order so next and previous move relative to it
    	 Log.i("Order by set",order_by.toString());
    	 abs_id = abs.abs_id;
    	 UpdateOptionMenu();
     
         if (abs.start_by == null)
         {
       	  lblDate.setVisibility(View.GONE);
         }
         else 
         {
         lblDate.setVisibility(View.VISIBLE);
        	
   	      // The date comes from start_by, and the times from start_by and end_by, all parsed as
   	      // "yyyy-MM-dd HH:mm:ss". Times are appended only when neither is "00:00", which is
   	      // treated as "no time". For example, 09:30 and 10:15 give "<date> / 09:30 - 10:15". The
   	      // grid name is added only if it is present and not the text "NULL". The hall is always
   	      // appended, and the whole string is upper-cased.
   	      String sDate = helper.stringToStringDate(abs.start_by, "yyyy-MM-dd HH:mm:ss", "dd/MMM/yyyy");
   	      String startFM = helper.stringToStringDate(abs.start_by, "yyyy-MM-dd HH:mm:ss", "HH:mm");
   	      String endFM = helper.stringToStringDate(abs.end_by, "yyyy-MM-dd HH:mm:ss", "HH:mm");
   	      
   	      if (startFM != null && endFM != null)
   	      {
   	    	  if (!startFM.equals("00:00") && !endFM.equals("00:00"))
   	    		  sDate = sDate +" / " + startFM + " - " + endFM;
   	      }
   	      if (abs.name_in_grid != null && !abs.name_in_grid.trim().toUpperCase().equals("NULL") &&  !abs.name_in_grid.isEmpty())
   	    	  sDate = sDate + " / " + abs.name_in_grid;
   	     
   	      sDate = sDate + " / " + abs.hall;
   	      
         lblDate.setText(sDate.toUpperCase());
         }
         
         // For type "GP", the authors text is shown as judges and authors is cleared. The
         // co-author rows are then hidden further down.
         if (abs.abs_type.equals("GP"))
         {
        	
        	 abs.judges = abs.authors;
        	 abs.authors = null;
        	
         }
         // The text "NULL" in any letter case counts as no judges. In that case the three judge
         // rows are hidden.
         if (abs.judges != null && !abs.judges.toUpperCase().equals("NULL"))
         {
        	 ((TableRow)findViewById(R.id.rowJudgesNo1)).setVisibility(View.VISIBLE);
        	 ((TableRow)findViewById(R.id.rowJudgesNo2)).setVisibility(View.VISIBLE);
        	 ((TableRow)findViewById(R.id.rowJudgesNo3)).setVisibility(View.VISIBLE);
        	 
        	 
        	 TextView lblJudges =(TextView)findViewById(R.id.lblJudges);
        	
        	 String jg = "";
        	
        	
        	 // The text is split on the literal "$|$", and every odd-indexed part is wrapped in
        	 // red. The "*|*" markers are then turned into line breaks. For example, "Chair:
        	 // $|$X$|$*|*Member: $|$Y" gives "Chair: " + red X + a break + "Member: " + red Y.
        	 String[] judges = abs.judges.split("\\$\\|\\$");
        	 
        	 // every second part is highlighted in red
        	 int x=0;
        	 for (String judge : judges) {
        		 if (x % 2 == 0)
        		  jg = jg + judge;
        		 else 
        			  jg = jg + "<font color='#CC0000'>" + judge + "</font>";
        		
        		 x++;
        	 }
        	 jg = jg.replace("*|*","<br />");
        	lblJudges.setText(Html.fromHtml(jg));
             
         } else
         {
        	 ((TableRow)findViewById(R.id.rowJudgesNo1)).setVisibility(View.GONE);
        	 ((TableRow)findViewById(R.id.rowJudgesNo2)).setVisibility(View.GONE);
        	 ((TableRow)findViewById(R.id.rowJudgesNo3)).setVisibility(View.GONE);
         }
         
         // A positive abs_no is prefixed with the type code; for example, type "FP" and number 12
         // give "FP12 - " followed by the title. Otherwise only the title is shown.
         if (abs.abs_no != null && abs.abs_no > 0)
        	 lblTitle.setText(abs.abs_type + abs.abs_no + " - " + abs.title);
	     else
	     	 lblTitle.setText(abs.title);
         
      
        // Each section has a label row, a value row and an end row, and the three are always shown
        // or hidden together.
        if (abs.category != null && !abs.category.trim().toUpperCase().equals("NULL"))
        {
        	lblSection.setText (abs.category);
        	
        	  	trlblSection.setVisibility(View.VISIBLE);
        	  	trValSection.setVisibility(View.VISIBLE);
        	  	trEndSection.setVisibility(View.VISIBLE);
        }
        else
         {
              	lblSection.setText("-");
        	    trlblSection.setVisibility(View.GONE);
    	        trValSection.setVisibility(View.GONE);
    	        trEndSection.setVisibility(View.GONE);
         }
        
    	// The chief author section exists only for types FP, EP, PP and VT. For those types it
    	// stays visible with "-" when the name is missing or "NULL".
    	if (abs.abs_type.equals("FP") || abs.abs_type.equals("EP") || abs.abs_type.equals("PP")  || abs.abs_type.equals("VT") )
    	{
    		if (abs.ci_ca_user_name != null && !abs.ci_ca_user_name.trim().toUpperCase().equals("NULL"))
        	{
    			lblChiefAuthor.setText( abs.ci_ca_user_name);
        	}
    		else
    		{
    			lblChiefAuthor.setText( "-");
    		}
    		
    		trlblCAuthor.setVisibility(View.VISIBLE);
            trValCAuthor.setVisibility(View.VISIBLE);
            trEndCAuthor.setVisibility(View.VISIBLE);
    	}
    	else
    	{
    		trlblCAuthor.setVisibility(View.GONE);
            trValCAuthor.setVisibility(View.GONE);
            trEndCAuthor.setVisibility(View.GONE);
    	}
        
        // Type "IC" relabels the two people sections as instructors; every other type uses author
        // wording.
        if (abs.abs_type.equals("IC"))
        {
          lblCIAuthorType.setText("Chief Instructor");
          
          lblCOAuthorType.setText("Co Instructor(s)");
        }
        else
        {
        	lblCIAuthorType.setText("Presenting Author");
            lblCOAuthorType.setText("Co Author(s)");
        }
        
        
        
        // The presenting author or chief instructor section is hidden when the name is null or
        // "NULL". The label is still reset to "-" so it does not keep the previous record's name.
        if (abs.pa_user_name != null && !abs.pa_user_name.trim().toUpperCase().equals("NULL"))
        	{
        		lblChiefInstructor.setText(abs.pa_user_name);
	   		     trlblCIAuthor.setVisibility(View.VISIBLE);
	             trValCIAuthor.setVisibility(View.VISIBLE);
	             trEndCIAuthor.setVisibility(View.VISIBLE);
        	}
        	else
        	{
        		
        		trlblCIAuthor.setVisibility(View.GONE);
	            trValCIAuthor.setVisibility(View.GONE);
	            trEndCIAuthor.setVisibility(View.GONE);
	            lblChiefInstructor.setText("-");
        	}
        	
        
        // The co-authors get the same "$|$" red highlighting and "*|*" line-break formatting as
        // the judges.
        if (abs.authors != null && !abs.authors.trim().trim().toUpperCase().equals("NULL"))
        	{
        	  trlblCOAAuthor.setVisibility(View.VISIBLE);
	          trValCOAAuthor.setVisibility(View.VISIBLE);
	          trEndCOAAuthor.setVisibility(View.VISIBLE);
	          
	          String jg = "";
	        	
	            	
	        	 String[] authors = abs.authors.split("\\$\\|\\$");
	        	 
	        	 // every second part is highlighted in red
	        	 int x=0;
	        	for (String auth : authors) {
	        		 if (x % 2 == 0)
	        		  jg = jg + auth;
	        		 else 
	        			  jg = jg + "<font color='#CC0000'>" + auth + "</font>";
	        		
	        		 x++;
	        	}
	        	
	        	
	        	jg = jg.replace("*|*","<br />");
	        	lblCoInstructor.setText(Html.fromHtml(jg));
        	}
        	else
        	{
        		lblCoInstructor.setText("-");
        		trlblCOAAuthor.setVisibility(View.GONE);
	            trValCOAAuthor.setVisibility(View.GONE);
	            trEndCOAAuthor.setVisibility(View.GONE);
        	}
        
        // The synopsis is shown only when it is non-null, non-empty and not "NULL". In the hidden
        // case the label keeps its previous text, but its rows are gone.
        if (abs.synopsis != null && !abs.synopsis.isEmpty() && !abs.synopsis.trim().toUpperCase().equals("NULL"))
        {
	    		lblSynopsis.setText(abs.synopsis);
	        	trlblSynopsis.setVisibility(View.VISIBLE);
	            trValSynopsis.setVisibility(View.VISIBLE);
	            trEndSynopsis.setVisibility(View.VISIBLE);
	    	  
    		}
    	else
    	{
    		trlblSynopsis.setVisibility(View.GONE);
            trValSynopsis.setVisibility(View.GONE);
            trEndSynopsis.setVisibility(View.GONE);
    	}
        
      }
    	}	
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
   
    
 }
