/*
 * Runs a two-step sign-in by mobile number and one-time code, then a chain of server syncs, and
 * ends by returning RESULT_OK with isCompleted set. Proceed asks for a code, and the reply
 * switches the screen to the code step. Login sends the number and code; on success the user
 * details go into MyApplication and shared preferences, the device token is posted, the beta
 * server choice is handled and loadEnableSync starts the first enabled sync. Each async task
 * reports to taskResult with a type string; taskResult stores the data and calls loadEnableSync
 * with that type to choose the next step. One "Please wait" dialog in dlg stays up across the
 * chain, and the feedback JSON arrives on its own through taskStaticJSONResult and is saved to a
 * file.
 */
package com.zenrivik.apos;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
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

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginOTPActivity extends Activity implements TaskDelegate,TaskStaticJSON {

    /**
     * Preferences file "MyPref"; the same instance is handed to the async tasks, and this class
     * writes the login details, isFirstSync and show_beta to it.
     */
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    /**
     * The one waiting dialog, rebuilt on each button press; every ending path of taskResult and
     * loadEnableSync dismisses it.
     */
    AlertDialog dlg;
    AlertDialog.Builder builder;
    private EditText txtMobile;
    private EditText txtOTP;
    private Button btnProceed;
    private Button btnLogin;

    private TextView lblOTPText;
    private TextView lblMobileText;

    ArrayList<Trade> trade;
    ArrayList<Abstract_v1> abstracts_v1;
    ArrayList<Abstract> abstracts;
    ArrayList<Feedback> feedbacks;
    ArrayList<Query> queries;

    Database_v1 db_v1;
    String lastSync_at;
    Helper helper;
    String arrJson;
    /**
     * Ends with a separator, so StoreJsonFile appends a bare file name to it.
     */
    String path;

    /**
     * Keeps postDeviceToken to one run per activity instance, even if verification succeeds more
     * than once.
     */
    private boolean firstCallDeviceToken;


    /**
     * Keeps load_beta to one run per activity instance, just as the device token flag does.
     */
    private boolean firstCallbetaload;

    /**
     * Set by the Proceed handler and reused by Login, so the code is verified against the number
     * it was requested for, not whatever the field holds later.
     */
    String mobile;
    String otp;
    /**
     * false means the mobile step is shown; true means the code step.
     */
    boolean isotp=false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_otp);
        setTitle("OTP Login");
        path = Environment.getExternalStorageDirectory() + File.separator + MyApplication.app_folder + File.separator;
        db_v1 = new Database_v1(this);
        // The manager gets its own Database_v1 instance, separate from db_v1.
        DatabaseManager.initializeInstance(new Database_v1(this));
        // Shared builder; each press sets its message and cancelable flag again before creating
        // dlg.
        builder = new AlertDialog.Builder(LoginOTPActivity.this);
        // Shared Preferences init
        pref = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        editor = pref.edit();

        btnProceed = (Button) findViewById(R.id.btnProceed);
        btnLogin = (Button) findViewById(R.id.btnLogin);

        lblMobileText = (TextView) findViewById(R.id.lblMobileText);
        lblOTPText = (TextView) findViewById(R.id.lblOTPText);

        txtMobile = (EditText) findViewById(R.id.txtMobile);
        txtOTP = (EditText) findViewById(R.id.txtOTP);

        // isotp starts false, so the screen opens on the mobile step.
        setHideShowOTP(isotp);

        btnProceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mobile = txtMobile.getText().toString().trim();

                String errMsg = "";
                // The checks are exclusive, so at most one message is collected; an empty number
                // is reported before the format check runs.
                if (mobile.isEmpty()) {
                    errMsg = errMsg + "Please, Enter Mobile number\n";
                } else if (!Helper.isValidMobile(mobile)) {
                    errMsg = errMsg + "Mobile number should be 10 digits\n";
                }

                if (!errMsg.isEmpty()) {
                    new AlertDialog.Builder(LoginOTPActivity.this)
                            .setTitle("Alert")
                            .setMessage(errMsg)
                            .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface arg0, int arg1) {
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert).show();
                } else {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    // toggleSoftInput flips the keyboard's current state rather than only hiding
                    // it.
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                    // isOnline also sets MyApplication.isOnline, which taskResult reads when the
                    // reply arrives.
                    if (isOnline()) {

                        builder.setMessage("Please wait...");
                        // Not cancelable, so the user cannot press again while the request runs;
                        // only code dismisses it.
                        builder.setCancelable(false);
                        dlg = builder.create();
                        dlg.show();


                        // Relative path with the number appended raw; the number has already
                        // passed the 10-digit check.
                        String url="otp?APIKey="+MyApplication.api_key+"&mobile="+mobile;

                        // Request OTP
                        AsyncTaskOTPSync atLC = new AsyncTaskOTPSync(LoginOTPActivity.this,"SyncOTP");
                        // "SyncOTP" comes back as the type argument of taskResult.
                        atLC.execute(url);

                    } else {
                        Toast.makeText(getApplicationContext(), "You are offline", Toast.LENGTH_LONG).show();
                    }


                }


            }
        });

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                otp = txtOTP.getText().toString().trim();

                String errMsg = "";
                if (otp.isEmpty()) {
                    errMsg = errMsg + "Please, Enter OTP\n";
                }

                if (!errMsg.isEmpty()) {
                    new AlertDialog.Builder(LoginOTPActivity.this)
                            .setTitle("Alert")
                            .setMessage(errMsg)
                            .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface arg0, int arg1) {
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert).show();
                } else {

                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

                    if (isOnline()) {



                        builder.setMessage("Please wait...");
                        builder.setCancelable(false);
                        dlg = builder.create();
                        dlg.show();


                        // Uses the stored mobile from the Proceed step together with the trimmed
                        // code as typed.
                        String url="otp/verify?APIKey="+MyApplication.api_key+"&mobile="+mobile+"&otp="+otp;

                        // Verify OTP
                        AsyncTaskOTPSync atLC = new AsyncTaskOTPSync(LoginOTPActivity.this,"SyncVerifyOTP");
                        atLC.execute(url);

                    } else {
                        Toast.makeText(getApplicationContext(), "You are offline", Toast.LENGTH_LONG).show();
                    }


                }


            }
        });





    }
    /**
     * Hides all six views first, then shows only one group, so the mobile and code steps are never
     * visible together.
     */
    public void setHideShowOTP(boolean isotp){
        this.isotp=isotp;
        lblOTPText.setVisibility(View.GONE);
        txtOTP.setVisibility(View.GONE);
        btnLogin.setVisibility(View.GONE);

        lblMobileText.setVisibility(View.GONE);
        txtMobile.setVisibility(View.GONE);
        btnProceed.setVisibility(View.GONE);

        if(this.isotp){
            lblOTPText.setVisibility(View.VISIBLE);
            txtOTP.setVisibility(View.VISIBLE);
            btnLogin.setVisibility(View.VISIBLE);
        }
        else{
            lblMobileText.setVisibility(View.VISIBLE);
            txtMobile.setVisibility(View.VISIBLE);
            btnProceed.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Dispatches each finished task by its type. The sync types store their result and call
     * loadEnableSync with their own name to move the chain on. The evaluation types run in a fixed
     * order, EvalSync then EvalCheck then EvalAssignment, with each one starting the next request;
     * the last one finishes the activity.
     */
    @Override
    public void taskResult(String type, String result, String extra) {

        try {
            // The flag comes from the most recent isOnline call; when it is false the reply is
            // dropped and the user is told they are offline.
            if (MyApplication.isOnline) {




                if (type.equals("SyncOTP")) {
                    JSONObject jsonObj = new JSONObject(result);
                    // A success status moves to the code step and any other status shows the
                    // mobile step; the server's msg is shown in both cases.
                    if(jsonObj.getString("status").equals("success")){
                        setHideShowOTP(true);
                    }
                    else{
                        setHideShowOTP(false);
                    }
                    dlg.dismiss();
                    Toast.makeText(getApplicationContext(), jsonObj.getString("msg"), Toast.LENGTH_LONG).show();

                }

                else if (type.equals("SyncVerifyOTP")) {
                    JSONObject jsonObj = new JSONObject(result);
                    if(jsonObj.getString("status").equals("success")){
                        // "data" holds a JSON string, so it is read as a string and parsed again.
                        JSONObject jsonData = new JSONObject(jsonObj.getString("data"));
                        // A non-positive UserId is treated as a failed login, and nothing is
                        // stored.
                        if(jsonData.getInt("UserId")>0){
                            MyApplication.UserId = jsonData.getInt("UserId");
                            MyApplication.Name = jsonData.getString("Name");
                            MyApplication.email = jsonData.getString("email");
                            MyApplication.is_beta_user = jsonData.getInt("is_beta_user");

                            MyApplication.TradeId = jsonData.getInt("TradeId");
                            MyApplication.TradeName = jsonData.getString("TradeName");

                            // Shared preferences
                            editor.putInt("UserId", MyApplication.UserId);
                            editor.putString("Name", MyApplication.Name);
                            editor.putString("email", MyApplication.email);
                            editor.putInt("is_beta_user", MyApplication.is_beta_user);
                            editor.putInt("TradeId", MyApplication.TradeId);
                            editor.putString("TradeName", MyApplication.TradeName);
                            // commit writes synchronously, so the details are on disk before the
                            // syncs start.
                            editor.commit();

                            if(!firstCallDeviceToken) {
                                postDeviceToken();
                                firstCallDeviceToken = true;
                            }
                            if(!firstCallbetaload) {
                                load_beta();
                                firstCallbetaload = true;
                            }

                           // Starts the sync chain; the waiting dialog stays open until the chain
                           // ends.
                           loadEnableSync("Auth");


                        }
                        else{
                            // No member id: the login is not done, as when the verify fails.
                            dlg.dismiss();
                            Toast.makeText(getApplicationContext(), "Please check your credentials.", Toast.LENGTH_LONG).show();
                        }
                    }
                    else{
                        // A rejected code keeps the code step visible so the user can try again
                        // without asking for a new code.
                        setHideShowOTP(true);
                        dlg.dismiss();
                        Toast.makeText(getApplicationContext(), jsonObj.getString("msg"), Toast.LENGTH_LONG).show();
                    }

                }

                else if (type.equals("SyncAgenda")) {
                    db_v1.updateAgendas(result);

                    // After the first agenda sync the saved value becomes 0, so later SyncAgenda
                    // calls send isFirstTime=0.
                    MyApplication.isFirstSync = 0;
                    // Shared Preferences
                    editor.putInt("isFirstSync", MyApplication.isFirstSync);
                    editor.commit();
                    loadEnableSync("SyncAgenda");

                }
                else if (type.equals("SyncFeedback")) {
                    db_v1.parseFeedbacks(result);

                    loadEnableSync("SyncFeedback");
                }
                else if (type.equals("SyncAbstract")) {
                    db_v1.parseAbstracts(result);
                    loadEnableSync("SyncAbstract");
                }
                else if (type.equals("SyncQuery")) {

                    loadEnableSync("SyncQuery");

                }
                else if (type.equals("SyncTrade")) {

                    db_v1.parseTrades(result);
                    loadEnableSync("SyncTrade");

                }
                else if (type.equals("EvalSync")) {
                    // This step bypasses loadEnableSync; the evaluation steps chain to each other
                    // directly.
                    db_v1.parseEvaluationSync(result);

                    String url = "evaluation/check?APIKey=" + MyApplication.api_key + "&user_id=" + MyApplication.UserId.toString();

                    AsyncTaskEvalCheck atLC = new AsyncTaskEvalCheck(pref, LoginOTPActivity.this);
                    atLC.execute(url);
                }
                else if (type.equals("EvalCheck")) {

                    // The check result is not read here; the assignment request is always made
                    // next.
                    String url = "evaluation/assignment?APIKey=" + MyApplication.api_key + "&user_id=" + MyApplication.UserId.toString();

                    AsyncTaskEvalAssignment atLC = new AsyncTaskEvalAssignment(pref, LoginOTPActivity.this);
                    atLC.execute(url);
                }
                else if (type.equals("EvalAssignment")) {

                    // Last evaluation step: it stores the assignments and closes the activity with
                    // the same result as the end of loadEnableSync.
                    db_v1.parseEvaluationAssignment(result);

                    dlg.dismiss();
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("isCompleted", true);
                    setResult(RESULT_OK, returnIntent);
                    finish();


                }



            } else {
                dlg.dismiss();
                Toast.makeText(getApplicationContext(), "You are offline. Check your internet connectivity.", Toast.LENGTH_LONG).show();
            }
        } catch (Exception ex) {
            // Any exception lands here, including a reply that is not JSON or lacks a key such as
            // "status" or "msg".
            dlg.dismiss();
            Toast.makeText(getApplicationContext(), "Server Error", Toast.LENGTH_LONG).show();
        }


    }

    /**
     * Returns true only when an active network exists and is connected, and stores the same answer
     * in MyApplication.isOnline.
     */
    private Boolean isOnline() {
        boolean online = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
        if (isConnected) {
            online = true;
            MyApplication.isOnline = true;
        } else {
            MyApplication.isOnline = false;
        }

        return online;
    }

    // Runs the next enabled sync step after the given one, or finishes when none is left
    public void loadEnableSync(String method) {
       // Steps run in a fixed order: Agenda, Feedback, Abstracts, Query, Trade, Evaluation. A
       // branch fires when its flag is set and the finished step comes before it, and the first
       // match wins. For example, after "SyncFeedback" with the abstracts and query flags off and
       // the trade flag on, SyncTrade runs. Each caller passes one of these literal names.
       if(MyApplication.isAgendaSync && (method == "Auth")) {
           SyncAgenda();
        } else if(MyApplication.isFeedBackSync && (method == "Auth" || method == "SyncAgenda")) {
           SyncFeedBack();
        } else if(MyApplication.isAbstractsSync && (method == "Auth" || method == "SyncAgenda" || method == "SyncFeedback")) {
           SyncAbstracts();
        } else if(MyApplication.isQuerySync && (method == "Auth" || method == "SyncAgenda" || method == "SyncFeedback" || method == "SyncAbstract" )) {
           SyncQuery();
        } else if(MyApplication.isTradeSync && (method == "Auth" || method == "SyncAgenda" || method == "SyncFeedback" || method == "SyncAbstract" || method == "SyncQuery")) {
           SyncTrade();
        } else if(MyApplication.isEvalulationSync && (method == "Auth" || method == "SyncAgenda" || method == "SyncFeedback" || method == "SyncAbstract" || method == "SyncQuery" || method =="SyncTrade")) {
           checkEvaluation();
        } else {
           // Nothing enabled is left after the given step, so the dialog closes and the caller
           // receives isCompleted=true.
           dlg.dismiss();
            Intent returnIntent = new Intent();
            returnIntent.putExtra("isCompleted", true);
            setResult(RESULT_OK, returnIntent);
            finish();
        }
    }

    /**
     * Receives the downloaded feedback JSON with the file name chosen in SyncUserAbstractsFeeback.
     */
    @Override
    public void taskStaticJSONResult(String type, String result, String filename) {
        // The file is written only if the device counted as online at the last isOnline() check;
        // a failed download (null) keeps the file stored before.
        if (MyApplication.isOnline==true) {
            if (type.equals("StaticJSON")) {
                try {

                    if (result != null) StoreJsonFile(result,filename);
                    Log.i("dyLink", "JSON Store Done");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds the upload payload from the local trades for the current TradeId, with trade_name
     * taken from MyApplication. An entry that throws JSONException is skipped, and an empty array
     * yields null rather than "[]".
     */
    public String prepareToSyncTrade()
    {
        trade = db_v1.getTrades(MyApplication.TradeId);
        JSONArray jsonArray = new JSONArray();
        // The loop variable hides the field of the same name inside the loop body.
        for (Trade trade:trade) {
            try {
                JSONObject obj = new JSONObject();
                obj.put("trade_delg_id", trade.trade_delg_id.toString());
                obj.put("trade_id", trade.trade_id.toString());
                obj.put("trade_name", MyApplication.TradeName);
                obj.put("scanned_date", trade.scanned_date);
                obj.put("delg_no", trade.delg_no);
                obj.put("created_at", trade.created_at);
                obj.put("updated_at",trade.updated_at);
                obj.put("deleted_at", trade.deleted_at);


                jsonArray.put(obj);
            } catch (JSONException e) {
            }
        }
        if(jsonArray.length() > 0){
            return jsonArray.toString();
        } else {
            return null;
        }
    }

    /**
     * Lists the agenda rows as abs_id and can_delete pairs, or returns null when there are none.
     */
    public String prepareToSyncAgenda() {

        abstracts_v1 = db_v1.getAbstracts(null, MyApplication.Abstracts_type.ListAgenda, false);
        JSONArray jsonArray = new JSONArray();
        for (Abstract_v1 abs:abstracts_v1) {
            try {
                JSONObject obj = new JSONObject();
                obj.put("abs_id", abs.abs_id.toString());
                // A missing can_delete value is sent as 1.
                obj.put("can_delete", (abs.can_delete_agenda == null) ? 1 : abs.can_delete_agenda.toString());

                jsonArray.put(obj);
            } catch (JSONException e) {
            }
        }
        if(jsonArray.length() > 0){
            return jsonArray.toString();
        } else {
            return null;
        }
    }

    /**
     * Collects the user's feedback rows for upload; it returns null when there are none, as the
     * other payload builders do.
     */
    public String getSyncFeedbackByJson() {
        feedbacks = db_v1.getSyncFeedbacks(MyApplication.UserId);
        JSONArray jsonArray = new JSONArray();
        for (Feedback fb:feedbacks) {
            try {

                JSONObject obj = new JSONObject();
                obj.put("user_id", fb.user_id.toString());
                obj.put("feedback_for", fb.feedback_for);
                obj.put("rating", fb.rating);
                obj.put("suggestions", fb.suggestions);
                obj.put("abs_type", fb.abs_type);

                jsonArray.put(obj);
            } catch (JSONException e) {
            }
        }
        if(jsonArray.length() > 0){
            return jsonArray.toString();
        } else {
            return null;
        }
    }

    public void postDeviceToken() {

        // Runs only when a signed-in user id is set.
        if(MyApplication.UserId > 0) {
            String recent_token = FirebaseInstanceId.getInstance().getToken();
            Log.d("DeviceToken", "Refreshed token: " + recent_token);

            // The list gets three pairs; ArrayList grows past the initial capacity of 2.
            List<NameValuePair> params = new ArrayList<NameValuePair>(2);
            params.add(new BasicNameValuePair("user_id", MyApplication.UserId.toString()));
            params.add(new BasicNameValuePair("platform", "android"));
            params.add(new BasicNameValuePair("device_id", recent_token));

            //For Device Token
            DeviceTokenAsyncTask dtAT = new DeviceTokenAsyncTask(pref, LoginOTPActivity.this, params);
            // The path is relative, and the pairs built above go to the task through its
            // constructor.
            dtAT.execute("forum/user/device", null);
        }
    }

    public void load_beta() {

        // The dialog appears only for a beta user with no saved choice (null or -1). Either button
        // saves 0 for live or 1 for test, then starts the evaluation sync and the feedback
        // download.
        if (MyApplication.is_beta_user == 1 && (MyApplication.show_beta == null || MyApplication.show_beta == -1)) {
            AlertDialog.Builder alertDialog;
            alertDialog = new AlertDialog.Builder(LoginOTPActivity.this);
            alertDialog.setTitle("");
            alertDialog.setMessage("Where would you like to connect to ?")
                    .setPositiveButton("LIVE SERVER", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            MyApplication.show_beta = 0;
                            editor.putInt("show_beta", MyApplication.show_beta);
                            editor.commit();

							checkEvaluation();

                            SyncUserAbstractsFeeback();
                        }
                    })
                    .setNegativeButton("TEST SERVER", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            MyApplication.show_beta = 1;
                            editor.putInt("show_beta", MyApplication.show_beta);
                            editor.commit();

							checkEvaluation();

                            SyncUserAbstractsFeeback();
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert).show();
        } else {
          // Non-beta users end up with show_beta 0 after this call; a saved test choice (1) stays.
          SyncUserAbstractsFeeback();
          if (MyApplication.show_beta == null || MyApplication.show_beta != 1) {
              MyApplication.show_beta = 0;
          }
        }
    }

    /**
     * isFirstTime tells the server whether this is the first agenda sync; the local agenda list
     * goes up with the request.
     */
    public void SyncAgenda() {
        if(MyApplication.isAgendaSync){
            // A device with no saved value counts as a first sync and sends 1.
            MyApplication.isFirstSync = pref.getInt("isFirstSync", 1); // 0 (or) 1

            // Sync Agenda Parameters
            String url = "agenda/sync?APIKey=" + MyApplication.api_key + "&user_id=" + MyApplication.UserId.toString()
                    + "&isFirstTime=" + MyApplication.isFirstSync.toString();

            // Sync Agenda Async Task
            AgendaAsyncTask atLC = new AgendaAsyncTask(pref, LoginOTPActivity.this);
            // The second argument may be null when there are no local agenda rows.
            atLC.execute(url, prepareToSyncAgenda());

        }
    }

    /**
     * Sends the local trades for the current trade, or null when there are none; the reply comes
     * back as "SyncTrade".
     */
    public void SyncTrade() {
        if(MyApplication.isTradeSync) {
            String url = "trade/sync?APIKey=" + MyApplication.api_key + "&trade_id=" +MyApplication.TradeId + "&user_id=" + MyApplication.UserId;
            TradeAsyncTask atLC = new TradeAsyncTask(pref, LoginOTPActivity.this);
            atLC.execute(url, prepareToSyncTrade());
        }
    }

    public void SyncFeedBack() {

        if(MyApplication.isFeedBackSync) {
            String url = "feedback/sync?APIKey=" + MyApplication.api_key + "&user_id=" + MyApplication.UserId.toString();
            // Replaces spaces with %20, the only escaping applied to the URL.
            url = url.replaceAll(" ", "%20");

            // Sync Feedback Async Task
            AsyncTaskFeedbackSync atLC = new AsyncTaskFeedbackSync(pref, LoginOTPActivity.this);
            atLC.execute(url, getSyncFeedbackByJson());
        }
    }

    /**
     * Asks only for abstracts changed since the last stored sync time; the reply comes back as
     * "SyncAbstract".
     */
    public void SyncAbstracts() {
        // Last Sync Time
        String lastSyncTime = db_v1.getLastSyncAbstracts();

        if(MyApplication.isAbstractsSync) {

            // The timestamp is put in as stored, and its spaces are escaped on the next line, so
            // "a b" becomes "a%20b".
            String url = "abs/sync?APIKey=" + MyApplication.api_key + "&last_sync_at=" + lastSyncTime;
            url = url.replaceAll(" ", "%20");

            // Sync Abstracts Async Task
            AbstractAsyncTask abstractAsyncTask = new AbstractAsyncTask(pref, LoginOTPActivity.this);
            abstractAsyncTask.execute(url);
        }
    }

    public void SyncQuery(){
        if(MyApplication.isQuerySync) {
            String url = "queries/sync?APIKey=" + MyApplication.api_key + "&user_id=" + MyApplication.UserId.toString();
        }
    }

    public void SyncUserAbstractsFeeback() {
        if(MyApplication.isAbstractsFeebackSync) {
            // Unlike the relative paths used elsewhere, this URL is built in full from
            // MyApplication.geturl_new().
            String   url = MyApplication.geturl_new() 
                    +"GetAllFeedback" + "?APIKey=" + MyApplication.api_key + "&user_id=" + MyApplication.UserId.toString();
            // The result reaches taskStaticJSONResult, which saves it as feedbacks.json under
            // path.
            StaticJSONLoadTask loadJson = new StaticJSONLoadTask(this, url, "feedbacks.json");
            loadJson.execute();
        }
    }

    /**
     * Creates the app folder if it is missing and writes the text to path plus filename. Errors
     * are only printed, so the caller cannot tell whether the write worked.
     */
    public void StoreJsonFile(String jsonData, String filename) {
        try {
            File mydir = new File(path);
            //create folder if it is not available
            if (!mydir.exists()) {
                mydir.mkdirs();
            }
            //create file
            File file = new File(path + filename );
            // Does nothing when the file exists; the stream opened next truncates it, so old
            // content is replaced.
            file.createNewFile();
            FileOutputStream out = new FileOutputStream(file);
            try {
                // getBytes uses the platform default charset.
                out.write(jsonData.getBytes());
            } finally {
                // Closing in finally releases the file even when the write throws.
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the pending local evaluation marks with the last sync time and starts the EvalSync
     * step that taskResult continues.
     */
    public void checkEvaluation() {
        arrJson = getSyncEvalByJson();
        lastSync_at = db_v1.getLastSync();
        String url = "evaluation/sync?APIKey=" + MyApplication.api_key + "&user_id=" + MyApplication.UserId.toString() + "&last_sync_at=" + lastSync_at;
        // The stored last-sync time may contain spaces, so they are escaped as in the other sync
        // URLs.
        url = url.replaceAll(" ", "%20");
        AsyncTaskEvalSync atLC = new AsyncTaskEvalSync(pref, LoginOTPActivity.this);
        atLC.execute(url, arrJson);
    }

    /**
     * Builds one object per abstract awaiting evaluation sync, carrying the current user id and
     * the five m1 to m5 values. It returns null when there are none, and the result is sent as the
     * request body.
     */
    public String getSyncEvalByJson() {
        abstracts_v1 = db_v1.getAbstracts(null, MyApplication.Abstracts_type.SyncEvaluation, false);
        JSONArray jsonArray = new JSONArray();
        for (Abstract_v1 abs:abstracts_v1) {
            try {

                JSONObject obj = new JSONObject();
                obj.put("mark_id", abs.mark_id.toString());
                obj.put("abs_id", abs.abs_id.toString());
                obj.put("user_id", MyApplication.UserId.toString());
                obj.put("mark_update_count", abs.mark_update_count);
                obj.put("comments", abs.comments);
                obj.put("m1", abs.m1);
                obj.put("m2", abs.m2);
                obj.put("m3", abs.m3);
                obj.put("m4", abs.m4);
                obj.put("m5", abs.m5);
                obj.put("abs_type", abs.abs_type.toString());

                jsonArray.put(obj);
            } catch (JSONException e) {
            }
        }
        if(jsonArray.length() > 0){
            return jsonArray.toString();
        } else {
            return null;
        }
    }

}
