/*
 * Describes one trending item: a popularity score, attention count, linked video, related items
 * and an image kept as both URL and Drawable.
 */
package unnamed;

import android.graphics.drawable.Drawable;

import java.io.Serializable;
import java.util.ArrayList;

public final class HotItem implements Serializable {
	public int id;
	public String name;
	public double hot;
	public int attention;
	public int videoId;
	public String videoName;
	public ArrayList relatedItems = new ArrayList();
	public String imageUrl;
	public Drawable image = null;
	public String description;
	
	/**
	 * relatedItems and the image Drawable are left out.
	 */
	public final String toString() {
		return "{id=" + id + " ,name=" + name + " ,hot=" + hot + " ,attention="
			+ attention + " ,videoId=" + videoId + " ,videoName=" + videoName
			+",imageurl is"+imageUrl+" description "+description
			+ "}";
	}
}
