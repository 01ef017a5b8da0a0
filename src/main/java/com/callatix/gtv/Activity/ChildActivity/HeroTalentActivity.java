/*
 * Shows one hero's talent list and a talent picture that switches among three levels. onCreate
 * asks the shared Presenter for data on a background thread and reports the result to the handler.
 * On success the handler builds the list adapter from the static list, reads the picture URLs from
 * the Presenter, starts loading the first one, hides the loading layout and shows the scroll view.
 * Each picture is downloaded on its own thread and handed back to the handler as message 0, which
 * sets it as the background of img_talent. The radio group picks which of the first three URLs to
 * load.
 */
package com.callatix.gtv.Activity.ChildActivity;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Toast;

import com.callatix.gtv.Adapter.AdapterForLinearLayout;
import com.callatix.gtv.GTVApplication;
import com.callatix.gtv.Presenter.Presenter;
import com.callatix.gtv.R;
import com.callatix.gtv.ResConstant.ActionNo;
import com.callatix.gtv.util.FileManager;
import com.callatix.gtv.widget.LLForListViewWidget;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

/**
 * @ClassName: HeroTalentActivity
 * @Description: 英雄天赋信息界面
 */
public class HeroTalentActivity extends ChildBaseActivity {
    /**
     * Filled by the static addItem and read by setAdapter. init replaces it with a new empty list
     * on every onCreate, so addItem before init throws a NullPointerException.
     */
    private LLForListViewWidget listView = null;
    private static List<Map<String, Object>> list = null;
    private Presenter presenter = null;
    private RadioGroup talent_radio = null;
    private LinearLayout img_talent = null;
    private FinalBitmap mFinalBitmap;
    /**
     * Picture addresses from presenter.getArry(); indexes 0, 1 and 2 back the low, medium and high
     * radio buttons.
     */
    private String[] urls = null;
    private LinearLayout ll_jiazai;
    private GTVApplication gtvApplication;
    private ScrollView scrollView1;

    /**
     * Created on the main thread while the activity is constructed, so messages from the
     * background threads are handled there and every view change happens on that thread. Message 0
     * carries a Drawable, 1 means the load returned a non-null result, and 2 means it returned
     * null.
     */
    private Handler handler = new Handler() {

        @SuppressLint("NewApi")
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 0:
                    // A failed download arrives here as null, which leaves img_talent with no
                    // background.
                    img_talent.setBackground((Drawable) msg.obj);
                    break;
                case 1:
                    // 渲染listView adapter
                    setAdapter();

                    // 取得页面所有的图片的地址信息
                    urls = presenter.getArry();
                    // 加载默认图片
                    loadImage(urls[0]);
                    //隐藏加载
                    ll_jiazai.setVisibility(View.GONE);
                    scrollView1.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    ll_jiazai.setVisibility(View.GONE);
                    // The loading layout is hidden but the scroll view stays hidden, so the toast
                    // is the only thing the user sees.
                    Toast.makeText(HeroTalentActivity.this, "暂无数据", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }

        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hero_talent);
        init();
        gtvApplication = (GTVApplication) getApplication();
        final String heroId = gtvApplication.getHeroId();
        // Only whether SelectAction returned null is passed on; the handler then reads the data
        // itself from the Presenter and the static list.
        new Thread() {
            @Override
            public void run() {
                if (presenter.SelectAction(HeroTalentActivity.this, ActionNo.NETWORK,
                        heroId) != null) {
                    handler.sendEmptyMessage(1);
                } else {
                    handler.sendEmptyMessage(2);
                }
            }
        }.start();

        // Checked ids map to URL indexes 0, 1 and 2; any other id is ignored.
        talent_radio
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        switch (checkedId) {
                            case R.id.btn_talent_low:
                                loadImage(urls[0]);
                                break;
                            case R.id.btn_talent_medium:
                                loadImage(urls[1]);
                                break;
                            case R.id.btn_level_high:
                                loadImage(urls[2]);
                                break;
                            default:
                                break;
                        }
                    }
                });
    }

    /**
     * Static, so it can be called without a reference to the activity. Each call appends one row
     * with the keys name, attribute01, attribute02, num and img, which is the list the adapter is
     * built from.
     */
    public static void addItem(String name, String attribute01, String attribute02, String num, String bitmap) {
        Map<String, Object> map = new HashMap<String, Object>();

        map.put("name", name);
        map.put("attribute01", attribute01);
        map.put("attribute02", attribute02);
        map.put("num", num);
        map.put("img", bitmap);
        list.add(map);
    }

    private void init() {
        presenter = Presenter.sharePresenter();
        listView = (LLForListViewWidget) findViewById(R.id.listview_hero_talent);
        // A fresh list on each onCreate, so rows from an earlier instance of this screen are
        // dropped.
        list = new ArrayList<Map<String, Object>>();
        talent_radio = (RadioGroup) findViewById(R.id.talent_radio);
        img_talent = (LinearLayout) findViewById(R.id.img_talent);
        mFinalBitmap = FinalBitmap.create(this);
        mFinalBitmap.configDiskCachePath(FileManager.getSaveFilePath());
        ll_jiazai = (LinearLayout) findViewById(R.id.ll_jiazai);
        scrollView1 = (ScrollView) findViewById(R.id.scrollView1);
    }

    /**
     * 渲染listView adapter
     */
    public void setAdapter() {

        // A new adapter over the current list on each call, so calling it again picks up every row
        // added so far.
        AdapterForLinearLayout layoutAdapter = new AdapterForLinearLayout(this, list);
        listView.setAdapter(layoutAdapter);

    }

    /**
     * 加载图片
     *
     * @param url
     */
    private void loadImage(final String url) {
        // 显示网络上的图片
        Thread thread = new Thread() {
            @Override
            public void run() {
                Drawable drawable = null;
                // try-with-resources closes the stream whether decoding succeeds or throws; any
                // exception leaves drawable null.
                try (InputStream in = new URL(url).openStream()) {
                    drawable = Drawable.createFromStream(in, "image.png");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // obtainMessage() leaves what at 0, so this message reaches case 0 of the handler
                // on the main thread, where the picture becomes the background.
                Message message = handler.obtainMessage();
                message.obj = drawable;
                handler.sendMessage(message);

            }
        };
        thread.start();
    }

}
