/*
 * Loads bitmaps and drawables from image files bundled on the classpath, and picks a UI string
 * from the LocaleStrings tables by the SDK language setting and the device country.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import galmevel.MediaPlay.GalmevelEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class DrawableLoader {
	public static Bitmap loadBitmap(String name) {
		Bitmap bitmap = null;
		
		// Loads from the classpath under galmevel/resource/drawable/, not from Android resources.
		// Returns null when the file is missing or does not decode.
		InputStream is = DrawableLoader.class.getClassLoader().getResourceAsStream("galmevel/resource/drawable/"+name);
		if (is != null) {
			bitmap = BitmapFactory.decodeStream(is);
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}
	
	/**
	 * Uses the same classpath lookup as loadBitmap but wraps the stream in a BitmapDrawable;
	 * returns null when the file is absent.
	 */
	public static Drawable loadDrawable(String name) {
		InputStream is = DrawableLoader.class.getClassLoader().getResourceAsStream("galmevel/resource/drawable/"+name);
		Drawable drawable = null;
		if (is != null) {
			drawable = new BitmapDrawable(is);
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return drawable;
	}
	
	/**
	 * Language comes from the SDK config and is zh when there is no config; zh with country TW
	 * selects zhTw, other zh selects zhCn, and en or any other language selects en; index must lie
	 * within the chosen table.
	 */
	public static String getText(int index) {
		String area = Locale.getDefault().getCountry();
		String language = "zh";
		if(GalmevelEnvironment.getSdkConf()!=null){
			language = GalmevelEnvironment.getSdkConf().mLanguage;
		}
		String ret = null;
		if(language.equalsIgnoreCase("en")){
			ret = LocaleStrings.en[index];
			
		}else if(language.equalsIgnoreCase("zh")){
			if(area.equalsIgnoreCase("tw")){
				ret = LocaleStrings.zhTw[index];
			}else{
				ret = LocaleStrings.zhCn[index];
			}
		}else{
			ret = LocaleStrings.en[index];
		}
		return ret;
	}
	
}
