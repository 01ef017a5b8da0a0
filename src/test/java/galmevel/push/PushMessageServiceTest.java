/*
 * Starts the push service the way the app does and checks two things: the message it gets is
 * posted as notification 1 with the app's icon and the expected text, and the alarm it sets after
 * its first broadcast starts the service again when it fires. Under Robolectric,
 * PushMessageService.start only records a start intent, so the test builds the service from that
 * intent itself. The notice arrives asynchronously, so AppRunner.waitFor polls for it before
 * anything is read from it. AppRunner.start runs first, before the Application is taken.
 */
package galmevel.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.callatix.gtv.AppRunner;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class PushMessageServiceTest {
	@Test
	public void aMessageShowsWithTheAppsIconAndTheAlarmKeepsTheServiceAlive() throws Exception {
		AppRunner.start();
		Application app = RuntimeEnvironment.getApplication();
		// as setUp starts it: the app token and the app's icon as the player type
		int icon = app.getApplicationInfo().icon;
		PushMessageService.start(app, "YOUR_GALMEVEL_APP_TOKEN", icon);
		// getNextStartedService takes the intent off Robolectric's queue of recorded starts.
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(PushMessageService.class.getName(), start.getComponent().getClassName());
		// create() runs onCreate, and startCommand(0, 1) delivers the recorded intent with flags 0
		// and start id 1.
		ServiceController<PushMessageService> push = Robolectric.buildService(PushMessageService.class, start).create()
				.startCommand(0, 1);
		final ShadowNotificationManager notices = shadowOf((NotificationManager) app
				.getSystemService(Context.NOTIFICATION_SERVICE));
		// assertTrue fails if waitFor gives up before id 1 has been posted.
		assertTrue(AppRunner.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return notices.getNotification(1) != null;
			}
		}));
		Notification message = notices.getNotification(1);
		assertEquals(icon, message.getSmallIcon().getResId());
		assertEquals("今晚八点总决赛直播", message.extras.getString(Notification.EXTRA_TEXT));
		// the service's first broadcast armed the keep-alive alarm, which starts it again
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// peek, unlike get, leaves the alarm scheduled so that fireAlarm below can still fire it;
		// its PendingIntent's saved intent holds the package name plus ".push.analytics" as its
		// action.
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(app.getPackageName() + ".push.analytics", shadowOf(alarm.operation).getSavedIntent().getAction());
		// Clearing the recorded starts means the next check can only see a start that firing the
		// alarm causes.
		shadowOf(app).clearStartedServices();
		alarms.fireAlarm(alarm);
		// Idling the main looper runs whatever the fired alarm queued there before the started
		// service is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(PushMessageService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
		push.destroy();
	}
}
