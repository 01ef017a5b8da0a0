/*
 * A minimal audio player screen built in code: a black column with the channel name and an exit
 * button. On creation it passes its own intent to AudioService unless the intent says the stream
 * is already playing. The exit button stops the service and closes the screen, while just leaving
 * the screen keeps the service running.
 */
package galmevel.MediaPlay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import unnamed.DrawableLoader;

/**
 * The audio player screen PlayUtils.startPlayer starts for audio programmes. The stream plays in
 * AudioService, which it (re)starts with the same extras unless "is_different_url" says the stream
 * is the one already playing. Leaving the screen keeps the audio; the exit button stops it.
 */
public class AudioActivity extends Activity
{
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    // Defaults to true, so an intent without the flag always starts the service.
    if (getIntent().getBooleanExtra("is_different_url", true))
    {
      // The copy keeps every extra, URL included, for the service.
      Intent serviceIntent = new Intent(getIntent());
      serviceIntent.setClass(this, AudioService.class);
      startService(serviceIntent);
    }
    LinearLayout layout = new LinearLayout(this);
    layout.setOrientation(LinearLayout.VERTICAL);
    layout.setGravity(Gravity.CENTER);
    layout.setBackgroundColor(0xFF000000);
    TextView title = new TextView(this);
    title.setTextColor(0xFFFFFFFF);
    title.setText(getIntent().getStringExtra("channel_name"));
    layout.addView(title);
    ImageView exitButton = new ImageView(this);
    exitButton.setImageBitmap(DrawableLoader.loadBitmap("galmevel_bt_exit.png"));
    exitButton.setOnClickListener(new View.OnClickListener()
    {
      public final void onClick(View v)
      {
        // Stopping the service also ends playback and removes its notification.
        stopService(new Intent(AudioActivity.this, AudioService.class));
        finish();
      }
    });
    layout.addView(exitButton);
    setContentView(layout);
  }
}
