/*
 * Loading-page ad filled by AdManager.parseLoading. It sets iconUrl, a name guessed from that URL,
 * locationUrl, an absolute endTime, position, duration, params, videoIds and the optional
 * third-party fields.
 */
package unnamed;

/**
 * MSG LoadingPage Video ADInfo
 */
public final class LoadingAd extends AdItem {
    /**
     * parseLoading stores VIDEOIDS in the inherited videoIds and does not set this field.
     */
    public int videoId; // videoId
    public String iconUrl; // iconUrl
    public String locationUrl; // locationUrl
    /**
     * Parsed from the reply's DATURATION string.
     */
    public int duration; //duration
    public int position;
    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("videoId=").append(videoId).append("\n");
        sb.append("iconUrl=").append(iconUrl).append("\n");
        sb.append("iconName=").append(name).append("\n");
        sb.append("statistul=").append(statisticUrl).append("\n");
        sb.append("locationUrl=").append(locationUrl).append("\n");
        sb.append("duration = ").append(duration).append("\n");
        sb.append("thirdclick=").append(thirdClick).append("\n");
        sb.append("thirdsta=").append(thirdStat).append("\n");
        sb.append("endtime=").append(endTime);
        return sb.toString();
    }
}
