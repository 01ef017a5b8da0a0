/*
 * Lists a fixed set of item categories in a CycleListWidget, each with a bundled icon, and sends
 * the search box's text to presenter.SelectAction with ActionNo.SKIP. init sets up the title and
 * navigation and the search listener, then adds each icon with its label and a 1-based index
 * before calling setAdapter.
 */
package com.callatix.gtv.Activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.callatix.gtv.Presenter.Presenter;
import com.callatix.gtv.R;
import com.callatix.gtv.ResConstant.ActionNo;
import com.callatix.gtv.ResConstant.ActivityNo;
import com.callatix.gtv.widget.CycleListWidget;
import com.callatix.gtv.widget.NavigationWidget;
import com.callatix.gtv.widget.TitleWidget;

import net.tsz.afinal.FinalBitmap;

/**
 * 显示所有装备类型
 * 
 */
public class ItemTypeActivity extends BaseActivity {

	Presenter presenter;
	CycleListWidget listView = null;
	Bitmap bitmap = null;
	EditText editText = null;
	private FinalBitmap bitmapLoader;
	/**
	 * Parallel to ItemType: icon i pairs with label i. The loop runs over ItemIDs.length, so
	 * ItemType needs at least as many entries; both have twelve.
	 */
	private int[] ItemIDs = { R.drawable.shengminghuifu,
			R.drawable.shengmingzhi, R.drawable.mofakangxing,
			R.drawable.hujia, R.drawable.wulishanghai, R.drawable.baoji,
			R.drawable.gongjisudu, R.drawable.shengmingtouqu,
			R.drawable.fashuqiangdu, R.drawable.falizhi,
			R.drawable.falihuifu, R.drawable.jianshaolengque };

	private String[] ItemType = { "生命恢复","生命值","魔法抗性",
			"护甲", "物理伤害", "暴击", "攻击速度", "生命偷取", "法术强度", 
			"法力值","法力回复", "减少冷却"};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_item_type);
		// Created before init, whose loop uses it.
		bitmapLoader = FinalBitmap.create(this);
		init();
	}

	@Override
	protected void onPause() {
		StatService.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		StatService.onResume(this);
		super.onResume();
	}

	private void init(){
	
		TitleWidget title=(TitleWidget)findViewById(R.id.myTitle);
		NavigationWidget nav=(NavigationWidget)findViewById(R.id.myNav);
		setTitleAndNav(ActivityNo.ITEM,title, nav);
		presenter=Presenter.sharePresenter();
		
		editText = (EditText) findViewById(R.id.editText1);
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The soft keyboard's action (no key event) and a hardware Enter key-down each start
				// one search. The text goes to SelectAction with action 0.
				if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
					presenter.SelectAction(ItemTypeActivity.this,ActionNo.SKIP,v.getText().toString());
				}
				return false;
			}
		});
			
		listView = (CycleListWidget)findViewById(R.id.clist_item_type);
		for (int i = 0; i < ItemIDs.length; i++) {
			// The bitmap field is overwritten on each pass and holds the last icon after the loop.
			bitmap = BitmapFactory.decodeResource(getResources(), ItemIDs[i]);
			// Each decoded icon is passed to configLoadfailImage in turn.
			bitmapLoader.configLoadfailImage(bitmap);
			// The index passed is i + 1, so "生命恢复" gets 1 and "减少冷却" gets 12.
			listView.addItem(ItemType[i], bitmap, i + 1);
		}
		// Called once, after every category has been added.
		listView.setAdapter();
	}
}
