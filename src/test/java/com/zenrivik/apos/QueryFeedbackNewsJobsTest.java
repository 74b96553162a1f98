/*
 * Drives the query, feedback and news screens through Robolectric, against the older Database
 * store and a SocietyServer. launchApp starts the server, builds MainActivity, points
 * DatabaseManager at a Database and inserts two IC abstracts through updateAbstracts. Tests log in
 * by writing MyPref, open screens with an Intent, and sync through the Settings tab's Sync button.
 * resetApp stops the server, logs out, clears the three sync flags and then checks that the
 * manager still opens the Database_v1 file.
 */
package com.zenrivik.apos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import java.net.ServerSocket;
import java.util.List;

import stub.server.SocietyServer;

/**
 * Queries, feedback and news: the screens on the older Database store (installed by MainActivity at
 * launch) and the exchanges with the stand-in server. Members: 1101 presents FP 501, 1102 presents
 * IC 504; IC 503 is a non-member's course that 1101 has asked about in the stand-in's seed.
 */
@RunWith(RobolectricTestRunner.class)
public class QueryFeedbackNewsJobsTest {

    /**
     * One top-level question from 1101 on IC 504; a null ReplyforId marks it as a question rather
     * than a reply.
     */
    private static final String QUERY_1 = "{\"QueryId\":1,\"UserId\":1101,\"UserName\":\"Dr. Nisha Varghese\","
            + "\"Queries\":\"Is the course hands-on?\",\"AbsType\":\"IC\",\"AbsId\":504,\"ReplyforId\":null,"
            + "\"RepliedByUserId\":null,\"RepliedByUserName\":null,\"created_at\":\"2019-09-22 10:05:00\"}";

    private SocietyServer server;
    private Application app;
    private MainActivity main;

    @Before
    public void launchApp() {
        server = SocietyServer.start();
        MyApplication.url_new = server.baseUrl();
        app = RuntimeEnvironment.getApplication();
        // MainActivity is built first; pointing the manager at Database afterwards makes the
        // legacy screens read that store.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DatabaseManager.initializeInstance(new Database(app));
        // Both rows are inserts (Operation "I"); 503 belongs to user 2002 and 504 to 1102, which
        // makes 1102 the member who can reply on 504.
        new Database(app).updateAbstracts("[" + legacyAbstract(503, "IC", 4, "Suturing techniques for corneal tears", 2002)
                + "," + legacyAbstract(504, "IC", 5, "Managing posterior capsule rupture without panic", 1102) + "]");
    }

    @After
    public void resetApp() {
        server.stop();
        TestSupport.logOut();
        // These flags are static and outlive a test; if one stayed set, the next Settings sync
        // would also run that job.
        MyApplication.isQuerySync = false;
        MyApplication.isFeedBackSync = false;
        MyApplication.isAbstractsFeebackSync = false;
        assertTheNextScreenGetsItsStore();
    }

    /** Nothing was left open: a screen that hands the manager the other store gets that store. */
    private static void assertTheNextScreenGetsItsStore() {
        DatabaseManager.initializeInstance(new Database_v1(RuntimeEnvironment.getApplication()));
        try {
            // Once the manager is switched to Database_v1, the path it opens must end in that
            // store's file name; closing in finally keeps every open paired with a close, even
            // when the assertion fails.
            assertTrue(DatabaseManager.getInstance().openDatabase().getPath().endsWith("eabstract_2019_v6.db"));
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    private static String legacyAbstract(int id, String type, int no, String title, int userId) {
        // Builds one abstract row in the JSON form updateAbstracts takes; AbsNo and PType are
        // taken from type and no, so 504 becomes "IC5".
        return "{\"Operation\":\"I\",\"Id\":" + id + ",\"Type\":\"" + type + "\",\"No\":" + no + ",\"Title\":\"" + title + "\","
                + "\"Synopsis\":\"\",\"CatId\":1,\"SelectionType\":1,\"SNo\":1,\"Top100EP\":0,\"Top20EP\":0,\"UserId\":" + userId + ","
                + "\"PresAuth_CI\":0,\"Date\":\"2019-09-22\",\"TimeFrom\":\"09:00:00\",\"TimeTo\":\"10:00:00\",\"Hall\":\"Hall A\","
                + "\"Authors\":\"\",\"Username\":\"\",\"PresAuth_CI_name\":null,\"AbsNo\":\"" + type + no + "\",\"Category\":\"\","
                + "\"Judges\":null,\"PType\":\"" + type + "\",\"NameInGrid\":null,\"UpdateCount\":0,\"IsPhysicalPoster\":0,"
                + "\"parent_category\":null,\"parent_category_id\":1,\"IsWithHeld\":1}";
    }

    private void logIn(int userId, String name, String email) {
        // commit writes at once, so the next screen built reads this user as logged in.
        app.getSharedPreferences("MyPref", 0).edit().putString("email", email).putInt("UserId", userId)
                .putString("Name", name).commit();
    }

    /** The AutoId that the legacy screens take, for the abstract with this server id. */
    private static int autoId(int id) {
        // Opened and closed through the manager, like the screens do; try-with-resources closes
        // the cursor before the finally releases the database.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try (Cursor row = db.rawQuery("SELECT AutoId FROM EAbsMobile WHERE Id = ?", new String[]{String.valueOf(id)})) {
            // The id is expected to be present, so getInt reads the AutoId of the first row.
            row.moveToFirst();
            return row.getInt(0);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    private void openSettings() {
        ActionBar bar = main.getActionBar();
        // Tab 2 is Settings; idling the main looper lets the tab's content appear before its
        // buttons are clicked.
        bar.selectTab(bar.getTabAt(2));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the Settings tab's "Please wait..." dialog to close, then points the store back at Database. */
    private void waitForSettings() {
        AlertDialog wait = ShadowAlertDialog.getLatestAlertDialog();
        // The sync or login work runs behind this dialog, so its closing marks the end of that
        // work; the manager is then pointed back at Database before the test reads it.
        TestSupport.waitFor(() -> !wait.isShowing());
        DatabaseManager.initializeInstance(new Database(app));
    }

    @Test
    public void aQueryOnAnAbstractIsSavedOnlyWhenItHasText() {
        logIn(1101, "Dr. Nisha Varghese", "nisha.varghese@example.org");
        NewQueryActivity ask = Robolectric.buildActivity(NewQueryActivity.class,
                new Intent(app, NewQueryActivity.class).putExtra("AutoId", autoId(504))).setup().get();
        // With an empty query the screen shows a toast and queues nothing for sync.
        ask.findViewById(R.id.submitButton).performClick();
        assertEquals("Please enter query", ShadowToast.getTextOfLatestToast());
        assertTrue(new Database(app).getQueriesForSync().isEmpty());

        ((EditText) ask.findViewById(R.id.txtQuery)).setText("  Is the course hands-on?  ");
        ask.findViewById(R.id.submitButton).performClick();
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Your query has been submitted"));
        List<Query> saved = new Database(app).getQueriesForSync();
        assertEquals(1, saved.size());
        assertEquals("Is the course hands-on?", saved.get(0).Queries);
        // The saved query takes its type and id from the abstract behind the AutoId, and its user
        // from MyPref.
        assertEquals("IC 504 1101", saved.get(0).AbsType + " " + saved.get(0).AbsId + " " + saved.get(0).UserId);
    }

    @Test
    public void theQueriesListShowsTheQueriesWithoutTheirRepliesOrSaysThereAreNone() {
        logIn(1101, "Dr. Nisha Varghese", "nisha.varghese@example.org");
        QueriesActivity none = Robolectric.buildActivity(QueriesActivity.class).setup().get();
        // With no queries the screen shows a dialog; dismissing it and idling the looper finishes
        // the screen.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().endsWith("You haven't received any queries."));
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(none.isFinishing());

        // Query 2 answers query 1 (ReplyforId 1), so the list shows one row: the question, joined
        // with the title of abstract 504.
        new Database(app).insertUsersQuery("[" + QUERY_1 + ",{\"QueryId\":2,\"UserId\":1101,\"UserName\":\"Dr. Nisha Varghese\","
                + "\"Queries\":\"Yes, bring your own loupes.\",\"AbsType\":\"IC\",\"AbsId\":504,\"ReplyforId\":1,"
                + "\"RepliedByUserId\":1102,\"RepliedByUserName\":\"Dr. Rohan Iyer\",\"created_at\":\"2019-09-22 11:00:00\"}]");
        QueriesActivity queries = Robolectric.buildActivity(QueriesActivity.class).setup().get();
        ListView list = queries.findViewById(R.id.listView);
        assertEquals(1, list.getAdapter().getCount());
        Query shown = (Query) list.getAdapter().getItem(0);
        assertEquals("Is the course hands-on?", shown.Queries);
        assertEquals("Managing posterior capsule rupture without panic", shown.AbsTitle);
    }

    @Test
    public void theSpeakerReadsAQueryAndReplies() {
        new Database(app).insertUsersQuery("[" + QUERY_1 + "]");
        // 1102 presents 504, so the reply panel is shown.
        logIn(1102, "Dr. Rohan Iyer", "rohan.iyer@example.org");
        ViewQueryActivity view = Robolectric.buildActivity(ViewQueryActivity.class,
                new Intent(app, ViewQueryActivity.class).putExtra("QueryId", 1)).setup().get();
        assertEquals("Is the course hands-on?", ((TextView) view.findViewById(R.id.lblQueries)).getText().toString());
        assertEquals(View.VISIBLE, view.findViewById(R.id.ll_send_reply).getVisibility());

        ((EditText) view.findViewById(R.id.txtReply)).setText("Yes, bring your own loupes.");
        // The reply appears in the thread list and is queued for sync with ReplyforId 1 and the
        // replier's id.
        view.findViewById(R.id.btnReply).performClick();
        ListView replies = view.findViewById(R.id.listView);
        assertEquals(1, replies.getAdapter().getCount());
        Query reply = new Database(app).getQueriesForSync().get(0);
        assertEquals("Yes, bring your own loupes. 1 1102", reply.Queries + " " + reply.ReplyforId + " " + reply.RepliedByUserId);
    }

    @Test
    public void queriesSyncUploadsTheNewQueryAndStoresTheMembersThreads() {
        // A query saved locally with no QueryId waits in the sync queue.
        new Database(app).saveQuery(null, 1101, "Dr. Nisha Varghese", "Is the course hands-on?", "IC", 504, null, null, null);
        logIn(1101, "Dr. Nisha Varghese", "nisha.varghese@example.org");
        // With isQuerySync set, the Sync button runs the query job.
        MyApplication.isQuerySync = true;
        openSettings();
        main.findViewById(R.id.SyncButton).performClick();
        waitForSettings();

        Database db = new Database(app);
        // The upload empties the queue; the member's threads then come back from the server,
        // giving two queries, with one reply to query 1.
        assertTrue(db.getQueriesForSync().isEmpty());
        assertEquals(2, db.getQueryList().size());
        List<Query> replies = db.getRepliesList(1);
        assertEquals(1, replies.size());
        assertEquals("Dr. Arvind Menon", replies.get(0).RepliedByUserName);
    }

    @Test
    public void theFirstQueriesSyncWithNothingAskedYetBringsTheMembersThreads() {
        logIn(1101, "Dr. Nisha Varghese", "nisha.varghese@example.org");
        MyApplication.isQuerySync = true;
        openSettings();
        main.findViewById(R.id.SyncButton).performClick();
        waitForSettings();

        // Even with nothing to upload, the sync brings down the member's existing question from
        // the server's seed.
        List<Query> queries = new Database(app).getQueryList();
        assertEquals(1, queries.size());
        assertEquals("Which suture material do you prefer for limbal tears?", queries.get(0).Queries);
    }

    @Test
    public void anAbstractIsRatedOnceAndTheRatingIsShownLockedAfterwards() {
        int autoId = autoId(504);
        Intent intent = new Intent(app, FeedbackActivity.class).putExtra("AutoId", autoId);
        FeedbackActivity rate = Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
        // Submitting with no rating chosen only shows a toast.
        rate.findViewById(R.id.submitFeedbackButton).performClick();
        assertEquals("Choose your rating", ShadowToast.getTextOfLatestToast());

        RadioGroup ratings = rate.findViewById(R.id.groupRatingRadio);
        // The third radio button is chosen; the reopened screen must show that same button
        // checked.
        ratings.check(ratings.getChildAt(2).getId());
        ((EditText) rate.findViewById(R.id.suggestionText)).setText("Very practical");
        rate.findViewById(R.id.submitFeedbackButton).performClick();
        assertEquals("Thank you! for submitting your feedback.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // Opening the same AutoId again shows the saved rating checked and disabled and the
        // suggestion restored, hides the submit button, and says so in a toast.
        FeedbackActivity again = Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
        RadioButton good = (RadioButton) ((RadioGroup) again.findViewById(R.id.groupRatingRadio)).getChildAt(2);
        assertTrue(good.isChecked());
        assertFalse(good.isEnabled());
        assertEquals("Very practical", ((EditText) again.findViewById(R.id.suggestionText)).getText().toString());
        assertEquals(View.GONE, again.findViewById(R.id.submitFeedbackButton).getVisibility());
        assertEquals("You have already submitted your feedback.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feedbackSyncSendsTheRatingAndStoresTheServersCopy() {
        int autoId = autoId(504);
        // Stores the rating text and the suggestion locally against this AutoId, ready for the
        // feedback sync.
        new Database(app).saveFeedback(autoId, "Good", "Very practical");
        logIn(1101, "Dr. Nisha Varghese", "nisha.varghese@example.org");
        MyApplication.isFeedBackSync = true;
        openSettings();
        main.findViewById(R.id.SyncButton).performClick();
        waitForSettings();

        Abstract rated = new Database(app).getAbstract(autoId);
        // After the sync the abstract holds the server's copy of the rating, with FBIsWeb set to
        // 1.
        assertEquals("Good", rated.FBRate);
        assertEquals(Integer.valueOf(1), rated.FBIsWeb);
    }

    @Test
    public void feedbackReceivedIsFetchedAtLoginAndListed() {
        // This flag makes the login also fetch the feedback received and save it as feedbacks.json
        // in the app folder.
        MyApplication.isAbstractsFeebackSync = true;
        openSettings();
        ((EditText) main.findViewById(R.id.emailText)).setText("nisha.varghese@example.org");
        ((EditText) main.findViewById(R.id.passwordText)).setText("Nisha@2019");
        main.findViewById(R.id.submitButton).performClick();
        File stored = new File(Environment.getExternalStorageDirectory(), MyApplication.app_folder + "/feedbacks.json");
        // The file appearing marks the end of the fetch; waitForSettings then waits for the rest
        // of the login work.
        TestSupport.waitFor(stored::exists);
        waitForSettings();

        UserFeedbacksActivity received = Robolectric.buildActivity(UserFeedbacksActivity.class).setup().get();
        ListView list = received.findViewById(R.id.listView);
        assertEquals(1, list.getAdapter().getCount());
        UserFeedback feedback = (UserFeedback) list.getAdapter().getItem(0);
        // UserFeedbacksActivity reads its single entry back from the saved file.
        assertEquals("4 Dr. Vikram Salunke FP 12", feedback.rating + " " + feedback.user_name + " " + feedback.abs_type + " " + feedback.abs_no);
    }

    @Test
    public void aFailedNewsDownloadKeepsListingTheNewsStoredBefore() throws Exception {
        // The first run downloads the news and stores it, so a stored copy exists before the
        // failing download.
        ListView before = Robolectric.buildActivity(NewsActivity.class).setup().get().findViewById(R.id.listView);
        TestSupport.waitFor(() -> before.getAdapter() != null);
        // Port 0 gets a free port, and closing the socket leaves nothing listening on it, so the
        // next download cannot connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            MyApplication.url_new = "http://127.0.0.1:" + socket.getLocalPort() + "/api/v1/";
        }
        ListView list = Robolectric.buildActivity(NewsActivity.class).setup().get().findViewById(R.id.listView);
        TestSupport.waitFor(() -> list.getAdapter() != null);
        // The same three items as before, now listed from the stored copy.
        assertEquals(3, list.getAdapter().getCount());
    }

    @Test
    public void newsIsFetchedStoredAndListedNewestFirst() {
        NewsActivity news = Robolectric.buildActivity(NewsActivity.class).setup().get();
        ListView list = news.findViewById(R.id.listView);
        TestSupport.waitFor(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getCount());
        // Newest first, so item 0 is the latest notice.
        assertEquals("The general body meeting is at 5 pm in Hall A.", ((NewsItem) list.getAdapter().getItem(0)).content);
        assertTrue(new File(Environment.getExternalStorageDirectory(), MyApplication.app_folder + "/news.json").exists());
    }

    @Test
    public void newsTurnedWhileLoadingTakesItsWaitDialogAlong() {
        // The paused executor holds back the download, so the wait dialog is still up when the
        // screen is recreated.
        PausedExecutorService network = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(network);
        ActivityController<NewsActivity> news = Robolectric.buildActivity(NewsActivity.class).setup();
        AlertDialog loading = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(loading.isShowing());

        // Recreating destroys the old activity, and its dialog must close with it; the new
        // activity still gets the list once the held download runs and its result is delivered on
        // the main looper.
        news.recreate();
        assertFalse(loading.isShowing());
        network.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, ((ListView) news.get().findViewById(R.id.listView)).getAdapter().getCount());
        // Shut down so later tests do not inherit the paused executor's threads.
        network.shutdown();
    }
}
