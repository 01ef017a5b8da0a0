/*
 * Runs HTTP work on two tracks. Single GET requests are queued and run one at a time, with the
 * results delivered to listeners through AsyncTask on the main thread. Bulk URL batches go to a
 * NetworkThread, whose callback routes the data back by bulk id and URL index. Static
 * executeRequest performs a blocking GET, POST or PUT and returns the body as a string. Ids come
 * from 32-bit masks; queueLock guards the request queue and the current request, and bulkLock
 * guards bulk tasks and pending removals.
 */
package unnamed;

import android.os.AsyncTask;
import android.util.Log;
import android.webkit.URLUtil;

import galmevel.MediaPlay.GalmevelEnvironment;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public final class NetworkManager {

	/**
	 * METHOD_DELETE has no branch in executeRequest, which returns null for it.
	 */
	public static final int	METHOD_GET		= 0x01;
	public static final int	METHOD_POST		= 0x02;
	public static final int	METHOD_PUT		= 0x03;
	public static final int	METHOD_DELETE	= 0x04;

	/**
	 * Describes one request; enqueue queues only GET requests that have a listener, while
	 * executeRequest also reads method, encrypt and contentType.
	 */
	public static final class NetRequest {
		public String url;
		int method = NetworkManager.METHOD_GET;
		OnResponseListener listener;

		public int id;
		/**
		 * Assigned from nextId when the request becomes current, and matched in requestCallback so
		 * that responses for other ids are ignored.
		 */
		int requestId;

		public Object extra;

		/**
		 * When true, doPost encodes the JSON body with Base64Codec.encode and decodes the reply
		 * text with Base64Codec.decode.
		 */
		boolean encrypt = true;

		String contentType;

		/**
		 * Only this constructor sets id to -1; the url/method one leaves it 0.
		 */
		public NetRequest() {
			id = -1;
		}
 
		public NetRequest(String url, int method) {
			this.method = method;
			this.url = url;
		}

		public NetRequest(int id, String url, OnResponseListener listener) {
			this.url = url;
			this.id = id;
			this.listener = listener;
		}
 
	}

	/**
	 * statusCode stays -1 when no HTTP response arrived; data stays null for empty or failed
	 * bodies.
	 */
	public static final class NetResponse {
		int statusCode = -1;
		byte[] data;
	}

	/**
	 * A batch of URLs paired by index with caller ids; the public constructor marks it
	 * TYPE_SHARE_IMAGE and copies both arrays.
	 */
	public static final class BulkTask {
		public static final int TYPE_NONE = -1;
		public static final int TYPE_CHANNEL_IMAGE = 1;
		public static final int TYPE_CP_IMAGE = 2;
		public static final int TYPE_CHANNEL_LIST = 3;
		public static final int TYPE_CP_LIST = 4;
		public static final int TYPE_APP_CONF = 5;
		public static final int TYPE_ALL_CHANNEL_LIST = 6;
		public static final int TYPE_EPG = 7;
		public static final int TYPE_VOD_LIST = 8;
		
		public static final int TYPE_URLS_ADDRESS = 9;
		
		public static final int TYPE_RECOMMAND_CHANNEL_IMAGE = 0x0a;
		
		public static final int TYPE_SHARE_IMAGE = 0x0b;
		
		public static final int TYPE_LOCAL_CP_IMAGE = 0x0c;
		
		private String[] urls;

		int[] ids;
		
		int type;

		OnBulkListener callback;

		public BulkTask() {

		}

		public BulkTask(String[] urls, int[] ids, OnBulkListener callback) {
			this.type = TYPE_SHARE_IMAGE;
			setData(urls, ids);
			this.callback = callback;
		}

		/**
		 * The arrays are copied, so later changes by the caller don't reach the task; null or
		 * empty arrays throw here, while arrays of differing length pass and only fail later in
		 * size().
		 */
		private void setData(String[] urls, int[] ids) {
			if (urls == null || ids == null || urls.length <= 0
					|| ids.length <= 0)
				throw new IllegalArgumentException("invalid url or id");
			this.urls = new String[urls.length];
			System.arraycopy(urls, 0, this.urls, 0, urls.length);
			this.ids = new int[ids.length];
			System.arraycopy(ids, 0, this.ids, 0, ids.length);
		}

		public final String getUrl(int index) {
			if (urls == null)
				throw new IllegalStateException("url is not set");
			if (urls.length <= index)
				throw new IndexOutOfBoundsException("can not get the url");
			return urls[index];
		}

		/**
		 * Throws unless both arrays are set, non-empty and of equal length; for example, 3 urls
		 * with 2 ids throws.
		 */
		public final int size() {
			if (urls == null || ids == null || urls.length <= 0
					|| ids.length <= 0 || ids.length != urls.length)
				throw new IllegalStateException("url is not set correctly");
			return urls.length;
		}

	}
	
	public interface OnResponseListener {
		public void onResponse(NetRequest request, byte[] data, int status);
	}

	public interface OnBulkListener {
		public void onBulkData(byte[] data, int id);
	}
 
	public interface OnDataListener {

		public void onData(byte[] data, int id, int status);

	}

	/**
	 * Delivers a finished GET to its listener only if the id matches the current request. It then,
	 * under queueLock, starts the next queued request or clears currentRequest, so at most one
	 * download runs.
	 */
	OnDataListener requestCallback = new OnDataListener() {

		@Override
		public void onData(byte[] data, int id, int status) {
			if (currentRequest != null && currentRequest.requestId == id) {
				if (currentRequest.listener != null) {
					currentRequest.listener.onResponse(currentRequest, data,
							status);
				}
				
				synchronized (queueLock) {
					if (queue != null && queue.size() > 0) {
						currentRequest = queue.remove(0);
						currentRequest.requestId = nextId();
						startDownload(currentRequest.url,
								currentRequest.requestId);
					} else
						currentRequest = null;
				}
			}

		}

	};

	public Object threadLock = new Object();
	public NetworkThread networkThread;
	/**
	 * Starts true; enqueue and postBulkTask do nothing while it stays set.
	 */
	public boolean stopped = true;
 
	/**
	 * Bulk tasks keyed by bulk id; pendingRemovals holds ids dropped by cancelAll, whose bits are
	 * freed on the next thread callback.
	 */
	HashMap<Integer, BulkTask> bulkTasks;
	ArrayList<Integer> pendingRemovals;
 
	public Object requestLock = new Object();

	public ArrayList<NetRequest> queue;

	NetRequest currentRequest;
	/**
	 * NetworkThread calls this once per downloaded URL, with the bulk id and the URL's index in
	 * the task, and empty data is ignored. When data arrives for a new bulk id, the previous
	 * current task is removed and its id freed, so only one bulk task counts as active. Ids queued
	 * by cancelAll are released here too, and the listener runs outside bulkLock.
	 */
	private NetworkThread.ThreadCallback threadCallback = new NetworkThread.ThreadCallback() {

		@Override
		public void onThreadData(byte[] data, int len, int id, int index) {
			if (len <= 0)
				return;
			BulkTask task = null;
			synchronized (bulkLock) {
				task = bulkTasks.get(id);
				if (task != null) {
					if (currentBulkId >= 0 && currentBulkId != id) {
						bulkTasks.remove(currentBulkId);
						releaseId(currentBulkId);
					}
					currentBulkId = id;
				} else {
					Log.e("NetworkManager",
							"can not find the specified bulktask.");
				}
				if (pendingRemovals != null) {
					for (int i = 0; i < pendingRemovals.size(); i++) {
						bulkTasks.remove(pendingRemovals.get(i));
						releaseId(pendingRemovals.get(i));
					}
					pendingRemovals.clear();
				}
			}
			if (task != null) {
				if (task.callback != null) { 
					// Read only for its bounds check; getUrl throws if index is past the URL
					// array.
					String url = task.getUrl(index);
					if (task.ids == null) {
						throw new IllegalStateException("url is not set");
					}
					if (task.ids.length <= index) {
						throw new IndexOutOfBoundsException(
								"can not get the id");
					}
					task.callback.onBulkData(data, task.ids[index]);
				} else {
					Log.e("NetworkManager", "bulktask has no callback.");
				}
			}
		}

	};
 
	/**
	 * Bit i set means that id i is in use; only the low 32 bits are ever set.
	 */
	private long requestIdBits = 0x00000000;
	private long bulkIdBits = 0x00000000;
	private WorkerPool2 workerPool;

	Object queueLock = new Object();
	Object bulkLock = new Object();
	/**
	 * Bulk id whose data is currently arriving, or -1 before any has arrived.
	 */
	int currentBulkId = -1;

 

	/**
	 * Cancels the thread, moves all bulk ids to pendingRemovals so their bits are freed on the
	 * next thread callback, and empties the GET queue; a request already running still finishes
	 * through requestCallback.
	 */
	public final void cancelAll() {
		if (networkThread != null)
			networkThread.cancel(true);
		synchronized (bulkLock) {
			if (bulkTasks != null) {
				if (pendingRemovals == null)
					pendingRemovals = new ArrayList<Integer>();
				for (Iterator<Integer> itr = bulkTasks.keySet().iterator(); itr
						.hasNext();) { 
					pendingRemovals.add(itr.next());
				}
				bulkTasks.clear();
			}
		}

		synchronized (queueLock) {
			if (queue != null)
				queue.clear();
			
		}
	}

  
	/**
	 * Starts the NetworkThread on first use, takes a bulk id, registers the task before the first
	 * non-empty URL is submitted, and submits each URL with its index. Returns false when stopped,
	 * when the thread is not alive, when the task is null, empty or has no callback, or when all
	 * 32 bulk ids are taken; size() throws for arrays of unequal length.
	 */
	public final boolean postBulkTask(BulkTask task) {

		boolean succ = false;
		if (!stopped) { 
			synchronized (threadLock) {
				if (networkThread == null) {
					networkThread = new NetworkThread();
					networkThread.setThreadCallback(threadCallback);
					networkThread.startThread();
				}
			}
			if (networkThread.isAlive() && task != null && task.size() > 0
					&& task.callback != null) {
				int id = -1;
				synchronized (bulkLock) {
					if (bulkTasks == null)
						bulkTasks = new HashMap<Integer, BulkTask>();
					id = nextBulkId();
				}
				if (id < 0) {
					Log.e("NetworkManager", "can not post bulktask.");
				} else {
					for (int i = 0; i < task.size(); i++) {
						try {
							String url = task.getUrl(i);
							if (url != null && url.length() > 0) { 
								url = url.trim();
								try {
									if (!succ) {
										synchronized (bulkLock) {
											// An empty map means no bulk task is active, so this
											// one becomes current at once.
											if (bulkTasks.size() == 0)
												currentBulkId = id;
											bulkTasks.put(id, task);
											succ = true;
										}
									}
									networkThread.submit(url, id, i);
								} catch (Exception e) {
									
								}
							}
						} catch (Exception e) {
						}
					}
					
					// When no URL was registered, the bulk id is given back.
					if (!succ) {
						releaseId(id);
					}
					succ = true;
				}
			}
		}
		return succ;
	}

  
	/**
	 * While not stopped, returns true for any non-empty URL and trims it. Only GET requests with a
	 * listener are queued, and the first one starts at once if nothing is current; other requests
	 * are accepted but not queued.
	 */
	public final boolean enqueue(NetRequest request) {
		boolean succ = false;
		synchronized (requestLock) {
			if (!stopped) { 
				if (request.url != null && request.url.length() != 0) {
					request.url = request.url.trim();
					if (workerPool == null)
						workerPool = new WorkerPool2("NetworkManager");

					if (request.method == NetworkManager.METHOD_GET
							&& request.listener != null) {
						synchronized (queueLock) {
							if (queue == null)
								queue = new ArrayList<NetRequest>();
							queue.add(request);
							if (currentRequest == null && queue.size() > 0) {
								currentRequest = queue.remove(0);
								currentRequest.requestId = nextId();
								startDownload(currentRequest.url,
										currentRequest.requestId);
							}
						}
					}
					succ = true;
				} else {
					Log.w("NetworkManager", "invalid request");
				}
			}
		}
		return succ;
	}

 
	/**
	 * Runs one plain GET off the main thread and reports its status and body to requestCallback in
	 * onPostExecute; any status other than 200, including -1, reports null data.
	 */
	final class UrlLoadTask extends AsyncTask {
		private int requestId;
		private String url;
		private NetResponse response;

		@Override
		protected Object doInBackground(Object[] params) {
			response = doGet(url , true); 
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			if (requestCallback != null) {
				if (response.statusCode != 200)
					requestCallback.onData(null, requestId, response.statusCode);
				else
					requestCallback.onData(response.data, requestId,
							response.statusCode);
			} 
		}

		public UrlLoadTask(String url, int requestId) {
			this.url = url;
			this.requestId = requestId;
		}
	}
 
	/**
	 * Blocking; returns the body decoded with the platform default charset when the status is 200,
	 * and null otherwise. plain affects only GET, and POST and PUT cast params to JSONObject.
	 */
	public static String executeRequest(NetRequest request, Object params,
			boolean plain) {
		String json = null;
		if (request.method == NetworkManager.METHOD_GET) {
			NetResponse response = doGet(request.url , plain);
			if (response.statusCode == 200 && response.data != null) {
				json = new String(response.data);
			}
		} else if (request.method == NetworkManager.METHOD_POST) {
			NetResponse response = doPost(request,
					params != null ? ((JSONObject) params) : null);
			if (response.statusCode == 200 && response.data != null) {
				json = new String(response.data);
			} 
		} else if (request.method == NetworkManager.METHOD_PUT) {
			NetResponse response = doPut(request,
					params != null ? ((JSONObject) params) : null);
			if (response.statusCode == 200 && response.data != null) {
				json = new String(response.data);
			}
		}
		return json;
	}
	/**
	 * Sends the JSON body without encoding and reads the reply as plain text; a URL that HttpPut
	 * rejects leaves statusCode at -1.
	 */
	private static NetworkManager.NetResponse doPut(
			NetworkManager.NetRequest req, JSONObject params) {
		NetResponse response = new NetResponse();
		String url = req.url;
		if (url != null && url.length() > 0) {
			url = url.trim();
		}
		HttpPut put = null;
		try {
			put = new HttpPut(url);
		} catch (IllegalArgumentException e) {
		}
		if (put != null) {
			if (params != null) {

				try {
					String body = params.toString();
					StringEntity entity = new StringEntity(body); 
					if (req.contentType != null)
						entity.setContentType(req.contentType);
					put.setEntity(entity);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				response = doHttp(put, false);
			} else {
				response = doHttp(put, false);
			}
		}
		return response;
	}
	
	// Takes the lowest free bit of the 32-slot request id mask; starts over when all are taken.
	final int nextId() {
		int id = -1;
		for (int i = 0; i < 32; i++) {
			if ((requestIdBits & (0x00000001L << i)) == 0) {
				id = i;
				requestIdBits |= 0x00000001L << i;
				break;
			}
		}

		// This recursion runs at most once, since the cleared mask always has bit 0 free.
		if (id < 0) { 
			requestIdBits = 0x00000000;
			id = nextId();
		}
		return id;
	}

	// Takes the lowest free bit of the 32-slot bulk id mask, or -1 when all are taken.
	private int nextBulkId() {
		int id = -1;
		for (int i = 0; i < 32; i++) {
			if ((bulkIdBits & (0x00000001L << i)) == 0) {
				id = i;
				bulkIdBits |= 0x00000001L << i;
				break;
			}
		}
		// The loop never yields more than 31, so -1 comes only from finding no free bit.
		return id < 32 ? id : -1;
	}

	/**
	 * Frees bulk ids only, in bulkIdBits. Request ids from nextId() are not released here.
	 */
	final void releaseId(int id) {
		bulkIdBits &= ~(0x00000001L << id);
	}

	/**
	 * Each call runs its own AsyncTask, whose result reaches requestCallback on the main thread.
	 */
	final void startDownload(String url, int id) {
		UrlLoadTask loadTask = new UrlLoadTask(url, id);
		loadTask.execute();
	}

	/**
	 * A body is attached only when params is non-null; encrypt decides both the body encoding and
	 * whether the reply is decoded.
	 */
	private static NetworkManager.NetResponse doPost(
			NetworkManager.NetRequest req, JSONObject params) {
		NetResponse response = new NetResponse();
		String url = req.url; 
		if (url != null && url.length() > 0) url = url.trim();
		HttpPost post = null;
		try {
			post = new HttpPost(url);
		} catch (IllegalArgumentException e) {
		}
		if (post != null) {
			if (params != null) {

				try {
					String body = null;
					if (req.encrypt)
						body = Base64Codec.encode(params.toString());
					else
						body = params.toString();

					StringEntity entity = new StringEntity(body); 
					if (req.contentType != null)
						entity.setContentType(req.contentType);
					post.setEntity(entity);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				response = doHttp(post, req.encrypt);
			} else {
				response = doHttp(post, req.encrypt);
			} 
		}
		return response;
	}

    private static NetResponse doHttp(HttpUriRequest request, boolean decode) {
		NetResponse response = new NetResponse();

		// User-Agent is this fixed prefix, then the app version (empty without app info), then the
		// app token or, if there is none, the app id, then a space and the environment's user
		// agent.
		String userAgent = "DopTV/"; 

		HomeShortcutInfo appInfo = GalmevelEnvironment.getAppInfo();

		userAgent += appInfo != null ? appInfo.version : ""; 
		String token = UserUtils.getAppToken();
		if (token != null) {
			userAgent += token + " ";
		} else
			userAgent += UserUtils.getAppId() + " ";

		if (userAgent != null) {
			userAgent += GalmevelEnvironment.getUserAgent();
			request.setHeader("User-Agent", userAgent); 
		}

		request.addHeader("Accept-Encoding", "gzip, deflate"); 

		StringBuilder builder = new StringBuilder();

		HttpClient client = new DefaultHttpClient();
		HttpParams params = client.getParams();
		// Connecting and reading each time out after 10 seconds.
		HttpConnectionParams.setConnectionTimeout(params, 10 * 1000);
		HttpConnectionParams.setSoTimeout(params, 10 * 1000);
		// Sends the body at once instead of waiting for a 100-continue reply.
		client.getParams().setBooleanParameter("http.protocol.expect-continue",
				false);
		try {
			HttpResponse httpres = client.execute(request);
			// Set before the body is read, so an IO error partway through the body leaves the real
			// status with null data.
			response.statusCode = httpres.getStatusLine().getStatusCode(); 
			if (httpres != null) {
				HttpEntity entity = httpres.getEntity();
				if (entity != null) {
					InputStream is = null;
					boolean isZipped = false;
					Header[] contentEncoding = httpres
							.getHeaders("Content-Encoding");
					// Only the first Content-Encoding header is checked, and only an exact gzip
					// value selects inflation.
					if (contentEncoding != null && contentEncoding.length > 0
							&& contentEncoding[0].getValue().equals("gzip"))
						isZipped = true;
					if (isZipped) {
						GZIPInputStream gzipin = new GZIPInputStream(
								entity.getContent());
						is = new BufferedInputStream(gzipin);
					} else {
						is = new BufferedInputStream(entity.getContent());
					}
					Header[] contentType = httpres
							.getHeaders("Content-Type");
					// Image bodies are copied as raw bytes; every other content type takes the
					// text path.
					if (contentType != null && contentType.length > 0
							&& contentType[0].getValue().contains("image/")) {
						ByteArrayOutputStream os = new ByteArrayOutputStream();
						byte[] buffer = new byte[8192];
						int count = 0;
						while ((count = is.read(buffer, 0, buffer.length)) != -1) {
							os.write(buffer, 0, count);
						}
						response.data = os.toByteArray();
						os.close();
					} else {
						BufferedReader br = new BufferedReader(
								new InputStreamReader(is, "UTF-8"), 8192);
						String line = null;
						// readLine strips line terminators, so multi-line text is joined without
						// them before any decoding.
						while ((line = br.readLine()) != null) {
							builder.append(line);
						}
						br.close(); 
						String text = null;
						if (decode) { 
							text = Base64Codec.decode(builder.toString());
						} else {
							text = builder.toString();
						}
						// An empty result leaves data null rather than an empty array.
						if (text != null && text.length() > 0) {
							// Re-encoded with the platform default charset.
							response.data = text.getBytes();
						} 
					} 
				}
			} 
		} catch (ClientProtocolException e) {
			Log.e("NetworkManager", "ClientProtocolException error:" + e);
		} catch (IOException e) {
			Log.e("NetworkManager", "httpRequest IO errror:" + e.getMessage());
		} catch (IllegalArgumentException e) {

		}
		return response;
	}
 

    /**
     * With plain set, the GET reads the body as is, otherwise it Base64-decodes it. An invalid
     * URL sends nothing and returns statusCode -1.
     */
    static NetResponse doGet(String url, boolean plain) {
		NetResponse response = new NetResponse();
		if (URLUtil.isValidUrl(url)) {
			HttpGet httpget = new HttpGet(url);
			response = doHttp(httpget, !plain);
		}
		return response;
	}

}
