package com.sybevex.starkitchensink.sms;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class SMSObserver extends ContentObserver{
	public static final String TAG        = "SMSObserver";// Log标签
	private static final int COLUMN_INDEX_ID       = 0;// ContentProvider中列的索引
	private static final int COLUMN_INDEX_TYPE     = 1;
	private static final int COLUMN_INDEX_PHONE    = 2;
	private static final int COLUMN_INDEX_BODY     = 3;
	private static final int COLUMN_INDEX_PROTOCOL = 7;
	/****
	 * type: 1 收件箱  2 发送箱  3 草稿箱 
	   protocol: 短信协议（0 ：SMS_RPOTO，1 ：MMS_PROTO） 
	 */
	private static final String SELECTION = "_id > %s and (type = 1 or type = 2)"; // 查询条件
	private static final String[] PROJECTION =// 取出的数据字段
	new String[] { "_id", "type", "address", "body", "date", "thread_id","read", "protocol" };
	/**
	 * This field is static, so every instance shares it. Starting at 0, the first change considers
	 * all inbox and sent messages.
	 */
	private static int MAX_ID        = 0;// 当前最新一条短信的ID
	private static final int MAX_NUMS      = 1;// 读取条数上限
	private ContentResolver mResolver;
	private Handler mHandler;
	public SMSObserver(ContentResolver resolver, Handler handler) {
		super(handler);
		mResolver     = resolver;
		mHandler      = handler;
	}

	@Override
	public void onChange(boolean selfChange) {
		Log.i(TAG, "onChange : " + selfChange + "; " + MAX_ID + "; " + SELECTION);
		super.onChange(selfChange);
		Cursor cursor  = null;
		// Any exception, including one from a null cursor, is swallowed. The finally block still
		// closes the cursor if one was opened.
		try {
			cursor = mResolver.query(SMSConstant.CONTENT_URI, PROJECTION,  String.format(SELECTION, MAX_ID), null,null);
			int nums          = 0;
			boolean hasDone   = false;
			// At most three rows are read per change, because the nums check ends the loop once
			// nums reaches 2.
			while (cursor.moveToNext()) {
				int type     = 0;
				int id       = 0;
				id           = cursor.getInt(COLUMN_INDEX_ID);
				type         = cursor.getInt(COLUMN_INDEX_TYPE);
				String phone = cursor.getString(COLUMN_INDEX_PHONE);
				String body  = cursor.getString(COLUMN_INDEX_BODY);
				int protocol = cursor.getInt(COLUMN_INDEX_PROTOCOL);
				// After one message has been forwarded, the next row's id becomes MAX_ID and the
				// loop ends, so each change sends at most one message.
				if (hasDone) {
					MAX_ID = id;
					break;
				}
				// 只处理带指定签名的短信
				if (protocol == 0 && body != null && (body.startsWith("【掌淘科技】") || body.startsWith("【示例公司】"))) {
					hasDone          = true;
					SMSItem smsItem  = new SMSItem();
					smsItem.setId(id);
					smsItem.setType(type);
					smsItem.setPhone(phone);
					smsItem.setBody(body);
					smsItem.setProtocol(protocol);
					Message msg      = new Message();
					msg.obj          = smsItem;
					mHandler.sendMessage(msg);
				} else if (id > MAX_ID) {
					MAX_ID       = id;
				}
				if (nums > MAX_NUMS) {
					break;
				}
				nums++;
			}
		} catch (Exception exp) {
		} finally {
			if (cursor != null && (!cursor.isClosed())) {
				cursor.close();
			}
		}
	}
}
