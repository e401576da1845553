package com.sybevex.starkitchensink.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.sybevex.starkitchensink.R;

/**
 * The messages of one dialogue: the sender's avatar and name, the text and the time. A tap on the
 * avatar reports the sender's user id to the MessageCallBack.
 */
public class MessageAdapter extends ConversationAdapter {

	public interface MessageCallBack {
		void onPortraitClick(String userId);
	}

	private MessageCallBack mCallBack;

	public MessageAdapter(Context ctx) {
		super(ctx, R.layout.item_message_layout);
	}

	public void setMessageCallBack(MessageCallBack callBack) {
		mCallBack = callBack;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = super.getView(position, convertView, parent);
		ViewHolder mHolder = (ViewHolder) row.getTag();
		mHolder.mUserPortrait.setTag(R.id.tv_username, position);
		mHolder.mUserPortrait.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCallBack != null) {
					int pos = (Integer) v.getTag(R.id.tv_username);
					mCallBack.onPortraitClick(getItem(pos).getcFrom());
				}
			}
		});
		return row;
	}
}
