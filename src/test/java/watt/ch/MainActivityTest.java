/*
 * Launches MainActivity under Robolectric and checks the three effects of its onCreate: the app
 * name string, the request for the notification permission, and the start of
 * WATTchNotificationService.
 */
package watt.ch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launchAsksForNotificationsAndStartsTheService() {
        // setup() runs create, start and resume, so by here onCreate has already asked for the
        // permission and started the service.
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals("WATTch", activity.getString(R.string.app_name));
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(WATTchNotificationService.class.getName(),
                shadowOf(activity.getApplication()).getNextStartedService().getComponent().getClassName());
    }
}
