/*
 * Shows a 3D gallery of pictures for the id passed in the "HeroId" extra. A background thread asks
 * the Presenter for a NETWORK action with that id. It then downloads every URL in the static
 * images array into bitmaps and posts to a Handler that builds a reflected ImageAdapter. Tapping
 * an item passes that picture's URL to the Presenter as a SKIP action.
 */
package com.callatix.gtv.Activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.callatix.gtv.Adapter.ImageAdapter;
import com.callatix.gtv.Presenter.Presenter;
import com.callatix.gtv.R;
import com.callatix.gtv.ResConstant.ActionNo;
import com.callatix.gtv.ResConstant.ActivityNo;
import com.callatix.gtv.util.CommonUtil;
import com.callatix.gtv.widget.Gallery3DWidght;
import com.callatix.gtv.widget.NavigationWidget;
import com.callatix.gtv.widget.TitleWidget;

import java.util.List;

public class PictureDetailActivity extends BaseActivity {

	private Gallery3DWidght galleryFlow;
	/**
	 * A static URL array set through setUrls, whose indexes line up with maps and with gallery
	 * positions.
	 */
	private static String[] images;
	private static Bitmap[] maps;
	private Presenter presenter = null;
	private Intent intent;
	private LinearLayout ll_jiazai;

	public static void setUrls(String[] images) {
		PictureDetailActivity.images = images;
	}
	
	public static void clearUrls(){
		if(images!=null){
			images = null;
		}
	}

	public static String[] getStringUrls() {
		return PictureDetailActivity.images;
	}

	/**
	 * Downloads each URL in order, so the result has the same length and order as the input; for
	 * example, three URLs fill maps[0] to maps[2].
	 */
	protected Bitmap[] zhuanhuan(String[] images) {
		Bitmap[] maps = new Bitmap[images.length];
		for (int i = 0; i < images.length; i++) {
			maps[i] = CommonUtil.returnBitMap(images[i]);
		}
		return maps;
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_picture_detail);
		galleryFlow = (Gallery3DWidght) findViewById(R.id.gallery);
		ll_jiazai = (LinearLayout) findViewById(R.id.ll_jiazai);
		TitleWidget title = (TitleWidget) this.findViewById(R.id.myTitle);
		NavigationWidget nav = (NavigationWidget) this.findViewById(R.id.myNav);
		setTitleAndNav(ActivityNo.PICTUREDETAIL, title, nav);
		galleryFlow.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				presenter.SelectAction(PictureDetailActivity.this, ActionNo.SKIP,
						images[position]);
			}
		});
		presenter = Presenter.sharePresenter();
		intent = getIntent();
		final String id = intent.getStringExtra("HeroId");

		new Thread() {
			public void run() {
				List list = presenter.SelectAction(PictureDetailActivity.this,
						ActionNo.NETWORK, id);
				// A null list counts as no data. Otherwise images is read, so it must already be
				// set at this point, or zhuanhuan fails on its length.
				if (list != null) {
					maps = zhuanhuan(images);
					h.sendEmptyMessage(1);
				} else {
					h.sendEmptyMessage(2);
				}
			}
		}.start();
	}

	private Handler h = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				ll_jiazai.setVisibility(View.GONE);
				galleryFlow.setVisibility(View.VISIBLE);
				ImageAdapter adapter = new ImageAdapter(
						PictureDetailActivity.this, maps);
				// Reflections are built before the adapter is attached to the gallery.
				adapter.createReflectedImages();
				galleryFlow.setAdapter(adapter);
				
				break;
			case 1:
				// Message 1 only reposts message 0, so the adapter is built on a later pass of the
				// main message loop.
				h.sendEmptyMessage(0);
				break;
			case 2:
				ll_jiazai.setVisibility(View.GONE);
				Toast.makeText(PictureDetailActivity.this, "暂无数据",
						Toast.LENGTH_SHORT).show();
				break;
			}

		};
	};
}
