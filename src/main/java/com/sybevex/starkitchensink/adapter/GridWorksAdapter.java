/*
 * Fills a grid of WorksInfo entries, each cell showing the first work image, a name and a remark.
 * When the tag passed in is nonzero, a cell also shows the creator's nickname and avatar, and
 * either of these opens UserMsgActivity for that creator. Cells are inflated from list_works_item
 * and sized once by PublicUtil.setGridNoPeoplelayout with the given width, then reused through a
 * ViewHolder tag. All images load through one Volley ImageLoader over MyApplication.requestQueue.
 */
package com.sybevex.starkitchensink.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.sybevex.starkitchensink.MyApplication;
import com.sybevex.starkitchensink.R;
import com.sybevex.starkitchensink.activity.UserMsgActivity;
import com.sybevex.starkitchensink.util.HttpProtoHelper;
import com.sybevex.starkitchensink.util.PublicUtil;
import com.sybevex.starkitchensink.view.BitmapCache;
import com.sybevex.starkitchensink.vo.UserInfo;
import com.sybevex.starkitchensink.vo.WorksInfo;

import java.util.List;

public class GridWorksAdapter extends BaseAdapter {

	private LayoutInflater myInflater;
	private Context context;
	private ImageLoader imageloader;
	private int width = 0;
	/**
	 * Zero hides the divider and user block in every cell; any other value shows the creator's
	 * details.
	 */
	private int tag = 0;
	private List<WorksInfo> list;

	/**
	 * Keeps the caller's list by reference, so changes to it appear once the grid refreshes.
	 */
	public GridWorksAdapter(Context c, int mtag, int mwidth,
			List<WorksInfo> liste, LayoutInflater mInflater) {
		context = null;
		tag = mtag;
		list = liste;
		myInflater = mInflater;
		width = mwidth;
		imageloader = new ImageLoader(MyApplication.requestQueue,
				new BitmapCache());
		context = c;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ViewHolder viewHolder;
		// Final so the click listeners below capture this cell's entry.
		final WorksInfo device = (WorksInfo) list.get(position);
		if (row == null) {
			row = myInflater.inflate(R.layout.list_works_item, null);
			viewHolder = new ViewHolder();
			viewHolder.item_lv = (LinearLayout) row.findViewById(R.id.item_lv);
			viewHolder.item_line = (View) row.findViewById(R.id.item_line);
			viewHolder.item_usermessage = (LinearLayout) row
					.findViewById(R.id.usermessage);
			viewHolder.item_img = (NetworkImageView) row
					.findViewById(R.id.item_img);
			viewHolder.item_userimg = (NetworkImageView) row
					.findViewById(R.id.item_userimg);
			viewHolder.item_name = (TextView) row.findViewById(R.id.item_name);
			viewHolder.item_follow = (TextView) row
					.findViewById(R.id.item_follow);
			viewHolder.item_username = (TextView) row
					.findViewById(R.id.item_username);

			// Sizing is done only on inflation; width is fixed for the adapter, so recycled cells
			// already have the right size.
			PublicUtil.setGridNoPeoplelayout(width,
					1, row, viewHolder.item_lv,
					viewHolder.item_img);

			row.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) row.getTag();
		}

		// Only the first pro_img entry is used, cast to String; with a null or empty list an empty
		// URL goes to loadWorks, which decides what the cell shows.
		if (device.getPro_img() != null && device.getPro_img().size() > 0) {
			HttpProtoHelper.loadWorks(imageloader, (String) device.getPro_img().get(0),
					viewHolder.item_img);
		} else {
			HttpProtoHelper.loadWorks(imageloader, "", viewHolder.item_img);
		}
		viewHolder.item_name.setText(device.getPro_name());
		viewHolder.item_follow.setText(device.getPro_remark());
		// Tag is fixed per adapter, so every cell takes the same branch and no branch has to
		// restore visibility a recycled cell lost.
		if (tag == 0) {
			viewHolder.item_line.setVisibility(View.GONE);
			viewHolder.item_usermessage.setVisibility(View.GONE);
		} else {
			viewHolder.item_username.setText(device.getNickName());
			HttpProtoHelper.loadPeople(imageloader, device.getSignatureFile(),
					viewHolder.item_userimg);

			// Both the user block and the avatar start UserMsgActivity with a UserInfo carrying
			// only create_u under "userinfo"; they are reset on each bind so a recycled cell
			// points at its current entry.
			viewHolder.item_usermessage
					.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							UserInfo userInfo = new UserInfo();
							userInfo.setUserId(device.getCreate_u());
							Intent intent10 = new Intent();
							intent10.putExtra("userinfo", userInfo);
							intent10.setClass(context, UserMsgActivity.class);
							context.startActivity(intent10);
						}
					});
			viewHolder.item_userimg.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					UserInfo userInfo = new UserInfo();
					userInfo.setUserId(device.getCreate_u());
					Intent intent10 = new Intent();
					intent10.putExtra("userinfo", userInfo);
					intent10.setClass(context, UserMsgActivity.class);
					context.startActivity(intent10);
				}
			});
		}

		return row;
	}

	class ViewHolder {
		LinearLayout item_lv;
		View item_line;
		LinearLayout item_usermessage;
		NetworkImageView item_img;
		NetworkImageView item_userimg;
		TextView item_name;
		TextView item_follow;
		TextView item_username;
	}
}
