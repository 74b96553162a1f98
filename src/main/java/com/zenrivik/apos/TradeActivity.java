/*
 * Screen for the trade held in MyApplication: it shows the trade name and its count of unique
 * scans from Database_v1, opens TradeQrScanner and uploads stored rows. loadDataFromLocal copies
 * the saved login and trade from MyPref into MyApplication statics. onCreate runs it before the
 * count, the name and postDeviceToken read them. The sync button turns db.getTrades into JSON and
 * sends it with a TradeAsyncTask. Results come back through taskResult, and taskResultSync hands a
 * SyncTrade response to db.parseTrades and refreshes the count. For a logged-in user,
 * postDeviceToken sends the Firebase token along with the user and the trade.
 */
package com.zenrivik.apos;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TradeActivity extends Activity implements TaskDelegate{
    TextView tvtrade,uniquecount,uniquecountt;
    Button syncbtn,scanbtn;
    AlertDialog.Builder builder;
    AlertDialog dlg;
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    ArrayList<Trade> trade;
    Database_v1 db;
    Boolean is_sync = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trade);
        setTitle("Trade QR Scanner");

        builder = new AlertDialog.Builder(this);
        pref = getSharedPreferences("MyPref", MODE_PRIVATE);
        editor = pref.edit();

        loadDataFromLocal();
        // getCounts and prepareToSyncTrade use db directly, while DatabaseManager is initialised
        // with a second Database_v1 of its own.
        db = new Database_v1(this);
        DatabaseManager.initializeInstance(new Database_v1(this));
        tvtrade = (TextView) findViewById(R.id.tvtrade);
        uniquecount = (TextView) findViewById(R.id.uniquecount);
        uniquecountt = (TextView) findViewById(R.id.uniquecountt);

        scanbtn = (Button) findViewById(R.id.scanbtn);
        syncbtn = (Button) findViewById(R.id.syncbtn);
        tvtrade.setText((MyApplication.TradeName));
        getCounts();
        scanbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(TradeActivity.this, TradeQrScanner.class);
                TradeActivity.this.startActivity(myIntent);
            }
        });

        syncbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SyncTrade();
            }
        });
        postDeviceToken();
        loadDataFromLocal();

    }

    @Override
    public void onResume() {
        super.onResume();
        loadDataFromLocal();
        // With an empty task name nothing happens when online; offline, it closes any open dialog
        // and shows the offline toast.
        taskResultSync("","","");
        getCounts();

    }
    /**
     * The local int shadows the uniquecount field; the count for MyApplication.TradeId is written
     * to uniquecountt.
     */
    public void getCounts()
    {
        int uniquecount;
        uniquecount = db.tradeUniqueCount(MyApplication.TradeId);
        uniquecountt.setText(String.valueOf(uniquecount));
        tvtrade.setText((MyApplication.TradeName));
    }
    /**
     * Acts only when a non-empty email is saved, so a logged-out install leaves the MyApplication
     * values as they were. Missing keys fall back to UserId 0, isFirstSync 1 and TradeId 0.
     */
    private void loadDataFromLocal() {
        // email
        if (!pref.getString("email", "").isEmpty()) {
            try {
                MyApplication.UserId = pref.getInt("UserId", 0);
                MyApplication.Name = pref.getString("Name", "");
                MyApplication.email = pref.getString("email", null);
                MyApplication.is_beta_user = pref.getInt("is_beta_user", 0);
                MyApplication.isFirstSync = pref.getInt("isFirstSync", 1);
                MyApplication.TradeId =pref.getInt("TradeId", 0);
                MyApplication.TradeName =pref.getString("TradeName",null);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * MyApplication.UserId and TradeId are read with toString, so both must be set, as
     * loadDataFromLocal does. The request goes out only for a UserId above 0 and carries the user,
     * platform, token and trade as form pairs.
     */
    public void postDeviceToken() {
        Log.d("DeviceToken", "postDeviceToken "+MyApplication.UserId.toString());
        if (MyApplication.UserId.intValue() > 0) {

            String refreshedToken = FirebaseInstanceId.getInstance().getToken();

            Log.d("DeviceToken", "Refreshed token received");

            List<NameValuePair> params = new ArrayList<NameValuePair>(2);

            params.add(new BasicNameValuePair("user_id", MyApplication.UserId.toString()));
            params.add(new BasicNameValuePair("platform", "android"));
            params.add(new BasicNameValuePair("device_id", refreshedToken));
            params.add(new BasicNameValuePair("trade_id", MyApplication.TradeId.toString()));
            params.add(new BasicNameValuePair("trade_name", MyApplication.TradeName));

            String paramValue = "forum/user/device";
            DeviceTokenAsyncTask task = new DeviceTokenAsyncTask(pref, this,params);
            task.execute(paramValue, null);
        }
    }

    /**
     * Does nothing unless MyApplication.isTradeSync is true. With TradeId 4 and UserId 9 the path
     * ends in &trade_id=4&user_id=9. The JSON body goes as the second argument and is null when no
     * rows are stored.
     */
    public void SyncTrade(){
        if (MyApplication.isTradeSync) {
            builder.setMessage("Please wait...");
            builder.setCancelable(false);
            dlg = builder.create();
            dlg.show();
            String paramValue = "trade/sync?APIKey=" + MyApplication.api_key + "&trade_id=" + MyApplication.TradeId + "&user_id=" + MyApplication.UserId;
            TradeAsyncTask task = new TradeAsyncTask(pref, this);
            String syncData = prepareToSyncTrade();
            task.execute(paramValue, syncData);
        }
    }
    /**
     * Builds one JSON object per stored row of the current trade, taking trade_name from
     * MyApplication rather than from the row and leaving out trade_user_id. A JSONException drops
     * just that row, and an empty result gives null instead of an empty array.
     */
    public String prepareToSyncTrade(){

        trade = db.getTrades(MyApplication.TradeId);

        JSONArray jArray1 = new JSONArray();

        for (Trade tr: trade) {
            try {
                JSONObject jSObject = new JSONObject();
                jSObject.put("trade_delg_id", tr.trade_delg_id.toString());
                jSObject.put("trade_id", tr.trade_id.toString());
                jSObject.put("trade_name", MyApplication.TradeName);
                jSObject.put("scanned_date", tr.scanned_date);
                jSObject.put("delg_no",tr.delg_no);
                jSObject.put("created_at", tr.created_at);
                jSObject.put("updated_at", tr.updated_at);
                jSObject.put("deleted_at", tr.deleted_at);
                jArray1.put(jSObject);
            } catch (JSONException e) {
            }
        }

        if (jArray1.length() > 0) {
            return jArray1.toString();
        } else {
            return null;
        }

    }

    @Override
    public void taskResult(String taskName, String result, String bulkSync) {
        taskResultSync(taskName,result,bulkSync);
    }
    private Boolean isOnline()
    {
        ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected())
        {
            MyApplication.isOnline=true;
            return true;
        }
        MyApplication.isOnline=false;
        return false;
    }
    /**
     * When online, only a SyncTrade result is handled, and it dismisses the dlg created by
     * SyncTrade; other names do nothing. Offline, any dialog is closed and a toast is shown.
     */
    public void taskResultSync(String taskName, String result, String bulkSync) {
        if (MyApplication.isOnline) {
            if(taskName.equals("SyncTrade"))
            {
                db.parseTrades(result);
                getCounts();
                dlg.dismiss();
            }
        }
        else {
            if (dlg != null) {
                dlg.dismiss();
            }
            Toast.makeText(this, "You are offline. Check your internet connectivity.", Toast.LENGTH_LONG).show();
        }
    }
}
