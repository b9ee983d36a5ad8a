/*
 * Drives WATTchNotificationService through the database and checks notification 1, which it shows.
 * Each test clears the WATTch node, launches MainActivity, then builds the service from the intent
 * the activity started and runs create and startCommand. The service is destroyed after each test.
 * Writes under WATTch reach the service only as callbacks posted to the main looper, so each check
 * idles that looper before it reads the notification.
 */
package watt.ch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class WATTchNotificationServiceTest {

    private ServiceController<WATTchNotificationService> service;

    // The database outlives a test: each starts from an empty node.
    @Before
    public void launchApp() {
        write("WATTch", null);
        Robolectric.buildActivity(MainActivity.class).setup();
        // Building from the activity's recorded intent tests the intent MainActivity really sends;
        // startCommand gets flags 0 and start id 1.
        service = Robolectric.buildService(WATTchNotificationService.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
    }

    // Else its listener hears the next test's writes.
    @After
    public void stopService() {
        service.destroy();
    }

    private static void write(String path, Object value) {
        FirebaseDatabase.getInstance().getReference(path).setValue(value);
    }

    // Runs the posted database callbacks, then reads notification 1.
    private static Notification notification() {
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(1);
    }

    private static String text() {
        return notification().extras.getString(Notification.EXTRA_TEXT);
    }

    @Test
    public void startCommandShowsConnecting() {
        assertEquals("Connecting...", text());
        assertEquals(WATTchNotificationService.CHANNEL_ID, notification().getChannelId());
    }

    @Test
    public void relaysWrittenOnAreShown() {
        write("WATTch/ESP1/relay", true);
        write("WATTch/ESP2/relay", false);
        write("WATTch/ESP3/relay", true);
        // The three writes give LL, ML and HL in ESP order; the fourth slot, never written, reads
        // 0.
        assertEquals("LL:1 ML:0 HL:1 UL:0", text());
    }

    @Test
    public void noRelayOnShowsNoActiveSockets() {
        // ESP4 off, the other three missing.
        write("WATTch/ESP4/relay", false);
        assertEquals("No active sockets.", text());
    }

    @Test
    public void refusedReadShowsError() {
        // After denyRead the listener gets onCancelled on the main looper and hears nothing more.
        FirebaseDatabase.getInstance().getReference("WATTch").denyRead();
        assertEquals("Error connecting to database.", text());
    }

    @Test
    public void destroyedServiceStopsListening() {
        service.destroy();
        write("WATTch/ESP1/relay", true);
        // Notification 1 must be absent after destroy, even once the write's callbacks have run.
        assertNull(notification());
    }

    @Test
    public void tappingTheNotificationOpensMainActivity() {
        // The content intent is a PendingIntent, and its saved intent names the activity that a
        // tap opens.
        assertEquals(MainActivity.class.getName(), shadowOf(notification().contentIntent)
                .getSavedIntent().getComponent().getClassName());
    }
}
