/*
 * Extends SimpleAdapter with a view binder, so rows can show images from several sources and hide
 * or show a sub-layout from a String value. The constructor sets up one FinalBitmap loader for the
 * adapter and installs MyViewBinder, which SimpleAdapter consults for every view before its own
 * binding.
 */
package com.callatix.gtv.Adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;

import com.callatix.gtv.util.FileManager;

import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

/**
 * SimpleAdapter that also binds images and folding rows. Into an ImageView it binds a Bitmap, an
 * http URL string (loaded through FinalBitmap), an Integer drawable id, or null (no image). Into
 * a LinearLayout it binds a String: "gone" hides it, anything else shows it. Everything else is
 * bound as SimpleAdapter does.
 */
public class MySimpleAdapter extends SimpleAdapter {

	private FinalBitmap mFinalBitmap;

	public MySimpleAdapter(Context context, List<? extends Map<String, ?>> data,
			int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
		mFinalBitmap = FinalBitmap.create(context);
		// Images fetched by FinalBitmap are cached on disk under FileManager.getSaveFilePath().
		mFinalBitmap.configDiskCachePath(FileManager.getSaveFilePath());
		setViewBinder(new MyViewBinder());
	}

	/**
	 * Returning true tells SimpleAdapter the view is bound; returning false makes it fall back to
	 * its default binding for that view.
	 */
	private class MyViewBinder implements SimpleAdapter.ViewBinder {

		@Override
		public boolean setViewValue(View view, Object data, String textRepresentation) {
			if (view instanceof ImageView) {
				ImageView img = (ImageView) view;
				if (data == null) {
					// A row without a picture must not keep the picture of the row it recycles.
					img.setImageDrawable(null);
					return true;
				}
				if (data instanceof Bitmap) {
					img.setImageBitmap((Bitmap) data);
					return true;
				}
				if (data instanceof Integer) {
					img.setImageResource((Integer) data);
					return true;
				}
				// A String that does not start with "http" falls through to false and is left to
				// SimpleAdapter.
				if (data instanceof String && ((String) data).startsWith("http")) {
					mFinalBitmap.display(img, (String) data);
					return true;
				}
			} else if (view instanceof LinearLayout && data instanceof String) {
				if (data.equals("gone")) {
					view.setVisibility(View.GONE);
				} else {
					view.setVisibility(View.VISIBLE);
				}
				return true;
			}
			// A LinearLayout given anything other than a String also reaches this point.
			return false;
		}
	}
}
