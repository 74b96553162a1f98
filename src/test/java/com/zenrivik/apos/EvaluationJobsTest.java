/*
 * Drives the evaluation screens against a local SocietyServer, whose base URL setUp points the app
 * at, with member 1104 as the logged-in evaluator. Most tests either press Sync on
 * EvaluationsActivity or load the assignment straight through the app's parser, then move from the
 * course list to the scoring screen and check what the local store holds. The other tests call
 * Database_v1 and the older Database store directly, covering the status, pending-count and upload
 * rules. Static fields on MyApplication carry the user and rights between calls, so tearDown
 * resets them after each test.
 */
package com.zenrivik.apos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import stub.server.SocietyServer;

/**
 * The evaluation screens against the stand-in server: status and sync, the list of assigned
 * courses and their scoring, the older EvaluationActivity on the Database store, and the status
 * and saving rules they rest on. The evaluator is the seeded member 1104, who evaluates IC and FP.
 */
@RunWith(RobolectricTestRunner.class)
public class EvaluationJobsTest {

    /**
     * Started fresh for each test and stopped in tearDown, so no test sees another's server state.
     */
    private SocietyServer server;
    private Application app;

    @Before
    public void setUp() {
        server = SocietyServer.start();
        // Every request the app builds starts from this base URL, so all calls reach the local
        // server rather than a remote one.
        MyApplication.url_new = server.baseUrl();
        MyApplication.is_beta_user = 0;
        MyApplication.UserId = 1104;
        app = RuntimeEnvironment.getApplication();
        // Makes sure the Database_v1 store exists before any test reads or writes it.
        new Database_v1(app).checkDataBase(); // as MainActivity does at launch
    }

    @After
    public void tearDown() {
        // The rights flags and user id are statics that outlive the test instance, so they are
        // cleared here to keep one test's sync from leaking into the next.
        server.stop();
        MyApplication.isOnline = false;
        MyApplication.UserId = 0;
        MyApplication.canEvaluateIC = 0;
        MyApplication.canEvaluateFP = 0;
        MyApplication.canEvaluateVT = 0;
    }

    /** The stand-in's assignment for the evaluator, stored by the app's own parser. */
    private void assign() {
        // The parser writes through DatabaseManager, so the manager must hold a Database_v1 before
        // parsing begins.
        DatabaseManager.initializeInstance(new Database_v1(app));
        // Fetches the assignment for user 1104 from the server and hands the reply to the same
        // parser the app uses, filling the store without opening any screen.
        new Database_v1(app).parseEvaluationAssignment(new ServiceHandler().makeServiceCall(MyApplication.geturl_new()
                + "evaluation/assignment?APIKey=" + MyApplication.api_key + "&user_id=1104", 2));
    }

    private static void select(Activity screen, int spinnerId, int position) {
        ((Spinner) screen.findViewById(spinnerId)).setSelection(position);
        // Idling the main looper lets the spinner's selection callback run before the test reads
        // or saves anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void sync(EvaluationsActivity screen) {
        // Clearing old toasts keeps an earlier "Syncing completed." from ending the wait before
        // this sync has finished.
        ShadowToast.reset();
        screen.findViewById(R.id.btnSync).performClick();
        // The sync finishes off the test's own flow, so the test polls until the closing toast
        // appears.
        TestSupport.waitFor(() -> "Syncing completed.".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Formats the current time shifted by a number of hours: 0.5 gives 1,800,000 ms ahead, -0.5
     * gives half an hour ago and 48 gives two days ahead, all in the pattern the status JSON uses.
     */
    private static String inHours(double hours) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
                .format(new Date(System.currentTimeMillis() + (long) (hours * 3600 * 1000)));
    }

    @Test
    public void syncFetchesTheStatusAndAssignmentAndUploadsTheSavedMarks() {
        EvaluationsActivity screen = Robolectric.buildActivity(EvaluationsActivity.class).setup().get();
        // Until a sync brings the status, no type row is shown.
        assertEquals(View.GONE, screen.findViewById(R.id.rowIC).getVisibility());

        sync(screen);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rowIC).getVisibility());
        // Both assigned IC courses start unmarked, and the last date appears in the day-first
        // display form.
        assertEquals("Evaluated : 0 / Pending : 2", text(screen, R.id.lblICStatus));
        assertEquals("Last date : 31/12/2099 23:59:59", text(screen, R.id.lblICLastDate));

        // The mark is written straight to the store, so the next sync must upload it. The asserts
        // after it show it stored with a sync time and the upload queue empty.
        new Database_v1(app).saveMark("IC", 503, 7, 8, 6, 9, null, 30, "Clear steps");
        sync(screen);
        assertEquals("Evaluated : 1 / Pending : 1", text(screen, R.id.lblICStatus));
        Abstract_v1 marked = new Database_v1(app).getAbstract(503);
        assertNotNull(marked.sync_at);
        assertEquals(Integer.valueOf(7), marked.m1);
        assertEquals(Integer.valueOf(30), marked.marks_total);
        assertTrue(new Database_v1(app).getAbstracts(null, MyApplication.Abstracts_type.SyncEvaluation, false).isEmpty());

        // Nothing listens on port 1, so the sync request fails with a connection error.
        MyApplication.url_new = "http://127.0.0.1:1/api/v1/"; // nothing listens there
        ShadowToast.reset();
        screen.findViewById(R.id.btnSync).performClick();
        TestSupport.waitFor(() -> "Server Error".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure no alert dialog is left showing, and the labels keep their last good
        // values.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("Evaluated : 1 / Pending : 1", text(screen, R.id.lblICStatus));
    }

    @Test
    public void syncShowsEachTypeTheMemberEvaluatesAndItsRowOpensThatTypesList() {
        EvaluationsActivity screen = Robolectric.buildActivity(EvaluationsActivity.class).setup().get();
        sync(screen);
        // Member 1104 also evaluates FP, so its row shows while VT stays hidden.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rowFP).getVisibility());
        assertEquals("Evaluated : 0 / Pending : 2", text(screen, R.id.lblFPStatus));
        assertEquals("Last date : 31/12/2099 23:59:59", text(screen, R.id.lblFPLastDate));
        assertEquals(View.GONE, screen.findViewById(R.id.rowVT).getVisibility());
        // A row click opens the course list with the row's type passed in the absType extra.
        screen.findViewById(R.id.rowFP).performClick();
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(EvalAbstractsActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("FP", open.getStringExtra("absType"));

        // After switching members, a fresh sync redraws the rows: FP is hidden and VT is shown.
        MyApplication.UserId = 1102; // evaluates VT only
        sync(screen);
        assertEquals(View.GONE, screen.findViewById(R.id.rowFP).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rowVT).getVisibility());
        assertEquals("Evaluated : 0 / Pending : 2", text(screen, R.id.lblVTStatus));
        screen.findViewById(R.id.rowVT).performClick();
        assertEquals("VT", shadowOf(screen).getNextStartedActivity().getStringExtra("absType"));
    }

    @Test
    public void anAssignedCourseIsScoredOnlyWithAllFourMarksThenSavedAndTheNextOneOpens() {
        assign();
        EvalAbstractsActivity list = Robolectric.buildActivity(EvalAbstractsActivity.class,
                new Intent(app, EvalAbstractsActivity.class).putExtra("absType", "IC")).setup().get();
        ListView courses = list.findViewById(R.id.listView);
        // Member 1104 is assigned two IC courses, so the list has two entries.
        assertEquals(2, courses.getAdapter().getCount());
        shadowOf(courses).performItemClick(0);
        // The list opens the scoring screen for a result, and that same intent is used to build
        // it.
        Intent open = shadowOf(list).getNextStartedActivityForResult().intent;
        EvaluationICActivity score = Robolectric.buildActivity(EvaluationICActivity.class, open).setup().get();
        assertEquals("IC4", text(score, R.id.lblAbsNo));

        // M4 is left unset here, so the save below must be refused.
        select(score, R.id.spinnerM1, 8);
        select(score, R.id.spinnerM2, 9);
        select(score, R.id.spinnerM3, 7);
        score.findViewById(R.id.btnSave).performClick();
        assertEquals("Enter your scores", ShadowToast.getTextOfLatestToast());
        // The refused save writes nothing: the total stays null.
        assertNull(new Database_v1(app).getAbstract(503).marks_total);

        // The asserts after the save show each stored mark one below its spinner position, M1 at 8
        // giving 7 and M4 at 11 giving 10. Reading M2 and M3 the same way (8 and 6), the total is
        // 7+8+6+10 = 31.
        select(score, R.id.spinnerM4, 11);
        ((EditText) score.findViewById(R.id.txtComments)).setText("Well paced");
        score.findViewById(R.id.btnSave).performClick();
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        Abstract_v1 saved = new Database_v1(app).getAbstract(503);
        assertEquals(Integer.valueOf(7), saved.m1);
        assertEquals(Integer.valueOf(10), saved.m4);
        assertEquals(Integer.valueOf(31), saved.marks_total);
        assertEquals("Well paced", saved.comments);
        // After a save the screen opens the next assigned course, 504, and finishes itself.
        assertEquals(504, shadowOf(score).getNextStartedActivity().getIntExtra("absId", 0));
        assertTrue(score.isFinishing());
    }

    @Test
    public void savingTheLastPendingCourseRemindsToSyncAndClosesTheList() {
        assign();
        // With 503 already marked, 504 at list position 1 is the only pending course left.
        new Database_v1(app).saveMark("IC", 503, 5, 5, 5, 5, null, 20, "");
        EvalAbstractsActivity list = Robolectric.buildActivity(EvalAbstractsActivity.class,
                new Intent(app, EvalAbstractsActivity.class).putExtra("absType", "IC")).setup().get();
        shadowOf((ListView) list.findViewById(R.id.listView)).performItemClick(1);
        Intent open = shadowOf(list).getNextStartedActivityForResult().intent;
        EvaluationICActivity score = Robolectric.buildActivity(EvaluationICActivity.class, open).setup().get();
        for (int id : new int[]{R.id.spinnerM1, R.id.spinnerM2, R.id.spinnerM3, R.id.spinnerM4}) {
            // Position 4 on each spinner makes sure all four scores are set, so the save goes
            // through.
            select(score, id, 4);
        }
        score.findViewById(R.id.btnSave).performClick();

        // Saving the last pending course shows the sync reminder in place of "Saved".
        assertEquals("Ensure that you sync marks with remote server before the last date.", ShadowToast.getTextOfLatestToast());
        assertTrue(score.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(score).getResultCode());
        // Handing the OK result back to the list makes it close, since nothing is left to score.
        shadowOf(list).receiveResult(open, Activity.RESULT_OK, shadowOf(score).getResultIntent());
        assertTrue(list.isFinishing());
    }

    @Test
    public void theScoringScreenOpensEmptyWithoutAStoredAbstract() {
        // Without any extras, the screen still opens and leaves the abstract number blank.
        EvaluationICActivity none = Robolectric.buildActivity(EvaluationICActivity.class).setup().get();
        assertEquals("", text(none, R.id.lblAbsNo));
        // An absId that is not in the store also leaves the screen blank, without a crash.
        EvaluationICActivity gone = Robolectric.buildActivity(EvaluationICActivity.class,
                new Intent(app, EvaluationICActivity.class).putExtra("absType", "IC").putExtra("absId", 999)).setup().get();
        assertEquals("", text(gone, R.id.lblAbsNo));
    }

    @Test
    public void aTypeIsOfferedOnlyWhileItsEndDateHasNotPassedAndItHasAssignedAbstracts() {
        assign();
        // Marking 504 leaves IC with 2 allocated and 1 evaluated.
        new Database_v1(app).saveMark("IC", 504, 5, 5, 5, 5, null, 20, "");
        SharedPreferences pref = app.getSharedPreferences("MyPref", 0);
        // IC ends in half an hour, FP ended half an hour ago and VT ends in two days. All three
        // arrive with can_evaluate 1.
        new EvaluationStatus().setEvaluationStatus(pref, "["
                + "{\"abs_type\":\"IC\",\"start_date\":\"2019-08-01 00:00:00\",\"end_date\":\"" + inHours(0.5) + "\",\"can_evaluate\":1},"
                + "{\"abs_type\":\"FP\",\"start_date\":\"2019-08-01 00:00:00\",\"end_date\":\"" + inHours(-0.5) + "\",\"can_evaluate\":1},"
                + "{\"abs_type\":\"VT\",\"start_date\":\"2019-08-01 00:00:00\",\"end_date\":\"" + inHours(48) + "\",\"can_evaluate\":1}]");

        List<EvaluationStatus> offered = new Database_v1(app).getEvaluationStatus(pref);
        // Only IC is offered. FP's end date has passed, and VT has no abstracts assigned to member
        // 1104.
        assertEquals(1, offered.size());
        EvaluationStatus ic = offered.get(0);
        assertEquals("IC", ic.abs_type);
        assertEquals(Integer.valueOf(2), ic.allocated);
        assertEquals(Integer.valueOf(1), ic.evaluated);
        // Index 1 is FP, whose can_evaluate is stored as 0 because its end date has passed, while
        // VT keeps 1.
        assertEquals(Integer.valueOf(0), new EvaluationStatus().getEvaluationStatus(pref).get(1).can_evaluate);
        assertEquals(Integer.valueOf(0), new EvaluationStatus().getEvaluationStatusByType(pref, "FP").can_evaluate);
        assertEquals(Integer.valueOf(1), new EvaluationStatus().getEvaluationStatusByType(pref, "VT").can_evaluate);

        // A single JSON object rather than an array is rejected, and the three stored entries are
        // kept.
        assertFalse(new EvaluationStatus().setEvaluationStatus(pref, "{\"abs_type\":\"IC\"}"));
        assertEquals(3, new EvaluationStatus().getEvaluationStatus(pref).size());
    }

    @Test
    public void savedMarksWaitForUploadUntilTheServerGivesThemASyncTime() {
        assign();
        Database_v1 db = new Database_v1(app);
        // Both assigned IC courses are pending until one is marked.
        assertEquals(Integer.valueOf(2), db.getEvaluationPendingCount("IC"));
        db.saveMark("IC", 503, 7, 8, 6, 9, null, 30, "Clear steps");
        assertEquals(Integer.valueOf(1), db.getEvaluationPendingCount("IC"));
        List<Abstract_v1> upload = db.getAbstracts(null, MyApplication.Abstracts_type.SyncEvaluation, false);
        assertEquals(1, upload.size());
        // M5 was saved as null and stays null in the upload row.
        assertNull(upload.get(0).m5);
        // The server reply must name this local mark_id for the sync result to find the row.
        String markId = upload.get(0).mark_id.toString();

        String answer = "[{\"mark_id\":\"" + markId + "\",\"m1\":7,\"m2\":8,\"m3\":6,\"m4\":9,\"m5\":null,\"marks_total\":30,"
                + "\"comments\":\"Clear steps\",\"mark_update_count\":1,\"sync_at\":";
        // A reply whose sync_at is null leaves the mark waiting in the upload queue.
        db.parseEvaluationSync(answer + "null}]");
        assertEquals(1, db.getAbstracts(null, MyApplication.Abstracts_type.SyncEvaluation, false).size());
        // A reply with a sync time takes the mark off the queue and records that time as the last
        // sync.
        db.parseEvaluationSync(answer + "\"2019-09-20 10:00:00\"}]");
        assertTrue(db.getAbstracts(null, MyApplication.Abstracts_type.SyncEvaluation, false).isEmpty());
        assertEquals("2019-09-20 10:00:00", db.getLastSync());

        // Editing an uploaded mark puts it back in the queue and raises its update count from 1 to
        // 2.
        db.saveMark("IC", 503, 8, 8, 6, 9, null, 31, "Clear steps");
        upload = db.getAbstracts(null, MyApplication.Abstracts_type.SyncEvaluation, false);
        assertEquals(1, upload.size());
        assertEquals(Integer.valueOf(2), upload.get(0).mark_update_count);
    }

    /** The older Database store, copied from its asset as MainActivity does, with the manager on it. */
    private Database olderStore() {
        // Gets the older store file in place before the manager opens it.
        new Database(app).checkDataBase();
        DatabaseManager.initializeInstance(new Database(app));
        return new Database(app);
    }

    @Test
    public void theOlderStoreStepsToTheNextMarkedAbstractWithItsSyncFlagAndAScoreNotGivenLeftEmpty() {
        Database db = olderStore();
        // Two VT abstracts, each with a marks row, are inserted through the raw handle, which is
        // closed in finally so it is released again.
        SQLiteDatabase legacy = DatabaseManager.getInstance().openDatabase();
        try {
            legacy.execSQL("INSERT INTO EAbsMobile (Id, Type, No, Title, order_by) VALUES (801, 'VT', 1, 'Lens video', 1), "
                    + "(802, 'VT', 2, 'Retina video', 2)");
            legacy.execSQL("INSERT INTO vtmarks (MID, VTID) VALUES (81, 801), (82, 802)");
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        // Only 802 gets scores, with M5 given as null.
        db.saveMark("VT", 802, 3, 4, 5, 6, null, "Steady");

        // With these arguments the step lands on 802, which follows 801 in order_by. It carries
        // its saved M4, an empty M5 and a ToSync of 1.
        Abstract next = db.changeAbstract("VT", 1, 1);
        assertEquals(Integer.valueOf(802), next.Id);
        assertEquals(Integer.valueOf(6), next.M4);
        assertNull(next.M5);
        assertEquals(Integer.valueOf(1), next.ToSync);
        // TradeStoreTest's release check runs once all the store calls are done.
        TradeStoreTest.assertReleased();
    }

    @Test
    public void theOlderStoreDropsAWriteWithAMissingValueAndKeepsWhatItHeld() {
        Database db = olderStore();
        // This one query is the only row the later writes must leave untouched.
        db.saveQuery(null, 1104, "Dr Rao", "Is the video online?", "IC", 503, null, null, null);

        // Each entry carries only an Id, so the writes that read other keys from it get nothing.
        String missingKeys = "[{\"Id\":\"503\"}]";
        db.updateAbstracts(missingKeys);
        db.updateAgendas(missingKeys);
        db.updateFeedbacks(missingKeys);
        db.insertUsersQuery(missingKeys);
        db.saveMark("IC", 503, 1, 2, 3, 4, null, null);
        TradeStoreTest.assertReleased();
        // The query saved before those writes is still the only one waiting for sync.
        assertEquals(1, db.getQueriesForSync().size());
    }

    @Test
    public void theOlderEvaluationScreenOnTheDatabaseStoreOpensAndSavesItsMarks() {
        // Launching MainActivity puts the older store in place, as it does at app start.
        Robolectric.buildActivity(MainActivity.class).setup();
        DatabaseManager.initializeInstance(new Database(app));
        // Inserts abstract 503 through the older store's own update path, with Operation I.
        new Database(app).updateAbstracts("[{\"Operation\":\"I\",\"Id\":503,\"Type\":\"IC\",\"No\":4,"
                + "\"Title\":\"Suturing techniques for corneal tears\",\"Synopsis\":\"Wound assessment and knot burying.\","
                + "\"CatId\":31,\"SelectionType\":2,\"SNo\":3,\"Top100EP\":0,\"Top20EP\":0,\"UserId\":2002,\"PresAuth_CI\":0,"
                + "\"Date\":\"2019-09-22\",\"TimeFrom\":\"09:00:00\",\"TimeTo\":\"10:00:00\",\"Hall\":\"Hall A\","
                + "\"Authors\":\"Arvind Menon*|*Meenal Joshi\",\"Username\":\"Dr. Arvind Menon\",\"PresAuth_CI_name\":null,"
                + "\"AbsNo\":\"IC4\",\"Category\":\"Cornea\",\"Judges\":null,\"PType\":\"IC\",\"NameInGrid\":null,"
                + "\"UpdateCount\":0,\"IsPhysicalPoster\":0,\"parent_category\":\"Anterior Segment\","
                + "\"parent_category_id\":1,\"IsWithHeld\":1}]");
        int autoId;
        SQLiteDatabase legacy = DatabaseManager.getInstance().openDatabase();
        try {
            // The Level label is read from this column, so it is filled here for the assert below.
            legacy.execSQL("UPDATE EAbsMobile SET Level = ? WHERE Id = ?", new Object[]{"Advanced", 503});
            // The screen saves into this icmarks row, MID 71, which is linked to abstract 503.
            legacy.execSQL("INSERT INTO icmarks (MID, ICID) VALUES (?, ?)", new Object[]{71, 503});
            // The screen is opened by the row's AutoId, not by its Id, so the AutoId is read back
            // here.
            try (Cursor row = legacy.rawQuery("SELECT AutoId FROM EAbsMobile WHERE Id = ?", new String[]{"503"})) {
                row.moveToFirst();
                autoId = row.getInt(0);
            }
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }

        EvaluationActivity screen = Robolectric.buildActivity(EvaluationActivity.class,
                new Intent(app, EvaluationActivity.class).putExtra("absId", autoId)).setup().get();
        assertEquals("IC4", text(screen, R.id.lblAbsNo));
        assertEquals("Advanced", text(screen, R.id.lblLevel));
        screen.findViewById(R.id.btnSave).performClick();
        // With no scores chosen, the save is refused.
        assertEquals("Enter your scores", ShadowToast.getTextOfLatestToast());

        select(screen, R.id.spinnerImportance, 3);
        select(screen, R.id.spinnerEducation, 2);
        select(screen, R.id.spinnerPresentation, 4);
        select(screen, R.id.spinnerInterest, 1);
        ((EditText) screen.findViewById(R.id.txtComments)).setText("Useful");
        screen.findViewById(R.id.btnSave).performClick();
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());

        legacy = DatabaseManager.getInstance().openDatabase();
        // The chosen positions 3, 2, 4 and 1 are stored as M1 to M4 values 3, 2, 3 and 1. ToSync
        // is set to 1, so the marks wait for upload.
        try (Cursor marks = legacy.rawQuery("SELECT M1, M2, M3, M4, Comments, ToSync FROM icmarks WHERE MID = ?", new String[]{"71"})) {
            marks.moveToFirst();
            assertEquals("3 2 3 1 Useful 1", marks.getString(0) + " " + marks.getString(1) + " " + marks.getString(2) + " "
                    + marks.getString(3) + " " + marks.getString(4) + " " + marks.getString(5));
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }
}
