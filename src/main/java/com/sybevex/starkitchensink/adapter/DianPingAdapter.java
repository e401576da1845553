/*
 * Lists DianPingInfo entries, each row showing a photo, a rating image, an average price, a name,
 * categories and a distance, and opens DianPingMessageActivity for the tapped entry. The
 * constructor builds one Volley ImageLoader over the shared MyApplication.requestQueue with a
 * BitmapCache, and every row's two images load through it. The width given at construction goes to
 * PublicUtil.setDianPinglayout on each bind to size the row's views.
 */
package com.sybevex.starkitchensink.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.sybevex.starkitchensink.MyApplication;
import com.sybevex.starkitchensink.R;
import com.sybevex.starkitchensink.activity.DianPingMessageActivity;
import com.sybevex.starkitchensink.util.HttpProtoHelper;
import com.sybevex.starkitchensink.util.PublicUtil;
import com.sybevex.starkitchensink.view.BitmapCache;
import com.sybevex.starkitchensink.vo.DianPingInfo;

import java.util.ArrayList;
import java.util.List;

public class DianPingAdapter extends BaseAdapter {
	private LayoutInflater myInflater;
	private Context mContext;
	private ImageLoader imageloader;
	/**
	 * Fixed at construction and passed on each bind to size the row.
	 */
	private int width = 0;
	private boolean isFromMine = true;
	private List<DianPingInfo> list;

	public DianPingAdapter(int xwidth, Context c, LayoutInflater mInflater) {
		mContext = c;
		myInflater = mInflater;
		// One loader per adapter, shared by all rows and both image slots.
		imageloader = new ImageLoader(MyApplication.requestQueue,
				new BitmapCache());
		list = new ArrayList<DianPingInfo>();
		width = xwidth;
	}
	
	public void setFromMine(boolean isFromMine) {
		this.isFromMine = isFromMine;
	}
	
	/**
	 * Replaces the list by reference and refreshes; getCount and getItem read whatever list is
	 * current.
	 */
	public void setDataList(List<DianPingInfo> data) {
		list = data;
		notifyDataSetChanged();
	}

	public int getCount() {
		return list.size();
	}

	@Override
	public DianPingInfo getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ViewHolder viewHolder;
		// The holder also keeps the row itself as mRootView so the click listener can be attached
		// to it later.
		if (row == null) {
			row = myInflater.inflate(R.layout.activity_dianping_item, null);
			viewHolder = new ViewHolder();
			viewHolder.mRootView = row;
			viewHolder.item_img = (NetworkImageView) row
					.findViewById(R.id.item_img);
			viewHolder.item_bg = (ImageView) row.findViewById(R.id.item_bg);
			viewHolder.weblv = (RelativeLayout) row.findViewById(R.id.weblv);
			viewHolder.item_rating = (NetworkImageView) row
					.findViewById(R.id.item_rating);
			viewHolder.item_avg_price = (TextView) row
					.findViewById(R.id.item_avg_price);
			viewHolder.item_name = (TextView) row
					.findViewById(R.id.item_name);
			viewHolder.item_type = (TextView) row
					.findViewById(R.id.item_type);
			viewHolder.item_distance = (TextView) row
					.findViewById(R.id.item_distance);
			row.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) row.getTag();
		}
		
		// Runs on every bind, not only after inflation, so both recycled and new rows get the same
		// sizing.
		PublicUtil.setDianPinglayout(width, row, viewHolder.item_bg, viewHolder.item_img, viewHolder.weblv, viewHolder.item_rating);
		HttpProtoHelper.loadDianping(imageloader, getItem(position).getPhoto_url(), viewHolder.item_img);
		HttpProtoHelper.loadDianping(imageloader, getItem(position).getRating_img_url(), viewHolder.item_rating);
		// Wraps the value in a currency prefix and a per-person suffix, e.g. an average price of
		// 58 shows as "￥58/人".
		viewHolder.item_avg_price.setText("￥" + getItem(position).getAvg_price() +"/人");
		viewHolder.item_name.setText(getItem(position).getName());
		viewHolder.item_type.setText(getItem(position).getCategories());
		// The distance is turned into text by concatenation before PublicUtil.changeDistance
		// formats it.
		viewHolder.item_distance.setText(PublicUtil.changeDistance(getItem(position).getDistance()+""));
		
		Log.e("devlog", "===="+getItem(position).getPhoto_url());
		
		// Tags the row with the business id under the R.id.item_name key; the listener below reads
		// from getItem instead.
		viewHolder.mRootView.setTag(R.id.item_name, getItem(position).getBusiness_id());
		
		// Replaced on every bind and capturing this call's position, so a recycled row opens the
		// entry it currently shows; getItem runs at click time against the list as it is then.
		viewHolder.mRootView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra(DianPingMessageActivity.EXTRA_DIANPING_ID, getItem(position).getBusiness_id());
				intent.putExtra(DianPingMessageActivity.EXTRA_DIANPING_URL, getItem(position).getBusiness_url());
				intent.setClass(mContext, DianPingMessageActivity.class);
				mContext.startActivity(intent);
			}
		});
		
		return row;
	}

	class ViewHolder {
		View mRootView;
		ImageView item_bg;
		RelativeLayout weblv;
		NetworkImageView item_img;
		NetworkImageView item_rating;
		TextView item_avg_price;
		TextView item_type;
		TextView item_name;
		TextView item_distance;
	}


}
