/*
 * Checks what the welcome screen does at start. It starts the PollPush service and then goes home.
 * When UEHandler has written a crash log, it first opens the error report carrying that crash's
 * message, then goes home, and removes the log so the report is shown once.
 */
package com.callatix.gtv.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.callatix.gtv.AppRunner;
import com.callatix.gtv.GTVApplication;
import com.callatix.gtv.debug.ActErrorReport;
import com.callatix.gtv.debug.UEHandler;
import com.callatix.gtv.push.PollPush;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Before
	public void setUp() {
		AppRunner.start();
	}

	@Test
	public void welcomeStartsPushAndGoesHome() throws Exception {
		AppRunner.launch(WelcomeActivity.class);
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(PollPush.class.getName(), service.getComponent().getClassName());
		Intent next = AppRunner.nextStarted();
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void crashIsReportedAtTheNextStartOnce() throws Exception {
		GTVApplication app = (GTVApplication) RuntimeEnvironment.getApplication();
		// Calling uncaughtException directly on the current thread writes the log without a real
		// crash, so the test keeps running.
		new UEHandler(app).uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
		File log = new File(GTVApplication.PATH_ERROR_LOG);
		assertTrue(log.exists());

		AppRunner.launch(WelcomeActivity.class);
		// The report intent is started before home, so the first nextStarted returns the report
		// and the second returns home.
		Intent report = AppRunner.nextStarted();
		assertEquals(ActErrorReport.class.getName(), report.getComponent().getClassName());
		assertEquals(HomeActivity.class.getName(), AppRunner.nextStarted().getComponent().getClassName());
		assertTrue(report.getStringExtra("error").contains("boom"));
		// The log is deleted by the launch, so a later start would go straight home.
		assertFalse(log.exists());
	}
}
