/*
 * Walks the programme screens over the ProgramData rows, starting each screen from the intent the
 * previous one fired, so the extras the app really passes are the ones under test. Each test
 * starts a SocietyServer and loads the programme first; tearDown restores url_new and resets the
 * search globals the screens change. follow takes the next started intent, checks its target and
 * builds that activity. awaitRows waits for a list's adapter to be replaced, which is how the
 * tests tell that a drill-down, a back press or a search has finished.
 */
package com.zenrivik.apos;

import static com.zenrivik.apos.ProgramData.awaitRows;
import static com.zenrivik.apos.ProgramData.labels;
import static com.zenrivik.apos.ProgramData.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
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
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import stub.server.SocietyServer;

/** The programme jobs, each started the way the app starts it, on the programme of ProgramData. */
@RunWith(RobolectricTestRunner.class)
public class ProgramJobsTest {

    /**
     * Read when JUnit creates the test instance, before setUp points url_new at the stub, so
     * tearDown can put it back.
     */
    private final String url = MyApplication.url_new;
    private SocietyServer server;
    private Database_v1 db;

    @Before
    public void setUp() throws Exception {
        server = SocietyServer.start();
        MyApplication.url_new = server.baseUrl();
        db = ProgramData.load();
    }

    @After
    public void tearDown() {
        server.stop();
        MyApplication.url_new = url;
        ProgramData.resetSearchGlobals();
    }

    /**
     * Consumes the next intent started by from, fails unless it targets expected, then builds the
     * activity from that intent so its extras drive it.
     */
    private static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /**
     * Opens MainActivity on the E-Abstract tab through the Menu extra and idles the looper so the
     * tab's fragment is in place; row 0 of the returned list leads to programme search and row 1
     * to keyword search.
     */
    private static ListView eAbstractMenu() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("Menu", "E-Abstract");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main.findViewById(R.id.listView);
    }

    @Test
    public void programSearchByDayListsThatDayAndDrillsIntoItsFreePaperGroup() {
        ListView menu = eAbstractMenu();
        tap(menu, 0);
        // The list's context is the hosting MainActivity, which is what started the next screen.
        PS_Screens_Activity ps = follow((Activity) menu.getContext(), PS_Screens_Activity.class);
        ListView levels = ps.findViewById(R.id.listView);

        // Level rows are 0 by day, 1 by hall, 2 by section and 3 by type; each drill-down replaces
        // the list in place, and back returns to the levels.
        tap(levels, 1);
        assertEquals(Arrays.asList("Hall A", "Hall B"), labels(levels));
        ps.onBackPressed();
        tap(levels, 2);
        assertEquals(Arrays.asList("Cataract", "Retina"), labels(levels));
        ps.onBackPressed();
        tap(levels, 3);
        assertEquals(Arrays.asList("Instruction Courses", "Free Papers", "Special Sessions", "E-posters", "Videos"), labels(levels));
        // Row 3 of the types, E-posters, starts a screen with Type EP; reading that intent here
        // consumes it, so it does not reach the later follow.
        tap(levels, 3);
        assertEquals("EP", shadowOf(ps).getNextStartedActivity().getStringExtra("Type"));
        ps.onBackPressed();
        tap(levels, 0);
        assertEquals(Arrays.asList("20/Sep/2019", "21/Sep/2019"), labels(levels));
        // Tapping the first day starts ProgramSearchActivity for that day.
        tap(levels, 0);

        ProgramSearchActivity day = follow(ps, ProgramSearchActivity.class);
        ListView list = day.findViewById(R.id.listView);
        // The first day lists 101, one -1 row and 501; 601 does not appear, and 201 and 202 sit
        // behind the -1 row.
        assertEquals(Arrays.asList(101, -1, 501), awaitRows(list, null));
        // Tapping the -1 row swaps in its group's papers and sets the title to the group name.
        tap(list, 1);
        assertEquals(Arrays.asList(201, 202), awaitRows(list, list.getAdapter()));
        assertEquals("Cataract FP 1", day.getTitle());
        // Back brings the day's rows back in a new adapter, so awaitRows is given the current
        // adapter to wait past.
        day.onBackPressed();
        assertEquals(Arrays.asList(101, -1, 501), awaitRows(list, list.getAdapter()));
    }

    @Test
    public void selectedAbstractsOpenTheProgramSheetOfEachSessionType() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView icons = main.findViewById(R.id.gridView1);
        // Icon 2 is Selected Abstracts, which opens StaticListviewActivity.
        icons.getAdapter().getView(2, null, icons).performClick();
        StaticListviewActivity sessions = follow(main, StaticListviewActivity.class);
        ListView types = sessions.findViewById(R.id.list);
        assertEquals(Arrays.asList("Instruction Courses", "Free Papers", "Special Sessions", "E-posters", "Videos"), labels(types));

        // Rows per type: Free Papers shows a -1 row for Cataract FP 1, then 203, which has no
        // group; the sheet titles differ from the list labels.
        Integer[][] expected = {{101, 102}, {-1, 203}, {501}, {301}, {401}};
        String[] titles = {"Instruction Courses", "Free Papers", "General Papers", "E-Poster", "Video Theatre"};
        for (int i = 0; i < 5; i++) {
            tap(types, i);
            ProgramSheet sheet = follow(sessions, ProgramSheet.class);
            ListView list = sheet.findViewById(R.id.listView);
            assertEquals(Arrays.asList(expected[i]), awaitRows(list, null));
            assertEquals(titles[i], sheet.getTitle());
            // Only the Free Papers sheet has a group to drill into and back out of.
            if (i == 1) {
                tap(list, 0);
                assertEquals(Arrays.asList(201, 202), awaitRows(list, list.getAdapter()));
                sheet.onBackPressed();
                assertEquals(Arrays.asList(-1, 203), awaitRows(list, list.getAdapter()));
            }
        }
    }

    @Test
    public void anAbstractShowsItsFieldsAndNextAndPreviousStepThroughTheList() {
        // The IC sheet is opened directly, without the screens that lead to it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProgramSheet.class).putExtra("Type", "IC");
        ProgramSheet sheet = Robolectric.buildActivity(ProgramSheet.class, intent).setup().get();
        ListView list = sheet.findViewById(R.id.listView);
        assertEquals(Arrays.asList(101, 102), awaitRows(list, null));
        tap(list, 0);
        ViewAbstractActivity view = follow(sheet, ViewAbstractActivity.class);

        // lblDate joins the upper-cased date, the start and end times and the hall with slashes.
        assertEquals("20/SEP/2019 / 09:00 - 10:00 / A", text(view, R.id.lblDate));
        assertEquals("IC1 - Phaco step by step", text(view, R.id.lblTitle));
        assertEquals("Cataract surgery", text(view, R.id.lblSection));
        assertEquals("Chief Instructor", text(view, R.id.lblCIAuthorType));
        assertEquals("Dr Rao", text(view, R.id.lblChiefInstructor));
        // Authors are split on *|* into lines, and each author's name and place, separated by $|$,
        // are joined with nothing between them.
        assertEquals("Dr IyerChennai\nDr SenPune", text(view, R.id.lblCoInstructor));
        assertEquals("Four steps of phaco.", text(view, R.id.lblSynopsis));

        // Next and Previous move along the sheet's order, from 101 to 102 and back.
        view.findViewById(R.id.btnNext).performClick();
        assertEquals("IC2 - Laser for retinal tears", text(view, R.id.lblTitle));
        view.findViewById(R.id.btnPrevious).performClick();
        assertEquals("IC1 - Phaco step by step", text(view, R.id.lblTitle));
    }

    @Test
    public void searchEAbstractFindsByKeywordTypeAndDateAndOpensTheAbstract() {
        ListView menu = eAbstractMenu();
        tap(menu, 1);
        SearchActivity search = follow((Activity) menu.getContext(), SearchActivity.class);
        ListView list = search.findViewById(R.id.listView);

        ((EditText) search.findViewById(R.id.txtSearch)).setText("lens");
        // The keyword lens gives a single row, the -1 group row, which holds 201 and 202.
        search.findViewById(R.id.btnSearch).performClick();
        assertEquals(Arrays.asList(-1), awaitRows(list, null));
        tap(list, 0);
        assertEquals(Arrays.asList(201, 202), awaitRows(list, list.getAdapter()));
        tap(list, 1);
        // The abstract is opened with its abs_id and with lastShown set to Search.
        Intent toAbstract = shadowOf(search).getNextStartedActivity();
        assertEquals(ViewAbstractActivity.class.getName(), toAbstract.getComponent().getClassName());
        assertEquals(202, toAbstract.getIntExtra("abs_id", 0));
        assertEquals("Search", toAbstract.getStringExtra("lastShown"));

        ((EditText) search.findViewById(R.id.txtSearch)).setText("");
        // Every type box except EP is unchecked, and with date entry 2 selected only 301 remains.
        for (int id : new int[] {R.id.chkIC, R.id.chkFP, R.id.chkVT, R.id.chkGP, R.id.chkPP, R.id.chkTopVT}) {
            ((CheckBox) search.findViewById(id)).setChecked(false);
        }
        ((Spinner) search.findViewById(R.id.spnDate)).setSelection(2);
        search.findViewById(R.id.btnSearch).performClick();
        assertEquals(Arrays.asList(301), awaitRows(list, list.getAdapter()));
    }

    @Test
    public void aSectionOfATypeOpensTheProgramSheetOfThatSection() {
        // SectionActivity for IC lists the two sections that have IC rows, with Retina second.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SectionActivity.class).putExtra("Type", "IC");
        SectionActivity sections = Robolectric.buildActivity(SectionActivity.class, intent).setup().get();
        ListView list = sections.findViewById(R.id.listView);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Retina", ((TextView) list.getAdapter().getView(1, null, list)).getText().toString());

        tap(list, 1);
        ProgramSheet sheet = follow(sections, ProgramSheet.class);
        // Row 1, Retina, passes its parent_category_id 20 as section_id, and the sheet then shows
        // only 102.
        assertEquals(20, sheet.getIntent().getIntExtra("section_id", 0));
        assertEquals(Arrays.asList(102), awaitRows(sheet.findViewById(R.id.listView), null));
    }

    @Test
    public void theAgendaListsTheAbstractsInItAndPromptsAGuestToLogIn() {
        // updateAgendas takes a JSON array of abs_id entries given as strings; the list shows 101
        // first, even though it is given second.
        db.updateAgendas("[{\"abs_id\":\"401\",\"can_delete\":\"1\"},{\"abs_id\":\"101\",\"can_delete\":\"0\"}]");
        // A plain Activity hosts AgendaFragment in android.R.id.content, so the fragment is tested
        // apart from MainActivity.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        host.getFragmentManager().beginTransaction().add(android.R.id.content, new AgendaFragment()).commitNow();
        ListView list = host.findViewById(R.id.listView);

        assertEquals(Arrays.asList(101, 401), awaitRows(list, null));
        // With no one logged in, the fragment shows this prompt; its text is checked word for
        // word.
        AlertDialog prompt = (AlertDialog) ShadowDialog.getShownDialogs().get(0);
        assertEquals("Login by tapping on Settings icon at the botttom of the screen to know your agenda / commitments.",
            shadowOf(prompt).getMessage().toString());
        // Row 1 opens 401 with lastShown set to Agenda.
        tap(list, 1);
        Intent toAbstract = shadowOf(host).getNextStartedActivity();
        assertEquals(401, toAbstract.getIntExtra("abs_id", 0));
        assertEquals("Agenda", toAbstract.getStringExtra("lastShown"));
    }

    /**
     * Reads a TextView's text as a String.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
