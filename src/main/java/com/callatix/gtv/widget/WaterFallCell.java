/*
 * One picture in a column layout. The caller sets the item, column width, handler and FinalBitmap
 * through the setters; startResize then fixes the height from the item's proportions and sends the
 * cell to the handler for placement. recycle and reload let the caller free and restore pictures
 * as cells leave and come back into view; reload needs mItem and mFinalBitmap to be set. A tap
 * passes the item's id to the Presenter.
 */
package com.callatix.gtv.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.callatix.gtv.Presenter.Presenter;
import com.callatix.gtv.ResConstant;
import com.callatix.gtv.bean.WaterFallItem;

import net.tsz.afinal.FinalBitmap;

/**
 * Picture of one host in the waterfall. startResize sizes it to its column and hands it to the
 * handler (what 1, obj the cell), which places mContentView in a column. recycle drops the
 * picture of a cell scrolled away and reload shows it again. A tap opens the host's page.
 */
public class WaterFallCell extends ImageView implements View.OnClickListener {
	private FinalBitmap mFinalBitmap;
	private WaterFallItem mItem;
	private View mContentView;
	private Handler mHandler;
	private int mColumnWidth;
	private int mColumn;
	private int mCount;
	private int mID;
	private int mHeight;

	public WaterFallCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(this);
	}

	/**
	 * The picture keeps the item's proportions at the column's width; its height is then
	 * getmHeight(). Posts what 1 with this cell to the handler.
	 */
	public void startResize() {
		// Integer maths keeps the item's proportions at the column width: a 400x600 image in a
		// 200-pixel column gives 600*200/400 = 300. Multiplying before dividing keeps truncation
		// to the last step.
		mHeight = mItem.imgheight * mColumnWidth / mItem.imgwidth;
		ViewGroup.LayoutParams params = getLayoutParams();
		// A cell not yet attached has no params, so new ones are made at full width.
		if (params == null) {
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mHeight);
		} else {
			params.height = mHeight;
		}
		setLayoutParams(params);
		// mHandler must be set before this call; the message carries this cell as obj.
		Message msg = mHandler.obtainMessage(1, this);
		mHandler.sendMessage(msg);
	}

	/**
	 * Drops the shown picture; the bitmap itself stays with FinalBitmap's cache.
	 */
	public void recycle() {
		// Only the view lets go of the drawable; reload brings it back.
		setImageDrawable(null);
	}

	/**
	 * Loads the picture again if it was dropped.
	 */
	public void reload() {
		if (getDrawable() == null) {
			// A null drawable marks a dropped picture, so a cell that still shows its picture is
			// not loaded again.
			mFinalBitmap.display(this, mItem.img);
		}
	}

	@Override
	public void onClick(View v) {
		// Action 0 from the host list opens CompereDetailActivity with this id.
		Presenter.sharePresenter().SelectAction(getContext(), ResConstant.ActionNo.SKIP, mItem.id);
	}

	public void setmFinalBitmap(FinalBitmap mFinalBitmap) {
		this.mFinalBitmap = mFinalBitmap;
	}

	public WaterFallItem getmItem() {
		return mItem;
	}

	public void setmItem(WaterFallItem mItem) {
		this.mItem = mItem;
	}

	public View getmContentView() {
		return mContentView;
	}

	public void setmContentView(View mContentView) {
		this.mContentView = mContentView;
	}

	public void setmHandler(Handler mHandler) {
		this.mHandler = mHandler;
	}

	public void setmColumnWidth(int mColumnWidth) {
		this.mColumnWidth = mColumnWidth;
	}

	public void setmColumn(int mColumn) {
		this.mColumn = mColumn;
	}

	public void setmCount(int mCount) {
		this.mCount = mCount;
	}

	public void setmID(int mID) {
		this.mID = mID;
	}

	public int getmHeight() {
		return mHeight;
	}
}
