/*
 * Groups channel items under a title; selectedIndex starts at -1.
 */
package unnamed;

import java.util.ArrayList;

public final class ChannelGroup {
	public ArrayList items = new ArrayList();
	public String title;
	public String subtitle = null;
	public int selectedIndex = -1;
}
