/*
 * Checks that the society's menu entries open the right page. StaticListviewActivity builds its
 * list from the Menu extra; each entry is clicked, and the screen it starts is built from that
 * intent to read what its WebView loaded. A URL with the asset prefix must load unchanged and
 * exist among the assets, a PDF URL must load inside the document viewer's address, and any other
 * URL loads unchanged. setUp points MyApplication.url_new at a SocietyServer and tearDown restores
 * it. The Home tests first clear the activities MainActivity starts on launch.
 */
package com.zenrivik.apos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActionBar;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stub.server.SocietyServer;

/** The society's pages: the static lists, the bundled pages, the web pages and PDFs, guidelines. */
@RunWith(RobolectricTestRunner.class)
public class SocietyPagesTest {

    /**
     * The prefix WebView uses for files in the app's assets; removing it gives the path that
     * AssetManager.open expects.
     */
    private static final String ASSET = "file:///android_asset/";
    /**
     * A PDF address is appended to this prefix as it is, so the WebView shows the file in the
     * online viewer.
     */
    private static final String VIEWER = "http://drive.google.com/viewerng/viewer?embedded=true&url=";

    private SocietyServer server;
    private String urlBefore;

    @Before
    public void startServer() {
        server = SocietyServer.start();
        urlBefore = MyApplication.url_new;
        MyApplication.url_new = server.baseUrl();
    }

    @After
    public void stopServer() {
        MyApplication.url_new = urlBefore;
        server.stop();
    }

    private static StaticListviewActivity list(String menu) {
        Intent intent = new Intent().putExtra("Menu", menu);
        return Robolectric.buildActivity(StaticListviewActivity.class, intent).setup().get();
    }

    /** Opens the screen that the last tap started and returns the address its WebView loaded. */
    @SuppressWarnings("unchecked")
    private static String pageOpenedFrom(Activity from) throws Exception {
        // Reads the intent that the last click started, then builds that screen from it so it
        // loads its page.
        Intent next = shadowOf(from).getNextStartedActivity();
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(screen, next).setup().get();
        WebView web = page.findViewById(R.id.webView1);
        return shadowOf(web).getLastLoadedUrl();
    }

    private static List<String> pagesOpenedByEachEntry(Activity screen) throws Exception {
        ListView listView = screen.findViewById(R.id.list);
        List<String> loaded = new ArrayList<>();
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            // performItemClick with a null view still passes position and id to the listener, and
            // here both equal the index.
            listView.performItemClick(null, i, i);
            // Each click's intent is read at once, so the next read gets the next entry's intent.
            loaded.add(pageOpenedFrom(screen));
        }
        return loaded;
    }

    private static void assertShipped(String assetUrl, Activity screen) throws IOException {
        // A shipped page must not be empty: read returns -1 for an empty file and 0 for a zero
        // first byte, and both fail.
        try (InputStream page = screen.getAssets().open(assetUrl.substring(ASSET.length()))) {
            assertTrue(assetUrl, page.read() > 0);
        }
    }

    private static void assertBundledPage(String expected, String loaded, Activity screen) throws IOException {
        assertEquals(expected, loaded);
        assertShipped(loaded, screen);
    }

    /** A bundled page loads itself from the assets, a PDF loads in the viewer, a web page loads as it is. */
    private static void assertEntriesOpen(StaticListviewActivity screen, int count) throws Exception {
        List<String> loaded = pagesOpenedByEachEntry(screen);
        assertEquals(count, loaded.size());
        for (int i = 0; i < count; i++) {
            // The expected address comes from the activity's own menulst at the same index, so the
            // test checks the routing rule rather than fixed addresses.
            String url = screen.menulst.get(i).url;
            if (url.startsWith(ASSET)) {
                assertBundledPage(url, loaded.get(i), screen);
            } else if (url.endsWith(".pdf")) {
                assertEquals(VIEWER + url, loaded.get(i));
            } else {
                assertEquals(url, loaded.get(i));
            }
        }
    }

    private static MainActivity home() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Drops the activities MainActivity started during setup, so pageOpenedFrom reads only the
        // one started by the click.
        shadowOf(main).clearNextStartedActivities();
        return main;
    }

    @Test
    public void aboutListOpensItsBundledPagesAndItsPdfsInTheViewer() throws Exception {
        StaticListviewActivity about = list("About");
        assertEquals("About", about.getTitle().toString());
        // About lists ten entries; each must open by the rule above.
        assertEntriesOpen(about, 10);
    }

    @Test
    public void conferencesListOpensTheRegistrationFormPdfsAndBundledPages() throws Exception {
        StaticListviewActivity conferences = list("conferences");
        assertEquals("Eye Fest 2019", conferences.getTitle().toString());
        assertEntriesOpen(conferences, 9);
    }

    @Test
    public void scientificCommitteeEntriesOpenTheBundledPageOfTheirMenuId() throws Exception {
        StaticListviewActivity committee = list("sp");
        // The "sp" list's entries load html/2019/<menu id>.html, in this order.
        List<String> expected = Arrays.asList("president_desk", "secretary_desk", "academics_research",
                "scientific_committee", "publication");
        List<String> loaded = pagesOpenedByEachEntry(committee);
        assertEquals(expected.size(), loaded.size());
        for (int i = 0; i < expected.size(); i++) {
            assertBundledPage(ASSET + "html/2019/" + expected.get(i) + ".html", loaded.get(i), committee);
        }
    }

    @Test
    public void entriesWhoseCallIsBuiltAtRuntimeShowAndOpenAsTheirCallSays() throws Exception {
        StaticListviewActivity from = Robolectric.buildActivity(StaticListviewActivity.class).setup().get();
        // The call names are built at runtime, so they are not the interned literals; the row only
        // shows as an image and the click only opens the page if the call is compared by content.
        from.menulst.add(new MenuList("Venue", "venue_map", new StringBuilder("call").append("Image").toString(), "", R.drawable.about_icon, null));
        from.menulst.add(new MenuList("Awards", "Awards", new StringBuilder("call").append("Static").toString(), "", null, ASSET + "html/awards.html"));
        ListView list = from.findViewById(R.id.list);
        // An image entry shows its drawable and hides its title.
        View imageRow = list.getAdapter().getView(0, null, list);
        assertEquals(View.VISIBLE, imageRow.findViewById(R.id.img).getVisibility());
        assertEquals(View.GONE, imageRow.findViewById(R.id.lblTitle).getVisibility());
        list.performItemClick(null, 1, 1);
        assertEquals(ASSET + "html/awards.html", pageOpenedFrom(from));
    }

    @Test
    public void guidelinesOpenFromTheListCallAndEachEntryOpensItsBundledPage() throws Exception {
        StaticListviewActivity from = Robolectric.buildActivity(StaticListviewActivity.class).setup().get();
        // The "callList" call opens GuidelineActivity instead of a page.
        from.menulst.add(new MenuList("Guidelines", "guidelines", "callList", "", null, null));
        ((ListView) from.findViewById(R.id.list)).performItemClick(null, 0, 0);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(GuidelineActivity.class.getName(), next.getComponent().getClassName());

        GuidelineActivity guidelines = Robolectric.buildActivity(GuidelineActivity.class, next).setup().get();
        ActionBar bar = guidelines.getActionBar();
        assertEquals("Guidelines", guidelines.getTitle().toString());
        // The guidelines screen keeps its action bar showing, with "Guidelines" as the title.
        assertTrue(bar.isShowing());
        List<String> expected = Arrays.asList("general_guidelines", "free_paper_full_text",
                "presentation_for_eposters", "video", "physical_poster", "certificate");
        List<String> loaded = pagesOpenedByEachEntry(guidelines);
        assertEquals(expected.size(), loaded.size());
        for (int i = 0; i < expected.size(); i++) {
            assertBundledPage(ASSET + "html/2019/" + expected.get(i) + ".html", loaded.get(i), guidelines);
        }
    }

    @Test
    public void staticPagesThatNoListNamesLoadABundledPage() throws Exception {
        // Menu ids that no list names; each must load an asset under html/ that is shipped and not
        // empty.
        for (String menu : Arrays.asList("conf", "org_comittee", "office_bearers", "accommodation", "about",
                "PresidentDesk", "SecretaryDesk", "Awards", "SelectedAbstracts", "apos_constitution", "membership", "venuemap", "ps")) {
            Static page = Robolectric.buildActivity(Static.class, new Intent().putExtra("Menu", menu)).setup().get();
            String loaded = shadowOf((WebView) page.findViewById(R.id.webView1)).getLastLoadedUrl();
            assertTrue(menu, loaded.startsWith(ASSET + "html/"));
            assertShipped(loaded, page);
        }
    }

    @Test
    public void entertainmentCopiesTheBundledPdfAndOpensItInAViewer() throws Exception {
        Static page = Robolectric.buildActivity(Static.class, new Intent().putExtra("Menu", "entertainment")).setup().get();
        // The bundled PDF is copied into the app's internal files so the viewer gets a file Uri;
        // the copy must have the same length as the asset stream reports.
        File copy = new File(page.getFilesDir(), "entertainment.pdf");
        try (InputStream bundled = page.getAssets().open("html/2018/entertainment.pdf")) {
            assertTrue(copy.length() > 0);
            assertEquals(bundled.available(), copy.length());
        }
        Intent viewer = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
        assertEquals(Uri.fromFile(copy), viewer.getData());
        // The screen finishes after handing the PDF to the viewer.
        assertTrue(page.isFinishing());
    }

    @Test
    public void entertainmentWithoutAPdfViewerSaysSoInsteadOfCrashing() {
        // checkActivities makes startActivity throw when no activity handles the intent, as on a
        // device with no PDF app; the screen must show a toast and finish rather than crash.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Static page = Robolectric.buildActivity(Static.class, new Intent().putExtra("Menu", "entertainment")).setup().get();
        assertEquals("No PDF viewer found", ShadowToast.getTextOfLatestToast());
        assertTrue(page.isFinishing());
    }

    @Test
    public void programOverviewFromTheEAbstractTabShowsThePdfInTheViewer() throws Exception {
        MainActivity main = home();
        ActionBar bar = main.getActionBar();
        // Tab 1 holds the e-abstract list, and its third row is the programme overview PDF.
        bar.selectTab(bar.getTabAt(1));
        shadowOf(Looper.getMainLooper()).idle();
        ((ListView) main.findViewById(R.id.listView)).performItemClick(null, 2, 2);
        assertEquals(VIEWER + "https://www.event-host.example/files/program-schedule.pdf", pageOpenedFrom(main));
    }

    @Test
    public void electionIconShowsTheNominationFormInTheViewer() throws Exception {
        MainActivity main = home();
        GridView icons = main.findViewById(R.id.gridView1);
        // getView builds the grid cell at index 5, and clicking it runs that cell's listener;
        // index 6 below is the contact icon.
        icons.getAdapter().getView(5, null, icons).performClick();
        assertEquals(VIEWER + "http://www.society.example/uploads/2019/06/elections-2019-nomination-form.pdf",
                pageOpenedFrom(main));
    }

    @Test
    public void contactIconShowsTheBundledContactPage() throws Exception {
        MainActivity main = home();
        GridView icons = main.findViewById(R.id.gridView1);
        icons.getAdapter().getView(6, null, icons).performClick();
        assertBundledPage(ASSET + "html/2019/contact.html", pageOpenedFrom(main), main);
    }
}
