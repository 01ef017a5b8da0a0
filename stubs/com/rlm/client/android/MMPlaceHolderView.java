// Stand-in for the RLM ad library's placeholder view: it shows the image of the ad it is given.
package com.rlm.client.android;

import android.content.Context;
import android.widget.ImageView;

import unnamed.AdMatch;

public class MMPlaceHolderView extends ImageView {
	public MMPlaceHolderView(Context context) {
		super(context);
	}

	public void showAd(AdMatch ad, int adCount) {
		ad.shown = true;
		setImageBitmap(ad.image);
	}
}
