/*
 * Turns a fixed array of bitmaps into gallery views. The constructor sizes the view array to match
 * the bitmaps, and createReflectedImages fills it. getView then returns the stored view for a
 * position and ignores convertView, so each position keeps the one view built for it. getCount
 * follows the view array, so positions run from 0 to bitmaps.length - 1.
 */
package com.callatix.gtv.Adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader.TileMode;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.callatix.gtv.util.CommonUtil;

/**
 * Adapter of the 3D gallery: one picture per position, each with its mirror image fading out
 * below it. createReflectedImages must run before the adapter is set on the gallery.
 */
public class ImageAdapter extends BaseAdapter {

	/**
	 * Height in pixels of the band between a picture and its mirror. The band is painted with a
	 * default Paint, which is opaque black.
	 */
	private static final int REFLECTION_GAP = 4;

	private Context mContext;
	private Bitmap[] mBitmaps;
	private ImageView[] mImages;

	public ImageAdapter(Context c, Bitmap[] bitmaps) {
		mContext = c;
		mBitmaps = bitmaps;
		// Until createReflectedImages runs, every entry is null and getView returns that null.
		mImages = new ImageView[bitmaps.length];
	}

	/**
	 * Builds one view per picture: the picture with its lower half mirrored beneath it. A picture
	 * that could not be fetched (null) gets an empty view at its position.
	 */
	public void createReflectedImages() {
		// Each picture is shown half the screen wide, its height in proportion.
		int width = CommonUtil.getScreenWidth(mContext) / 2;
		for (int i = 0; i < mBitmaps.length; i++) {
			ImageView imageView = new ImageView(mContext);
			Bitmap originalImage = mBitmaps[i];
			if (originalImage != null) {
				int w = originalImage.getWidth();
				int h = originalImage.getHeight();

				Matrix matrix = new Matrix();
				matrix.preScale(1, -1);
				// The matrix flips vertically, so this takes rows h/2 to h upside down; a 200x100
				// picture gives a 200x50 mirror.
				Bitmap reflectionImage = Bitmap.createBitmap(originalImage, 0, h / 2, w, h / 2,
						matrix, false);
				// There is room for the picture plus half its height: 100 rows of picture give a
				// 150-row bitmap.
				Bitmap bitmapWithReflection = Bitmap.createBitmap(w, h + h / 2, Config.ARGB_8888);

				Canvas canvas = new Canvas(bitmapWithReflection);
				canvas.drawBitmap(originalImage, 0, 0, null);
				canvas.drawRect(0, h, w, h + REFLECTION_GAP, new Paint());
				canvas.drawBitmap(reflectionImage, 0, h + REFLECTION_GAP, null);

				// The mirror fades from half opaque to clear.
				Paint paint = new Paint();
				LinearGradient shader = new LinearGradient(0, h, 0,
						bitmapWithReflection.getHeight() + REFLECTION_GAP, 0x70ffffff, 0x00ffffff,
						TileMode.CLAMP);
				paint.setShader(shader);
				// DST_IN keeps what is already drawn and scales its alpha by the gradient's alpha,
				// so the white adds no colour and only the transparency fades.
				paint.setXfermode(new PorterDuffXfermode(Mode.DST_IN));
				canvas.drawRect(0, h, w, bitmapWithReflection.getHeight() + REFLECTION_GAP, paint);

				imageView.setImageBitmap(bitmapWithReflection);
				// The height keeps the composite's aspect ratio at the fixed width: width 960 with
				// a 200x150 composite gives 960 * 150 / 200 = 720.
				imageView.setLayoutParams(new Gallery.LayoutParams(width,
						width * bitmapWithReflection.getHeight() / w));
			} else {
				// A missing picture still takes a square slot of the same width, so the gallery
				// keeps one view per position.
				imageView.setLayoutParams(new Gallery.LayoutParams(width, width));
			}
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			mImages[i] = imageView;
		}
	}

	@Override
	public int getCount() {
		return mImages.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return mImages[position];
	}
}
