/*
 * Constructing this object is enough to install the handler for every thread. On a crash, the
 * stack trace is rendered into memory, logged through LogOutputDebug and written to disk, and only
 * after that is the process killed. So the write has finished or failed before the process ends.
 */
package com.callatix.gtv.debug;

import com.callatix.gtv.GTVApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

/**
 * Default handler for uncaught exceptions: the stack trace goes to GTVApplication.PATH_ERROR_LOG
 * for WelcomeActivity to report at the next start, and the process is ended.
 */
public class UEHandler implements Thread.UncaughtExceptionHandler {
	private GTVApplication softApp;

	public UEHandler(GTVApplication app) {
		softApp = app;
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		PrintStream printStream = new PrintStream(baos);
		ex.printStackTrace(printStream);
		// Closing flushes the PrintStream into baos before its text is taken.
		printStream.close();
		String info = baos.toString();
		LogOutputDebug.e("UEHandler", info);

		write2ErrorLog(new File(GTVApplication.PATH_ERROR_LOG), info);
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	private void write2ErrorLog(File file, String content) {
		FileOutputStream fos = null;
		try {
			file.getParentFile().mkdirs();
			// A new FileOutputStream replaces any earlier log, so the file holds only the latest
			// crash.
			fos = new FileOutputStream(file);
			fos.write(content.getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
