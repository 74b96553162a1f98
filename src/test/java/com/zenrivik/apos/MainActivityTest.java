/*
 * Builds MainActivity against a local SocietyServer stub and checks its three action bar tabs and
 * the views each tab's fragment puts on screen. It also checks that the E-Abstract list comes back
 * after its fragment is detached and attached again, and that extras with no Menu key still open
 * the Home tab.
 */
package com.zenrivik.apos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.server.SocietyServer;

/** The app's start: MainActivity with its three tabs, each showing its fragment. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private SocietyServer server;

    @Before
    public void startServer() {
        server = SocietyServer.start();
        MyApplication.url_new = server.baseUrl();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void startsWithHomeEAbstractAndSettingsTabsEachShowingItsViews() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ActionBar bar = activity.getActionBar();
        assertEquals(3, bar.getTabCount());
        assertEquals("Home", bar.getTabAt(0).getText());
        assertEquals("E-Abstract", bar.getTabAt(1).getText());
        assertEquals("Settings", bar.getTabAt(2).getText());

        GridView homeIcons = activity.findViewById(R.id.gridView1);
        assertEquals(7, homeIcons.getAdapter().getCount());

        // Selecting a tab commits its fragment through the main looper, so the looper is idled
        // before the views are looked up.
        bar.selectTab(bar.getTabAt(1));
        shadowOf(Looper.getMainLooper()).idle();
        ListView eAbstractMenu = activity.findViewById(R.id.listView);
        assertEquals(3, eAbstractMenu.getAdapter().getCount());
        Fragment eAbstract = activity.getFragmentManager().findFragmentById(R.id.llContent);
        // Detach then attach tears down the fragment's view and builds it again; the list must
        // come back with the same three entries.
        activity.getFragmentManager().beginTransaction().detach(eAbstract).commitNow();
        activity.getFragmentManager().beginTransaction().attach(eAbstract).commitNow();
        assertEquals(3, ((ListView) activity.findViewById(R.id.listView)).getAdapter().getCount());

        bar.selectTab(bar.getTabAt(2));
        shadowOf(Looper.getMainLooper()).idle();
        // Settings shows the OTP button and an email field on screen, while the logout button
        // stays gone.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnOTP).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.logoutButton).getVisibility());
        assertTrue(activity.findViewById(R.id.emailText).isShown());
    }

    @Test
    public void startedWithExtrasButNoMenuItOpensOnTheHomeTab() {
        // An extra other than Menu is given, so the test sees which tab MainActivity picks when
        // Menu is absent.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("source", "shortcut");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertEquals(0, activity.getActionBar().getSelectedNavigationIndex());
        assertEquals(7, ((GridView) activity.findViewById(R.id.gridView1)).getAdapter().getCount());
    }
}
