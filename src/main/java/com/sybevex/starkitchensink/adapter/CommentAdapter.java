/*
 * Shows a list of CommentInfo items, each row holding the commenter's portrait, nickname and
 * comment text. Rows are recycled with a ViewHolder kept as the view tag. setDataList replaces the
 * backing list and refreshes the view.
 */
package com.sybevex.starkitchensink.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sybevex.starkitchensink.R;
import com.sybevex.starkitchensink.util.HttpProtoHelper;
import com.sybevex.starkitchensink.vo.CommentInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CommentAdapter extends BaseAdapter {

	private List<CommentInfo> list_comment;
	/**
	 * Reassigned on every getView call, so it only has meaning within a single call.
	 */
	private ViewHolder viewHolder;
	private LayoutInflater inflater;

	private Context mContext;

	/**
	 * Uses the caller's list directly, so later changes the caller makes to it show up on the next
	 * refresh.
	 */
	public CommentAdapter(Context context, List<CommentInfo> list_comment,
			View.OnClickListener myOnitemcListener) {
		inflater = LayoutInflater.from(context);
		this.list_comment = list_comment;
	}

	public CommentAdapter(Context context) {
		mContext = context;
		inflater = LayoutInflater.from(context);
		this.list_comment = new ArrayList<CommentInfo>();
	}

	/**
	 * Swaps in the new list by reference and asks the attached view to redraw.
	 */
	public void setDataList(List<CommentInfo> data) {
		this.list_comment = data;
		notifyDataSetChanged();
	}

	/**
	 * Empties the current list in place, which also empties any list a caller passed in; no
	 * refresh is triggered here, so a notifyDataSetChanged or setDataList call has to follow.
	 */
	public void clearList() {
		list_comment.clear();
	}

	public void updateList(ArrayList<CommentInfo> subject,
			List<List<HashMap<String, Object>>> list_comment_second) {
	}

	@Override
	public int getCount() {
		return list_comment.size();
	}

	@Override
	public CommentInfo getItem(int position) {
		return list_comment.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Throws if position is outside the list, for example after clearList without a refresh.
		CommentInfo commentInfo = list_comment.get(position);

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.comment_item, null);

			viewHolder = new ViewHolder();
			viewHolder.comment_img = (ImageView) convertView.findViewById(R.id.comment_img);
			viewHolder.comment_name = (TextView) convertView.findViewById(R.id.comment_name);

			viewHolder.comment_txt = (TextView) convertView.findViewById(R.id.comment_txt);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Reloaded on every bind, since a recycled row still carries the previous commenter's
		// image.
		HttpProtoHelper.loadImage(1, commentInfo.getSignatureFile(), viewHolder.comment_img);

		viewHolder.comment_name.setText(list_comment.get(position).getNickName());
		viewHolder.comment_txt.setText(commentInfo.getCo_content());

		return convertView;
	}

	public class ViewHolder {
		private ImageView comment_img;
		private TextView comment_name;
		private TextView comment_txt;
	}

}
