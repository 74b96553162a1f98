package com.zenrivik.apos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;

import stub.server.SocietyServer;

/** TradeAsyncTask reaching the society server through ServiceHandler. */
@RunWith(RobolectricTestRunner.class)
public class TradeSyncTest {

    private SocietyServer server;
    private final String[] reply = new String[2];
    private final TaskDelegate delegate = (tag, result, extra) -> {
        reply[0] = tag;
        reply[1] = result;
    };

    @Before
    public void startServer() {
        server = SocietyServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private void sync(String body) {
        SharedPreferences pref = RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        new TradeAsyncTask(pref, delegate).execute("trade/sync?APIKey=" + MyApplication.api_key + "&trade_id=5&user_id=7", body);
        TestSupport.waitFor(() -> reply[0] != null);
    }

    @Test
    public void theUploadedScanComesBackInTheTradesList() throws Exception {
        MyApplication.url_new = server.baseUrl();
        sync("[{\"trade_delg_id\":\"0\",\"trade_id\":\"5\",\"trade_name\":\"Lens Co\",\"scanned_date\":\"2019-09-20 10:00:00\","
                + "\"delg_no\":\"D-100\",\"created_at\":\"\",\"updated_at\":\"\",\"deleted_at\":\"\"}]");
        assertEquals("SyncTrade", reply[0]);
        JSONArray trades = new JSONArray(reply[1]);
        JSONObject uploaded = null;
        for (int i = 0; i < trades.length(); i++) {
            if (trades.getJSONObject(i).getString("delg_no").equals("D-100")) {
                uploaded = trades.getJSONObject(i);
            }
        }
        assertEquals("7", uploaded.getString("trade_user_id"));
        assertEquals("5", uploaded.getString("trade_id"));
    }

    @Test
    public void aServerThatCannotBeReachedGivesNull() throws Exception {
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        MyApplication.url_new = "http://127.0.0.1:" + closedPort + "/api/v1/";
        sync(null);
        assertEquals("SyncTrade", reply[0]);
        assertNull(reply[1]);
    }
}
