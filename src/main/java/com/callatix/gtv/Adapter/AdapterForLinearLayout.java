/*
 * Shows a list of string-keyed maps as rows, one inflated rune-item layout per entry, with a name,
 * two attribute texts, a count and an image. The image is loaded by FinalBitmap into a disk cache
 * under FileManager.getSaveFilePath(). Each row view is recycled through a ViewHolder stored as
 * its tag, so the lookups run only when a row is first inflated.
 */
package com.callatix.gtv.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.callatix.gtv.R;
import com.callatix.gtv.util.FileManager;

import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

public class AdapterForLinearLayout extends BaseAdapter{
	
	
	private LayoutInflater mInflater;
	private FinalBitmap mFinalBitmap;

	/**
	 * Each map must hold "name", "attribute01", "num" and "img", or toString in getView throws
	 * NullPointerException; only "attribute02" may be absent.
	 */
	private List<? extends Map<String,?>> data = null;
	
	/**
	 * Set through setFlagBusy and read in getView, where the image is displayed in either state.
	 */
	private boolean mBusy = false;
 
	
	public void setFlagBusy(boolean busy) {
		this.mBusy = busy;
	}
	
	public AdapterForLinearLayout(Context context,List<Map<String, Object>> list){
		data = list;
		mInflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		mFinalBitmap = FinalBitmap.create(context);
        mFinalBitmap.configDiskCachePath(FileManager.getSaveFilePath());
        
	}
	
	@Override
	public int getCount() {
		// The row count is the list size, so a null list given to the constructor makes this
		// throw.
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position, not the row map; callers index data themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder=null;
		
		// A new row caches its views in a holder stored as the tag; a recycled row takes the
		// holder back from the tag and skips findViewById.
		if(convertView==null){
			holder = new ViewHolder();
			convertView=mInflater.inflate(R.layout.listitem_hero_rune, null);
			holder.titleTextView =(TextView)convertView.findViewById(R.id.tv_stamp_one);
			holder.attrTextViewone =(TextView)convertView.findViewById(R.id.tv_stamp_one_attribute01);
			holder.attrTextViewtwo =(TextView)convertView.findViewById(R.id.tv_stamp_one_attribute02);
			holder.num =(TextView)convertView.findViewById(R.id.tv_stamp_one_num);
			holder.img = (ImageView)convertView.findViewById(R.id.img_stamp_one);
			convertView.setTag(holder);
			convertView.setId(position);
		}
		else{
			holder=(ViewHolder)convertView.getTag();
		}
		holder.titleTextView.setText(data.get(position).get("name").toString());
		holder.attrTextViewone.setText(data.get(position).get("attribute01").toString());
		// Any exception here, such as a missing "attribute02", leaves the second attribute blank
		// instead of failing the row.
		try{
			holder.attrTextViewtwo.setText(data.get(position).get("attribute02").toString());
		}catch (Exception e) {
			holder.attrTextViewtwo.setText("");
		}
		holder.num.setText(data.get(position).get("num").toString());
		String url = data.get(position).get("img").toString();
		if (!mBusy) {
			mFinalBitmap.display(holder.img, url);
		}else{
			mFinalBitmap.display(holder.img, url);
		}
		return convertView;
	}

	public class ViewHolder{
		public TextView titleTextView,attrTextViewone,attrTextViewtwo,num;
		public ImageView img;

	}
}
