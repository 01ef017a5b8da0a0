/*
 * Floating ad model as filled by AdManager.parseFloatingAds. adUrl comes from ICON, the inherited
 * name is guessed from that URL, and endTime is an absolute time in milliseconds.
 */
package unnamed;

public final class FloatingAd extends AdItem {
    public int id;

    /**
     * parseFloatingAds sets this to AdManager.TYPE_CHANNEL.
     */
    public int type;

    public String adUrl;
    /**
     * A url used to show ad hosting.
     */
    public String locationUrl;

    /**
     * 用于控制插件频次逻辑，在mFrequencyTime规定的时间内，最多只能显示mFrequencyMaxSize次插件
     */
    public int frequencyMaxSize;

    /**
     * 用于控制插件频次逻辑，在mFrequencyTime规定的时间内，最多只能显示mFrequencyMaxSize次插件
     */
    public long frequencyTime;

    /**
     * Prints one field per line, with endTime as raw milliseconds.
     */
    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("id=").append(id).append("\n");
        sb.append("type = ").append(type).append("\n");
        sb.append("AdUrl=").append(adUrl).append("\n");
        sb.append("AdName=").append(name).append("\n");
        sb.append("AdLocationUrl=").append(locationUrl).append("\n");

        sb.append("mFrequencyMaxSize=").append(frequencyMaxSize).append("\n");
        sb.append("mFrequencyTime=").append(frequencyTime).append("\n");
        sb.append("mEndTime=").append(endTime);

        return sb.toString();
    }
}
