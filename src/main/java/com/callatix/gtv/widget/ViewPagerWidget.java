/*
 * Shows up to five recommendation pictures in a horizontal Gallery, with a title line and page
 * dots. addItem only queues beans into list. setAdapter trims list to the five dots, hides the
 * unused dots, gives the Gallery a PageAdapter over list and marks page 0. Each selection change
 * updates the title and dots through showPage. FinalBitmap loads the pictures and caches them on
 * disk under FileManager's save path.
 */
package com.callatix.gtv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callatix.gtv.R;
import com.callatix.gtv.bean.RecommendBean;
import com.callatix.gtv.util.FileManager;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * Pager of recommendations: one page per recommendation with its picture, the title of the page
 * shown below it and a dot per page, the current one marked. Fill it with addItem, then call
 * setAdapter. There are five dots, so at most five pages are shown.
 */
public class ViewPagerWidget extends RelativeLayout {
	private Context context;
	private Gallery vp;
	private TextView tv_title;
	private View[] dots;
	private List<RecommendBean> list = new ArrayList<RecommendBean>();
	private FinalBitmap mFinalBitmap;

	public ViewPagerWidget(Context c, AttributeSet attrs) {
		super(c, attrs);
		context = c;
		LayoutInflater.from(c).inflate(R.layout.widget_viewpaper, this, true);
		vp = (Gallery) findViewById(R.id.vp);
		tv_title = (TextView) findViewById(R.id.tv_title);
		dots = new View[] { findViewById(R.id.v_dot0), findViewById(R.id.v_dot1),
				findViewById(R.id.v_dot2), findViewById(R.id.v_dot3), findViewById(R.id.v_dot4) };
		// Pages follow each other edge to edge, each as bright as the current one.
		vp.setSpacing(0);
		vp.setUnselectedAlpha(1.0f);
		mFinalBitmap = FinalBitmap.create(c);
		mFinalBitmap.configDiskCachePath(FileManager.getSaveFilePath());
	}

	public void addItem(List<RecommendBean> recommends) {
		list.addAll(recommends);
	}

	public void setAdapter() {
		// Drops beans from the end, so with seven queued only the first five stay.
		while (list.size() > dots.length) {
			list.remove(list.size() - 1);
		}
		for (int i = 0; i < dots.length; i++) {
			// With three beans, dots 0 to 2 show and dots 3 and 4 are GONE.
			dots[i].setVisibility(i < list.size() ? View.VISIBLE : View.GONE);
		}
		vp.setAdapter(new PageAdapter());
		vp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				showPage(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// An empty list leaves the title unset and shows no dots.
		if (list.size() > 0) {
			showPage(0);
		}
	}

	private void showPage(int position) {
		tv_title.setText(list.get(position).getTitle());
		for (int i = 0; i < list.size(); i++) {
			// Loops over list.size(), which setAdapter has already capped at dots.length, so the
			// index stays within dots.
			dots[i].setBackgroundResource(i == position ? R.drawable.page : R.drawable.pagebg);
		}
	}

	private class PageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled ImageView when the Gallery offers one; only new views get the
			// fill-the-page setup.
			ImageView img = (ImageView) convertView;
			if (img == null) {
				img = new ImageView(context);
				img.setScaleType(ImageView.ScaleType.FIT_XY);
				img.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT,
						Gallery.LayoutParams.MATCH_PARENT));
			}
			// Loads the bean's picture every time, because a recycled view may still show another
			// page's picture.
			mFinalBitmap.display(img, list.get(position).getImg());
			return img;
		}
	}
}
