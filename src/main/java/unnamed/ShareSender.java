/*
 * Configure the share with the chained setters, then hand the object to a thread. run reads the
 * fields once, posts once and reports once. A sign picture or programme image that cannot be read
 * is not an error; the share falls back to the next choice, and in the end to plain text.
 */
package unnamed;

import android.content.Context;
import android.webkit.URLUtil;

import galmevel.MediaPlay.GalmevelEnvironment;
import galmevel.weibo.Weibo;
import galmevel.weibo.WeiboException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Sends one share to one signed-in session (a SessionManager type) on the thread that runs it.
 * With a programme the post carries a picture: the sign picture ShareController saved into the
 * files dir (SignPic.png, SignPic_QQ.png for QQ) when it saved one, else the programme's image.
 * Without a picture a video link goes after the text. A post that went out is recorded on the
 * SDK's Blog API. The listener hears the option as the request id, with 200 and the platform's
 * answer, or -1 and the error.
 */
public final class ShareSender implements Runnable {
	public interface ShareResultListener {
		public void onResult(int requestId, int resultCode, String resultMessage);
	}

	private Context context;
	private int type;
	private String text;
	private String title;
	private int option;
	private String videoUrl;
	private String videoId;
	private ProgramInfo program;
	private boolean signFlag;
	private ShareResultListener listener;

	/**
	 * type must be one that SessionManager knows, 1 to 5, because run uses the session without a
	 * null check.
	 */
	public ShareSender(Context context, int type) {
		this.context = context;
		this.type = type;
	}

	public final ShareSender setText(String text) {
		this.text = text;
		return this;
	}

	public final ShareSender setTitle(String title) {
		this.title = title;
		return this;
	}

	/**
	 * option is never sent. It only comes back to the listener as the request id.
	 */
	public final ShareSender setOption(int option) {
		this.option = option;
		return this;
	}

	/**
	 * videoUrl becomes the link of a text-only post and also goes into the post record. videoId
	 * goes only into the post record.
	 */
	public final ShareSender setVideo(String videoUrl, String videoId) {
		this.videoUrl = videoUrl;
		this.videoId = videoId;
		return this;
	}

	public final ShareSender setProgram(ProgramInfo program) {
		this.program = program;
		return this;
	}

	/**
	 * Set, the share has no sign picture.
	 */
	public final ShareSender setSignFlag(boolean signFlag) {
		this.signFlag = signFlag;
		return this;
	}

	public final ShareSender setListener(ShareResultListener listener) {
		this.listener = listener;
		return this;
	}

	public final void run() {
		Weibo session = SessionManager.getInstance().getSession(type);
		// Stays 200 unless a WeiboException is caught below.
		int code = 200;
		String message;
		try {
			byte[] picture = null;
			String pictureName = null;
			if (program != null) {
				// Example: type 2, a live-audio programme and a clear flag read SignPic_QQ.png. If
				// that file is absent, picture stays null and the programme image is tried next.
				if (!signFlag && program.type == ProgramInfo.TYPE_LIVE_AUDIO) {
					pictureName = type == 2 ? "SignPic_QQ.png" : "SignPic.png";
					picture = readFile(new File(context.getFilesDir(), pictureName));
				}
				// Also reached when the sign file is missing or unreadable. The upload's file name
				// is guessed from the image address.
				if (picture == null && program.imageUrl != null) {
					pictureName = URLUtil.guessFileName(program.imageUrl, null, null);
					picture = download(program.imageUrl);
				}
			}
			// A picture wins over the link, so a post with a picture never carries videoUrl.
			if (picture != null)
				message = session.postPhoto(text, picture, pictureName);
			else if (videoUrl != null)
				message = session.postStatusWithLink(text, videoUrl);
			else
				message = session.postStatus(text);
			// Reached only after the platform accepted the post, since a WeiboException skips it.
			// The time is in whole seconds: 123456 ms becomes "123".
			VideoApi.requestAddPost(GalmevelEnvironment.getDataLoader(), session.profile.uid,
					session.socialId, title, null,
					program != null ? String.valueOf(program.videoId) : null, videoId, text,
					String.valueOf(System.currentTimeMillis() / 1000), type, videoUrl, null);
		} catch (WeiboException e) {
			// message is the exception's text, which may be null.
			code = -1;
			message = e.getMessage();
		}
		// Called on the thread running this share, so a listener that touches views must switch to
		// the UI thread itself.
		if (listener != null)
			listener.onResult(option, code, message);
	}

	/**
	 * null when the file is missing or unreadable.
	 */
	private static byte[] readFile(File file) {
		// A missing file is the ordinary case of no sign picture, and nothing is printed for it.
		if (!file.exists())
			return null;
		try {
			FileInputStream stream = new FileInputStream(file);
			try {
				return DrawableFiles.readAllBytes(stream);
			} finally {
				// Closed in finally, so the stream is released even when reading fails.
				stream.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * null when the image cannot be fetched.
	 */
	private static byte[] download(String url) {
		InputStream stream = DrawableFiles.openUrlStream(url);
		// A null stream means there is nothing to read, and the caller then posts without a
		// picture.
		if (stream == null)
			return null;
		try {
			return DrawableFiles.readAllBytes(stream);
		} finally {
			try {
				// A failure to close is ignored; it cannot change the bytes already returned.
				stream.close();
			} catch (IOException e) {
			}
		}
	}
}
