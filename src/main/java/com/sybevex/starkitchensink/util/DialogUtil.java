package com.sybevex.starkitchensink.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sybevex.starkitchensink.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Toasts and the app's confirm dialogs.
 *
 * Every show...Dialog method returns a list holding the shown AlertDialog at index 0, the
 * cancel button at 1 and the confirm button at 2; the caller attaches the click listeners.
 */
public class DialogUtil {
	/** How long (ms) a toast stays: screens wait this long before closing after one. */
	public static final int stayTime = 2000;

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * A toast-like message that can be cancelled (back or a touch) and cancels itself after
	 * stayTime; either way the listener runs.
	 */
	public static void showToast(Context context, String msg, DialogInterface.OnCancelListener listener) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.toast_dialog);
		((TextView) dialog.findViewById(R.id.toast_content)).setText(msg);
		Window window = dialog.getWindow();
		if (window != null) {
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		}
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setOnCancelListener(listener);
		dialog.show();
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				if (dialog.isShowing()) {
					dialog.cancel();
				}
			}
		}, stayTime);
	}

	/**
	 * Toast for the search screens: shown in the middle of the screen, where the soft keyboard
	 * that is usually open there does not cover it.
	 */
	public static void showToast2(Context context, String msg) {
		Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/** Title with cancel and confirm buttons. */
	public static List<Object> showTwoButtonDialog(Context context, int titleRes, int cancelRes, int okRes) {
		return show(context, R.layout.dialog_twobutton, context.getString(titleRes), null, cancelRes, okRes);
	}

	/** Title and message with cancel and confirm buttons (block / unblock a user). */
	public static List<Object> showBlackButtonDialog(Context context, int titleRes, int msgRes, int cancelRes,
			int okRes) {
		return show(context, R.layout.dialog_twobutton, context.getString(titleRes), context.getString(msgRes),
				cancelRes, okRes);
	}

	/** Message with cancel and confirm buttons (the corps dialogs; callers may hide cancel). */
	public static List<Object> showAddCoprsDialog(Context context, int msgRes, int cancelRes, int okRes) {
		return show(context, R.layout.dialog_corps, null, context.getString(msgRes), cancelRes, okRes);
	}

	/** Free text (e.g. the update notes) with no / yes buttons. */
	public static List<Object> showContentDialog(Context context, String content, int noRes, int yesRes) {
		return show(context, R.layout.dialog_twobutton, null, content, noRes, yesRes);
	}

	private static List<Object> show(Context context, int layoutRes, String title, String message, int cancelRes,
			int okRes) {
		View view = LayoutInflater.from(context).inflate(layoutRes, null);
		TextView titleView = (TextView) view.findViewById(R.id.dialog_title);
		if (titleView != null) {
			if (title != null) {
				titleView.setText(title);
				titleView.setVisibility(View.VISIBLE);
			} else {
				titleView.setVisibility(View.GONE);
			}
		}
		TextView messageView = (TextView) view.findViewById(R.id.dialog_title2);
		if (message != null) {
			messageView.setText(message);
			messageView.setVisibility(View.VISIBLE);
		} else {
			messageView.setVisibility(View.GONE);
		}
		TextView cancel = (TextView) view.findViewById(R.id.dialog_cancle);
		TextView sure = (TextView) view.findViewById(R.id.dialog_sure);
		cancel.setText(cancelRes);
		sure.setText(okRes);

		AlertDialog dialog = new AlertDialog.Builder(context).setView(view).create();
		dialog.show();

		List<Object> list = new ArrayList<Object>();
		list.add(dialog);
		list.add(cancel);
		list.add(sure);
		return list;
	}

	/**
	 * Sets the list's height to the sum of its rows and dividers, for a list inside a scroll
	 * container. Call it after every adapter change.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int width = listView.getWidth() - listView.getPaddingLeft() - listView.getPaddingRight();
		int widthSpec = width > 0 ? View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST)
				: View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int total = 0;
		int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			View item = adapter.getView(i, null, listView);
			if (item.getLayoutParams() == null) {
				item.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			item.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			total += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		int height = total + listView.getDividerHeight() * Math.max(count - 1, 0) + listView.getPaddingTop()
				+ listView.getPaddingBottom();
		if (params == null) {
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
		} else {
			params.height = height;
		}
		listView.setLayoutParams(params);
	}
}
