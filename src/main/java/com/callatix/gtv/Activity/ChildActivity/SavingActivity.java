/*
 * Shows one DownloadItemView per url queued in ResConstant.listUrl, inside a scrolling
 * LinearLayout. refreshItemView clears the container and rebuilds every row from the list as it is
 * at that moment. It runs on both onStart and onResume, so a fresh launch rebuilds the rows twice.
 */
package com.callatix.gtv.Activity.ChildActivity;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.callatix.gtv.Activity.BaseActivity;
import com.callatix.gtv.R;
import com.callatix.gtv.ResConstant;
import com.callatix.gtv.database.DBHelper;
import com.callatix.gtv.widget.DownloadItemView;

/**
 * @ClassName: SavingActivity
 * @Description: 下载UI界面
 */
public class SavingActivity extends BaseActivity implements View.OnClickListener {

    private ScrollView scDownload;//下载列表的主体ScrollView
    private LinearLayout llDownloadLayout;//下载列表中各下载项的容器
    DBHelper mHelper = null;
    SQLiteDatabase db = null;
    Cursor c = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saving);
        initView();
    }

    private void initView() {

        scDownload = (ScrollView) findViewById(R.id.svDownload);
        scDownload.setSmoothScrollingEnabled(true);
        llDownloadLayout = (LinearLayout) findViewById(R.id.llDownloadLyout);
    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.e("----->","onResume");
        refreshItemView();
    }

    @Override
    protected void onStart() {
        super.onStart();

        refreshItemView();
    }

    private void refreshItemView() {
        // Clearing first keeps the calls from both onStart and onResume from adding duplicate
        // rows.
        llDownloadLayout.removeAllViews();
        for (int i = 0; i < ResConstant.listUrl.size(); i++) {
            // Each row gets its url and its index; the index is also its view id and its tag
            // suffix, so the third url gets id 2 and tag downloadItemView_2.
            DownloadItemView downloadItemView = new DownloadItemView(
                    SavingActivity.this, ResConstant.listUrl.get(i), i);
            downloadItemView.setId(i);
            downloadItemView.setTag("downloadItemView_" + i);
            llDownloadLayout.addView(downloadItemView);
        }
    }

    @Override
    public void onClick(View v) {
    }
}
