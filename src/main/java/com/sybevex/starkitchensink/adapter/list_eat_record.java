/*
 * Shows MeetMealInfo entries as list rows and routes touches on them. A click opens
 * EatMessageActivity with the item's id and the isFromMine flag. A long press, only while
 * isFromMine is true, opens a confirm dialog whose confirm button passes the id to the
 * EatMessageCallBack. Data arrives through setDataList, which swaps the list and refreshes.
 * getView handles recycling, and bindView refills every field from getItem on each bind.
 */
package com.sybevex.starkitchensink.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sybevex.starkitchensink.R;
import com.sybevex.starkitchensink.activity.EatMessageActivity;
import com.sybevex.starkitchensink.util.DialogUtil;
import com.sybevex.starkitchensink.util.HttpProtoHelper;
import com.sybevex.starkitchensink.util.PersistHelper;
import com.sybevex.starkitchensink.vo.MeetMealInfo;
import com.sybevex.starkitchensink.vo.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class list_eat_record extends BaseAdapter {

    private Context mContext;

    /**
     * Defaults to true. It is sent to EatMessageActivity as "extra_mine" and decides whether a
     * long press offers deletion.
     */
    private boolean isFromMine = true;

    private LayoutInflater myInflater;

    private List<MeetMealInfo> list;

    private UserInfo userInfo;

    public list_eat_record(Context mContext, LayoutInflater mInflater) {
        this.mContext = mContext;
        this.myInflater = mInflater;
        userInfo = PersistHelper.readUserInfo(mContext);
        // Starts empty, so getCount returns 0 and the list can be shown before any data is set.
        list = new ArrayList<MeetMealInfo>();
    }

    public void setFromMine(boolean isFromMine) {
        this.isFromMine = isFromMine;
    }

    /**
     * Replaces the list by reference and triggers a redraw. The new list must not be null, because
     * getCount calls size on it.
     */
    public void setDataList(List<MeetMealInfo> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public MeetMealInfo getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position itself serves as the id, so ids are only stable while the list is
        // unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderEat viewHolder;
        View row = convertView;
        // No recycled view: inflate a row, find its eight views once, and keep the holder, root
        // view included, as the tag. A recycled row reuses the holder.
        if (row == null) {
            row = myInflater.inflate(R.layout.activity_citywill_itemeat, null);
            viewHolder = new ViewHolderEat();
            viewHolder.mRootView = row;
            viewHolder.item_img = (ImageView) row.findViewById(R.id.item_img);
            viewHolder.item_name = (TextView) row.findViewById(R.id.item_name);
            viewHolder.item_event = (TextView) row.findViewById(R.id.item_event);
            viewHolder.item_close = (ImageView) row.findViewById(R.id.img_close_appoint);
            viewHolder.item_date = (TextView) row.findViewById(R.id.item_date);
            viewHolder.item_address = (TextView) row.findViewById(R.id.item_address);
            viewHolder.item_pay = (TextView) row.findViewById(R.id.item_pay);
            viewHolder.item_sex = (ImageView) row.findViewById(R.id.sexiv);
            row.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolderEat)row.getTag();
        }
        bindView(viewHolder, position);
        return row;
    }

    private void bindView(ViewHolderEat viewHolder, int position) {
        // The string "男" selects the man icon and "女" the woman icon. Any other value, null
        // included, hides the icon, so a recycled row never shows a stale one.
        if("男".equals(getItem(position).getSex())){
            viewHolder.item_sex.setVisibility(View.VISIBLE);
            viewHolder.item_sex.setBackgroundResource(R.drawable.person_man);
        }else if("女".equals(getItem(position).getSex())){
            viewHolder.item_sex.setVisibility(View.VISIBLE);
            viewHolder.item_sex.setBackgroundResource(R.drawable.person_woman);
        }else{
            viewHolder.item_sex.setVisibility(View.GONE);
        }

        // The avatar is requested through HttpProtoHelper.loadImage with mode 1 and the item's
        // signature file.
        HttpProtoHelper.loadImage(1, getItem(position).getSignatureFile(), viewHolder.item_img);
        viewHolder.item_name.setText(getItem(position).getNickName());
        viewHolder.item_event.setText(getItem(position).getMe_title());
        viewHolder.item_address.setText(getItem(position).getMe_address());
        viewHolder.item_date.setText(getItem(position).getMe_date());
        int mCostTag = getItem(position).getMe_cost();
        // Cost codes 0, 1 and 2 each choose one string resource. Any other value leaves the text
        // the recycled row already had.
        if (mCostTag == 0) {
            viewHolder.item_pay.setText(R.string.addeatstr8);
        } else if (mCostTag == 1) {
            viewHolder.item_pay.setText(R.string.addeatstr9);
        } else if (mCostTag == 2) {
            viewHolder.item_pay.setText(R.string.addeatstr10);
        }
        // The close icon appears only when me_state is non-empty and not "0". For example, "1"
        // shows it, while null, "" and "0" hide it.
        if (TextUtils.isEmpty(getItem(position).getMe_state()) || "0".equals(getItem(position).getMe_state())) {
            viewHolder.item_close.setVisibility(View.GONE);
        } else {
            viewHolder.item_close.setVisibility(View.VISIBLE);
        }

        // The item id is stored under the R.id.item_name key. The listeners below read it back
        // from the view rather than from position, which makes it a boxed Integer.
        viewHolder.mRootView.setTag(R.id.item_name, getItem(position).getId());
        // A new listener is attached on every bind, replacing the one from the row's previous
        // item.
        viewHolder.mRootView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                int id = (Integer) v.getTag(R.id.item_name);
                intent.putExtra("extra_id", id);
                intent.putExtra("extra_mine", isFromMine);
                intent.setClass(mContext, EatMessageActivity.class);
                mContext.startActivity(intent);
            }
        });

        viewHolder.mRootView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Without isFromMine no dialog opens, but returning true still consumes the long
                // press.
                if (list_eat_record.this.isFromMine) {
                    final int id = (Integer) v.getTag(R.id.item_name);
                    // Judging by the casts below, index 0 is the AlertDialog, 1 the cancel view
                    // and 2 the confirm view. Both buttons close the dialog.
                    final List<Object> list = DialogUtil.showTwoButtonDialog(mContext, R.string.userdeletetitle, R.string.cancle, R.string.sure);
                    ((View) list.get(1)).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            ((AlertDialog) list.get(0)).cancel();
                        }
                    });
                    ((View) list.get(2)).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // callback must have been set through setCallback before this runs, or
                            // the call fails on null.
                            callback.doDelAppoint(id);
                            ((AlertDialog) list.get(0)).cancel();
                        }
                    });
                }
                // Returning true marks the long press as handled, so it is not also treated as a
                // click.
                return true;
            }
        });
    }

    /**
     * Receives delete requests from the long-press dialog. It stays null until setCallback is
     * called.
     */
    EatMessageCallBack callback;

    public interface EatMessageCallBack {
        void doDelAppoint(int id);
    }

    public EatMessageCallBack getCallback() {
        return this.callback;
    }

    public void setCallback(EatMessageCallBack callBack) {
        this.callback = callBack;
    }

}
