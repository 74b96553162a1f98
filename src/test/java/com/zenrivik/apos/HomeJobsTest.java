/*
 * Drives the Home tab of MainActivity under Robolectric against a local SocietyServer stub. The
 * tests check that each icon and each slider-menu entry starts the right screen with the right
 * Menu extra, and that the home button opens and closes the sliding pane. They also check that the
 * downloaded images land in the app folder and are named in MyPref, that granting storage later
 * fetches them again, and that a higher server version raises a dialog that cannot be cancelled.
 * Each test starts its own server, points the static MyApplication.url_new at it and calls
 * TestSupport.logOut; the After step undoes all three. Pane animation and image loading advance
 * only when runFrames draws frames while idling the main looper, and background work is awaited
 * with TestSupport.waitFor.
 */
package com.zenrivik.apos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.daimajia.slider.library.SliderLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.IOException;
import java.time.Duration;

import stub.server.SocietyServer;

/** The Home tab: its icons, the slider menu, the banner slider, dyLinks images, the upgrade prompt and the device token. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    /**
     * The files the download test waits for in the app folder; the first two are the banners that
     * MyPref is expected to list.
     */
    private static final String[] IMAGES = {"banner_eyefest_1.png", "banner_eyefest_2.png", "trade_map_v1.png",
            "venue_map_v1.png", "program_sheet_v1.png", "sstc_layout_v1.png", "pp_layout_v1.png"};

    private SocietyServer server;
    /**
     * Holds the static url_new from before the test, so stopServer can put it back once the stub
     * is gone.
     */
    private String urlBefore;
    private Application app;

    @Before
    public void startServerAsGuest() {
        server = SocietyServer.start();
        urlBefore = MyApplication.url_new;
        MyApplication.url_new = server.baseUrl();
        // Every test starts from the logged-out state, whatever an earlier test left behind.
        TestSupport.logOut();
        app = RuntimeEnvironment.getApplication();
        // The person at the device allows the storage that Home asks for.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void stopServer() {
        server.stop();
        MyApplication.url_new = urlBefore;
        // Logging out again leaves no session behind for the next test or test class.
        TestSupport.logOut();
    }

    /**
     * The folder Home downloads into: app_folder directly under the external storage root.
     */
    private static File appFolder() {
        return new File(Environment.getExternalStorageDirectory(), MyApplication.app_folder);
    }

    /**
     * Takes the next intent the app started, or null when there is none; each call consumes that
     * intent, so each tap's intent is read once.
     */
    private Intent nextScreen() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** A tap on the action bar's home button (the menu icon). */
    private static void tapHomeButton(Activity activity) {
        ((View) activity.findViewById(android.R.id.home).getParent().getParent()).performClick();
    }

    /** Lets time pass on the screen: frames drawn while the clock moves on, as the display would. */
    private static void runFrames(Activity activity, int millis) {
        // The whole window is drawn, so every animating view in it, the sliding pane included,
        // gets its frame.
        View screen = activity.getWindow().getDecorView();
        // Bitmap.createBitmap throws on a zero width or height, so the window must already be laid
        // out.
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        // Steps of 16 ms, about one frame at 60 Hz: 600 ms gives t = 0, 16, …, 592, which is 38
        // frames and 608 ms of looper time.
        for (int t = 0; t < millis; t += 16) {
            screen.draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /**
     * Checks both the target class and the Menu extra that travels with it.
     */
    private static void assertScreen(Intent intent, Class<?> screen, String menu) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(menu, intent.getStringExtra("Menu"));
    }

    @Test
    public void homeIconsOpenTheirScreensWhereTheHomeButtonOpensAndClosesTheSlider() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView icons = home.findViewById(R.id.gridView1);
        // Seven icons, one for each row of expected, in grid order.
        assertEquals(7, icons.getAdapter().getCount());
        // Each row holds the class started, the Menu extra sent and the title the started screen
        // then shows; the E-Abstract icon starts MainActivity itself.
        Object[][] expected = {
                {StaticListviewActivity.class, "About", "About"},
                {StaticListviewActivity.class, "conferences", "Eye Fest 2019"},
                {StaticListviewActivity.class, "selected_abstracts", "Selected Abstracts"},
                {StaticListviewActivity.class, "sp", "Scientific Committee"},
                {MainActivity.class, "E-Abstract", "Regional Eye Society"},
                {StaticWebActivity.class, "election", "Election"},
                {Static.class, "contact", "Contact"}};
        for (int i = 0; i < expected.length; i++) {
            // getView with a null convertView inflates a fresh cell, and clicking it runs the
            // listener the adapter gave that cell.
            icons.getAdapter().getView(i, null, icons).performClick();
            Intent intent = nextScreen();
            assertScreen(intent, (Class<?>) expected[i][0], (String) expected[i][1]);
            // The screen is built from the very intent Home sent, so its handling of the Menu
            // extra is what sets the title checked next.
            Activity screen = Robolectric.buildActivity(classOf(intent), intent).setup().get();
            assertEquals(expected[i][2], screen.getTitle().toString());
            MySlidingPanelLayout pane = screen.findViewById(R.id.SlidingPanel);
            // The first tap opens the pane and the second closes it; each state is checked only
            // after 600 ms of frames have let the animation finish.
            tapHomeButton(screen);
            runFrames(screen, 600);
            assertTrue(pane.isOpen());
            tapHomeButton(screen);
            runFrames(screen, 600);
            assertFalse(pane.isOpen());
        }
        // Nothing else was started, neither by the taps nor by building the screens.
        assertNull(nextScreen());
    }

    @Test
    public void theSliderMenuEntriesOpenTheirScreensAndThePaneThenCloses() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView menu = home.findViewById(R.id.MenuList);
        // Entry i sits at menu position i + 1, because row 0 is the Home entry, which the next
        // test covers; this order differs from the icon grid.
        Object[][] expected = {
                {StaticListviewActivity.class, "About"},
                {StaticListviewActivity.class, "selected_abstracts"},
                {StaticListviewActivity.class, "conferences"},
                {StaticListviewActivity.class, "sp"},
                {MainActivity.class, "E-Abstract"},
                {StaticWebActivity.class, "election"}};
        for (int i = 0; i < expected.length; i++) {
            // The pane is opened before every entry, since each entry closes it again.
            tapHomeButton(home);
            runFrames(home, 600);
            assertTrue(home.mSlidingPanel.isOpen());
            // Passes the rendered row, its position and an id equal to that position, the same
            // arguments a tap on the list would give.
            menu.performItemClick(menu.getAdapter().getView(i + 1, null, menu), i + 1, i + 1);
            assertScreen(nextScreen(), (Class<?>) expected[i][0], (String) expected[i][1]);
            // After another 600 ms of frames the pane has shut, while Home stays on screen.
            runFrames(home, 600);
            assertFalse(home.mSlidingPanel.isOpen());
        }
    }

    /**
     * Turns the intent's component name back into a class Robolectric can build.
     */
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            // A missing class fails the test as an assertion, so the test methods need no checked
            // exception.
            throw new AssertionError(e);
        }
    }

    @Test
    public void theHomeEntryFinishesTheScreensAndBringsBackAFreshMainActivity() {
        // Starts on a screen other than Home, so entry 0 has a screen to leave.
        Intent about = new Intent(app, StaticListviewActivity.class).putExtra("Menu", "About");
        StaticListviewActivity screen = Robolectric.buildActivity(StaticListviewActivity.class, about).setup().get();
        tapHomeButton(screen);
        runFrames(screen, 600);
        ListView menu = screen.findViewById(R.id.MenuList);
        menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
        // The screen finishes itself instead of staying underneath the new Home.
        assertTrue(screen.isFinishing());
        Intent intent = nextScreen();
        assertScreen(intent, MainActivity.class, "home");
        MainActivity home = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // The fresh MainActivity opens on tab 0 with the icon grid in place.
        assertEquals(0, home.getActionBar().getSelectedNavigationIndex());
        assertNotNull(home.findViewById(R.id.gridView1));
    }

    @Test
    public void dyLinksImagesAreSavedInTheAppFolderAndTheBannersShownByTheSlider() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The downloads finish at no fixed time, so the test polls until every name in IMAGES
        // exists as a file in the app folder.
        TestSupport.waitFor(() -> {
            for (String name : IMAGES) {
                if (!new File(appFolder(), name).isFile()) {
                    return false;
                }
            }
            return true;
        });
        SharedPreferences pref = app.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        // Banners are stored as a JSON array of file names and each map or sheet as one name; the
        // empty default makes a missing key fail the comparison.
        assertEquals("[\"banner_eyefest_1.png\",\"banner_eyefest_2.png\"]", pref.getString("banners", ""));
        assertEquals("trade_map_v1.png", pref.getString("trade_map", ""));
        assertEquals("venue_map_v1.png", pref.getString("venue_map", ""));
        assertEquals("program_sheet_v1.png", pref.getString("program_sheet", ""));
        assertEquals("sstc_layout_v1.png", pref.getString("sstc_layout", ""));
        assertEquals("pp_layout_v1.png", pref.getString("pp_layout", ""));

        SliderLayout slider = home.findViewById(R.id.slider);
        assertEquals(View.VISIBLE, slider.getVisibility());
        // With banners saved, the slider shows and the bundled banner in imageView2 is hidden.
        assertEquals(View.GONE, home.findViewById(R.id.imageView2).getVisibility());
        // Each slide's bundle carries its file name under the key extra.
        assertTrue(slider.getCurrentSlider().getBundle().getString("extra").startsWith("banner_eyefest_"));
        // The slide's image loads later, so frames are drawn in 100 ms runs until the ImageView
        // has a drawable.
        ImageView slide = slider.findViewById(R.id.daimajia_slider_image);
        TestSupport.waitFor(() -> {
            runFrames(home, 100);
            return slide.getDrawable() != null;
        });
        // The seed's to_upgrade_android equals this build's versionCode.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void allowingStorageAfterHomeOpensFetchesTheImagesAgainAndShowsTheSlider() throws IOException {
        // Robolectric does not hold file writes to the permission: a file in the folder's place
        // makes the writes fail, as they would on a device until storage is allowed.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The parent is created first; createNewFile returns false if anything already sits in the
        // folder's place, and the assert catches that.
        File folder = appFolder();
        folder.getParentFile().mkdirs();
        assertTrue(folder.createNewFile());
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        SharedPreferences pref = app.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        // pp_layout getting a value in MyPref shows the image list was fetched and handled, even
        // though the files could not be written.
        TestSupport.waitFor(() -> !pref.getString("pp_layout", "").isEmpty());
        // With storage denied, Home asked for the permission; Robolectric records that request as
        // an activity started for a result.
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.intent.getAction());
        ImageView bundled = home.findViewById(R.id.imageView2);
        // With no banners saved, Home falls back on the bundled R.drawable.banner and keeps the
        // slider hidden.
        assertEquals(R.drawable.banner, shadowOf(bundled.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, home.findViewById(R.id.slider).getVisibility());

        // The blocking file is removed and the permission granted before the result arrives, so
        // the fetch that the result triggers can write.
        assertTrue(folder.delete());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The reply has the same shape as the system's permission reply: the permission names and
        // a matching array of grant results.
        shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_GRANTED}));
        // Success needs both outcomes: the file written into the now real folder and the slider
        // shown.
        TestSupport.waitFor(() -> new File(folder, "pp_layout_v1.png").isFile() && home.findViewById(R.id.slider).getVisibility() == View.VISIBLE);
        // The bundled fallback image is hidden once the slider takes over.
        assertEquals(View.GONE, bundled.getVisibility());
    }

    @Test
    public void aNewerVersionOnTheServerShowsTheSoftwareUpdateDialogThatLeadsToTheStore() {
        // The stub reports upgrade version 2, which this test expects to count as newer than the
        // build under test.
        server.setUpgradeVersion(2);
        Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Software Update", shadowOf(dialog).getTitle().toString());
        // The dialog cannot be dismissed with back, so the user has to answer it.
        assertFalse(shadowOf(dialog).isCancelable());
        // The click only posts its work to the main looper; idling the looper lets that work start
        // the store activity before it is read.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = nextScreen();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The view intent opens the store listing for this app's own package.
        assertEquals("market://details?id=com.zenrivik.apos", store.getDataString());
    }
}
