/*
 * Ad item with a location URL; toString prints videoIds, name (labelled content), statisticUrl,
 * locationUrl and endTime, one per line.
 */
package unnamed;

public final class ContentAd extends AdItem {
    public String locationUrl; // locationUrl
    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("videoIds=").append(videoIds).append("\n");
        sb.append("content=").append(name).append("\n");
        sb.append("statistul=").append(statisticUrl).append("\n");
        sb.append("locationUrl=").append(locationUrl).append("\n");
        sb.append("endtime=").append(endTime);
        return sb.toString();
    }
}
