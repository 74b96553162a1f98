/*
 * Shows one web page or online document whose link and title come from the url and titletext
 * extras, under the same sliding side menu as the other static screens. A progress dialog opened
 * before loading is dismissed when WebChromeClient reports 100, or in onDestroy if the activity
 * ends first. Links containing ".pdf" are wrapped in an embedded viewer address before loading,
 * and other links load as given. CustomWebViewClient keeps web links in the view and hands links
 * that URLUtil does not accept as valid to another app, if one can open them.
 */
package com.zenrivik.apos;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SlidingPaneLayout;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;

/**
 * Silences the lint warning for the setJavaScriptEnabled calls in onCreate.
 */
@SuppressLint("SetJavaScriptEnabled")
public class StaticWebActivity extends Activity {
	MySlidingPanelLayout mSlidingPanel;
	
	private ActionBar actionBar;
	private ProgressDialog pd;
	ListView mMenuList;
	ImageView appImage;
	TextView TitleText;
	CustomSliderMenuListAdapter adapter;
	String menu = "";
	ArrayList<IconData> iconlst = new ArrayList<IconData>();
	private WebView webView;
	private GoogleApiClient client;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_static_web);
		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(" http://live.society.example/api/v1/");
		webView.setWebViewClient(new myWebClient());
		webView = (WebView) findViewById(R.id.webView1);
		mSlidingPanel = (MySlidingPanelLayout)findViewById(R.id.SlidingPanel);
		mMenuList= (ListView)findViewById(R.id.MenuList);
		appImage = (ImageView)findViewById(android.R.id.home);
		TitleText  = (TextView)findViewById(android.R.id.title);
		
		
		iconlst = new SliderMenuData().GetSliderMenuData();
		 adapter = new CustomSliderMenuListAdapter(StaticWebActivity.this, iconlst);
			
		            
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
				// MovePage navigates from the shared icon list. The pane closes 100 ms later on
				// the main thread's Handler.
				Sli.MovePage(iconlst, position, StaticWebActivity.this);
				
				final Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
				  @Override
				  public void run() {
					  mSlidingPanel.closePane();
				  }
				}, 100);
				
			}
		});
		
		Bundle extras = getIntent().getExtras();
		// These are the keys StaticListviewActivity puts in its bundle for callWeb rows.
		String url = extras.getString("url");
		String title = extras.getString("titletext");		
		
		// An indeterminate dialog with an empty title. pd is kept in a field so the progress
		// callback and onDestroy can both close it.
		pd = ProgressDialog.show(this, "", "Loading...", true);
		WebView webView = (WebView) findViewById(R.id.webView1);
		webView.setWebViewClient(new CustomWebViewClient());
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {

				// Activities and WebViews measure progress with different
				// scales.
				StaticWebActivity.this.setProgress(progress * 100);
				// A page that never reports 100 leaves the dialog showing until onDestroy.
				if (progress == 100) {
					if (pd != null) {
						if (pd.isShowing())
							pd.dismiss();
					}
				}
			}
		});
		
		
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		
		webSettings.setDisplayZoomControls(true);
		setTitle(title);
		if (url.indexOf(".pdf") >= 0) {
			webView.loadUrl("http://drive.google.com/viewerng/viewer?embedded=true&url="
					+ url);
		} else {
			webView.loadUrl(url);
		}

	}

	@Override
	protected void onDestroy() {
		// The loading dialog is dismissed at progress 100 only; a teardown before that must close it.
		if (pd != null && pd.isShowing())
			pd.dismiss();
		super.onDestroy();
	}

	@Override
public boolean onKeyDown(int keyCode, KeyEvent event) {
        
        if((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
        	// Back finishes the activity at once instead of stepping back through the WebView
        	// history. The key event still goes to the base class afterwards.
        	finish();
        }
        return super.onKeyDown(keyCode, event);
    }
	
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

	/**
	 * Loads every clicked link back into the same view. It returns true so the WebView does not
	 * also handle the link itself.
	 */
	public class myWebClient extends WebViewClient {
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}

		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

	}
	

		private class CustomWebViewClient extends WebViewClient {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Phone, mail and app links go to the app that handles them, when there is one.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				// URLUtil rejects a mailto: or tel: link as a web URL, so such a link opens in the
				// app that resolves it. An http or https link passes the check and loads in this
				// view, as does any link no app resolves. Returning true stops the WebView's
				// default handling either way.
				if (!URLUtil.isValidUrl(url) && intent.resolveActivity(getPackageManager()) != null) {
					startActivity(intent);
				} else {
					view.loadUrl(url);
				}
				return true;
			}
		}

	}
