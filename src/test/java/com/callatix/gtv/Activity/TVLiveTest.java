/*
 * Exercises the live TV schedule screen and the player it opens. The helpers wait for the schedule
 * to be visible and non-empty, find a row by its start time or by its on-air flag, build a row's
 * view from the adapter, and judge a row highlighted by its name colour and live icon. The tests
 * cover today's list with its highlight, swapping in another day's rows through the date picker,
 * and playing the on-air programme or the tv icon in VideoActivity on a ShadowMediaPlayer. They
 * also cover the toast a non-playable row gives.
 */
package com.callatix.gtv.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callatix.gtv.AppRunner;
import com.callatix.gtv.R;

import galmevel.MediaPlay.GalmevelEnvironment;
import galmevel.MediaPlay.VideoActivity;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import unnamed.ProgramInfo;

@RunWith(RobolectricTestRunner.class)
public class TVLiveTest {

	@Before
	public void setUp() {
		AppRunner.start();
	}

	@After
	public void tearDown() {
		// Runs after every test, pass or fail, so the next test starts with the SDK torn down and
		// the JVM handler put back.
		AppRunner.tearDownSdk();
	}

	/** The schedule once the screen has shown its rows. */
	private static ListView schedule(TVLiveActivity tv) throws Exception {
		final ListView list = (ListView) tv.findViewById(R.id.listview_tvlive);
		// A timeout fails here, rather than later with an empty adapter.
		assertTrue(AppRunner.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() > 0;
			}
		}));
		return list;
	}

	/** The position of the row starting at time, or of the first row on air when time is null. */
	private static int row(ListView list, String time) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Map<?, ?> item = (Map<?, ?>) list.getAdapter().getItem(i);
			// Rows are maps. The on-air row is the one whose isSelect equals the boxed Integer 0.
			// With a time given, the first row whose tv_live_time equals it wins, so with
			// duplicate times the earliest row is returned.
			if (time == null ? item.get("isSelect").equals(0) : item.get("tv_live_time").equals(time)) {
				return i;
			}
		}
		// A missing row fails the test with the time that was searched for.
		throw new AssertionError("no row " + time);
	}

	private static View rowView(ListView list, int position) {
		// Passing no convertView builds the row anew from the adapter, independent of what the
		// list has laid out.
		return list.getAdapter().getView(position, null, list);
	}

	private static boolean highlighted(View row) {
		// Highlighted needs both the selected colour on the name and a drawable on the live icon;
		// either one alone counts as not highlighted.
		return ((TextView) row.findViewById(R.id.tv_live_name)).getCurrentTextColor() == row.getResources()
				.getColor(R.color.tvlive_selectd_color) && ((ImageView) row.findViewById(R.id.img_live)).getDrawable() != null;
	}

	@Test
	public void todayIsListedWithTheProgrammeOnAirHighlighted() throws Exception {
		ListView list = schedule(AppRunner.launch(TVLiveActivity.class));
		// tv.json holds 27 programmes for today, one an hour plus three reruns
		assertEquals(27, list.getAdapter().getCount());
		// The hour is taken at UTC+8 so the check matches the schedule whatever the machine's
		// zone. At hour 14 it expects the 14:00 row highlighted and the 02:00 row, (14 + 12) % 24
		// = 2, not.
		int hour = LocalTime.now(ZoneOffset.ofHours(8)).getHour();
		assertTrue(highlighted(rowView(list, row(list, String.format("%02d:00", hour)))));
		assertFalse(highlighted(rowView(list, row(list, String.format("%02d:00", (hour + 12) % 24)))));
	}

	@Test
	public void thePickedDaysRowsReplaceTheList() throws Exception {
		TVLiveActivity tv = AppRunner.launch(TVLiveActivity.class);
		ListView list = schedule(tv);
		tv.findViewById(R.id.ll_tvlive_title).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		LocalDate tomorrow = LocalDate.now(ZoneOffset.ofHours(8)).plusDays(1);
		// DatePicker months are 0-based, hence getMonthValue() - 1: a day in March is set with
		// month 2.
		picker.updateDate(tomorrow.getYear(), tomorrow.getMonthValue() - 1, tomorrow.getDayOfMonth());
		// Idling lets the date change be processed before the set button is pressed.
		shadowOf(Looper.getMainLooper()).idle();
		// the set button, as the dialog passes it on
		picker.onClick(picker, DialogInterface.BUTTON_POSITIVE);
		final ListView days = list;
		// The result of waitFor is not asserted here; the count assertion below fails instead if
		// the new rows never come.
		AppRunner.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return days.getVisibility() == View.VISIBLE && days.getAdapter().getCount() == 12;
			}
		});
		// tomorrow has 12 programmes, none on air
		assertEquals(12, list.getAdapter().getCount());
		View first = rowView(list, 0);
		assertEquals("00:00", ((TextView) first.findViewById(R.id.tv_live_time)).getText().toString());
		assertEquals("午夜精选", ((TextView) first.findViewById(R.id.tv_live_name)).getText().toString());
		assertFalse(highlighted(first) || highlighted(rowView(list, 11)));
		// The title is built from plain ints, so single-digit months and days appear without a
		// leading zero.
		assertEquals(tomorrow.getYear() + "-" + tomorrow.getMonthValue() + "-" + tomorrow.getDayOfMonth(),
				((TextView) tv.findViewById(R.id.tv_tvlive_title_time)).getText().toString());
	}

	@Test
	public void theProgrammeOnAirPlaysItsChannelOnThePlayersSurface() throws Exception {
		final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// The listener records every MediaPlayer created, so the test can check that exactly one
		// player was made and started.
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
				players.add(player);
			}
		});
		// the first link of channel 101, whose cpname is the source the screen names
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://files.media-host.example/video/demo1.m3u8"),
				new ShadowMediaPlayer.MediaInfo(10000, 0));
		FrameLayout loading = new FrameLayout(RuntimeEnvironment.getApplication());
		// The loading view is handed to the SDK before the screen opens. The test then checks
		// where the player put it and that it is hidden once playing.
		GalmevelEnvironment.setVideoLoadingView(loading, new RelativeLayout.LayoutParams(-1, -1));
		ListView list = schedule(AppRunner.launch(TVLiveActivity.class));
		int onAir = row(list, null);
		// Clicking with the built view at the on-air position acts as a tap on that row.
		list.performItemClick(rowView(list, onAir), onAir, onAir);
		Intent play = AppRunner.nextStarted();
		assertEquals("ZXZCVXVM", play.getStringExtra("channel_cpname"));
		// follow builds VideoActivity from the schedule's intent, so the player sees the extras
		// that were sent.
		VideoActivity video = (VideoActivity) AppRunner.follow(play);
		assertTrue(AppRunner.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return players.size() == 1 && shadowOf(players.get(0)).getState() == ShadowMediaPlayer.State.STARTED;
			}
		}));
		// The first child of the content frame is the player's root; its own first child is taken
		// below as the SurfaceView.
		ViewGroup root = (ViewGroup) ((ViewGroup) video.findViewById(android.R.id.content)).getChildAt(0);
		assertSame(root, loading.getParent());
		assertEquals(View.GONE, loading.getVisibility());
		// the surface comes up: the player draws on it
		ShadowSurfaceView.FakeSurfaceHolder holder = (ShadowSurfaceView.FakeSurfaceHolder) ((SurfaceView) root
				.getChildAt(0)).getHolder();
		// Robolectric's fake holder does not create a surface on its own, so each registered
		// callback is given surfaceCreated by hand.
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		// Reading the player's private mSurfaceHolder field by reflection shows the player was
		// handed this holder.
		assertSame(holder, ReflectionHelpers.getField(players.get(0), "mSurfaceHolder"));
		// what plays is recorded as viewed under the channel's id
		assertEquals(101, ((ProgramInfo) GalmevelEnvironment.getAllViewed().get(0)).videoId);
	}

	@Test
	public void theTvIconPlaysTooAndOtherRowsOnlyToast() throws Exception {
		TVLiveActivity tv = AppRunner.launch(TVLiveActivity.class);
		ListView list = schedule(tv);
		// The icon starts playback of the channel without a row being picked.
		tv.findViewById(R.id.ll_tv_icon).performClick();
		Intent play = AppRunner.nextStarted();
		assertEquals(VideoActivity.class.getName(), play.getComponent().getClassName());
		assertEquals("ZXZCVXVM", play.getStringExtra("channel_cpname"));
		int rerun = row(list, "09:30");
		list.performItemClick(rowView(list, rerun), rerun, rerun);
		assertEquals("无法播放此时间段电视", ShadowToast.getTextOfLatestToast());
		// The icon's intent was already taken by nextStarted above, so null here means the rerun
		// row started nothing.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
