/*
 * Shows one hero's name, a remote image, and four star ratings for attack, magic, defense and
 * difficulty. The image is loaded through afinal's FinalBitmap, and its disk cache is set to
 * FileManager.getSaveFilePath() in both constructors. Only the two-argument constructor inflates
 * widget_herotitle and finds the child views. The setters therefore rely on that constructor, and
 * each rating setter forwards a 0 to 5 value to its StarWidget.
 */
package com.callatix.gtv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callatix.gtv.R;
import com.callatix.gtv.util.FileManager;

import net.tsz.afinal.FinalBitmap;

/**
 * 显示英雄名称、图片和四项星级的控件
 */
public class HeroTitleWidget extends RelativeLayout{

	StarWidget startOne = null;
	StarWidget starTwo = null;
	StarWidget starThree = null;
	StarWidget starFour = null;
	TextView tvHero_name = null;
	ImageView img_hero = null;
	private FinalBitmap mFinalBitmap;
	
	public HeroTitleWidget(Context context) {
		super(context);
		mFinalBitmap = FinalBitmap.create(context);
		mFinalBitmap.configDiskCachePath(FileManager.getSaveFilePath());
	}

	public HeroTitleWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		mFinalBitmap = FinalBitmap.create(context);
		mFinalBitmap.configDiskCachePath(FileManager.getSaveFilePath());
		// The layout is inflated with this widget as parent and attached at once, so findViewById
		// below can locate the children.
		LayoutInflater.from(context).inflate(R.layout.widget_herotitle, this,true);
	    
	     startOne = (StarWidget)findViewById(R.id.star_acttack);
	     starTwo = (StarWidget)findViewById(R.id.star_magic);
	     starThree = (StarWidget)findViewById(R.id.star_defense);
	     starFour = (StarWidget)findViewById(R.id.star_difficulty);
	     
	     tvHero_name = (TextView)findViewById(R.id.tvHero_name);
	     
	     img_hero = (ImageView)findViewById(R.id.img_hero);
	}
	
	/**
	 * 设置英雄名称
	 * @param name
	 */
	public void setHeroName(String name){
		tvHero_name.setText(name);
	}
	
	/**
	 * 设置英雄图片
	 * @param url 图片地址
	 */
	public void setHeroImg(String url){
		// Passes the URL to FinalBitmap, which loads it into img_hero using the cache path set in
		// the constructor.
		mFinalBitmap.display(img_hero, url);
	}
	
	/**
	 * 设置攻击力
	 * @param num 只有0-5的可能 
	 */
	public void setActtack(int num){
		// Values outside 0 to 5 are ignored, not clamped: 6 leaves the previous star count
		// unchanged, while 0 is applied.
		if(num < 0 || num > 5){
			return;
		}else{
			
			startOne.setStart(num);
		}
	}
	
	/**
	 * 设置魔法
	 * @param num 只有0-5的可能 
	 */
	public void setMagic(int num){
		// Same 0 to 5 guard as setActtack, applied to the magic stars.
		if(num < 0 || num > 5){
			return;
		}else{
			
			starTwo.setStart(num);
		}
		
	}
	
	/**
	 * 设置防御力
	 * @param num 只有0-5的可能 
	 */
	public void setDefense(int num){
		// Same 0 to 5 guard, applied to the defense stars.
		if(num < 0 || num > 5){
			return;
		}else{
			
			starThree.setStart(num);
		}
	}
	
	/**
	 * 设置难度
	 * @param num 只有0-5的可能 
	 */
	public void setDifficulty(int num){
		// Same 0 to 5 guard, applied to the difficulty stars.
		if(num < 0 || num > 5){
			return;
		}else{
			
			starFour.setStart(num);
		}
	}
	
	
}
