/*
 * Checks Database_v1's trade queries, and its handling of JSON missing the keys it reads, directly
 * without screens. Each test copies the bundled database with checkDataBase and installs a
 * DatabaseManager over a second Database_v1. Methods that go through the manager therefore share
 * one connection, which is counted by opens and closes. assertReleased is the common check that no
 * transaction was left open and that the open count is back to zero.
 */
package com.zenrivik.apos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/**
 * The trade scan rules of Database_v1, and how its writes end on bad input, on the database copied
 * from the bundled asset.
 */
@RunWith(RobolectricTestRunner.class)
public class TradeStoreTest {

    private Database_v1 db;

    @Before
    public void copyAsset() {
        Application app = RuntimeEnvironment.getApplication();
        db = new Database_v1(app);
        db.checkDataBase();
        DatabaseManager.initializeInstance(new Database_v1(app));
    }

    /**
     * Builds an unsynced scan (trade_delg_id 0) for user 7, with empty strings in the timestamp
     * columns. A null delgNo makes saveTrades fail.
     */
    static Trade scan(int tradeId, String delgNo, String scannedDate) {
        Trade trade = new Trade();
        trade.trade_delg_id = 0;
        trade.trade_id = tradeId;
        trade.trade_user_id = 7;
        trade.delg_no = delgNo;
        trade.scanned_date = scannedDate;
        trade.created_at = "";
        trade.updated_at = "";
        trade.deleted_at = "";
        return trade;
    }

    @Test
    public void scansAreCountedOncePerDelegateAndTheLatestScanIsFound() {
        db.saveTrades(scan(5, "D-100", "2019-09-20 10:00:00"));
        db.saveTrades(scan(5, "D-100", "2019-09-20 12:30:00"));
        db.saveTrades(scan(5, "D-200", "2019-09-20 11:00:00"));
        db.saveTrades(scan(6, "D-300", "2019-09-20 11:00:00"));

        // Stall 5 has three scans, two of them D-100: unique count 2, total 3. Stall 6's scan
        // counts for neither.
        assertEquals(2, db.tradeUniqueCount(5));
        assertEquals(3, db.tradeTotalCount(5));
        // For D-100 the later time, 12:30 rather than 10:00, is returned. A delegate never scanned
        // gives null.
        assertEquals("2019-09-20 12:30:00", db.scannedDate("D-100"));
        assertNull(db.scannedDate("D-999"));
        assertEquals(7, db.getTrades(5).get(0).trade_user_id.intValue());
    }

    @Test
    public void parseTradesReplacesTheTableWithTheServersList() {
        db.saveTrades(scan(5, "D-100", "2019-09-20 10:00:00"));
        // parseTrades drops the local D-100 row and keeps only the server's list. String ids are
        // read as numbers, so "11" becomes trade_delg_id 11.
        db.parseTrades("[{\"trade_delg_id\":\"11\",\"trade_id\":\"5\",\"delg_no\":\"D-400\","
                + "\"scanned_date\":\"2019-09-21 09:00:00\",\"created_at\":null,\"updated_at\":null,"
                + "\"deleted_at\":null,\"trade_user_id\":\"7\"}]");
        List<Trade> trades = db.getTrades(5);
        assertEquals(1, trades.size());
        assertEquals("D-400", trades.get(0).delg_no);
        assertEquals(11, trades.get(0).trade_delg_id.intValue());
    }

    @Test
    public void theTradesAgendaReplacesTheAgendaWithTheServersList() throws Exception {
        ProgramData.load();
        db.updateAgendas("[{\"abs_id\":\"401\",\"can_delete\":\"1\"}]");
        // updateTrades replaces the agenda that updateAgendas set: afterwards only abstract 201 is
        // on it, with can_delete 0.
        db.updateTrades("[{\"abs_id\":\"201\",\"can_delete\":\"0\"}]");
        assertEquals(Arrays.asList(201), ProgramData.ids(db.getAbstracts("", MyApplication.Abstracts_type.ListAgenda, false)));
        assertEquals(0, db.getAbstract(201).can_delete_agenda.intValue());
        assertReleased();
    }

    /** Nothing is left open: no transaction on the shared connection, and the last close ends it. */
    static void assertReleased() {
        // If the count is back to zero before this open, the close here ends the connection. So
        // isOpen being false proves no earlier open was left unmatched.
        SQLiteDatabase shared = DatabaseManager.getInstance().openDatabase();
        assertFalse(shared.inTransaction());
        DatabaseManager.getInstance().closeDatabase();
        assertFalse(shared.isOpen());
    }

    @Test
    public void aWriteThatFailsOnAMissingValueChangesNothingAndTheStoreKeepsWorking() throws Exception {
        ProgramData.load();
        db.updateAgendas("[{\"abs_id\":\"401\",\"can_delete\":\"1\"}]");
        db.parseFeedbacks("[{\"user_id\":\"7\",\"abs_type\":\"FP\",\"feedback_for\":\"201\",\"rating\":\"4\","
                + "\"suggestions\":\"Clear\",\"platform_id\":\"1\"}]");

        // Each call gets a row holding only abs_id, so any key it needs is missing. saveMark with
        // nulls and a scan with a null delegate number also fail. None of them throws out to the
        // test, and the connection must still be released.
        String missingKeys = "[{\"abs_id\":\"101\"}]";
        db.parseAbstracts(missingKeys);
        db.parseEvaluationAssignment(missingKeys);
        db.parseEvaluationSync(missingKeys);
        db.parseFeedbacks(missingKeys);
        db.updateAgendas(missingKeys);
        db.updateTrades(missingKeys);
        db.saveMark("1", 101, 5, 5, 5, 5, null, 20, null);
        db.saveTrades(scan(5, null, "2019-09-20 10:00:00"));
        assertReleased();

        // The earlier agenda (401) and the one feedback survive the failed writes, and a valid
        // scan still saves afterwards.
        assertEquals(Arrays.asList(401), ProgramData.ids(db.getAbstracts("", MyApplication.Abstracts_type.ListAgenda, false)));
        assertEquals(1, db.getSyncFeedbacks(7).size());
        db.saveTrades(scan(5, "D-100", "2019-09-20 10:00:00"));
        assertEquals(1, db.tradeTotalCount(5));
        assertReleased();
    }

    @Test
    public void nestedOpensShareOneConnectionThatTheLastCloseEnds() {
        // Two opens return the same connection: the first close leaves it open and the second ends
        // it. A third close with the count at zero is tolerated, and a new open then gives a live
        // connection again.
        SQLiteDatabase outer = DatabaseManager.getInstance().openDatabase();
        assertSame(outer, DatabaseManager.getInstance().openDatabase());
        DatabaseManager.getInstance().closeDatabase();
        assertTrue(outer.isOpen());
        DatabaseManager.getInstance().closeDatabase();
        assertFalse(outer.isOpen());
        DatabaseManager.getInstance().closeDatabase();
        assertTrue(DatabaseManager.getInstance().openDatabase().isOpen());
        DatabaseManager.getInstance().closeDatabase();
    }
}
