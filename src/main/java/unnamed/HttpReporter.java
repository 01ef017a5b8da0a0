/*
 * Sends one POST request with a form-style body and reduces the outcome to the class's own result
 * codes. Any response status other than 200 or 502 gives HTTP_BAD. A malformed URL or an I/O
 * failure also gives HTTP_BAD, after its stack trace is printed and, when debug is on, a log line.
 * The connection is closed in every case.
 */
package unnamed;

import android.util.Log;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * <p>
 * 基于HTTP协议对数据包进行发送
 * </p>
 * 
 */
public final class HttpReporter {


    /**
     * <p>
     * 日志开关，开启时表示输出log，否则停止
     * </p>
     */
    public static boolean debug = false;
    /**
     * <p>
     * 返回码：数据发送成功
     * </p>
     */
    public static final int HTTP_OK = 1000;

    /**
     * <p>
     * 返回码：数据发送失败
     * </p>
     */
    public static final int HTTP_BAD = 1001;

    /**
     * <p>
     * 返回码：数据发送异常
     * </p>
     */
    public static final int HTTP_EXCEPTION = 1002;

    /**
     * <p>
     * 将数据像指定的url发送数据
     * 发送方式是Post
     * </p>
     * 
     * @param data
     *            数据
     * @param url
     *            接收数据服务器地址
     * @return int 返回结果：成功或失败
     */
    public static int post(String data, String url) {
    	
    	HttpURLConnection urlConn = null;

        try {
        	
            // The data is appended as it is after the fixed "e=android" field, so the caller must
            // supply it in a form the server can read.
            String content = "&e=android&data=" + data;

            urlConn = (HttpURLConnection) new URL(url)
                    .openConnection();
            urlConn.setRequestMethod("POST");
            urlConn.setDoInput(true);
            urlConn.setDoOutput(true);
            urlConn.setUseCaches(false);// 使用POST方式不能使用缓存

            if (HttpReporter.debug == true) {

                Log.i("HttpConnection", "content ：" + content);
            }

            // getBytes uses the platform default charset, and Content-Length is taken from this
            // byte array so that it matches what is written.
            byte[] body = content.getBytes();
            urlConn.setRequestProperty("Connection", "Keep-Alive");
            urlConn.setRequestProperty("Content-Length", String
                    .valueOf(body.length));

            // 向服务器写数据
            DataOutputStream dos = new DataOutputStream(urlConn
                    .getOutputStream());
            // getOutputStream has already opened the connection, so the request is sent and
            // completed when getResponseCode reads the reply.
            dos.write(body);

            // 跟服务器连接
            urlConn.connect();
            dos.flush();
            dos.close();
            
            int resultCode = urlConn.getResponseCode();
            if (HttpReporter.debug == true) {

                Log.i("HttpConnection", "resultCode ：" + resultCode);
            }

            // 返回状态码 200 或 502 均视为成功
            if (resultCode == HttpURLConnection.HTTP_OK || resultCode == HttpURLConnection.HTTP_BAD_GATEWAY) {

            	return HTTP_OK;
            }else{
            	
               return HTTP_BAD;
            }

        } catch (MalformedURLException e) {

            e.printStackTrace();
            if (HttpReporter.debug == true) {

                Log.i("HttpConnection", "MalformedURLException");
            }

            return HTTP_BAD;
        } catch (IOException e) {

        	e.printStackTrace();
            if (HttpReporter.debug == true) {

                Log.i("HttpConnection", "IOException");
               
            }

            return HTTP_BAD;
        } finally {

            // Runs after every return and exception path, so the connection is released whatever
            // the result.
            if (urlConn != null) {

                urlConn.disconnect();
                urlConn = null;
            }
        }
    }
}
