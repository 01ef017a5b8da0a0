/*
 * Lists downloaded videos stored in the hasdownload table and lets the user play or delete them.
 * onCreate opens the database through DBHelper and queries every row. addItem copies each row's
 * name and fileurl into the static list, then shows either the list or the empty-state layout. A
 * long press asks for confirmation, then deletes the file, the table rows with that name, the list
 * row and the fileurl entry in ResConstant.hasDownListUrl, and requeries through refresh. Because
 * the state is static, refresh can run without an activity reference.
 */
package com.callatix.gtv.Activity.ChildActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.callatix.gtv.Activity.VideoViewActivity;
import com.callatix.gtv.R;
import com.callatix.gtv.ResConstant;
import com.callatix.gtv.database.DBHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @ClassName: SavedActivity
 * @Description: 用于管理保存后的视频
 */
public class SavedActivity extends Activity {
    /**
     * Static so the static refresh can rebuild the screen. All of these are null until onCreate
     * has run.
     */
    static List<Map<String, String>> list = null;
    static LinearLayout ll_nosaved = null;
    static ListView listHasSaved = null;
    static SavedAdapter adapter = null;
    /**
     * Readable after init; the delete path replaces it with the writable database, which later
     * queries then reuse.
     */
    static SQLiteDatabase db = null;
    static Cursor c = null;
    DBHelper mHelper = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_saved);
        init();
        // Every column and row of hasdownload, in the database's default order.
        c = db.query("hasdownload", null, null, null, null, null, null);
        // The adapter must exist before addItem, so that addItem can attach it to the list view
        // and notify it.
        adapter = new SavedAdapter(this);
        SavedActivity.addItem(c);
    }

    @Override
    protected void onStart() {

        super.onStart();
    }

    /**
     * Requeries the whole table and rebuilds list; nothing is updated row by row.
     */
    public static void refresh() {
        c = db.query("hasdownload", null, null, null, null, null, null);
        SavedActivity.addItem(c);
    }

    private void init() {
        listHasSaved = (ListView) findViewById(R.id.list_saved);
        ll_nosaved = (LinearLayout) findViewById(R.id.ll_nosaved);
        list = new ArrayList<Map<String, String>>();
        mHelper = new DBHelper(this);
        db = mHelper.getReadableDatabase();

        listHasSaved.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                new AlertDialog.Builder(SavedActivity.this)
                        .setTitle("是否删除")//提示框标题
                        .setPositiveButton("确定",//提示框的两个按钮
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            // The exists() check means a missing file is skipped
                                            // without an error.
                                            File file = new File(list.get(position).get("fileurl"));
                                            if (file.exists()) {
                                                file.delete();
                                            }
                                        } catch (Exception e) {
                                            // finally still runs after this return, so the
                                            // database row, the hasDownListUrl entry and the list
                                            // row are removed even when the file step throws.
                                            return;
                                        } finally {

                                            db = mHelper.getWritableDatabase();
                                            // The rows are matched by name, so every row that
                                            // shares the pressed row's name is deleted.
                                            db.delete("hasdownload", "name=?", new String[]{list.get(position).get("name")});
                                            ResConstant.hasDownListUrl.remove(list.get(position).get("fileurl"));
                                            // refresh rebuilds list from the database anyway;
                                            // this removal only keeps it in step until then.
                                            list.remove(position);
                                            refresh();
                                        }

                                    }
                                }).setNegativeButton("取消", null).show();
                // false leaves the long press unconsumed.
                return false;
            }
        });


    }

    /**
     * Clears list, then walks the cursor from its first row until it is past the last, adding one
     * map with name and fileurl per row. For an empty cursor, moveToFirst fails and isAfterLast is
     * already true, so no row is added and ll_nosaved is shown. A null cursor also shows
     * ll_nosaved. Always returns false.
     */
    private static boolean addItem(Cursor c) {
        if (!list.isEmpty()) {
            list.clear();
        }
        if (c != null) {
            c.moveToFirst();
            while (!c.isAfterLast()) {
                Map<String, String> map = new HashMap<>();
                map.put("name", c.getString(c.getColumnIndex("name")));
                map.put("fileurl", c.getString(c.getColumnIndex("fileurl")));
                list.add(map);
                c.moveToNext();
            }
            if (list.isEmpty()) {

                listHasSaved.setVisibility(View.GONE);
                ll_nosaved.setVisibility(View.VISIBLE);
                Log.e("----->", "没有数据");
            } else {
                Log.e("----->", "有数据");
                listHasSaved.setVisibility(View.VISIBLE);
                ll_nosaved.setVisibility(View.GONE);
                // The adapter is set again on each rebuild, so the list view reads getCount from
                // the refilled list.
                listHasSaved.setAdapter(adapter);
            }
        } else {
            listHasSaved.setVisibility(View.GONE);
            ll_nosaved.setVisibility(View.VISIBLE);
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();

        }
        return false;
    }

    /**
     * Adapter
     */
    class SavedAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private Context context;


        public SavedAdapter(Context context) {
            this.context = context;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Row views are reused: a new row inflates listitem_hasdownload and caches its two
            // children in a ViewHolder tag, and a recycled row reads them back.
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();

                convertView = mInflater.inflate(R.layout.listitem_hasdownload, null);
                holder.img = (ImageView) convertView.findViewById(R.id.img_delete);
                holder.title = (TextView) convertView.findViewById(R.id.tv_save_title);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.title.setText(list.get(position).get("name"));

            // A new listener is set on each bind and replaces the one from the row's earlier
            // position, so the image plays the file at the current position. The fileurl goes to
            // VideoViewActivity under the url extra, the same key the video screen uses for online
            // urls.
            holder.img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
					/* 转跳到播放 */
                    String fileurl = list.get(position).get("fileurl").toString();

                    Log.e("----->", fileurl);
                    Intent intent = new Intent(SavedActivity.this, VideoViewActivity.class);
                    intent.putExtra("url", fileurl);
                    startActivity(intent);

                }
            });


            return convertView;

        }

    }

    public final class ViewHolder {
        public ImageView img;
        public TextView title;
    }
}
