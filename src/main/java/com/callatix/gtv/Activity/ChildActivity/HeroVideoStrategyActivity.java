/*
 * Lists video guides for the current hero and lets the user watch one online or queue it for
 * download. onCreate starts a background load through the shared Presenter. The handler then
 * either shows the search box and the list through a MySimpleAdapter over the static list, or
 * hides the loading layout and calls showNotNet when the load throws. Tapping a row with a
 * non-empty url opens a dialog. One button starts VideoViewActivity with the url. The other passes
 * the url and name to doWork, which records the url in ResConstant.listUrl and starts a
 * DownLoadBigBean task that is kept in ResConstant.mapTask. The search box sends its text to the
 * Presenter as a SKIP action.
 */
package com.callatix.gtv.Activity.ChildActivity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.callatix.gtv.Activity.VideoViewActivity;
import com.callatix.gtv.Adapter.MySimpleAdapter;
import com.callatix.gtv.GTVApplication;
import com.callatix.gtv.Presenter.Presenter;
import com.callatix.gtv.R;
import com.callatix.gtv.ResConstant;
import com.callatix.gtv.ResConstant.ActionNo;
import com.callatix.gtv.bean.DownLoadBigBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @ClassName: HeroVideoStrategyActivity
 * @Description: 英雄视频攻略界面
 */
public class HeroVideoStrategyActivity extends ChildBaseActivity {

    GTVApplication app;
    private EditText editText1 = null;
    private Presenter presenter = null;
    private static ListView listview_strategy = null;
    /**
     * Static so the static addItem and this instance share one list. init replaces it on each
     * onCreate, and addItem throws a NullPointerException until init has run.
     */
    private static List<Map<String, Object>> list = null;
    private static MySimpleAdapter adapter = null;
    // listView显示的组件
    private String[] from;
    private int[] to;
    private LinearLayout ll_jiazai = null;
    private GTVApplication gtvApplication;


    /**
     * Created on the main thread, so messages from the loader thread are handled there: 0 after
     * SelectAction returns, 1 after it throws.
     */
    private Handler h = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    ll_jiazai.setVisibility(View.GONE);
                    editText1.setVisibility(View.VISIBLE);
                    listview_strategy.setVisibility(View.VISIBLE);
                    // Built only after the load, so the adapter sees every row added to the list
                    // by then.
                    setAdapter();
                    break;
                case 1:
                    ll_jiazai.setVisibility(View.GONE);
                    showNotNet();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hero_video_strategy);
        app = (GTVApplication) getApplication();
        init();
        gtvApplication = (GTVApplication) getApplication();
        final String heroId = gtvApplication.getHeroId();
        new Thread() {
            @Override
            public void run() {
               try {
                   // Success means only that SelectAction returned without throwing; its return
                   // value is ignored here.
                   presenter.SelectAction(HeroVideoStrategyActivity.this, ActionNo.NETWORK,
                           heroId);
                   h.sendEmptyMessage(0);
               }catch (Exception e){
                    h.sendEmptyMessage(1);
               }

            }
        }.start();

        listview_strategy.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    final int position, long id) {
                // Rows whose url is missing or empty ignore taps.
                if(list.get(position).get("url")!=null&&!list.get(position).get("url").toString().equals("")){
                    Log.e("----->",list.get(position).get("url").toString());
                        new AlertDialog.Builder(HeroVideoStrategyActivity.this)
                                .setTitle("视频："+list.get(position).get("name").toString())
                                .setPositiveButton("在线观看", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(HeroVideoStrategyActivity.this, VideoViewActivity.class);
                                        intent.putExtra("url", list.get(position).get("url").toString());
                                        startActivity(intent);
                                    }
                                }).setNegativeButton("缓存下载", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only urls that do not contain .mp4 are downloaded, through the
                                // M3U8 path in doWork, after a StatService event is logged with
                                // the video name. An .mp4 url only shows an unsupported-format
                                // toast.
                                if(!list.get(position).get("url").toString().contains(".mp4")){
                                StatService.onEvent(HeroVideoStrategyActivity.this, "downloadVideo", "下载视频："+list.get(position).get("name").toString(), 1);
                                doWork(list.get(position).get("url").toString(),list.get(position).get("name").toString());
                                }else{
                                    Toast.makeText(HeroVideoStrategyActivity.this,"暂不支持此格式",Toast.LENGTH_SHORT).show();
                                }
                            }
                        }).show();
                }
            }
        });
    }

    private void init() {
        presenter = Presenter.sharePresenter();
        from = new String[]{"img", "name", "intro", "time"};
        to = new int[]{R.id.img_search_video, R.id.tv_search_name, R.id.tv_search_intro,
                R.id.tv_time};
        editText1 = (EditText) findViewById(R.id.editText1);
        listview_strategy = (ListView) findViewById(R.id.listview_strategy);
        list = new ArrayList<Map<String, Object>>();
        ll_jiazai = (LinearLayout) findViewById(R.id.ll_jiazai);
        editText1.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The soft keyboard's action (no key event) and a hardware Enter key-down each
                // start one search. Returning false leaves the action unconsumed.
                if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                    presenter.SelectAction(HeroVideoStrategyActivity.this, ActionNo.SKIP, v
                            .getText().toString());
                }
                return false;
            }
        });
    }

    /**
     * @param bitmap
     * @param name   得到的名字
     * @param intro  视频简介
     */
    public static void addItem(String bitmap, String name, String intro, String time, String url) {
        // Each row is a map with the keys img, name, intro, time and url; the first four match
        // from, and the click handler reads name and url.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("img", bitmap);
        map.put("name", name);
        map.put("intro", intro);
        map.put("time", time);
        map.put("url", url);
        list.add(map);
    }

    /**
     * 渲染listView adapter
     */
    public void setAdapter() {
        // A new adapter on each call, using the listitem_search2_video row layout, stored in the
        // static field.
        adapter = new MySimpleAdapter(this, list,
                R.layout.listitem_search2_video, from, to);
        listview_strategy.setAdapter(adapter);
    }


    /**
     * Registers a download only once per url. The url is compared case-insensitively with each
     * entry of ResConstant.listUrl, so urls that differ only in letter case count as the same, and
     * a match only shows a toast. Otherwise the url is appended to listUrl, which the download
     * screen reads to build its rows. A DownLoadBigBean is then created, switched on with
     * setDownLoad(true) and started with downM3U8.
     */
    public void doWork(String url, String name) {
        //判断当前文件是否存在于网址列表中
        boolean isHas = false;

        for (String urlString : ResConstant.listUrl) {
            if (url.equalsIgnoreCase(urlString)) {
                Toast.makeText(this, "已存在缓存列表", Toast.LENGTH_SHORT).show();
                isHas = true;
                break;
            }
        }
        //网址列表中不存在时，添加至列表并创建下载任务
        if (!isHas) {
            Toast.makeText(this, "添加至缓存列表", Toast.LENGTH_SHORT).show();
            ResConstant.listUrl.add(url);
            //add a new task into the queue
            DownLoadBigBean task = new DownLoadBigBean(app, this, url, name,false);
            task.setDownLoad(true);
            task.downM3U8(url);
            // The task is stored under the exact url string that was added to listUrl, so both
            // collections are keyed the same way.
            ResConstant.mapTask.put(url, task);

        }
    }

    /**
     * These lifecycle overrides only log and then defer to the superclass.
     */
    @Override
    protected void onDestroy() {
        Log.e("----->", "onDestroy");
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        Log.e("----->", "onRestart");
        super.onRestart();
    }

    @Override
    protected void onPause() {
        Log.e("----->", "onPause");
        super.onPause();
    }

    @Override
    protected void onStop() {
        Log.e("----->", "onStop");
        super.onStop();
    }
}
