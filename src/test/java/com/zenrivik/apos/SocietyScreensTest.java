/*
 * Opens society screens that no menu reaches under Robolectric, each with the intent extras its
 * code reads, and checks their lists, titles and images. A local SocietyServer answers their
 * requests. startServer points MyApplication.url_new at that server for each test and sets
 * is_beta_user to 0. stopServer puts both static values back before stopping the server, so later
 * test classes see the globals as they were. The selected-abstracts and image tests work through
 * the "MyPref" preferences and the app folder on external storage. The image test first runs
 * MainActivity and waits until the files it downloads are both named in prefs and present on disk.
 */
package com.zenrivik.apos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;

import stub.server.SocietyServer;

/** The society's screens that no menu reaches, started with the extras that their code reads. */
@RunWith(RobolectricTestRunner.class)
public class SocietyScreensTest {

    private SocietyServer server;
    /**
     * Static values of MyApplication are saved before each test, so that stopServer can restore
     * exactly what was there.
     */
    private String urlBefore;
    private Integer betaBefore;

    @Before
    public void startServer() {
        server = SocietyServer.start();
        urlBefore = MyApplication.url_new;
        betaBefore = MyApplication.is_beta_user;
        // Requests built from url_new go to the local server for the length of the test.
        MyApplication.url_new = server.baseUrl();
        MyApplication.is_beta_user = 0;
    }

    @After
    public void stopServer() {
        MyApplication.url_new = urlBefore;
        MyApplication.is_beta_user = betaBefore;
        server.stop();
    }

    /**
     * Builds the activity with one string extra and runs it through setup (create, start, resume),
     * so the screen's onCreate already sees the extra it reads.
     */
    private static <T extends Activity> T start(Class<T> screen, String key, String value) {
        return Robolectric.buildActivity(screen, new Intent().putExtra(key, value)).setup().get();
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
    }

    /**
     * mkdirs creates the folder on first use. Its result is ignored, so the method works whether
     * or not an earlier test already made the folder.
     */
    private static File appFolder() {
        File folder = new File(Environment.getExternalStorageDirectory(), MyApplication.app_folder);
        folder.mkdirs();
        return folder;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void awardsListShowsEveryAwardOfTheCatalogue() {
        AwardActivity awards = Robolectric.buildActivity(AwardActivity.class).setup().get();
        ListView list = awards.findViewById(R.id.list);
        // The catalogue lists 60 awards. Rows are built straight from the adapter with getView, so
        // the checks don't depend on the ListView having laid out its children.
        assertEquals(60, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("AIOS - P Siva Reddy International Award", text(first, R.id.lblName));
        assertEquals("2017", text(list.getAdapter().getView(1, null, list), R.id.lblGivenYear));
        assertTrue(text(first, R.id.lbldescription).contains("\n- It shall be awarded every year."));
    }

    @Test
    public void selectedAbstractsReadTheDownloadedFileNamedInPrefsElseTheBundledList() throws Exception {
        // Writes a one-course file into the app folder and names it under ic_selected in prefs,
        // which is where the screen looks for the downloaded list. The authors value NULL is shown
        // as the dash checked below.
        try (Writer out = new FileWriter(new File(appFolder(), "ic_selected_2017.json"))) {
            out.write("[{\"icno\":\"12\",\"Title\":\"Lens\",\"category\":\"Cataract\",\"ChiefInstructor\":\"R. Rao\","
                    + "\"authors\":\"NULL\",\"status\":\"Selected\"}]");
        }
        prefs().edit().putString("ic_selected", "ic_selected_2017.json").commit();

        AbstractSelectedActivity courses = start(AbstractSelectedActivity.class, "Menu", "ICResult");
        assertEquals("Selected Instruction Courses for AIOC 2017", courses.getTitle().toString());
        ListView list = courses.findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        // The title joins icno and Title with a slash: 12 and Lens give 12/Lens.
        assertEquals("12/Lens", text(row, R.id.lblTitle));
        assertEquals("Chief Instructor : R. Rao", text(row, R.id.lblChiefName));
        assertEquals("Co Instructor(s) : - ", text(row, R.id.lblCoaName));
        assertEquals("Selected", text(row, R.id.lblStatus));

        // No downloaded file is named for FPResult, so the screen falls back to the bundled
        // fp_selected_json.json. The last assertion shows that file is an empty array, which is
        // why the list has zero rows.
        AbstractSelectedActivity papers = start(AbstractSelectedActivity.class, "Menu", "FPResult");
        assertEquals("Selected Free Papers for AIOC 2017", papers.getTitle().toString());
        assertEquals(0, ((ListView) papers.findViewById(R.id.list)).getAdapter().getCount());
        assertEquals(0, new JSONArray(new Helper().readAssetsJSONFile(papers, "fp_selected_json.json")).length());
    }

    @Test
    public void memberListOpensWithTheTitleOfItsMenu() {
        // The menu value OB gives the Office Bearers title, and the list it opens is empty here.
        StaticMemberActivity members = start(StaticMemberActivity.class, "Menu", "OB");
        assertEquals("Office Bearers", members.getTitle().toString());
        assertEquals(0, ((ListView) members.findViewById(R.id.list)).getAdapter().getCount());
    }

    @Test
    public void modalShowsThePhysicalPosterDescriptionAndCloses() {
        ModalActivity modal = start(ModalActivity.class, "Type", "PP");
        assertEquals("Physical Posters", modal.getTitle().toString());
        assertTrue(text(modal.getWindow().getDecorView(), R.id.lblDesc).startsWith("-20 categories."));
        // Clicking close finishes the activity, and isFinishing reports that without the test
        // destroying it.
        modal.findViewById(R.id.btnClose).performClick();
        assertTrue(modal.isFinishing());
    }

    @Test
    public void modalStartedWithoutATypeOpensAndCloses() {
        // With no Type extra at all, the screen still opens with the Physical Posters title, the
        // same as for PP.
        ModalActivity modal = Robolectric.buildActivity(ModalActivity.class).setup().get();
        assertEquals("Physical Posters", modal.getTitle().toString());
        modal.findViewById(R.id.btnClose).performClick();
        assertTrue(modal.isFinishing());
    }

    @Test
    public void downloadedMapsAndProgramSheetOpenInTheImageViewer() {
        // MainActivity starts the downloads. waitFor polls until both prefs keys name an existing
        // file, idling the main looper between checks, and fails after 20 seconds.
        Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.waitFor(() -> downloaded("venue_map") && downloaded("program_sheet"));

        ImageView map = start(ImageViewActivity.class, "Menu", "venue_map").findViewById(R.id.imgView);
        assertNotNull(map.getDrawable());
        ImageView sheet = start(ImageViewActivity.class, "Menu", "ProgramSheet").findViewById(R.id.imgView);
        assertNotNull(sheet.getDrawable());
        // A key with no file behind it leaves the image view without a drawable rather than
        // crashing the screen.
        ImageView missing = start(ImageViewActivity.class, "Menu", "no_such_map").findViewById(R.id.imgView);
        assertNull(missing.getDrawable());
    }

    /**
     * True only once a file name is stored under key and that file exists. An unset key reads as
     * empty and counts as not yet downloaded.
     */
    private static boolean downloaded(String key) {
        String name = prefs().getString(key, "");
        return !name.isEmpty() && new File(appFolder(), name).exists();
    }
}
