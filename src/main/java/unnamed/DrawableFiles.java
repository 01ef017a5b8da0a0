/*
 * Static helpers for a small image cache: they load Drawables from the app's private files
 * directory, from a path or from a URL stream, read a stream fully into bytes, write bytes to a
 * file, and delete single files or whole trees. loadCachedDrawable and deleteCachedFile build the
 * same path, the files directory plus "/" plus the name, so a name used with one reaches the same
 * file through the other. I/O failures come back as null or false returns instead of thrown
 * exceptions.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public final class DrawableFiles
{
	public final static int IMAGETYPE_CMS = 111;
	public final static int IMAGETYPE_AD = 112;
	public final static int IMAGETYPE_APP = 113;
	public final static int IMAGETYPE_RECOMMEND = 114;
	public final static int CACHE_VIEW_TYPE_VIDEO = 1;
	/**
	 * Equals 2, one more than the video value.
	 */
	public final static int CACHE_VIEW_TYPE_AUDIO = CACHE_VIEW_TYPE_VIDEO + 1;
	/**
	 * 50K
	 */
	public final static int bufferSize = 1024 * 50;
	public final static int CHANNEL_IMAGE_TYPE_NORMAL = 0;

	/**
	 * Deletes depth-first, children before their parent, because File.delete fails on a non-empty
	 * directory. For a plain file listFiles returns null, so it goes straight to delete. A missing
	 * path returns true. The first child that fails is logged and makes the method return false at
	 * once, leaving its remaining siblings and the parent in place.
	 */
	public static boolean deleteRecursively(String filePath)
	{
		boolean suc = true;
		File file = new File(filePath);
		if (file.exists())
		{
			File[] files = file.listFiles();
			if (files != null)
			{
				for (int i = 0; i < files.length; i++)
				{
					if (!deleteRecursively(files[i].getAbsolutePath()))
					{
						suc = false;
						Log.e("drawableResolver", "can not delete file " + files[i].getAbsolutePath());
						return suc;
					}
				}
			}
			suc = file.delete();
		}
		return suc;
	}

	public static Drawable loadCachedDrawable(Context context, String fileName)
	{
		// For a name "a.png" this yields "<files dir>/a.png", the same path deleteCachedFile
		// builds.
		String filePath = context.getFilesDir().getPath() + "/";
		return loadDrawableFromPath(filePath + fileName);
	}

	public static Drawable loadDrawableFromPath(String path)
	{
		// A null path returns null without touching the file system; createFromPath also gives
		// null when the file is absent or cannot be decoded.
		return path != null ? Drawable.createFromPath(path) : null;
	}

	public static Drawable loadDrawableFromUrl(String url)
	{
		Drawable d = null;
		try
		{
			// openUrlStream returns null on any failure, and any exception while opening or
			// decoding is caught, so the result is simply null.
			InputStream stream = DrawableFiles.openUrlStream(url);
			d = Drawable.createFromStream(stream, "src");
		}
		catch (Exception e)
		{

		}
		return d;
	}

	/**
	 * Connects and returns the response stream, which the caller must close. A malformed URL, an
	 * IOException or any other exception prints a stack trace and returns null.
	 */
	public static InputStream openUrlStream(String url)
	{
		InputStream is = null;
		try
		{
			URL u = new URL(url);
			try
			{
				URLConnection conn = u.openConnection();
				conn.connect();
				is = conn.getInputStream();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		catch (MalformedURLException e)
		{
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return is;
	}

	public static byte[] readAllBytes(InputStream stream)
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream(bufferSize);
		int len;
		byte[] buffer = new byte[bufferSize];
		try
		{
			// read returns -1 only at end of stream, so the loop ends there. A 120000-byte stream
			// takes chunks of up to 51200 bytes. On an IOException the bytes gathered so far are
			// still returned.
			while ((len = stream.read(buffer)) >= 0)
			{
				baos.write(buffer, 0, len);
			}
			baos.flush();
			baos.close();
		}
		catch (IOException e)
		{
		}
		return baos.toByteArray();
	}

	/**
	 * Returns false when the file is absent or cannot be deleted.
	 */
	public static boolean deleteCachedFile(Context context, String fileName)
	{
		String filePath = context.getFilesDir().getPath() + "/";
		File file = new File(filePath + fileName);
		return file.delete();
	}

	/**
	 * dir and fileName are joined without a separator, so dir must end with one, as in "/a/b/" +
	 * "x.png". Missing directories are created first. A failed write deletes the partial file and
	 * returns false; a failed close also returns false but leaves the file.
	 */
	static boolean writeFile(String dir, String fileName, byte[] data)
	{
		boolean result = true;
		File outputDir = new File(dir);
		FileOutputStream fos = null;
		if (outputDir.exists() || outputDir.mkdirs())
		{
			String filePath = dir + fileName;
			File file = new File(filePath);
			try
			{
				fos = new FileOutputStream(file);
				fos.write(data);
			}
			catch (IOException e)
			{
				result = false;
				boolean suc = file.delete();
				if (!suc)
					Log.w("drawableResolver", "Method(writeFile) file delete failed");
			}
			finally
			{
				if (fos != null)
				{
					try
					{
						fos.close();
					}
					catch (IOException e)
					{
						result = false;
					}
				}
			}
		}
		else
		{
			result = false;
			Log.e("drawableResolver", "can not create directory " + dir);
		}
		return result;
	}

}
