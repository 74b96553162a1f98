/*
 * Builds a screen with a sliding side menu and a main list whose rows depend on the "Menu" extra
 * of the starting intent. onCreate fills menulst once from that key and sets the title. The row
 * click handler later reads the same list by position and starts the activity picked by the row's
 * call keyword or, if no keyword matches, by its id. The side menu rows come from SliderMenuData
 * and navigate through its MovePage method. The panel listener and the home button together keep
 * the home icon at 90 degrees while the pane is open and at 0 while it is closed.
 */
package com.zenrivik.apos;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

public class StaticListviewActivity extends Activity {

	MySlidingPanelLayout mSlidingPanel;
	ListView mMenuList,listView;
	ImageView appImage;
	CustomSliderMenuListAdapter adapter;
	TextView TitleText;
	Context context;
	/**
	 * Defaults to the empty string so the equals checks below match no branch when the intent
	 * carries no extras.
	 */
	String menu = "";
	/**
	 * Rows of the main list, filled only in onCreate and indexed by the click position, so their
	 * order here is their order on screen.
	 */
	ArrayList<MenuList> menulst = new ArrayList<MenuList>();
	ArrayList<IconData> iconlst = new ArrayList<IconData>();
	private ActionBar actionBar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_static_listview);
		mSlidingPanel = (MySlidingPanelLayout)findViewById(R.id.SlidingPanel);
		mMenuList= (ListView)findViewById(R.id.MenuList);
		appImage = (ImageView)findViewById(android.R.id.home);
		TitleText  = (TextView)findViewById(android.R.id.title);
		
		// The same icon list feeds both the side menu adapter and MovePage, so a clicked side menu
		// position indexes the same entry in both.
		iconlst = new SliderMenuData().GetSliderMenuData();
		 adapter = new CustomSliderMenuListAdapter(StaticListviewActivity.this, iconlst);
			
		mMenuList.setAdapter(adapter);
		// panelListener is a field initializer, so it already exists when onCreate registers it
		// here.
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
				// MovePage gets the shared icon list and the clicked position. The Handler below
				// is created on the main thread, so closePane runs there 100 ms after this
				// navigation call has returned.
				Sli.MovePage(iconlst, position, StaticListviewActivity.this);
				
				final Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
				  @Override
				  public void run() {
					  mSlidingPanel.closePane();
				  }
				}, 100);
				
			}
		});
		
		listView = (ListView) findViewById(R.id.list);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			menu = extras.getString("Menu");
		}
		
		// About rows mix local asset pages, opened through callStatic, and online documents,
		// opened through callWeb.
		if(menu.equals("About")) {
			setTitle("About");
			menulst.add(new MenuList("About APOS", "about",
					"callStatic","",null,"file:///android_asset/html/2019/about_society.html"));
			menulst.add(new MenuList("APOS Constitution", "constitution",
					"callWeb","",null,"http://www.society.example/wp-content/uploads/2018/08/Constitution.pdf"));
			menulst.add(new MenuList("Registration Certificate", "regist_cert",
					"callStatic", "", null,"file:///android_asset/html/2019/registration-certificate.html"));
			menulst.add(new MenuList("Team APOS", "team_apos",
					"callStatic","",null,"file:///android_asset/html/2019/team_apos.html"));
			menulst.add(new MenuList("Awards", "Awards",
					"callStatic","",null,"file:///android_asset/html/2019/awards.html"));
			menulst.add(new MenuList("Affiliations", "affiliations",
					"callStatic","",null,"file:///android_asset/html/2019/affiliations.html"));
			menulst.add(new MenuList("GB Agenda @ Eye Fest 2019 ", "gb_agenda_2019",
					"callWeb","",null,"https://www.society.example/wp-content/uploads/2019/09/GB-Agenda-@-Eye-Fest-2019.pdf"));
			menulst.add(new MenuList(" MC Agenda @ Eye Fest 2019", "mc_agenda_2019",
					"callWeb","",null,"https://www.society.example/wp-content/uploads/2019/09/MC-Agenda-@-Eye-Fest-2019.pdf"));
			menulst.add(new MenuList("EC Minutes - Vijayawada 16,June 2019 ", "ec_2019",
					"callWeb","",null,"https://www.society.example/wp-content/uploads/2019/09/EC-MINUTES-VIJAYAWADA.-16.June_.2019.pdf"));
			menulst.add(new MenuList("EC Minutes - Rajahamundry 03,Jan 2019", "ec_rajahamundry",
					"callWeb","",null,"https://www.society.example/wp-content/uploads/2019/09/EC-MINUTES-RAJAHAMUNDRY.-03.Jan_.2019.pdf"));
		}
		
		// This test is not chained to the About check, but the keys differ, so at most one branch
		// of the whole series adds rows.
		if(menu.equals("sp")) {
			setTitle("Scientific Committee");
						
			menulst.add(new MenuList("From The President's Desk", "president_desk",
					"callStatic", "", null,null));

			menulst.add(new MenuList(
					"From The Secretary’s Desk",
					"secretary_desk", "callStatic", "", null,null));
			
			menulst.add(new MenuList("Academics & Research", "academics",
					"callStatic","",null,null));
			
			menulst.add(new MenuList("Scientific Committee", "sci_com",
					"callStatic","",null,null));
			menulst.add(new MenuList("Publications", "publish",
					"callStatic","",null,null));
		}
		
		else if(menu.equals("SciCom")) {
			// SciCom, ARC and Conf only set a title and add no rows, so the list stays empty for
			// them.
			setTitle("Scientific Committee");
		}
		
		else if(menu.equals("selected_abstracts")) {
			setTitle("Selected Abstracts");
			
			// These rows use the keyword call, which matches none of the call tests in the click
			// handler. Their ids IC, FP, GP, EP and VT route them to ProgramSheet instead.
			menulst.add(new MenuList("Instruction Courses", "IC",
					"call", "", null,null));
			
			menulst.add(new MenuList("Free Papers", "FP",
					"call", "", null,null));
			
			menulst.add(new MenuList("Special Sessions", "GP",
					"call", "", null,null));
			
			menulst.add(new MenuList("E-posters", "EP",
					"call", "", null,null));
			
			menulst.add(new MenuList("Videos", "VT",
					"call", "", null,null));
		}
		
		else if(menu.equals("ARC")) {
			setTitle("ARC");
		}
		
		else if(menu.equals("conferences")) {
			setTitle("Eye Fest 2019");
			
			menulst.add(new MenuList("Online Registration Form", "conregfom",
					"callWeb", "", null, "http://qreg.society.example/delegate"));
			
			menulst.add(new MenuList("Eye Fest 2019 Brochure", "eyefest",
					"callWeb", "", null, "http://www.society.example/wp-content/uploads/2019/04/eye_fest_2019.pdf"));
			
			menulst.add(new MenuList("Scientific Program", "ps",
					"callWeb", "", null, "https://www.society.example/wp-content/uploads/2019/09/program-schedule.pdf"));
			
			menulst.add(new MenuList("Program Book", "p_book",
					"callWeb", "", null, "https://www.society.example/wp-content/uploads/2019/09/program-book-2019.pdf"));
			
			menulst.add(new MenuList("Guidelines", "guidelines",
					"callStatic", "", null, "file:///android_asset/html/2019/apos_guidelines.html"));
			
			menulst.add(new MenuList("Sessions", "sessions",
					"callStatic", "", null, "file:///android_asset/html/2019/sessions_2.html"));
			
			menulst.add(new MenuList("Important Dates/Points", "dates",
					"callStatic", "", null,"file:///android_asset/html/2019/important_date.html"));
			
			menulst.add(new MenuList("Delegate Registration", "delegate_reg",
					"callStatic", "", null, "file:///android_asset/html/2019/delegate_registration.html"));
			
			menulst.add(new MenuList("Trade", "apos_trade",
					"callStatic", "", null ,"file:///android_asset/html/2019/trade.html"));
		}
		
		else if(menu.equals("Conf")) {
			setTitle("AIOC 2017 Jaipur");
		}
				
		// Built after every branch above, so the adapter sees the finished list.
		CustomListMenuAdapter	adapter = new CustomListMenuAdapter(
				StaticListviewActivity.this, menulst);
		
		listView = (ListView) findViewById(R.id.list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> a, View v, int i, long id) {
				// intent stays null for branches that start their own activity. startIntent tells
				// the final block whether it must still add the Menu extra and start the intent.
				Intent intent = null;
				Boolean startIntent = true;
				
				// The constant comes first in each test, so a row whose call is null fails the
				// test instead of throwing.
				if ("callStatic".equals(menulst.get(i).call)) {
					intent = new Intent(StaticListviewActivity.this,
							Static.class);
					intent.putExtra("Title", menulst.get(i).titletext);
					intent.putExtra("FilePath", menulst.get(i).url);

				} else if ("callMember".equals(menulst.get(i).call)) {
					intent = new Intent(StaticListviewActivity.this,
							StaticMemberActivity.class);
				} else if ("callZoomImage".equals(menulst.get(i).call)) {
					intent = new Intent(StaticListviewActivity.this,
							ImageViewActivity.class);
				}

				else if ("callWeb".equals(menulst.get(i).call)) {
					// The url and titletext keys in this bundle are the ones StaticWebActivity
					// reads. The activity starts at once, so no Menu extra is added. For example,
					// the Constitution row opens StaticWebActivity with its PDF link, which that
					// screen then wraps in a document viewer address.
					intent = new Intent(StaticListviewActivity.this,
							StaticWebActivity.class);
					Bundle b = new Bundle();
					b.putString("url", menulst.get(i).url);
					b.putString("titletext", menulst.get(i).titletext);
					intent.putExtras(b);
					startActivity(intent);
					startIntent=false;
				} else if ("callForum".equals(menulst.get(i).call)) {
					intent = new Intent(StaticListviewActivity.this,
							MainActivity.class);
				} else if ("callAward".equals(menulst.get(i).call)) {
					intent = new Intent(StaticListviewActivity.this,
							AwardActivity.class);
				} else if ("callAbstract".equals(menulst.get(i).call)) {
					intent = new Intent(StaticListviewActivity.this,
							AbstractSelectedActivity.class);
				} else if ("callContacts".equals(menulst.get(i).call)) {
					intent = new Intent(StaticListviewActivity.this,
							Static.class);
					intent.putExtra("Menu", "contact");
					startActivity(intent);
					startIntent=false;
				}else if ("callList".equals(menulst.get(i).call)) {
					intent = new Intent(StaticListviewActivity.this,
							GuidelineActivity.class);
					intent.putExtra("Menu", menulst.get(i).id);
					startActivity(intent);
					startIntent=false;
				}
				 else if(menulst.get(i).id.equals("PS")) {
					 Intent i1 = new Intent(StaticListviewActivity.this, PS_Screens_Activity.class);
						startActivity(i1);
						
						startIntent=false;
					
				}
				else if(menulst.get(i).id.equals("IC")) {
					 Intent i1 = new Intent(StaticListviewActivity.this, ProgramSheet.class);
						i1.putExtra("Type", "IC");
						startActivity(i1);
						startIntent=false;
					
				}
				
				else if(menulst.get(i).id.equals("FP")) {
					 
					 Intent i1 = new Intent(StaticListviewActivity.this, ProgramSheet.class);
						i1.putExtra("Type", "FP");
						startActivity(i1);
						startIntent=false;
				}
				
				else if(menulst.get(i).id.equals("EP")) {
					 
					 Intent i1 = new Intent(StaticListviewActivity.this, ProgramSheet.class);
						i1.putExtra("Type", "EP");
						startActivity(i1);
						startIntent=false;
				}
				
				else if(menulst.get(i).id.equals("VT")) {
					 
					 Intent i1 = new Intent(StaticListviewActivity.this, ProgramSheet.class);
						i1.putExtra("Type", "VT");
						startActivity(i1);
						startIntent=false;
				}
				
				else if(menulst.get(i).id.equals("GP")) {
					 
					 Intent i1 = new Intent(StaticListviewActivity.this, ProgramSheet.class);
						i1.putExtra("Type", "GP");
						startActivity(i1);
						startIntent=false;
					
				}
				
				
				else {
					// This is the last fallback. callFragment opens MainActivity with the Menu
					// extra added below, and any other keyword makes the click do nothing.
					if ("callFragment".equals(menulst.get(i).call)) {
						intent = new Intent(StaticListviewActivity.this,
								MainActivity.class);
					} else {
						startIntent=false;
					}
				}
				// Runs for the seven branches that built an intent without starting it:
				// callStatic, callMember, callZoomImage, callForum, callAward, callAbstract and
				// callFragment. Each gets the row id as its Menu extra, which for callStatic comes
				// on top of Title and FilePath.
				if(startIntent){
					intent.putExtra("Menu", menulst.get(i).id);
					startActivity(intent);
				}
				
			}

		});
	}
	
	/**
	 * Rotates the home icon to match the pane whenever it opens or closes by any means, a swipe
	 * included. onPanelSlide does nothing.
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
        	// Toggles the pane from the home button. The rotation is set here at once, and the
        	// listener sets the same angle when the pane reaches its open or closed state.
        	if(mSlidingPanel.isOpen()) {
        		appImage.animate().rotation(0);
        		mSlidingPanel.closePane();
        	} 
        	else {
        		appImage.animate().rotation(90);
            	mSlidingPanel.openPane();
            }
        }
        
        // Every item, home included, still goes to the base implementation, whose result is
        // returned.
        return super.onOptionsItemSelected(item);
    }
	
}
