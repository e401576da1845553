/*
 * Backs a list of CircleInfo feed entries: each row shows a portrait, a nickname, a content line
 * picked by the entry's p_type and a creation time, and tapping a row opens a screen chosen by
 * that same p_type. setListData swaps the whole list and refreshes. getView reuses rows through a
 * ViewHolder kept as the row's tag. It also stores the row position under the R.id.tv_username tag
 * key, so MyOnClickListener can look the entry back up with getItem at click time.
 */
package com.sybevex.starkitchensink.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sybevex.starkitchensink.R;
import com.sybevex.starkitchensink.activity.CookBookActivity;
import com.sybevex.starkitchensink.activity.EatMessageActivity;
import com.sybevex.starkitchensink.activity.ThemeActivity;
import com.sybevex.starkitchensink.activity.WorksActivity;
import com.sybevex.starkitchensink.util.HttpProtoHelper;
import com.sybevex.starkitchensink.view.roundimageview.RoundedImageView;
import com.sybevex.starkitchensink.vo.CircleInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CircleAdapter extends BaseAdapter {

	/**
	 * Used for inflating rows, formatting R.string.circle_content and starting the target
	 * activities.
	 */
	private Context mContext;
	/**
	 * Held by reference, not copied: setListData replaces it, and getCount and getItem read it
	 * directly, so a null list passed in throws on the next getCount.
	 */
	private List<CircleInfo> mDataList;
	/**
	 * sdf parses the seconds-precision create_dt and mFormatter prints it back at minute
	 * precision, so a time ending in 10:20:30 is shown as 10:20.
	 */
	private SimpleDateFormat mFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public CircleAdapter(Context ctx) {
		mContext = ctx;
		mDataList = new ArrayList<CircleInfo>();
	}

	public void setListData(List<CircleInfo> dataList) {
		mDataList = dataList;
		// Makes the attached list re-query getCount and getView for the new data.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public CircleInfo getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder = new ViewHolder();

		// Inflation and view lookups happen only when the list has no recycled row to hand back.
		if (convertView == null) {
			mHolder = new ViewHolder();

			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_circle_layout, null);

			mHolder.mRootView = convertView.findViewById(R.id.root_view);
			mHolder.mUserPortrait = (RoundedImageView) convertView
					.findViewById(R.id.iv_portrait);
			mHolder.mUserNameTv = (TextView) convertView
					.findViewById(R.id.tv_username);
			mHolder.mContentTv = (TextView) convertView
					.findViewById(R.id.tv_content);
			mHolder.mTimeTv = (TextView) convertView.findViewById(R.id.tv_time);

			// Keeping the holder on the row lets recycled rows skip findViewById.
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		// Bound on every call, because a recycled row still shows the previous entry's portrait
		// and name.
		HttpProtoHelper.loadImage(1,
				getItem(position).getSignatureFile(), mHolder.mUserPortrait);
		mHolder.mUserNameTv.setText(getItem(position).getNickName());

		int type = getItem(position).getP_type();
		String content = "";

		// Types 1 to 4 each format a different label into R.string.circle_content; any other type
		// leaves content empty, so a recycled row's old text is cleared rather than kept.
		switch (type) {
		case 1:
			content = mContext.getString(R.string.circle_content, "作品");
			break;
		case 2:
			content = mContext.getString(R.string.circle_content, "菜谱");
			break;
		case 3:
			content = mContext.getString(R.string.circle_content, "话题");
			break;
		case 4:
			content = mContext.getString(R.string.circle_content, "约饭");
			break;
		default:
			break;
		}
		mHolder.mContentTv.setText(content);

		// Starts from the raw string so that a parse failure still has something to show.
		String time = getItem(position).getCreate_dt();
		try {
			Date mDate = sdf.parse(getItem(position).getCreate_dt());
			time = mFormatter.format(mDate);
		} catch (ParseException e) {
			// On parse failure, a raw value whose whole text ends in two colon-separated two-digit
			// groups loses its last three characters, e.g. "x 10:20:30" becomes "x 10:20",
			// matching the success path; any other string is shown as is.
			if (time.matches(".*:\\d{2}:\\d{2}")) {
				time = time.substring(0, time.length()-3);
			}
			e.printStackTrace();
		}
		mHolder.mTimeTv.setText(time);
		// Listener and position tag are reset on each bind, so a recycled row opens the entry it
		// currently shows.
		mHolder.mRootView.setOnClickListener(new MyOnClickListener());
		mHolder.mRootView.setTag(R.id.tv_username, position);
		return convertView;
	}

	public class ViewHolder {
		public View mRootView;
		public RoundedImageView mUserPortrait;
		public TextView mUserNameTv;
		public TextView mContentTv;
		public TextView mTimeTv;
	}
	
	/**
	 * Reacts only to R.id.root_view; the position is read back under the R.id.tv_username key, so
	 * that key must match the one set in getView, and a missing tag would fail on unboxing.
	 */
	public class MyOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.root_view:
				Intent intent = new Intent();

				int pos = (Integer) v.getTag(R.id.tv_username);
				CircleInfo mCircleInfo = getItem(pos);

				// Types 1 and 3 pass the id as a String under "worksid" or "themesid", while types
				// 2 and 4 pass getId's own type under "extra_id"; type 4 also sets extra_mine to
				// false, and unknown types start nothing.
				switch (mCircleInfo.getP_type()) {
				case 1: // 作品
					intent.putExtra("worksid", mCircleInfo.getId() + "");
					intent.setClass(mContext, WorksActivity.class);
					mContext.startActivity(intent);
					break;
				case 2: // 菜谱
					intent.putExtra("extra_id", mCircleInfo.getId());
					intent.setClass(mContext, CookBookActivity.class);
					mContext.startActivity(intent);
					break;
				case 3: // 话题
					intent.putExtra("themesid", mCircleInfo.getId() + "");
					intent.setClass(mContext, ThemeActivity.class);
					mContext.startActivity(intent);
					break;
				case 4: // 约饭
					intent.putExtra("extra_id", mCircleInfo.getId());
					intent.putExtra("extra_mine", false);
					intent.setClass(mContext, EatMessageActivity.class);
					mContext.startActivity(intent);
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
		}
	}
}
