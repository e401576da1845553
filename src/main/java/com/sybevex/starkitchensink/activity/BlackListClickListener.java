/*
 * Handles a tap on the add/remove-blacklist entry of UserMsgActivity's popup menu. It closes
 * UserMsgActivity.menuWindow and checks UserMsgActivity.userInfo for a non-empty id. If there is
 * one, it shows a two-button confirm dialog built by DialogUtil, and confirming posts a what-code
 * to UserMsgActivity.myHandler. Without such an id it sends the user to LoginActivity instead.
 */
package com.sybevex.starkitchensink.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

import com.sybevex.starkitchensink.R;
import com.sybevex.starkitchensink.util.DialogUtil;

import java.util.List;

class BlackListClickListener implements OnClickListener {
	private final Activity activity;

	BlackListClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// The menu is closed first on every path, including the login redirect below.
		UserMsgActivity.menuWindow.dismiss();
		// A null or empty id counts as not logged in and falls through to the login redirect.
		if (null != UserMsgActivity.userInfo
				&& null != UserMsgActivity.userInfo.getId()
				&& !UserMsgActivity.userInfo.getId().equals("")) {
			// Only the tag "add" chooses adding; any other tag takes the removal branch. The
			// returned list holds the dialog at index 0; the button at index 1 only cancels and
			// the one at index 2 confirms.
			if (v.getTag().equals("add")) {
				// 拉黑
				final List<Object> list = DialogUtil.showBlackButtonDialog(
						activity, R.string.addblacktitle,
						R.string.useraddblacktitle, R.string.cancle,
						R.string.sure);

				((View) list.get(1)).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						((AlertDialog) list.get(0)).cancel();

					}
				});

				((View) list.get(2)).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {

						// What 0 asks the handler to add, while the removal branch sends 1, so
						// both values must match what that handler expects.
						UserMsgActivity.myHandler.sendEmptyMessage(0);
						((AlertDialog) list.get(0)).cancel();

					}
				});

			} else {// 取消拉黑
				final List<Object> list = DialogUtil.showBlackButtonDialog(
						activity, R.string.deleteblacktitle,
						R.string.userdeleteblacktitle, R.string.cancle,
						R.string.sure);

				((View) list.get(1)).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						((AlertDialog) list.get(0)).cancel();

					}
				});

				((View) list.get(2)).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {

						UserMsgActivity.myHandler.sendEmptyMessage(1);

						((AlertDialog) list.get(0)).cancel();
					}
				});
			}
		} else {
			// Finishing this activity removes it from the back stack, so leaving login does not
			// return to this screen.
			Intent intent8 = new Intent();
			intent8.setClass(activity, LoginActivity.class);
			activity.startActivity(intent8);
			activity.finish();
		}
	}
}
