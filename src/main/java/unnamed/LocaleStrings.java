/*
 * Holds the SDK's display texts in three languages. The tables are filled once, when the class
 * loads, and are read by index.
 */
package unnamed;

/**
 * The SDK's texts, indexed by DrawableLoader.getText. The three tables share one numbering; an
 * index the SDK does not use holds null.
 */
final class LocaleStrings {
	/**
	 * 88 slots give indices 0 to 87, so an index of 88 or more throws. An index no table sets
	 * returns null, so callers must cope with null.
	 */
	static final String[] en = new String[88];
	static final String[] zhCn = new String[88];
	static final String[] zhTw = new String[88];

	static {
		en[8] = "Cancel";
		en[11] = "Sign in by SMS";
		en[12] = "Cancel";
		en[13] = "OK";
		en[15] = "Notice";
		en[18] = "Send a text message to sign in?";
		en[19] = "Could not get the SMS number.";
		en[20] = "Retry";
		en[29] = "Enter a channel number";
		en[30] = "Sign-in failed";
		en[31] = "Sign in";
		en[43] = "Please enter something to share";
		en[44] = "Say something...";
		en[71] = "Pictures to share";
		en[72] = "Drag to choose";
		en[73] = "Share";
		// Index 79 is a format pattern: %s takes the app name, and the result becomes
		// ShareManager.appLabel.
		en[79] = "Shared from %s";
		en[87] = "Loading...";

		// Each Chinese table has to set the same indices as the English one, or a lookup in that
		// language returns null where English has text.
		zhCn[8] = "取消";
		zhCn[11] = "短信登录";
		zhCn[12] = "取消";
		zhCn[13] = "确定";
		zhCn[15] = "提示";
		zhCn[18] = "发送短信登录吗？";
		zhCn[19] = "无法获取短信号码。";
		zhCn[20] = "重试";
		zhCn[29] = "请输入频道号";
		zhCn[30] = "登录失败";
		zhCn[31] = "登录";
		zhCn[43] = "请输入分享内容";
		zhCn[44] = "说点什么吧...";
		zhCn[71] = "分享的图片";
		zhCn[72] = "拖动选择";
		zhCn[73] = "分享";
		zhCn[79] = "来自%s的分享";
		zhCn[87] = "正在加载...";

		zhTw[8] = "取消";
		zhTw[11] = "簡訊登入";
		zhTw[12] = "取消";
		zhTw[13] = "確定";
		zhTw[15] = "提示";
		zhTw[18] = "傳送簡訊登入嗎？";
		zhTw[19] = "無法取得簡訊號碼。";
		zhTw[20] = "重試";
		zhTw[29] = "請輸入頻道號";
		zhTw[30] = "登入失敗";
		zhTw[31] = "登入";
		zhTw[43] = "請輸入分享內容";
		zhTw[44] = "說點什麼吧...";
		zhTw[71] = "分享的圖片";
		zhTw[72] = "拖動選擇";
		zhTw[73] = "分享";
		zhTw[79] = "來自%s的分享";
		zhTw[87] = "正在載入...";
	}
}
