/*
 * Plays a video from the URL passed in the starting intent, full screen and in landscape. onCreate
 * sets the window up first, then stops if the player library check fails; otherwise it inflates
 * the layout, sets up title and navigation, reads the url and name extras, and either shows a
 * toast for an empty url or hands it to the VideoView with a MediaController. The controller's
 * shown and hidden callbacks toggle the title bar with it, and playback speed is set to 1.0 once
 * the player is prepared.
 */
package com.callatix.gtv.Activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.callatix.gtv.R;
import com.callatix.gtv.ResConstant.ActivityNo;
import com.callatix.gtv.widget.NavigationWidget;
import com.callatix.gtv.widget.TitleWidget;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

public class VideoViewActivity extends BaseActivity {
	private VideoView mVideoView;
	TitleWidget title;
	Intent intent = null;
	String Url = null;
	String name = null;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// Orientation and fullscreen are set before the library check, so they are in place even
		// when onCreate returns early.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);// 强制横屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);// 去掉顶部导航条

		// On failure onCreate returns before setContentView, so mVideoView and title stay null.
		if (!LibsChecker.checkVitamioLibs(this))
			return;

		setContentView(R.layout.videoview);
		mVideoView = (VideoView) findViewById(R.id.surface_view);

		/** biao ti **/
		title = (TitleWidget) this.findViewById(R.id.myTitle);
		/** di dao hang **/
		final NavigationWidget nav = (NavigationWidget) this
				.findViewById(R.id.myNav);
		/** set title && nav **/
		setTitleAndNav(ActivityNo.STARTVIDEO, title, nav);
		
		// 获取传过来的URL
		intent = getIntent();
		Url = intent.getStringExtra("url");
		
		
		try {
			// A missing name extra gives null here rather than an exception.
			name = intent.getStringExtra("name");
			Log.e("----->", "name是："+name);
		} catch (Exception e) {
			Log.e("----->", "name为空啦");
			name = "";
		}

		// Only an exact empty string takes this branch; a missing url extra is null and goes on to
		// setVideoPath.
		if ("".equals(Url)) {
			Toast.makeText(
					this,
					"Please edit VideoViewDemo Activity, and set path"
							+ " variable to your media file URL/path",
					Toast.LENGTH_LONG).show();

		} else {
			mVideoView.setVideoPath(Url);
			MediaController mediaController = new MediaController(this);

			mediaController.setFileName("正在播放视频");
			mediaController
					.setOnShownListener(new MediaController.OnShownListener() {

						@Override
						public void onShown() {

							// title is the field set above, so the title bar appears and hides
							// together with the playback controls.
							title.setVisibility(View.VISIBLE);

						}
					});

			mediaController
					.setOnHiddenListener(new MediaController.OnHiddenListener() {

						@Override
						public void onHidden() {
							title.setVisibility(View.GONE);
						}
					});

			mVideoView.setMediaController(mediaController);

			mVideoView.requestFocus();
			mVideoView
					.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

						public void onPrepared(MediaPlayer mediaPlayer) {
							mediaPlayer.setPlaybackSpeed(1.0f);
						}
					});
		}
	}
}
