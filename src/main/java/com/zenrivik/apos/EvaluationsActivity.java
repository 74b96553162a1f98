/*
 * Shows the user's evaluation counts for the IC, FP and VT abstract types, opens the abstracts of
 * a type the user may evaluate, and syncs marks with the server. updateStatusUI reads the local
 * database, fills the three table rows, hides rows with nothing allocated and sets the shared
 * MyApplication canEvaluate flags that the row click handlers test. The sync button starts a chain
 * of three requests: checkForDate sends the check, and each reply arriving in taskResult starts
 * the next step until EvalSync refreshes the screen. A sliding side menu, toggled from the action
 * bar home icon, moves to other pages.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EvaluationsActivity extends Activity implements TaskDelegate
{
    private TextView lblFPStatus, lblFPLastDate;
	private TextView lblICStatus, lblICLastDate;
    private TextView lblVTStatus, lblVTLastDate;
    private TextView txtName;
    private Button btnSyc;
    private ActionBar actionBar;
    private TableRow rowIC,rowFP, rowVT;

    /**
     * Each is set to 1 by updateStatusUI when its type has allocated abstracts, and decides
     * whether that row is shown or gone.
     */
    int isICVisible=0, isFPVisible=0, isVTVisible=0;
    EvaluationStatus evl = new EvaluationStatus();
	
	Database_v1 db;
	ImageView appImage;
	TextView TitleText;
	Helper helper;
	
	MySlidingPanelLayout mSlidingPanel;
	ListView mMenuList;
	CustomSliderMenuListAdapter adapterMenu;
	
	SharedPreferences pref;
    SharedPreferences.Editor editor;

    AlertDialog.Builder builder;
    AlertDialog dlg;
	long hrs;
	
	/**
	 * arrJson is built once in checkForDate before the request chain starts and is sent by the
	 * final sync request; lastSync_at is reread from the database on every refresh and sent as
	 * last_sync_at.
	 */
	String arrJson,lastSync_at;
	ArrayList<EvaluationStatus> status;
	ArrayList<Abstract_v1> abstracts;
	
	
	
	@Override
    protected void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluations);
        builder = new AlertDialog.Builder(this);

        pref = getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE); // 0 - for private mode
        editor = pref.edit();
        
        helper = new Helper();
        setTitle("Evaluation");

        lblICStatus = (TextView) findViewById(R.id.lblICStatus);
        lblICLastDate = (TextView) findViewById(R.id.lblICLastDate);

        lblFPStatus = (TextView) findViewById(R.id.lblFPStatus);
        lblFPLastDate = (TextView) findViewById(R.id.lblFPLastDate);

        lblVTStatus = (TextView) findViewById(R.id.lblVTStatus);
        lblVTLastDate = (TextView) findViewById(R.id.lblVTLastDate);

        rowIC = (TableRow) findViewById(R.id.rowIC);
        rowFP = (TableRow) findViewById(R.id.rowFP);
        rowVT = (TableRow) findViewById(R.id.rowVT);
        
        btnSyc = (Button)findViewById(R.id.btnSync);

        db = new Database_v1(getApplicationContext());
        DatabaseManager.initializeInstance(new Database_v1(getApplicationContext()));
       
        mSlidingPanel = (MySlidingPanelLayout) findViewById(R.id.SlidingPanel);
        mMenuList = (ListView) findViewById(R.id.MenuList);
        appImage = (ImageView) findViewById(android.R.id.home);
        TitleText = (TextView) findViewById(android.R.id.title);

        // Replaces the empty list from the field initializer; the same list goes to the adapter
        // and to MovePage, so a clicked position maps to the matching entry.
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
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                new SliderMenuData().MovePage(iconlst,position, EvaluationsActivity.this);

                // The pane is closed after a 100 ms delay posted to the main thread, not at once.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        mSlidingPanel.closePane();
                    }
                }, 100);
            }
        });
        
        // The rows are filled here once, which is why the first onResume skips its own refresh.
        updateStatusUI();

        rowIC.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) 
            {
                try
                {
                    // canEvaluateIC comes from updateStatusUI; only the value 1 opens the
                    // abstracts screen, with the absType extra naming the type, and any other
                    // value makes the tap do nothing.
                    if (MyApplication.canEvaluateIC == 1)
                    {
                        Intent intent = new Intent(getApplicationContext(), EvalAbstractsActivity.class);
                        intent.putExtra("absType", "IC");
                        startActivity(intent);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
        
        rowFP.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) 
            {
                try
                {
                    // Same rule as the IC row, using the FP flag and type code.
                    if (MyApplication.canEvaluateFP == 1)
                    {
                        Intent intent = new Intent(getApplicationContext(), EvalAbstractsActivity.class);
                        intent.putExtra("absType", "FP");
                        startActivity(intent);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
        
        rowVT.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) 
            {
                try
                {
                	// Same rule as the IC row, using the VT flag and type code.
                	if (MyApplication.canEvaluateVT == 1)
                    {
                        Intent intent = new Intent(getApplicationContext(), EvalAbstractsActivity.class);
                        intent.putExtra("absType", "VT");
                        startActivity(intent);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
        
        btnSyc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) 
			{
				// isOnline also stores its answer in MyApplication.isOnline, which taskResult
				// tests when each reply comes back.
				if (isOnline())
				{
					checkForDate();					
				}
				else
				{
					Toast.makeText(getApplicationContext(), "You are offline", Toast.LENGTH_LONG).show();
				}
			}
		});
    }

	/**
	 * Flags are reset to 0 first, so a type missing from the status list ends hidden and not
	 * evaluable, while its labels keep their old text. Pending is allocated minus evaluated:
	 * allocated 10 and evaluated 4 show "Evaluated : 4 / Pending : 6".
	 */
	private void updateStatusUI()
	{
		lastSync_at = db.getLastSync();
		status = db.getEvaluationStatus(pref);	
		
		isICVisible=0; isFPVisible=0; isVTVisible=0;
		MyApplication.canEvaluateIC = 0; MyApplication.canEvaluateFP = 0;  MyApplication.canEvaluateVT = 0;
		
		for (EvaluationStatus s : status)
		{
			if (s.abs_type.equals("IC"))
			{
				lblICStatus.setText("Evaluated : " + s.evaluated + " / Pending : " + String.valueOf(s.allocated - s.evaluated));
        		lblICLastDate.setText("Last date : " + s.end_date);
        		
        		// A type counts only when something is allocated; can_evaluate is copied as is,
        		// and the click handlers test it for 1.
        		if (s.allocated >0)
        		{
        			isICVisible = 1;
        			MyApplication.canEvaluateIC = s.can_evaluate;
        		}
			}
			else if (s.abs_type.equals("FP"))
			{
				lblFPStatus.setText("Evaluated : " + s.evaluated + " / Pending : " + String.valueOf(s.allocated - s.evaluated));
        		lblFPLastDate.setText("Last date : " + s.end_date);
        		if (s.allocated >0)
        		{
        			isFPVisible = 1;
        			MyApplication.canEvaluateFP = s.can_evaluate;
        		}
			}
			else if (s.abs_type.equals("VT"))
			{
				lblVTStatus.setText("Evaluated : " + s.evaluated + " / Pending : " + String.valueOf(s.allocated - s.evaluated));
        		lblVTLastDate.setText("Last date : " + s.end_date);
        		if (s.allocated >0)
        		{
        			isVTVisible = 1;
        			MyApplication.canEvaluateVT = s.can_evaluate;
        		}
			}
		}
		
		if (isICVisible==1)
        	rowIC.setVisibility(View.VISIBLE);
        else 
        	rowIC.setVisibility(View.GONE);
        
        if (isFPVisible==1)
        	rowFP.setVisibility(View.VISIBLE);
        else
        	rowFP.setVisibility(View.GONE);
        
        if (isVTVisible==1)
        	rowVT.setVisibility(View.VISIBLE);
        else
        	rowVT.setVisibility(View.GONE);

	}
	
	/**
	 * Returns true only when an active network exists and reports connected; null network info
	 * counts as offline.
	 */
	private Boolean isOnline() 
	{
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) 
        {
        	MyApplication.isOnline = true;
            return true;
        }
        MyApplication.isOnline = false;
        return false;
    }
	
	/**
	 * The wait dialog cannot be cancelled and stays up until taskResult receives EvalSync or finds
	 * the app offline; the pending marks are gathered before the first request is started.
	 */
	public void checkForDate()
	{
		builder.setMessage("Please wait while syncing with central server...");
		builder.setCancelable(false);
		dlg = builder.create();
		dlg.show();
		
		// Taken before any request, so the snapshot uploaded at the end of the chain is the one
		// from this moment; null when nothing needs syncing.
		arrJson = getSyncEvalByJson();

        String url_newversion = "evaluation/check?APIKey=" + MyApplication.api_key
                + "&user_id=" + MyApplication.UserId.toString();
        new AsyncTaskEvalCheck(pref, EvaluationsActivity.this).execute(url_newversion);
	}
	
	/**
	 * Order of steps: EvalCheck starts the assignment request, EvalAssignment stores the
	 * assignments and starts the sync, EvalSync closes the dialog, stores the reply and refreshes.
	 * When MyApplication.isOnline is false, whichever step arrives closes the dialog and ends the
	 * chain.
	 */
	@Override
	public void taskResult(String type, String result, String jobcode) 
	{
		if (MyApplication.isOnline)
		{
			if (type.equals("EvalCheck"))
			{
				// The check reply's content is not read; its arrival alone starts the assignment
				// request.
				String url_newversion = "evaluation/assignment?APIKey=" + MyApplication.api_key
		                + "&user_id=" + MyApplication.UserId.toString();
		        new AsyncTaskEvalAssignment(pref, EvaluationsActivity.this).execute(url_newversion);
			}
			else if (type.equals("EvalAssignment"))
			{
				db.parseEvaluationAssignment(result);
				
				// A missing last sync becomes an empty parameter value instead of the text "null"
				// in the concatenated URL.
				lastSync_at = (lastSync_at == null)?"":lastSync_at;
				
				// Only spaces in the built query, such as those in the last sync value, are
				// replaced with %20; other characters are sent unchanged.
				String url_newversion = ("evaluation/sync?APIKey=" + MyApplication.api_key
		                + "&user_id=" + MyApplication.UserId.toString() + "&last_sync_at="
		                + lastSync_at).replaceAll(" ", "%20");
		        // arrJson is passed to AsyncTaskEvalSync as the second argument, next to the URL.
		        new AsyncTaskEvalSync(pref, EvaluationsActivity.this).execute(url_newversion, arrJson);
			}
			else if (type.equals("EvalSync"))
			{
				dlg.dismiss();
				
				db.parseEvaluationSync(result);
				
				// reload UI; a null response means the request failed
				Toast.makeText(getApplicationContext(), result == null ? "Server Error" : "Syncing completed.", Toast.LENGTH_LONG).show();
				// Refreshing after the parse shows the counts just written.
				updateStatusUI();
			}
		}
		else
		{
			dlg.dismiss();
			Toast.makeText(getApplicationContext(), "You are offline. Check your internet connectivity.", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Each abstract the database returns for SyncEvaluation becomes one object with its ids as
	 * strings, update count, comments and marks m1 to m5, with user_id taken from MyApplication.
	 * An abstract whose put throws is left out, because adding to the array is the try's last
	 * step. Returns null rather than "[]" when nothing was gathered.
	 */
	public String getSyncEvalByJson()
	{
		abstracts = db.getAbstracts(null, MyApplication.Abstracts_type.SyncEvaluation, false);

        JSONArray jsonArray = new JSONArray();
        
        for (Abstract_v1 _obj : abstracts)
        {
			try 
			{
				JSONObject jObject = new JSONObject();
				jObject.put("mark_id", _obj.mark_id.toString());
				jObject.put("abs_id", _obj.abs_id.toString());
                jObject.put("user_id", MyApplication.UserId.toString());
                jObject.put("mark_update_count", _obj.mark_update_count);
                jObject.put("comments", _obj.comments);
                jObject.put("m1", _obj.m1);
                jObject.put("m2", _obj.m2);
                jObject.put("m3", _obj.m3);
                jObject.put("m4", _obj.m4);
                jObject.put("m5", _obj.m5);
                jObject.put("abs_type", _obj.abs_type.toString());

                jsonArray.put(jObject);
				
			} catch (JSONException e) { }
        }
        
        if (jsonArray.length()>0)
        	return jsonArray.toString();
        else
        	return null;
	}
	
	/**
	 * The first resume after onCreate only sets the flag, since onCreate already filled the rows;
	 * later resumes, such as returning from EvalAbstractsActivity, reload them so new marks show.
	 */
	@Override
	public void onResume() 
	{
	    super.onResume();
	    if(shouldExecuteOnResume)
	    {
	    	updateStatusUI();
	    }else
	        shouldExecuteOnResume = true;
	}
	private boolean shouldExecuteOnResume;
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
		// Home toggles the menu pane and turns the icon to 90 degrees when opening and back to 0
		// when closing; the event is still passed to the superclass afterwards.
		switch (item.getItemId()) 
        {
	        case android.R.id.home:
	            if (mSlidingPanel.isOpen()) 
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
	
    ArrayList<IconData> iconlst = new ArrayList<IconData>();
    /**
     * Keeps the icon's rotation in step when the pane is dragged open or shut instead of toggled
     * from the home button.
     */
    SlidingPaneLayout.PanelSlideListener panelListener = new SlidingPaneLayout.PanelSlideListener() 
    {
        @Override
        public void onPanelClosed(View arg0) 
        {
        	appImage.animate().rotation(0);
        }

        @Override
        public void onPanelOpened(View arg0) 
        {
        	appImage.animate().rotation(90);
        }

        @Override
        public void onPanelSlide(View arg0, float arg1) 
        {

        }
    };
}
