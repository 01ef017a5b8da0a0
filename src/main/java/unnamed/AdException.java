/*
 * A checked exception carrying only a message, with the numeric request result codes kept as
 * constants beside it.
 */
package unnamed;

public final class AdException extends Exception {
	
	private String message;
	
	public AdException(String msg) {
		super(msg);
		this.message = msg;
	}
	
	public static final int ERRORCODE_SUCCESS = 0;// 请求正常处理
	public static final int ERRORCODE_REQUESTFAIL = -1;// 请求处理失败
	public static final int ERRORCODE_NOINTERFACE = 50;// 请求接口不存在
	public static final int ERRORCODE_NODATA = 102;// 请求数据为空
}
