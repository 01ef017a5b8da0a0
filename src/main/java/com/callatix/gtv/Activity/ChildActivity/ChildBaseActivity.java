/*
 * Closes an activity on resume whenever the shared application object reports that the app must
 * exit, and gives subclasses a short "network failed" toast through showNotNet.
 */
package com.callatix.gtv.Activity.ChildActivity;

import android.app.Activity;
import android.widget.Toast;

import com.callatix.gtv.GTVApplication;
import com.callatix.gtv.debug.LogOutputDebug;

public class ChildBaseActivity extends Activity {
	private GTVApplication gtvApplication;

	@Override
	protected void onResume() 
	{
		super.onResume();
		// The application object is fetched on the first resume and then kept for later resumes.
		if (gtvApplication == null) 
		{
			gtvApplication = (GTVApplication) getApplication();
		}
		if (gtvApplication.isNeed2Exit()) 
		{
			LogOutputDebug.d("程序异常终止", "调用方法：ActOccurError.finish()");
			finish();
		}
	}

	void showNotNet() 
	{
		Toast.makeText(this, "网络连接失败", Toast.LENGTH_SHORT).show();
	}
	
}
