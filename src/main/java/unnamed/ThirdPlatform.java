/*
 * Pairs a THIRDS key (cpId) with its platform string (adPlatform), as built by
 * AdManager.parseThirdPlatforms.
 */
package unnamed;

public final class ThirdPlatform {

    public String cpId;

    public String adPlatform;

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("AdThirdPlatform ").append("mCPId=").append(cpId).append("  mAdPlatform=").append(
                adPlatform);
        return sb.toString();
    }

}
