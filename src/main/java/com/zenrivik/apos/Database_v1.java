/*
 * Keeps a local SQLite copy of abstract records, evaluation marks, feedback and trade scans for an
 * Android app, and loads server JSON into it. On first use checkDataBase copies a prebuilt
 * database file from the app's assets. After that, nearly every method gets its connection from
 * DatabaseManager.getInstance().openDatabase() and returns it with closeDatabase(). Sync methods
 * parse a JSON array and write it inside one transaction, so a parse error or a missing key rolls
 * the whole batch back. The list, search and agenda methods share two working columns, is_searched
 * and order_by. searchAbstract and getAbstracts fill them, and getAbstract walks abstracts in
 * order_by sequence.
 */
package com.zenrivik.apos;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Database_v1 extends SQLiteOpenHelper {
    /**
     * One instance serves the whole object. Its isNull gates every optional column read below, and
     * its stringToStringDate reformats the evaluation window dates.
     */
    Helper helper = new Helper();
    /**
     * One name serves both the bundled asset that is copied and the on-device database file, so
     * the two must match.
     */
    private static final String DATABASE_NAME = "eabstract_2019_v6.db";
    /**
     * onUpgrade below is empty, so raising this number changes no tables through this helper.
     */
    private static final int DATABASE_VERSION = 1;
    /**
     * Appended to the app's dataDir to form the folder the asset copy is written into.
     */
    private static final String DB_PATH_SUFFIX = "/databases/";

    /**
     * Set by the constructor. Asset access and both path lookups read from it.
     */
    private Context ctx = null;
    public Database_v1(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.ctx = context;
    }
    /**
     * Empty because the tables arrive with the asset copied by checkDataBase, and the feedbacks
     * table is created on demand by CreateFeedbackTable.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
    /**
     * Streams the bundled asset into dataDir plus /databases/ plus the file name, creating the
     * folder first when it is absent. FileOutputStream truncates any file already at that path.
     * Both streams are closed in finally, even when reading or writing fails.
     */
    public void CopyDatabaseFromAsset() throws IOException {
        InputStream db_asset = ctx.getAssets().open(DATABASE_NAME);
        String outputFile = getDatabasePath();
        File databasePath = new File(ctx.getApplicationInfo().dataDir +
                DB_PATH_SUFFIX);
        // mkdir creates only the last folder level, so the app's dataDir must already exist, which
        // it does for an installed app.
        if (!databasePath.exists()) {
            databasePath.mkdir();
        }
        OutputStream db_stream = new FileOutputStream(outputFile);
        try {
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at the end of the stream, which ends the loop. Each pass writes only
            // the bytes actually read, so the last partial chunk is not padded out to 1024.
            while ((length = db_asset.read(buffer)) > 0) {
                db_stream.write(buffer, 0, length);
            }
            db_stream.flush();
        } catch (IOException e) {
            // A part-copied file would pass checkDataBase's exists test at the next start.
            new File(outputFile).delete();
            throw e;
        } finally {
            db_stream.close();
            db_asset.close();
        }
    }
    /**
     * Builds the same path the copy writes to. checkDataBase asks the Context for the database
     * path instead, and both point into the app's databases folder.
     */
    private String getDatabasePath() {
        return ctx.getApplicationInfo().dataDir + DB_PATH_SUFFIX
                + DATABASE_NAME;
    }
    /**
     * Copies the asset only when the database file is absent, so this method leaves an existing
     * file alone, including one already changed by syncs. A failed copy is rethrown unchecked and
     * stops the caller.
     */
    public void checkDataBase()
    {
        if(ctx.getDatabasePath(DATABASE_NAME).exists()) //Database exist
        {
            System.out.println("DB already exists");
        }
        else
        {
            try {
                CopyDatabaseFromAsset();
                System.out.println("Copying sucess from Assets folder");
            } catch (IOException e) {
                throw new RuntimeException("Error creating source database", e);
            }
        }
    }
    /**
     * Looks up one abstract by id. Passing -1 selects the id branch of the overload below.
     */
    public Abstract_v1 getAbstract(Integer abstractId)
    {
        return getAbstract(abstractId,-1);
    }
    /**
     * With orderBy below zero, returns the row whose abs_id matches. With orderBy zero or more,
     * returns the row that comes next after orderBy in order_by sequence, as numbered by
     * setOrderBy. Returns null when no row matches or the query throws. Example: rows with
     * order_by 1, 2 and 3 and orderBy 2 give the row with order_by 3, while orderBy 3 gives null.
     */
    public Abstract_v1 getAbstract(Integer abstractId, Integer orderBy)
    {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Abstract_v1 data = null;
        try {
            String query = "SELECT * from abstracts where abs_id = ?";
            String[] params = new String[] { String.valueOf(abstractId )};
            // order_by > ? skips rows whose order_by is NULL or 0, which is what setOrderBy and
            // clearOrderBy leave on rows outside the current list. So orderBy 0 returns the first
            // row of that list.
            if(orderBy >= 0)
            {
                query = "SELECT * FROM abstracts WHERE order_by > ? order by order_by limit 1";
                params = new String[] { String.valueOf(orderBy )};
            }
            Cursor cursor = db.rawQuery(query, params);
            // Each row builds a new object, so if several rows matched, the last one read is the
            // one returned.
            if (cursor.moveToFirst()) {
                do {
                    data = new Abstract_v1();
                    // These three columns are read without the isNull guard that every later
                    // column gets.
                    data.abs_id = cursor.getInt(cursor.getColumnIndex("abs_id"));
                    data.abs_type = cursor.getString(cursor.getColumnIndex("abs_type"));
                    data.abs_no = cursor.getInt(cursor.getColumnIndex("abs_no"));
                    // Each optional column is first read as text and passed to helper.isNull. Only
                    // when that returns false is the typed value copied; otherwise the field keeps
                    // the default that Abstract_v1 gives it.
                    if(!helper.isNull(cursor.getString(cursor.getColumnIndex("user_id")))) data.user_id = cursor.getInt(cursor.getColumnIndex("user_id"));
                    if(!helper.isNull(cursor.getString(cursor.getColumnIndex("user_name")))) data.user_name = cursor.getString(cursor.getColumnIndex("user_name"));
                    if(!helper.isNull(cursor.getString(cursor.getColumnIndex("title")))) data.title = cursor.getString(cursor.getColumnIndex("title"));
                    if(!helper.isNull(cursor.getString(cursor.getColumnIndex("synopsis")))) data.synopsis = cursor.getString(cursor.getColumnIndex("synopsis"));
                    if(!helper.isNull(cursor.getString(cursor.getColumnIndex("category_id")))) data.category_id = cursor.getInt(cursor.getColumnIndex("category_id"));
                    if(!helper.isNull(cursor.getString(cursor.getColumnIndex("category")))) data.category = cursor.getString(cursor.getColumnIndex("category"));
                    if(!helper.isNull(cursor.getString(cursor.getColumnIndex("parent_category_id")))) data.parent_category_id = cursor.getInt(cursor.getColumnIndex("parent_category_id"));
                    if(!helper.isNull(cursor.getString(cursor.getColumnIndex("parent_category")))) data.parent_category = cursor.getString(cursor.getColumnIndex("parent_category"));
                    if(!helper.isNull(cursor.getString(cursor.getColumnIndex("selection_type_id")))) data.selection_type_id = cursor.getInt(cursor.getColumnIndex("selection_type_id"));
                    if(!helper.isNull(cursor.getString(cursor.getColumnIndex("selection_type")))) data.selection_type = cursor.getString(cursor.getColumnIndex("selection_type"));
                    if(!helper.isNull(cursor.getString(cursor.getColumnIndex("presentation_type_id")))) data.presentation_type_id = cursor.getInt(cursor.getColumnIndex("presentation_type_id"));
                    if(!helper.isNull(cursor.getString(cursor.getColumnIndex("presentation_type")))) data.presentation_type = cursor.getString(cursor.getColumnIndex("presentation_type"));
                    if(!helper.isNull(cursor.getString(cursor.getColumnIndex("sno")))) data.sno = cursor.getInt(cursor.getColumnIndex("sno"));
                    if(!helper.isNull(cursor.getString(cursor.getColumnIndex("status_id")))) data.status_id = cursor.getInt(cursor.getColumnIndex("status_id"));
                    if(!helper.isNull(cursor.getString(cursor.getColumnIndex("start_by")))) data.start_by = cursor.getString(cursor.getColumnIndex("start_by"));
                    if(!helper.isNull(cursor.getString(cursor.getColumnIndex("end_by")))) data.end_by = cursor.getString(cursor.getColumnIndex("end_by"));
                    if(!helper.isNull(cursor.getString(cursor.getColumnIndex("hall_id")))) data.hall_id = cursor.getInt(cursor.getColumnIndex("hall_id"));
                    if(!helper.isNull(cursor.getString(cursor.getColumnIndex("hall")))) data.hall = cursor.getString(cursor.getColumnIndex("hall"));
                    if(!helper.isNull(cursor.getString(cursor.getColumnIndex("update_count")))) data.update_count = cursor.getInt(cursor.getColumnIndex("update_count"));
                    if(!helper.isNull(cursor.getString(cursor.getColumnIndex("judges")))) data.judges = cursor.getString(cursor.getColumnIndex("judges"));
                    if(!helper.isNull(cursor.getString(cursor.getColumnIndex("name_in_grid")))) data.name_in_grid = cursor.getString(cursor.getColumnIndex("name_in_grid"));
                    if(!helper.isNull(cursor.getString(cursor.getColumnIndex("resume")))) data.resume = cursor.getString(cursor.getColumnIndex("resume"));
                    if(!helper.isNull(cursor.getString(cursor.getColumnIndex("level")))) data.level = cursor.getString(cursor.getColumnIndex("level"));
                    if(!helper.isNull(cursor.getString(cursor.getColumnIndex("evaluation_order_by")))) data.evaluation_order_by = cursor.getInt(cursor.getColumnIndex("evaluation_order_by"));
                    if(!helper.isNull(cursor.getString(cursor.getColumnIndex("panel_discussion")))) data.panel_discussion = cursor.getInt(cursor.getColumnIndex("panel_discussion"));
                    if(!helper.isNull(cursor.getString(cursor.getColumnIndex("is_in_india")))) data.is_in_india = cursor.getInt(cursor.getColumnIndex("is_in_india"));
                    if(!helper.isNull(cursor.getString(cursor.getColumnIndex("is_already_published")))) data.is_already_published = cursor.getInt(cursor.getColumnIndex("is_already_published"));
                    if(!helper.isNull(cursor.getString(cursor.getColumnIndex("is_consider_hp")))) data.is_consider_hp = cursor.getInt(cursor.getColumnIndex("is_consider_hp"));
                    if(!helper.isNull(cursor.getString(cursor.getColumnIndex("lab_research")))) data.lab_research = cursor.getInt(cursor.getColumnIndex("lab_research"));
                    if(!helper.isNull(cursor.getString(cursor.getColumnIndex("keynote_abs_id")))) data.keynote_abs_id = cursor.getInt(cursor.getColumnIndex("keynote_abs_id"));
                    if(!helper.isNull(cursor.getString(cursor.getColumnIndex("misc1")))) data.misc1 = cursor.getString(cursor.getColumnIndex("misc1"));
                    if(!helper.isNull(cursor.getString(cursor.getColumnIndex("misc2")))) data.misc2 = cursor.getString(cursor.getColumnIndex("misc2"));
                    if(!helper.isNull(cursor.getString(cursor.getColumnIndex("mark_id")))) data.mark_id = cursor.getInt(cursor.getColumnIndex("mark_id"));
                    if(!helper.isNull(cursor.getString(cursor.getColumnIndex("m1")))) data.m1 = cursor.getInt(cursor.getColumnIndex("m1"));
                    if(!helper.isNull(cursor.getString(cursor.getColumnIndex("m2")))) data.m2 = cursor.getInt(cursor.getColumnIndex("m2"));
                    if(!helper.isNull(cursor.getString(cursor.getColumnIndex("m3")))) data.m3 = cursor.getInt(cursor.getColumnIndex("m3"));
                    if(!helper.isNull(cursor.getString(cursor.getColumnIndex("m4")))) data.m4 = cursor.getInt(cursor.getColumnIndex("m4"));
                    if(!helper.isNull(cursor.getString(cursor.getColumnIndex("m5")))) data.m5 = cursor.getInt(cursor.getColumnIndex("m5"));
                    if(!helper.isNull(cursor.getString(cursor.getColumnIndex("comments")))) data.comments = cursor.getString(cursor.getColumnIndex("comments"));
                    if(!helper.isNull(cursor.getString(cursor.getColumnIndex("sync_at")))) data.sync_at = cursor.getString(cursor.getColumnIndex("sync_at"));
                    if(!helper.isNull(cursor.getString(cursor.getColumnIndex("marks_total")))) data.marks_total = cursor.getInt(cursor.getColumnIndex("marks_total"));
                    if(!helper.isNull(cursor.getString(cursor.getColumnIndex("order_by")))) data.order_by = cursor.getInt(cursor.getColumnIndex("order_by"));
                    if(!helper.isNull(cursor.getString(cursor.getColumnIndex("mark_update_count")))) data.mark_update_count = cursor.getInt(cursor.getColumnIndex("mark_update_count"));
                    if(!helper.isNull(cursor.getString(cursor.getColumnIndex("authors")))) data.authors = cursor.getString(cursor.getColumnIndex("authors"));
                    if(!helper.isNull(cursor.getString(cursor.getColumnIndex("ci_ca_user_name")))) data.ci_ca_user_name = cursor.getString(cursor.getColumnIndex("ci_ca_user_name"));
                    if(!helper.isNull(cursor.getString(cursor.getColumnIndex("pa_user_name")))) data.pa_user_name = cursor.getString(cursor.getColumnIndex("pa_user_name"));
                    if(!helper.isNull(cursor.getString(cursor.getColumnIndex("is_in_agenda")))) data.is_in_agenda = cursor.getInt(cursor.getColumnIndex("is_in_agenda"));
                    if(!helper.isNull(cursor.getString(cursor.getColumnIndex("can_delete_agenda")))) data.can_delete_agenda = cursor.getInt(cursor.getColumnIndex("can_delete_agenda"));

                } while (cursor.moveToNext());
            }
            cursor.close();
            DatabaseManager.getInstance().closeDatabase();
        }
        catch (Exception e)
        {
            // Any exception is logged, and the method returns whatever data holds, which is null
            // if the failure came before the first row.
            Log.i("LOG", e.getMessage());
        }
        return data;
    }
    /**
     * Upserts the server's abstracts list: rows whose abs_id is already stored are updated in
     * place, and the others are inserted. Each JSON object must carry every key bound below. A
     * missing key throws JSONException, the catch logs it, and the transaction rolls back, leaving
     * the table as it was.
     */
    public void parseAbstracts( String abstracts)
    {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // Stored ids are kept as text so they compare directly with the getString("abs_id") values
        // from JSON. The list is not updated while inserting, so a new id that appears twice in
        // one reply takes the insert path both times.
        ArrayList<String> abstracts_id = new ArrayList<String>();

        // Runs before the transaction starts, so the id list reflects the table as it stood at
        // entry.
        Cursor cursor1 = db.rawQuery("select abs_id from abstracts", null);
        if (cursor1.moveToFirst()) {
            do {
                abstracts_id.add(cursor1.getString(cursor1.getColumnIndex("abs_id")));
            } while (cursor1.moveToNext());
        }
        cursor1.close();

        // update/insert into database
        db.beginTransactionNonExclusive();
        try {
            // Sets all 58 columns, abs_id included. The 59th placeholder is the WHERE key, and
            // both receive the same JSON abs_id.
            SQLiteStatement updatestmt = db.compileStatement("UPDATE abstracts SET " +
                    "abs_id = ?, " +
                    "abs_no = ?, " +
                    "abs_type = ?, " +
                    "authors = ?, " +
                    "category = ?, " +
                    "category_id = ?,  " +
                    " ci_ca_user_id = ?, " +
                    "ci_ca_user_name = ?, " +
                    "comments = ?, " +
                    " created_at = ?, " +
                    " deleted_at = ?, " +
                    "end_by = ?, " +
                    "evaluation_order_by = ?," +
                    "hall = ?, " +
                    "hall_id = ?, " +
                    "is_already_published = ?, " +
                    " is_consider_hp = ?," +
                    "is_in_agenda = ?, " +
                    "is_in_india = ?, " +
                    "is_searched = ?, " +
                    "judges = ?, " +
                    "keynote_abs_id = ?, " +
                    "lab_research = ?, " +
                    "level = ?, " +
                    "m1 = ?, " +
                    "m2 = ?, " +
                    " m3 = ?, " +
                    "m4 = ?, " +
                    "m5 = ?, " +
                    "mark_id = ?, " +
                    "mark_update_count = ?, " +
                    "marks_total = ?, " +
                    "misc1 = ?, " +
                    "misc2 = ?, " +
                    "name_in_grid = ?, " +
                    "order_by = ?, " +
                    "pa_user_id = ?, " +
                    "pa_user_name = ?, " +
                    "panel_discussion = ?, " +
                    "parent_category = ?, " +
                    "parent_category_id = ?, " +
                    "platform_id = ?, " +
                    "presentation_type = ?, " +
                    "presentation_type_id = ?, " +
                    "resume = ?,  " +
                    "selection_type = ?, " +
                    "selection_type_id = ?, " +
                    "sno = ?," +
                    "start_by = ?,  " +
                    "status_id = ?," +
                    "submitted_at = ?, " +
                    "sync_at = ?," +
                    "synopsis = ?,   " +
                    "title = ?," +
                    "update_count = ?,  " +
                    "updated_at = ?, " +
                    "user_id = ?,   " +
                    "user_name = ?" +
                    "WHERE  abs_id = ?");


            // Column order here matches the bind positions below, one for one. Adding a column
            // means adding a name, a placeholder and a bind, in both this statement and the
            // update.
            SQLiteStatement insertstmt = db.compileStatement("INSERT INTO abstracts (" +
                    " abs_id, " +
                    "abs_no, " +
                    "abs_type, " +
                    "authors, " +
                    "category, " +
                    "category_id, " +
                    "ci_ca_user_id, " +
                    "ci_ca_user_name, " +
                    "comments, " +
                    "created_at, " +
                    "deleted_at, " +
                    "end_by, " +
                    "evaluation_order_by, " +
                    "hall, " +
                    "hall_id, " +
                    "is_already_published, " +
                    "is_consider_hp, " +
                    "is_in_agenda, " +
                    "is_in_india, " +
                    "is_searched, " +
                    "judges, " +
                    "keynote_abs_id, " +
                    "lab_research, " +
                    "level, " +
                    "m1, " +
                    "m2, " +
                    "m3, " +
                    "m4, " +
                    "m5, " +
                    "mark_id, " +
                    "mark_update_count, " +
                    "marks_total, " +
                    "misc1, " +
                    "misc2, " +
                    "name_in_grid, " +
                    "order_by, " +
                    "pa_user_id, " +
                    "pa_user_name, " +
                    "panel_discussion, " +
                    "parent_category, " +
                    "parent_category_id, " +
                    "platform_id, " +
                    "presentation_type, " +
                    "presentation_type_id, " +
                    "resume, " +
                    "selection_type, " +
                    "selection_type_id, " +
                    "sno, " +
                    "start_by, " +
                    "status_id, " +
                    "submitted_at, " +
                    "sync_at, " +
                    "synopsis, " +
                    "title, " +
                    "update_count, " +
                    "updated_at, " +
                    "user_id, " +
                    "user_name" +
                    ") VALUES ( " +
                    "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
                    "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
                    "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
                    "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
                    "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
                    "?, ?, ?, ?, ?, ?, ?, ?" +
                    ")");

            // The reply must be a JSON array of objects. Any other text throws here, before any
            // row is written.
            JSONArray jsonData = new JSONArray(abstracts);
            int len = jsonData.length();
            for (int i = 0; i < len; i++) {
                JSONObject json_data = jsonData.getJSONObject(i);
                // new abstracts are inserted, existing ones are updated
                if(!abstracts_id.contains(json_data.getString("abs_id")))
                {
                    insertstmt.bindString(1, json_data.getString("abs_id"));
                    insertstmt.bindString(2, json_data.getString("abs_no"));
                    insertstmt.bindString(3, json_data.getString("abs_type"));
                    insertstmt.bindString(4, json_data.getString("authors"));
                    insertstmt.bindString(5, json_data.getString("category"));
                    insertstmt.bindString(6, json_data.getString("category_id"));
                    insertstmt.bindString(7, json_data.getString("ci_ca_user_id"));
                    insertstmt.bindString(8, json_data.getString("ci_ca_user_name"));
                    insertstmt.bindString(9, json_data.getString("comments"));
                    insertstmt.bindString(10, json_data.getString("created_at"));
                    insertstmt.bindString(11, json_data.getString("deleted_at"));
                    insertstmt.bindString(12, json_data.getString("end_by"));
                    insertstmt.bindString(13, json_data.getString("evaluation_order_by"));
                    insertstmt.bindString(14, json_data.getString("hall"));
                    insertstmt.bindString(15, json_data.getString("hall_id"));
                    insertstmt.bindString(16, json_data.getString("is_already_published"));
                    insertstmt.bindString(17, json_data.getString("is_consider_hp"));
                    // Positions 18 and 20 are is_in_agenda and is_searched. They are bound to "0"
                    // rather than a JSON value, so every synced abstract starts outside the agenda
                    // and outside search results until updateAgendas or searchAbstract sets them
                    // again.
                    insertstmt.bindString(18, "0");
                    insertstmt.bindString(19, json_data.getString("is_in_india"));
                    insertstmt.bindString(20, "0");
                    insertstmt.bindString(21, json_data.getString("judges"));
                    insertstmt.bindString(22, json_data.getString("keynote_abs_id"));
                    insertstmt.bindString(23, json_data.getString("lab_research"));
                    insertstmt.bindString(24, json_data.getString("level"));
                    insertstmt.bindString(25, json_data.getString("m1"));
                    insertstmt.bindString(26, json_data.getString("m2"));
                    insertstmt.bindString(27, json_data.getString("m3"));
                    insertstmt.bindString(28, json_data.getString("m4"));
                    insertstmt.bindString(29, json_data.getString("m5"));
                    insertstmt.bindString(30, json_data.getString("mark_id"));
                    insertstmt.bindString(31, json_data.getString("mark_update_count"));
                    insertstmt.bindString(32, json_data.getString("marks_total"));
                    insertstmt.bindString(33, json_data.getString("misc1"));
                    insertstmt.bindString(34, json_data.getString("misc2"));
                    insertstmt.bindString(35, json_data.getString("name_in_grid"));
                    insertstmt.bindString(36, json_data.getString("order_by"));
                    insertstmt.bindString(37, json_data.getString("pa_user_id"));
                    insertstmt.bindString(38, json_data.getString("pa_user_name"));
                    insertstmt.bindString(39, json_data.getString("panel_discussion"));
                    insertstmt.bindString(40, json_data.getString("parent_category"));
                    insertstmt.bindString(41, json_data.getString("parent_category_id"));
                    insertstmt.bindString(42, json_data.getString("platform_id"));
                    insertstmt.bindString(43, json_data.getString("presentation_type"));
                    insertstmt.bindString(44, json_data.getString("presentation_type_id"));
                    insertstmt.bindString(45, json_data.getString("resume"));
                    insertstmt.bindString(46, json_data.getString("selection_type"));
                    insertstmt.bindString(47, json_data.getString("selection_type_id"));
                    insertstmt.bindString(48, json_data.getString("sno"));
                    insertstmt.bindString(49, json_data.getString("start_by"));
                    insertstmt.bindString(50, json_data.getString("status_id"));
                    insertstmt.bindString(51, json_data.getString("submitted_at"));
                    insertstmt.bindString(52, json_data.getString("sync_at"));
                    insertstmt.bindString(53, json_data.getString("synopsis"));
                    insertstmt.bindString(54, json_data.getString("title"));
                    insertstmt.bindString(55, json_data.getString("update_count"));
                    insertstmt.bindString(56, json_data.getString("updated_at"));
                    insertstmt.bindString(57, json_data.getString("user_id"));
                    insertstmt.bindString(58, json_data.getString("user_name"));

                    // clearBindings resets the compiled statement so it can be reused for the next
                    // object in the loop.
                    insertstmt.execute();
                    insertstmt.clearBindings();
                }
                else  {

                    updatestmt.bindString(1, json_data.getString("abs_id"));
                    updatestmt.bindString(2, json_data.getString("abs_no"));
                    updatestmt.bindString(3, json_data.getString("abs_type"));
                    updatestmt.bindString(4, json_data.getString("authors"));
                    updatestmt.bindString(5, json_data.getString("category"));
                    updatestmt.bindString(6, json_data.getString("category_id"));
                    updatestmt.bindString(7, json_data.getString("ci_ca_user_id"));
                    updatestmt.bindString(8, json_data.getString("ci_ca_user_name"));
                    updatestmt.bindString(9, json_data.getString("comments"));
                    updatestmt.bindString(10, json_data.getString("created_at"));
                    updatestmt.bindString(11, json_data.getString("deleted_at"));
                    updatestmt.bindString(12, json_data.getString("end_by"));
                    updatestmt.bindString(13, json_data.getString("evaluation_order_by"));
                    updatestmt.bindString(14, json_data.getString("hall"));
                    updatestmt.bindString(15, json_data.getString("hall_id"));
                    updatestmt.bindString(16, json_data.getString("is_already_published"));
                    updatestmt.bindString(17, json_data.getString("is_consider_hp"));
                    // As with the insert, a sync also resets is_in_agenda and is_searched to 0 on
                    // rows that already exist.
                    updatestmt.bindString(18, "0");
                    updatestmt.bindString(19, json_data.getString("is_in_india"));
                    updatestmt.bindString(20, "0");
                    updatestmt.bindString(21, json_data.getString("judges"));
                    updatestmt.bindString(22, json_data.getString("keynote_abs_id"));
                    updatestmt.bindString(23, json_data.getString("lab_research"));
                    updatestmt.bindString(24, json_data.getString("level"));
                    updatestmt.bindString(25, json_data.getString("m1"));
                    updatestmt.bindString(26, json_data.getString("m2"));
                    updatestmt.bindString(27, json_data.getString("m3"));
                    updatestmt.bindString(28, json_data.getString("m4"));
                    updatestmt.bindString(29, json_data.getString("m5"));
                    updatestmt.bindString(30, json_data.getString("mark_id"));
                    updatestmt.bindString(31, json_data.getString("mark_update_count"));
                    updatestmt.bindString(32, json_data.getString("marks_total"));
                    updatestmt.bindString(33, json_data.getString("misc1"));
                    updatestmt.bindString(34, json_data.getString("misc2"));
                    updatestmt.bindString(35, json_data.getString("name_in_grid"));
                    updatestmt.bindString(36, json_data.getString("order_by"));
                    updatestmt.bindString(37, json_data.getString("pa_user_id"));
                    updatestmt.bindString(38, json_data.getString("pa_user_name"));
                    updatestmt.bindString(39, json_data.getString("panel_discussion"));
                    updatestmt.bindString(40, json_data.getString("parent_category"));
                    updatestmt.bindString(41, json_data.getString("parent_category_id"));
                    updatestmt.bindString(42, json_data.getString("platform_id"));
                    updatestmt.bindString(43, json_data.getString("presentation_type"));
                    updatestmt.bindString(44, json_data.getString("presentation_type_id"));
                    updatestmt.bindString(45, json_data.getString("resume"));
                    updatestmt.bindString(46, json_data.getString("selection_type"));
                    updatestmt.bindString(47, json_data.getString("selection_type_id"));
                    updatestmt.bindString(48, json_data.getString("sno"));
                    updatestmt.bindString(49, json_data.getString("start_by"));
                    updatestmt.bindString(50, json_data.getString("status_id"));
                    updatestmt.bindString(51, json_data.getString("submitted_at"));
                    updatestmt.bindString(52, json_data.getString("sync_at"));
                    updatestmt.bindString(53, json_data.getString("synopsis"));
                    updatestmt.bindString(54, json_data.getString("title"));
                    updatestmt.bindString(55, json_data.getString("update_count"));
                    updatestmt.bindString(56, json_data.getString("updated_at"));
                    updatestmt.bindString(57, json_data.getString("user_id"));
                    updatestmt.bindString(58, json_data.getString("user_name"));
                    // Position 59 is the WHERE abs_id key, bound to the same value as position 1.
                    updatestmt.bindString(59, json_data.getString("abs_id"));

                    updatestmt.execute();
                    updatestmt.clearBindings();
                }
            }
            // Marked successful only after every object is written. endTransaction in finally then
            // commits, or rolls back if an exception skipped this line.
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            Log.i("LOG", ex.getMessage());
        } finally {
            db.endTransaction();
            DatabaseManager.getInstance().closeDatabase();
        }

    }

    /**
     * Shorthand with no date, category or selection filter. The empty string and the zeros switch
     * off those branches of the ListProgramSheet list.
     */
    public ArrayList<Abstract_v1> getAbstracts(String abstractType, Enum listType, boolean clearCache)
    {
        return getAbstracts(abstractType, listType, clearCache, "",0, 0);
    }
    /**
     * Returns the abstracts for one list screen, chosen by listType. query is the SELECT that
     * fills the list, and query1 is the matching INSERT into temp_eabs that setOrderBy uses to
     * number the same rows in the same order. With clearCache true, is_searched and order_by are
     * reset on every row before reading, and order_by is renumbered from query1 afterwards.
     * Returns an empty list when the first read fails.
     */
    public ArrayList<Abstract_v1> getAbstracts(String abstractType, Enum listType, boolean clearCache, String absDate, Integer parent_cat_id, Integer selection_type_id)
    {

        ArrayList<Abstract_v1> sample = new ArrayList<Abstract_v1>();
        // Always passed empty, so clearOrderBy takes its branch that resets every row.
        ArrayList<String> searchedAbstracts = new ArrayList<>();
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // The default SELECT and query1 serve list types not matched below. The default query1
        // uses the search-result ordering.
        String query = "SELECT *  FROM abstracts WHERE abs_type = ?";
        String query1 = "INSERT INTO temp_eabs(abs_id) SELECT abs_id FROM abstracts WHERE  is_searched = 1 AND status_id = 2 ORDER BY parent_category IS NULL, start_by IS NULL, start_by, parent_category, hall";
        String[] params = null;

        try {
            if(listType.equals(MyApplication.Abstracts_type.ListEvaluation))
            {
                // Evaluation list: abstracts of the given type that are assigned for marking
                // (mark_id set), in evaluation_order_by order, the same order changeAbstract steps
                // through. Rows written from JSON through getString can hold the text 'null' or
                // 'NULL' instead of SQL NULL, so the test checks all three forms.
                query = "SELECT * FROM abstracts WHERE abs_type = ? AND (mark_id IS NOT NULL AND mark_id <> 'NULL' AND mark_id <> 'null') ORDER BY evaluation_order_by";
                params = new String[] { String.valueOf(abstractType )};
            }
            else if(listType.equals(MyApplication.Abstracts_type.SyncEvaluation))
            {
                // Marks waiting to upload: assigned, carrying a total, and with no sync time.
                // saveMark puts a row here by setting sync_at to NULL, and parseEvaluationSync
                // takes it out by writing the server's sync_at.
                query= "SELECT *  FROM abstracts WHERE (mark_id IS NOT NULL AND mark_id <> 'NULL' AND mark_id <> 'null') AND (sync_at is NULL OR sync_at = 'NULL' OR sync_at = 'null') AND (marks_total IS NOT NULL AND marks_total <> 'NULL' AND marks_total <> 'null')";
            }
            else if(listType.equals(MyApplication.Abstracts_type.SearchEAbstract))
            {
                // Search results are the rows flagged by searchAbstract. In ORDER BY, x IS NULL
                // gives 0 for rows with a value and 1 for rows without, so rows lacking a
                // parent_category go last. Within each group, rows lacking a start_by also go
                // last.
                query= "SELECT *  FROM abstracts WHERE   is_searched = 1 AND status_id = 2 ORDER BY parent_category IS NULL, start_by IS NULL, start_by, parent_category, hall";
            }
            else if(listType.equals(MyApplication.Abstracts_type.ListAgenda))
            {
                // Agenda list in time order, with undated rows last. query1 mirrors it so that
                // order_by follows the agenda.
                query= "SELECT *  FROM abstracts WHERE is_in_agenda = 1 AND status_id = 2 ORDER BY start_by IS NULL, start_by, hall";
                query1= "INSERT INTO temp_eabs(abs_id) SELECT abs_id FROM abstracts WHERE is_in_agenda = 1 and status_id = 2  ORDER BY start_by IS NULL, start_by, hall";
            }
            else if(listType.equals(MyApplication.Abstracts_type.ListProgramSheet))
            {
                // Program sheet: every row with status 2, narrowed by the optional filters below.
                // query and query1 always get the same clauses, so the listed rows and the
                // numbered rows stay identical.
                query= "SELECT *  FROM abstracts WHERE status_id = 2";
                query1 = "INSERT INTO temp_eabs(abs_id) SELECT abs_id FROM abstracts WHERE status_id = 2  ";
                if(!absDate.isEmpty())
                {
                    query= "SELECT *  FROM abstracts WHERE status_id = 2";
                    query1 = "INSERT INTO temp_eabs(abs_id) SELECT abs_id FROM abstracts WHERE status_id = 2  ";
                    // Applied only when absDate is non-empty. absDate must be in the
                    // year-month-day form that SQLite's date() returns, or no row matches.
                    query +=" AND (start_by IS NOT NULL AND start_by <> 'NULL' AND start_by <> 'null') ";
                    // The value is inlined as a SQL literal, and doubling each single quote keeps
                    // it one string. For example, a'b becomes 'a''b'.
                    query += " AND date(start_by) = "+"'"+absDate.replace("'", "''")+"'";
                    query1 +="AND (start_by IS NOT NULL AND start_by <> 'NULL' AND start_by <> 'null')";
                    query1 +=" AND date(start_by) = "+"'"+absDate.replace("'", "''")+"'";
                }
                // A value of 0 or less means no filter. The Integers are concatenated as plain
                // digits, so they need no quoting.
                if(parent_cat_id > 0)
                {
                    query += " AND parent_category_id = "+parent_cat_id.toString();
                    query1 += " AND parent_category_id = "+parent_cat_id.toString();
                }
                if(selection_type_id > 0)
                {
                    query += " AND selection_type_id = "+selection_type_id.toString();
                    query1 += " AND selection_type_id = "+selection_type_id.toString();
                }
                // An empty abstractType means all types. This is the only list where the type is
                // optional.
                if(!abstractType.isEmpty())
                {
                    query += " AND abs_type = '"+abstractType.replace("'", "''")+"'";
                    query1 += " AND abs_type = '"+abstractType.replace("'", "''")+"'";
                }
                // Unlike the other lists, nulls are not pushed last here. SQLite sorts NULL before
                // other values in ascending order.
                query +=" ORDER BY start_by, parent_category, hall ";
                query1 +=" ORDER BY start_by, parent_category, hall ";
            }
            // The reset runs before the SELECT. So in this call, a list filtered on is_searched
            // reads the reset value of 0.
            if(clearCache) clearOrderBy(db,searchedAbstracts);
            Cursor cursor = db.rawQuery(query, params);
            if (cursor.moveToFirst()) {
                do {
                    Abstract_v1 data = new Abstract_v1();
                    data.abs_id = cursor.getInt(cursor.getColumnIndex("abs_id"));
                    data.abs_type = cursor.getString(cursor.getColumnIndex("abs_type"));
                    data.abs_no = cursor.getInt(cursor.getColumnIndex("abs_no"));
                    if(!helper.isNull(cursor.getString(cursor.getColumnIndex("user_id")))) data.user_id = cursor.getInt(cursor.getColumnIndex("user_id"));
                    if(!helper.isNull(cursor.getString(cursor.getColumnIndex("user_name")))) data.user_name = cursor.getString(cursor.getColumnIndex("user_name"));
                    if(!helper.isNull(cursor.getString(cursor.getColumnIndex("title")))) data.title = cursor.getString(cursor.getColumnIndex("title"));
                    if(!helper.isNull(cursor.getString(cursor.getColumnIndex("category_id")))) data.category_id = cursor.getInt(cursor.getColumnIndex("category_id"));
                    if(!helper.isNull(cursor.getString(cursor.getColumnIndex("category")))) data.category = cursor.getString(cursor.getColumnIndex("category"));
                    if(!helper.isNull(cursor.getString(cursor.getColumnIndex("parent_category_id")))) data.parent_category_id = cursor.getInt(cursor.getColumnIndex("parent_category_id"));
                    if(!helper.isNull(cursor.getString(cursor.getColumnIndex("parent_category")))) data.parent_category = cursor.getString(cursor.getColumnIndex("parent_category"));
                    if(!helper.isNull(cursor.getString(cursor.getColumnIndex("selection_type_id")))) data.selection_type_id = cursor.getInt(cursor.getColumnIndex("selection_type_id"));
                    if(!helper.isNull(cursor.getString(cursor.getColumnIndex("selection_type")))) data.selection_type = cursor.getString(cursor.getColumnIndex("selection_type"));
                    if(!helper.isNull(cursor.getString(cursor.getColumnIndex("presentation_type_id")))) data.presentation_type_id = cursor.getInt(cursor.getColumnIndex("presentation_type_id"));
                    if(!helper.isNull(cursor.getString(cursor.getColumnIndex("status_id")))) data.status_id = cursor.getInt(cursor.getColumnIndex("status_id"));
                    if(!helper.isNull(cursor.getString(cursor.getColumnIndex("start_by")))) data.start_by = cursor.getString(cursor.getColumnIndex("start_by"));
                    if(!helper.isNull(cursor.getString(cursor.getColumnIndex("end_by")))) data.end_by = cursor.getString(cursor.getColumnIndex("end_by"));
                    if(!helper.isNull(cursor.getString(cursor.getColumnIndex("hall_id")))) data.hall_id = cursor.getInt(cursor.getColumnIndex("hall_id"));
                    if(!helper.isNull(cursor.getString(cursor.getColumnIndex("hall")))) data.hall = cursor.getString(cursor.getColumnIndex("hall"));
                    if(!helper.isNull(cursor.getString(cursor.getColumnIndex("update_count")))) data.update_count = cursor.getInt(cursor.getColumnIndex("update_count"));
                    if(!helper.isNull(cursor.getString(cursor.getColumnIndex("judges")))) data.judges = cursor.getString(cursor.getColumnIndex("judges"));
                    if(!helper.isNull(cursor.getString(cursor.getColumnIndex("name_in_grid")))) data.name_in_grid = cursor.getString(cursor.getColumnIndex("name_in_grid"));
                    if(!helper.isNull(cursor.getString(cursor.getColumnIndex("resume")))) data.resume = cursor.getString(cursor.getColumnIndex("resume"));
                    if(!helper.isNull(cursor.getString(cursor.getColumnIndex("level")))) data.level = cursor.getString(cursor.getColumnIndex("level"));
                    if(!helper.isNull(cursor.getString(cursor.getColumnIndex("mark_id")))) data.mark_id = cursor.getInt(cursor.getColumnIndex("mark_id"));
                    if(!helper.isNull(cursor.getString(cursor.getColumnIndex("presentation_type")))) data.presentation_type = cursor.getString(cursor.getColumnIndex("presentation_type"));
                    if(!helper.isNull(cursor.getString(cursor.getColumnIndex("m1")))) data.m1 = cursor.getInt(cursor.getColumnIndex("m1"));
                    if(!helper.isNull(cursor.getString(cursor.getColumnIndex("m2")))) data.m2 = cursor.getInt(cursor.getColumnIndex("m2"));
                    if(!helper.isNull(cursor.getString(cursor.getColumnIndex("m3")))) data.m3 = cursor.getInt(cursor.getColumnIndex("m3"));
                    if(!helper.isNull(cursor.getString(cursor.getColumnIndex("m4")))) data.m4 = cursor.getInt(cursor.getColumnIndex("m4"));
                    if(!helper.isNull(cursor.getString(cursor.getColumnIndex("m5")))) data.m5 = cursor.getInt(cursor.getColumnIndex("m5"));
                    if(!helper.isNull(cursor.getString(cursor.getColumnIndex("comments")))) data.comments = cursor.getString(cursor.getColumnIndex("comments"));
                    if(!helper.isNull(cursor.getString(cursor.getColumnIndex("sync_at")))) data.sync_at = cursor.getString(cursor.getColumnIndex("sync_at"));
                    if(!helper.isNull(cursor.getString(cursor.getColumnIndex("marks_total")))) data.marks_total = cursor.getInt(cursor.getColumnIndex("marks_total"));
                    if(!helper.isNull(cursor.getString(cursor.getColumnIndex("mark_update_count")))) data.mark_update_count = cursor.getInt(cursor.getColumnIndex("mark_update_count"));
                    if(!helper.isNull(cursor.getString(cursor.getColumnIndex("ci_ca_user_name")))) data.ci_ca_user_name = cursor.getString(cursor.getColumnIndex("ci_ca_user_name"));
                    if(!helper.isNull(cursor.getString(cursor.getColumnIndex("pa_user_name")))) data.pa_user_name = cursor.getString(cursor.getColumnIndex("pa_user_name"));
                    if(!helper.isNull(cursor.getString(cursor.getColumnIndex("is_in_agenda")))) data.is_in_agenda = cursor.getInt(cursor.getColumnIndex("is_in_agenda"));
                    if(!helper.isNull(cursor.getString(cursor.getColumnIndex("can_delete_agenda")))) data.can_delete_agenda = cursor.getInt(cursor.getColumnIndex("can_delete_agenda"));

                    sample.add(data);
                } while (cursor.moveToNext());
            }
            cursor.close();
            // Renumbering happens after the cursor is closed, so the returned objects reflect the
            // rows before order_by changes. getAbstract(id, orderBy) then walks the new numbering.
            if(clearCache) setOrderBy(db,query1);
            DatabaseManager.getInstance().closeDatabase();
        }catch(Exception e)
        {
            Log.i("LOG", e.getMessage());
        }
        // Logs the count even when the read failed part way.
        Log.i("LOG", String.valueOf(sample.size()));
        return  sample;
    }
    /**
     * Resets is_searched and order_by to 0. getAbstracts passes an empty list, which takes the
     * branch that resets every abstract.
     */
    public void clearOrderBy(SQLiteDatabase db, ArrayList<String> searchedAbstracts)
    {
        // converting list of string to string (comma separated)
        if(searchedAbstracts.size() > 0)
        {
            String searchedAbstractsCmm = "";
            int size = searchedAbstracts.size();
            if(size > 0)
            {
                for (int i = 0; i < searchedAbstracts.size()-1; i++)
                {
                    searchedAbstractsCmm = searchedAbstractsCmm + searchedAbstracts.get(i);
                    if(size > 1) searchedAbstractsCmm = searchedAbstractsCmm + ",";
                    size--;
                }
                SQLiteStatement stmt = db.compileStatement("UPDATE abstracts SET is_searched = 0, order_by = 0 WHERE abs_id IN (?)");
                stmt.bindString(1, searchedAbstractsCmm);
                stmt.executeUpdateDelete();
            }
        }
        else
        {
            SQLiteStatement stmt = db.compileStatement("UPDATE abstracts SET is_searched = 0, order_by = 0 ");
            stmt.executeUpdateDelete();
        }
    }
    /**
     * Numbers abstracts in the order produced by query, an INSERT ... SELECT into temp_eabs, then
     * copies each row's temp_eabs ID into order_by. Each of the three steps has its own catch, so
     * an error in one is logged and the next still runs.
     */
    public void setOrderBy(SQLiteDatabase db, String query)
    {
        try{
            // The temporary table belongs to this connection. Once it exists, this CREATE throws,
            // the catch logs it, and the existing table is used.
            db.execSQL("CREATE TEMPORARY TABLE temp_eabs(ID INTEGER PRIMARY KEY AUTOINCREMENT, abs_id  INT);");
        }
        catch (Exception ex){
            Log.i("DataBase","setOrderBy"+ex.getMessage());
        }
        try{
            // AUTOINCREMENT hands out rising IDs in insert order, so the ORDER BY inside query
            // fixes the order_by sequence. Example: three rows inserted into a newly created table
            // get IDs 1, 2 and 3.
            db.execSQL(query);
        }
        catch (Exception ex)
        {
            Log.i("DataBase","setOrderBy"+ex.getMessage());
        }
        try{
            // There is no WHERE clause, so every abstract is updated. A row with no match in
            // temp_eabs gets NULL from the subquery, which keeps it out of getAbstract's order_by
            // > ? walk.
            String query1 = "UPDATE abstracts SET order_by = (SELECT ID FROM temp_eabs WHERE abstracts.abs_id = temp_eabs.abs_id);";
            SQLiteStatement stmt = db.compileStatement(query1);
            stmt.executeUpdateDelete();

        }
        catch (Exception ex){
            Log.i("DataBase","setOrderBy"+ex.getMessage());
        }
    }
    /**
     * Distinct sections for one abstract type, sorted by parent_category name. Only the three
     * selected fields are filled on each returned object; the others keep their defaults.
     */
    public ArrayList<Abstract_v1> getSectionsForPtype(String ptype)
    {
        ArrayList<Abstract_v1> sample = new ArrayList<Abstract_v1>();
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            Cursor cursor = db.rawQuery("SELECT Distinct parent_category,parent_category_id,abs_type FROM abstracts WHERE  abs_type =? ORDER BY parent_category", new String[] { String.valueOf(ptype) });
            if (cursor.moveToFirst()) {
                do {
                    Abstract_v1 data = new Abstract_v1();
                    data.parent_category_id = cursor.getInt(cursor.getColumnIndex("parent_category_id"));
                    data.parent_category = cursor.getString(cursor.getColumnIndex("parent_category"));
                    data.abs_type = cursor.getString(cursor.getColumnIndex("abs_type"));
                    sample.add(data);
                } while (cursor.moveToNext());
            }
            cursor.close();
            DatabaseManager.getInstance().closeDatabase();
        }catch(Exception e)
        {
            Log.i("LOG", e.getMessage());
        }
        Log.i("LOG", String.valueOf(sample.size()));
        return  sample;
    }
    /**
     * Hall names for a filter picker. "Any" is added first, after the query runs, and
     * searchAbstract treats "any" in any letter case as no hall filter. If the query throws before
     * "Any" is added, the list comes back empty.
     */
    public ArrayList getHalls()
    {
        ArrayList sample = new ArrayList();
        try {
            SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
            Cursor cursor = db.rawQuery("SELECT distinct hall FROM abstracts WHERE hall IS NOT NULL AND hall !='NULL' AND hall !='null' ORDER BY hall", new String[] {});
            sample.add("Any");
            if (cursor.moveToFirst()) {
                do {
                    if(cursor.getString(cursor.getColumnIndex("hall")) != null)sample.add(cursor.getString(cursor.getColumnIndex("hall")));
                } while (cursor.moveToNext());
            }
            cursor.close();
            DatabaseManager.getInstance().closeDatabase();
        } catch (Exception e) {
            Log.e("LOG", e.getMessage());
        }
        return sample;
    }
    /**
     * Distinct days taken from start_by, as year-month-day text from SQLite's date(). date()
     * yields NULL for text it cannot parse, and the null check below drops those. The values fit
     * the date argument of searchAbstract and the absDate argument of getAbstracts.
     */
    public ArrayList getDates()
    {
        ArrayList sample = new ArrayList();
        try {
            SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
            Cursor cursor = db.rawQuery("SELECT distinct date(start_by) as Date FROM abstracts WHERE start_by IS NOT NULL AND start_by !='NULL' ORDER BY Date", new String[] {});
            sample.add("Any");
            if (cursor.moveToFirst()) {
                do {
                    if(cursor.getString(cursor.getColumnIndex("Date")) != null)sample.add(cursor.getString(cursor.getColumnIndex("Date")));
                } while (cursor.moveToNext());
            }
            cursor.close();
            DatabaseManager.getInstance().closeDatabase();
        } catch (Exception e) {
            Log.e("LOG", e.getMessage());
        }
        return sample;
    }
   /**
    * Parent category names for a filter picker, listed after "Any". Rows whose id reads as 0 or
    * less are left out. A name stored under several ids appears once per id.
    */
   public ArrayList getCategories()
    {
        ArrayList sample = new ArrayList();
        try {
            SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
            Cursor cursor = db.rawQuery("SELECT distinct parent_category_id, parent_category FROM abstracts  ORDER BY parent_category", new String[] {});
            sample.add("Any");
            if (cursor.moveToFirst()) {
                do {
                    Integer pcat_id = cursor.getInt(cursor.getColumnIndex("parent_category_id"));
                    if(pcat_id != null && pcat_id > 0)sample.add(cursor.getString(cursor.getColumnIndex("parent_category")));
                } while (cursor.moveToNext());
            }
            cursor.close();
            DatabaseManager.getInstance().closeDatabase();
        } catch (Exception e) {
            Log.e("LOG", e.getMessage());
        }
        return sample;
    }

    /**
     * Same search with the studio-program flag off.
     */
    public void searchAbstract(boolean isIc, boolean isfp, boolean isvt, boolean isgp, boolean isfp3, boolean isfp4, String keyword, String date, String hall, String category)
    {
        searchAbstract( isIc,  isfp,  isvt,  isgp,  isfp3,  isfp4,  keyword,  date, hall, category,false);
    }
    /**
     * Marks matching abstracts by setting is_searched to 1, then numbers them through setOrderBy;
     * getAbstracts with the search list type reads the result. Each checkbox adds abstract types
     * and selection type ids. Every word of the keyword must match (AND across words), each in any
     * of the listed columns (OR across columns). A hall, date or category equal to "any" in any
     * case adds no filter.
     */
    public void searchAbstract(boolean isIc, boolean isfp, boolean isvt, boolean isgp, boolean isfp3, boolean isfp4,  String keyword, String date, String hall, String category, boolean forStudioProgram)
    {
        ArrayList<String> abs_type_array = new ArrayList<String>();
        ArrayList<String> sel_type_array = new ArrayList<String>();
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String abs_type = "";
        String sel_type = "";

        try {
            // Every row starts from 0 so the word counting below begins clean. A failure here is
            // ignored.
            String query1 = "UPDATE abstracts SET is_searched = 0, order_by = 0";
            db.execSQL(query1);
        }
        catch (Exception ex)
        {}
        // split the keyword into words
        // Splitting on runs of whitespace yields an empty first element when the keyword starts
        // with a space. The isEmpty test drops it, so "  heart" gives one word.
        String[] arrOfStr = keyword.split("\\s+");
        ArrayList<String> keywords = new ArrayList<String>();
        for (int i = 0; i < arrOfStr.length; i++)
        {
            if(arrOfStr[i] != " " && !arrOfStr[i].isEmpty())keywords.add(arrOfStr[i]);
        }
        // Types and selection ids go into two separate IN lists, so any listed type combines with
        // any listed selection id. Example: isIc and isfp give the types 'IC','KAIC','FP','KA' and
        // the ids '0','2', so an FP row with selection 0 also passes. Duplicates, such as VT added
        // by both isvt and forStudioProgram, do no harm inside IN.
        if(isIc){
            abs_type_array.add("IC");
            abs_type_array.add("KAIC");
            sel_type_array.add("0");
        }
        if(isfp){
            abs_type_array.add("FP");
            abs_type_array.add("KA");
            sel_type_array.add("2");
        }
        if(isvt){
            abs_type_array.add("VT");
            sel_type_array.add("0");
            sel_type_array.add("6");
        }
        if(forStudioProgram){
            abs_type_array.add("VT");
            sel_type_array.add("6");
        }
        if(isgp){
            abs_type_array.add("GP");
            sel_type_array.add("0");
        }
        if(isfp3){
            abs_type_array.add("FP");
            sel_type_array.add("3");
        }
        if(isfp4){
            abs_type_array.add("FP");
            sel_type_array.add("4");
        }
        // for abs_type
        Integer size = abs_type_array.size();
        // size counts down, so a comma follows every element except the last. Example: three types
        // produce 'IC','KAIC','FP'. The elements are fixed literals from the code above, so they
        // are quoted without escaping.
        for (String element: abs_type_array)
        {
            abs_type += "'"+element+"'";
            if(size > 1) abs_type = abs_type + ",";
            size--;
        }
        // for sel_type
        size = sel_type_array.size();
        for (String element: sel_type_array)
        {
            sel_type += "'"+element+"'";
            if(size > 1) sel_type = sel_type + ",";
            size--;
        }
        String abs_type_query = "";
        String sel_type_query = "";
        String hall_query = "";
        String date_query = "";
        String category_query = "";
        // With no box ticked, both lists stay empty and no type or selection filter is added.
        if(abs_type.length() > 0) abs_type_query = " AND ( abs_type IN ("+abs_type+")) ";
        if(sel_type.length() > 0) sel_type_query = " AND ( selection_type_id IN ("+sel_type+")) ";
        // toLowerCase makes "Any", "ANY" and "any" all mean no filter. A null hall, date or
        // category throws here, outside any try.
        if(hall.toLowerCase().equals("any")) hall_query = "";
        else hall_query = " AND ( hall = '"+hall.replace("'", "''")+"')";
        if(date.toLowerCase().equals("any")) date_query = "";
        else date_query = " AND ( date(start_by) = '"+date.replace("'", "''")+"')";
        if(category.toLowerCase().equals("any")) category_query = "";
        else category_query = " AND ( parent_category = '"+category.replace("'", "''")+"')";
        try {
            // Base statement for the case with no words. WHERE 1 = 1 lets each filter be appended
            // as an AND clause.
            String query = "UPDATE abstracts SET is_searched = 1 WHERE 1 = 1 ";
            if(!keyword.equals(""))
            {
                // Word i moves a row from is_searched = i to i + 1 only when the row matches that
                // word, so after n words only rows that matched every word hold n. Example with
                // "heart valve": a row containing both words goes from 0 to 1 to 2. A row
                // containing only "valve" stays at 0, because the second pass requires is_searched
                // = 1.
                for (int i = 0; i < keywords.size(); i++) {
                    String key = keywords.get(i);
                    // Replaced on the next line when a type filter exists; the two texts differ
                    // only by the appended type clause. The last term matches against abs_type
                    // joined to abs_no, so a word such as FP7 finds type FP with number 7.
                    query = "UPDATE abstracts SET is_searched = ? WHERE ( [title] LIKE ? OR [synopsis] LIKE ? OR [category] LIKE ? OR [name_in_grid] LIKE ? OR [authors] LIKE ? OR [user_name] LIKE ? OR [ci_ca_user_name] LIKE ? OR [pa_user_name] LIKE ? OR [judges] LIKE ? OR ([abs_type] || [abs_no] LIKE ? )) AND status_id = 2 AND is_searched = ?";
                    if (!abs_type_query.equals("")) query = "UPDATE abstracts SET is_searched = ? WHERE ( [title] LIKE ? OR [synopsis] LIKE ? OR [category] LIKE ? OR [name_in_grid] LIKE ? OR [authors] LIKE ? OR [user_name] LIKE ? OR [ci_ca_user_name] LIKE ? OR [pa_user_name] LIKE ? OR [judges] LIKE ? OR ([abs_type] || [abs_no] LIKE ? )) AND status_id = 2 AND is_searched = ?" + abs_type_query;
                    if (!sel_type_query.equals("")) query = query + sel_type_query;
                    if (!hall_query.equals("")) query = query + hall_query;
                    if (!date_query.equals("")) query = query + date_query;
                    if (!category_query.equals("")) query = query + category_query;
                    try {
                        SQLiteStatement stmt = db.compileStatement(query);
                        // Placeholder 1 is the new count i + 1. Placeholders 2 to 11 take the word
                        // wrapped in % for a contains match. Placeholder 12 is the count i that
                        // rows must already hold. SQLite's LIKE ignores case for ASCII letters,
                        // and a % or _ typed in a word acts as a wildcard.
                        stmt.bindString(1, "" + (i + 1));
                        stmt.bindString(2, "%" + key + "%");
                        stmt.bindString(3, "%" + key + "%");
                        stmt.bindString(4, "%" + key + "%");
                        stmt.bindString(5, "%" + key + "%");
                        stmt.bindString(6, "%" + key + "%");
                        stmt.bindString(7, "%" + key + "%");
                        stmt.bindString(8, "%" + key + "%");
                        stmt.bindString(9, "%" + key + "%");
                        stmt.bindString(10, "%" + key + "%");
                        stmt.bindString(11, "%" + key + "%");
                        stmt.bindString(12, "" + i);
                        stmt.executeUpdateDelete();
                    } catch (Exception ex) {
                        // A failing word is logged and skipped. No row can then reach the full
                        // count, so the steps below leave every row at 0.
                        Log.i("LOG", ex.getMessage());
                    }
                }
            }
            // Collapses the count back to a flag: rows short of all words go to 0, and rows that
            // matched every word go to 1. With one word, the second statement rewrites 1 as 1.
            if(keywords.size() > 0) {
                try {
                    String query1 = "UPDATE abstracts SET is_searched = 0 WHERE is_searched <> ?";
                    SQLiteStatement stmt = db.compileStatement(query1);
                    stmt.bindString(1, "" + keywords.size());
                    stmt.executeUpdateDelete();
                } catch (Exception ex) {
                    Log.i("LOG", ex.getMessage());
                }

                try {
                    String query1 = "UPDATE abstracts SET is_searched = 1 WHERE is_searched = ?";
                    SQLiteStatement stmt = db.compileStatement(query1);
                    stmt.bindString(1, "" + keywords.size());
                    stmt.executeUpdateDelete();
                } catch (Exception ex) {
                    Log.i("LOG", ex.getMessage());
                }
            }
            else
            {
                // With no words, one statement sets is_searched = 1 on every row that passes the
                // type, selection, hall, date and category filters.
                if (!abs_type_query.equals("")) query = query + abs_type_query;
                if (!sel_type_query.equals("")) query = query + sel_type_query;
                if (!hall_query.equals("")) query = query + hall_query;
                if (!date_query.equals("")) query = query + date_query;
                if (!category_query.equals("")) query = query + category_query;
                db.execSQL(query);
            }
            // set order_by for the searched abstracts
            String query1 = "INSERT INTO temp_eabs(abs_id) SELECT abs_id FROM abstracts WHERE  is_searched = 1 AND status_id = 2 ORDER BY parent_category IS NULL, start_by IS NULL, start_by, parent_category, hall";

            // Numbers the hits in the same order getAbstracts uses for the search list. The
            // no-word branch can flag rows with a status other than 2, but this INSERT requires
            // status 2, so those rows get no number.
            setOrderBy(db,query1);
            DatabaseManager.getInstance().closeDatabase();
        }catch(Exception e)
        {
                Log.i("LOG", e.getMessage());
        }
    }
    /**
     * Latest updated_at across all abstracts, as text. Returns an empty string when the table is
     * empty or when helper.isNull rejects the value. max() on text compares character by
     * character, which matches time order only for fixed-width, year-first timestamps.
     */
    public String getLastSyncAbstracts()
    {
        String lastSync = "";
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            Cursor cursor = db.rawQuery("SELECT max(updated_at) as sync_at from abstracts", null);
            if (cursor.moveToFirst()) {
                do {
                    if(!helper.isNull(cursor.getString(cursor.getColumnIndex("sync_at")))) lastSync = cursor.getString(cursor.getColumnIndex("sync_at")); else lastSync = "";
                } while (cursor.moveToNext());
            }
            cursor.close();
            DatabaseManager.getInstance().closeDatabase();
        }catch(Exception e)
        {
            Log.i("LOG", e.getMessage());
        }
        Log.i("LOG", lastSync);
        return lastSync;
    }
    /**
     * Builds one progress entry per abstract type that has assigned marks. allocated counts rows
     * with mark_id set, and evaluated counts rows of that type whose m1 is set. The date window
     * and can_evaluate come from EvaluationStatus.getEvaluationStatusByType reading pref. Any
     * exception is swallowed, and the entries built so far are returned.
     */
    public  ArrayList<EvaluationStatus> getEvaluationStatus(SharedPreferences pref)
    {
        ArrayList<EvaluationStatus> eStatus = new ArrayList<>();
        // Used only to call getEvaluationStatusByType for each type.
        EvaluationStatus evaluationstatus = new EvaluationStatus();
        try {
            SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
            Cursor cursor = db.rawQuery("SELECT COUNT(mark_id) as 'cnt', abs_type FROM abstracts WHERE (mark_id IS NOT NULL AND mark_id <> 'NULL' AND mark_id <> 'null') GROUP BY abs_type ", null);
            if (cursor.moveToFirst()) {
                do {
                    EvaluationStatus status = new EvaluationStatus();
                    // Columns are read by position in SELECT order: 0 is cnt and 1 is abs_type.
                    status.allocated = cursor.getInt(0);
                    status.abs_type = cursor.getString(1);
                    EvaluationStatus dates = evaluationstatus.getEvaluationStatusByType(pref, status.abs_type);

                    // The stored dates are parsed as yyyy-MM-dd HH:mm:ss and handed back by
                    // helper.stringToStringDate as dd/MM/yyyy HH:mm:ss.
                    status.start_date = helper.stringToStringDate(dates.start_date, "yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy HH:mm:ss");
                    status.end_date = helper.stringToStringDate(dates.end_date, "yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy HH:mm:ss");
                    status.can_evaluate = dates.can_evaluate;
                    if (status.allocated > 0) {
                        // COUNT(mark_id) here counts rows of the type that have m1 set and a
                        // non-NULL mark_id. m1 is the first mark that saveMark writes.
                        Cursor cursor1 = db.rawQuery("SELECT COUNT(mark_id) as 'cnt' FROM abstracts WHERE (m1 IS NOT NULL AND m1 <> 'NULL' AND m1 <> 'null') AND abs_type = ?", new String[]{String.valueOf(status.abs_type)});
                        if (cursor1.moveToFirst()) {
                            do {
                                status.evaluated = cursor1.getInt(0);
                            } while (cursor1.moveToNext());
                        }
                        cursor1.close();
                    }
                    if (status.evaluated > 0) {
                        status.completed = status.evaluated / status.allocated;
                    }
                    // Types whose can_evaluate is not 1 are counted but left out of the result.
                    if(dates.can_evaluate == 1)
                        eStatus.add(status);
                } while (cursor.moveToNext());
            }
            cursor.close();
            DatabaseManager.getInstance().closeDatabase();
        }catch(Exception e)
        {
        }
        return eStatus;
    }

    /**
     * Assigned minus evaluated for one type. Example: 10 rows with mark_id set, of which 4 have m1
     * set, give 6. Returns null when the type has no assigned rows, because GROUP BY then yields
     * no row, and also when the query throws.
     */
    public Integer getEvaluationPendingCount(String abs_type)
    {
        Integer count = null;
        try {
            SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
            Cursor cursor = db.rawQuery("SELECT COUNT(mark_id) as 'cnt' FROM abstracts WHERE (mark_id IS NOT NULL AND mark_id <> 'NULL' AND mark_id <> 'null') and abs_type = ? GROUP BY abs_type ", new String[] { String.valueOf(abs_type) });
            if (cursor.moveToFirst()) {
                do {
                    EvaluationStatus status = new EvaluationStatus();
                    status.allocated = cursor.getInt(0);
                    if (status.allocated > 0) {
                        Cursor cursor1 = db.rawQuery("SELECT COUNT(mark_id) as 'cnt' FROM abstracts WHERE (m1 IS NOT NULL AND m1 <> 'NULL' AND m1 <> 'null') AND abs_type = ?", new String[]{String.valueOf(abs_type)});
                        if (cursor1.moveToFirst()) {
                            do {
                                status.evaluated = cursor1.getInt(0);
                            } while (cursor1.moveToNext());
                        }
                        cursor1.close();
                    }
                    count = status.allocated - status.evaluated;
                } while (cursor.moveToNext());
            }
            cursor.close();
            DatabaseManager.getInstance().closeDatabase();
        }catch(Exception e)
        {
        }
        return count;
    }

    /**
     * Stores one evaluation locally and queues it for upload. Setting sync_at to NULL puts the row
     * in the SyncEvaluation list, and mark_update_count grows by one on each save. All values are
     * bound as text: String.valueOf turns a null Integer into "null", and a null comment makes
     * bindString throw, which rolls the change back.
     */
    public void saveMark(String mark_id,Integer abs_id, Integer m1, Integer m2, Integer m3 , Integer m4 , Integer m5, Integer total, String comment)
    {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        db.beginTransactionNonExclusive();
        try {
            SQLiteStatement stmt = db.compileStatement("UPDATE abstracts SET m1 = ?, m2 = ?, m3 = ? , m4 = ?, m5 = ?, marks_total = ?, mark_update_count = mark_update_count + 1, comments = ?, sync_at = NULL  WHERE abs_id = ?");
            stmt.bindString(1, String.valueOf(m1));
            stmt.bindString(2, String.valueOf(m2));
            stmt.bindString(3, String.valueOf(m3));
            stmt.bindString(4, String.valueOf(m4));
            stmt.bindString(5, String.valueOf(m5));
            stmt.bindString(6, String.valueOf(total));
            stmt.bindString(7, comment);
            stmt.bindString(8, String.valueOf(abs_id));
            stmt.execute();
            stmt.clearBindings();
            db.setTransactionSuccessful();
            // Cleared only after the update succeeds.
            MyApplication.lastSyncDesc = "";
        }
        catch (Exception ex) {
            Log.i("LOG", ex.getMessage());
        } finally {
            db.endTransaction();
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * Replaces the set of abstracts assigned for marking with the server's list. mark_id is first
     * set to NULL on every row, then each JSON object is written with INSERT OR REPLACE, so
     * assignments missing from the reply drop out of the evaluation lists. Everything shares one
     * transaction, so a bad object also rolls back the NULL reset.
     */
    public void parseEvaluationAssignment(String evaluationAssignment)
    {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // update/insert into database
        db.beginTransactionNonExclusive();

        // Set mark id as null for all the records
        try {
            String updQuery = "Update abstracts set mark_id = NULL";
            db.execSQL(updQuery);
        }
        catch (Exception ex)
        {
            Log.i("DataBase","setMakid is null "+ex.getMessage());
        }
        try {

            // auto_id comes from a subquery on abs_id. A reply for an abstract already stored
            // therefore carries its existing auto_id, and for an unknown abs_id the subquery
            // yields NULL. When REPLACE resolves a conflict, it deletes the old row first, so
            // columns outside this list, such as is_in_agenda, can_delete_agenda and is_searched,
            // do not keep their old values.
            SQLiteStatement insertstmt = db.compileStatement("INSERT OR REPLACE INTO abstracts " +
                    "(auto_id,abs_id, abs_type, abs_no, user_id, user_name, title, synopsis, category_id, category, parent_category_id, parent_category," +
                    " selection_type_id, selection_type, presentation_type_id, presentation_type, " +
                    "sno, status_id, start_by, end_by, hall_id, hall, update_count, judges, name_in_grid, resume, level, " +
                    "evaluation_order_by, panel_discussion, submitted_at, created_at, updated_at, deleted_at, " +
                    "is_in_india, is_already_published, is_consider_hp, lab_research, keynote_abs_id, misc1, misc2, " +
                    "mark_id, m1, m2, m3, m4, m5, marks_total, comments, sync_at, order_by, platform_id, mark_update_count, ci_ca_user_id, ci_ca_user_name, " +
                    "pa_user_id, pa_user_name, authors) " +
                    "values ((select auto_id from abstracts where abs_id= ?), " +
                    "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
                    "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
                    "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
                    "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
                    "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
                    "?, ?, ?, ?, ?, ?);");
            JSONArray jsonData = new JSONArray(evaluationAssignment);
            int len = jsonData.length();
            for (int i = 0; i < len; i++) {
                JSONObject json_data = jsonData.getJSONObject(i);

                // Placeholder 1 feeds the auto_id subquery and placeholder 2 the abs_id column;
                // both take the same JSON value.
                insertstmt.bindString(1, json_data.getString("abs_id"));
                insertstmt.bindString(2, json_data.getString("abs_id"));
                insertstmt.bindString(3, json_data.getString("abs_type"));
                insertstmt.bindString(4, json_data.getString("abs_no"));
                insertstmt.bindString(5, json_data.getString("user_id"));
                insertstmt.bindString(6, json_data.getString("user_name"));
                insertstmt.bindString(7, json_data.getString("title"));
                insertstmt.bindString(8, json_data.getString("synopsis"));
                insertstmt.bindString(9, json_data.getString("category_id"));
                insertstmt.bindString(10, json_data.getString("category"));
                insertstmt.bindString(11, json_data.getString("parent_category_id"));
                insertstmt.bindString(12, json_data.getString("parent_category"));
                insertstmt.bindString(13, json_data.getString("selection_type_id"));
                insertstmt.bindString(14, json_data.getString("selection_type"));
                insertstmt.bindString(15, json_data.getString("presentation_type_id"));
                insertstmt.bindString(16, json_data.getString("presentation_type"));
                insertstmt.bindString(17, json_data.getString("sno"));
                insertstmt.bindString(18, json_data.getString("status_id"));
                insertstmt.bindString(19, json_data.getString("start_by"));
                insertstmt.bindString(20, json_data.getString("end_by"));
                insertstmt.bindString(21, json_data.getString("hall_id"));
                insertstmt.bindString(22, json_data.getString("hall"));
                insertstmt.bindString(23, json_data.getString("update_count"));
                insertstmt.bindString(24, json_data.getString("judges"));
                insertstmt.bindString(25, json_data.getString("name_in_grid"));
                insertstmt.bindString(26, json_data.getString("resume"));
                insertstmt.bindString(27, json_data.getString("level"));
                insertstmt.bindString(28, json_data.getString("evaluation_order_by"));
                insertstmt.bindString(29, json_data.getString("panel_discussion"));
                insertstmt.bindString(30, json_data.getString("submitted_at"));
                insertstmt.bindString(31, json_data.getString("created_at"));
                insertstmt.bindString(32, json_data.getString("updated_at"));
                insertstmt.bindString(33, json_data.getString("deleted_at"));
                insertstmt.bindString(34, json_data.getString("is_in_india"));
                insertstmt.bindString(35, json_data.getString("is_already_published"));
                insertstmt.bindString(36, json_data.getString("is_consider_hp"));
                insertstmt.bindString(37, json_data.getString("lab_research"));
                insertstmt.bindString(38, json_data.getString("keynote_abs_id"));
                insertstmt.bindString(39, json_data.getString("misc1"));
                insertstmt.bindString(40, json_data.getString("misc2"));
                insertstmt.bindString(41, json_data.getString("mark_id"));
                insertstmt.bindString(42, json_data.getString("m1"));
                insertstmt.bindString(43, json_data.getString("m2"));
                insertstmt.bindString(44, json_data.getString("m3"));
                insertstmt.bindString(45, json_data.getString("m4"));
                insertstmt.bindString(46, json_data.getString("m5"));
                insertstmt.bindString(47, json_data.getString("marks_total"));
                insertstmt.bindString(48, json_data.getString("comments"));
                insertstmt.bindString(49, json_data.getString("sync_at"));
                insertstmt.bindString(50, json_data.getString("order_by"));
                insertstmt.bindString(51, json_data.getString("platform_id"));
                insertstmt.bindString(52, json_data.getString("mark_update_count"));
                insertstmt.bindString(53, json_data.getString("ci_ca_user_id"));
                insertstmt.bindString(54, json_data.getString("ci_ca_user_name"));
                insertstmt.bindString(55, json_data.getString("pa_user_id"));
                insertstmt.bindString(56, json_data.getString("pa_user_name"));
                insertstmt.bindString(57, json_data.getString("authors"));

                insertstmt.execute();
                insertstmt.clearBindings();
            }

            db.setTransactionSuccessful();
        } catch (Exception ex) {
            Log.i("LOG", ex.getMessage());
        } finally {
            db.endTransaction();
            DatabaseManager.getInstance().closeDatabase();
        }
    }
    /**
     * Applies the server's copy of each mark, matched by mark_id; an object whose mark_id is not
     * stored changes nothing. A real sync_at takes the row out of the SyncEvaluation list. A JSON
     * null, however, arrives through getString as the text "null", which that list still treats as
     * unsynced.
     */
    public void parseEvaluationSync(String evaluationSync)
    {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // update/insert into database
        db.beginTransactionNonExclusive();

        try {

            SQLiteStatement insertstmt = db.compileStatement("Update abstracts  set m1 = ?, m2= ? , m3 = ?, m4=?, m5=?, marks_total=?, comments=?, sync_at=?, mark_update_count=? where mark_id= ?;");
            JSONArray jsonData = new JSONArray(evaluationSync);
            int len = jsonData.length();
            for (int i = 0; i < len; i++) {
                JSONObject json_data = jsonData.getJSONObject(i);

                insertstmt.bindString(1, json_data.getString("m1"));
                insertstmt.bindString(2, json_data.getString("m2"));
                insertstmt.bindString(3, json_data.getString("m3"));
                insertstmt.bindString(4, json_data.getString("m4"));
                insertstmt.bindString(5, json_data.getString("m5"));
                insertstmt.bindString(6, json_data.getString("marks_total"));
                insertstmt.bindString(7, json_data.getString("comments"));
                insertstmt.bindString(8, json_data.getString("sync_at"));
                insertstmt.bindString(9, json_data.getString("mark_update_count"));
                insertstmt.bindString(10, json_data.getString("mark_id"));


                insertstmt.execute();
                insertstmt.clearBindings();
            }
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            Log.i("LOG", ex.getMessage());
        } finally {
            db.endTransaction();
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * Steps to the neighbouring abstract in one type's evaluation list. direction 1 picks the
     * smallest evaluation_order_by above evaluation_order; any other value picks the largest below
     * it. Example: with orders 3, 5 and 8 and evaluation_order 5, forward gives 8 and backward
     * gives 3. Forward from 8 returns null.
     */
    public Abstract_v1 changeAbstract(String abs_type, Integer evaluation_order, Integer direction)
    {
        Abstract_v1 data = null;
        try {
            // Only the listed columns are read. Fields outside this list keep their defaults on
            // the returned object.
            String query = "SELECT abs_id,abs_type,abs_no,user_id,title,synopsis, resume, category_id,category, presentation_type_id, status_id, mark_id,  presentation_type, m1, m2, m3, m4, m5, marks_total, comments, evaluation_order_by,sync_at  FROM abstracts WHERE evaluation_order_by > ? AND abs_type = ? AND (mark_id IS NOT NULL AND mark_id <> 'NULL' AND mark_id <> 'null') ORDER BY evaluation_order_by LIMIT 1";
            if(direction != 1)
            {
                query = "SELECT abs_id,abs_type,abs_no,user_id,title,synopsis, resume, category_id,category, presentation_type_id, status_id, mark_id,  presentation_type, m1, m2, m3, m4, m5, marks_total, comments, evaluation_order_by ,sync_at FROM abstracts WHERE evaluation_order_by < ? AND abs_type = ? AND (mark_id IS NOT NULL AND mark_id <> 'NULL' AND mark_id <> 'null')  ORDER BY evaluation_order_by DESC LIMIT 1";
            }
            SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
            String[] params = new String[] { String.valueOf(evaluation_order),String.valueOf(abs_type)};
            Cursor cursor = db.rawQuery(query,params);
            if (cursor.moveToFirst()) {
                do {
                    data = new Abstract_v1();
                    data.abs_id = cursor.getInt(cursor.getColumnIndex("abs_id"));
                    data.abs_type = cursor.getString(cursor.getColumnIndex("abs_type"));
                    data.abs_no = cursor.getInt(cursor.getColumnIndex("abs_no"));
                    // These columns are read without the isNull guard that m1 to m5 get.
                    data.user_id = cursor.getInt(cursor.getColumnIndex("user_id"));
                    data.title = cursor.getString(cursor.getColumnIndex("title"));
                    data.synopsis = cursor.getString(cursor.getColumnIndex("synopsis"));
                    data.resume = cursor.getString(cursor.getColumnIndex("resume"));
                    data.category_id = cursor.getInt(cursor.getColumnIndex("category_id"));
                    data.category = cursor.getString(cursor.getColumnIndex("category"));
                    data.presentation_type_id = cursor.getInt(cursor.getColumnIndex("presentation_type_id"));
                    data.presentation_type = cursor.getString(cursor.getColumnIndex("presentation_type"));
                    data.status_id = cursor.getInt(cursor.getColumnIndex("status_id"));
                    data.comments = cursor.getString(cursor.getColumnIndex("comments"));
                    data.mark_id = cursor.getInt(cursor.getColumnIndex("mark_id"));
                    if(!helper.isNull(cursor.getString(cursor.getColumnIndex("m1")))) data.m1 = cursor.getInt(cursor.getColumnIndex("m1"));
                    if(!helper.isNull(cursor.getString(cursor.getColumnIndex("m2")))) data.m2 = cursor.getInt(cursor.getColumnIndex("m2"));
                    if(!helper.isNull(cursor.getString(cursor.getColumnIndex("m3")))) data.m3 = cursor.getInt(cursor.getColumnIndex("m3"));
                    if(!helper.isNull(cursor.getString(cursor.getColumnIndex("m4")))) data.m4 = cursor.getInt(cursor.getColumnIndex("m4"));
                    if(!helper.isNull(cursor.getString(cursor.getColumnIndex("m5")))) data.m5 = cursor.getInt(cursor.getColumnIndex("m5"));
                    data.sync_at = cursor.getString(cursor.getColumnIndex("sync_at"));
                    data.evaluation_order_by = cursor.getInt(cursor.getColumnIndex("evaluation_order_by"));
                } while (cursor.moveToNext());
            }
            cursor.close();
            DatabaseManager.getInstance().closeDatabase();
        }catch(Exception e)
        {
            Log.i("LOG", e.getMessage());
        }
        return data;
    }
    /**
     * Latest server sync time among the stored marks, or an empty string if there is none. Rows
     * holding the text 'null' are excluded because letters sort after digits, so that text would
     * win max() over any timestamp that starts with a digit.
     */
    public String getLastSync()
    {
        String lastSync = "";
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            Cursor cursor = db.rawQuery("SELECT max(sync_at) as sync_at from abstracts where sync_at IS NOT NULL and sync_at <> 'null'", null);
            if (cursor.moveToFirst()) {
                do {
                    if(!helper.isNull(cursor.getString(cursor.getColumnIndex("sync_at")))) lastSync = cursor.getString(cursor.getColumnIndex("sync_at")); else lastSync = "";
                } while (cursor.moveToNext());
            }
            cursor.close();
            DatabaseManager.getInstance().closeDatabase();
        }catch(Exception e)
        {
            Log.i("LOG", e.getMessage());
        }
        return lastSync;
    }

    // ============================ FEEDBACK TABLE =============================
    public void  CreateFeedbackTable()
    {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            // IF NOT EXISTS makes repeat calls harmless, so SaveFeedback and parseFeedbacks call
            // this before each use. It opens and closes its own connection.
            db.execSQL(
                    "CREATE TABLE IF NOT EXISTS feedbacks("+
                    "   feedback_id INTEGER PRIMARY KEY AUTOINCREMENT,"+
                    "  user_id INTEGER  NOT NULL," +
                    "  abs_id INTEGER  DEFAULT NULL," +
                    "  feedback_for TEXT DEFAULT NULL," +
                    "  rating real DEFAULT NULL," +
                    "  suggestions TEXT DEFAULT NULL," +
                    "  created_at TEXT DEFAULT NULL,"+
                    "  updated_at TEXT DEFAULT NULL,"+
                    "  deleted_at TEXT DEFAULT NULL," +
                    "  platform_id INTEGER DEFAULT '0'," +
                    "  abs_type TEXT DEFAULT NULL" +
                    ")");
            DatabaseManager.getInstance().closeDatabase();
        }catch(Exception e)
        {
            Log.i("LOG", e.getMessage());
        }
    }

    /**
     * True when at least one feedback row has both this abs_type and this feedback_for. If the
     * feedbacks table has never been created, the query throws, count stays 0, and the result is
     * false.
     */
    public boolean isFeedbackAbsType(String absType, String feedbackFor)
    {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        int count = 0;
        try {
            String query = "SELECT count(*) as  count  from feedbacks where abs_type=? and feedback_for = ? ";
            String[] params = new String[] { String.valueOf(absType ),String.valueOf(feedbackFor) };
            Cursor cursor = db.rawQuery(query,params);
            if (cursor.moveToFirst()) {
                do {
                    count = cursor.getInt(cursor.getColumnIndex("count"));
                } while (cursor.moveToNext());
            }
            cursor.close();
            DatabaseManager.getInstance().closeDatabase();
        }catch(Exception e)
        {
            Log.i("LOG", e.getMessage());
        }

        if(count > 0 ) return true; else return false;

    }

    /**
     * Inserts one feedback, creating the table first. feedback_id comes from AUTOINCREMENT, and
     * the date and platform columns take their defaults. Returns false when anything throws, for
     * example a null user_id at toString or a null text field at bindString.
     */
    public boolean SaveFeedback(Feedback feedback)
    {
        // Opens and closes its own connection before this method opens one.
        this.CreateFeedbackTable();
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        boolean status = true;
        try {
            SQLiteStatement stmt = db.compileStatement("INSERT INTO feedbacks (user_id, feedback_for, rating, suggestions, abs_type) values (?, ?, ?, ?, ?);");
            stmt.bindString(1, feedback.user_id.toString());
            stmt.bindString(2, feedback.feedback_for);
            // rating is bound as text although the column is declared real. SQLite's REAL affinity
            // stores numeric text such as "4.5" as a number.
            stmt.bindString(3, feedback.rating);
            stmt.bindString(4, feedback.suggestions);
            stmt.bindString(5, feedback.abs_type);
            stmt.execute();
            stmt.clearBindings();
        } catch (Exception ex) {
            Log.i("LOG", ex.getMessage());
            status = false;
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        return  status;
    }

    // get all the feedbacks of the user
    public ArrayList<Feedback> getSyncFeedbacks(Integer user_id)
    {
        ArrayList<Feedback> sample = new ArrayList<Feedback>();
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            // Reads back only the five columns the inserts set, with rating as text.
            Cursor cursor = db.rawQuery("SELECT user_id,feedback_for,rating, suggestions,abs_type from feedbacks where user_id=?", new String[] { String.valueOf(user_id)});
            if (cursor.moveToFirst()) {
                do {
                    Feedback data = new Feedback();
                    data.user_id = cursor.getInt(cursor.getColumnIndex("user_id"));
                    data.feedback_for = cursor.getString(cursor.getColumnIndex("feedback_for"));
                    data.rating = cursor.getString(cursor.getColumnIndex("rating"));
                    data.suggestions = cursor.getString(cursor.getColumnIndex("suggestions"));
                    data.abs_type = cursor.getString(cursor.getColumnIndex("abs_type"));
                    sample.add(data);
                } while (cursor.moveToNext());
            }
            cursor.close();
            DatabaseManager.getInstance().closeDatabase();
        }catch(Exception e)
        {
            Log.i("LOG", e.getMessage());
        }
        return sample;
    }
    // parse Feedbacks
    public void parseFeedbacks(String feedbacks)
    {
        // Replaces the local feedbacks with the server's list. The delete and the inserts share
        // one transaction, so a malformed reply leaves the previous rows in place.
        this.CreateFeedbackTable();
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // update/insert into database
        db.beginTransactionNonExclusive();
        // delete all feedbacks
        try {
            String updQuery = "delete from feedbacks";
            db.execSQL(updQuery);
        }
        catch (Exception ex)
        {
            Log.i("DataBase","setMakid is null "+ex.getMessage());
        }
        try {

            // user_id comes straight from each JSON object, so the table can hold feedback from
            // several users; getSyncFeedbacks filters by user.
            SQLiteStatement insertstmt = db.compileStatement("INSERT INTO feedbacks (user_id, abs_type,feedback_for,rating,suggestions, platform_id) values (?, ?, ?, ?, ?, ?);");
            JSONArray jsonData = new JSONArray(feedbacks);
            int len = jsonData.length();
            for (int i = 0; i < len; i++) {
                JSONObject json_data = jsonData.getJSONObject(i);

                insertstmt.bindString(1, json_data.getString("user_id"));
                insertstmt.bindString(2, json_data.getString("abs_type"));
                insertstmt.bindString(3, json_data.getString("feedback_for"));
                insertstmt.bindString(4, json_data.getString("rating"));
                insertstmt.bindString(5, json_data.getString("suggestions"));
                insertstmt.bindString(6, json_data.getString("platform_id"));


                insertstmt.execute();
                insertstmt.clearBindings();
            }
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            Log.i("LOG", ex.getMessage());
        } finally {
            db.endTransaction();
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * Sets the agenda flag on one abstract: 1 puts it in the ListAgenda list and 0 takes it out.
     * Both values are ints, so concatenating them into the SQL needs no quoting. Errors are
     * ignored.
     */
    public void addToAgenda(int abs_id, int is_in_agenda)
    {
       String query =  "UPDATE abstracts SET is_in_agenda = "+is_in_agenda+" WHERE abs_id = "+abs_id;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try{
            db.execSQL(query);
            DatabaseManager.getInstance().closeDatabase();

        }catch (Exception e)
        {

        }
    }
    /**
     * Rebuilds the agenda from the server. Every row is reset to is_in_agenda 0 and
     * can_delete_agenda 1, then each listed abs_id gets is_in_agenda 1 and the server's
     * can_delete. The reset and the marks share one transaction, so a bad reply keeps the old
     * agenda. Ids not stored locally match nothing.
     */
    public void updateAgendas(String JsonAgendas)
    {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        // update/insert into database
        db.beginTransactionNonExclusive();

        try {
            String query = "UPDATE abstracts SET is_in_agenda = 0, can_delete_agenda = 1";
            db.execSQL(query);
            SQLiteStatement updatestmt = db.compileStatement("UPDATE abstracts SET [is_in_agenda]=1, [can_delete_agenda] = ? WHERE [abs_id]=? ");
            JSONArray jsonData = new JSONArray(JsonAgendas);
            int len = jsonData.length();
            for (int i = 0; i < len; i++) {
                JSONObject json_data = jsonData.getJSONObject(i);
                // can_delete is stored as text in can_delete_agenda. Each object needs both the
                // can_delete and abs_id keys.
                updatestmt.bindString(1, json_data.getString("can_delete"));
                updatestmt.bindString(2, json_data.getString("abs_id"));
                updatestmt.execute();
                updatestmt.clearBindings();
                Log.i("LOG", "Agenda");
            }
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            Log.i("LOG", ex.getMessage());
        } finally {
            db.endTransaction();
            DatabaseManager.getInstance().closeDatabase();
        }
    }
    // update agenda for trades
    public void updateTrades(String data)
    {
        // Runs the same reset-then-mark steps as updateAgendas, on the same two columns and with
        // the same JSON keys.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        // update/insert into database
        db.beginTransactionNonExclusive();

        try {
            String query = "UPDATE abstracts SET is_in_agenda = 0, can_delete_agenda = 1";
            db.execSQL(query);
            SQLiteStatement updatestmt = db.compileStatement("UPDATE abstracts SET [is_in_agenda]=1, [can_delete_agenda] = ? WHERE [abs_id]=? ");
            JSONArray jsonData = new JSONArray(data);
            int len = jsonData.length();
            for (int i = 0; i < len; i++) {
                JSONObject json_data = jsonData.getJSONObject(i);
                updatestmt.bindString(1, json_data.getString("can_delete"));
                updatestmt.bindString(2, json_data.getString("abs_id"));
                updatestmt.execute();
                updatestmt.clearBindings();
                Log.i("LOG", "Agenda");
            }
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            Log.i("LOG", ex.getMessage());
        } finally {
            db.endTransaction();
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    public void parseTrades(String trades) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        db.beginTransactionNonExclusive();
        // delete all trades
        try{
            // SQLite table names ignore case, so trades and Trades name the same table. The table
            // is emptied in the same transaction as the inserts, so a reply that fails to parse
            // leaves the local scans in place.
            db.execSQL("delete from trades");
        }
        catch (Exception ex){
            Log.i("DataBase","Trades "+ex.getMessage());
        }
        // insert into database
        try {

            // Each object must carry all eight keys bound below. A missing key throws
            // JSONException and the transaction rolls back.
            SQLiteStatement insertstmt = db.compileStatement("INSERT INTO trades " +
                    "( trade_delg_id, trade_id, delg_no, scanned_date, created_at, updated_at, deleted_at, trade_user_id) " +
                    "VALUES ( " +
                    "?, ?, ?, ?, ?, ?, ?, ?)");
            JSONArray jsonData = new JSONArray(trades);
            int len = jsonData.length();
            for (int i = 0; i < len; i++) {
                JSONObject json_data = jsonData.getJSONObject(i);
                insertstmt.bindString(1, json_data.getString("trade_delg_id"));
                insertstmt.bindString(2, json_data.getString("trade_id"));
                insertstmt.bindString(3, json_data.getString("delg_no"));
                insertstmt.bindString(4, json_data.getString("scanned_date"));
                insertstmt.bindString(5, json_data.getString("created_at"));
                insertstmt.bindString(6, json_data.getString("updated_at"));
                insertstmt.bindString(7, json_data.getString("deleted_at"));
                insertstmt.bindString(8, json_data.getString("trade_user_id"));

                insertstmt.execute();
                insertstmt.clearBindings();
            }
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            Log.i("LOG", ex.getMessage());
        } finally {
            db.endTransaction();
            DatabaseManager.getInstance().closeDatabase();
        }
    }
    /**
     * Appends one local scan in its own transaction. A null trade_delg_id, trade_id or
     * trade_user_id throws at toString, and a null text field throws at bindString. Either error
     * is logged, and nothing is written.
     */
    public void saveTrades(Trade trade) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // insert into database
         db.beginTransactionNonExclusive();
        try {
            SQLiteStatement stmt = db.compileStatement("INSERT INTO trades " +
                    "( trade_delg_id, trade_id, delg_no, scanned_date, created_at, updated_at, deleted_at, trade_user_id) " +
                    "VALUES ( " +
                    "?, ?, ?, ?, ?, ?, ?, ?)");
            stmt.bindString(1, trade.trade_delg_id.toString());
            stmt.bindString(2, trade.trade_id.toString());
            stmt.bindString(3, trade.delg_no);
            stmt.bindString(4, trade.scanned_date);
            stmt.bindString(5, trade.created_at);
            stmt.bindString(6, trade.updated_at);
            stmt.bindString(7, trade.deleted_at);
            stmt.bindString(8, trade.trade_user_id.toString());
            stmt.execute();
            stmt.clearBindings();
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            Log.i("LOG", ex.getMessage());
        } finally {
            db.endTransaction();
            DatabaseManager.getInstance().closeDatabase();
        }
    }
    /**
     * Counts every scan for the trade, repeats included, while tradeUniqueCount counts distinct
     * delg_no values. Example: scans of A, A and B give 3 here and 2 there.
     */
    public int tradeTotalCount(Integer trade_id)
    {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        int count = 0;
        try {
            String query = "SELECT count(*) as  count  from Trades where trade_id=? ";
            String[] params = new String[] { String.valueOf(trade_id) };
            Cursor cursor = db.rawQuery(query,params);
            if (cursor.moveToFirst()) {
                do {
                    count = cursor.getInt(cursor.getColumnIndex("count"));
                } while (cursor.moveToNext());
            }
            cursor.close();
            DatabaseManager.getInstance().closeDatabase();
        }catch(Exception e)
        {
            Log.i("LOG", e.getMessage());
        }
        return  count;
    }
    /**
     * Latest scanned_date for one delg_no, as text. An aggregate always returns one row, so with
     * no scans max() yields NULL and the result is null. A single space comes back only when the
     * query throws.
     */
    public String scannedDate(String delg_no)
    {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String pScannedDate = " ";
        try {
            String query = "SELECT max(scanned_date) as  scanned_date  from Trades where delg_no=? ";
            String[] params = new String[] { String.valueOf(delg_no) };
            Cursor cursor = db.rawQuery(query,params);
            if (cursor.moveToFirst()) {
                do {
                    pScannedDate = cursor.getString(cursor.getColumnIndex("scanned_date"));
                } while (cursor.moveToNext());
            }
            cursor.close();
            DatabaseManager.getInstance().closeDatabase();
        }catch(Exception e)
        {
            Log.i("LOG", e.getMessage());
        }
        return  pScannedDate;
    }

    /**
     * Counts each delg_no once for the trade, however many times it was scanned.
     */
    public int tradeUniqueCount(Integer trade_id)
    {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        int count = 0;
        try {
            String query = "SELECT count(DISTINCT(delg_no)) as count  from Trades where trade_id=?";
            String[] params = new String[] { String.valueOf(trade_id) };
            Cursor cursor = db.rawQuery(query,params);
            if (cursor.moveToFirst()) {
                do {
                    count = cursor.getInt(cursor.getColumnIndex("count"));
                } while (cursor.moveToNext());
            }
            cursor.close();
            DatabaseManager.getInstance().closeDatabase();
        }catch(Exception e)
        {
            Log.i("LOG", e.getMessage());
        }
        return  count;
    }

    // get the trades with the given trade id
    public ArrayList<Trade> getTrades(Integer trade_id)
    {
        ArrayList<Trade> sample = new ArrayList<Trade>();
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            // Trades and trades name the same table. The three id columns are read back as int and
            // the rest as text.
            String query = "SELECT *  FROM Trades WHERE trade_id = ?";
            Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(trade_id) });
            if (cursor.moveToFirst()) {
                do {
                    Trade data = new Trade();
                    data.trade_delg_id = cursor.getInt(cursor.getColumnIndex("trade_delg_id"));
                    data.trade_id = cursor.getInt(cursor.getColumnIndex("trade_id"));
                    data.delg_no = cursor.getString(cursor.getColumnIndex("delg_no"));
                    data.scanned_date = cursor.getString(cursor.getColumnIndex("scanned_date"));
                    data.created_at = cursor.getString(cursor.getColumnIndex("created_at"));
                    data.updated_at = cursor.getString(cursor.getColumnIndex("updated_at"));
                    data.deleted_at = cursor.getString(cursor.getColumnIndex("deleted_at"));
                    data.trade_user_id = cursor.getInt(cursor.getColumnIndex("trade_user_id"));
                    sample.add(data);
                } while (cursor.moveToNext());
            }
            cursor.close();
            DatabaseManager.getInstance().closeDatabase();
        }catch(Exception e)
        {
            Log.i("LOG", e.getMessage());
        }
        // Logs the row count, including after a failed read.
        Log.i("LOG", String.valueOf(sample.size()));
        return  sample;
    }
}
