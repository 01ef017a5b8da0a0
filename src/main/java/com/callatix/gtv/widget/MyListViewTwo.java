/*
 * Adds a tap-to-load footer to a ListView and runs a simple load cycle. The constructor inflates
 * the footer and attaches it hidden. setPullLoadEnable(true) shows its hint; a tap then switches
 * to the progress bar and calls onLoadMore once, and stopLoadMore brings the hint back.
 * mEnablePullLoad gates taps, while mPullLoading blocks a second request until the caller reports
 * the first is done.
 */
package com.callatix.gtv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.callatix.gtv.R;

/**
 * ListView with a "load more" footer (layout xlistview_footer). With setPullLoadEnable(true) a
 * tap on the footer shows its progress bar and asks the IXListViewListener for more;
 * stopLoadMore puts the footer back once the rows are in, hideFootView removes it for good.
 */
public class MyListViewTwo extends ListView {
	private IXListViewListener mListViewListener;
	private View mFooterView;
	private View mFooterContent;
	private View mFooterProgressBar;
	private View mFooterHint;
	private boolean mEnablePullLoad = false;
	/**
	 * Set by a tap and cleared by stopLoadMore or setPullLoadEnable(true); while it is set,
	 * further taps do nothing.
	 */
	private boolean mPullLoading = false;

	public MyListViewTwo(Context context, AttributeSet attrs) {
		super(context, attrs);
		mFooterView = LayoutInflater.from(context).inflate(R.layout.xlistview_footer, null);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterProgressBar = mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHint = mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// The footer goes in before any adapter, as older ListViews require.
		addFooterView(mFooterView);
		setPullLoadEnable(false);
	}

	/**
	 * Shows the footer and lets a tap on it load more, or hides it.
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (enable) {
			mPullLoading = false;
			mFooterContent.setVisibility(View.VISIBLE);
			mFooterProgressBar.setVisibility(View.GONE);
			mFooterHint.setVisibility(View.VISIBLE);
		} else {
			// Only the content is hidden; the footer view itself stays in the list.
			mFooterContent.setVisibility(View.GONE);
		}
	}

	/**
	 * Removes the footer: there is nothing more to load.
	 */
	public void hideFootView() {
		mEnablePullLoad = false;
		// Also clears mEnablePullLoad, so later taps are ignored; setPullLoadEnable(true) by
		// itself does not put the footer back in the list.
		removeFooterView(mFooterView);
	}

	/**
	 * The rows asked for are in: the footer shows its hint again.
	 */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterProgressBar.setVisibility(View.GONE);
			mFooterHint.setVisibility(View.VISIBLE);
		}
	}

	private void startLoadMore() {
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		mFooterProgressBar.setVisibility(View.VISIBLE);
		// INVISIBLE keeps the hint's space in the footer's layout while the progress bar shows.
		mFooterHint.setVisibility(View.INVISIBLE);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	public interface IXListViewListener {
		void onLoadMore();
	}
}
