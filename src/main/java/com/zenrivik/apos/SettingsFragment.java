/*
 * Shows a login or logout panel and runs a chain of server syncs that store their replies in two
 * local databases. Signing in goes through an auth request or through the OTP screen. Each
 * request's result returns to taskResult with a tag, such as "Auth" or "SyncAgenda". taskResult
 * stores the JSON and passes the tag to loadEnableSync, which starts the next enabled step, so the
 * steps run one after another. State is shared through static MyApplication fields, the "MyPref"
 * preferences and the dialog dlg, which the last step must dismiss. DatabaseManager is pointed at
 * Database only around Database calls and then set back to Database_v1.
 */
package com.zenrivik.apos;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsFragment extends Fragment implements TaskDelegate, TaskStaticJSON {

    /**
     * Root view, kept because loaddata and taskResult look up views through it long after
     * onCreateView has returned.
     */
    private View v = null;
    private EditText emailText;
    private EditText passwordText;
    private String email;
    private String password;
    private Button submitButton;
    private Button ProfileButton,SyncButton,logoutButton;
    private TextView lblversion;
    private String versionName;
    private Button btnOTP;
    private TextView lblText, lblORText;

    Database db;
    Database_v1 db_v1;
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    AlertDialog.Builder builder;
    AlertDialog dlg;
    /**
     * Last evaluation sync time, read by checkEvaluation and used two callbacks later to build the
     * "EvalAssignment" follow-up URL.
     */
    String lastSync_at;
    ArrayList<com.zenrivik.apos.Abstract> abstracts;
    ArrayList<Abstract_v1> abstracts_v1;
    ArrayList<Query> queries;
    ArrayList<Trade> trade;
    /**
     * path is the app folder on external storage, with a trailing separator, so a bare file name
     * can be appended to it; arrJson holds the evaluation payload built in checkEvaluation until
     * the "EvalAssignment" step uploads it.
     */
    String path,arrJson;

    /**
     * These flags are set after the first "Auth" callback for this fragment instance, so the beta
     * prompt and the device-token post run only once even if "Auth" arrives again.
     */
    private boolean firstCallbetaload;
    private boolean firstCallDeviceToken;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        v = inflater.inflate(R.layout.fragment_settings, container, false);
        // All session values are saved and restored under this preferences file, and logout clears
        // it.
        pref = getActivity().getSharedPreferences("MyPref", Context.MODE_PRIVATE); // 0 - for private mode
        editor = pref.edit();
        path = Environment.getExternalStorageDirectory() + File.separator + MyApplication.app_folder + File.separator;
        builder = new AlertDialog.Builder(getActivity());
        db = new Database(v.getContext());
        DatabaseManager.initializeInstance(new Database(v.getContext()));
        db_v1 = new Database_v1(v.getContext());
        // The manager keeps the helper given last, so Database_v1 becomes the default; Database
        // calls elsewhere switch to Database and then switch back.
        DatabaseManager.initializeInstance(new Database_v1(v.getContext()));
        try {

            // The version name only feeds the label below; if it can't be read, the label shows an
            // empty version.
            versionName = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "";
        }catch (ActivityNotFoundException e) {
            versionName = "";
        }

        // Restores the saved session into MyApplication before loaddata runs, so a user already
        // logged in sees the logged-in layout right away.
        loadDataFromLocal();

        btnOTP = (Button) v.findViewById(R.id.btnOTP);
        submitButton = (Button) v.findViewById(R.id.submitButton);
        emailText = (EditText) v.findViewById(R.id.emailText);
        passwordText = (EditText) v.findViewById(R.id.passwordText);
        lblversion = (TextView) v.findViewById(R.id.lblversion);
        logoutButton = (Button) v.findViewById(R.id.logoutButton);
        lblText =(TextView) v.findViewById(R.id.lblText) ;
        lblORText =(TextView) v.findViewById(R.id.lblORText) ;

        SyncButton= (Button)v.findViewById(R.id.SyncButton);
        ProfileButton = (Button) v.findViewById(R.id.ProfileButton);

        lblversion.setText("Version "+versionName+" - Developed by Sample Software. \n\n www.sample-software.example");
        loaddata();

        btnOTP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in=new Intent(v.getContext(), LoginOTPActivity.class);
                // Request code 1 is the only code onActivityResult acts on.
                startActivityForResult(in,1);
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                email = emailText.getText().toString();
                password = passwordText.getText().toString();
                //hide keyboard
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // HIDE_NOT_ALWAYS hides the soft keyboard only if it was not forced open, so the
                // progress dialog is not covered.
                imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);

                if (isOnline()) {
                    // With no user in session this button logs in; once a user is set, the same
                    // button starts a sync instead.
                    if(MyApplication.email==null)
                    authenticate();
                    else
                         initSync();
                }
                else
                    Toast.makeText(v.getContext(),"You are offline",Toast.LENGTH_LONG).show();
            }
        });

        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets every session field in MyApplication to its logged-out value, so later
                // callbacks and URLs no longer carry the old user id.
                MyApplication.UserId = 0;
                MyApplication.email = null;
                MyApplication.Name = "";
                MyApplication.is_beta_user = 0;
                MyApplication.show_beta = null;
                MyApplication.catImageDatas = new ArrayList<>();
                MyApplication.isFirstSync=1;
                editor.putInt("isFirstSync", MyApplication.isFirstSync);
                editor.commit();

                // Clearing the editor removes every stored key, including the email, so
                // loadDataFromLocal will not restore this session on the next start.
                editor.clear().commit();
                // clearAgendas and clearFeedback need the manager to serve Database, so it is
                // switched for those two calls and then set back to Database_v1.
                DatabaseManager.initializeInstance(new Database(v.getContext()));
                db.clearAgendas();
                db.clearFeedback();
                DatabaseManager.initializeInstance(new Database_v1(v.getContext()));

                lblText.setText("Use your www.portal.example emailid and password to login.");
                submitButton.setText("LOGIN");

                emailText.setVisibility(View.VISIBLE);
                passwordText.setVisibility(View.VISIBLE);
                submitButton.setVisibility(View.VISIBLE);
                lblORText.setVisibility(View.VISIBLE);
                btnOTP.setVisibility(View.VISIBLE);
                logoutButton.setVisibility(View.GONE);
                SyncButton.setVisibility(View.GONE);

            }
        });

        SyncButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isOnline()) {
                    initSync();
                }
                else
                    Toast.makeText(v.getContext(),"You are offline",Toast.LENGTH_LONG).show();

            }
        });

        ProfileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mainIntent = new Intent(getActivity(), ViewProfileActivity.class);
                startActivity(mainIntent);
            }
        });

        return v;
    }

    /**
     * Switches the panel between the logged-in layout and the login form, based only on whether
     * MyApplication.email is set. It is called at startup and after a completed OTP login.
     */
    public void loaddata(){
        if(MyApplication.email!=null)
        {
            TextView lblText =(TextView) v.findViewById(R.id.lblText);
            lblText.setText("You have logged in as "+MyApplication.email+". Click on the below button to logout");

            emailText.setVisibility(View.GONE);
            passwordText.setVisibility(View.GONE);
            submitButton.setVisibility(View.GONE);
            btnOTP.setVisibility(View.GONE);
            lblORText.setVisibility(View.GONE);
            logoutButton.setVisibility(View.VISIBLE);
            SyncButton.setVisibility(View.VISIBLE);
        }
        else
        {

            lblText =(TextView) v.findViewById(R.id.lblText);
            lblText.setText("Use your www.portal.example emailid and password to login.");

            submitButton.setText("LOGIN");
            logoutButton.setVisibility(View.GONE);
            SyncButton.setVisibility(View.GONE);
            // The profile button is hidden when logged out, but the logged-in branch leaves its
            // visibility unchanged.
            ProfileButton.setVisibility(View.GONE);
        }
    }

    private void loadDataFromLocal() {


        // Restores the session only when a non-empty email was stored. Missing keys fall back to
        // defaults, for example isFirstSync falls back to 1, so the next agenda sync is sent as a
        // first sync.
        if (!pref.getString("email", "").isEmpty()) {
           try{
            MyApplication.UserId = pref.getInt("UserId", 0);
            MyApplication.Name = pref.getString("Name", "");
            MyApplication.email = pref.getString("email", null);
            MyApplication.is_beta_user = pref.getInt("is_beta_user", 0);
            MyApplication.isFirstSync= pref.getInt("isFirstSync", 1);
               MyApplication.TradeId= pref.getInt("TradeId", 0);
               MyApplication.TradeName= pref.getString("TradeName",null);

           }catch (Exception ex)
           {
               ex.printStackTrace();
           }
        }
    }

    private void authenticate() {

        // Both fields must hold something other than spaces. Otherwise a cancellable prompt is
        // shown and closed by a timer after 2000 ms.
        if(!email.trim().isEmpty() && !password.trim().isEmpty()) {
            builder.setMessage("Please wait...");
            builder.setCancelable(false);
            dlg = builder.create();
            dlg.show();
            // Resetting show_beta makes load_beta ask for the server again after this login.
            MyApplication.show_beta = null;
            List<NameValuePair> params = new ArrayList<NameValuePair>(2);
            params.add(new BasicNameValuePair("email", email.trim()));
            params.add(new BasicNameValuePair("pwd", password.trim()));
            String s = "GetUser?APIKey=" + MyApplication.api_key;
            // The auth task reports back through taskResult with the tag "Auth". That handler
            // treats a null MyApplication.email as a failed login.
            new AuthAsyncTask(pref, SettingsFragment.this, params).execute(s);
        }
        else{
            AlertDialog.Builder abuilder = new AlertDialog.Builder(getActivity());  // we pass the context of the Activity
            abuilder.setMessage("Please enter your credentials");
            abuilder.setCancelable(true);
            final AlertDialog dlg = abuilder.create();

            dlg.show();

            // The timer task dismisses the dialog and cancels its own timer, so the timer thread
            // ends after this single run.
            final Timer t = new Timer();
            t.schedule(new TimerTask() {
                public void run() {
                    dlg.dismiss(); // when the task active then close the dialog
                    t.cancel(); // also stop the timer thread
                }
            }, 2000);
        }
    }

    /**
     * Starts a manual sync at the first enabled step, in this order: agenda, feedback, abstracts,
     * query, evaluation, trade. Later steps are chained from taskResult through loadEnableSync. If
     * no step is enabled, the dialog is dismissed at once.
     */
    private void initSync() {
        builder.setMessage("Please wait...");
        builder.setCancelable(false);
        dlg = builder.create();
        dlg.show();
        if(MyApplication.isAgendaSync)
             SyncAgenda();
        else if(MyApplication.isFeedBackSync)
            SyncFeedBack();
        else if(MyApplication.isAbstractsSync)
            SyncAbstracts();
        else if(MyApplication.isQuerySync)
            SyncQuery();
        else if (MyApplication.isEvalulationSync)
            checkEvaluation();
        else if(MyApplication.isTradeSync )
            SyncTrade();
        else
             dlg.dismiss();
    }

    /**
     * Chooses the step after the one named by StringCallFrom. A step runs only if its flag is set
     * and it comes later than the caller in the order Agenda, Feedback, Abstract, Query, Trade,
     * Evaluation. Example: with only the feedback and abstracts flags set, "Auth" starts
     * SyncFeedBack. Its callback "SyncFeedback" then fails the feedback test and starts
     * SyncAbstracts. Its callback "SyncAbstract" matches nothing further, so dlg is dismissed. The
     * evaluation step ends its own chain and dismisses the dialog itself.
     */
    public void  loadEnableSync(String StringCallFrom) {

        if (MyApplication.isAgendaSync && StringCallFrom=="Auth")
            SyncAgenda();
        else if (MyApplication.isFeedBackSync && (StringCallFrom=="Auth"  || StringCallFrom=="SyncAgenda"))
            SyncFeedBack();
        else if (MyApplication.isAbstractsSync && (StringCallFrom=="Auth" || StringCallFrom=="SyncAgenda" || StringCallFrom=="SyncFeedback" ))
            SyncAbstracts();
        else if (MyApplication.isQuerySync && (StringCallFrom=="Auth" || StringCallFrom=="SyncAgenda" || StringCallFrom=="SyncFeedback" || StringCallFrom=="SyncAbstract" ))
            SyncQuery();
        else if (MyApplication.isTradeSync &&  (StringCallFrom=="Auth" || StringCallFrom=="SyncAgenda" || StringCallFrom=="SyncFeedback" || StringCallFrom=="SyncAbstract" || StringCallFrom=="SyncQuery")) {
            SyncTrade();
        }
        else
            if(MyApplication.isEvalulationSync && (StringCallFrom=="Auth" || StringCallFrom=="SyncAgenda" || StringCallFrom=="SyncFeedback" || StringCallFrom=="SyncAbstract" || StringCallFrom=="SyncQuery" || StringCallFrom=="SyncTrade"))
                 checkEvaluation();
            else
             dlg.dismiss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles the OTP screen started by btnOTP. The layout is refreshed only when the result
        // is OK and carries isCompleted as true; getBoolean returns false when the key is missing.
        if(requestCode == 1) {         // only if from OTP Screen
            if (resultCode == Activity.RESULT_OK) {
                Bundle extras = data.getExtras();
                if (extras != null) {
                    Boolean   isCompleted = Boolean.valueOf(extras.getBoolean("isCompleted"));
                    if(isCompleted)
                        loaddata();
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                System.out.println("RESULT CANCELLED");
            }
        }
    }

    /**
     * Besides returning the state, this stores it in MyApplication.isOnline. Both task callbacks
     * read that flag and drop results if the last check found no network.
     */
    private Boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            MyApplication.isOnline = true;
            return true;
        }
        MyApplication.isOnline = false;
        return false;
    }

    @Override
    public void taskStaticJSONResult(String output, String json, String str_save_file) {

        if (MyApplication.isOnline)
        {
            // Only the "StaticJSON" tag is handled here. A null body writes no file but still logs
            // the message.
            if (output.equals("StaticJSON")) {
                try {
                    if (json != null) StoreJsonFile(json, str_save_file);
                    Log.i("dyLink", "JSON Store Done");
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void taskResult(String output, String json, String statusMessage) {

        if (MyApplication.isOnline)
        {
            // After the auth request, a null email means the server did not accept the login, so
            // the credentials message is shown.
            if(MyApplication.email!=null) {

                if (output.equals("Auth")) {
                    TextView lblText = (TextView) v.findViewById(R.id.lblText);
                    lblText.setText("You have logged in as " + MyApplication.email + ". Click on the below button to logout");

                    emailText.setVisibility(View.GONE);
                    passwordText.setVisibility(View.GONE);
                    submitButton.setVisibility(View.GONE);
                    submitButton.setText("Synchronize Now");
                    lblORText.setVisibility(View.GONE);
                    btnOTP.setVisibility(View.GONE);
                    logoutButton.setVisibility(View.VISIBLE);
                    SyncButton.setVisibility(View.VISIBLE);

                    // Device-token posting and the beta prompt run before the sync chain starts,
                    // and each runs once per fragment instance.
                    if(!firstCallDeviceToken)
                    {  postDeviceToken(); firstCallDeviceToken=true;}
                    if(!firstCallbetaload)
                    {  load_beta();  firstCallbetaload=true;}
                    loadEnableSync("Auth");
                } else if (output.equals("SyncAgenda")) {
                    db_v1.updateAgendas(json);
                    // After the first successful agenda sync, isFirstSync is stored as 0, so later
                    // agenda requests send isFirstTime=0.
                    MyApplication.isFirstSync = 0;
                    editor.putInt("isFirstSync", MyApplication.isFirstSync);
                    editor.commit();
                    loadEnableSync("SyncAgenda");
                } else if (output.equals("SyncFeedback")) {
                    // db works on eabstract_2019.db: the manager serves the helper given last.
                    DatabaseManager.initializeInstance(new Database(v.getContext()));
                    db.updateFeedbacks(json);
                    DatabaseManager.initializeInstance(new Database_v1(v.getContext()));
                    loadEnableSync("SyncFeedback");
                } else if (output.equals("SyncAbstract")) {
                    db_v1.parseAbstracts(json);
                    loadEnableSync("SyncAbstract");
                } else if (output.equals("SyncQuery")) {
                    // insertUsersQuery writes through Database, so the manager is switched to it
                    // for the call and then set back to Database_v1.
                    DatabaseManager.initializeInstance(new Database(v.getContext()));
                    db.insertUsersQuery(json);
                    DatabaseManager.initializeInstance(new Database_v1(v.getContext()));
                    loadEnableSync("SyncQuery");
                }else  if(output.equals("SyncTrade")){
                    db_v1.parseTrades(json);
                    loadEnableSync("SyncTrade");
                }else  if(output.equals("EvalCheck")){
                    String url ="evaluation/assignment?APIKey="+MyApplication.api_key+"&user_id="+MyApplication.UserId.toString();
                    new AsyncTaskEvalAssignment(pref,this).execute(url);
                }else  if(output.equals("EvalAssignment")){
                    db_v1.parseEvaluationAssignment(json);
                    String url ="evaluation/sync?APIKey="+MyApplication.api_key+"&user_id="+MyApplication.UserId.toString()+"&last_sync_at="+lastSync_at;
                    // Replaces spaces in the stored sync time with %20, since a date-time value
                    // with a space would otherwise break the query string.
                    url = url.replaceAll(" ", "%20");
                    new AsyncTaskEvalSync(pref,this).execute(url, arrJson);
                }else  if(output.equals("EvalSync")){
                    dlg.dismiss();
                    db_v1.parseEvaluationSync(json);
                }
            }
            else {
                dlg.dismiss();
                Toast.makeText(getActivity(), "Please check your credentials." , Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            dlg.dismiss();
            Toast.makeText(getActivity(), "You are offline. Check your internet connectivity." , Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds the agenda upload from the locally listed agenda items. A null can_delete_agenda is
     * sent as 1. An item that fails JSON building is skipped. An empty list returns null rather
     * than "[]".
     */
    public String prepareToSyncAgenda()
    {

        abstracts_v1 =db_v1.getAbstracts(null, MyApplication.Abstracts_type.ListAgenda, false);
        JSONArray jArray = new JSONArray();
        for (Abstract_v1  ls_abs : abstracts_v1 )
        {
            try {
                JSONObject jObject = new JSONObject();
                jObject.put("abs_id", ls_abs.abs_id.toString());
                jObject.put("can_delete", (ls_abs.can_delete_agenda==null)?1:ls_abs.can_delete_agenda.toString());
                jArray.put(jObject);
            } catch (JSONException e) {
            }
        }
        if(jArray.length()>0)
            return jArray.toString();

        return null;
    }

    public String prepareToSyncTrade()
    {
        // Only trades for the current MyApplication.TradeId are sent. Each entry repeats the
        // session's trade name.
        trade =db_v1.getTrades(MyApplication.TradeId);
        JSONArray jArray = new JSONArray();
        for (Trade  ls_abs : trade )
        {
            try {
                JSONObject jObject = new JSONObject();
                jObject.put("trade_delg_id", ls_abs.trade_delg_id.toString());
                jObject.put("trade_id", ls_abs.trade_id.toString());
                jObject.put("trade_name",MyApplication.TradeName);
                jObject.put("scanned_date", ls_abs.scanned_date);
                jObject.put("delg_no", ls_abs.delg_no);
                jObject.put("created_at", ls_abs.created_at);
                jObject.put("updated_at", ls_abs.updated_at);
                jObject.put("deleted_at", ls_abs.deleted_at);
                jArray.put(jObject);
            } catch (JSONException e) {
            }
        }
        if(jArray.length()>0)
            return jArray.toString();

        return null;
    }

    public String prepareToSyncFeedback()
    {
        // Reads through Database, so the manager must already serve Database; SyncFeedBack
        // switches it before calling this method.
        abstracts = db.getAbstracts(false, true,false);
        JSONArray jArray = new JSONArray();
        for (com.zenrivik.apos.Abstract a : abstracts)
        {
            try {
                // Only rows with FBIsDevice equal to 1 are uploaded; all other rows are skipped.
                if(a.FBIsDevice==1)
                {
                    JSONObject jObject = new JSONObject();
                    jObject.put("Rating", a.FBRate.toString());
                    jObject.put("Suggestion", a.FBComment.toString());
                    jObject.put("AbsType", a.Type.toString()); // may not required
                    jObject.put("AbsId", a.Id.toString());
                    jObject.put("IsWeb", a.FBIsWeb.toString());
                    jObject.put("IsDevice", a.FBIsDevice.toString());
                    jArray.put(jObject);
                }
            } catch (JSONException e) {
            }
        }
        if(jArray.length()>0)
            return jArray.toString();

        return null;
    }

    public String prepareToSyncQuery()
    {
        queries = db.getQueriesForSync();
        JSONArray jArray = new JSONArray();
        for (Query q : queries)
        {
            try{
                JSONObject jObject = new JSONObject();
                jObject.put("UserId",q.UserId.toString());
                jObject.put("UserName",q.UserName.toString());
                jObject.put("Queries",q.Queries.toString());
                jObject.put("AbsType",q.AbsType.toString());
                jObject.put("AbsId",q.AbsId.toString());
                // With org.json, putting a null value removes the key, so a ReplyforId of 0 leaves
                // the key out of the entry altogether; RepliedByUserId below works the same way.
                if(q.ReplyforId>0)
                    jObject.put("ReplyforId",q.ReplyforId.toString());
                else
                    jObject.put("ReplyforId",null);
               if(q.RepliedByUserId>0)
                    jObject.put("RepliedByUserId",q.RepliedByUserId.toString());
                else
                    jObject.put("RepliedByUserId",null);
                jObject.put("RepliedByUserName",q.RepliedByUserName);
                jArray.put(jObject);
            } catch (JSONException e){}
        }
        if(jArray.length()>0)
            return jArray.toString();
        return null;
    }

    /**
     * Sends the current Firebase registration token for the logged-in user to forum/user/device.
     * It does nothing while UserId is 0, as after logout.
     */
    public void postDeviceToken() {

        if(MyApplication.UserId >0)
        {
            String refreshedToken = FirebaseInstanceId.getInstance().getToken();
            Log.d("DeviceToken", "Refreshed token: " + refreshedToken);
            List<NameValuePair> params = new ArrayList<NameValuePair>(2);
            params.add(new BasicNameValuePair("user_id",MyApplication.UserId.toString()));
            params.add(new BasicNameValuePair("platform","android"));
            params.add(new BasicNameValuePair("device_id",refreshedToken));
            new DeviceTokenAsyncTask(pref,SettingsFragment.this,params).execute("forum/user/device",null);
        }
    }

    public void load_beta() {

        // The prompt appears only for beta users who have not chosen a server yet, meaning
        // show_beta is null or -1. In the other branch, show_beta is set to 0 without being saved
        // to preferences.
        if (MyApplication.is_beta_user == 1 && (MyApplication.show_beta == null || MyApplication.show_beta == -1)) {
            new AlertDialog.Builder(getActivity())
                    .setTitle("")
                    .setMessage("Where would you like to connect to ?")

                    .setPositiveButton("LIVE SERVER", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Each button saves the choice, 0 or 1, then starts the evaluation
                            // check and the feedback download. This runs alongside the chain that
                            // loadEnableSync("Auth") has already started.
                            MyApplication.show_beta = 0;
                            editor.putInt("show_beta", MyApplication.show_beta);
                            editor.commit();
                            checkEvaluation();  //for sync Evaluation Data
                            SyncUserAbstractsFeeback(); // for sync user Feedback & Notes
                        }
                    })
                    .setNegativeButton("TEST SERVER", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            MyApplication.show_beta = 1;
                            editor.putInt("show_beta", MyApplication.show_beta);
                            editor.commit();
                            checkEvaluation();  //for sync Evaluation Data
                            SyncUserAbstractsFeeback(); // for sync user Feedback & Notes
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        }else {
            SyncUserAbstractsFeeback(); // for sync user Feedback & Notes
            MyApplication.show_beta=0;
        }
    }

    public void SyncAgenda()
    {
        if(MyApplication.isAgendaSync) {
            // isFirstTime comes from isFirstSync, which is 1 until the first agenda response has
            // been stored.
            String url = "agenda/sync?APIKey=" + MyApplication.api_key + "&user_id=" + MyApplication.UserId.toString() + "&isFirstTime=" + MyApplication.isFirstSync.toString();
            new AgendaAsyncTask(pref, this).execute(url, prepareToSyncAgenda());
        }
    }

    public void SyncTrade()
    {

        if(MyApplication.isTradeSync) {
            String url = "trade/sync?APIKey=" + MyApplication.api_key + "&trade_id=" + MyApplication.TradeId + "&user_id=" + MyApplication.UserId;
            new TradeAsyncTask(pref, this).execute(url, prepareToSyncTrade());
        }
    }

    public void SyncFeedBack(){
       if(MyApplication.isFeedBackSync) {
            String url = "feedback/sync?APIKey=" + MyApplication.api_key + "&userId=" + MyApplication.UserId.toString();
            // The feedback payload is built from Database, so the manager serves it only while the
            // payload is built; the response is handled in taskResult under "SyncFeedback".
            DatabaseManager.initializeInstance(new Database(v.getContext()));
            new FeedbackAsyncTask(pref, this).execute(url, prepareToSyncFeedback());
            DatabaseManager.initializeInstance(new Database_v1(v.getContext()));
        }
    }


    public void SyncAbstracts(){
        // Abstracts are requested only for changes since the last sync time stored in Database_v1.
        // This local value hides the field of the same name.
        String lastSync_at = db_v1.getLastSyncAbstracts();
        if(MyApplication.isAbstractsSync)
        {
            String url = "abs/sync?APIKey="+MyApplication.api_key+"&last_sync_at="+lastSync_at ;
            url = url.replaceAll(" ", "%20");
            new AbstractAsyncTask(pref,this).execute(url);
        }
    }

    public void SyncQuery(){
        if(MyApplication.isQuerySync) {
            String url = "queries/sync?APIKey=" + MyApplication.api_key + "&user_id=" + MyApplication.UserId.toString();
            DatabaseManager.initializeInstance(new Database(v.getContext()));
            new QueryAsyncTask(pref, this).execute(url, prepareToSyncQuery());
            DatabaseManager.initializeInstance(new Database_v1(v.getContext()));
        }
    }

    public void SyncUserAbstractsFeeback() {
        // Downloads all of this user's feedback as static JSON. The full URL is built here, and
        // the result arrives in taskStaticJSONResult and is saved as feedbacks.json under path.
        if(MyApplication.isAbstractsFeebackSync) {
            String path = "GetAllFeedback?APIKey=" + MyApplication.api_key + "&user_id=" + MyApplication.UserId.toString();
            path = com.zenrivik.apos.MyApplication.geturl_new() + path;
            new StaticJSONLoadTask(this, path, "feedbacks.json").execute();
        }
    }

    /**
     * Writes the text to path plus fileName, creating the folder when needed. A FileOutputStream
     * opened without append mode replaces any earlier content. Errors are only printed, so the
     * caller cannot tell that a write failed.
     */
    public void StoreJsonFile(String strOutput,String fileName)
    {
        try {
            File dir = new File(path);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(path + fileName);
            file.createNewFile();
            FileOutputStream fOut = new FileOutputStream(file);
            try {
                fOut.write(strOutput.getBytes());
            } finally {
                fOut.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void checkEvaluation()
    {
        // The payload and last sync time are stored in fields here because the "EvalAssignment"
        // callback, two requests later, needs both to build the upload.
        arrJson=getSyncEvalByJson();
        lastSync_at=db_v1.getLastSync();
        String url ="evaluation/check?APIKey="+MyApplication.api_key+"&user_id="+MyApplication.UserId.toString();
        new AsyncTaskEvalCheck(pref,this).execute(url);
    }

    /**
     * Collects locally stored evaluation marks for upload, with the session user id and the five
     * mark values m1 to m5. It returns null when nothing is waiting, and that null is passed on to
     * the sync task.
     */
    public String getSyncEvalByJson() {
        abstracts_v1 =db_v1.getAbstracts(null,  MyApplication.Abstracts_type.SyncEvaluation, false);
        JSONArray jArray = new JSONArray();
        for (Abstract_v1  ls_abs : abstracts_v1 )
        {
            try {
                JSONObject jObject = new JSONObject();
                jObject.put("mark_id", ls_abs.mark_id.toString());
                jObject.put("abs_id", ls_abs.abs_id.toString());
                jObject.put("user_id", MyApplication.UserId.toString()); // may not required
                jObject.put("mark_update_count", ls_abs.mark_update_count);
                jObject.put("comments", ls_abs.comments);
                jObject.put("m1", ls_abs.m1);
                jObject.put("m2", ls_abs.m2);
                jObject.put("m3", ls_abs.m3);
                jObject.put("m4", ls_abs.m4);
                jObject.put("m5", ls_abs.m5);
                jObject.put("abs_type", ls_abs.abs_type.toString());
                jArray.put(jObject);
            } catch (JSONException e) {
            }
        }
        if(jArray.length()>0)
            return jArray.toString();

        return null;
    }
}
