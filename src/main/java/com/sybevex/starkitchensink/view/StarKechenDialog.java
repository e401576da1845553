package com.sybevex.starkitchensink.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sybevex.starkitchensink.R;

/**
 * A dialog with a title and a list of choices. Tapping a choice closes the dialog and passes the
 * choice's text and index to OnOprationItemClickListener.
 */
public class StarKechenDialog extends Dialog {

	private OnOprationItemClickListener mOnOprationItemClickListener;

	public StarKechenDialog(Context context, String title, final String[] items) {
		super(context, R.style.dialog_style);
		setContentView(R.layout.ui_dialog_opration_message);

		TextView tv_title = (TextView) findViewById(R.id.textview_message);
		if (!TextUtils.isEmpty(title)) {
			tv_title.setText(title);
		}

		ListView lv_list = (ListView) findViewById(R.id.lv_opration_list);
		lv_list.setAdapter(new ArrayAdapter<String>(context, R.layout.message_opration_list_item, items));
		lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dismiss();
				if (mOnOprationItemClickListener != null) {
					mOnOprationItemClickListener.onClick(items[position], position);
				}
			}
		});

		setCanceledOnTouchOutside(true);
		Window window = getWindow();
		window.setGravity(Gravity.CENTER);
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	public void setOnMessageItemClickListener(OnOprationItemClickListener listener) {
		mOnOprationItemClickListener = listener;
	}

	public interface OnOprationItemClickListener {
		public void onClick(String which, int index);
	}
}
