/*
 * Pairs a network reply handler with a disk cache, so a channel list is still attempted when the
 * network fails. The handler dispatches by request id, parses the reply, caches a good one and
 * falls back to the cached copy. The ListCallback runs on the same thread NetworkManager uses to
 * deliver the reply. network must be assigned before saveImage, which otherwise does nothing.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The channel-list loader. Its listener (responseListener) takes the replies of the requests
 * GalmevelEnvironment queues on the shared NetworkManager: the AllLiveList.xml reply (request id
 * 16) is parsed with ChannelParser and its play list and categories go to the ListCallback held
 * by the request's CallbackHolder. The XML is kept under cacheDir/xml/cnl/ and read from there
 * when the server cannot be reached. saveImage downloads an image into the files dir.
 */
public final class SignImageWriter {

	public interface ListCallback {
		public void onResult(ArrayList playList, ArrayList categories);
	}

	/**
	 * Travels as the request's extra, so each reply reaches the caller that asked. Its callback
	 * may be null; the reply is then only cached.
	 */
	public static final class CallbackHolder {
		public ListCallback callback;

		public CallbackHolder() {
		}
	}

	private static final String CHANNEL_LIST_FILE = "AllLiveList.xml";

	public Context context;
	public NetworkManager network;

	/**
	 * Only id 16 is handled, and other ids are logged and dropped. status is not checked, so the
	 * body alone decides whether a list is found.
	 */
	public NetworkManager.OnResponseListener responseListener = new NetworkManager.OnResponseListener() {

		@Override
		public void onResponse(NetworkManager.NetRequest request, byte[] data, int status) {
			switch (request.id) {
			case 16:
				onChannelList(request, data);
				break;
			default:
				Log.w("SignImageWriter", "unknown request " + request.id);
				break;
			}
		}

	};

	public SignImageWriter(Context context) {
		this.context = context;
	}

	/**
	 * Ends in a slash because the file name is appended directly.
	 */
	private String getListCacheDir() {
		return context.getCacheDir().getAbsolutePath() + "/xml/cnl/";
	}

	/**
	 * A reply that parses is cached. Without a reply the cached copy is parsed instead. The
	 * callback is called in every case, with null lists when there is nothing to parse.
	 */
	final void onChannelList(NetworkManager.NetRequest request, byte[] data) {
		ArrayList playList = null;
		ArrayList categories = null;
		if (data != null) {
			ChannelParser parser = new ChannelParser();
			// parse gives null for data it cannot read, and then nothing is written. A reply that
			// does not parse therefore never overwrites the cached copy.
			playList = parser.parse(data);
			if (playList != null) {
				// channels comes from the same parser after parse, so it belongs to this reply.
				categories = parser.channels;
				DrawableFiles.writeFile(getListCacheDir(), CHANNEL_LIST_FILE, data);
			}
		}
		// Also taken when a reply arrived but did not parse. Example: bytes that are not a channel
		// list give null here, so the cached file is parsed and its lists are sent instead.
		if (playList == null) {
			byte[] cached = readCachedList();
			if (cached != null) {
				ChannelParser parser = new ChannelParser();
				playList = parser.parse(cached);
				if (playList != null)
					categories = parser.channels;
			}
		}
		// The extra must be a CallbackHolder or null; anything else throws ClassCastException.
		CallbackHolder holder = (CallbackHolder) request.extra;
		if (holder != null && holder.callback != null)
			holder.callback.onResult(playList, categories);
	}

	private byte[] readCachedList() {
		// The same path the writer uses, joined without a separator because the directory already
		// ends in one.
		File file = new File(getListCacheDir() + CHANNEL_LIST_FILE);
		if (!file.exists())
			return null;
		byte[] data = null;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			// An unreadable file gives null, the same as a missing one.
			data = DrawableFiles.readAllBytes(fis);
		} catch (IOException e) {
			Log.e("SignImageWriter", "can not read " + file.getAbsolutePath());
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
				}
			}
		}
		return data;
	}

	/**
	 * Downloads url on the manager's network thread and writes it into the files dir as fileName,
	 * where DrawableFiles.loadCachedDrawable finds it.
	 */
	public final void saveImage(String url, final String fileName) {
		// Without a manager, the image is not saved and nothing reports it.
		if (network == null)
			return;
		// A single address with index 0, so the listener's id argument is not needed.
		NetworkManager.BulkTask task = new NetworkManager.BulkTask(new String[] { url },
				new int[] { 0 }, new NetworkManager.OnBulkListener() {

					@Override
					public void onBulkData(byte[] data, int id) {
						// Runs when the download arrives, so the file appears some time after
						// saveImage has returned.
						DrawableFiles.writeFile(context.getFilesDir().getPath() + "/", fileName, data);
					}

				});
		network.postBulkTask(task);
	}
}
