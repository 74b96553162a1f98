/*
 * Shows the same sliding side menu as the other static screens, plus a list built by
 * CustomMemberListview. onCreate reads the "Menu" extra and sets the screen title from it. For
 * Speakers, ConfLOC and Winner2017 it also sets a listType of Guest, LOC or Winner, which goes to
 * the adapter with memberlst; other keys leave listType empty. The home button and the panel
 * listener rotate the home icon to track whether the pane is open.
 */
package com.zenrivik.apos;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SlidingPaneLayout;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class StaticMemberActivity extends Activity {

	MySlidingPanelLayout mSlidingPanel;
	ListView mMenuList, listView;
	ImageView appImage;
	CustomSliderMenuListAdapter adapter;
	TextView TitleText;
	/**
	 * Empty by default so the equals checks match no branch when the intent carries no extras.
	 */
	String menu = "";
	/**
	 * Passed to the list adapter. It stays empty unless one of three menu keys sets it.
	 */
	String listType="";
	ArrayList<MemberList> memberlst;
	ArrayList<IconData> iconlst = new ArrayList<IconData>();
	private ActionBar actionBar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_static_member);
		mSlidingPanel = (MySlidingPanelLayout) findViewById(R.id.SlidingPanel);
		mMenuList = (ListView) findViewById(R.id.MenuList);
		appImage = (ImageView) findViewById(android.R.id.home);
		TitleText = (TextView) findViewById(android.R.id.title);
		
		iconlst = new SliderMenuData().GetSliderMenuData();
		 adapter = new CustomSliderMenuListAdapter(StaticMemberActivity.this, iconlst);
			
		mMenuList.setAdapter(adapter);
		mSlidingPanel.setPanelSlideListener(panelListener);
		mSlidingPanel.setParallaxDistance(200);
		
		actionBar=getActionBar();
		 actionBar.setIcon(R.drawable.menu);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		mMenuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				SliderMenuData Sli = new SliderMenuData();
				// MovePage gets the shared icon list and the clicked position. The pane then
				// closes 100 ms later through a Handler created on the main thread.
				Sli.MovePage(iconlst, position, StaticMemberActivity.this);
				
				final Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
				  @Override
				  public void run() {
					  mSlidingPanel.closePane();
				  }
				}, 100);
				
			}
		});
		
		memberlst = new ArrayList<MemberList>();

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			menu = extras.getString("Menu");
		}
		// The key Winner matches a branch that sets neither title nor listType, so the screen
		// keeps its default title. Winner2017 is a separate key with its own branch.
		if (menu.equals("OB")) {
			setTitle("Office Bearers");
		} else if (menu.equals("GC")) {
			setTitle("Governing Council");
		} else if (menu.equals("MC")) {
			setTitle("Managing Committee");
		} else if (menu.equals("OBSC")) {
			setTitle("Office Bearers Sub-Committee");
		} else if (menu.equals("SCTeam")) {
			setTitle("Scientific Committee - Team");
		} else if (menu.equals("ARCTeam")) {
			setTitle("Team ARC");
		} else if (menu.equals("Speakers")) {
			setTitle("Guest Speakers");
			listType="Guest";
		} else if (menu.equals("Winner")){
			
		}else if(menu.equals("SCBestStatePapers")){
			setTitle("Best State Papers");
			}
		
		else if(menu.equals("ConfLOC")) {
			listType="LOC";
			setTitle("Local Organising Committee");
		}
		
		else if(menu.equals("Winner2017")) {
			listType="Winner";
			setTitle("AIOC 2017 Award Winners");
		}
		// Built after the title branches, so listType holds its final value. This local adapter is
		// distinct from the side menu adapter held in the adapter field.
		CustomMemberListview adapter = new CustomMemberListview(
				StaticMemberActivity.this, memberlst,listType);

		listView = (ListView) findViewById(R.id.list);
		listView.setAdapter(adapter);
	}
	/**
	 * As a field initializer, this listener exists before onCreate registers it.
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
		
        int id = item.getItemId();

        switch (id) {
        case android.R.id.home:
        	// The home button toggles the pane and sets the icon angle at once. The listener sets
        	// the same angle when the pane settles.
        	if(mSlidingPanel.isOpen()) {
        		appImage.animate().rotation(0);
        		mSlidingPanel.closePane();
        	} 
        	else {
        		appImage.animate().rotation(90);
            	mSlidingPanel.openPane();
            }
        }
        
        return super.onOptionsItemSelected(item);
    }

}
