/*
 * Shared driver for the screen tests. start records the JVM's default uncaught-exception handler
 * for tearDownSdk to put back, starts StubServer, deletes any crash log and mounts external
 * storage. launch builds an activity through its setup lifecycle, and nextStarted and follow turn
 * the intents the app sends into running screens. waitFor is the polling loop the rest rely on, so
 * that posted work and background threads finish before assertions.
 */
package com.callatix.gtv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import galmevel.MediaPlay.GalmevelEnvironment;
import galmevel.types.SDKConf;

import java.io.File;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import stubserver.StubServer;

/**
 * Runs the app in Robolectric the way the device would: the stand-in servers answer, screens are
 * started from the intents the app sends, and the main looper runs while background work ends.
 */
public class AppRunner {
	/**
	 * tearDownSdk puts back whatever this holds, so start must run before the SDK is set up.
	 */
	private static Thread.UncaughtExceptionHandler handler;

	public static void start() {
		handler = Thread.getDefaultUncaughtExceptionHandler();
		StubServer.start();
		// A crash an earlier test's thread left in the log would open the error report.
		new File(GTVApplication.PATH_ERROR_LOG).delete();
		// Mounted, so that code checking for external storage goes on to write there, as the
		// download test needs.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** The player SDK, set up as TVLiveActivity sets it up. */
	public static void setUpSdk() {
		SDKConf conf = new SDKConf();
		conf.mAppToken = "YOUR_GALMEVEL_APP_TOKEN";
		GalmevelEnvironment.setUp(RuntimeEnvironment.getApplication(), conf);
	}

	/**
	 * GalmevelEnvironment.tearDown, then the JVM's handler of uncaught exceptions back: the SDK's
	 * setUp installs its crash handler for the whole JVM, which would end the test run.
	 */
	public static void tearDownSdk() {
		GalmevelEnvironment.tearDown();
		Thread.setDefaultUncaughtExceptionHandler(handler);
	}

	public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
		// setup runs create, start, postCreate, resume and visible, so the activity returned is on
		// screen.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	public static <T extends Activity> T launch(Class<T> cls) {
		// An explicit intent naming cls, with no extras.
		return launch(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	/** The next screen the app started, or null once waitFor gives up. */
	public static Intent nextStarted() throws Exception {
		// A one-element array, because the anonymous Callable can only capture effectively final
		// locals and must hand its result back.
		final Intent[] next = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Each poll consumes the intent it reads, so successive calls see the started
				// screens in order.
				next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				return next[0] != null;
			}
		});
		return next[0];
	}

	/** Starts the screen the app asked for, as the system would. */
	public static Activity follow(Intent intent) throws Exception {
		// Class.forName throws if the class cannot be loaded, and asSubclass throws
		// ClassCastException if it is not an Activity.
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		return launch(cls, intent);
	}

	/** Runs the main looper until the condition holds or 20 s pass; returns whether it holds. */
	public static boolean waitFor(Callable<Boolean> condition) throws Exception {
		// The deadline is wall-clock time; with 20 ms sleeps, the loop checks about a thousand
		// times before returning false.
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			// Idling before each check lets messages posted from background threads run on the
			// main thread first.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return true;
			}
			Thread.sleep(20);
		}
		return false;
	}
}
