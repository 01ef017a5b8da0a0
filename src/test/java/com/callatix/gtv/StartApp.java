/*
 * Runs the launch path under Robolectric with native graphics. AppRunner starts the app, launches
 * WelcomeActivity, takes the intent it starts next and follows it to the home activity. Once the
 * gallery with id vp shows a first image, the test prints the visible texts and every adapter
 * item's title. It then draws the decor view into a bitmap and writes it as a PNG in the directory
 * named by the build.dir property, which defaults to target.
 */
package com.callatix.gtv;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.callatix.gtv.Activity.WelcomeActivity;
import com.callatix.gtv.bean.RecommendBean;

import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start, as the launcher does it: WelcomeActivity, the splash, then the home screen,
 * whose content is printed and drawn to target/home.png. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		AppRunner.start();
		AppRunner.launch(WelcomeActivity.class);
		Intent next = AppRunner.nextStarted();
		final Activity home = AppRunner.follow(next);
		final Gallery pager = (Gallery) home.findViewById(R.id.vp);
		// Polls until the gallery's first child, which must be an ImageView, holds a drawable, so
		// the texts and the shot are not taken from an empty pager.
		AppRunner.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return pager.getChildCount() > 0
						&& ((ImageView) pager.getChildAt(0)).getDrawable() != null;
			}
		});
		System.out.println("== " + home.getClass().getSimpleName());
		printTexts(home.getWindow().getDecorView(), "");
		// The adapter is checked for null on every pass; with no adapter, no titles are printed.
		for (int i = 0; pager.getAdapter() != null && i < pager.getAdapter().getCount(); i++) {
			System.out.println("recommendation: " + ((RecommendBean) pager.getAdapter().getItem(i)).getTitle());
		}
		View root = home.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size; a zero width or height makes
		// createBitmap throw, so the activity must have been laid out by now.
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		FileOutputStream out = new FileOutputStream(System.getProperty("build.dir", "target") + "/home.png");
		shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screenshot: target/home.png");
	}

	/**
	 * Walks the view tree depth-first in child order. A view that is not VISIBLE hides its whole
	 * subtree. Every TextView with non-empty text is printed, and indent is passed on unchanged,
	 * so all lines share one prefix. Gallery children are not entered because their titles come
	 * from the adapter instead.
	 */
	private static void printTexts(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup && !(view instanceof Gallery)) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}
}
