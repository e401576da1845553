package com.sybevex.starkitchensink.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sybevex.starkitchensink.R;
import com.sybevex.starkitchensink.util.HttpProtoHelper;
import com.sybevex.starkitchensink.view.roundimageview.RoundedImageView;
import com.sybevex.starkitchensink.vo.MessageInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The user's conversations, one row per partner: avatar, name, the latest message and its time.
 * Row taps are handled by the list's item click listener.
 */
public class ConversationAdapter extends BaseAdapter {

	private Context mContext;
	private List<MessageInfo> mDataList;
	private final int mRowLayout;
	private SimpleDateFormat mFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public ConversationAdapter(Context ctx) {
		this(ctx, R.layout.item_conversation_layout);
	}

	/** The same row binding in another row layout (MessageAdapter's). */
	protected ConversationAdapter(Context ctx, int rowLayout) {
		mContext = ctx;
		mDataList = new ArrayList<MessageInfo>();
		mRowLayout = rowLayout;
	}

	/** A null list (no "list" in the reply) shows no rows. */
	public void setDataList(List<MessageInfo> dataList) {
		mDataList = dataList != null ? dataList : new ArrayList<MessageInfo>();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public MessageInfo getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;

		if (convertView == null) {
			mHolder = new ViewHolder();

			convertView = LayoutInflater.from(mContext).inflate(mRowLayout, null);

			mHolder.mUserPortrait = (RoundedImageView) convertView
					.findViewById(R.id.iv_portrait);
			mHolder.mUserNameTv = (TextView) convertView
					.findViewById(R.id.tv_username);
			mHolder.mContentTv = (TextView) convertView
					.findViewById(R.id.tv_content);
			mHolder.mTimeTv = (TextView) convertView.findViewById(R.id.tv_time);

			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		MessageInfo info = getItem(position);
		HttpProtoHelper.loadImage(1, info.getSignatureFile(), mHolder.mUserPortrait);
		mHolder.mUserNameTv.setText(info.getNickName());
		mHolder.mContentTv.setText(info.getcContent());
		mHolder.mTimeTv.setText(formatTime(info.getCreateDt()));
		return convertView;
	}

	/** "yyyy-MM-dd HH:mm:ss" is shown without seconds; other text as it is. */
	private String formatTime(String time) {
		if (time == null)
			return "";
		try {
			return mFormatter.format(sdf.parse(time));
		} catch (ParseException e) {
			return time;
		}
	}

	public class ViewHolder {
		public RoundedImageView mUserPortrait;
		public TextView mUserNameTv;
		public TextView mContentTv;
		public TextView mTimeTv;
	}
}
