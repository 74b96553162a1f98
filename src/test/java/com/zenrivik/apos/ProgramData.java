/*
 * Fills the app's bundled Database_v1 with nine abstract rows, built as JSON and fed through the
 * app's own parseAbstracts. It also gives the programme tests helpers to wait for a list's adapter
 * to change, tap a row, read row labels and reset MyApplication's search globals. load has to run
 * before any programme screen opens, because it also sets up DatabaseManager. The helpers cast
 * items to Abstract_v1 and read lblTitle views, so each fits only lists whose adapters hand out
 * those.
 */
package com.zenrivik.apos;

import static org.junit.Assert.assertNotSame;

import android.app.Application;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * A small programme (two days, halls A and B, sections Cataract and Retina) loaded into the bundled
 * database through the app's own Database_v1.parseAbstracts, and the list helpers the programme
 * tests share. The FP group "Cataract FP 1" holds 201 and 202; 601 is not accepted (status 1).
 */
final class ProgramData {

    /**
     * Holds only static helpers and is never instantiated.
     */
    private ProgramData() {
    }

    static Database_v1 load() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Database_v1 db = new Database_v1(app);
        // Readies the bundled database before any rows are parsed into it.
        db.checkDataBase();
        // A second Database_v1 on the same application is handed to DatabaseManager, so code that
        // goes through the manager sees the rows parsed through db.
        DatabaseManager.initializeInstance(new Database_v1(app));
        // The rows cover the types the screens filter on: IC, FP (grouped and ungrouped), FP with
        // selection 3 (301, which the sheets list as the e-poster), VT and GP. Cataract is parent
        // section 10 and Retina is 20.
        JSONArray rows = new JSONArray()
            .put(row(101, "IC", 1, "Phaco step by step", 10, "Cataract", "A", "2019-09-20 09:00:00", "2019-09-20 10:00:00", 0, null, 2,
                "Dr Rao", "Dr Iyer$|$Chennai*|*Dr Sen$|$Pune", "Four steps of phaco."))
            .put(row(102, "IC", 2, "Laser for retinal tears", 20, "Retina", "B", "2019-09-21 09:00:00", "2019-09-21 10:00:00", 0, null, 2,
                "Dr Das", "Dr Roy$|$Kochi", "When to laser."))
            .put(row(201, "FP", 5, "Toric lens outcomes", 10, "Cataract", "A", "2019-09-20 11:00:00", "2019-09-20 11:10:00", 2, "Cataract FP 1", 2,
                "Dr Nair", "Dr Paul$|$Goa", "Astigmatism after toric lenses."))
            .put(row(202, "FP", 6, "Multifocal lens glare", 10, "Cataract", "A", "2019-09-20 11:10:00", "2019-09-20 11:20:00", 2, "Cataract FP 1", 2,
                "Dr Menon", "Dr Paul$|$Goa", "Night glare."))
            .put(row(203, "FP", 7, "Macular hole closure", 20, "Retina", "B", "2019-09-21 11:00:00", "2019-09-21 11:10:00", 2, null, 2,
                "Dr Bose", "Dr Kar$|$Agra", "Closure rates."))
            .put(row(301, "FP", 9, "Keratoconus poster", 10, "Cataract", "B", "2019-09-21 14:00:00", "2019-09-21 14:10:00", 3, null, 2,
                "Dr Jain", "Dr Shah$|$Surat", "Corneal thickness."))
            .put(row(401, "VT", 3, "Vitrectomy video", 20, "Retina", "B", "2019-09-21 15:00:00", "2019-09-21 15:10:00", 0, null, 2,
                "Dr Video", "Dr Lal$|$Pune", "A video."))
            .put(row(501, "GP", 1, "Best of cataract", 10, "Cataract", "A", "2019-09-20 16:00:00", "2019-09-20 17:00:00", 0, null, 2,
                "Dr Chair", "Dr Judge$|$Delhi", "Award session."))
            .put(row(601, "IC", 3, "Withdrawn lens course", 10, "Cataract", "A", "2019-09-20 12:00:00", "2019-09-20 13:00:00", 0, null, 1,
                "Dr Gone", "Dr Gone$|$Nowhere", "Not accepted."));
        // parseAbstracts takes the whole array as one JSON string.
        db.parseAbstracts(rows.toString());
        return db;
    }

    /**
     * Keys the tests do not care about are set to JSON null, so every row carries the full key
     * set.
     */
    private static JSONObject row(int absId, String type, int no, String title, int catId, String cat, String hall,
            String start, String end, int selection, String nameInGrid, int status, String presenter, String authors,
            String synopsis) throws Exception {
        JSONObject o = new JSONObject();
        for (String key : new String[] {"comments", "created_at", "deleted_at", "evaluation_order_by", "is_already_published",
                "is_consider_hp", "is_in_india", "judges", "keynote_abs_id", "lab_research", "level", "m1", "m2", "m3", "m4", "m5",
                "mark_id", "mark_update_count", "marks_total", "misc1", "misc2", "order_by", "panel_discussion", "platform_id",
                "presentation_type", "presentation_type_id", "resume", "selection_type", "sno", "submitted_at", "sync_at",
                "update_count", "user_id", "user_name", "ci_ca_user_id", "pa_user_id"}) {
            o.put(key, JSONObject.NULL);
        }
        // The section is the parent id plus one and named cat plus surgery, so Cataract at 10
        // gives category 11, Cataract surgery. Hall A becomes hall_id 1 and any other hall 2. A
        // null group is stored as JSONObject.NULL because org.json's put with null removes the key
        // instead.
        o.put("abs_id", absId).put("abs_no", no).put("abs_type", type).put("title", title)
            .put("category_id", catId + 1).put("category", cat + " surgery")
            .put("parent_category_id", catId).put("parent_category", cat)
            .put("hall", hall).put("hall_id", hall.equals("A") ? 1 : 2)
            .put("start_by", start).put("end_by", end)
            .put("selection_type_id", selection).put("name_in_grid", nameInGrid == null ? JSONObject.NULL : nameInGrid)
            .put("status_id", status).put("pa_user_name", presenter).put("ci_ca_user_name", presenter)
            .put("authors", authors).put("synopsis", synopsis).put("updated_at", "2019-09-01 10:00:00");
        return o;
    }

    /** Waits until the list shows an adapter other than the one it had, and hands its rows' ids. */
    static List<Integer> awaitRows(ListView list, ListAdapter previous) {
        // With previous null this waits for any adapter at all; assertNotSame then makes the
        // change a hard check.
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter() != previous);
        assertNotSame(previous, list.getAdapter());
        List<Integer> ids = new ArrayList<Integer>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each item must be an Abstract_v1; a group row shows up with abs_id -1 in these
            // tests.
            ids.add(((Abstract_v1) list.getAdapter().getItem(i)).abs_id);
        }
        return ids;
    }

    /** Renders row i through the list's adapter and taps it. */
    static void tap(ListView list, int i) {
        // Passes position i as the id as well.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
    }

    /** The titles that a CustomListMenuAdapter list shows. */
    static List<String> labels(ListView list) {
        List<String> labels = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is inflated afresh and the text of its lblTitle is read.
            labels.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.lblTitle)).getText().toString());
        }
        return labels;
    }

    /** Puts back the search globals that the programme screens set. */
    static void resetSearchGlobals() {
        // These statics outlive a test in the same process, so every type is enabled again, every
        // filter set back to Any, the last shown screen to Search and the section id to 0.
        MyApplication.G_isICEnabled = true;
        MyApplication.G_isFPEnabled = true;
        MyApplication.G_isEPEnabled = true;
        MyApplication.G_isVTEnabled = true;
        MyApplication.G_isTopVTEnabled = true;
        MyApplication.G_isGPEnabled = true;
        MyApplication.G_isPPEnabled = true;
        MyApplication.G_searchText = "";
        MyApplication.G_hall = "Any";
        MyApplication.G_date = "Any";
        MyApplication.G_section = "Any";
        MyApplication.G_lastShown = "Search";
        MyApplication.G_lastSectionId = 0;
    }

    /**
     * Gives the same abs_id list as awaitRows, but for abstracts already in hand.
     */
    static List<Integer> ids(List<Abstract_v1> abstracts) {
        List<Integer> ids = new ArrayList<Integer>();
        for (Abstract_v1 a : abstracts) {
            ids.add(a.abs_id);
        }
        return ids;
    }
}
