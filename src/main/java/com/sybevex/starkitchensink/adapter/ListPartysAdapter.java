/*
 * Supplies party rows to a list. Each row is inflated from party_network_item once, and its views
 * are cached in a ViewHolder stored as the row's tag. getView then fills the image, title and
 * subtitle from the PartyInfo at that position. All image requests go through one ImageLoader
 * built on the application's shared request queue. The width given to the constructor is passed to
 * PublicUtil.setThemelayout on every bind.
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

public class ListPartysAdapter extends BaseAdapter{

	/**
	 * Kept by reference, not copied. getCount and getView read it directly, so it must not be
	 * null.
	 */
	private List<PartyInfo> list;
	private LayoutInflater myInflater;
	private ImageLoader imageloader;
	private int width;
	   public ListPartysAdapter(int xwidth, List<PartyInfo> liste,
				LayoutInflater mInflater) {
			   list = liste;
			   width=xwidth;
			   myInflater =mInflater;
			   // One loader per adapter, shared by every row. It fetches through
			   // MyApplication.requestQueue and keeps bitmaps in a new BitmapCache.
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
        // A null convertView means there is no row to recycle, so a new row is inflated and its
        // holder is stored as the tag. Otherwise the holder stored earlier is reused without new
        // lookups.
        if (row == null) {
        	row = myInflater.inflate(R.layout.party_network_item, null);
            viewHolder = new ViewHolder();
            viewHolder.webimg = (NetworkImageView) row.findViewById(R.id.webimg);
            viewHolder.webbg =  (ImageView)row.findViewById(R.id.webbg);
            viewHolder.weblv = (RelativeLayout) row.findViewById(R.id.weblv);
            viewHolder.item_name = (TextView) row.findViewById(R.id.item_name);
            viewHolder.item_content = (TextView) row.findViewById(R.id.item_content);
            
            row.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) row.getTag();
        }
        
        // The placeholder background is set on every bind, so a recycled row starts from the same
        // state before the new image is requested.
        viewHolder.webimg.setBackgroundResource(R.drawable.nullworks);
        // A null or empty image list takes the fallback branch. A
        // null or empty first entry takes the fallback branch.
        if(device.getEv_title_b()==null||device.getEv_title_b().isEmpty()||device.getEv_title_b().get(0)==null||
        		device.getEv_title_b().get(0).equals("")){
        	HttpProtoHelper.loadImage(2,"", viewHolder.webimg);
        }
        else{
        	HttpProtoHelper.loadParty(imageloader, device.getEv_title_b().get(0), viewHolder.webimg);
        }
        
        viewHolder.item_name.setText(device.getEv_title_a());
        // A null or empty content field shows a fixed placeholder text. Because setText runs on
        // every path, a recycled row never keeps the previous party's subtitle.
        if(device.getEv_content()==null||device.getEv_content().equals("")){
            viewHolder.item_content.setText("副标题");
        }else{
        	viewHolder.item_content.setText(device.getEv_content());
        }
        
        // Runs on every bind, recycled rows included. It hands the constructor width, the row, and
        // its background, image and layout views to PublicUtil.setThemelayout.
        PublicUtil.setThemelayout(width, row, viewHolder.webbg, viewHolder.webimg, viewHolder.weblv);
       return row;
	}
	
	/**
	 * Views of one row, looked up once when the row is inflated and reused on each later bind.
	 */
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
