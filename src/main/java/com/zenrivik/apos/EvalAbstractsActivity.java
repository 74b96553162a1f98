/*
 * Lists abstracts of one type that are due for evaluation and opens an evaluation screen for the
 * tapped one, beside a sliding side menu. onCreate wires the menu, reads absType from the intent
 * and prepares the next activity. It then calls load_data, which queries Database_v1 and binds a
 * new CustomEvalAbstractListAdapter. onResume reloads the list after the first resume, and a
 * returned result with isCompleted set closes this screen.
 */
package com.zenrivik.apos;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SlidingPaneLayout;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class EvalAbstractsActivity extends Activity
{
    Database_v1 db;
    CustomEvalAbstractListAdapter adapter;
    ArrayList<Abstract_v1> abstractList, abstractListTemp;
    ListView listView;
    String absType = null;
    Intent nextActivity = null;
    MySlidingPanelLayout mSlidingPanel;
    ListView mMenuList;
    CustomSliderMenuListAdapter adapterMenu;
    ArrayList<IconData> iconlst = new ArrayList<IconData>();

    TextView TitleText;
    ImageView appImage;
    private ActionBar actionBar;
    private boolean shouldExecuteOnResume;

    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eval_abstracts);
        
        db=new Database_v1(getApplicationContext());
        DatabaseManager.initializeInstance(new Database_v1(getApplicationContext()));
        
        mSlidingPanel = (MySlidingPanelLayout)findViewById(R.id.SlidingPanel);
        mMenuList = (ListView) findViewById(R.id.MenuList);
        appImage = (ImageView) findViewById(android.R.id.home);
        TitleText  = (TextView)findViewById(android.R.id.title);
        
        iconlst = new SliderMenuData().GetSliderMenuData();
        
        adapterMenu = new CustomSliderMenuListAdapter(this, iconlst);
        
        mMenuList.setAdapter(adapterMenu);
        
        mSlidingPanel.setPanelSlideListener(panelListener);
        mSlidingPanel.setParallaxDistance(200);
        
        actionBar = getActionBar();
        
        actionBar.setIcon(R.drawable.menu);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        
        
        mMenuList.setOnItemClickListener(new AdapterView.OnItemClickListener() 
	     {
	    	 @Override
	    	 public void onItemClick(AdapterView<?> parent, View view, int position,long id) 
	    	 {
	    		 // SliderMenuData.MovePage handles the tapped entry, and the pane is closed 100 ms
	    		 // later through a Handler on the main thread.
	    		 new SliderMenuData().MovePage(iconlst,position,EvalAbstractsActivity.this);
	    		 
	    		 new Handler().postDelayed(new Runnable() {
				        @Override
				        public void run() {
				        	mSlidingPanel.closePane();
				        }
				    }, 100);
	           }
	     });
        
        Bundle extras = getIntent().getExtras();
        if(extras != null)
        {
        	absType = extras.getString("absType");
        }
        
        // Only "IC" prepares nextActivity, bound to EvaluationICActivity with absType attached,
        // and titles the screen "Instruction Course".
        if(absType.equals("IC"))
        {
        	nextActivity = new Intent(this.getApplicationContext(),EvaluationICActivity.class);
        	nextActivity.putExtra("absType", absType);
        	setTitle("Instruction Course");
        }
        
        // load_data must run before the listener below, because it is what assigns listView.
        load_data();
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
     	{
     		@Override
     		public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
     		{
     			final Abstract_v1 item = (Abstract_v1) listView.getItemAtPosition(position);
     			
     			try
     			{
     				// The same Intent is reused, so each click overwrites absId before starting it
     				// with request code 1, which onActivityResult matches.
     				nextActivity.putExtra("absId", item.abs_id);
     				startActivityForResult(nextActivity,1);
     			}
     			catch(Exception e)
     			{
     				e.printStackTrace();
     			}
     		}
     	});
    }
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
    	super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1) 
		{
     			if(resultCode == RESULT_OK)
     			{
     				Bundle extras = data.getExtras();
     		        if(extras != null)
     		        {
     		        	// getBoolean yields false when the key is absent, so only an explicit true
     		        	// from the evaluation screen finishes this activity.
     		        	Boolean isCompleted = extras.getBoolean("isCompleted");
     		        	if(isCompleted)
     		        		finish();
     		        	
     		        }
     			}
     			if (resultCode == RESULT_CANCELED) 
     			{
     				System.out.println("RESULT CANCELLED");
     			}
     	}
	}
    
    
    public void load_data()
    {
    	// Fetches abstracts of absType in ListEvaluation mode, with false as the third argument,
    	// and logs how many came back.
    	abstractList = db.getAbstracts(absType, MyApplication.Abstracts_type.ListEvaluation,false);
    	Log.i("LOG-DATA", Integer.toString(abstractList.size()));
		listView = (ListView) findViewById(R.id.listView);
   	    // A new adapter replaces the old one on every call, so each reload shows the database as
   	    // it is now.
   	    adapter = new CustomEvalAbstractListAdapter(this, abstractList);
   	    listView.setAdapter(adapter);
    	
    }
    
    
    
    @Override
	public void onResume() 
	{
		super.onResume();
		// Skip the reload on the first resume, which follows onCreate
		if (shouldExecuteOnResume) 
		{
			load_data();
		} 
		else 
		{
			shouldExecuteOnResume = true;
		}
		
	}
    
    
    SlidingPaneLayout.PanelSlideListener panelListener = new SlidingPaneLayout.PanelSlideListener()
    {
     
     @Override
     public void onPanelSlide(View panel, float slideOffset) 
     {
     }

     @Override
     public void onPanelOpened(View panel) 
     {
     	// The home icon turns to 90 degrees while the menu is open and back to 0 when it closes,
     	// matching the rotations in onOptionsItemSelected.
     	appImage.animate().rotation(90);
     }

     @Override
     public void onPanelClosed(View panel) 
     {
     	appImage.animate().rotation(0);
     	
     }
 	};
 	
 	@Override
 	public boolean onOptionsItemSelected(MenuItem item) {
 		int id = item.getItemId();
 		// The home button opens or closes the pane according to its current state and rotates the
 		// icon directly; other items go straight to the superclass.
 		if(id == android.R.id.home)
 		{
 			if(mSlidingPanel.isOpen())
 			{
 				appImage.animate().rotation(0);
 				mSlidingPanel.closePane();
 			}
 			else
 			{ 
 				appImage.animate().rotation(90);
 				mSlidingPanel.openPane();
 			}
 
 		}

 		return super.onOptionsItemSelected(item); 
 	}
}
