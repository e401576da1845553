/*
 * Supplies user rows to a list, each row showing an avatar and a nickname, with a button on the
 * row. Rows come from list_people_item and cache their three views in a ViewHolder tag. Avatars
 * load through one ImageLoader built on MyApplication.requestQueue, and the constructor's tag
 * decides whether each row's button is hidden.
 */
package com.sybevex.starkitchensink.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.sybevex.starkitchensink.MyApplication;
import com.sybevex.starkitchensink.R;
import com.sybevex.starkitchensink.util.HttpProtoHelper;
import com.sybevex.starkitchensink.view.BitmapCache;
import com.sybevex.starkitchensink.vo.UserInfo;

import java.util.List;

public class ListUsersAdapter extends BaseAdapter{

	/**
	 * Held by reference. It must not be null, as getCount and getView call into it directly.
	 */
	private List<UserInfo> list;
	private LayoutInflater myInflater;
	private ImageLoader imageloader;
	private int tag=0;//0 hides the item button
	public ListUsersAdapter(int xtag,List<UserInfo> liste,
			LayoutInflater mInflater) {
		   tag=xtag;
		   list = liste;
		   myInflater =mInflater;
		   // One loader shared by all rows, fetching through the application's request queue into
		   // a BitmapCache.
		   imageloader = new ImageLoader(MyApplication.requestQueue, new BitmapCache());
    }
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	
	
	@Override
	public View getView(int position, View convertView,
			ViewGroup parent) {
		ViewHolder  viewHolder;
        View row =  convertView;
        UserInfo device = list.get(position);		
        // A new row is inflated only when no recycled view is passed in. Otherwise the cached
        // holder is read back from the tag.
        if (row == null) {
            row = myInflater.inflate(R.layout.list_people_item, null);
            viewHolder = new ViewHolder();
            viewHolder.item_img = (NetworkImageView) row.findViewById(R.id.item_img);
            viewHolder.item_btn =  (Button)row.findViewById(R.id.item_btn);
            viewHolder.item_name = (TextView) row.findViewById(R.id.item_name);
            row.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) row.getTag();
        }

        // The avatar comes from the user's signature file, loaded through
        // HttpProtoHelper.loadPeople with the shared loader.
        HttpProtoHelper.loadPeople(imageloader, device.getSignatureFile(), viewHolder.item_img);
        viewHolder.item_name.setText(device.getNickName());
        // This only hides the button. Nothing here makes it visible again, but tag is fixed for
        // the adapter's lifetime, so every row of a tag-0 adapter hides it and other tags keep the
        // layout's visibility.
        if(tag==0){
        	viewHolder.item_btn.setVisibility(View.GONE);
        }
        return row;
	}
	
	class ViewHolder{
		NetworkImageView item_img;
		Button item_btn;
		TextView item_name;
	}
	
}
