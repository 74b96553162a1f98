/*
 * Drives the login, logout, sync, evaluation and profile flows through real activities under
 * Robolectric. Each test starts a local SocietyServer and points MyApplication.url_new at it. The
 * tests then check screen text, saved preferences, local trade rows and the order of server calls.
 * Background work is awaited by polling with TestSupport.waitFor, or by queuing an empty AsyncTask
 * behind it. Dialogs and toasts are read through Robolectric's shadows.
 */
package com.zenrivik.apos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import stub.server.SocietyServer;

/** The account jobs of the Settings tab, run from MainActivity against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    private SocietyServer server;
    private SharedPreferences pref;

    @Before
    public void start() {
        server = SocietyServer.start();
        // Set before any activity is built, so every request a test makes goes to this server.
        MyApplication.url_new = server.baseUrl();
        // Cleared before each test as well as after it, so a test starts logged out even when
        // something earlier left login fields set.
        resetStatics();
        // The same file name the app uses, so the assertions read what the activities wrote.
        pref = RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
    }

    @After
    public void stop() {
        server.stop();
        resetStatics();
    }

    /**
     * isEvalulationSync is reset because, while it is true, a Sync tap or the Home welcome tap
     * also runs the evaluation sync, as the evaluation test shows.
     */
    private static void resetStatics() {
        TestSupport.logOut();
        MyApplication.DOB = null;
        MyApplication.mobile = null;
        MyApplication.membership_no = null;
        MyApplication.address = null;
        MyApplication.city = null;
        MyApplication.pincode = null;
        MyApplication.state = null;
        MyApplication.country = null;
        MyApplication.delegate_no = null;
        MyApplication.isEvalulationSync = false;
    }

    /** A login saved by an earlier run of the app, as both login paths write it. */
    private void savedLogin(int userId, String name, String email, int tradeId, String tradeName) {
        // commit writes synchronously, so the login is stored before openSettings builds
        // MainActivity and reads it.
        pref.edit().putInt("UserId", userId).putString("Name", name).putString("email", email)
                .putInt("is_beta_user", 0).putInt("TradeId", tradeId).putString("TradeName", tradeName).commit();
    }

    private MainActivity openSettings() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("Menu", "Settings");
        // setup takes the activity through create, start and resume. Idling the main looper then
        // runs whatever those steps posted.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private Intent otpRequest;

    private LoginOTPActivity otpLoginFromSettings(MainActivity main) {
        main.findViewById(R.id.btnOTP).performClick();
        // The started intent is kept so the OTP screen's result can later be delivered to
        // MainActivity under the same request.
        otpRequest = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginOTPActivity.class.getName(), otpRequest.getComponent().getClassName());
        // Robolectric does not start the requested activity by itself, so it is built here from
        // the captured intent.
        return Robolectric.buildActivity(LoginOTPActivity.class, otpRequest).setup().get();
    }

    /** Asks for an OTP for the mobile, types the one the server sent and taps Login. */
    private void logInWithTheSentOtp(LoginOTPActivity otp, String mobile) {
        type(otp, R.id.txtMobile, mobile);
        otp.findViewById(R.id.btnProceed).performClick();
        // The OTP field appears only after the server has answered the OTP request, so this waits
        // for that call.
        TestSupport.waitFor(() -> shown(otp, R.id.txtOTP));
        // lastOtp returns the code the server generated for this number, so the test types exactly
        // what was sent.
        type(otp, R.id.txtOTP, server.lastOtp(mobile));
        otp.findViewById(R.id.btnLogin).performClick();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String latestDialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Gives null while no dialog has been shown. valueOf turns the CharSequence message into a
        // String for assertEquals.
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    /**
     * Passes when the paths occur as a subsequence of the recorded calls, with other calls allowed
     * before, between and after them. For example, calls [a, x, b, c] with paths a, b, c reach
     * found 3 and pass, while calls [b, a] with paths a, b reach found 1 and fail.
     */
    private void assertCalledInOrder(String... paths) {
        List<String> calls = server.calls();
        int found = 0;
        for (String call : calls) {
            if (found < paths.length && call.equals(paths[found])) {
                found++;
            }
        }
        assertEquals("server calls " + calls, paths.length, found);
    }

    /** The query string that the last call to this path carried, or null. */
    private String lastQuery(String path) {
        String query = null;
        for (String request : server.requests()) {
            // Requests are recorded as path?query. Later matches overwrite earlier ones, so the
            // last request wins, and a call to this path without a query never matches.
            if (request.startsWith(path + "?")) {
                query = request.substring(path.length() + 1);
            }
        }
        return query;
    }

    /** Waits until the tasks queued so far have run and handed back their results. */
    private static void waitForQueuedTasks() {
        // Execute queues this empty task on AsyncTask's serial executor, so it runs only after
        // every task queued before it. Its status becomes FINISHED only after its onPostExecute,
        // so the earlier tasks' results have been handled by then. A task that one of those
        // results starts later is not covered.
        AsyncTask<Void, Void, Void> last = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... none) {
                return null;
            }
        }.execute();
        TestSupport.waitFor(() -> last.getStatus() == AsyncTask.Status.FINISHED);
    }

    private static void waitForTheWaitDialog() {
        // Takes the dialog that is latest at the moment of the call, so call it right after the
        // tap that opens the wait dialog.
        AlertDialog wait = ShadowAlertDialog.getLatestAlertDialog();
        TestSupport.waitFor(() -> !wait.isShowing());
    }

    private List<String> tradeDelegates(int tradeId) {
        List<String> delegates = new ArrayList<>();
        // Each trade becomes "id:delegate number", so a whole list can be compared with a single
        // List equality.
        for (Trade trade : new Database_v1(RuntimeEnvironment.getApplication()).getTrades(tradeId)) {
            delegates.add(trade.trade_delg_id + ":" + trade.delg_no);
        }
        return delegates;
    }

    // ------------------------------------------------------------------------------ OTP login

    @Test
    public void otpLoginFromSettingsSavesTheMemberAndReplacesTheTradesWithTheServersList() {
        MainActivity main = openSettings();
        LoginOTPActivity otp = otpLoginFromSettings(main);

        logInWithTheSentOtp(otp, "9000011103");
        TestSupport.waitFor(otp::isFinishing);

        // Hands the OTP screen's result code and data to MainActivity as the system would on
        // return. Idling then lets the Settings tab update.
        shadowOf(main).receiveResult(otpRequest, shadowOf(otp).getResultCode(), shadowOf(otp).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("You have logged in as sunil.desai@example.org. Click on the below button to logout", text(main, R.id.lblText));
        assertTrue(shown(main, R.id.logoutButton));
        assertFalse(shown(main, R.id.btnOTP));
        assertEquals(1103, pref.getInt("UserId", 0));
        assertEquals("sunil.desai@example.org", pref.getString("email", null));
        assertEquals(7, pref.getInt("TradeId", 0));
        assertEquals("Lumina Optics (Stall 7)", pref.getString("TradeName", null));
        assertEquals(List.of("1:EF19-0118", "2:EF19-0077"), tradeDelegates(7));
        // Device registration and trade sync both follow the verify call, so the trades checked
        // above are the server's list.
        assertCalledInOrder("0/otp", "0/otp/verify", "0/forum/user/device", "0/trade/sync");
    }

    @Test
    public void otpFormChecksTheNumberAndTheOtpAndShowsTheServersAnswers() {
        LoginOTPActivity otp = otpLoginFromSettings(openSettings());

        // An empty number and a nine-digit number are both refused on the device, so no 0/otp call
        // is recorded.
        otp.findViewById(R.id.btnProceed).performClick();
        assertEquals("Please, Enter Mobile number\n", latestDialogMessage());
        type(otp, R.id.txtMobile, "900001110");
        otp.findViewById(R.id.btnProceed).performClick();
        assertEquals("Mobile number should be 10 digits\n", latestDialogMessage());
        assertFalse(server.calls().contains("0/otp"));

        type(otp, R.id.txtMobile, "9000099999");
        otp.findViewById(R.id.btnProceed).performClick();
        // The wait dialog closes when the request ends, so once it is gone the server's toast is
        // in place.
        AlertDialog wait = ShadowAlertDialog.getLatestAlertDialog();
        TestSupport.waitFor(() -> !wait.isShowing());
        assertEquals("This mobile number is not registered with the society.", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(otp, R.id.txtMobile));

        type(otp, R.id.txtMobile, "9000011101");
        otp.findViewById(R.id.btnProceed).performClick();
        TestSupport.waitFor(() -> shown(otp, R.id.txtOTP));
        otp.findViewById(R.id.btnLogin).performClick();
        assertEquals("Please, Enter OTP\n", latestDialogMessage());

        String right = server.lastOtp("9000011101");
        // Picks a code that surely differs from the sent one: 111111 when the sent code is 000000,
        // and 000000 otherwise.
        type(otp, R.id.txtOTP, right.equals("000000") ? "111111" : "000000");
        otp.findViewById(R.id.btnLogin).performClick();
        AlertDialog verifying = ShadowAlertDialog.getLatestAlertDialog();
        TestSupport.waitFor(() -> !verifying.isShowing());
        assertEquals("The OTP you entered is not valid.", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(otp, R.id.txtOTP));
        assertFalse(otp.isFinishing());
        assertNull(MyApplication.email);
        assertEquals(0, pref.getInt("UserId", 0));

        // A second OTP login on a fresh Settings screen, for a number whose login is refused after
        // a correct OTP. The screen stays open and no e-mail is set.
        LoginOTPActivity guest = otpLoginFromSettings(openSettings());
        logInWithTheSentOtp(guest, "9000011199");
        waitForTheWaitDialog();
        assertEquals("Please check your credentials.", ShadowToast.getTextOfLatestToast());
        assertFalse(guest.isFinishing());
        assertNull(MyApplication.email);
    }

    @Test
    public void offlineTheOtpIsNotRequested() {
        LoginOTPActivity otp = otpLoginFromSettings(openSettings());
        // With no active network, the app's connectivity check reports offline and the OTP request
        // is never sent.
        shadowOf((ConnectivityManager) otp.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        type(otp, R.id.txtMobile, "9000011101");
        otp.findViewById(R.id.btnProceed).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("You are offline", ShadowToast.getTextOfLatestToast());
        assertFalse(server.calls().contains("0/otp"));
        assertTrue(shown(otp, R.id.txtMobile));
    }

    // ------------------------------------------------------------------------------ e-mail login

    @Test
    public void emailLoginFromSettingsShowsTheMemberAsLoggedIn() {
        MainActivity main = openSettings();
        type(main, R.id.emailText, "nisha.varghese@example.org");
        type(main, R.id.passwordText, "Nisha@2019");
        main.findViewById(R.id.submitButton).performClick();
        AlertDialog wait = ShadowAlertDialog.getLatestAlertDialog();
        TestSupport.waitFor(() -> !wait.isShowing());

        assertEquals("You have logged in as nisha.varghese@example.org. Click on the below button to logout", text(main, R.id.lblText));
        assertTrue(shown(main, R.id.logoutButton));
        assertTrue(shown(main, R.id.SyncButton));
        assertFalse(shown(main, R.id.emailText));
        assertEquals(1101, pref.getInt("UserId", 0));
        assertEquals("Dr. Nisha Varghese", pref.getString("Name", null));
        // Both login paths register the device and sync trades after the user lookup.
        assertCalledInOrder("0/GetUser", "0/forum/user/device", "0/trade/sync");
        // The e-mail and password went in the request body, not in the URL.
        assertEquals("APIKey=" + MyApplication.api_key, lastQuery("0/GetUser"));
    }

    @Test
    public void emailLoginAsksForBothFieldsAndRejectsAWrongPassword() {
        MainActivity main = openSettings();
        type(main, R.id.emailText, "nisha.varghese@example.org");
        type(main, R.id.passwordText, "   ");
        main.findViewById(R.id.submitButton).performClick();
        // A password of spaces alone counts as empty, so it is refused before any request.
        assertEquals("Please enter your credentials", latestDialogMessage());
        assertFalse(server.calls().contains("0/GetUser"));

        type(main, R.id.passwordText, "Nisha@2018");
        main.findViewById(R.id.submitButton).performClick();
        AlertDialog wait = ShadowAlertDialog.getLatestAlertDialog();
        TestSupport.waitFor(() -> !wait.isShowing());
        assertEquals("Please check your credentials.", ShadowToast.getTextOfLatestToast());
        assertNull(MyApplication.email);
        assertFalse(pref.contains("UserId"));
        assertTrue(shown(main, R.id.emailText));
        assertFalse(shown(main, R.id.logoutButton));
    }

    @Test
    public void loginWithNoAnswerFromTheServerEndsTheWaitAndStaysLoggedOut() {
        MainActivity main = openSettings();
        // A connection to this loopback port is refused at once rather than timing out, so the
        // failure handling runs quickly.
        MyApplication.url_new = "http://127.0.0.1:1/api/v1/"; // nothing listens there
        type(main, R.id.emailText, "nisha.varghese@example.org");
        type(main, R.id.passwordText, "Nisha@2019");
        main.findViewById(R.id.submitButton).performClick();
        waitForTheWaitDialog();
        assertEquals("Please check your credentials.", ShadowToast.getTextOfLatestToast());
        assertNull(MyApplication.email);
        assertTrue(shown(main, R.id.emailText));

        // The OTP screen uses the same unreachable URL, and its failure shows a different toast
        // from the e-mail login.
        LoginOTPActivity otp = otpLoginFromSettings(main);
        type(otp, R.id.txtMobile, "9000011101");
        otp.findViewById(R.id.btnProceed).performClick();
        waitForTheWaitDialog();
        assertEquals("Server Error", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(otp, R.id.txtMobile));
    }

    // ------------------------------------------------------------------------------ logout, sync

    @Test
    public void logoutClearsTheLoginAndShowsTheLoginForm() {
        // The login comes from preferences alone, so Settings opens on the logout view without any
        // server call.
        savedLogin(1101, "Dr. Nisha Varghese", "nisha.varghese@example.org", 0, null);
        MainActivity main = openSettings();
        assertTrue(shown(main, R.id.logoutButton));

        main.findViewById(R.id.logoutButton).performClick();
        assertEquals(0, MyApplication.UserId.intValue());
        assertNull(MyApplication.email);
        // Logout removes every key from MyPref, not only the login keys.
        assertTrue(pref.getAll().isEmpty());
        assertEquals("Use your www.portal.example emailid and password to login.", text(main, R.id.lblText));
        assertTrue(shown(main, R.id.emailText));
        assertTrue(shown(main, R.id.btnOTP));
        assertFalse(shown(main, R.id.logoutButton));
        assertFalse(shown(main, R.id.SyncButton));
        // The clears ran on their own store and gave the connection back.
        DatabaseManager.initializeInstance(new Database(main));
        // If logout had left a counted open without its close, openDatabase would return the
        // earlier connection, and its path would not end in this file name.
        assertTrue(DatabaseManager.getInstance().openDatabase().getPath().endsWith("eabstract_2019.db"));
        // Balances the open above, so the counter is back at zero.
        DatabaseManager.getInstance().closeDatabase();
    }

    @Test
    public void syncUploadsTheLocalScansAndKeepsTheServersMergedList() {
        savedLogin(1103, "Sunil Desai", "sunil.desai@example.org", 7, "Lumina Optics (Stall 7)");
        MainActivity main = openSettings();
        // This scan exists only locally. After the sync it appears as id 4 next to the server's
        // two rows.
        new Database_v1(main).saveTrades(TradeStoreTest.scan(7, "EF19-0150", "2019-09-21 09:30:00"));

        main.findViewById(R.id.SyncButton).performClick();
        AlertDialog wait = ShadowAlertDialog.getLatestAlertDialog();
        TestSupport.waitFor(() -> !wait.isShowing());
        assertEquals(List.of("1:EF19-0118", "2:EF19-0077", "4:EF19-0150"), tradeDelegates(7));
        assertCalledInOrder("0/trade/sync");
    }

    // ------------------------------------------------------------------------------ beta server choice, evaluation

    @Test
    public void betaUserChoosingTheTestServerRunsTheEvaluationChainThereAndStoresIt() {
        MainActivity main = openSettings();
        type(main, R.id.emailText, "rohan.iyer@example.org");
        type(main, R.id.passwordText, "Rohan@2019");
        main.findViewById(R.id.submitButton).performClick();
        TestSupport.waitFor(() -> "Where would you like to connect to ?".equals(latestDialogMessage()));

        // The negative button picks the test server, so later requests use the 1/ prefix instead
        // of 0/.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestSupport.waitFor(() -> server.calls().contains("1/evaluation/sync"));
        // A task queued behind the chain's last step finishes after that step's result is handled.
        AsyncTask<Void, Void, Void> last = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... none) {
                return null;
            }
        }.execute();
        TestSupport.waitFor(() -> last.getStatus() == AsyncTask.Status.FINISHED);

        // show_beta 1 is the stored record of the test-server choice.
        assertEquals(1, pref.getInt("show_beta", -1));
        assertTrue(MyApplication.geturl_new().endsWith("/api/v1/1/"));
        assertCalledInOrder("0/GetUser", "1/evaluation/check", "1/evaluation/assignment", "1/evaluation/sync");
        // The evaluation check is kept in preferences: one type, VT, that this member may
        // evaluate. The assignment left two VT items pending in the local database.
        List<EvaluationStatus> status = new EvaluationStatus().getEvaluationStatus(pref);
        assertEquals(1, status.size());
        assertEquals("VT", status.get(0).abs_type);
        assertEquals(1, status.get(0).can_evaluate.intValue());
        assertEquals(2, new Database_v1(main).getEvaluationPendingCount("VT").intValue());
    }

    @Test
    public void evaluationSyncsFromSettingsHomeAndTheOtpLoginSendTheTimeOfTheLastSync() {
        MainActivity main = openSettings();
        type(main, R.id.emailText, "rohan.iyer@example.org");
        type(main, R.id.passwordText, "Rohan@2019");
        main.findViewById(R.id.submitButton).performClick();
        TestSupport.waitFor(() -> "Where would you like to connect to ?".equals(latestDialogMessage()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestSupport.waitFor(() -> server.calls().contains("1/evaluation/sync"));
        waitForQueuedTasks();

        // A course scored and synced gives the member's marks a sync time.
        Database_v1 db = new Database_v1(main);
        db.saveMark("VT", 505, 7, 8, 6, 9, null, 30, "Clear steps");
        // With the flag set, the Sync tap also syncs evaluations. The first tap gives the marks a
        // sync time, and the second tap must send that time back.
        MyApplication.isEvalulationSync = true;
        main.findViewById(R.id.SyncButton).performClick();
        waitForTheWaitDialog();
        String synced = db.getLastSync();
        assertFalse(synced.isEmpty());
        // Spaces in the stored time are sent as %20, so the expected query ending is encoded the
        // same way.
        String sent = "&last_sync_at=" + synced.replace(" ", "%20");

        main.findViewById(R.id.SyncButton).performClick();
        waitForTheWaitDialog();
        // The actual query is the failure message, so a mismatch shows what was sent.
        assertTrue(lastQuery("1/evaluation/sync"), lastQuery("1/evaluation/sync").endsWith(sent));

        MyApplication.isEvalulationSync = false; // the Home tab's own check would run beside the tap's
        ActionBar bar = main.getActionBar();
        // Tab 0 is Home. Selecting it with the flag off lets its own check finish first; the flag
        // is then set and the welcome text tapped, so only the tap's sync is checked.
        bar.selectTab(bar.getTabAt(0));
        waitForQueuedTasks();
        MyApplication.isEvalulationSync = true;
        main.findViewById(R.id.txtWelcomeRight).performClick();
        waitForTheWaitDialog();
        assertTrue(lastQuery("1/evaluation/sync"), lastQuery("1/evaluation/sync").endsWith(sent));

        MyApplication.isEvalulationSync = false;
        // Tab 2 is Settings. The sync time stays on the device, so the OTP login of another member
        // below sends it as well.
        bar.selectTab(bar.getTabAt(2));
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.logoutButton).performClick();
        LoginOTPActivity otp = otpLoginFromSettings(main);
        logInWithTheSentOtp(otp, "9000011102");
        TestSupport.waitFor(() -> "Where would you like to connect to ?".equals(latestDialogMessage()));
        // Counts the calls before the server choice, so the wait below looks only at evaluation
        // syncs started after it.
        int syncs = server.calls().size();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestSupport.waitFor(() -> server.calls().subList(syncs, server.calls().size()).contains("1/evaluation/sync"));
        assertTrue(lastQuery("1/evaluation/sync"), lastQuery("1/evaluation/sync").endsWith(sent));
    }

    // ------------------------------------------------------------------------------ profile

    @Test
    public void profileFromSettingsShowsTheServersFieldsAndDownloadedPhoto() {
        savedLogin(1101, "Dr. Nisha Varghese", "nisha.varghese@example.org", 0, null);
        MainActivity main = openSettings();
        main.findViewById(R.id.ProfileButton).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ViewProfileActivity.class.getName(), intent.getComponent().getClassName());

        ViewProfileActivity profile = Robolectric.buildActivity(ViewProfileActivity.class, intent).setup().get();
        // The wait ends only once the photo file exists and the image view holds the downloaded
        // bitmap, which is 320 pixels wide.
        File photo = new File(Environment.getExternalStorageDirectory(), "EyeSociety/Profile.jpg");
        ImageView image = profile.findViewById(R.id.ivProfile);
        TestSupport.waitFor(() -> photo.exists()
                && ((RoundedBitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 320);
        assertEquals("LM-2231", text(profile, R.id.membership_no));
        assertEquals("Dr. Nisha Varghese", text(profile, R.id.name));
        assertEquals("1984-03-14", text(profile, R.id.dob));
        assertEquals("9000011101", text(profile, R.id.mobile));
        assertEquals("Kochi", text(profile, R.id.city));
        assertEquals("EF19-0231", text(profile, R.id.delegate_no));
        // Loading the profile also stores the member's mobile number in preferences.
        assertEquals("9000011101", pref.getString("mobile", null));
    }

    @Test
    public void profileTurnedWhileLoadingTakesItsWaitDialogAlong() {
        savedLogin(1101, "Dr. Nisha Varghese", "nisha.varghese@example.org", 0, null);
        MainActivity main = openSettings();
        main.findViewById(R.id.ProfileButton).performClick();
        // Every AsyncTask now queues on this paused executor, so the profile request cannot run
        // before runAll and the wait dialog is still showing after setup.
        PausedExecutorService network = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(network);
        ActivityController<ViewProfileActivity> profile =
                Robolectric.buildActivity(ViewProfileActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        AlertDialog loading = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(loading.isShowing());

        // Recreating destroys the first instance, whose dialog must close with it. The held
        // request then runs, and its result fills the name on the recreated activity.
        profile.recreate();
        assertFalse(loading.isShowing());
        network.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Dr. Nisha Varghese", text(profile.get(), R.id.name));
        // Stops the executor once its tasks have run.
        network.shutdown();
    }
}
