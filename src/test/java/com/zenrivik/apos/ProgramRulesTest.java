/*
 * Checks the programme search, its start-time order, step-by-step navigation and the abstract view
 * against the data that ProgramData.load supplies. setUp gives each test a fresh Database_v1.
 * search() runs searchAbstract to fill the search result, then reads that result back as the
 * SearchEAbstract list. The view tests run an open search first, so ViewAbstractActivity steps
 * through that result. tearDown calls ProgramData.resetSearchGlobals after every test, so filters
 * and the last-shown list set by one test do not carry into the next.
 */
package com.zenrivik.apos;

import static com.zenrivik.apos.ProgramData.ids;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The search, ordering and display rules that the programme lists and the abstract view rest on. */
@RunWith(RobolectricTestRunner.class)
public class ProgramRulesTest {

    private Database_v1 db;

    @Before
    public void setUp() throws Exception {
        db = ProgramData.load();
    }

    @After
    public void tearDown() {
        // Runs even when a test fails, so a failed assertion cannot leave search state behind for
        // the next test.
        ProgramData.resetSearchGlobals();
    }

    /** Searches as SearchActivity does, with the session types named in types, and lists the result. */
    private List<Integer> search(String keyword, String date, String hall, String category, String... types) {
        // Each session type becomes a boolean that is true only when its label is among the
        // varargs, so passing no labels turns every type off.
        List<String> t = Arrays.asList(types);
        db.searchAbstract(t.contains("IC"), t.contains("FP"), t.contains("VT"), t.contains("GP"), t.contains("EP"),
            t.contains("PP"), keyword, date, hall, category, t.contains("StudioVT"));
        // The search is read back as the SearchEAbstract list and reduced to ids, kept in the
        // order the store returns them.
        return ids(db.getAbstracts("ANY", MyApplication.Abstracts_type.SearchEAbstract, false));
    }

    /**
     * Every label search() recognises, so passing ALL leaves the session type open.
     */
    private static final String[] ALL = {"IC", "FP", "VT", "GP", "EP", "PP", "StudioVT"};

    @Test
    public void keywordWordsAreAllRequiredAndMatchTextAuthorsAndTypeWithNumberOfAcceptedAbstracts() {
        // Each keyword word must match somewhere in the text, in any case, after the spaces around
        // and between words are dropped: "lens toric" keeps only 201, and "lens retina" keeps
        // nothing.
        assertEquals(Arrays.asList(201, 202), search("lens", "Any", "Any", "Any", ALL));
        assertEquals(Arrays.asList(201), search("  LENS   toric ", "Any", "Any", "Any", ALL));
        assertEquals(Arrays.asList(), search("lens retina", "Any", "Any", "Any", ALL));
        // "fp7" matches type and number run together, and "Paul" matches on the authors.
        assertEquals(Arrays.asList(203), search("fp7", "Any", "Any", "Any", ALL));
        assertEquals(Arrays.asList(201, 202), search("Paul", "Any", "Any", "Any", ALL));
    }

    @Test
    public void sessionTypesPickTheirTypeAndSelectionWithOrWithoutAKeyword() {
        assertEquals(Arrays.asList(301), search("", "Any", "Any", "Any", "EP"));
        assertEquals(Arrays.asList(201, 202, 203), search("", "Any", "Any", "Any", "FP"));
        assertEquals(Arrays.asList(101, 102), search("", "Any", "Any", "Any", "IC"));
        // The result is in start-time order, not id order, which is why 501 comes before 401.
        assertEquals(Arrays.asList(501, 401), search("", "Any", "Any", "Any", "VT", "GP"));
        assertEquals(Arrays.asList(), search("", "Any", "Any", "Any", "StudioVT"));
        // A keyword narrows within the chosen types: "poster" finds 301 under EP but nothing under
        // FP.
        assertEquals(Arrays.asList(301), search("poster", "Any", "Any", "Any", "EP"));
        assertEquals(Arrays.asList(), search("poster", "Any", "Any", "Any", "FP"));
    }

    @Test
    public void dateHallAndCategoryNarrowTheSearchAndAnyInAnyCaseLeavesThemOpen() {
        assertEquals(Arrays.asList(301), search("", "Any", "B", "Cataract", ALL));
        // Hall given as lower-case "any" still leaves the hall open, and so does "ANY" for
        // category.
        assertEquals(Arrays.asList(102, 203, 401), search("", "2019-09-21", "any", "Retina", ALL));
        assertEquals(Arrays.asList(201, 202), search("lens", "2019-09-20", "A", "ANY", ALL));
        assertEquals(Arrays.asList(), search("lens", "2019-09-21", "Any", "Any", ALL));
    }

    @Test
    public void resultsRunByStartTimeAndStepByStepFollowsThatOrder() {
        List<Integer> listed = search("", "Any", "Any", "Any", ALL);
        // All eight abstracts in start-time order; the stepped walk below must reproduce exactly
        // this list.
        assertEquals(Arrays.asList(101, 201, 202, 501, 102, 203, 301, 401), listed);

        List<Integer> stepped = new ArrayList<Integer>();
        // getAbstract(0, 0) yields the first result, and each later call passes the current id and
        // order_by to get the one after it.
        Abstract_v1 next = db.getAbstract(0, 0);
        while (next != null) {
            stepped.add(next.abs_id);
            // null after the last result ends the loop.
            next = db.getAbstract(next.abs_id, next.order_by);
        }
        assertEquals(listed, stepped);
    }

    private ViewAbstractActivity openFromSearch(int absId) {
        search("", "Any", "Any", "Any", ALL);
        // ViewAbstractActivity is given "Search" both in this global and in its lastShown extra;
        // the last test changes the global to show what happens when the two differ.
        MyApplication.G_lastShown = "Search";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewAbstractActivity.class)
            .putExtra("abs_id", absId).putExtra("lastShown", "Search");
        return Robolectric.buildActivity(ViewAbstractActivity.class, intent).setup().get();
    }

    private static String text(ViewAbstractActivity view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static boolean shown(ViewAbstractActivity view, int id) {
        return view.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void theAbstractViewShowsJudgesForGeneralPapersAndTheChiefAuthorForFreePapers() {
        ViewAbstractActivity gp = openFromSearch(501);
        // A general paper shows the judges row and the presenting author, and hides both the
        // co-author and chief-author rows.
        assertTrue(shown(gp, R.id.rowJudgesNo2));
        assertEquals("Dr JudgeDelhi", text(gp, R.id.lblJudges));
        assertFalse(shown(gp, R.id.trValCOAAuthor));
        assertFalse(shown(gp, R.id.trValCAuthor));
        assertEquals("Presenting Author", text(gp, R.id.lblCIAuthorType));

        ViewAbstractActivity fp = openFromSearch(201);
        // The date label joins the day, the time range, the session and the hall, separated by " /
        // ".
        assertEquals("20/SEP/2019 / 11:00 - 11:10 / CATARACT FP 1 / A", text(fp, R.id.lblDate));
        assertTrue(shown(fp, R.id.trValCAuthor));
        assertEquals("Dr Nair", text(fp, R.id.lblChiefAuthor));
        assertFalse(shown(fp, R.id.rowJudgesNo2));
        assertEquals("Co Author(s)", text(fp, R.id.lblCOAuthorType));
    }

    @Test
    public void nextAndPreviousStopAtTheEndsAndCloseTheScreenOnceAnotherListIsShown() {
        ViewAbstractActivity view = openFromSearch(101);
        // Previous on the first result leaves the same abstract on screen.
        view.findViewById(R.id.btnPrevious).performClick();
        assertEquals("IC1 - Phaco step by step", text(view, R.id.lblTitle));

        ViewAbstractActivity last = openFromSearch(401);
        // Next on the last result also stays put, and the screen keeps running.
        last.findViewById(R.id.btnNext).performClick();
        assertEquals("VT3 - Vitrectomy video", text(last, R.id.lblTitle));
        assertFalse(last.isFinishing());

        // With another list now marked as shown, the next press finishes the screen instead of
        // stepping, and the title stays as it was.
        MyApplication.G_lastShown = "IC";
        last.findViewById(R.id.btnPrevious).performClick();
        assertTrue(last.isFinishing());
        assertEquals("VT3 - Vitrectomy video", text(last, R.id.lblTitle));
    }
}
