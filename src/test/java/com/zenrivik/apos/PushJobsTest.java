/*
 * Checks the push path: it starts whichever service the manifest registers for a Firebase action,
 * passing a Bundle shaped like a delivered message, then looks at the notifications posted, the
 * log and the server's record. setUp starts a SocietyServer and points MyApplication.url_new at
 * it, keeping the previous URL for tearDown to restore. The Home tab test writes a login to
 * MyPref, which is why tearDown also logs out.
 */
package com.zenrivik.apos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import stub.server.SocietyServer;

/** Push notifications and the device token. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {

    private SocietyServer server;
    private String urlBefore;
    private Application app;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        server = SocietyServer.start();
        urlBefore = MyApplication.url_new;
        MyApplication.url_new = server.baseUrl();
        app = RuntimeEnvironment.getApplication();
        // The shadow of this manager records every notification posted, for the tests to count and
        // read.
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Home sets the online flag and restores the login from MyPref into these. */
    @After
    public void tearDown() {
        server.stop();
        MyApplication.url_new = urlBefore;
        TestSupport.logOut();
    }

    /** Starts the app's service registered for this Firebase action, as the push service does. */
    @SuppressWarnings("unchecked")
    private void deliver(String action, Bundle message) throws Exception {
        Intent intent = new Intent(action).setPackage(app.getPackageName());
        // The service is found through the manifest, so the test also covers its registration; if
        // no service is registered, the assertion fails with the action as its message.
        ResolveInfo registered = app.getPackageManager().resolveService(intent, 0);
        assertNotNull(action, registered);
        // The resolved class name is loaded by reflection, so the test never names the service
        // class itself.
        Class<? extends Service> service = (Class<? extends Service>) Class.forName(registered.serviceInfo.name);
        // create followed by startCommand drives the service as the system would, with the message
        // carried as intent extras.
        Robolectric.buildService(service, intent.putExtras(message)).create().startCommand(0, 1);
    }

    private static Bundle message(String body) {
        Bundle message = new Bundle();
        // Sent to a topic; with a null body no notification extra is set, which makes it a
        // data-only message.
        message.putString(RemoteMessage.EXTRA_FROM, "/topics/members");
        if (body != null) message.putString(RemoteMessage.EXTRA_NOTIFICATION_BODY, body);
        return message;
    }

    @Test
    public void aNotificationMessageIsShownAndItsTapOpensMainActivity() throws Exception {
        deliver("com.google.firebase.MESSAGING_EVENT", message("Hall B sessions start at 2 pm today."));

        // Exactly one notification, posted under id 1, with the app's title and the message body
        // as its text.
        assertEquals(1, shadowOf(notifications).size());
        Notification shown = shadowOf(notifications).getNotification(1);
        assertEquals("AIOS", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Hall B sessions start at 2 pm today.", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Sending the content intent records the activity it starts on the shadow application, and
        // that activity must be MainActivity.
        shown.contentIntent.send();
        Intent tap = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
    }

    @Test
    public void aDataOnlyMessageShowsNothing() throws Exception {
        deliver("com.google.firebase.MESSAGING_EVENT", message(null));
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void aTokenRefreshGetsTheTokenFromFirebase() throws Exception {
        deliver("com.google.firebase.INSTANCE_ID_EVENT", new Bundle());
        boolean received = false;
        // The service logs only that a token was received, not the token itself; a single matching
        // line is enough to pass.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MyFirebaseIIDService")) {
            received |= item.msg.equals("Refreshed token: received");
        }
        assertTrue(received);
    }

    @Test
    public void theHomeTabRegistersFirebasesTokenAsTheDeviceId() {
        // A saved login is what leads the Home tab to register the device; commit writes at once,
        // so the activity built next can read it.
        app.getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit()
                .putInt("UserId", 1101).putString("Name", "Dr. Nisha Varghese")
                .putString("email", "nisha.varghese@example.org").commit();
        Robolectric.buildActivity(MainActivity.class).setup();

        // Registration does not finish within setup, so the test polls the server until it holds a
        // device id for user 1101, then compares that id with Firebase's token.
        TestSupport.waitFor(() -> server.deviceId("1101") != null);
        assertEquals(FirebaseInstanceId.getInstance().getToken(), server.deviceId("1101"));
    }
}
