/*
 * On each broadcast, logs a keepalive event at most once per 8 hours, arms an RTC alarm for the
 * next run and starts PushMessageService.
 */
package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import galmevel.push.PushMessageService;

public final class KeepAliveReceiver extends BroadcastReceiver {
	private final static long KEEPALIVE_TIME = 8 * 3600 * 1000;

	private final static long KEEPALIVE_RANDTIME = 10 * 1000;

	private final static String PREFER_NAME = "DataAnalyticsReceiver";

	private final static String PREFER_KEY_UPDATETIME = "last_update_time";

	@Override
	public void onReceive(Context context, Intent intent) {
		SharedPreferences prefs = context.getSharedPreferences(PREFER_NAME,
				Context.MODE_PRIVATE);
		// The stored time defaults to 0, so a first run takes the logging branch.
		long time = prefs.getLong(PREFER_KEY_UPDATETIME, 0);

		long now = System.currentTimeMillis();
		long timeSub = now - time;
		long delay = 0;
		if (timeSub > KEEPALIVE_TIME) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putLong(PREFER_KEY_UPDATETIME, now);
			editor.commit();

			delay = now + KEEPALIVE_TIME;
			EventTracker.logEvent(context, "pushengine_keepalive");
		} else {
			// The comparison above is strict, so the alarm aims 10 seconds past the mark: last
			// logged at T gives T + 28,810,000 ms.
			delay = time + KEEPALIVE_TIME + KEEPALIVE_RANDTIME;
		}

		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		Intent in = new Intent(context.getPackageName() + ".push.analytics");
		// Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent each time, so a
		// new alarm replaces the earlier one.
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, in,
				PendingIntent.FLAG_UPDATE_CURRENT);

		am.set(AlarmManager.RTC, delay, pi);
		context.startService(new Intent(context, PushMessageService.class));
	}

}
