/*
 * A plain holder: fields ending in Qq form the QQ Weibo set, and the rest form the Sina set.
 */
package unnamed;

/**
 * The share texts and sign pictures the server gives for a video (getVideoWeiboInfo): one set for
 * Sina Weibo, one for QQ Weibo.
 */
public final class ShareInfo {
	public String shareMsg;
	public String signUrl;
	public String signText;
	public String shareMsgQq;
	public String signUrlQq;
	public String signTextQq;
}
