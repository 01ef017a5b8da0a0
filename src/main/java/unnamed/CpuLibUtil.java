/*
 * Turns the CPU ABI and frequency strings held by DeviceInfo2 into native library file names and a
 * yes/no support verdict, and runs an external command to collect its combined output as text.
 */
package unnamed;

import android.os.Build;

import galmevel.MediaPlay.GalmevelEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public final class CpuLibUtil {
	private static String getCpuAbi() {
		return DeviceInfo2.getInstance().getString("cpuinfo");
	}

	/**
	 * The ABI is the suffix of both names: ABI armv7_neon gives libffmpeg_armv7_neon.so at index 0
	 * and libPlayer_jni_armv7_neon.so at index 1.
	 */
	public static String[] getLibNames() {
		String abi = getCpuAbi();
		String ffmpegName = "libffmpeg_" + abi + ".so";
		String playerName = "libPlayer_jni_" + abi + ".so";
		return new String[] { ffmpegName, playerName };
	}

	/**
	 * A missing or non-numeric value is printed and yields 0, which isSupported treats as below
	 * its 800000 threshold.
	 */
	private static int getCpuFreq() {
		String freq = DeviceInfo2.getInstance().getString("cpufreq");
		int f = 0;
		try {
			f = Integer.parseInt(freq);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return f;
	}

	/**
	 * After the skipLibCheck shortcut, mips always fails, armv7_neon or armv7_nv at 800000 or more
	 * passes on any API level, and anything else passes only on API 14 and up, so armv7_neon at
	 * 600000 on API 10 gives false.
	 */
	public static boolean isSupported() {
		if(GalmevelEnvironment.getSdkConf().skipLibCheck) return true;
		
		boolean supp = true;
		String abi = getCpuAbi();
		if (abi.equals("mips"))
			supp = false;
		else if (!(abi.equals("armv7_neon") || abi.equals("armv7_nv"))
				|| getCpuFreq() < 800000) {
			// Anything but a fast ARMv7 with NEON needs API level 14 or newer.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				supp = false;
			}
		}
		
		
		return supp;
	}

	/**
	 * Error output is merged into standard output; a failure to start or read is printed, and the
	 * text read so far is still returned after waiting for the process.
	 */
	public static String runCommand(String[] command, String workdir)
			throws IOException, InterruptedException {
		ByteArrayOutputStream ret = new ByteArrayOutputStream();
		InputStream is = null;
		Process process = null;
		ProcessBuilder pb = new ProcessBuilder(command);

		if (workdir != null)
			pb.directory(new File(workdir));
		pb.redirectErrorStream(true);
		try {
			process = pb.start();
			is = process.getInputStream();
			byte[] buffer = new byte[1024];
			int count;
			while ((count = is.read(buffer)) != -1) {
				ret.write(buffer, 0, count);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				byte[] buffer = new byte[1024];
				int count;
				while ((count = is.read(buffer)) != -1) {
					ret.write(buffer, 0, count);
				}
				is.close();
			}
			if (process != null) {
				process.waitFor();
				process.destroy();
			}
		}
		// Decoded once, whole, so that a character split across two reads stays whole.
		return ret.toString("UTF-8");
	}

}
