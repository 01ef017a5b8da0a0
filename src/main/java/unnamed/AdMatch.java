/*
 * Holds the fields of one matched ad plus its loading state: owner is the controller that
 * requested it, image is empty until loaded, and shown records whether it has been displayed.
 */
package unnamed;

import android.graphics.Bitmap;

/**
 * One ad a placeholder request matched, as AdXmlParser reads it from the ad server's answer. Its
 * picture comes from imageSource (or from the app resource resourceId) into image the first time
 * the PlaceHolderController shows it; shown is set once a view has shown it.
 */
public final class AdMatch {
	public PlaceHolderController owner;
	public String flightId;
	public String adId;
	public String imageSource;
	public String eventName;
	public String interactionUrl;
	public String paramGuid;
	public int resourceId = -1;
	public Bitmap image;
	public boolean shown = false;

	/**
	 * Package-private, so only code in the unnamed package creates matches.
	 */
	AdMatch(PlaceHolderController owner) {
		this.owner = owner;
	}
}
