/*
 * Supplies theme rows to a list, built from the same PartyInfo entries and the same image handling
 * as the party list. Rows come from theme_network_item, and each shows an image, a title, the
 * author line and the value of getCt instead of a subtitle. Views are cached in a ViewHolder kept
 * as the row tag. One ImageLoader on MyApplication.requestQueue serves every row, and the
 * constructor width goes to PublicUtil.setThemelayout on each bind.
 */
package com.sybevex.starkitchensink.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.sybevex.starkitchensink.MyApplication;
import com.sybevex.starkitchensink.R;
import com.sybevex.starkitchensink.util.HttpProtoHelper;
import com.sybevex.starkitchensink.util.PublicUtil;
import com.sybevex.starkitchensink.view.BitmapCache;
import com.sybevex.starkitchensink.vo.PartyInfo;

import java.util.List;

public class ListThemesAdapter extends BaseAdapter{

	/**
	 * Held by reference, not copied. It must not be null, since getCount and getView call into it
	 * directly.
	 */
	private List<PartyInfo> list;
	private LayoutInflater myInflater;
	private ImageLoader imageloader;
	private int width;
	public ListThemesAdapter(int xwidth, List<PartyInfo> liste,
			LayoutInflater mInflater) {
		   list = liste;
		   width=xwidth;
		   myInflater =mInflater;
		   // A single loader shared by all rows of this adapter, backed by the shared request
		   // queue and a new BitmapCache.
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
        PartyInfo device = list.get(position);		
        // With no recycled row, a new one is inflated and its five views are found and cached in
        // the tag. A recycled row reuses that holder instead.
        if (row == null) {
        	row = myInflater.inflate(R.layout.theme_network_item, null);
            viewHolder = new ViewHolder();
            viewHolder.webimg = (NetworkImageView) row.findViewById(R.id.webimg);
            viewHolder.webbg =  (ImageView)row.findViewById(R.id.webbg);
            viewHolder.weblv = (RelativeLayout) row.findViewById(R.id.weblv);
            viewHolder.item_name = (TextView) row.findViewById(R.id.item_name);
            viewHolder.item_username = (TextView) row.findViewById(R.id.item_username);
            // The holder field item_num points at the view with id item_commentnum.
            viewHolder.item_num = (TextView) row.findViewById(R.id.item_commentnum);
            row.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) row.getTag();
        }

        // Reset on every bind, so a recycled row begins from the placeholder before the image is
        // requested again.
        viewHolder.webimg.setBackgroundResource(R.drawable.nullworks);
        // The first entry of the image list is the only one used. An empty list is treated
        // like a missing image.
        if(device.getEv_title_b()==null||device.getEv_title_b().isEmpty()||device.getEv_title_b().get(0)==null||
        		device.getEv_title_b().get(0).equals("")){
        	HttpProtoHelper.loadImage(2,"", viewHolder.webimg);
        }else{
        	HttpProtoHelper.loadParty(imageloader, device.getEv_title_b().get(0), viewHolder.webimg);
        }
        
        viewHolder.item_name.setText(device.getEv_title_a());
        // The nickname is appended after a fixed "by  " prefix with two spaces. A null nickname
        // yields "by  null", through string concatenation.
        viewHolder.item_username.setText("by  "+device.getNickName());
        viewHolder.item_num.setText(device.getCt());
        
        // The row, background, image and layout views go to PublicUtil.setThemelayout with the
        // constructor width, after the text fields are filled.
        PublicUtil.setThemelayout(width, row, viewHolder.webbg, viewHolder.webimg, viewHolder.weblv);
       return row;
	}
	
	class ViewHolder{
		NetworkImageView webimg;
		ImageView webbg;
		RelativeLayout weblv;
		TextView item_name;
		TextView item_username;
		TextView item_num;
		TextView item_content;
	}

}
