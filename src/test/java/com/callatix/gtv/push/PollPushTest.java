/*
 * Drives PollPush against a push server reached over HTTP. publish uploads a notice file, then a
 * version file. Each start of the service is expected to post notification 0, whose content intent
 * opens the screen the notice's type selects. opened starts the service, waits until that intent
 * names the wanted activity, then destroys the service, so every check sees one fresh poll. At the
 * end the service is started and kept, and its poll thread is found and watched until it sleeps.
 * This shows that an unknown type neither kills the thread nor leaves notification 0 without an
 * intent.
 */
package com.callatix.gtv.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.callatix.gtv.Activity.CompereDetailActivity;
import com.callatix.gtv.Activity.TVLiveActivity;
import com.callatix.gtv.Activity.VideoViewActivity;
import com.callatix.gtv.AppRunner;
import com.callatix.gtv.GTVApplication;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Set;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class PollPushTest {
	@Test
	public void eachNewNoticeOpensItsScreen() throws Exception {
		AppRunner.start();
		GTVApplication app = (GTVApplication) RuntimeEnvironment.getApplication();
		app.setSettingSent(true);
		// the push server's notice 1 names a host; then its operator posts a video and a schedule notice
		assertEquals("2", opened(app, CompereDetailActivity.class).getStringExtra("HeroId"));
		String video = "http://files.media-host.example/video/clip1.mp4";
		// Type 1 carries the video address in data, and the opened intent must pass it on
		// unchanged as its url extra.
		publish(2, "{\"type\": \"1\", \"data\": \"" + video + "\", \"title\": \"精彩视频\", \"content\": \"新视频上线\"}");
		assertEquals(video, opened(app, VideoViewActivity.class).getStringExtra("url"));
		// Type 3 has empty data; only the target screen is checked.
		publish(3, "{\"type\": \"3\", \"data\": \"\", \"title\": \"直播预告\", \"content\": \"今晚有直播\"}");
		opened(app, TVLiveActivity.class);
		// the version file may end with a newline; a notice of no known type shows nothing, and the poll lives on
		publish("4\n", "{\"type\": \"2\", \"data\": \"3\", \"title\": \"主播推荐\", \"content\": \"今晚直播\"}");
		// Type 2's data becomes the HeroId extra: data "3" here, against "2" from the first
		// notice.
		assertEquals("3", opened(app, CompereDetailActivity.class).getStringExtra("HeroId"));
		publish(5, "{\"type\": \"9\", \"data\": \"\", \"title\": \"新功能\", \"content\": \"敬请期待\"}");
		// Threads alive before the start are remembered so the one the service creates can be told
		// apart: a new thread whose class is nested in PollPush.
		Set<Thread> old = Thread.getAllStackTraces().keySet();
		ServiceController<PollPush> poll = Robolectric.buildService(PollPush.class).create().startCommand(0, 1);
		Thread thread = null;
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// If several new threads match, the last one seen is kept; if none matches, thread
			// stays null and the wait below throws a NullPointerException.
			thread = !old.contains(t) && t.getClass().getEnclosingClass() == PollPush.class ? t : thread;
		}
		// TIMED_WAITING means the thread sleeps until its next poll, having handled the type 9
		// notice. If the thread dies, the loop ends too and the assertion below fails.
		while (thread.isAlive() && thread.getState() != Thread.State.TIMED_WAITING) { // until the next poll
			Thread.sleep(20);
		}
		// Notification 0 is the slot every notice in this test shows in; after the unknown type it
		// must still carry a content intent.
		Notification last = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
		assertTrue(thread.isAlive() && shadowOf(last.contentIntent).getSavedIntent() != null);
		poll.destroy();
	}

	/** Starts the poll as each launch does; returns what the notice opens once it opens the screen. */
	private static Intent opened(GTVApplication app, final Class<?> screen) throws Exception {
		// Each call starts a new service instance with start id 1, as one launch of the app would.
		ServiceController<PollPush> poll = Robolectric.buildService(PollPush.class).create().startCommand(0, 1);
		final ShadowNotificationManager notices = shadowOf((NotificationManager) app
				.getSystemService(Context.NOTIFICATION_SERVICE));
		final Intent[] open = new Intent[1];
		// The condition rereads notification 0 on every pass, because an earlier notice's intent
		// stays there until the new one replaces it; only the target class name tells them apart.
		// Asserting the waitFor result turns a timeout into a failure instead of a null return.
		assertTrue(AppRunner.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Notification n = notices.getNotification(0);
				open[0] = n == null ? null : shadowOf(n.contentIntent).getSavedIntent();
				return open[0] != null && open[0].getComponent().getClassName().equals(screen.getName());
			}
		}));
		// Destroying the service after its notice is seen keeps only one poll running when the
		// next check starts another.
		poll.destroy();
		return open[0];
	}

	private static void publish(Object version, String notice) throws Exception {
		// The notice is written before the version, so a poll that sees the new version reads the
		// new notice. Concatenating with an empty string turns 2 into "2" and keeps "4\n" as it
		// is.
		String[][] files = { { "push.txt", notice }, { "push_version.txt", "" + version } };
		for (String[] file : files) {
			HttpURLConnection c = (HttpURLConnection) new URL("http://www.push.example/pushsrv/" + file[0])
					.openConnection();
			c.setDoOutput(true);
			c.getOutputStream().write(file[1].getBytes("UTF-8"));
			// Every upload must be accepted with status 200, or the notices would not be on the
			// server.
			assertEquals(200, c.getResponseCode());
		}
	}
}
