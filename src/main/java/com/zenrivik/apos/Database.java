/*
 * Keeps a local SQLite copy of a conference abstract database, copied once from the app's assets,
 * and runs the app's reads and writes against it. A search marks matching EAbsMobile rows through
 * the IsSearched column. getAbstracts then lists rows and stores their display position in
 * order_by by way of a temporary table, and getAbstract and changeAbstract step through that
 * numbering. Server JSON arrays replace agenda, feedback, abstract and query data inside
 * transactions, while local edits flag rows for upload through IsDevice, FBIsDevice, ToSync or a
 * NULL QueryId. Query methods borrow their connection from DatabaseManager.openDatabase and
 * release it with closeDatabase.
 */
package com.zenrivik.apos;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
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
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Extends SQLiteOpenHelper only for its name and version. This class never calls
 * getReadableDatabase or getWritableDatabase itself, and every query goes through the connection
 * that DatabaseManager hands out.
 */
public class Database extends SQLiteOpenHelper {

    Helper helper = new Helper();

    /**
     * The same name is used for the asset opened in CopyDatabaseFromAsset and for the target file,
     * so the bundled asset must carry exactly this file name.
     */
    private static final String DATABASE_NAME = "eabstract_2019.db";
    /**
     * Raising this number would make SQLiteOpenHelper call the empty onUpgrade. checkDataBase
     * copies only when the file is missing, so an installed copy would keep its old contents
     * either way.
     */
    private static final int DATABASE_VERSION = 1;
    /**
     * Has a slash on both sides so that dataDir + suffix + name gives a full file path without any
     * further separators.
     */
    private static final String DB_PATH_SUFFIX = "/databases/";
    /**
     * Kept for the asset manager, the application info (dataDir) and Context.getDatabasePath.
     * Every path and asset lookup in this class goes through it.
     */
    private Context ctx;

    /**
     * Passes a null cursor factory and opens nothing. No file is copied here, so checkDataBase has
     * to run before the first query on a fresh install.
     */
    public Database(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.ctx = context;
    }

    /**
     * Copies the bundled database from the assets into the app's databases folder.
     */
    public void CopyDatabaseFromAsset() throws IOException {

        //Open your local db as the input stream
        InputStream myInput = ctx.getAssets().open(DATABASE_NAME);

        // Path of the target db file
        String outFileName = getDatabasePath();

        // if the path doesn't exist first, create it
        File f = new File(ctx.getApplicationInfo().dataDir + DB_PATH_SUFFIX);
        // mkdir creates only the last folder, "databases". That is enough because the app's
        // dataDir already exists for an installed app. If the folder cannot be made, the
        // FileOutputStream below fails with an IOException.
        if (!f.exists())
            f.mkdir();


        //Open the target db as the output stream
        OutputStream myOutput = new FileOutputStream(outFileName);
        // Only the byte copy is inside the try. A failure while opening the asset or the output
        // file is thrown before any partial file exists.
        try {
            //transfer bytes from the inputfile to the outputfile
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at end of stream, which ends the loop. Each pass writes exactly the
            // number of bytes just read, so the last short chunk is not padded to 1024 bytes.
            while ((length = myInput.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }
            myOutput.flush();
        } catch (IOException e) {
            // A part-copied file would pass checkDataBase's exists test at the next start.
            new File(outFileName).delete();
            // Rethrown after the partial file is removed, so checkDataBase sees the failure and
            // wraps it.
            throw e;
        } finally {
            //Close the streams
            myOutput.close();
            myInput.close();
        }

    }

    /**
     * Creates no tables. Apart from Queries and temp_eabs, which are made on demand further down,
     * the tables this class reads are never created in it, so they are expected to arrive with the
     * file copied from assets.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    /**
     * Left empty, so a version change keeps the existing file and its schema unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Builds dataDir + "/databases/" + DATABASE_NAME as the copy target. It takes no arguments, so
     * it does not hide Context.getDatabasePath(String), which checkDataBase uses for its existence
     * test.
     */
    private String getDatabasePath() {
        return ctx.getApplicationInfo().dataDir + DB_PATH_SUFFIX + DATABASE_NAME;
    }

    /**
     * Has to be called once before any query. It copies the asset only when the file is absent, so
     * a newer asset never replaces an installed copy. A copy failure becomes a RuntimeException
     * with the IOException as its cause, which stops the caller instead of letting it go on with
     * no database.
     */
    public void checkDataBase() {
        File dbFile = ctx.getDatabasePath(DATABASE_NAME);
        if (!dbFile.exists()) {
            try {
                CopyDatabaseFromAsset();
                System.out.println("Copying sucess from Assets folder");
            } catch (IOException e) {
                throw new RuntimeException("Error creating source database", e);
            }
        } else {
            System.out.println("DB already exists");
        }
    }

    /**
     * Marks the rows that match a search by setting IsSearched to 1. The default getAbstracts
     * query then reads exactly those rows. The six booleans choose presentation types, search
     * holds the free-text words, and the three "any"-or-value strings add hall, date and category
     * filters. The method returns nothing; its whole result is the IsSearched column.
     */
    public void searchAbstract(boolean ic, boolean fp, boolean vt, boolean gp, boolean ep, boolean pp, String search, String date_wise, String hall_wise, String category) {
        ArrayList<String> sel_abs = new ArrayList<String>();

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

        getOrderCount();
        try {
            // Resets every row to IsSearched 0 and order_by 0. The word loop below counts passes
            // starting from 0, and the old display order is dropped along with the old hits. A
            // failure here is ignored.
            db.execSQL("UPDATE EAbsMobile SET IsSearched = 0, order_by = 0");
        } catch (Exception ex) {
        }
        getOrderCount();

        // Splits on runs of whitespace. For "  heart  valve" the split gives "", "heart" and
        // "valve". The isEmpty test drops the leading empty token, so search_list ends up as
        // ["heart", "valve"].
        String[] words = search.split("\\s+");
        ArrayList<String> search_list = new ArrayList<String>();
        for (int i = 0; i < words.length; i++) {
            if (words[i] != " " && !words[i].isEmpty()) {
                search_list.add(words[i]);
            }
        }

        // Each checkbox maps to PType codes. ic adds both IC and KAIC, fp adds FP and KA, and vt,
        // gp, ep and pp each add one code.
        if (ic) {
            sel_abs.add("IC");
            sel_abs.add("KAIC");
        }
        if (fp) {
            sel_abs.add("FP");
            sel_abs.add("KA");
        }
        if (vt) {
            sel_abs.add("VT");
        }
        if (gp) {
            sel_abs.add("GP");
        }
        if (ep) {
            sel_abs.add("EP");
        }
        if (pp) {
            sel_abs.add("PP");
        }

        // The countdown puts a comma after every code except the last. With ic and vt set, sel_abs
        // is [IC, KAIC, VT], filterLength runs 3, 2, 1, and pt becomes 'IC','KAIC','VT'.
        int filterLength = sel_abs.size();

        String pt = "";
        for (String type : sel_abs) {
            pt = pt + "'" + type + "'";
            if (filterLength > 1) {
                pt = pt + ",";
            }
            filterLength--;
        }

        // The codes are fixed literals from the list above, so they are inlined rather than bound.
        // With no box ticked, pt stays empty and rows of every PType can match.
        if (pt.length() > 0) pt = " AND ( PType IN (" + pt + ")) ";

        // Filter values bound as parameters, in the order hall, date, category
        ArrayList<String> filterArgs = new ArrayList<String>();

        String halls;
        // The test is case-insensitive, so the "Any" entry that getHalls puts first in its list
        // means "no hall filter". getDates and getCategories work the same way for the other two
        // filters.
        if (hall_wise.toLowerCase().equals("any")) {
            halls = "";
        } else {
            // Each filter clause that is added also adds its value to filterArgs. Because of that,
            // the values' positions match the clause order used below: hall, then date, then
            // category.
            halls = " AND ( Hall = ?)";
            filterArgs.add(hall_wise);
        }

        String dates;
        if (date_wise.toLowerCase().equals("any")) {
            dates = "";
        } else {
            // SQLite's date() reduces the stored Date to YYYY-MM-DD before comparing. A stored
            // value that includes a time still matches a plain day.
            dates = " AND ( date(Date) = ?)";
            filterArgs.add(date_wise);
        }

        String categories;
        if (category.toLowerCase().equals("any")) {
            categories = "";
        } else {
            // Filters by the category name, not by parent_category_id. getCategories supplies
            // those names.
            categories = " AND ( parent_category = ?)";
            filterArgs.add(category);
        }


        try {
            // This first form is used only when no search word is left. It marks every row with
            // IsWithHeld = 1, and the filters are appended in the else branch further down.
            String updateSQL = "UPDATE EAbsMobile SET IsSearched = 1 WHERE IsWithHeld = 1 ";
            // When search is "", the loop is skipped. Input made only of whitespace also skips it,
            // because search_list comes out empty and the loop runs zero times.
            if (!search.equals("")) {
                // One search word is matched against nine text columns with LIKE. A row takes part
                // only if IsSearched still equals the value written by the previous pass.
                String queryLPart1 = " ( [Title] LIKE ? OR [Synopsis] LIKE ? OR [Category] LIKE ? OR [NameInGrid] LIKE ? OR [Authors] LIKE ? OR [Username] LIKE ? OR [PresAuth_CI_name] LIKE ? OR [Judges] LIKE ? OR [AbsNo] LIKE ? ) AND IsWithHeld = 1 AND IsSearched = ?";

                String searchElement = "";
                // Each word only keeps rows that matched all previous words
                for (Integer i = 0; i < search_list.size(); i++) {
                    searchElement = search_list.get(i);

                    // The UPDATE is rebuilt for every word. pt carries no parameters, so the bound
                    // filter values start at position 12 in the order halls, dates, categories,
                    // which is the same order in which filterArgs was filled.
                    updateSQL = "UPDATE EAbsMobile SET IsSearched = ? WHERE " + queryLPart1;
                    if (!pt.equals("")) updateSQL = updateSQL + pt;
                    if (!halls.equals("")) updateSQL = updateSQL + halls;
                    if (!dates.equals("")) updateSQL = updateSQL + dates;
                    if (!categories.equals("")) updateSQL = updateSQL + categories;
                    try {
                        // Parameters are laid out as: 1 is the new pass number, 2 to 10 are the
                        // nine LIKE patterns, and 11 is the previous pass number. Tracing "heart
                        // valve": pass 0 sets 1 where "heart" matches and IsSearched is 0. Pass 1
                        // sets 2 where "valve" matches and IsSearched is 1. Only rows matching
                        // both words reach 2.
                        SQLiteStatement compile1 = db.compileStatement(updateSQL);
                        compile1.bindString(1, "" + (i + 1));
                        compile1.bindString(2, "%" + searchElement + "%");
                        compile1.bindString(3, "%" + searchElement + "%");
                        compile1.bindString(4, "%" + searchElement + "%");
                        compile1.bindString(5, "%" + searchElement + "%");
                        compile1.bindString(6, "%" + searchElement + "%");
                        compile1.bindString(7, "%" + searchElement + "%");
                        compile1.bindString(8, "%" + searchElement + "%");
                        compile1.bindString(9, "%" + searchElement + "%");
                        compile1.bindString(10, "%" + searchElement + "%");
                        compile1.bindString(11, "" + i);
                        // With hall "A" and category "X" but date "any", filterArgs is ["A", "X"].
                        // That binds 12 to "A" and 13 to "X", which match the Hall and
                        // parent_category placeholders in that order.
                        for (int k = 0; k < filterArgs.size(); k++) {
                            compile1.bindString(12 + k, filterArgs.get(k));
                        }
                        compile1.executeUpdateDelete();
                    } catch (Exception z) {
                    }

                }

            }

            // Normalises the pass counts. With two words, rows that are not at 2 drop to 0 first,
            // and then rows at 2 become 1. The reverse order would turn the winners into 1 before
            // the "<> 2" reset and wipe them out.
            if (search_list.size() > 0) {
                try {
                    SQLiteStatement compile1 = db.compileStatement("UPDATE EAbsMobile SET IsSearched = 0 WHERE IsSearched <> ?");
                    compile1.bindString(1, "" + search_list.size());
                    compile1.executeUpdateDelete();
                } catch (Exception err) {
                }
                try {
                    SQLiteStatement compile1 = db.compileStatement("UPDATE EAbsMobile SET IsSearched = 1 WHERE IsSearched = ?");
                    compile1.bindString(1, "" + search_list.size());
                    compile1.executeUpdateDelete();
                } catch (Exception error) {
                }
            } else {
                // With no words, the same filter clauses go onto the plain IsWithHeld update.
                // execSQL binds filterArgs in order; the array is empty when every filter is
                // "any".
                if (!pt.equals("")) {
                    updateSQL = updateSQL + pt;
                }
                if (!halls.equals("")) {
                    updateSQL = updateSQL + halls;
                }
                if (!dates.equals("")) {
                    updateSQL = updateSQL + dates;
                }
                if (!categories.equals("")) {
                    updateSQL = updateSQL + categories;
                }
                db.execSQL(updateSQL, filterArgs.toArray());
            }


            DatabaseManager.getInstance().closeDatabase();
        } catch (Exception ex) {
        }
    }

    /**
     * The shortest overload lists the "ANY" page with withClear true, showOther false and
     * categoryId 0.
     */
    public ArrayList<Abstract> getAbstracts(boolean IsWeb, boolean Orderby, boolean ImportantItems) {
        return getAbstracts(IsWeb, Orderby, ImportantItems, "ANY", true, false);
    }

    /**
     * Adds the page code and withClear to the defaults; showOther is false and categoryId is 0.
     */
    public ArrayList<Abstract> getAbstracts(boolean IsWeb, boolean Orderby, boolean ImportantItems, String topage, Boolean withClear) {
        return getAbstracts(IsWeb, Orderby, ImportantItems, topage, withClear, false);
    }

    /**
     * Fixes categoryId at 0, which means no parent_category_id filter on the IC, FP, PP, EP and VT
     * pages.
     */
    public ArrayList<Abstract> getAbstracts(boolean IsWeb, boolean Orderby, boolean ImportantItems, String topage, Boolean withClear, Boolean showOther) {

        return getAbstracts(IsWeb, Orderby, ImportantItems, topage, withClear, showOther, 0);
    }

    /**
     * Builds a list of abstracts for one page and, when withClear is set, numbers the listed rows
     * in order_by for later stepping. query is what gets read, and query_order repeats its row set
     * and ordering for the numbering. The topage branches choose both strings, ImportantItems
     * overrides them, and showOther replaces only the query that is read. Any exception is logged,
     * and the abstracts gathered so far are returned.
     */
    public ArrayList<Abstract> getAbstracts(boolean IsWeb, boolean Orderby, boolean ImportantItems, String topage, Boolean withClear, Boolean showOther, Integer categoryId) {
        ArrayList<Abstract> abstracts = new ArrayList<Abstract>();
        // Created empty and never filled, so each clearOrderBy call below takes its branch that
        // resets every row.
        ArrayList<String> autoIds = new ArrayList<String>();
        getOrderCount();


        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            // The default page reads the rows that searchAbstract left at IsSearched = 1. "date IS
            // NULL" evaluates to 0 for dated rows and 1 for undated ones, so undated rows sort
            // after all the dated ones.
            String query = "SELECT AutoId,Id,SNo,AbsNo,Title,NameInGrid,Authors,Judges,parent_category, FBId, FBRate, FBComment, FBPoor,FBAvg,FBGood,Notes,Type,PType,No,Category,Synopsis," +
                    "date(date) as Date,strftime('%m', date) as m1,strftime('%d', date) as d1,strftime('%Y', date) as y1,IsInAgenda,CanDelete,PresAuth_CI_name,Username,strftime('%H:%M',TimeFrom) as TimeFrom,strftime('%H:%M',TimeTo) as TimeTo,Hall,SelectionType, IsWeb, IsDevice," +
                    "FBIsWeb, FBIsDevice, IsPhysicalPoster FROM EAbsMobile WHERE   IsSearched = 1 AND IsWithHeld = 1 ORDER BY date IS NULL, date, TimeFrom, parent_category, Hall";

            // Uses the same WHERE and ORDER BY as the default query. The order_by numbers written
            // by setOrderBy therefore follow the list positions the user sees.
            String query_order = "INSERT INTO temp_eabs(AutoId) SELECT AutoId FROM EAbsMobile WHERE  IsSearched = 1 AND IsWithHeld = 1 ORDER BY  date IS NULL, date, TimeFrom, parent_category, Hall";

            // The PS page ignores IsSearched. It shows dated IC, FP, VT and GP rows ordered by
            // date, start time, category and hall.
            if (topage.equals("PS")) {
                query = "SELECT AutoId,Id,SNo,AbsNo,Title,NameInGrid,Authors,Judges, parent_category, FBId, FBRate, FBComment, FBPoor,FBAvg,FBGood,Notes,Type,PType,No,Category,Synopsis," +
                        "date(date) as Date,strftime('%m', date) as m1,strftime('%d', date) as d1,strftime('%Y', date) as y1,IsInAgenda,CanDelete,PresAuth_CI_name,Username,strftime('%H:%M',TimeFrom) as TimeFrom,strftime('%H:%M',TimeTo) as TimeTo,Hall,SelectionType, IsWeb, IsDevice," +
                        "FBIsWeb, FBIsDevice, IsPhysicalPoster FROM EAbsMobile WHERE IsWithHeld = 1 AND Date IS NOT NULL AND PType IN ('IC','FP','VT','GP') ORDER BY date,TimeFrom, parent_category, Hall";

                query_order = "INSERT INTO temp_eabs(AutoId) SELECT AutoId FROM EAbsMobile WHERE IsWithHeld = 1 AND Date IS NOT NULL AND PType IN ('IC','FP','VT','GP') ORDER BY date, TimeFrom, parent_category, Hall";

                // With the empty autoIds, this clears IsSearched and order_by on every row. A page
                // list therefore replaces any earlier search marks and numbering before setOrderBy
                // writes its own.
                if (withClear) {
                    clearOrderBy(db, autoIds);
                }
            }
            // A positive categoryId is appended as a number to filter on parent_category_id. The 0
            // passed by the shorter overloads selects all IC rows. "parent_category IS NULL" first
            // puts uncategorised rows at the end.
            if (topage.equals("IC")) {
                if (categoryId > 0) {
                    query = "SELECT AutoId,Id,SNo,AbsNo,Title,NameInGrid,Authors,Judges, parent_category, FBId, FBRate, FBComment, FBPoor,FBAvg,FBGood,Notes,Type,PType,No,Category,Synopsis,date(date) as Date,strftime('%m', date) as m1,strftime('%d', date) as d1,strftime('%Y', date) as y1,IsInAgenda," +
                            "CanDelete,PresAuth_CI_name,Username,strftime('%H:%M',TimeFrom) as TimeFrom,strftime('%H:%M',TimeTo) as TimeTo,Hall,SelectionType, IsWeb, IsDevice,FBIsWeb, FBIsDevice, IsPhysicalPoster" +
                            " FROM EAbsMobile WHERE IsWithHeld = 1 AND PType IN ('IC') AND parent_category_id =" + categoryId + "  ORDER BY parent_category IS NULL, date IS NULL, date, TimeFrom, parent_category, Hall";

                    query_order = "INSERT INTO temp_eabs(AutoId) SELECT AutoId FROM EAbsMobile WHERE IsWithHeld = 1 AND PType IN ('IC')  AND parent_category_id =" + categoryId + " ORDER BY parent_category IS NULL, date IS NULL, date, TimeFrom, parent_category, Hall";

                } else {
                    query = "SELECT AutoId,Id,SNo,AbsNo,Title,NameInGrid,Authors,Judges, parent_category, FBId, FBRate, FBComment, FBPoor,FBAvg,FBGood,Notes,Type,PType,No,Category,Synopsis,date(date) as Date,strftime('%m', date) as m1," +
                            "strftime('%d', date) as d1,strftime('%Y', date) as y1,IsInAgenda,CanDelete,PresAuth_CI_name,Username,strftime('%H:%M',TimeFrom) as TimeFrom,strftime('%H:%M',TimeTo) as TimeTo," +
                            "Hall,SelectionType, IsWeb, IsDevice,FBIsWeb, FBIsDevice, IsPhysicalPoster FROM EAbsMobile WHERE IsWithHeld = 1 AND PType IN ('IC') ORDER BY parent_category IS NULL, date IS NULL, date, TimeFrom, parent_category, Hall";

                    query_order = "INSERT INTO temp_eabs(AutoId) SELECT AutoId FROM EAbsMobile WHERE IsWithHeld = 1 AND PType IN ('IC') ORDER BY parent_category IS NULL, date IS NULL, date, TimeFrom, parent_category, Hall";
                }

                if (withClear) {
                    clearOrderBy(db, autoIds);
                }
            }
            // The FP page follows the same pattern as IC, with or without the category filter, and
            // limits PType to FP.
            if (topage.equals("FP")) {
                if (categoryId > 0) {
                    query = "SELECT AutoId,Id,SNo,AbsNo,Title,NameInGrid,Authors,Judges, parent_category, FBId, FBRate, FBComment, FBPoor,FBAvg,FBGood,Notes,Type,PType,No,Category,Synopsis,date(date) as Date," +
                            "strftime('%m', date) as m1,strftime('%d', date) as d1,strftime('%Y', date) as y1,IsInAgenda,CanDelete,PresAuth_CI_name,Username,strftime('%H:%M',TimeFrom) as TimeFrom,strftime('%H:%M',TimeTo) as TimeTo,Hall,SelectionType," +
                            " IsWeb, IsDevice,FBIsWeb, FBIsDevice, IsPhysicalPoster FROM EAbsMobile WHERE IsWithHeld = 1 AND PType IN ('FP')  AND parent_category_id =" + categoryId + " ORDER BY parent_category IS NULL, date IS NULL, date, TimeFrom, parent_category, Hall";

                    query_order = "INSERT INTO temp_eabs(AutoId) SELECT AutoId FROM EAbsMobile WHERE IsWithHeld = 1 AND PType IN ('FP')  AND parent_category_id =" + categoryId + " ORDER BY parent_category IS NULL, date IS NULL, date, TimeFrom, parent_category, Hall";

                } else {
                    query = "SELECT AutoId,Id,SNo,AbsNo,Title,NameInGrid,Authors,Judges, parent_category, FBId, FBRate, FBComment, FBPoor,FBAvg,FBGood,Notes,Type,PType,No,Category,Synopsis,date(date) " +
                            "as Date,strftime('%m', date) as m1,strftime('%d', date) as d1,strftime('%Y', date) as y1,IsInAgenda,CanDelete,PresAuth_CI_name,Username,strftime('%H:%M',TimeFrom) as TimeFrom," +
                            "strftime('%H:%M',TimeTo) as TimeTo,Hall,SelectionType, IsWeb, IsDevice,FBIsWeb, FBIsDevice, IsPhysicalPoster FROM EAbsMobile WHERE IsWithHeld = 1 AND PType IN ('FP') ORDER BY parent_category IS NULL, date IS NULL, date, TimeFrom, parent_category, Hall";

                    query_order = "INSERT INTO temp_eabs(AutoId) SELECT AutoId FROM EAbsMobile WHERE IsWithHeld = 1 AND PType IN ('FP') ORDER BY parent_category IS NULL, date IS NULL, date, TimeFrom, parent_category, Hall";
                }

                if (withClear) {
                    clearOrderBy(db, autoIds);
                }
            }
            // The PP queries have no "date IS NULL" term. SQLite sorts NULL before any value in
            // ascending order, so undated posters come first within each category group.
            if (topage.equals("PP")) {
                if (categoryId > 0) {
                    query = "SELECT AutoId,Id,SNo,AbsNo,Title,NameInGrid,Authors,Judges, parent_category, FBId, FBRate, FBComment, FBPoor,FBAvg,FBGood,Notes,Type,PType,No,Category,Synopsis,date(date) as Date,strftime('%m', date) as m1,strftime('%d', date) as d1,strftime('%Y', date) as y1,IsInAgenda,CanDelete,PresAuth_CI_name," +
                            "Username,strftime('%H:%M',TimeFrom) as TimeFrom,strftime('%H:%M',TimeTo) as TimeTo,Hall,SelectionType, IsWeb, IsDevice,FBIsWeb, FBIsDevice, IsPhysicalPoster FROM EAbsMobile WHERE IsWithHeld = 1 AND PType IN ('PP')  AND parent_category_id =" + categoryId + " ORDER BY parent_category IS NULL, date, TimeFrom, parent_category, Hall";

                    query_order = "INSERT INTO temp_eabs(AutoId) SELECT AutoId FROM EAbsMobile WHERE IsWithHeld = 1 AND PType IN ('PP')  AND parent_category_id =" + categoryId + " ORDER BY parent_category IS NULL, date, TimeFrom, parent_category, Hall";
                } else {
                    query = "SELECT AutoId,Id,SNo,AbsNo,Title,NameInGrid,Authors,Judges, parent_category, FBId, FBRate, FBComment, FBPoor,FBAvg,FBGood,Notes,Type,PType," +
                            "No,Category,Synopsis,date(date) as Date,strftime('%m', date) as m1,strftime('%d', date) as d1,strftime('%Y', date) as y1,IsInAgenda,CanDelete," +
                            "PresAuth_CI_name,Username,strftime('%H:%M',TimeFrom) as TimeFrom,strftime('%H:%M',TimeTo) as TimeTo,Hall,SelectionType, IsWeb, IsDevice,FBIsWeb, FBIsDevice, IsPhysicalPoster FROM EAbsMobile WHERE IsWithHeld = 1 AND PType IN ('PP') ORDER BY parent_category IS NULL, date, TimeFrom, parent_category, Hall";

                    query_order = "INSERT INTO temp_eabs(AutoId) SELECT AutoId FROM EAbsMobile WHERE IsWithHeld = 1 AND PType IN ('PP') ORDER BY parent_category IS NULL, date, TimeFrom, parent_category, Hall";
                }

                if (withClear) {
                    clearOrderBy(db, autoIds);
                }
            }

            // The EP page orders the same way as PP. Undated rows come first within a category
            // because there is no "date IS NULL" term.
            if (topage.equals("EP")) {
                if (categoryId > 0) {
                    query = "SELECT AutoId,Id,SNo,AbsNo,Title,NameInGrid,Authors,Judges, parent_category, FBId, FBRate, FBComment, FBPoor,FBAvg,FBGood,Notes,Type,PType," +
                            "No,Category,Synopsis,date(date) as Date,strftime('%m', date) as m1,strftime('%d', date) as d1,strftime('%Y', date) as y1,IsInAgenda," +
                            "CanDelete,PresAuth_CI_name,Username,strftime('%H:%M',TimeFrom) as TimeFrom,strftime('%H:%M',TimeTo) as TimeTo,Hall," + "" +
                            "SelectionType, IsWeb, IsDevice,FBIsWeb, FBIsDevice, IsPhysicalPoster FROM EAbsMobile WHERE IsWithHeld = 1 AND PType IN ('EP') AND parent_category_id =" + categoryId + " ORDER BY parent_category IS NULL, date, TimeFrom, parent_category, Hall";

                    query_order = "INSERT INTO temp_eabs(AutoId) SELECT AutoId FROM EAbsMobile WHERE IsWithHeld = 1 AND PType IN ('EP') AND parent_category_id =" + categoryId + " ORDER BY parent_category IS NULL, date, TimeFrom, parent_category, Hall";


                } else {
                    query = "SELECT AutoId,Id,SNo,AbsNo,Title,NameInGrid,Authors,Judges, parent_category, FBId, FBRate, FBComment, FBPoor,FBAvg,FBGood,Notes,Type,PType," +
                            "No,Category,Synopsis,date(date) as Date,strftime('%m', date) as m1,strftime('%d', date) as d1,strftime('%Y', date) as y1,IsInAgenda,CanDelete," +
                            "PresAuth_CI_name,Username,strftime('%H:%M',TimeFrom) as TimeFrom,strftime('%H:%M',TimeTo) as TimeTo,Hall,SelectionType, IsWeb, IsDevice,FBIsWeb, FBIsDevice, IsPhysicalPoster FROM EAbsMobile WHERE IsWithHeld = 1 AND PType IN ('EP')  ORDER BY parent_category IS NULL, date, TimeFrom, parent_category, Hall";

                    query_order = "INSERT INTO temp_eabs(AutoId) SELECT AutoId FROM EAbsMobile WHERE IsWithHeld = 1 AND PType IN ('EP') ORDER BY parent_category IS NULL, date, TimeFrom, parent_category, Hall";
                }
                if (withClear) {
                    clearOrderBy(db, autoIds);
                }
            }
            // VT with a category omits "date IS NULL", while VT without one includes it. Undated
            // rows therefore sort first in the first case and last in the second.
            if (topage.equals("VT")) {
                if (categoryId > 0) {
                    query = "SELECT AutoId,Id,SNo,AbsNo,Title,NameInGrid,Authors,Judges, parent_category, FBId, FBRate, FBComment, FBPoor,FBAvg,FBGood,Notes,Type,PType,No,Category,Synopsis,date(date) as Date,strftime('%m', date) as m1,strftime('%d', date) as d1,strftime('%Y', date) as y1,IsInAgenda," +
                            "CanDelete,PresAuth_CI_name,Username,strftime('%H:%M',TimeFrom) as TimeFrom,strftime('%H:%M',TimeTo) as TimeTo,Hall,SelectionType, IsWeb, IsDevice,FBIsWeb, FBIsDevice, IsPhysicalPoster FROM EAbsMobile WHERE IsWithHeld = 1 AND PType IN ('VT') AND parent_category_id =" + categoryId + " ORDER BY parent_category IS NULL, date, TimeFrom, parent_category, Hall";

                    query_order = "INSERT INTO temp_eabs(AutoId) SELECT AutoId FROM EAbsMobile WHERE IsWithHeld = 1 AND PType IN ('VT') AND parent_category_id =" + categoryId + " ORDER BY parent_category IS NULL, date, TimeFrom, parent_category, Hall";

                } else {
                    query_order = "INSERT INTO temp_eabs(AutoId) SELECT AutoId FROM EAbsMobile WHERE IsWithHeld = 1 AND PType IN ('VT') ORDER BY parent_category IS NULL, date IS NULL, date, TimeFrom, parent_category, Hall";
                    query = "SELECT AutoId,Id,SNo,AbsNo,Title,NameInGrid,Authors,Judges, parent_category, FBId, FBRate, FBComment, FBPoor,FBAvg,FBGood,Notes,Type,PType,No,Category,Synopsis,date(date) as Date,strftime('%m', date) as m1,strftime('%d', date) as d1,strftime('%Y', date) as y1,IsInAgenda," +
                            "CanDelete,PresAuth_CI_name,Username,strftime('%H:%M',TimeFrom) as TimeFrom,strftime('%H:%M',TimeTo) as TimeTo,Hall,SelectionType, IsWeb, IsDevice,FBIsWeb, FBIsDevice, IsPhysicalPoster FROM EAbsMobile WHERE IsWithHeld = 1 AND PType IN ('VT') ORDER BY parent_category IS NULL, date IS NULL, date, TimeFrom, parent_category, Hall";
                }
                if (withClear) {
                    clearOrderBy(db, autoIds);
                }
            }
            // The GP page has no category variant, so categoryId has no effect when topage is
            // "GP".
            if (topage.equals("GP")) {
                query = "SELECT AutoId,Id,SNo,AbsNo,Title,NameInGrid,Authors,Judges, parent_category, FBId, FBRate, FBComment, FBPoor,FBAvg,FBGood,Notes,Type,PType,No,Category,Synopsis,date(date) as Date," +
                        "strftime('%m', date) as m1,strftime('%d', date) as d1,strftime('%Y', date) as y1,IsInAgenda,CanDelete,PresAuth_CI_name,Username,strftime('%H:%M',TimeFrom) as TimeFrom," +
                        "strftime('%H:%M',TimeTo) as TimeTo,Hall,SelectionType, IsWeb, IsDevice,FBIsWeb, FBIsDevice, IsPhysicalPoster FROM EAbsMobile WHERE IsWithHeld = 1 AND PType IN ('GP') ORDER BY parent_category IS NULL, date IS NULL, date, TimeFrom, parent_category, Hall";

                query_order = "INSERT INTO temp_eabs(AutoId) SELECT AutoId FROM EAbsMobile WHERE IsWithHeld = 1 AND PType IN ('GP') ORDER BY parent_category IS NULL, date IS NULL, date, TimeFrom, parent_category, Hall";

                if (withClear) {
                    clearOrderBy(db, autoIds);
                }
            }
            // The WN page shows rows running now. SQLite's time() and date() give the current UTC
            // time and date. The time is moved forward 330 minutes, so 04:00:00 becomes 09:30:00,
            // and that shifted time is compared as text against the row's TimeFrom to TimeTo
            // range. The row's Date must equal today's date() value.
            if (topage.equals("WN")) {
                query = "SELECT AutoId,Id,SNo,AbsNo,Title,NameInGrid,Authors,Judges, parent_category, FBId, FBRate, FBComment, FBPoor,FBAvg,FBGood,Notes,Type,PType," +
                        "No,Category,Synopsis,date(date) as Date,strftime('%m', date) as m1,strftime('%d', date) as d1,strftime('%Y', date) as y1,IsInAgenda,CanDelete," +
                        "PresAuth_CI_name,Username,strftime('%H:%M',TimeFrom) as TimeFrom,strftime('%H:%M',TimeTo) as TimeTo,Hall,SelectionType, IsWeb, IsDevice,FBIsWeb, FBIsDevice, IsPhysicalPoster FROM EAbsMobile WHERE IsWithHeld = 1 AND Date IS NOT NULL AND PType IN ('IC','FP','VT','GP') AND (time(time(), '+330 minutes') BETWEEN TimeFrom AND TimeTo) AND Date = date() ORDER BY parent_category IS NULL, date, TimeFrom, parent_category, Hall";

                query_order = "INSERT INTO temp_eabs(AutoId) SELECT AutoId FROM EAbsMobile WHERE IsWithHeld = 1 AND Date IS NOT NULL AND PType IN ('IC','FP','VT','GP') AND (time(time(), '+330 minutes') BETWEEN TimeFrom AND TimeTo) AND Date = date() ORDER BY parent_category IS NULL, date, TimeFrom, parent_category, Hall";

                if (withClear) {
                    clearOrderBy(db, autoIds);
                }
            }

            // With Orderby on the ANY page, the read drops both the IsSearched filter and the
            // ORDER BY, so it lists every row with IsWithHeld = 1 in SQLite's own order.
            // query_order keeps the default IsSearched ordering, and clearOrderBy is not called.
            if (topage.equals("ANY") && Orderby) {
                query = "SELECT AutoId,Id,SNo,AbsNo,Title,NameInGrid,Authors,Judges, parent_category, FBId, FBRate, FBComment, FBPoor,FBAvg,FBGood,Notes,Type,PType,No,Category,Synopsis,date(date) " +
                        "as Date,strftime('%m', date) as m1,strftime('%d', date) as d1,strftime('%Y', date) as y1,IsInAgenda,CanDelete,PresAuth_CI_name,Username,strftime('%H:%M',TimeFrom) as TimeFrom,strftime('%H:%M',TimeTo) as TimeTo," +
                        "Hall,SelectionType, IsWeb, IsDevice,FBIsWeb, FBIsDevice, IsPhysicalPoster FROM EAbsMobile WHERE IsWithHeld = 1";
            }


            // Checked after the page branches, so an agenda request overrides any topage query.
            // The list becomes the IsInAgenda = 1 rows ordered by date, time and hall.
            if (ImportantItems) {

                query = "SELECT AutoId,Id,SNo,AbsNo,Title,NameInGrid,Authors,Judges,parent_category, FBId, FBRate, FBComment, FBPoor,FBAvg,FBGood,Notes,Type,PType,No,Category,Synopsis,date(date) as Date,strftime('%m', date) as m1," +
                        "strftime('%d', date) as d1,strftime('%Y', date) as y1,IsInAgenda,CanDelete,PresAuth_CI_name,Username,strftime('%H:%M',TimeFrom) as TimeFrom," +
                        "strftime('%H:%M',TimeTo) as TimeTo,Hall,SelectionType, IsWeb, IsDevice,FBIsWeb, FBIsDevice, IsPhysicalPoster FROM EAbsMobile WHERE IsInAgenda = 1 AND IsWithHeld = 1 ORDER BY date IS NULL, date, TimeFrom, Hall";

                query_order = "INSERT INTO temp_eabs(AutoId) SELECT AutoId FROM EAbsMobile WHERE IsInAgenda = 1 AND IsWithHeld = 1 ORDER BY date IS NULL, date, TimeFrom, Hall";
                if (withClear) {
                    clearOrderBy(db, autoIds);
                }
            }

            String sel_query = query;
            // Only the query that is read changes, and it also admits IsInAgenda = -1 rows.
            // query_order is left as it was, so order_by numbering follows the page or agenda
            // ordering rather than this list.
            if (showOther) {
                sel_query = "SELECT AutoId,Id,SNo,AbsNo,Title,NameInGrid,Authors,Judges,parent_category, FBId, FBRate, FBComment, FBPoor,FBAvg,FBGood,Notes,Type,PType,No,Category,Synopsis,date(date) as Date,strftime('%m', date) as m1,strftime('%d', date) as d1,strftime('%Y', date) as y1,IsInAgenda,CanDelete,PresAuth_CI_name,Username,strftime('%H:%M',TimeFrom) as TimeFrom,strftime('%H:%M',TimeTo) as TimeTo,Hall,SelectionType, IsWeb, IsDevice,FBIsWeb, FBIsDevice, IsPhysicalPoster FROM EAbsMobile WHERE (IsInAgenda = 1 or IsInAgenda = -1) AND IsWithHeld = 1 ORDER BY date IS NULL, date, TimeFrom, Hall";

            }

            // The mapping below looks up columns by name. Every column it reads must appear in
            // each select above, and all of the selects share one column list.
            Cursor cursor = db.rawQuery(sel_query, null);
            if (cursor.moveToFirst()) {
                do {
                    Abstract a = new Abstract();
                    // Copies the list fields into a new Abstract per row. Synopsis, Authors,
                    // Category and Judges are selected but not copied here; getAbstract reads them
                    // for a single item.
                    a.AutoId = cursor.getInt(cursor.getColumnIndex("AutoId"));
                    a.Id = cursor.getInt(cursor.getColumnIndex("Id"));
                    a.Type = cursor.getString(cursor.getColumnIndex("Type"));
                    a.PType = cursor.getString(cursor.getColumnIndex("PType"));
                    a.No = cursor.getInt(cursor.getColumnIndex("No"));
                    a.Title = cursor.getString(cursor.getColumnIndex("Title"));
                    a.AbsNo = cursor.getString(cursor.getColumnIndex("AbsNo"));
                    a.Hall = cursor.getString(cursor.getColumnIndex("Hall"));
                    a.Date = cursor.getString(cursor.getColumnIndex("Date"));
                    a.TimeFrom = cursor.getString(cursor.getColumnIndex("TimeFrom"));
                    a.TimeTo = cursor.getString(cursor.getColumnIndex("TimeTo"));
                    a.IsInAgenda = cursor.getInt(cursor.getColumnIndex("IsInAgenda"));
                    a.IsWeb = cursor.getInt(cursor.getColumnIndex("IsWeb"));
                    a.IsDevice = cursor.getInt(cursor.getColumnIndex("IsDevice"));
                    a.NameInGrid = cursor.getString(cursor.getColumnIndex("NameInGrid"));
                    a.SelectionType = cursor.getInt(cursor.getColumnIndex("SelectionType"));
                    a.IsPhysicalPoster = cursor.getInt(cursor.getColumnIndex("IsPhysicalPoster"));


                    a.FBIsDevice = cursor.getInt(cursor.getColumnIndex("FBIsDevice"));
                    a.FBIsWeb = cursor.getInt(cursor.getColumnIndex("FBIsWeb"));
                    a.FBRate = cursor.getString(cursor.getColumnIndex("FBRate"));
                    a.FBComment = cursor.getString(cursor.getColumnIndex("FBComment"));

                    a.Username = cursor.getString(cursor.getColumnIndex("Username"));
                    a.PresAuth_CI_name = cursor.getString(cursor.getColumnIndex("PresAuth_CI_name"));
                    a.parent_category = cursor.getString(cursor.getColumnIndex("parent_category"));
                    abstracts.add(a);

                } while (cursor.moveToNext());
            }
            cursor.close();
            // Numbering runs after the cursor is closed and only when withClear is set. Without
            // it, order_by keeps whatever the previous numbering, or the reset in searchAbstract,
            // left behind.
            if (withClear) {
                setOrderBy(db, query_order);
            }
            // The connection is released only after setOrderBy, which uses the same db.
            DatabaseManager.getInstance().closeDatabase();
        } catch (Exception ex) {
            Log.i("LOG", ex.getMessage());
        }
        // The count is logged for both outcomes, including when the catch above cut the list
        // short.
        Log.i("LOG", String.valueOf(abstracts.size()));
        return abstracts;
    }

    /**
     * Resets IsSearched and order_by before a page is renumbered. getAbstracts always passes an
     * empty list, so in this class only the else branch runs, and that branch clears both columns
     * on every row of EAbsMobile.
     */
    public void clearOrderBy(SQLiteDatabase db, ArrayList<String> autoIds) {
        if (autoIds.size() > 0) {
            int filterLength = autoIds.size();
            String autils = "";
            if (filterLength > 0) {
                for (int i = 0; i < (autoIds.size() - 1); i++) {
                    autils = autils + autoIds.get(i);
                    if (filterLength > 1) {
                        autils = autils + ",";
                    }
                    filterLength--;
                }

                SQLiteStatement compile1 = db.compileStatement("UPDATE EAbsMobile SET IsSearched = 0, order_by = 0 WHERE AutoId IN (?)");
                compile1.bindString(1, autils);
                compile1.executeUpdateDelete();
            }
        } else {
            // Has no WHERE clause, so the reset reaches rows on every page.
            SQLiteStatement compile1 = db.compileStatement("UPDATE EAbsMobile SET IsSearched = 0, order_by = 0");
            compile1.executeUpdateDelete();
        }
    }

    /**
     * Turns query_order into order_by values in three steps. Each step has its own try, so a
     * failure is logged and the next step still runs.
     */
    public void setOrderBy(SQLiteDatabase db, String query_order) {
        try {
            // A TEMPORARY table belongs to one SQLite connection. If temp_eabs already exists on
            // this connection, the CREATE fails and is only logged, and the INSERT then goes into
            // the existing table.
            db.execSQL("CREATE TEMPORARY TABLE temp_eabs(ID INTEGER PRIMARY KEY AUTOINCREMENT, AutoId  INT);");

        } catch (Exception x) {
            Log.i("DataBase", "setOrderBy" + x.getMessage());
        }

        try {
            // INSERT ... SELECT ... ORDER BY adds rows in list order, so the AUTOINCREMENT ID
            // grows with list position. On a fresh table, AutoIds listed as 17, 4, 9 get IDs 1, 2
            // and 3.
            db.execSQL(query_order);
        } catch (Exception ex) {
            Log.i("DataBase", "setOrderBy" + ex.getMessage());
        }
        try {
            // The update has no WHERE, so every EAbsMobile row gets the ID of its matching
            // temp_eabs row. Following the example, 17 becomes 1, 4 becomes 2 and 9 becomes 3.
            // Rows not listed get NULL, and getOrderCount and the order_by > ? lookups skip them.
            SQLiteStatement bd = db.compileStatement("UPDATE eabsmobile SET order_by = (SELECT ID FROM temp_eabs WHERE eabsmobile.AutoId = temp_eabs.AutoId);");
            bd.executeUpdateDelete();
        } catch (Exception ex) {
            Log.i("DataBase", "setOrderBy" + ex.getMessage());
        }
    }

    /**
     * -1 tells the two-argument form to look the row up by AutoId rather than by position.
     */
    public Abstract getAbstract(Integer AutoId) {
        return getAbstract(AutoId, -1);
    }

    /**
     * Returns the Abstract for one AutoId, or for the next position in order_by. The result is
     * never null: when no row matches, the new Abstract comes back with its fields unset. The
     * do-while keeps the values of the last row read.
     */
    public Abstract getAbstract(Integer AutoId, Integer orderAutoId) {
        Abstract j = new Abstract();
        int id = AutoId;

        try {
            String query_sub = "SELECT AutoId,Id,SNo,Title,NameInGrid,Authors,Judges,FBId, FBRate, FBComment, FBPoor,FBAvg,FBGood,Notes,Type,PType,No,Category,Synopsis,date(date) as Date," +
                    "strftime('%m', date) as m1,strftime('%d', date) as d1," +
                    "strftime('%Y', date) as y1,IsInAgenda,CanDelete," +
                    "PresAuth_CI_name,Username,strftime('%H:%M',TimeFrom) as TimeFrom,strftime('%H:%M',TimeTo) as TimeTo,Hall,SelectionType, FBIsDevice, FBIsWeb,order_by,Level FROM EAbsMobile WHERE AutoId = ? ";

            // A non-negative order position selects the next abstract in the current order
            if (orderAutoId >= 0) {
                query_sub = "select AutoId,Id,SNo,Title,NameInGrid,Authors,Judges,FBId, FBRate, FBComment, FBPoor,FBAvg,FBGood,Notes,Type,PType,No,Category,Synopsis,date(date) as Date," +
                        "strftime('%m', date) as m1,strftime('%d', date) as d1," +
                        "strftime('%Y', date) as y1,IsInAgenda,CanDelete," +
                        "PresAuth_CI_name,Username,strftime('%H:%M',TimeFrom) as TimeFrom,strftime('%H:%M',TimeTo) as TimeTo,Hall,SelectionType, FBIsDevice, FBIsWeb,order_by,Level  from EAbsMobile where [order_by] > ? order by order_by limit 1";
                // In positional mode the AutoId argument is ignored and the bound value is the
                // current position. orderAutoId 4 returns the row with the smallest order_by above
                // 4. An orderAutoId of 0 returns the first listed item, because numbering starts
                // at 1.
                id = orderAutoId;
            }

            SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
            // Both forms of the query take this one parameter, bound as text.
            Cursor cursor = db.rawQuery(query_sub, new String[]{String.valueOf(id)});

            if (cursor.moveToFirst()) {
                do {

                    j.AutoId = cursor.getInt(cursor.getColumnIndex("AutoId"));
                    j.Id = cursor.getInt(cursor.getColumnIndex("Id"));
                    j.SNo = cursor.getInt(cursor.getColumnIndex("SNo"));
                    j.Title = cursor.getString(cursor.getColumnIndex("Title"));
                    j.NameInGrid = cursor.getString(cursor.getColumnIndex("NameInGrid"));
                    j.Authors = cursor.getString(cursor.getColumnIndex("Authors"));
                    j.Judges = cursor.getString(cursor.getColumnIndex("Judges"));


                    j.Type = cursor.getString(cursor.getColumnIndex("Type"));
                    j.PType = cursor.getString(cursor.getColumnIndex("PType"));

                    j.No = cursor.getInt(cursor.getColumnIndex("No"));
                    j.Category = cursor.getString(cursor.getColumnIndex("Category"));
                    j.Synopsis = cursor.getString(cursor.getColumnIndex("Synopsis"));
                    j.Date = cursor.getString(cursor.getColumnIndex("Date"));
                    j.TimeFrom = cursor.getString(cursor.getColumnIndex("TimeFrom"));
                    j.TimeTo = cursor.getString(cursor.getColumnIndex("TimeTo"));
                    j.IsInAgenda = cursor.getInt(cursor.getColumnIndex("IsInAgenda"));
                    j.PresAuth_CI_name = cursor.getString(cursor.getColumnIndex("PresAuth_CI_name"));
                    j.Hall = cursor.getString(cursor.getColumnIndex("Hall"));

                    j.FBIsDevice = cursor.getInt(cursor.getColumnIndex("FBIsDevice"));
                    j.FBIsWeb = cursor.getInt(cursor.getColumnIndex("FBIsWeb"));
                    j.FBRate = cursor.getString(cursor.getColumnIndex("FBRate"));
                    j.FBComment = cursor.getString(cursor.getColumnIndex("FBComment"));

                    j.Username = cursor.getString(cursor.getColumnIndex("Username"));

                    // The returned order_by can be passed back as orderAutoId to move one step
                    // forward in the list that getAbstracts numbered.
                    j.order_by = cursor.getInt(cursor.getColumnIndex("order_by"));
                    j.Level = cursor.getString(cursor.getColumnIndex("Level"));

                    j.CanDelete = cursor.getInt(cursor.getColumnIndex("CanDelete"));


                } while (cursor.moveToNext());

            }
            cursor.close();
            DatabaseManager.getInstance().closeDatabase();
        } catch (Exception ex) {
            Log.e("LOG", ex.getMessage());
        }
        // On a failed query, the Abstract is returned with whatever fields were filled before the
        // failure.
        return j;

    }

    /**
     * Finds an abstract by exact AbsNo. It fills fewer fields than getAbstract: no order_by,
     * Level, Username or CanDelete. The result is never null, and it stays empty when nothing
     * matches; if several rows share the AbsNo, the last one read wins.
     */
    public Abstract getAbstractByAbsNo(String AbsNo) {
        Abstract j = new Abstract();

        try {

            SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
            Cursor cursor = db.rawQuery("SELECT AutoId,Id,SNo,Title,NameInGrid,Authors,Judges,FBId, FBRate, FBComment, FBPoor,FBAvg,FBGood,Notes," +
                            "Type,PType,No,Category," +
                            "Synopsis,date(date) as Date,strftime('%m', date) as m1,strftime('%d', date) as d1,strftime('%Y', date) as y1," +
                            "IsInAgenda," +
                            "CanDelete,PresAuth_CI_name," +
                            "Username,strftime('%H:%M',TimeFrom) as TimeFrom,strftime('%H:%M',TimeTo) as TimeTo,Hall,SelectionType, FBIsDevice, FBIsWeb FROM EAbsMobile " +
                            "WHERE AbsNo = ?"
                    , new String[]{AbsNo});
            if (cursor.moveToFirst()) {
                do {

                    j.AutoId = cursor.getInt(cursor.getColumnIndex("AutoId"));
                    j.Id = cursor.getInt(cursor.getColumnIndex("Id"));
                    j.SNo = cursor.getInt(cursor.getColumnIndex("SNo"));
                    j.Title = cursor.getString(cursor.getColumnIndex("Title"));
                    j.NameInGrid = cursor.getString(cursor.getColumnIndex("NameInGrid"));
                    j.Authors = cursor.getString(cursor.getColumnIndex("Authors"));
                    j.Judges = cursor.getString(cursor.getColumnIndex("Judges"));

                    j.Type = cursor.getString(cursor.getColumnIndex("Type"));
                    j.PType = cursor.getString(cursor.getColumnIndex("PType"));

                    j.No = cursor.getInt(cursor.getColumnIndex("No"));
                    j.Category = cursor.getString(cursor.getColumnIndex("Category"));
                    j.Synopsis = cursor.getString(cursor.getColumnIndex("Synopsis"));
                    j.Date = cursor.getString(cursor.getColumnIndex("Date"));
                    j.TimeFrom = cursor.getString(cursor.getColumnIndex("TimeFrom"));
                    j.TimeTo = cursor.getString(cursor.getColumnIndex("TimeTo"));
                    j.IsInAgenda = cursor.getInt(cursor.getColumnIndex("IsInAgenda"));
                    j.PresAuth_CI_name = cursor.getString(cursor.getColumnIndex("PresAuth_CI_name"));
                    j.Hall = cursor.getString(cursor.getColumnIndex("Hall"));

                    j.FBIsDevice = cursor.getInt(cursor.getColumnIndex("FBIsDevice"));
                    j.FBIsWeb = cursor.getInt(cursor.getColumnIndex("FBIsWeb"));
                    j.FBRate = cursor.getString(cursor.getColumnIndex("FBRate"));
                    j.FBComment = cursor.getString(cursor.getColumnIndex("FBComment"));

                } while (cursor.moveToNext());

            }
            cursor.close();
            DatabaseManager.getInstance().closeDatabase();
        } catch (Exception ex) {
            Log.e("LOG", ex.getMessage());
        }
        return j;

    }

    /**
     * This steps one position through order_by, starting from the position passed in orderBy,
     * joined with the marks table for the given type. Direction 1 moves to the next higher
     * order_by and 0 to the next lower. IC with 1, and any other type or direction, use the
     * default IC-forward query. It returns null when there is no neighbour, unlike getAbstract.
     */
    public Abstract changeAbstract(String type, Integer orderBy, Integer direction) {
        // Stays null unless a row is found, so the caller receives null both at the ends of the
        // order and after an exception.
        Abstract j = null;
        try {
            // The IN subquery picks the same order_by values as a plain "order_by > ?", so this
            // returns the nearest higher position. The INNER JOIN with icmarks skips abstracts
            // that have no marks row. From position 2, if position 3 has no icmarks row, the step
            // lands on 4.
            String query = "SELECT  eabs.order_by,eabs.Id, eabs.Type, eabs.No, eabs.Title, eabs.Synopsis, eabs.Category, eabs.Resume, eabs.PresType, eabs.Level, eabs.Authors, ic.MID, ic.M1, ic.M2, ic.M3, ic.M4, ic.Comments, ic.ToSync,eabs.order_by " +
                    "FROM EAbsMobile eabs INNER JOIN icmarks ic ON eabs.Id = ic.ICID " +
                    "WHERE eabs.order_by IN ( SELECT eabs.order_by FROM EAbsMobile eabs WHERE eabs.order_by > ?  ORDER BY eabs.order_by ) " +
                    "ORDER BY eabs.order_by  LIMIT 1";

            if (type.equals("IC") && direction == 0) {
                // Backward steps invert the comparison and sort DESC, so LIMIT 1 returns the
                // nearest lower position that has a marks row.
                query = "SELECT  eabs.order_by,eabs.Id, eabs.Type, eabs.No, eabs.Title, eabs.Synopsis, eabs.Category, eabs.Resume, eabs.PresType, eabs.Level, eabs.Authors, ic.MID, ic.M1, ic.M2, ic.M3, ic.M4, ic.Comments, ic.ToSync,eabs.order_by " +
                        "FROM EAbsMobile eabs INNER JOIN icmarks ic ON eabs.Id = ic.ICID " +
                        "WHERE eabs.order_by IN ( SELECT eabs.order_by FROM EAbsMobile eabs WHERE eabs.order_by < ?   ORDER BY eabs.order_by  )   ORDER BY eabs.order_by DESC LIMIT 1";
            } else if (type.equals("FP") && direction == 1) {
                // fpmarks is joined by FPID and has no M3 or M4 columns, so the FP queries select
                // only M1 and M2.
                query = "SELECT  eabs.order_by,eabs.Id, eabs.Type, eabs.No, eabs.Title, eabs.Synopsis, eabs.Category, eabs.Resume, eabs.PresType, eabs.Level, eabs.Authors, fp.MID, fp.M1, fp.M2, fp.Comments, fp.ToSync,eabs.order_by  " +
                        "FROM EAbsMobile eabs INNER JOIN fpmarks fp ON eabs.Id = fp.FPID WHERE eabs.order_by IN ( SELECT eabs.order_by FROM EAbsMobile eabs WHERE eabs.order_by > ?  ORDER BY eabs.order_by)    ORDER BY eabs.order_by  LIMIT 1";
            } else if (type.equals("FP") && direction == 0) {
                query = "SELECT  eabs.order_by,eabs.Id, eabs.Type, eabs.No, eabs.Title, eabs.Synopsis, eabs.Category, eabs.Resume, eabs.PresType, eabs.Level, eabs.Authors, fp.MID, fp.M1, fp.M2, fp.Comments, fp.ToSync,eabs.order_by  " +
                        "FROM EAbsMobile eabs INNER JOIN fpmarks fp ON eabs.Id = fp.FPID WHERE eabs.order_by IN ( SELECT eabs.order_by FROM EAbsMobile eabs WHERE eabs.order_by < ?   ORDER BY eabs.order_by  )   ORDER BY eabs.order_by DESC LIMIT 1";
            } else if (type.equals("VT") && direction == 1) {
                // vtmarks is joined by VTID and adds M3, M4 and M5 to the columns selected.
                query = "SELECT  eabs.order_by,eabs.Id, eabs.Type, eabs.No, eabs.Title, eabs.Synopsis, eabs.Category, eabs.Resume, eabs.PresType, eabs.Level, eabs.Authors, vt.MID, vt.M1, vt.M2, vt.M3, vt.M4, vt.M5, vt.Comments, vt.ToSync,eabs.order_by  " +
                        "FROM EAbsMobile eabs INNER JOIN vtmarks vt ON eabs.Id = vt.VTID WHERE eabs.order_by IN ( SELECT eabs.order_by FROM EAbsMobile eabs WHERE eabs.order_by > ?  ORDER BY eabs.order_by)    ORDER BY eabs.order_by  LIMIT 1";
            } else if (type.equals("VT") && direction == 0) {
                query = "SELECT  eabs.order_by,eabs.Id, eabs.Type, eabs.No, eabs.Title, eabs.Synopsis, eabs.Category, eabs.Resume, eabs.PresType, eabs.Level, eabs.Authors, vt.MID, vt.M1, vt.M2, vt.M3, vt.M4, vt.M5, vt.Comments, vt.ToSync,eabs.order_by  " +
                        "FROM EAbsMobile eabs INNER JOIN vtmarks vt ON eabs.Id = vt.VTID WHERE eabs.order_by IN ( SELECT eabs.order_by FROM EAbsMobile eabs WHERE eabs.order_by < ?   ORDER BY eabs.order_by  )   ORDER BY eabs.order_by DESC LIMIT 1";
            }

            SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
            Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(orderBy)});

            if (cursor.moveToFirst()) {
                j = new Abstract();
                do {
                    // The position goes into OrderBy, not the order_by field that getAbstract
                    // fills.
                    j.OrderBy = cursor.getInt(cursor.getColumnIndex("order_by"));

                    j.Id = cursor.getInt(cursor.getColumnIndex("Id"));

                    j.Type = cursor.getString(cursor.getColumnIndex("Type"));

                    j.No = cursor.getInt(cursor.getColumnIndex("No"));

                    j.Title = cursor.getString(cursor.getColumnIndex("Title"));

                    j.Synopsis = cursor.getString(cursor.getColumnIndex("Synopsis"));

                    j.Category = cursor.getString(cursor.getColumnIndex("Category"));

                    j.Resume = cursor.getString(cursor.getColumnIndex("Resume"));

                    j.PresType = cursor.getString(cursor.getColumnIndex("PresType"));

                    j.Level = cursor.getString(cursor.getColumnIndex("Level"));

                    j.Authors = cursor.getString(cursor.getColumnIndex("Authors"));

                    j.Comments = cursor.getString(cursor.getColumnIndex("Comments"));


                    j.MID = cursor.getInt(cursor.getColumnIndex("MID"));

                    // Marks stored as NULL are skipped, so the Abstract's field keeps the value it
                    // had when the object was created.
                    if (!cursor.isNull(cursor.getColumnIndex("M1")))
                        j.M1 = cursor.getInt(cursor.getColumnIndex("M1"));

                    if (!cursor.isNull(cursor.getColumnIndex("M2")))
                        j.M2 = cursor.getInt(cursor.getColumnIndex("M2"));

                    // M3 and M4 are read only for IC and VT. The FP query does not select them, so
                    // getColumnIndex would return -1. A type other than IC, FP or VT runs the
                    // default icmarks query but also skips these columns.
                    if (type.equals("IC") || type.equals("VT")) {
                        if (!cursor.isNull(cursor.getColumnIndex("M3")))
                            j.M3 = cursor.getInt(cursor.getColumnIndex("M3"));

                        if (!cursor.isNull(cursor.getColumnIndex("M4")))
                            j.M4 = cursor.getInt(cursor.getColumnIndex("M4"));
                    }

                    // Only the vtmarks queries select M5.
                    if (type.equals("VT")) {
                        if (!cursor.isNull(cursor.getColumnIndex("M5")))
                            j.M5 = cursor.getInt(cursor.getColumnIndex("M5"));
                    }

                    // ToSync is copied as stored; saveMark sets it to 1 when a mark is saved
                    // locally.
                    j.ToSync = cursor.getInt(cursor.getColumnIndex("ToSync"));

                } while (cursor.moveToNext());

            }
            cursor.close();
            DatabaseManager.getInstance().closeDatabase();

        } catch (Exception ex) {}

        return j;


    }


    /**
     * Counts the rows of Queries by walking the cursor, which gives the same number as getCount
     * logged just before. If the query throws, for example because the table does not exist yet,
     * it returns 0.
     */
    public Integer getTempCount() {
        Integer result = 0;

        try {
            SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
            Cursor cursor = db.rawQuery("select * from Queries", null);
            Log.i("LOG-Query", String.valueOf(cursor.getCount()));
            if (cursor.moveToFirst()) {
                do {
                    result++;
                } while (cursor.moveToNext());
            }
            cursor.close();
            DatabaseManager.getInstance().closeDatabase();
        } catch (Exception ex) {

        }

        Log.i("LOGCount", result.toString());
        return result;
    }

    /**
     * Reads a whole asset into a byte array sized by available() and decodes it as UTF-8. Any
     * IOException is printed and gives null instead of a string.
     */
    private String loadJSONFromAsset(String file) {
        String json = null;
        try {

            InputStream is = ctx.getAssets().open(file);

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");


        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;

    }

    /**
     * Delegates to Helper.stringToDate through a new Helper each time, using the format pattern
     * given.
     */
    private Date stringToDate(String dateStr, String format) {
        Helper helper = new Helper();
        return helper.stringToDate(dateStr, format);
    }

    /**
     * Builds the statement with both ints inlined. addToAgenda(42, 0) gives IsInAgenda 0, IsWeb
     * NULL and IsDevice -1 for AutoId 42. Only status 1 sets IsDevice to 1. The IsInAgenda = -1
     * rows picked up by getAbstracts' showOther come from this method.
     */
    public void addToAgenda(int id, int agendaStatus) {

        String query = "UPDATE EAbsMobile SET IsInAgenda = " + agendaStatus + ", IsWeb = NULL, IsDevice = " + (agendaStatus != 1 ? -1 : 1) + " WHERE AutoId = " + id;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            db.execSQL(query);
            DatabaseManager.getInstance().closeDatabase();
        } catch (Exception ex) {
        }

    }

    /**
     * Replaces the local agenda with the server's list. First every row is cleared, then each
     * (Type, Id) pair in the JSON array is marked. Both steps share one transaction, so a bad
     * payload rolls back to the previous agenda. An empty array leaves every row cleared.
     */
    public void updateAgendas(String jsonIds) {
        String query_sub = "UPDATE EAbsMobile SET [IsInAgenda]=1, [IsWeb] = 1, [IsDevice] = 1, [CanDelete] = ? WHERE [Type]=? AND [Id]=? ";
        String query_clear = "UPDATE EAbsMobile SET IsInAgenda = 0, IsWeb = 0, IsDevice = 0, CanDelete = 1";
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        db.beginTransactionNonExclusive();
        try {
            // The clear sets CanDelete to 1 on every row. The marking step then overwrites
            // CanDelete only for the listed rows.
            db.execSQL(query_clear);
            SQLiteStatement sql = db.compileStatement(query_sub);

            JSONArray jsonArray = new JSONArray(jsonIds);

            int len = jsonArray.length();
            JSONObject jsonObject = null;
            for (int i = 0; i < len; i++) {
                jsonObject = jsonArray.getJSONObject(i);

                // Each element needs CanDelete, Type and Id, and a missing key throws a
                // JSONException, which rolls back the whole batch. A pair that matches no row
                // changes nothing.
                sql.bindString(1, jsonObject.getString("CanDelete"));
                sql.bindString(2, jsonObject.getString("Type"));
                sql.bindString(3, jsonObject.getString("Id"));


                sql.execute();
                sql.clearBindings();
                Log.i("LOG", "Agenda");
            }
            // The transaction is committed and ended here, so the SortBy update below runs outside
            // it. The inTransaction check in finally then avoids ending it a second time.
            db.setTransactionSuccessful();
            db.endTransaction();

            // Reached only when the agenda batch committed; it sets SortBy to 0 on rows whose Hall
            // is NULL.
            db.execSQL("UPDATE EAbsMobile SET [SortBy] = 0 WHERE [Hall] IS NULL");
        } catch (Exception ex) {
            Log.i("LOG", ex.getMessage());
        } finally {
            if (db.inTransaction()) db.endTransaction();
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * Reads, per abstract Type, the highest UpdateCount and the highest Id into MyApplication's
     * sync fields. The two maxima are taken separately. IC rows with UpdateCount 3 and 7 and Ids
     * 10 and 12 give syncICCount 7 and syncICId 12, even when 7 and 12 belong to different rows.
     */
    public void getAbstractSyncInit() {
        String queryAbstractRef = "SELECT MAX(UpdateCount) as 'Cnt',MAX(Id) 'Id',[Type] as 'AbsType' FROM EAbsMobile GROUP BY [Type]";
        try {
            SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
            Cursor cursor = db.rawQuery(queryAbstractRef, null);


            if (cursor.moveToFirst()) {
                do {
                    // Only IC, FP, VT, GP, KA and KAIC are recognised. Rows of other Types are
                    // ignored, and a Type with no rows leaves its fields unchanged.
                    if (cursor.getString(cursor.getColumnIndex("AbsType")).equals("IC")) {
                        MyApplication.syncICCount = cursor.getInt(cursor.getColumnIndex("Cnt"));
                        MyApplication.syncICId = cursor.getInt(cursor.getColumnIndex("Id"));
                    }
                    else if (cursor.getString(cursor.getColumnIndex("AbsType")).equals("FP")) {
                        MyApplication.syncFPCount = cursor.getInt(cursor.getColumnIndex("Cnt"));
                        MyApplication.syncFPId = cursor.getInt(cursor.getColumnIndex("Id"));

                    }
                    else if (cursor.getString(cursor.getColumnIndex("AbsType")).equals("VT")) {
                        MyApplication.syncVTCount = cursor.getInt(cursor.getColumnIndex("Cnt"));
                        MyApplication.syncVTId = cursor.getInt(cursor.getColumnIndex("Id"));

                    }
                    else if (cursor.getString(cursor.getColumnIndex("AbsType")).equals("GP")) {
                        MyApplication.syncGPCount = cursor.getInt(cursor.getColumnIndex("Cnt"));
                        MyApplication.syncGPId = cursor.getInt(cursor.getColumnIndex("Id"));

                    }
                    else if (cursor.getString(cursor.getColumnIndex("AbsType")).equals("KA")) {
                        MyApplication.syncKACount = cursor.getInt(cursor.getColumnIndex("Cnt"));
                        MyApplication.syncKAId = cursor.getInt(cursor.getColumnIndex("Id"));

                    }
                    else if (cursor.getString(cursor.getColumnIndex("AbsType")).equals("KAIC")) {
                        MyApplication.syncKAICCount = cursor.getInt(cursor.getColumnIndex("Cnt"));
                        MyApplication.syncKAICId = cursor.getInt(cursor.getColumnIndex("Id"));

                    }

                } while (cursor.moveToNext());
            }
            cursor.close();
            DatabaseManager.getInstance().closeDatabase();
        } catch (Exception ex) {}
    }



    /**
     * Saves a local rating and comment for one row. It sets FBIsDevice to 1 and FBIsWeb to NULL,
     * which marks the feedback as not yet on the server. A null Rating or Notes makes bindString
     * throw, and the exception is swallowed, so the row is left unchanged.
     */
    public void saveFeedback(int AutoId, String Rating, String Notes) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            SQLiteStatement sql = db.compileStatement("UPDATE EAbsMobile SET FBRate = ?, FBComment = ?, FBIsDevice = 1, FBIsWeb = null WHERE AutoId = ?");
            sql.bindString(1, Rating);
            sql.bindString(2, Notes);
            sql.bindLong(3, AutoId);
            sql.executeUpdateDelete();
        } catch (Exception ex) {
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * Writes server feedback in one transaction and sets FBIsWeb and FBIsDevice to 1. The JSON
     * keys map as Rating to FBRate, Suggestion to FBComment, Notes to Notes, AbsId to Id and
     * AbsType to Type. A failing element leaves the transaction unmarked, so endTransaction rolls
     * back the whole array.
     */
    public void updateFeedbacks(String jsonIds) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        db.beginTransactionNonExclusive();
        try {
            SQLiteStatement sql = db.compileStatement("UPDATE EAbsMobile SET [FBRate]=?, [FBComment]=?, [Notes]=?, [FBIsWeb] = 1, [FBIsDevice] = 1 WHERE [Id]=? AND [Type] = ?");

            JSONArray jsonArray = new JSONArray(jsonIds);

            int len = jsonArray.length();
            JSONObject jsonObject = null;
            for (int i = 0; i < len; i++) {
                jsonObject = jsonArray.getJSONObject(i);

                sql.bindString(1, jsonObject.getString("Rating"));
                sql.bindString(2, jsonObject.getString("Suggestion"));
                sql.bindString(3, jsonObject.getString("Notes"));
                sql.bindString(4, jsonObject.getString("AbsId"));
                sql.bindString(5, jsonObject.getString("AbsType"));

                sql.execute();
                sql.clearBindings();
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
     * Applies a server change list in one transaction. Elements whose Operation is "I" are
     * inserted and every other element updates the row with the same Id and Type. An update that
     * matches no row inserts nothing. Any failure rolls back the whole array.
     */
    public void updateAbstracts(String jsonIds) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        db.beginTransactionNonExclusive();
        try {
            // Takes 28 parameters: 26 SET values in the order listed, then Id and Type for the
            // WHERE. No is not among them, so an update never changes No.
            SQLiteStatement updateAbstract = db.compileStatement("UPDATE EAbsMobile SET [Title]=?, [Synopsis]=?, [CatId]=?, [SelectionType]=?, [SNo]=?, [Top100EP]=?, [Top20EP]=?, [UserId]=?, [PresAuth_CI]=?, [Date]=?, [TimeFrom]=?, [TimeTo]=?, [Hall]=?, [Authors]=?,[Username]=?,[PresAuth_CI_name]=?,[AbsNo]=?,[Category]=?,[UpdateCount]=?,[IsWithHeld]=?, [Judges]=?, [PType]=?, [NameInGrid]=?, [IsPhysicalPoster] = ?,[parent_category] = ?, [parent_category_id]=? WHERE [Id]=? AND [Type] = ?");
            // Takes 29 parameters and, unlike the update, also sets No. All values are bound as
            // text, as org.json's getString returns them; a JSON null arrives as the text "null".
            SQLiteStatement newAbstract = db.compileStatement("INSERT INTO EAbsMobile ([Id], [Type], [No], [Title], [Synopsis], [CatId], [SelectionType], [SNo], [Top100EP], [Top20EP], [UserId], [PresAuth_CI], [Date], [TimeFrom], [TimeTo], [Hall], [Authors],[Username],[PresAuth_CI_name],[AbsNo],[Category],[Judges],[PType],[NameInGrid],[UpdateCount],[IsPhysicalPoster],[parent_category],[parent_category_id],[IsWithHeld]) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");

            JSONArray jsonArray = new JSONArray(jsonIds);

            int len = jsonArray.length();
            JSONObject jsonObject = null;
            for (int i = 0; i < len; i++) {
                jsonObject = jsonArray.getJSONObject(i);

                if (jsonObject.getString("Operation").equals("I")) {
                    newAbstract.bindString(1, jsonObject.getString("Id"));
                    newAbstract.bindString(2, jsonObject.getString("Type"));
                    newAbstract.bindString(3, jsonObject.getString("No"));
                    newAbstract.bindString(4, jsonObject.getString("Title"));
                    newAbstract.bindString(5, jsonObject.getString("Synopsis"));
                    newAbstract.bindString(6, jsonObject.getString("CatId"));
                    newAbstract.bindString(7, jsonObject.getString("SelectionType"));
                    newAbstract.bindString(8, jsonObject.getString("SNo"));
                    newAbstract.bindString(9, jsonObject.getString("Top100EP"));
                    newAbstract.bindString(10, jsonObject.getString("Top20EP"));
                    newAbstract.bindString(11, jsonObject.getString("UserId"));
                    newAbstract.bindString(12, jsonObject.getString("PresAuth_CI"));
                    newAbstract.bindString(13, jsonObject.getString("Date"));
                    newAbstract.bindString(14, jsonObject.getString("TimeFrom"));
                    newAbstract.bindString(15, jsonObject.getString("TimeTo"));
                    newAbstract.bindString(16, jsonObject.getString("Hall"));
                    newAbstract.bindString(17, jsonObject.getString("Authors"));
                    newAbstract.bindString(18, jsonObject.getString("Username"));
                    newAbstract.bindString(19, jsonObject.getString("PresAuth_CI_name"));
                    newAbstract.bindString(20, jsonObject.getString("AbsNo"));
                    newAbstract.bindString(21, jsonObject.getString("Category"));
                    newAbstract.bindString(22, jsonObject.getString("Judges"));
                    newAbstract.bindString(23, jsonObject.getString("PType"));
                    newAbstract.bindString(24, jsonObject.getString("NameInGrid"));
                    newAbstract.bindString(25, jsonObject.getString("UpdateCount"));
                    newAbstract.bindString(26, jsonObject.getString("IsPhysicalPoster"));
                    newAbstract.bindString(27, jsonObject.getString("parent_category"));
                    newAbstract.bindString(28, jsonObject.getString("parent_category_id"));
                    newAbstract.bindString(29, jsonObject.getString("IsWithHeld"));

                    newAbstract.execute();
                    newAbstract.clearBindings();
                } else {
                    updateAbstract.bindString(1, jsonObject.getString("Title"));
                    updateAbstract.bindString(2, jsonObject.getString("Synopsis"));
                    updateAbstract.bindString(3, jsonObject.getString("CatId"));
                    updateAbstract.bindString(4, jsonObject.getString("SelectionType"));
                    updateAbstract.bindString(5, jsonObject.getString("SNo"));
                    updateAbstract.bindString(6, jsonObject.getString("Top100EP"));
                    updateAbstract.bindString(7, jsonObject.getString("Top20EP"));
                    updateAbstract.bindString(8, jsonObject.getString("UserId"));
                    updateAbstract.bindString(9, jsonObject.getString("PresAuth_CI"));
                    updateAbstract.bindString(10, jsonObject.getString("Date"));
                    updateAbstract.bindString(11, jsonObject.getString("TimeFrom"));
                    updateAbstract.bindString(12, jsonObject.getString("TimeTo"));
                    updateAbstract.bindString(13, jsonObject.getString("Hall"));
                    updateAbstract.bindString(14, jsonObject.getString("Authors"));
                    updateAbstract.bindString(15, jsonObject.getString("Username"));
                    updateAbstract.bindString(16, jsonObject.getString("PresAuth_CI_name"));
                    updateAbstract.bindString(17, jsonObject.getString("AbsNo"));
                    updateAbstract.bindString(18, jsonObject.getString("Category"));
                    // The UpdateCount stored here is what getAbstractSyncInit later reads back as
                    // the per-Type maximum.
                    updateAbstract.bindString(19, jsonObject.getString("UpdateCount"));
                    updateAbstract.bindString(20, jsonObject.getString("IsWithHeld"));
                    updateAbstract.bindString(21, jsonObject.getString("Judges"));
                    updateAbstract.bindString(22, jsonObject.getString("PType"));
                    updateAbstract.bindString(23, jsonObject.getString("NameInGrid"));
                    updateAbstract.bindString(24, jsonObject.getString("IsPhysicalPoster"));
                    updateAbstract.bindString(25, jsonObject.getString("parent_category"));
                    updateAbstract.bindString(26, jsonObject.getString("parent_category_id"));
                    updateAbstract.bindString(27, jsonObject.getString("Id"));
                    updateAbstract.bindString(28, jsonObject.getString("Type"));

                    updateAbstract.execute();
                    updateAbstract.clearBindings();
                }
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
     * Returns "Any" followed by the distinct non-null halls in sorted order, the list whose
     * entries searchAbstract takes as hall_wise. The text checks for 'NULL' and 'null' exclude
     * placeholders such as the "null" that getString produces for a JSON null in updateAbstracts.
     */
    public ArrayList getHalls() {
        ArrayList<String> halls = new ArrayList<>();


        try {
            SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

            Cursor cursor = db.rawQuery("SELECT distinct Hall FROM EAbsMobile WHERE Hall IS NOT NULL AND Hall !='NULL' AND Hall !='null' ORDER BY Hall", new String[]{});

            // "Any" is added only after the query has been compiled, so a query failure returns an
            // empty list rather than one holding only "Any".
            halls.add("Any");

            if (cursor.moveToFirst()) {
                do {
                    if (cursor.getString(cursor.getColumnIndex("Hall")) != null)
                        halls.add(cursor.getString(cursor.getColumnIndex("Hall")));
                } while (cursor.moveToNext());
            }
            cursor.close();
            DatabaseManager.getInstance().closeDatabase();
        } catch (Exception ex) {
            Log.e("LOG", ex.getMessage());
        }
        return halls;
    }

    /**
     * Returns "Any" followed by the distinct stored Date values, sorted as text. These are the
     * strings searchAbstract compares with date(Date).
     */
    public ArrayList getDates() {
        ArrayList<String> dates = new ArrayList<>();


        try {
            SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

            Cursor cursor = db.rawQuery("SELECT distinct Date as Date FROM EAbsMobile WHERE Date IS NOT NULL AND Date !='NULL' ORDER BY Date", new String[]{});

            dates.add("Any");

            if (cursor.moveToFirst()) {
                do {
                    if (cursor.getString(cursor.getColumnIndex("Date")) != null)
                        dates.add(cursor.getString(cursor.getColumnIndex("Date")));
                } while (cursor.moveToNext());
            }
            cursor.close();
            DatabaseManager.getInstance().closeDatabase();
        } catch (Exception ex) {
            Log.e("LOG", ex.getMessage());
        }
        return dates;
    }

    /**
     * Lists the category names in the order of their names. DISTINCT applies to the (id, name)
     * pair, so one name with two ids appears twice. getInt returns a primitive, so idCat is never
     * null, and a NULL id read through SQLite comes back as 0 and is dropped by the > 0 test.
     */
    public ArrayList getCategories() {
        ArrayList<String> cat = new ArrayList<>();

        try {
            SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

            Cursor cursor = db.rawQuery("SELECT distinct parent_category_id, parent_category FROM EAbsMobile  ORDER BY parent_category", new String[]{});

            cat.add("Any");

            if (cursor.moveToFirst()) {
                do {
                    Integer idCat = cursor.getInt(cursor.getColumnIndex("parent_category_id"));

                    if (idCat != null && idCat > 0) {
                        cat.add(cursor.getString(cursor.getColumnIndex("parent_category")));
                    }

                } while (cursor.moveToNext());
            }
            cursor.close();
            DatabaseManager.getInstance().closeDatabase();
        } catch (Exception ex) {
            Log.e("LOG", ex.getMessage());
        }
        return cat;
    }

    /**
     * Counts the rows that carry a position from setOrderBy. Rows set to NULL or 0 by the resets
     * are excluded, and the count is 0 when the query fails.
     */
    public int  getOrderCount() {
        int cnt = 0;


        try {
            SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
            Cursor cursor = db.rawQuery("SELECT count(*) as count FROM EAbsMobile WHERE order_by > 0", new String[]{});
            if (cursor.moveToFirst()) {
                do {
                    cnt = cursor.getInt(cursor.getColumnIndex("count"));
                } while (cursor.moveToNext());
            }
            cursor.close();
            DatabaseManager.getInstance().closeDatabase();
        } catch (Exception ex) {
            Log.e("LOG", ex.getMessage());
        }
        return cnt;
    }

    /**
     * Performs the same clear that starts updateAgendas, but on its own without a transaction.
     * Every row leaves the agenda and is marked deletable.
     */
    public void clearAgendas() {
        String query_clear = "UPDATE EAbsMobile SET IsInAgenda = 0, IsWeb = 0, IsDevice = 0, CanDelete = 1";

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            db.execSQL(query_clear);
            DatabaseManager.getInstance().closeDatabase();
        } catch (Exception e) {
            Log.i("LOG", e.getMessage());
        }
    }

    /**
     * Clears every feedback field, including the FBIsWeb and FBIsDevice flags, on every row.
     */
    public void clearFeedback() {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            db.execSQL("UPDATE EAbsMobile SET [FBRate]=NULL, [FBComment]=NULL, [Notes]=NULL, [FBIsWeb] = NULL, [FBIsDevice]=NULL");
            DatabaseManager.getInstance().closeDatabase();
        } catch (Exception e) {
            Log.i("LOG", e.getMessage());
        }
    }


    /**
     * IF NOT EXISTS lets this run before every write to Queries and before the list and sync reads;
     * an existing table keeps its rows.
     */
    public void createQueryTable() {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            // created_at is set by both insert paths. IsProcessing, IsAnonymous and IsReply take
            // their default of 0, because no insert in this class names them.
            String tblQuery = "CREATE TABLE IF NOT EXISTS Queries (AutoId INTEGER PRIMARY KEY AUTOINCREMENT, QueryId INT DEFAULT NULL,UserId INT DEFAULT NULL,UserName TEXT,Queries TEXT,AbsType TEXT,AbsId INT DEFAULT NULL,ReplyforId INT DEFAULT NULL,RepliedByUserId INT DEFAULT NULL,RepliedByUserName TEXT, IsProcessing INT DEFAULT 0, created_at TEXT, updated_at TEXT, IsAnonymous INT DEFAULT 0,IsReply INT DEFAULT 0)";
            db.execSQL(tblQuery);
            DatabaseManager.getInstance().closeDatabase();
        } catch (Exception e) {
            Log.i("LOG", e.getMessage());
        }
    }

    /**
     * Stores one query or reply written on the device. The table is ensured first, and every
     * nullable number is bound as SQL NULL. A null QueryId is what later puts the row into
     * getQueriesForSync. A null UserName, Query or AbsType makes bindString throw, and nothing is
     * inserted.
     */
    public void saveQuery(Integer QueryId, Integer UserId, String UserName, String Query, String AbsType, Integer AbsId, Integer ReplyforId, Integer RepliedByUserId, String RepliedByUserName) {
        createQueryTable();
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            SQLiteStatement sql = db.compileStatement("INSERT INTO Queries ([QueryId],[UserId],[UserName],[Queries],[AbsType],[AbsId],[ReplyforId],[RepliedByUserId],[RepliedByUserName],[created_at]) VALUES (?,?,?,?,?,?,?,?,?,?)");

            if(QueryId == null) {
                sql.bindNull(1);
            }
            else {
                sql.bindLong(1, QueryId);
            }
            if(UserId == null) {
                sql.bindNull(2);
            }
            else {
                sql.bindLong(2, UserId);
            }

            sql.bindString(3, UserName);
            sql.bindString(4, Query);
            sql.bindString(5, AbsType);

            if(AbsId == null) {
                sql.bindNull(6);
            }
            else {
                sql.bindLong(6, AbsId);
            }

            if(ReplyforId == null) {
                sql.bindNull(7);
            }
            else {
                sql.bindLong(7, ReplyforId);
            }

            if(RepliedByUserId == null) {
                sql.bindNull(8);
            }
            else {
                sql.bindLong(8, RepliedByUserId);
            }


            if(RepliedByUserName == null) {
                sql.bindNull(9);
            }
            else {
                sql.bindString(9, RepliedByUserName);
            }

            // The pattern yyyy-MM-dd HH:mm:ss sorts correctly as text, so getRepliesList can order
            // these rows by created_at descending without parsing it.
            sql.bindString(10, Helper.getDateTime("yyyy-MM-dd HH:mm:ss"));

            sql.executeUpdateDelete();

            getTempCount();
            DatabaseManager.getInstance().closeDatabase();
        } catch (Exception e) {
            Log.i("LOG", e.getMessage());
        }
    }

    /**
     * Replaces the whole Queries table with the server's list. The DELETE and the inserts share
     * one transaction, so a payload that fails to parse rolls back and the old rows, unsynced
     * local ones included, come back. On success every earlier row is gone, local ones too.
     */
    public void insertUsersQuery (String jsonIds) {
        createQueryTable();
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        db.beginTransactionNonExclusive();
        db.execSQL("DELETE FROM Queries");
        try {
            SQLiteStatement sql = db.compileStatement("INSERT INTO Queries ([QueryId],[UserId],[UserName],[Queries],[AbsType],[AbsId],[ReplyforId],[RepliedByUserId],[RepliedByUserName],[created_at]) VALUES (?,?,?,?,?,?,?,?,?,?)");

            JSONArray jsonArray = new JSONArray(jsonIds);

            int len = jsonArray.length();
            JSONObject jsonObject = null;

            for (int i = 0; i < len; i++) {
                jsonObject = jsonArray.getJSONObject(i);
                // Every field is bound as text, so a JSON null becomes the string "null" rather
                // than SQL NULL. getQueryList and getQuery test ReplyforId = 'null' for these
                // rows, and a "null" QueryId is not picked up by getQueriesForSync.
                sql.bindString(1, jsonObject.getString("QueryId"));
                sql.bindString(2, jsonObject.getString("UserId"));
                sql.bindString(3, jsonObject.getString("UserName"));
                sql.bindString(4, jsonObject.getString("Queries"));
                sql.bindString(5, jsonObject.getString("AbsType"));
                sql.bindString(6, jsonObject.getString("AbsId"));
                sql.bindString(7, jsonObject.getString("ReplyforId"));
                sql.bindString(8, jsonObject.getString("RepliedByUserId"));
                sql.bindString(9, jsonObject.getString("RepliedByUserName"));
                sql.bindString(10, jsonObject.getString("created_at"));

                sql.execute();
                sql.clearBindings();
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.i("LOG", e.getMessage());
        } finally {
            db.endTransaction();
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * Returns the rows that have never received a server QueryId, which in this class means rows
     * saved by saveQuery with a null QueryId. Their QueryId is read back as 0 by getInt, and the
     * other null ids are read the same way.
     */
    public ArrayList<Query> getQueriesForSync() {

        createQueryTable();
        ArrayList<Query> queries = new ArrayList<>();
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            String query_sub = "SELECT [QueryId],[UserId],[UserName],[Queries],[AbsType],[AbsId],[ReplyforId]," +
                    "[RepliedByUserId],[RepliedByUserName],[created_at] " +
                    "FROM Queries WHERE  QueryId is null  ORDER BY QueryId";
            Cursor cursor = db.rawQuery(query_sub, null);
            if (cursor.moveToFirst()) {
                do {
                    Query e = new Query();
                    e.QueryId = cursor.getInt(cursor.getColumnIndex("QueryId"));
                    e.UserId = cursor.getInt(cursor.getColumnIndex("UserId"));
                    e.UserName = cursor.getString(cursor.getColumnIndex("UserName"));
                    e.Queries = cursor.getString(cursor.getColumnIndex("Queries"));
                    e.AbsType = cursor.getString(cursor.getColumnIndex("AbsType"));
                    e.AbsId = cursor.getInt(cursor.getColumnIndex("AbsId"));
                    e.ReplyforId = cursor.getInt(cursor.getColumnIndex("ReplyforId"));
                    e.RepliedByUserId = cursor.getInt(cursor.getColumnIndex("RepliedByUserId"));
                    e.RepliedByUserName = cursor.getString(cursor.getColumnIndex("RepliedByUserName"));
                    e.created_at = cursor.getString(cursor.getColumnIndex("created_at"));

                    queries.add(e);

                } while (cursor.moveToNext());
            }
            cursor.close();
            DatabaseManager.getInstance().closeDatabase();
        } catch (Exception ex) {
            Log.i("LOG", ex.getMessage());
        }
        Log.i("LOG",String.valueOf(queries.size()));
        return queries;
    }

    /**
     * Lists top-level queries, meaning those whose ReplyforId is NULL, the text 'null' or 0,
     * together with the number and title of their abstract. The inner join drops any query whose
     * AbsId and AbsType match no EAbsMobile row. There is no ORDER BY, so the row order is left to
     * SQLite.
     */
    public ArrayList<Query> getQueryList() {

        createQueryTable();
        ArrayList<Query> queries = new ArrayList<>();
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            String query_sub = "select q.QueryId as 'QueryId', e.AbsNo as 'AbsNo',q.AbsId as 'AbsId',q.AbsType as 'AbsType', e.Title as 'Title',q.UserId as 'UserId', q.Username as 'UserName', q.Queries as 'Queries', q.created_at,q.ReplyforId from queries q inner join eabsmobile e on q.AbsId=e.Id and q.AbsType=e.Type where q.ReplyforId ='null' or q.ReplyforId is null or q.ReplyforId = 0";
            Cursor cursor = db.rawQuery(query_sub, null);
            if (cursor.moveToFirst()) {
                do {
                    Query e = new Query();
                    e.QueryId = cursor.getInt(cursor.getColumnIndex("QueryId"));

                    e.AbsType = cursor.getString(cursor.getColumnIndex("AbsType"));
                    e.AbsNo = cursor.getString(cursor.getColumnIndex("AbsNo"));
                    e.AbsId = cursor.getInt(cursor.getColumnIndex("AbsId"));
                    e.AbsTitle = cursor.getString(cursor.getColumnIndex("Title"));

                    e.UserId = cursor.getInt(cursor.getColumnIndex("UserId"));
                    e.UserName = cursor.getString(cursor.getColumnIndex("UserName"));
                    e.Queries = cursor.getString(cursor.getColumnIndex("Queries"));
                    e.created_at = cursor.getString(cursor.getColumnIndex("created_at"));

                    e.ReplyforId = cursor.getInt(cursor.getColumnIndex("ReplyforId"));

                    queries.add(e);

                } while (cursor.moveToNext());
            }
            cursor.close();
            DatabaseManager.getInstance().closeDatabase();
        } catch (Exception ex) {
            Log.i("LOG", ex.getMessage());
        }
        Log.i("LOG",String.valueOf(queries.size()));
        return queries;
    }

    /**
     * Loads one top-level query by QueryId with the same join and filter as getQueryList. It
     * returns a new, empty Query when the id is a reply or has no matching abstract.
     */
    public Query getQuery(Integer QueryId) {

        Query query = new Query();
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            String query_sub = "select q.QueryId as 'QueryId', e.AbsNo as 'AbsNo',q.AbsId as 'AbsId',q.AbsType as 'AbsType', e.Title as 'Title',q.UserId as 'UserId', q.Username as 'UserName', q.Queries as 'Queries', q.created_at,q.ReplyforId from queries q inner join eabsmobile e on q.AbsId=e.Id and q.AbsType=e.Type where  q.QueryId=? and (q.ReplyforId ='null' or q.ReplyforId is null or q.ReplyforId = 0)";
            Cursor cursor = db.rawQuery(query_sub, new String[]{String.valueOf(QueryId)});
            if (cursor.moveToFirst()) {
                do {
                    query.QueryId = cursor.getInt(cursor.getColumnIndex("QueryId"));

                    query.AbsType = cursor.getString(cursor.getColumnIndex("AbsType"));
                    query.AbsNo = cursor.getString(cursor.getColumnIndex("AbsNo"));
                    query.AbsId = cursor.getInt(cursor.getColumnIndex("AbsId"));
                    query.AbsTitle = cursor.getString(cursor.getColumnIndex("Title"));

                    query.UserId = cursor.getInt(cursor.getColumnIndex("UserId"));
                    query.UserName = cursor.getString(cursor.getColumnIndex("UserName"));
                    query.Queries = cursor.getString(cursor.getColumnIndex("Queries"));
                    query.created_at = cursor.getString(cursor.getColumnIndex("created_at"));

                    query.ReplyforId = cursor.getInt(cursor.getColumnIndex("ReplyforId"));

                } while (cursor.moveToNext());
            }
            cursor.close();
            DatabaseManager.getInstance().closeDatabase();
        } catch (Exception ex) {
            Log.i("LOG", ex.getMessage());
        }
        return query;
    }

    /**
     * Lists the replies to one query, newest first by created_at. The replier's id and name are
     * included, and the same join drops replies whose abstract is missing.
     */
    public ArrayList<Query> getRepliesList(Integer ReplyforId) {

        ArrayList<Query> queries = new ArrayList<>();
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            String query_sub = "select q.QueryId as 'QueryId', e.AbsNo as 'AbsNo',q.AbsId as 'AbsId',q.AbsType as 'AbsType', e.Title as 'Title',q.UserId as 'UserId', q.Username as 'UserName', q.Queries as 'Queries', q.created_at,q.ReplyforId,q.RepliedByUserId,q.RepliedByUserName from queries q inner join eabsmobile e on q.AbsId=e.Id and q.AbsType=e.Type where q.ReplyforId=? order by q.created_at desc";
            Cursor cursor = db.rawQuery(query_sub, new String[]{String.valueOf(ReplyforId)});
            if (cursor.moveToFirst()) {
                do {
                    Query e = new Query();
                    e.QueryId = cursor.getInt(cursor.getColumnIndex("QueryId"));

                    e.AbsType = cursor.getString(cursor.getColumnIndex("AbsType"));
                    e.AbsNo = cursor.getString(cursor.getColumnIndex("AbsNo"));
                    e.AbsId = cursor.getInt(cursor.getColumnIndex("AbsId"));
                    e.AbsTitle = cursor.getString(cursor.getColumnIndex("Title"));

                    e.UserId = cursor.getInt(cursor.getColumnIndex("UserId"));
                    e.UserName = cursor.getString(cursor.getColumnIndex("UserName"));
                    e.Queries = cursor.getString(cursor.getColumnIndex("Queries"));
                    e.created_at = cursor.getString(cursor.getColumnIndex("created_at"));

                    e.ReplyforId = cursor.getInt(cursor.getColumnIndex("ReplyforId"));

                    e.RepliedByUserId = cursor.getInt(cursor.getColumnIndex("RepliedByUserId"));
                    e.RepliedByUserName = cursor.getString(cursor.getColumnIndex("RepliedByUserName"));

                    queries.add(e);

                } while (cursor.moveToNext());
            }
            cursor.close();
            DatabaseManager.getInstance().closeDatabase();
        } catch (Exception ex) {
            Log.i("LOG", ex.getMessage());
        }
        Log.i("LOG",String.valueOf(queries.size()));
        return queries;
    }

    /**
     * Lists the distinct category pairs for one PType. They come back as Abstract objects with
     * only parent_category_id, parent_category and PType set. Those ids are the categoryId values
     * that getAbstracts filters on. String.valueOf turns a null pType into the text "null".
     */
    public ArrayList<Abstract> getSectionsForPtype(String pType) {
        ArrayList<Abstract> sections = new ArrayList<>();
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            String query_sub = "SELECT Distinct parent_category,parent_category_id,PType FROM EAbsMobile WHERE  PType =? ORDER BY parent_category";

            Cursor cursor = db.rawQuery(query_sub,  new String[]{String.valueOf(pType)});
            if (cursor.moveToFirst()) {
                do {
                    Abstract e = new Abstract();
                    e.parent_category_id = cursor.getInt(cursor.getColumnIndex("parent_category_id"));
                    e.parent_category = cursor.getString(cursor.getColumnIndex("parent_category"));
                    e.PType = cursor.getString(cursor.getColumnIndex("PType"));
                    sections.add(e);

                } while (cursor.moveToNext());
            }
            cursor.close();
            DatabaseManager.getInstance().closeDatabase();
        } catch (Exception ex) {
            Log.i("LOG", ex.getMessage());
        }
        Log.i("LOG",String.valueOf(sections.size()));
        return sections;
    }

    /**
     * IC and any other type write icmarks by ICID, FP writes fpmarks by FPID, and VT writes
     * vtmarks by VTID. The placeholder counts are 7 for IC, 8 for VT and 5 for FP. A null mark is
     * stored as SQL NULL. For a type other than IC, FP or VT nothing is bound, and unbound
     * parameters are NULL in SQLite, so no row matches.
     */
    public void saveMark(String type, Integer MID, Integer m1, Integer m2, Integer m3, Integer m4, Integer m5, String comment) {
        String updateQuery = "UPDATE icmarks SET M1 = ?, M2 = ?, M3 = ? , M4 = ?, Comments = ?, ToSync = 1, SyncOn = ?  WHERE ICID = ?";
        if (type.equals("FP")) {
            updateQuery = "UPDATE fpmarks SET M1 = ?, M2 = ?, Comments = ?, ToSync = 1, SyncOn = ?  WHERE FPID = ?";
        } else if (type.equals("VT")) {
            updateQuery = "UPDATE vtmarks SET M1 = ?, M2 = ?,M3 = ?,M4 = ?,M5 = ?, Comments = ?, ToSync = 1, SyncOn = ?  WHERE VTID = ?";
        }

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        db.beginTransactionNonExclusive();
        try {
            SQLiteStatement sql = db.compileStatement(updateQuery);
            if (type.equals("IC")) {
                DatabaseUtils.bindObjectToProgram(sql, 1, m1);
                DatabaseUtils.bindObjectToProgram(sql, 2, m2);
                DatabaseUtils.bindObjectToProgram(sql, 3, m3);
                DatabaseUtils.bindObjectToProgram(sql, 4, m4);
                sql.bindString(5, comment);
                // SyncOn records when the mark was saved, and ToSync is set to 1 by the statement
                // itself, so the row is flagged for upload.
                sql.bindString(6, new Helper().formattedFromDate(new Date()));
                sql.bindString(7, String.valueOf(MID));
            }
            else if (type.equals("FP")) {
                DatabaseUtils.bindObjectToProgram(sql, 1, m1);
                DatabaseUtils.bindObjectToProgram(sql, 2, m2);
                sql.bindString(3, comment);
                sql.bindString(4, new Helper().formattedFromDate(new Date()));
                sql.bindString(5, String.valueOf(MID));
            }
            else if (type.equals("VT")) {
                DatabaseUtils.bindObjectToProgram(sql, 1, m1);
                DatabaseUtils.bindObjectToProgram(sql, 2, m2);
                DatabaseUtils.bindObjectToProgram(sql, 3, m3);
                DatabaseUtils.bindObjectToProgram(sql, 4, m4);
                DatabaseUtils.bindObjectToProgram(sql, 5, m5);
                sql.bindString(6, comment);
                sql.bindString(7, new Helper().formattedFromDate(new Date()));
                sql.bindString(8, String.valueOf(MID));
            }

            // The transaction covers this single update. A failure leaves it without success, and
            // endTransaction rolls it back, while the exception itself is swallowed.
            sql.execute();
            sql.clearBindings();
            db.setTransactionSuccessful();

            // Cleared only after the mark was written, since an exception jumps past this line.
            MyApplication.lastSyncDesc = "";

        } catch (Exception ex) {
        } finally {
            db.endTransaction();
            DatabaseManager.getInstance().closeDatabase();
        }

    }


    /**
     * Always returns three entries, in the order IC, FP and VT, one for each marks table.
     */
    public ArrayList<EvaluationStatus> getEvaluationStatus() {
        ArrayList<EvaluationStatus> resultSet = new ArrayList<EvaluationStatus>();


        EvaluationStatus icStatus = getICEvaluationStatus("ic");
        resultSet.add(icStatus);
        EvaluationStatus fpStatus = getICEvaluationStatus("fp");
        resultSet.add(fpStatus);
        EvaluationStatus vtStatus = getICEvaluationStatus("vt");
        resultSet.add(vtStatus);

        return resultSet;
    }

    /**
     * Counts the marks rows for one type. The table name is built as type + "marks", so "ic" reads
     * icmarks. allocated is the count of MID values, and evaluated counts the rows whose M1 is not
     * NULL. evaluated is queried only when allocated is above 0. If the table is missing, the
     * exception is swallowed and a status is returned with abs_type unset and the counts left as
     * EvaluationStatus initialises them.
     */
    private EvaluationStatus getICEvaluationStatus(String type) {
        EvaluationStatus e = new EvaluationStatus();
        try {

            String tbl = "marks";


            String sql = "select count(MID) as 'cnt' from " + type + "" + tbl;
            SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
            Cursor cursor = db.rawQuery(sql, null);
            if (cursor.moveToFirst()) {
                do {
                    // abs_type is set inside the row loop, so it is filled only when the count
                    // query returned a row; "ic" is stored as "IC".
                    e.abs_type = type.toUpperCase();
                    e.allocated = cursor.getInt(0);
                } while (cursor.moveToNext());
            }
            cursor.close();

            if (e.allocated > 0) {
                sql = "select count(MID) as 'cnt' from " + type + "" + tbl + " WHERE M1 IS NOT NULL";
                cursor = db.rawQuery(sql, null);
                if (cursor.moveToFirst()) {
                    do {
                        e.evaluated = cursor.getInt(0);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
            DatabaseManager.getInstance().closeDatabase();
        } catch (Exception ex) {

        }
        return e;
    }
}
