/*
 * Ad item with an icon URL and a location URL; toString prints videoIds, iconUrl, name,
 * statisticUrl, locationUrl and endTime, one per line.
 */
package unnamed;

public final class IconAd extends AdItem {
    public String iconUrl; // iconUrl
    public String locationUrl; // locationUrl
    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("videoIds=").append(videoIds).append("\n");
        sb.append("iconUrl=").append(iconUrl).append("\n");
        sb.append("iconName=").append(name).append("\n");
        sb.append("statistul=").append(statisticUrl).append("\n");
        sb.append("locationUrl=").append(locationUrl).append("\n");
        sb.append("endtime=").append(endTime);
        return sb.toString();
    }
}
