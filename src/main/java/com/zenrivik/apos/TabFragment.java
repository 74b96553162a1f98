/*
 * Runs the home tab: it builds the welcome bar, the banner slider or its fallback image and the
 * icon grid, and starts the background requests whose answers are written to the local database,
 * the preferences and an external-storage folder. onCreateView first caches connectivity in
 * MyApplication.isOnline and copies the saved login from the "MyPref" preferences into
 * MyApplication statics, because the requests and screen choices that follow read them. Each task
 * calls back into taskResult, which sends answers to taskResultSync once the user has tapped Sync
 * and to taskResultAuto otherwise. In sync mode a wait dialog stays up while each finished step
 * passes its name to loadEnableSync, which starts the next enabled step in the fixed order agenda,
 * feedback, abstracts, query, evaluation. The dyLink answer drives file downloads into the folder
 * held in path, and each saved image makes setSlideBanner try again to build the slider from the
 * file names stored under "banners".
 */
package com.zenrivik.apos;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the task callback interfaces so the background tasks, which are all given this
 * instance, can hand their answers back here, and the slider interfaces so the banner slider can
 * report clicks and page changes.
 */
public class TabFragment extends Fragment implements TaskDelegate, TaskStaticImage, TaskStaticJSON, BaseSliderView.OnSliderClickListener, ViewPagerEx.OnPageChangeListener {
    private int index;
    /**
     * One builder is shared by every sync run; dlg is the non-cancellable wait dialog it creates
     * in initSync, and dlg stays null until then, so only code reached after initSync dismisses
     * it.
     */
    AlertDialog.Builder builder;
    AlertDialog dlg;
    Intent nextActivity = null;
    ImageView imageView2;
    /**
     * Set only by a tap on the Sync label; taskResult reads it to choose between the sync chain
     * and the automatic handlers.
     */
    Boolean is_sync=false;
    SharedPreferences pref;
    GridView gv;
    private CustomHomeIconAdapter gvAdapter;
    ArrayList<IconData> iconlst=new ArrayList<IconData>();
    SharedPreferences.Editor editor;
    private ListView mainListView ;
    private ArrayAdapter<String>  listAdapter ;
    private SliderLayout mDemoSlider;
    private LinearLayout llWelcome;
    private TextView txtWelcomeLeft;
    private TextView txtWelcomeRight;
    /**
     * Becomes true once a slider with at least one slide has been built, after which
     * setSlideBanner does nothing, so later calls cannot add the same slides twice.
     */
    private boolean isSliderbanner=false;
    /**
     * Set by updateEvalStatusUI when a stored "IC" status allows evaluation; nothing in this class
     * sets it back to false.
     */
    private boolean isEvaluation=false;
    /**
     * External-storage folder with a trailing separator; file names from the server are appended
     * directly, so a name must not start with a separator.
     */
    String path;
    Database_v1 db;
    /**
     * Reloaded by prepareToSyncAgenda and getSyncEvalByJson, so it holds whichever query ran last.
     */
    ArrayList<Abstract_v1> abstracts_v1;
    /**
     * Snapshot taken in checkEvaluation before the check request goes out and used only when the
     * assignment answer arrives, so the evaluation upload sends the marks and last-sync time read
     * before parseEvaluationAssignment changes the database.
     */
    String arrJson,lastSync_at;
    /**
     * Filled by prepareToSyncTrade with the trades of the current TradeId.
     */
    ArrayList<Trade> trade;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // getArguments() is null when the fragment was created without arguments, which would
        // throw here, so the fragment must be created with an argument bundle; getInt gives 0 when
        // that bundle has no "idx" key.
        index = getArguments().getInt("idx");
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated with no parent, so the layout's root layout_ attributes are not resolved
        // against the container.
        View view = inflater.inflate(R.layout.fragment, null);

        imageView2 = (ImageView) view.findViewById(R.id.imageView2);
        mDemoSlider = (SliderLayout)view.findViewById(R.id.slider);
        llWelcome = (LinearLayout) view.findViewById(R.id.llWelcome);
        txtWelcomeLeft = (TextView) view.findViewById(R.id.txtWelcomeLeft);
        txtWelcomeRight = (TextView) view.findViewById(R.id.txtWelcomeRight);
        // The welcome bar starts hidden, and nothing in this class makes it visible again.
        llWelcome.setVisibility(View.GONE);

        builder = new AlertDialog.Builder(getActivity());
        // Two database helpers are made: db is kept here for direct queries, and a separate
        // instance is handed to DatabaseManager.
        db = new Database_v1(view.getContext());
        DatabaseManager.initializeInstance(new Database_v1(view.getContext()));

        pref = getActivity().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        editor = pref.edit();

        // Uses MyApplication.app_folder under the external storage root; StoreImageFile,
        // StoreJsonFile, setSlideBanner and the dyLink handler all build file paths from this
        // value.
        path = Environment.getExternalStorageDirectory() + File.separator + MyApplication.app_folder +File.separator;

        gv = (GridView)view.findViewById(R.id.gridView1);
        // The right-hand label acts as Sync for a logged-in user and as Login otherwise; the
        // decision checks MyApplication.UserId at tap time rather than the label text.
        txtWelcomeRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MyApplication.UserId > 0) {
                    // is_sync must be set before initSync starts the first request, or that step's
                    // answer would go to taskResultAuto and the chain would stop with the dialog
                    // still open.
                    is_sync=true;
                    initSync();
                } else {
                    // Without a login, opens MainActivity on its Settings menu and finishes the
                    // current activity, so this fragment is torn down with it.
                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    intent.putExtra("Menu", "Settings");
                    getActivity().startActivity(intent);
                    getActivity().finish();
                }
            }
        });
        //start Execution
        isStoragePermissionGranted();
        // Order matters: isOnline fills MyApplication.isOnline, which getdyLinks and both result
        // handlers read, and loadDataFromLocal fills UserId, TradeId and the other statics before
        // the calls below read them; load_beta may itself call loadEvaluation and getdyLinks, so
        // loadEvaluation can run both there and on its own line.
        isOnline();
        loadDataFromLocal();
        load_beta();
        postDeviceToken();
        loadEvaluation();
        checkAccount();
        setSlideBanner();
        // Runs last, after loadDataFromLocal, because the extra trade tile depends on
        // MyApplication.TradeId.
        setHomeIcons();

        return view;
    }

    /**
     * Below API 23 (M) storage permission is granted at install, so the answer is true; from M on,
     * a missing grant starts a runtime request with request code 1 and returns false, and the
     * user's answer arrives later in onRequestPermissionsResult.
     */
    public boolean isStoragePermissionGranted()
    {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
      {
        if (getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
        {
            Log.v("ManiTag","Permission is granted");
            return true;
        }
        else
        {

            Log.v("ManiTag","Permission is revoked");
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},1);
            return false;
        }
      }
      else
      {
            Log.v("ManiTag","Permission is granted");
            return true;
      }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first entry is checked, which covers the single permission requested above; the
        // request code is not checked. On a grant, getdyLinks runs again so the downloads it
        // triggers can now write to external storage.
        if(grantResults.length > 0 && grantResults[0]== PackageManager.PERMISSION_GRANTED){
            Log.v("ManiTag","Permission: "+permissions[0]+ "was "+grantResults[0]);
            //resume tasks needing this permission
            getdyLinks();
        }
    }

    /**
     * Sets the label texts only; the click handler on the right-hand label checks UserId again
     * itself.
     */
    private void checkAccount() {
        if(MyApplication.UserId > 0) {
            txtWelcomeLeft.setText("Welcome "+MyApplication.Name);
            txtWelcomeRight.setText("Sync");
        } else {
            txtWelcomeLeft.setText("Welcome Guest");
            txtWelcomeRight.setText("Login");
        }
    }

    /**
     * Reads the "banners" preference, a JSON array of file names saved by the dyLink handler, and
     * keeps only names whose file already exists under path. For example, with ["a.jpg","b.jpg"]
     * and only a.jpg on disk, one slide is built and auto-cycling is stopped. The map is keyed by
     * name, so duplicate names give one slide, and HashMap iteration order decides the slide
     * order.
     */
    private void setSlideBanner() {
        if(!isSliderbanner) {
            boolean is_banner=false;
            try {
                String banners = pref.getString("banners", "");
                if (!banners.isEmpty()) {
                    // Parse errors from a malformed preference value are caught below, leaving
                    // is_banner false so the fallback image is shown.
                    HashMap<String, File> file_maps = new HashMap<String, File>();
                    JSONArray json_array = null;
                    json_array = new JSONArray(banners);
                    for (int i = 0; i < json_array.length(); i++) {
                        File iFile = new File(path + json_array.get(i).toString());
                        if (iFile.exists()) {
                            file_maps.put(json_array.get(i).toString(), iFile);
                            is_banner = true;
                        }
                    }
                    if (is_banner) {
                        for (String name : file_maps.keySet()) {
                            TextSliderView textSliderView = new TextSliderView(getActivity());
                            textSliderView
                                    .image(file_maps.get(name))
                                    .setScaleType(BaseSliderView.ScaleType.Fit)
                                    .setOnSliderClickListener(this);

                            //add your extra information
                            textSliderView.bundle(new Bundle());
                            // Each slide carries its file name under "extra"; onSliderClick does
                            // not read it in this class.
                            textSliderView.getBundle()
                                    .putString("extra", name);


                            mDemoSlider.addSlider(textSliderView);
                        }

                        mDemoSlider.setPresetTransformer(SliderLayout.Transformer.Accordion);
                        mDemoSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
                        mDemoSlider.setCustomAnimation(new DescriptionAnimation());
                        // Slides change every 4000 ms while auto-cycling.
                        mDemoSlider.setDuration(4000);
                        mDemoSlider.addOnPageChangeListener(this);

                        // With a single slide, auto-cycling is stopped so the slider does not keep
                        // turning back to the same image.
                        if (file_maps.size() == 1) {
                            mDemoSlider.stopAutoCycle();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // With no banner file on disk yet, the bundled banner image is shown and the slider
            // hidden; each later image download calls this method again, so the slider replaces
            // the image once the first banner file is saved, and files saved after that are not
            // added until the view is created again.
            if(!is_banner) {
                Log.i("SlideBanner","is No Banner");
                imageView2.setImageResource(R.drawable.banner);
                mDemoSlider.setVisibility(View.GONE);
            } else {
                Log.i("SlideBanner","is Banner");
                isSliderbanner=true;
                imageView2.setVisibility(View.GONE);
                mDemoSlider.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onSliderClick(BaseSliderView slider) {

    }

    /**
     * Shows the wait dialog and starts the first enabled step; loadEnableSync then advances the
     * chain as each answer arrives. When no sync flag is set, the dialog is dismissed at once.
     */
    private void initSync() {
        builder.setMessage("Please wait...");
        builder.setCancelable(false);
        dlg = builder.create();
        dlg.show();
        if (MyApplication.isAgendaSync) {SyncAgenda();}
        else if (MyApplication.isFeedBackSync) {SyncFeedBack();}
        else if (MyApplication.isAbstractsSync) {SyncAbstracts();}
        else if (MyApplication.isQuerySync) {SyncQuery();}
        else if (MyApplication.isEvalulationSync) {checkEvaluation();}
        else {dlg.dismiss();}
    }

    /**
     * step names the step that just finished, and each branch accepts only steps that come earlier
     * in the order, so the next enabled later step starts. For example, after "SyncFeedback" with
     * abstracts disabled and queries enabled, SyncQuery runs; after "SyncQuery" only evaluation
     * can follow. When nothing later is enabled, the dialog is dismissed and the chain ends.
     */
    public void loadEnableSync(String step) {
        if (MyApplication.isAgendaSync && step == "Auth") {SyncAgenda();}
        else if (MyApplication.isFeedBackSync && (step == "Auth" || step == "SyncAgenda")) {SyncFeedBack();}
        else if (MyApplication.isAbstractsSync && (step == "Auth" || step == "SyncAgenda" || step == "SyncFeedback")) {SyncAbstracts();}
        else if (MyApplication.isQuerySync && (step == "Auth" || step == "SyncAgenda" || step == "SyncFeedback" || step == "SyncAbstract")) {SyncQuery();}
        else if (MyApplication.isEvalulationSync && (step == "Auth" || step == "SyncAgenda" || step == "SyncFeedback" || step == "SyncAbstract" || step == "SyncQuery")) {checkEvaluation();}
        else {dlg.dismiss();}
    }

    /**
     * isFirstTime sends MyApplication.isFirstSync, which stays 1 until the first agenda answer
     * sets it to 0. The body comes from prepareToSyncAgenda and is null when there are no local
     * agenda entries.
     */
    public void SyncAgenda() {
        if(MyApplication.isAgendaSync) {
            String url = "agenda/sync?APIKey=" + MyApplication.api_key +
                    "&user_id=" + String.valueOf(MyApplication.UserId)+
                    "&isFirstTime=" +String.valueOf(MyApplication.isFirstSync);
            AgendaAsyncTask asyncAgenda = new AgendaAsyncTask(pref, TabFragment.this);
            asyncAgenda.execute(url,prepareToSyncAgenda());
        }
    }

    public void SyncFeedBack() {
        if(MyApplication.isFeedBackSync) {
            String url = "feedback/sync?APIKey="+MyApplication.api_key +
                    "&userId=" + String.valueOf(MyApplication.UserId);
            FeedbackAsyncTask asyncFeedback = new FeedbackAsyncTask(pref, TabFragment.this);

            // Feedback sync always sends an empty JSON array as its body.
            asyncFeedback.execute(url,"[]");
        }
    }

    /**
     * The last abstract sync time is read from the database even when abstract sync is disabled.
     */
    public void SyncAbstracts() {
        String last_sync_at = db.getLastSyncAbstracts();
        if(MyApplication.isAbstractsSync) {
            String url = "abs/sync?APIKey="+MyApplication.api_key +
                    "&last_sync_at=" +  last_sync_at;
            // Only spaces are escaped: a value such as "X Y" becomes "X%20Y", and other characters
            // go into the URL as they are.
            url=url.replaceAll(" ", "%20");
            AbstractAsyncTask asyncAbsract = new AbstractAsyncTask(pref, TabFragment.this);
            asyncAbsract.execute(url);
        }
    }

    public void SyncQuery() {
        if(MyApplication.isQuerySync) {
            String url = "queries/sync?APIKey="+MyApplication.api_key +
                    "&user_id=" + String.valueOf(MyApplication.UserId);
            QueryAsyncTask asyncQuery = new QueryAsyncTask(pref, TabFragment.this);
            // The query step sends null as its body.
            asyncQuery.execute(url, null);
        }
    }

    /**
     * Builds the agenda upload from the local ListAgenda abstracts: one object per entry with
     * abs_id and can_delete, where can_delete becomes 1 when the stored value is null. An entry
     * whose put throws is skipped. The result is null, not "[]", when no entry was added, and that
     * null is passed on as the task body.
     */
    public String prepareToSyncAgenda() {
        abstracts_v1 = db.getAbstracts(null, MyApplication.Abstracts_type.ListAgenda,false);
        JSONArray arrAgendas = new JSONArray();
        for(Abstract_v1 _abstracts_v1 : abstracts_v1){
            try {
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("abs_id", _abstracts_v1.abs_id.toString());
                jsonObj.put("can_delete", (_abstracts_v1.can_delete_agenda==null)?1:_abstracts_v1.can_delete_agenda.toString());
                arrAgendas.put(jsonObj);
            }catch (JSONException je){}
        }
        if(arrAgendas.length() > 0)
            return arrAgendas.toString();
        else {
            return null;
        }
    }

    /**
     * One object per trade of the current TradeId, each labelled with MyApplication.TradeName.
     * Android's JSONObject.put drops the key when its value is null, so null date fields are
     * missing from that trade's object rather than sent as null. Returns null when there are no
     * trades.
     */
    public String prepareToSyncTrade() {
        trade = db.getTrades(MyApplication.TradeId);
        JSONArray arrTrade = new JSONArray();
        for(Trade _trade : trade){
            try {
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("trade_delg_id", _trade.trade_delg_id.toString());
                jsonObj.put("trade_id", _trade.trade_id.toString());
                jsonObj.put("trade_name", MyApplication.TradeName);
                jsonObj.put("scanned_date", _trade.scanned_date);
                jsonObj.put("delg_no", _trade.delg_no);
                jsonObj.put("created_at", _trade.created_at);
                jsonObj.put("updated_at", _trade.updated_at);
                jsonObj.put("deleted_at", _trade.deleted_at);
                arrTrade.put(jsonObj);
            }catch (JSONException je){}
        }
        if(arrTrade.length() > 0)
            return arrTrade.toString();
        else {
            return null;
        }
    }

    /**
     * Used as the last step of the sync chain. The marks snapshot and last sync time are taken
     * now, before any evaluation answer is parsed; taskResultSync then runs check, assignment and
     * sync in that order.
     */
    public void checkEvaluation() {
        arrJson=getSyncEvalByJson();
        lastSync_at=db.getLastSync();
        String url = "evaluation/check?APIKey="+MyApplication.api_key +
                "&user_id=" + String.valueOf(MyApplication.UserId);
        AsyncTaskEvalCheck asyncObj = new AsyncTaskEvalCheck(pref, TabFragment.this);
        asyncObj.execute(url);
    }

    /**
     * One object per local SyncEvaluation row, with the user id and the five marks, the comments
     * and the update count. As in prepareToSyncTrade, null values drop their key. Returns null
     * when there are no rows, and that null becomes the upload body in the EvalAssignment step.
     */
    public String getSyncEvalByJson() {
        abstracts_v1 = db.getAbstracts(null, MyApplication.Abstracts_type.SyncEvaluation,false);
        JSONArray arrAgendas = new JSONArray();
        for(Abstract_v1 _abstracts_v1 : abstracts_v1){
            try {
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("mark_id", _abstracts_v1.mark_id.toString());
                jsonObj.put("abs_id", _abstracts_v1.abs_id.toString());
                jsonObj.put("user_id", MyApplication.UserId.toString());
                jsonObj.put("mark_update_count", _abstracts_v1.mark_update_count);
                jsonObj.put("comments", _abstracts_v1.comments);
                jsonObj.put("m1", _abstracts_v1.m1);
                jsonObj.put("m2", _abstracts_v1.m2);
                jsonObj.put("m3", _abstracts_v1.m3);
                jsonObj.put("m4", _abstracts_v1.m4);
                jsonObj.put("m5", _abstracts_v1.m5);
                jsonObj.put("abs_type", _abstracts_v1.abs_type.toString());
                arrAgendas.put(jsonObj);
            }catch (JSONException je){}
        }
        if(arrAgendas.length() > 0)
            return arrAgendas.toString();
        else {
            return null;
        }
    }

    /**
     * Builds a fresh list and adapter on each call, seven fixed tiles plus "Trade QR Scan" when
     * TradeId is above 0, so the grid shows seven or eight tiles. The last IconData argument is
     * one of the action strings "callList", "callFragment", "callWeb" and "callStatic".
     */
    private void setHomeIcons() {
        // This local list hides the field of the same name, so the field is not filled here.
        ArrayList<IconData> iconlst = new ArrayList<IconData>();
        iconlst.add(new IconData("About APOS", R.drawable.about_icon, "About",R.color.colorPrimary,"callList"));
        iconlst.add(new IconData("Conferences", R.drawable.conference_icon, "conferences",R.color.colorPrimary,"callList"));
        iconlst.add(new IconData("Selected Abstracts", R.drawable.selected_abstracts_icon, "selected_abstracts",R.color.colorPrimary,"callList"));
        iconlst.add(new IconData("Scientific Committee", R.drawable.scientific_committee_icon, "sp",R.color.colorPrimary,"callList"));
        iconlst.add(new IconData("Scientific Program", R.drawable.sc_program_icon, "E-Abstract",R.color.colorPrimary,"callFragment"));
        iconlst.add(new IconData("Election", R.drawable.election_icon, "election",R.color.colorPrimary,"callWeb"));
        iconlst.add(new IconData("Contact", R.drawable.contact_icon, "contact",R.color.colorPrimary,"callStatic"));
        if(MyApplication.TradeId > 0) iconlst.add(new IconData("Trade QR Scan", R.drawable.qr_scan_icon, "tradescan",R.color.colorPrimary,"callWeb"));
        gvAdapter = new CustomHomeIconAdapter(getActivity(), iconlst);
        gv.setAdapter(gvAdapter);
    }

    /**
     * A non-empty stored email is taken as the sign of a saved login; only then are the statics
     * overwritten, with defaults of 0 for UserId and TradeId and 1 for isFirstSync. Without an
     * email, the statics keep whatever values they already held in the process.
     */
    private void loadDataFromLocal() {
        String strEmail = pref.getString("email", "");
        if(!strEmail.isEmpty()) {
            try {
                MyApplication.UserId = pref.getInt("UserId",0);
                MyApplication.Name = pref.getString("Name","");
                MyApplication.email = pref.getString("email",null);
                MyApplication.is_beta_user = pref.getInt("is_beta_user",0);
                MyApplication.isFirstSync = pref.getInt("isFirstSync",1);
                MyApplication.TradeId = pref.getInt("TradeId",0);
                MyApplication.TradeName = pref.getString("TradeName",null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the Firebase token with the user and trade ids to "forum/user/device" for logged-in
     * users only. getToken() returns null before a token has been issued, and the null is sent as
     * device_id in that case. The list's initial capacity of 2 only sizes the first allocation; it
     * grows to hold all five pairs.
     */
    public void postDeviceToken() {
        Log.d("DeviceToken", "postDeviceToken "+String.valueOf(MyApplication.UserId));
        if(MyApplication.UserId > 0) {
            // Get updated InstanceID token.
            String refreshedToken = FirebaseInstanceId.getInstance().getToken();
            Log.d("DeviceToken", "Refreshed token: " + (refreshedToken == null ? "none" : "received"));

            List<NameValuePair> params = new ArrayList<NameValuePair>(2);
            params.add(new BasicNameValuePair("user_id", String.valueOf(MyApplication.UserId)));
            params.add(new BasicNameValuePair("platform", "android"));
            params.add(new BasicNameValuePair("device_id", refreshedToken));
            params.add(new BasicNameValuePair("trade_id", String.valueOf(MyApplication.TradeId)));
            params.add(new BasicNameValuePair("trade_name",  MyApplication.TradeName));
            DeviceTokenAsyncTask asyncObj = new DeviceTokenAsyncTask(pref, TabFragment.this, params);
            // The "DeviceToken" answer is only logged in taskResultAuto; in sync mode
            // taskResultSync has no branch for it, so it is ignored.
            asyncObj.execute("forum/user/device", null);
        }
    }

    /**
     * Skipped when the cached online flag is false; the answer arrives as "dyLink" and is always
     * routed to taskResultAuto.
     */
    public void getdyLinks() {
        if (MyApplication.isOnline) {
            dyLinksAsyncTask asyncObj = new dyLinksAsyncTask(pref, TabFragment.this, null);
            asyncObj.execute("dyLinks", null);
        }
    }

    /**
     * Only for a logged-in user with evaluation enabled: the icons are refreshed from the stored
     * status first, then the check request is sent, and taskResultAuto refreshes them again when
     * the "EvalCheck" answer arrives outside sync mode.
     */
    public void loadEvaluation() {
        if(MyApplication.UserId>0 && MyApplication.isEvalulationSync) {
            updateEvalStatusUI();
            String url = "evaluation/check?APIKey="+MyApplication.api_key +
                    "&user_id=" + String.valueOf(MyApplication.UserId);
            AsyncTaskEvalCheck asyncObj = new AsyncTaskEvalCheck(pref, TabFragment.this);
            asyncObj.execute(url);
        }
    }

    /**
     * Reads the stored status list from the preferences and sets isEvaluation when any "IC" entry
     * has can_evaluate above 0; the flag is never cleared here. The grid is then rebuilt through
     * setHomeIcons.
     */
    private void updateEvalStatusUI() {
        EvaluationStatus status = new EvaluationStatus();
        List<EvaluationStatus> list = status.getEvaluationStatus(pref);
        for(EvaluationStatus e : list) {
            if(e.abs_type.equals("IC")) {
                if(e.can_evaluate>0) {
                    isEvaluation = true;
                }
            }
        }
        setHomeIcons();
    }

    @Override
    public void taskResult(String taskResultString, String taskResultJson, String taskResultExtra) {
        // is_sync is set to true only by the Sync tap, and nothing in this class sets it back.
        // After the first tap every later result, automatic ones included, is handled by
        // taskResultSync, except the dyLinks answer, which only taskResultAuto handles.
        if(is_sync && !taskResultString.equals("dyLink")) {
            taskResultSync(taskResultString,taskResultJson,taskResultExtra);
        } else {
            taskResultAuto(taskResultString, taskResultJson, taskResultExtra);
        }
    }

    /**
     * Each step first needs the cached online flag and a non-null email; otherwise the dialog is
     * dismissed and a toast explains why, which also ends the chain. Answers with names not listed
     * here are ignored and leave the dialog as it is.
     */
    public void taskResultSync(String taskResultString, String taskResultJson, String taskResultExtra) {
        if(MyApplication.isOnline) {
            if(MyApplication.email!=null) {
                if (taskResultString.equals("SyncAgenda")) {
                    db.updateAgendas(taskResultJson);
                    // Persisting isFirstSync as 0 makes later agenda requests send isFirstTime=0,
                    // including after a restart, because loadDataFromLocal reads it back.
                    MyApplication.isFirstSync=0;
                    editor.putInt("isFirstSync",MyApplication.isFirstSync);
                    editor.commit();
                    loadEnableSync("SyncAgenda");
                }
                else if (taskResultString.equals("SyncFeedback")) {
                    loadEnableSync("SyncFeedback");
                }
                else if (taskResultString.equals("SyncAbstract")) {
                    db.parseAbstracts(taskResultJson);
                    loadEnableSync("SyncAbstract");
                }
                else if (taskResultString.equals("SyncQuery")) {
                    loadEnableSync("SyncQuery");
                }
//                EVALUATION=>
                else if (taskResultString.equals("EvalCheck")) {
                    // The content of the check answer is not inspected here; any "EvalCheck"
                    // answer in sync mode moves on to the assignment request.
                    String url = "evaluation/assignment?APIKey="+MyApplication.api_key +
                            "&user_id=" + String.valueOf(MyApplication.UserId);
                    AsyncTaskEvalAssignment asyncObj = new AsyncTaskEvalAssignment(pref, TabFragment.this);
                    asyncObj.execute(url);
                }
                else if (taskResultString.equals("EvalAssignment")) {
                    // The assignment is stored first, then the marks snapshot taken in
                    // checkEvaluation is uploaded along with the last sync time, whose spaces are
                    // escaped as in SyncAbstracts.
                    db.parseEvaluationAssignment(taskResultJson);

                    String url = "evaluation/sync?APIKey="+MyApplication.api_key +
                            "&user_id=" + String.valueOf(MyApplication.UserId) +
                            "&last_sync_at=" +  lastSync_at;
                    url=url.replaceAll(" ", "%20");
                    AsyncTaskEvalSync asyncObj = new AsyncTaskEvalSync(pref, TabFragment.this);
                    asyncObj.execute(url,arrJson);

                }
                else if (taskResultString.equals("EvalSync")) {
                    // Evaluation sync is the last step, so the dialog is dismissed here, before
                    // the answer is parsed.
                    dlg.dismiss();
                    db.parseEvaluationSync(taskResultJson);
                }
//                =>EVALUATION
            } else {
                dlg.dismiss();
                Toast.makeText(getActivity(), "Please check your credentials.", Toast.LENGTH_LONG).show();
            }
        } else {
            dlg.dismiss();
            Toast.makeText(getActivity(), "You are offline. Check your internet connectivity.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Handles answers to requests started without a Sync tap: the device token is only logged, an
     * evaluation check refreshes the icons, a dyLink answer drives downloads and the upgrade
     * check, and an abstract answer is parsed into the database.
     */
    public void taskResultAuto(String taskResultString, String taskResultJson, String taskResultExtra) {
        if(MyApplication.isOnline) {
            Log.i("LOG", taskResultString);
            if(taskResultString.equals("DeviceToken")) {
                try {
                    Log.i("DeviceToken","Device_id Done");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else if(taskResultString.equals("EvalCheck")) {
                updateEvalStatusUI();
            }
            else if(taskResultString.equals("dyLink")) {
                try {
                    Log.i("dyLink","dyLink Done");
                    // The payload is an array of objects with "menu", "name" and "url", plus "id"
                    // for the upgrade entry. Any exception ends the loop, so entries after the
                    // failing one are skipped, and the abstract sync below still runs.
                    JSONArray jArray = new JSONArray(taskResultJson);
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject obj = jArray.getJSONObject(i);
                        // The five single-file menus share one rule: a name different from the
                        // stored one is saved to the preferences and downloaded; an unchanged name
                        // is downloaded again only when its file is missing. The name is saved
                        // before the download finishes, so a failed download is retried through
                        // the missing-file branch on a later answer.
                        if (obj.getString("menu").equals("trade_map")) {
                            if (!obj.getString("name").equals(pref.getString("trade_map", ""))) {
                                //save to preferences
                                editor.putString("trade_map", obj.getString("name"));
                                editor.commit();

                                //save as a file
                                String furl = obj.getString("url");
                                StaticImageLoadTask asyncObj = new StaticImageLoadTask(this, furl, obj.getString("name"));
                                asyncObj.execute();
                            } else {
                                File iFile = new File(path + obj.getString("name"));
                                if (!iFile.exists()) {
                                    String furl = obj.getString("url");
                                    StaticImageLoadTask asyncObj = new StaticImageLoadTask(this, furl, obj.getString("name"));
                                    asyncObj.execute();
                                }
                            }
                        } else if (obj.getString("menu").equals("venue_map")) {
                            if (!obj.getString("name").equals(pref.getString("venue_map", ""))) {
                                //save to preferences
                                editor.putString("venue_map", obj.getString("name"));
                                editor.commit();

                                //save as a file
                                String furl = obj.getString("url");
                                StaticImageLoadTask asyncObj = new StaticImageLoadTask(this, furl, obj.getString("name"));
                                asyncObj.execute();
                            } else {
                                File iFile = new File(path + obj.getString("name"));
                                if (!iFile.exists()) {
                                    String furl = obj.getString("url");
                                    StaticImageLoadTask asyncObj = new StaticImageLoadTask(this, furl, obj.getString("name"));
                                    asyncObj.execute();
                                }
                            }
                        } else if (obj.getString("menu").equals("program_sheet")) {
                            if (!obj.getString("name").equals(pref.getString("program_sheet", ""))) {
                                //save to preferences
                                editor.putString("program_sheet", obj.getString("name"));
                                editor.commit();

                                //save as a file
                                String furl = obj.getString("url");
                                StaticImageLoadTask asyncObj = new StaticImageLoadTask(this, furl, obj.getString("name"));
                                asyncObj.execute();
                            } else {
                                File iFile = new File(path + obj.getString("name"));
                                if (!iFile.exists()) {
                                    String furl = obj.getString("url");
                                    StaticImageLoadTask asyncObj = new StaticImageLoadTask(this, furl, obj.getString("name"));
                                    asyncObj.execute();
                                }
                            }
                        } else if (obj.getString("menu").equals("sstc_layout")) {
                            if (!obj.getString("name").equals(pref.getString("sstc_layout", ""))) {
                                //save to preferences
                                editor.putString("sstc_layout", obj.getString("name"));
                                editor.commit();

                                //save as a file
                                String furl = obj.getString("url");
                                StaticImageLoadTask asyncObj = new StaticImageLoadTask(this, furl, obj.getString("name"));
                                asyncObj.execute();
                            } else {
                                File iFile = new File(path + obj.getString("name"));
                                if (!iFile.exists()) {
                                    String furl = obj.getString("url");
                                    StaticImageLoadTask asyncObj = new StaticImageLoadTask(this, furl, obj.getString("name"));
                                    asyncObj.execute();
                                }
                            }
                        } else if (obj.getString("menu").equals("pp_layout")) {
                            if (!obj.getString("name").equals(pref.getString("pp_layout", ""))) {
                                //save to preferences
                                editor.putString("pp_layout", obj.getString("name"));
                                editor.commit();

                                //save as a file
                                String furl = obj.getString("url");
                                StaticImageLoadTask asyncObj = new StaticImageLoadTask(this, furl, obj.getString("name"));
                                asyncObj.execute();
                            } else {
                                File iFile = new File(path + obj.getString("name"));
                                if (!iFile.exists()) {
                                    String furl = obj.getString("url");
                                    StaticImageLoadTask asyncObj = new StaticImageLoadTask(this, furl, obj.getString("name"));
                                    asyncObj.execute();
                                }
                            }
                        } else if (obj.getString("menu").equals("banner")) {
                            // "name" and "url" hold JSON arrays matched by index, and the whole
                            // name string is compared with the stored "banners" value. Both
                            // branches download only files missing from disk, for example only
                            // b.jpg when a.jpg is already saved; they differ only in updating the
                            // preference. A url array shorter than the name array throws and ends
                            // the loop.
                            JSONArray banners_name = new JSONArray(obj.getString("name"));
                            JSONArray banners_url = new JSONArray(obj.getString("url"));
                            if (!obj.getString("name").equals(pref.getString("banners", ""))) {
                                //save to preferences
                                editor.putString("banners", obj.getString("name"));
                                editor.commit();

                                //save as a file
                                for(int j=0;j<banners_name.length();j++){
                                    File iFile = new File(path + banners_name.get(j).toString());
                                    if(!iFile.exists()) {
                                        String furl = banners_url.get(j).toString();
                                        StaticImageLoadTask asyncObj = new StaticImageLoadTask(this, furl, banners_name.get(j).toString());
                                        asyncObj.execute();
                                    }
                                }
                            } else {
                                for(int j=0;j<banners_name.length();j++){
                                    File iFile = new File(path + banners_name.get(j).toString());
                                    if(!iFile.exists()) {
                                        String furl = banners_url.get(j).toString();
                                        StaticImageLoadTask asyncObj = new StaticImageLoadTask(this, furl, banners_name.get(j).toString());
                                        asyncObj.execute();
                                    }
                                }
                            }
                        } else if (obj.getString("menu").equals("to_upgrade_android")) {
                            // A missing or non-numeric id counts as 0, which never triggers the
                            // alert.
                            int to_upgrade_android=0;
                            try {
                                to_upgrade_android = Integer.parseInt(obj.getString("id"));
                            } catch (Exception e) {
                                to_upgrade_android=0;
                            }
                            if(to_upgrade_android>0) {
                                PackageManager manager=getActivity().getPackageManager();
                                PackageInfo info=manager.getPackageInfo(getActivity().getPackageName(),0);
                                int app_version_code = info.versionCode;
                                // For example, id "12" with an installed versionCode of 10 shows
                                // the upgrade alert; an equal or higher installed version shows
                                // nothing.
                                if(app_version_code < to_upgrade_android) {
                                    Upgrade_alert();
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // After each dyLink answer, abstract sync starts automatically when enabled; its
                // "SyncAbstract" answer is parsed in the branch below, or passed to loadEnableSync
                // when the Sync tap has already happened.
                String last_sync_at = db.getLastSyncAbstracts();
                if (MyApplication.isAbstractsSync) {
                    String url = "abs/sync?APIKey="+MyApplication.api_key + "&last_sync_at=" + last_sync_at;
                    url=url.replaceAll(" ", "%20");
                    AbstractAsyncTask asyncAbsract = new AbstractAsyncTask(pref, TabFragment.this);
                    asyncAbsract.execute(url);
                }
            }
            else if(taskResultString.equals("SyncAbstract")) {
                db.parseAbstracts(taskResultJson);
            }
        }
    }

    /**
     * The bitmap is saved under the file name carried in the extra string, then setSlideBanner
     * runs so a newly saved banner can bring up the slider; nothing happens when the cached online
     * flag is false.
     */
    @Override
    public void taskStaticImageResult(String taskResultString, Bitmap taskResultImage, String taskResultExtra) {
        if(MyApplication.isOnline) {
            if(taskResultString.equals("StaticImage")) {
                try {
                    StoreImageFile(taskResultImage,taskResultExtra);
                    Log.i("dyLink","Image Store Done");
                    setSlideBanner();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Writes downloaded JSON under path with the file name carried in the extra string; a null
     * body writes nothing.
     */
    @Override
    public void taskStaticJSONResult(String taskResultString, String taskResultJson, String taskResultExtra) {
        if(MyApplication.isOnline) {
            if (taskResultString.equals("StaticJSON")) {
                try {
                    if (taskResultJson != null) StoreJsonFile(taskResultJson,taskResultExtra);
                    Log.i("dyLink","JSON Store Done");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Checked once when the view is created; later code reads the cached MyApplication.isOnline,
     * which is not updated when connectivity changes afterwards.
     */
    private Boolean isOnline() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            MyApplication.isOnline=true;
            return true;
        }
        MyApplication.isOnline=false;
        return false;
    }

    /**
     * A beta user with no stored choice must pick a server before loadEvaluation and getdyLinks
     * run, and the choice is stored both in MyApplication.show_beta and the "show_beta" preference
     * (0 live, 1 test). Everyone else keeps 1 only if it is already set, is otherwise forced to 0,
     * and continues at once.
     */
    public void load_beta() {
        if(MyApplication.is_beta_user==1 && (MyApplication.show_beta==null || MyApplication.show_beta==-1)) {
            new AlertDialog.Builder(getActivity())
                    .setTitle("")
                    .setCancelable(false)
                    .setMessage("Where would you like to connect to ?")
                    .setPositiveButton("LIVE SERVER", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            MyApplication.show_beta=0;
                            editor.putInt("show_beta",MyApplication.show_beta);
                            editor.commit();
                            loadEvaluation();
                            getdyLinks();
                        }
                    })
                    .setNegativeButton("TEST SERVER", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            MyApplication.show_beta=1;
                            editor.putInt("show_beta",MyApplication.show_beta);
                            editor.commit();
                            loadEvaluation();
                            getdyLinks();
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        } else {
            if(MyApplication.show_beta==null || MyApplication.show_beta!=1) {
                MyApplication.show_beta=0;
            }
            loadEvaluation();
            getdyLinks();
        }
    }

    /**
     * Re-encodes the bitmap as JPEG at quality 100 whatever the file name's extension, creates the
     * folder when needed, and writes only when the name resolves inside that folder. Errors are
     * printed and otherwise dropped, so a failed write leaves the file missing and the dyLink
     * handler requests it again.
     */
    public void StoreImageFile(Bitmap bitmap, String file_name) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

            File folder = new File(path);
            if (!folder.exists()) {
                folder.mkdirs();
            }
            File iFile = new File(path+file_name);
            // A name such as "../x.jpg" resolves outside the folder, so the method returns without
            // writing anything.
            if (!isInsideFolder(folder, iFile)) {
                return;
            }
            iFile.createNewFile();
            FileOutputStream fo = new FileOutputStream(iFile);
            try {
                fo.write(bytes.toByteArray());
            } finally {
                fo.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same folder creation and containment check as StoreImageFile; the text is written with the
     * platform default charset.
     */
    public void StoreJsonFile(String taskResultJson, String file_name) {
        try {
            File folder = new File(path);
            if (!folder.exists()) {
                folder.mkdirs();
            }
            File iFile = new File(path+file_name);
            if (!isInsideFolder(folder, iFile)) {
                return;
            }
            iFile.createNewFile();
            FileOutputStream fo = new FileOutputStream(iFile);
            try {
                fo.write(taskResultJson.getBytes());
            } finally {
                fo.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The separator appended to the base stops a sibling folder that shares the prefix from
     * passing: with base /a/b, the file /a/bc/x does not start with "/a/b/". Canonicalization can
     * throw IOException, which the callers' catch blocks absorb.
     */
    private boolean isInsideFolder(File base, File file) throws IOException {
        String basePath = base.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(basePath);
    }

    /**
     * Part of the page listener registered on the slider in setSlideBanner; only page selection is
     * acted on, by logging the position.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        Log.d("Slider Demo", "Page Changed: " + position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Non-cancellable, so the user must press a button: OK only closes the alert, and UPGRADE NOW
     * opens the app's store page through the market scheme, falling back to the store's web page
     * when no app handles that scheme.
     */
    public void Upgrade_alert() {
        new AlertDialog.Builder(getActivity())
                .setTitle("Software Update")
                .setCancelable(false)
                .setMessage("New version of app is available. Upgrade to stay updated")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setNegativeButton("UPGRADE NOW", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String appPackageName = getActivity().getPackageName(); // getPackageName() from Context or Activity object
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                        }
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * Builds a full URL from MyApplication.geturl_new() instead of a relative path; the downloaded
     * JSON comes back through taskStaticJSONResult and is saved under path as "feedbacks.json".
     */
    public void SyncUserAbstractsFeeback() {
        String url = MyApplication.geturl_new() + "GetAllFeedback?APIKey="+MyApplication.api_key+"&user_id=" + String.valueOf(MyApplication.UserId);
        StaticJSONLoadTask asyncJSON = new StaticJSONLoadTask(TabFragment.this, url,"feedbacks.json");
        asyncJSON.execute();
    }
}
