package com.sybevex.starkitchensink.view.photoview;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.sybevex.starkitchensink.MyApplication;
import com.sybevex.starkitchensink.R;
import com.sybevex.starkitchensink.view.BitmapCache;

/**
 * One page of the full-screen picture pager: shows the image at its URL.
 */
public class ImageDetailFragment extends Fragment {

	private static final String ARG_URL = "url";

	public static ImageDetailFragment newInstance(String imageUrl) {
		ImageDetailFragment fragment = new ImageDetailFragment();
		Bundle args = new Bundle();
		args.putString(ARG_URL, imageUrl);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.photoview_detail_fragment, container, false);
		NetworkImageView image = (NetworkImageView) view.findViewById(R.id.image);
		image.setDefaultImageResId(R.drawable.nullworks);
		image.setErrorImageResId(R.drawable.nullworks);
		image.setImageUrl(getArguments().getString(ARG_URL),
				new ImageLoader(MyApplication.requestQueue, new BitmapCache()));
		return view;
	}
}
