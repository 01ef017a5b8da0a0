/*
 * Checks that one AppRunner.setUpSdk does the SDK's start work. It creates an event tracker and
 * installs a CrashHandler as the default uncaught exception handler. It sets the live list URL, a
 * user agent and a record store, and starts PushMessageService. The CPU probe's values must also
 * appear in DeviceInfo2. @Before only starts the app, so the set-up under test happens inside the
 * test, and @After tears the SDK down.
 */
package galmevel.MediaPlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.callatix.gtv.AppRunner;

import galmevel.push.PushMessageService;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.ApiUrls;
import unnamed.CrashHandler;
import unnamed.DeviceInfo2;
import unnamed.EventTracker;

@RunWith(RobolectricTestRunner.class)
public class GalmevelSetUpTest {

	@Before
	public void setUp() {
		AppRunner.start();
	}

	@After
	public void tearDown() {
		AppRunner.tearDownSdk();
	}

	@Test
	public void setUpDoesItsStartWork() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		AppRunner.setUpSdk();
		assertNotNull(EventTracker.tracker);
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
		assertEquals("http://cms.livehost.example/publish/0/8/cn/AllLiveList.xml", ApiUrls.getAllLiveListUrl());
		assertFalse(GalmevelEnvironment.getUserAgent().isEmpty());
		assertNotNull(GalmevelEnvironment.getRecordStore());
		// The first started service not yet taken from the app's queue must be the push service.
		assertEquals(PushMessageService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
		// the CPU probe stores what it finds in the SDK's local store, off the main thread
		assertTrue(AppRunner.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return DeviceInfo2.getInstance().getString("cpufreq") != null;
			}
		}));
		// cpuinfo is read right after cpufreq has appeared, with no wait of its own.
		assertNotNull(DeviceInfo2.getInstance().getString("cpuinfo"));
	}
}
