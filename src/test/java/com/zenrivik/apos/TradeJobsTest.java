/*
 * Runs the trade stall workflow under Robolectric: opening TradeActivity from the home grid,
 * scanning a delegate's code through TradeQrScanner, and syncing saved scans with a local
 * SocietyServer. Before each test, member 1103 of stall 7 is logged in by writing MyPref the way
 * the login screens leave it. The same setup points url_new at the server, copies the database
 * with checkDataBase and installs the shared DatabaseManager. After each test, the server is
 * stopped, the URL restored and the login statics cleared through TestSupport.logOut. The scan
 * helper plays the host's part: surface created, a code presented to the started CameraSource,
 * then the surface destroyed once the scanner finishes. Sync tests wait for the screen's dialog to
 * close before reading counts.
 */
package com.zenrivik.apos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.GridView;
import android.widget.TextView;

import com.google.android.gms.vision.CameraSource;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import stub.server.SocietyServer;

/** The trade stall jobs: the trade screen, scanning a delegate's QR code, syncing the scans. */
@RunWith(RobolectricTestRunner.class)
public class TradeJobsTest {

    /**
     * Stored as TradeName; the trade screen's header must show it word for word.
     */
    private static final String STALL = "Lumina Optics (Stall 7)";

    private SocietyServer server;
    private String urlBefore;
    private Application app;
    private Database_v1 db;

    /** Member 1103, the stall's user, logged in as the login screens leave it; the database as MainActivity installs it. */
    @Before
    public void logInTheStallUser() {
        server = SocietyServer.start();
        urlBefore = MyApplication.url_new;
        MyApplication.url_new = server.baseUrl();
        // isOnline starts true for every test here, and TestSupport.logOut sets it back to false
        // afterwards.
        MyApplication.isOnline = true;
        app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit()
                .putInt("UserId", 1103).putString("Name", "Sunil Desai").putString("email", "sunil.desai@example.org")
                .putInt("is_beta_user", 0).putInt("TradeId", 7).putString("TradeName", STALL).commit();
        // checkDataBase on this instance puts the bundled database in place before DatabaseManager
        // gets its own Database_v1. Both then work on the same file, so the test's reads see the
        // app's writes.
        db = new Database_v1(app);
        db.checkDataBase();
        DatabaseManager.initializeInstance(new Database_v1(app));
    }

    @After
    public void logOut() {
        server.stop();
        MyApplication.url_new = urlBefore;
        TestSupport.logOut();
    }

    /**
     * The count label is compared as text, for example "1" after one delegate is scanned.
     */
    private static String count(TradeActivity trade) {
        return ((TextView) trade.findViewById(R.id.uniquecountt)).getText().toString();
    }

    /** A scan not yet synced, as the scanner leaves it. */
    private void savedScan(String delgNo, String scannedDate) {
        Trade scan = new Trade();
        // A trade_delg_id of 0 marks a scan the server has not yet given an id. After a sync the
        // same row carries a positive id.
        scan.trade_delg_id = 0;
        scan.trade_id = 7;
        scan.trade_user_id = 1103;
        scan.delg_no = delgNo;
        scan.scanned_date = scannedDate;
        scan.created_at = "";
        scan.updated_at = "";
        scan.deleted_at = "";
        db.saveTrades(scan);
    }

    /**
     * Taps Scan and lets the camera see the code. The host's part: the scanner's surface is
     * created and, once the activity has finished, destroyed.
     */
    private void scan(ActivityController<TradeActivity> trade, String code) {
        // The Scan button's intent is recorded by Robolectric rather than launched. The trade
        // screen is paused as if covered by the scanner, and it is resumed at the end as when the
        // scanner closes.
        trade.get().findViewById(R.id.scanbtn).performClick();
        Intent intent = shadowOf(trade.get()).getNextStartedActivity();
        trade.pause();
        ActivityController<TradeQrScanner> scanner = Robolectric.buildActivity(TradeQrScanner.class, intent).setup();
        SurfaceView view = scanner.get().findViewById(R.id.camera_view);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        // Firing surfaceCreated on each callback is what lets the scanner start its CameraSource.
        // Until then presentCode finds no started source and returns false.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);

        // presentCode hands the text to the detector and the scanner's processor on this thread.
        // Idling the main looper then runs whatever the processor posted, after which the scanner
        // has finished.
        assertTrue(CameraSource.presentCode(code));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(scanner.get().isFinishing());
        // surfaceDestroyed gives the scanner its chance to stop the camera source. The scanner is
        // then taken through pause, stop and destroy before the trade screen resumes.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceDestroyed(holder);
        scanner.pause().stop().destroy();
        trade.resume();
    }

    @Test
    public void theHomeIconOpensTheTradeScreenWithTheStallAndItsCount() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView icons = main.findViewById(R.id.gridView1);
        // The home grid has eight icons, and position 7 is the trade icon; its click records an
        // intent for TradeActivity.
        assertEquals(8, icons.getAdapter().getCount());
        icons.getAdapter().getView(7, null, icons).performClick();

        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(TradeActivity.class.getName(), intent.getComponent().getClassName());
        TradeActivity trade = Robolectric.buildActivity(TradeActivity.class, intent).setup().get();
        assertEquals(STALL, ((TextView) trade.findViewById(R.id.tvtrade)).getText().toString());
        // No scans are saved yet, so the count reads 0.
        assertEquals("0", count(trade));
    }

    @Test
    public void aSeenCodeIsSavedForTheStallAndUserOnceAndASecondScanOnlySaysWhen() {
        // Granting the camera up front lets the scanner start at once.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<TradeActivity> trade = Robolectric.buildActivity(TradeActivity.class).setup();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // before and after bracket the scan in the same yyyy-MM-dd HH:mm:ss form, so plain string
        // comparison orders them correctly. For example, 10:15:30 falls between 10:15:29 and
        // 10:15:31.
        String before = format.format(new Date());

        scan(trade, "EF19-0501");
        String after = format.format(new Date());
        List<Trade> scans = db.getTrades(7);
        assertEquals(1, scans.size());
        Trade saved = scans.get(0);
        assertEquals("EF19-0501", saved.delg_no);
        assertEquals(1103, saved.trade_user_id.intValue());
        // The scan is stored unsynced (id 0) and tied to the user 1103 taken from MyPref.
        assertEquals(0, saved.trade_delg_id.intValue());
        assertTrue(saved.scanned_date.compareTo(before) >= 0 && saved.scanned_date.compareTo(after) <= 0);
        assertEquals("1", count(trade.get()));

        // A second scan of the same code only shows a toast with the first scan's time, and it
        // saves nothing. The table and the count both stay at 1. The toast text has two spaces
        // before the date.
        scan(trade, "EF19-0501");
        assertEquals(" Delegate Number EF19-0501 is scanned on  " + saved.scanned_date, ShadowToast.getTextOfLatestToast());
        assertEquals(1, db.getTrades(7).size());
        assertEquals("1", count(trade.get()));
    }

    @Test
    public void aScannerDeniedOnceAsksAgainAndStartsTheCameraOnceGranted() {
        // Setting the rationale to true marks the camera as denied before. Without the grant the
        // camera isn't started, and presentCode returns false.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        TradeActivity trade = Robolectric.buildActivity(TradeActivity.class).setup().get();
        trade.findViewById(R.id.scanbtn).performClick();
        TradeQrScanner scanner = Robolectric.buildActivity(TradeQrScanner.class, shadowOf(trade).getNextStartedActivity()).setup().get();
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) scanner.findViewById(R.id.camera_view)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);
        assertFalse(CameraSource.presentCode("EF19-0503"));

        // The scanner's request is captured, the permission granted, and the result passed back by
        // hand, since no system dialog appears. Only then does the camera start and the code get
        // saved.
        ShadowActivity.PermissionsRequest asked = shadowOf(scanner).getLastRequestedPermission();
        assertNotNull(asked);
        assertArrayEquals(new String[] {Manifest.permission.CAMERA}, asked.requestedPermissions);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        scanner.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        assertTrue(CameraSource.presentCode("EF19-0503"));
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceDestroyed(holder);
        assertEquals("EF19-0503", db.getTrades(7).get(0).delg_no);
    }

    @Test
    public void syncUploadsTheLocalScansAndCountsTheStallsWholeList() {
        // One unsynced local scan exists before the sync.
        savedScan("EF19-0502", "2019-09-21 10:15:00");
        TradeActivity trade = Robolectric.buildActivity(TradeActivity.class).setup().get();
        assertEquals("1", count(trade));

        trade.findViewById(R.id.syncbtn).performClick();
        // dlg is the dialog the sync shows. Its closing marks the end of the background work,
        // whether the work succeeded or failed.
        TestSupport.waitFor(() -> !trade.dlg.isShowing());
        // After the sync the count shows 3, the size of the list the server returns for stall 7,
        // which includes the uploaded scan.
        assertEquals("3", count(trade));
        Trade uploaded = null;
        for (Trade t : db.getTrades(7)) {
            if (t.delg_no.equals("EF19-0502")) uploaded = t;
        }
        // The local scan came back with a server-given id and kept its user and scan time.
        assertTrue(uploaded.trade_delg_id > 0);
        assertEquals(1103, uploaded.trade_user_id.intValue());
        assertEquals("2019-09-21 10:15:00", uploaded.scanned_date);
    }

    @Test
    public void aFailedSyncKeepsTheUnsyncedScansAndLeavesNoTransactionOpen() throws Exception {
        savedScan("EF19-0502", "2019-09-21 10:15:00");
        TradeActivity trade = Robolectric.buildActivity(TradeActivity.class).setup().get();
        // Binding port 0 picks a free port, and closing the socket at once leaves an address where
        // nothing listens, so the sync's request can't connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            MyApplication.url_new = "http://127.0.0.1:" + socket.getLocalPort() + "/api/v1/";
        }

        trade.findViewById(R.id.syncbtn).performClick();
        TestSupport.waitFor(() -> !trade.dlg.isShowing());
        // The failed sync keeps the unsynced scan, so the count stays at 1.
        assertEquals("1", count(trade));
        assertEquals("EF19-0502", db.getTrades(7).get(0).delg_no);
        // The shared connection must not be stuck in a transaction, and one close must end it.
        // That shows the failed sync matched every open with a close.
        SQLiteDatabase connection = DatabaseManager.getInstance().openDatabase();
        assertFalse(connection.inTransaction());
        DatabaseManager.getInstance().closeDatabase();
        assertFalse(connection.isOpen());
    }
}
