package com.sybevex.starkitchensink.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.sybevex.starkitchensink.MyApplication;
import com.sybevex.starkitchensink.R;
import com.sybevex.starkitchensink.util.Constants;
import com.sybevex.starkitchensink.vo.AdvertInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The home screen banner: one page per advert, its picture (baImage, an image md5) loaded from
 * the image server. Pages change by swiping; a row of dots marks the page shown.
 */
public class Kanner extends FrameLayout {

	private final ViewPager mPager;
	private final LinearLayout mDots;
	private final List<AdvertInfo> mAdverts = new ArrayList<AdvertInfo>();
	private ImageLoader mImageLoader;

	public Kanner(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.kanner_layout, this, true);
		mPager = (ViewPager) findViewById(R.id.vp);
		mDots = (LinearLayout) findViewById(R.id.ll_dot);
		mPager.setAdapter(new BannerAdapter());
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showDot(position);
			}
		});
	}

	public void setImagesUrl(List<AdvertInfo> adverts) {
		if (mImageLoader == null) {
			mImageLoader = new ImageLoader(MyApplication.requestQueue, new BitmapCache());
		}
		mAdverts.clear();
		mAdverts.addAll(adverts);
		mPager.getAdapter().notifyDataSetChanged();
		mDots.removeAllViews();
		int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7,
				getResources().getDisplayMetrics());
		for (int i = 0; i < mAdverts.size(); i++) {
			View dot = new View(getContext());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
			params.leftMargin = size / 2;
			params.rightMargin = size / 2;
			mDots.addView(dot, params);
		}
		mPager.setCurrentItem(0, false);
		showDot(0);
	}

	private void showDot(int position) {
		for (int i = 0; i < mDots.getChildCount(); i++) {
			GradientDrawable shape = new GradientDrawable();
			shape.setShape(GradientDrawable.OVAL);
			shape.setColor(getResources().getColor(
					i == position ? R.color.kanner_dot_selected : R.color.kanner_dot_normal));
			mDots.getChildAt(i).setBackgroundDrawable(shape);
		}
	}

	private class BannerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mAdverts.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			NetworkImageView image = new NetworkImageView(getContext());
			image.setScaleType(ScaleType.CENTER_CROP);
			image.setDefaultImageResId(R.drawable.nullworks);
			image.setErrorImageResId(R.drawable.nullworks);
			image.setImageUrl(Constants.URL_USER_IMG_GET + mAdverts.get(position).getBaImage(), mImageLoader);
			container.addView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			return image;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		/** New adverts replace every page. */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
	}
}
