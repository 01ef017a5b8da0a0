/*
 * Popup ad model with an id, a type, an ad URL and a frequency limit. toString prints these fields
 * and the inherited name and endTime on separate lines.
 */
package unnamed;

public final class PopupAd extends AdItem {

    public int id;

    public int type;

    /**
     * Its toString labels this field AdUrl, while the inherited name is printed as AdName.
     */
    public String adUrl;

    /**
     * 用于控制插件频次逻辑，在mFrequencyTime规定的时间内，最多只能显示mFrequencyMaxSize次插件
     */
    public int frequencyMaxSize;

    /**
     * 用于控制插件频次逻辑，在mFrequencyTime规定的时间内，最多只能显示mFrequencyMaxSize次插件
     */
    public long frequencyTime;

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("id=").append(id).append("\n");
        sb.append("type = ").append(type).append("\n");
        sb.append("AdUrl=").append(adUrl).append("\n");
        sb.append("AdName=").append(name).append("\n");

        sb.append("mFrequencyMaxSize=").append(frequencyMaxSize).append("\n");
        sb.append("mFrequencyTime=").append(frequencyTime).append("\n");
        sb.append("mEndTime=").append(endTime);

        return sb.toString();
    }
}
