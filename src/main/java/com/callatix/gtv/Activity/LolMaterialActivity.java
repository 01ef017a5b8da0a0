/*
 * Shows a menu screen with three tappable panels. Tapping the first two passes the tapped view's
 * id to the shared Presenter as a SKIP action, and tapping the third only shows a short toast.
 */
package com.callatix.gtv.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.callatix.gtv.Presenter.Presenter;
import com.callatix.gtv.R;
import com.callatix.gtv.ResConstant.ActionNo;
import com.callatix.gtv.ResConstant.ActivityNo;
import com.callatix.gtv.widget.NavigationWidget;
import com.callatix.gtv.widget.TitleWidget;

public class LolMaterialActivity extends BaseActivity {

	private RelativeLayout imgHero = null;
	private RelativeLayout imgItem = null;
	private ImageView imgsearch = null;
	private Presenter presenter = null;
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lol_material);
		TitleWidget title = (TitleWidget) this.findViewById(R.id.myTitle);
		NavigationWidget nav = (NavigationWidget) this.findViewById(R.id.myNav);
		setTitleAndNav(ActivityNo.LOLMATERIAL, title, nav);
		imgHero = (RelativeLayout) findViewById(R.id.imageView1);
		imgItem = (RelativeLayout) findViewById(R.id.imageView2);
		imgsearch = (ImageView) findViewById(R.id.imageView3);
		// One listener type serves all three views and tells them apart by view id in onClick, so
		// any view without its own case there falls into the default forwarding path.
		imgHero.setOnClickListener(new myOnClick());
		imgItem.setOnClickListener(new myOnClick());
		imgsearch.setOnClickListener(new myOnClick());
		// Assigning the presenter after the listeners works because click events are handled on
		// the main thread only after onCreate has returned.
		presenter = Presenter.sharePresenter();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.lol_material, menu);
		return true;
	}

	class myOnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.imageView3:
				Toast.makeText(LolMaterialActivity.this, "敬请期待", Toast.LENGTH_SHORT).show();
				break;

			// The id is sent as its decimal text, so an id of 2131230723 reaches the presenter as
			// "2131230723".
			default:presenter.SelectAction(LolMaterialActivity.this, ActionNo.SKIP, v.getId()+"");
				break;
			}
		}
	}
}
