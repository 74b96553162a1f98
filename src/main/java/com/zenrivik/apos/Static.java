/*
 * Shows one page in a WebView, chosen at launch from the intent extras, with the app's slide-out
 * menu beside it. onCreate reads Menu, Title and FilePath, fills the menu from SliderMenuData and
 * wires its taps back to SliderMenuData.MovePage. It then loads either FilePath or the bundled
 * asset page mapped to the Menu key. The action-bar home icon and the panel listener both open and
 * close the menu pane and rotate the icon to match. The entertainment key instead copies a bundled
 * PDF to app storage, hands it to a PDF viewer and closes this screen.
 */
package com.zenrivik.apos;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SlidingPaneLayout;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class Static extends Activity {
    /**
     * Empty-string defaults keep the checks in onCreate working when the intent carries no extras
     * at all.
     */
    String menu = "", title = "", filePath = "";
    MySlidingPanelLayout mSlidingPanel;
    ImageView appImage;
    ListView mMenuList;
    /**
     * Holds the same list the adapter displays, so a tapped position can be passed straight to
     * MovePage.
     */
    ArrayList<IconData> iconlst = new ArrayList<IconData>();
    CustomSliderMenuListAdapter adapter;
    private ActionBar actionBar;
    TextView TitleText;
    WebView webView1;

    /**
     * Keeps the home icon's angle in step with the pane: 90 degrees when open, 0 when closed, and
     * no change while it is being dragged.
     */
    SlidingPaneLayout.PanelSlideListener panelListener = new SlidingPaneLayout.PanelSlideListener() {
        public void onPanelClosed(View arg0) {
            appImage.animate().rotation(0);
        }

        public void onPanelOpened(View arg0) {
            appImage.animate().rotation(90);
        }

        public void onPanelSlide(View arg0, float arg1) { }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_static);

        Bundle extras = getIntent().getExtras();
        if(extras != null)
        {
            menu = extras.getString("Menu");
            // Title and FilePath fall back to empty strings; Menu has no fallback here.
            title = extras.getString("Title", "");
            filePath = extras.getString("FilePath","");
        }

        mSlidingPanel = (MySlidingPanelLayout) findViewById(R.id.SlidingPanel);
        mMenuList = (ListView) findViewById(R.id.MenuList);
        // appImage is the action bar's home icon, found by its framework id. Both the panel
        // listener and onOptionsItemSelected rotate this view.
        appImage = (ImageView) findViewById(android.R.id.home);
        TitleText = (TextView) findViewById(android.R.id.title);

        // Get the slider menu list array from the SliderMenuData helper class
        iconlst = new SliderMenuData().GetSliderMenuData();
        adapter = new CustomSliderMenuListAdapter(Static.this, iconlst);
        mMenuList.setAdapter(adapter);

        // set a custom slide listener
        mSlidingPanel.setPanelSlideListener(panelListener);

        // setting slider parallax
        mSlidingPanel.setParallaxDistance(200);

        // The home button must be enabled for taps on the menu icon to reach onOptionsItemSelected
        // as android.R.id.home.
        actionBar = getActionBar();
        actionBar.setIcon(R.drawable.menu);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setHomeButtonEnabled(true);


        // Set Listener For Menu List
        mMenuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // MovePage starts the next screen from this activity without finishing it, so Back
                // returns here unless the entry was Home, which clears the task first.
                new SliderMenuData().MovePage(iconlst, position, Static.this);
                // Delay to synchronize drawer slide animation
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mSlidingPanel.closePane();
                    }
                }, 100);
            }
        });

        webView1 = (WebView) findViewById(R.id.webView1);
        WebSettings webSettings = webView1.getSettings();
        // JavaScript is enabled for every page loaded here, whether it is a bundled asset or a
        // FilePath.
        webSettings.setJavaScriptEnabled(true);

        webSettings.setDisplayZoomControls(true);
        webSettings.setBuiltInZoomControls(true);
        if (!filePath.isEmpty()) {
            this.setTitle(title);
            webView1.loadUrl(filePath);
        } else if (menu.equals("conf")) {
            this.setTitle("Amaravathi Vision 2017");
            webView1.loadUrl("file:///android_asset/html/about_conference.html");
        } else if (menu.equals("org_comittee")) {
            this.setTitle("Organizing Committee");
            webView1.loadUrl("file:///android_asset/html/2018/loc.html");
        } else if (menu.equals("office_bearers")) {
            this.setTitle("Office Bearers");
            webView1.loadUrl("file:///android_asset/html/2018/office_bearers.html");
        } else if (menu.equals("accommodation")) {
            this.setTitle("Where to stay");
            webView1.loadUrl("file:///android_asset/html/accommodation.html");
        } else if (menu.equals("about")) {
            this.setTitle("About APOS");
            webView1.loadUrl("file:///android_asset/html/about_society.html");
        } else if (menu.equals("PresidentDesk")) {
            this.setTitle("From the President's desk");
            webView1.loadUrl("file:///android_asset/html/president_desk.html");
        } else if (menu.equals("SecretaryDesk")) {
            this.setTitle("From the Secretary's desk");
            webView1.loadUrl("file:///android_asset/html/secretary_desk.html");
        } else if (menu.equals("Awards")) {
            this.setTitle("Awards");
            webView1.loadUrl("file:///android_asset/html/awards.html");
        } else if (menu.equals("SelectedAbstracts")) {
            this.setTitle("Selected Abstracts");
            webView1.loadUrl("file:///android_asset/html/papers_selected.html");
        } else if (menu.equals("venuemap")) {
            this.setTitle("Venue layout");
            webView1.getSettings().setBuiltInZoomControls(true);
            // Image assets such as this JPEG are loaded straight into the WebView, which displays
            // them with the zoom controls enabled above.
            webView1.loadUrl("file:///android_asset/html/2018/images/venue-map-2018.jpg");
        } else if (menu.equals("contact")) {
            this.setTitle("Contact");
            webView1.getSettings().setBuiltInZoomControls(true);
            webView1.loadUrl("file:///android_asset/html/2019/contact.html");
        } else if (menu.equals("general_guide")) {
            this.setTitle("GENERAL GUIDELINES");
            webView1.getSettings().setBuiltInZoomControls(true);
            webView1.loadUrl("file:///android_asset/html/2019/general_guidelines.html");
        } else if (menu.equals("fpfulltext")) {
            this.setTitle("FREE PAPER FULL TEXT");
            webView1.getSettings().setBuiltInZoomControls(true);
            webView1.loadUrl("file:///android_asset/html/2019/free_paper_full_text.html");
        } else if (menu.equals("presentepost")) {
            this.setTitle("PRESENTATION FOR E-POSTERS");
            webView1.getSettings().setBuiltInZoomControls(true);
            webView1.loadUrl("file:///android_asset/html/2019/presentation_for_eposters.html");
        } else if (menu.equals("video")) {
            this.setTitle("VIDEO");
            webView1.getSettings().setBuiltInZoomControls(true);
            webView1.loadUrl("file:///android_asset/html/2019/video.html");
        } else if (menu.equals("pposter")) {
            this.setTitle("PHYSICAL POSTER");
            webView1.getSettings().setBuiltInZoomControls(true);
            webView1.loadUrl("file:///android_asset/html/2019/physical_poster.html");
        } else if (menu.equals("certificate")) {
            this.setTitle("CERTIFICATE");
            webView1.getSettings().setBuiltInZoomControls(true);
            webView1.loadUrl("file:///android_asset/html/2019/certificate.html");
        } else if (menu.equals("president_desk")) {
            this.setTitle("PRESIDENT'S DESK");
            webView1.getSettings().setBuiltInZoomControls(true);
            webView1.loadUrl("file:///android_asset/html/2019/president_desk.html");
        } else if (menu.equals("secretary_desk")) {
            this.setTitle("SECRETARY'S DESK");
            webView1.getSettings().setBuiltInZoomControls(true);
            webView1.loadUrl("file:///android_asset/html/2019/secretary_desk.html");
        } else if (menu.equals("academics")) {
            this.setTitle("ACADEMICS & RESEARCH");
            webView1.getSettings().setBuiltInZoomControls(true);
            webView1.loadUrl("file:///android_asset/html/2019/academics_research.html");
        } else if (menu.equals("sci_com")) {
            this.setTitle("SCIENTIFIC COMMITTEE");
            webView1.getSettings().setBuiltInZoomControls(true);
            webView1.loadUrl("file:///android_asset/html/2019/scientific_committee.html");
        } else if (menu.equals("publish")) {
            this.setTitle("PUBLICATIONS");
            webView1.getSettings().setBuiltInZoomControls(true);
            webView1.loadUrl("file:///android_asset/html/2019/publication.html");
        } else if (menu.equals("apos_constitution")) {
            this.setTitle("APOS CONSTITUTION");
            webView1.getSettings().setBuiltInZoomControls(true);
            webView1.loadUrl("file:///android_asset/html/2019/apos-constitution.html");
        } else if (menu.equals("tradeqrscan")) {
            this.setTitle("Trade QR Scan");
            // Trade QR Scan opens TradeActivity on top of this screen. This activity stays
            // underneath with nothing loaded in its WebView.
            Intent intent = new Intent(Static.this, TradeActivity.class);
                startActivity(intent);
        } else if (menu.equals("membership")) {
            this.setTitle("Membership");
            webView1.getSettings().setBuiltInZoomControls(true);
            webView1.loadUrl("file:///android_asset/html/2019/membership_benefits.html");
        } else if (menu.equals("entertainment")) {
            this.setTitle("Entertainment");

            // CopyReadAssets starts the PDF viewer or shows a toast, and finish() then removes
            // this screen so that Back from the viewer does not land on an empty WebView.
            CopyReadAssets();

            finish();
        } else if (menu.equals("ps")) {
            this.setTitle("Scientific Program");
            webView1.getSettings().setBuiltInZoomControls(true);
            webView1.loadUrl("file:///android_asset/html/program_sheet_1.jpg");
        }

        // Set after the initial loadUrl, it governs navigation from links the user taps inside the
        // page.
        webView1.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.getMeasuredHeight();
                // Phone, mail and app links go to the app that handles them, when there is one.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // Non-web schemes such as tel: or mailto: go to an app that resolves them, and
                // returning true keeps the WebView from trying them itself. Web URLs, and schemes
                // no app handles, are loaded in this view.
                if (!URLUtil.isValidUrl(url) && intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                    return true;
                }
                view.loadUrl(url);
                return false;
            }
        });
    }

    /**
     * Walks back through the WebView's own history first, resetting the scroll to the top each
     * time. It leaves the activity only when there is no earlier page.
     */
    public void onBackPressed() {
        if (webView1.canGoBack()) {
            webView1.scrollTo(0, 0);
            webView1.goBack();
        } else {
            super.onBackPressed();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // toggle drawer
        if (item.getItemId() == android.R.id.home) {
            // Toggles the pane from the action-bar icon and sets the icon angle directly, the same
            // angles panelListener applies when the pane finishes moving.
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

    // Copies the bundled PDF to app storage and opens it in an external viewer
    private void CopyReadAssets() {
        AssetManager assetManager = getAssets();

        File file = new File(getFilesDir(), "entertainment.pdf");
        try (InputStream in = assetManager.open("html/2018/entertainment.pdf");
             OutputStream out = openFileOutput(file.getName(), Context.MODE_WORLD_READABLE)) {

            copyFile(in, out);
            out.flush();
        } catch (Exception e) {
            // On any failure the method logs and returns before building the viewer intent, so the
            // file is not handed to a viewer.
            Log.e("tag", "entertainment.pdf not copied", e);
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The URI points at the path the copy just wrote, getFilesDir() plus entertainment.pdf,
        // and is typed as a PDF so a PDF viewer is chosen.
        intent.setDataAndType(Uri.parse("file://" + getFilesDir() + "/entertainment.pdf"), "application/pdf");
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "No PDF viewer found", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Copies in 1024-byte chunks until read returns -1, writing only the bytes actually read. For
     * example, a 2500-byte asset is written as 1024, 1024 and then 452 bytes. Closing both streams
     * is left to the caller.
     */
    private void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    private class ImageGetter implements Html.ImageGetter {
        public Drawable getDrawable(String source) {
            Drawable drawable = null;
            return drawable;
        }
    }
}
