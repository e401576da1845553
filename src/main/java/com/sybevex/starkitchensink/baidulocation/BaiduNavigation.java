package com.sybevex.starkitchensink.baidulocation;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sybevex.starkitchensink.R;

/**
 * Turn-by-turn navigation to the shop, started by BaiduRoute with the planned route in its extras.
 * The real guidance view belongs to Baidu's closed navigation SDK, which is not rebuilt here, so
 * this screen only shows the route: start and end names and coordinates, and the navigation mode.
 *
 * Extras: start_x/start_y and end_x/end_y (longitude/latitude as the route nodes give them:
 * BaiduRoute builds its nodes at degrees x 100000), start_name, end_name, locate_mode (1 = real
 * navigation, 2 = demo), calcroute_mode and calroute_done.
 */
public class BaiduNavigation extends Activity {
	/** Scale of the node coordinates BaiduRoute plans with. */
	private static final double COORD_SCALE = 100000d;

	private ImageButton backbtn = null;
	private TextView titletv = null;

	@Override
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		setContentView(R.layout.activity_baidunavigation);

		backbtn = (ImageButton) findViewById(R.id.leftbtn);
		titletv = (TextView) findViewById(R.id.titletv);
		backbtn.setBackgroundResource(R.drawable.back_btn);
		backbtn.setVisibility(View.VISIBLE);
		titletv.setText(getString(R.string.vostub_navi_title));
		backbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		Bundle bundle = getIntent().getExtras();
		if (bundle == null)
			bundle = new Bundle();
		((TextView) findViewById(R.id.navi_start)).setText(getString(R.string.vostub_navi_start,
				pointName(bundle.getString("start_name")),
				bundle.getInt("start_y") / COORD_SCALE, bundle.getInt("start_x") / COORD_SCALE));
		((TextView) findViewById(R.id.navi_end)).setText(getString(R.string.vostub_navi_end,
				pointName(bundle.getString("end_name")),
				bundle.getInt("end_y") / COORD_SCALE, bundle.getInt("end_x") / COORD_SCALE));
		((TextView) findViewById(R.id.navi_mode)).setText(bundle.getInt("locate_mode", 1) == 1
				? R.string.vostub_navi_real : R.string.vostub_navi_demo);
	}

	/** BaiduRoute plans with unnamed nodes; those are shown as a point on the map. */
	private String pointName(String name) {
		return TextUtils.isEmpty(name) ? getString(R.string.vostub_navi_point) : name;
	}
}
