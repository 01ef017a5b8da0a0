/*
 * Shows one picture from the "url" extra in a zoomable view and closes on a plain tap. A
 * background thread downloads the bitmap, and the Handler then wraps it in a ZoomImageView sized
 * to the display and adds it to the ViewFlipper. Touch events on the activity are routed to that
 * view as drag or pinch-zoom steps.
 */
package com.callatix.gtv.Activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.callatix.gtv.R;
import com.callatix.gtv.util.CommonUtil;
import com.callatix.gtv.widget.ZoomImageView;

public class PictureSingleActivity extends BaseActivity
{
	ZoomImageView imageView;
	Bitmap map;
	public int screenWidth;
	public int screenHeight;
	final int FLIPPER_DISTANCE = 50;
	private Intent intent;
	private String url;
	private ViewFlipper viewFlipper;

	public int count = 0;

	private final int NONE = 0;
	private final int DRAG = 1;
	private final int ZOOM = 2;

	/**
	 * Holds the last gesture type seen in ACTION_MOVE. It is not reset on ACTION_UP, so the next
	 * release passes the previous value to up() unless a move changed it.
	 */
	int mode = NONE;
	float mStartX = 0;
	/**
	 * True from the first finger down until a second finger lands, which stops one-finger drags
	 * after a pinch until a new ACTION_DOWN.
	 */
	private boolean isMove = false;
	/**
	 * Stays true only through a plain tap, because any drag or second finger clears it. ACTION_UP
	 * uses it to choose between closing and resetting.
	 */
	boolean isDisappear = false;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_picture_single);
		init();
		new Thread()
		{
			public void run()
			{
				// The bitmap comes from a URL, so it is fetched off the main thread, and the view
				// is added only once message 0 reaches the Handler.
				map = CommonUtil.returnBitMap(url);
				h.sendEmptyMessage(0);
			}
		}.start();
		
		
	}

	private void init()
	{
		viewFlipper = (ViewFlipper) findViewById(R.id.zoomflipper_image);
		screenWidth = CommonUtil.getScreenWidth(this);
		screenHeight = CommonUtil.getScreenHeight(this);
        intent=getIntent();
        url=intent.getStringExtra("url");
	}

	private ImageView addView(Bitmap map)
	{

		imageView = new ZoomImageView(this);
		Display display = getWindowManager().getDefaultDisplay();
		imageView.setScreenSize(display.getWidth(), display.getHeight(), map);
		return imageView;
	}

	private Handler h = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 0:
				imageView = (ZoomImageView) addView(map);
				viewFlipper.addView(imageView);
				
				
				break;

			}
		};
	};

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		ZoomImageView zoomView = (ZoomImageView) viewFlipper.getCurrentView();
		// the image view is only added once the picture has loaded
		if (zoomView == null)
		{
			return false;
		}
		int action = event.getAction();
		switch (action)
		{
		// 初始点击
		case MotionEvent.ACTION_DOWN:
			isMove = true;
			Log.e("----->", "一个指头");

			isDisappear = true;
			try
			{
				zoomView.init(event);
			} catch (Exception e)
			{
			}
			break;
		// 判断是回弹还是切换图片
		case MotionEvent.ACTION_UP:
			// For example, one finger down and up with no movement keeps isDisappear true. The
			// activity then closes if the view is at its initial state, and setInit is called
			// otherwise.
			zoomView.up(mode);
			zoomView.setView();

			Log.e("----->", "离开了");
			if (isDisappear)
			{
				// 初始大小时，消失activity
				if (zoomView.isInit())
				{
					finish();
				} else
				{
					zoomView.setInit();
				}
			}

			break;
		// 当有指头按下时
		case MotionEvent.ACTION_POINTER_2_DOWN:
			isMove = false;
			Log.e("----->", "22个指头");
			isDisappear = false;
			zoomView.getOldDist(event);
			break;
		// 指头移动时
		case MotionEvent.ACTION_MOVE:
			// Pointer counts other than 1 or 2 leave mode unchanged.
			switch (event.getPointerCount())
			{
			case 1:
				mode = DRAG;
				break;
			case 2:
				mode = ZOOM;
				break;
			}
			if (mode == DRAG)
			{
				Log.e("----->", "一个指头tuodong");
				isDisappear = false;
				if (isMove)
				{
					zoomView.drag(event);
					zoomView.setView();
				}
				// Drag moves report the event as consumed, while zoom moves fall through to return
				// false.
				return true;
			} else if (mode == ZOOM)
			{
				isMove = false;
				zoomView.zoom(event);
				zoomView.setView();
			}
			break;
		}
		return false;
	}

}
