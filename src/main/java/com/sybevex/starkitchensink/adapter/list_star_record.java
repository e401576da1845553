/*
 * Binds UserInfo entries to list rows that show a sex icon, avatar, name, formatted distance, a
 * group or star line, and a time worked out from the login time. A row tap opens UserMsgActivity
 * with a UserInfo that carries only the two ids. The row button opens AddEatActivity targeting
 * that user, or shows a toast when the user's browser flag is "1". The stored user, read once from
 * PersistHelper in the constructor, decides whether the button is hidden for each row.
 */
package com.sybevex.starkitchensink.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sybevex.starkitchensink.R;
import com.sybevex.starkitchensink.activity.AddEatActivity;
import com.sybevex.starkitchensink.activity.UserMsgActivity;
import com.sybevex.starkitchensink.util.Constants;
import com.sybevex.starkitchensink.util.DateUtil;
import com.sybevex.starkitchensink.util.DialogUtil;
import com.sybevex.starkitchensink.util.HttpProtoHelper;
import com.sybevex.starkitchensink.util.PersistHelper;
import com.sybevex.starkitchensink.vo.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class list_star_record extends BaseAdapter {

    private List<UserInfo> list;

    private Context mContext;

    private UserInfo userInfo;

    public list_star_record(List<UserInfo> liste, Context mContext) {
        this.list = liste;
        this.mContext = mContext;
        // Read once. The button visibility rule below compares against this snapshot, so later
        // logins are not seen by an existing adapter.
        userInfo = PersistHelper.readUserInfo(mContext);
    }

    /**
     * Replaces the list by reference and refreshes the rows.
     */
    public void setDataList(List<UserInfo> liste) {
        list = liste;
        if(list==null){//防止报错
            list = new ArrayList<UserInfo>();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public UserInfo getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView,
                        ViewGroup parent) {
        ViewHolderStar viewHolder;
        View row = convertView;
        UserInfo device = list.get(position);
        // A fresh row is inflated from the context only when no recycled view is given. Its seven
        // views are cached as the tag for reuse.
        if (row == null) {
            row = LayoutInflater.from(mContext).inflate(R.layout.activity_citywill_itemstar, null);
            viewHolder = new ViewHolderStar();
            viewHolder.item_img = (ImageView) row.findViewById(R.id.item_img);
            viewHolder.item_btn = (Button) row.findViewById(R.id.item_btn);
            viewHolder.item_name = (TextView) row.findViewById(R.id.item_name);
            viewHolder.item_range = (TextView) row.findViewById(R.id.item_range);
            viewHolder.item_date = (TextView) row.findViewById(R.id.item_date);
            viewHolder.item_corps = (TextView) row.findViewById(R.id.item_corps);
            viewHolder.item_sex = (ImageView) row.findViewById(R.id.sexiv);
            row.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolderStar) row.getTag();
        }
        // "男" shows the man icon and "女" the woman icon. Any other value, null included, hides it
        // so recycled rows drop a stale icon.
        if("男".equals(device.getSex())){
            viewHolder.item_sex.setVisibility(View.VISIBLE);
            viewHolder.item_sex.setBackgroundResource(R.drawable.person_man);
        }else if("女".equals(device.getSex())){
            viewHolder.item_sex.setVisibility(View.VISIBLE);
            viewHolder.item_sex.setBackgroundResource(R.drawable.person_woman);
        }else{
            viewHolder.item_sex.setVisibility(View.GONE);
        }

        HttpProtoHelper.loadImage(1, device.getSignatureFile(), viewHolder.item_img);
        viewHolder.item_name.setText(device.getNickName());
        String distance = device.getDistance();
        // If parsing fails, m stays at 1000. Above 1000 the text shows kilometres with one
        // truncated decimal, so 2350 gives "2.3公里". Otherwise the value rounds up to the next 100
        // m, so 350 gives "400米" and 1000 gives "1100米". An empty distance shows "10公里".
        if(!TextUtils.isEmpty(distance)){
            int m=1000;
            try {
                m=(int) Double.parseDouble(device.getDistance());
            } catch (Exception e) {}
            if(m>1000){
                distance = (m/1000)+"."+((m%1000)/100)+"公里";
            }else{
                distance = (m/100+1)*100+"米";
            }
        }else{
            distance = "10公里";
        }
        viewHolder.item_range.setText(distance);
        String mSeName = device.getSe_name();
        String lstar = device.getLstar();

        // The group name, when present, is wrapped between two string resources. Otherwise lstar
        // follows a prefix resource. With neither, the text is cleared so a recycled row drops the
        // old value.
        if (!TextUtils.isEmpty(mSeName)) {
            viewHolder.item_corps.setText(mContext.getString(R.string.citywillstr4)+mSeName+mContext.getString(R.string.citywillstr5));
        }else if(!TextUtils.isEmpty(lstar)){
            viewHolder.item_corps.setText(mContext.getString(R.string.citywillstr10)+lstar);
        }else{
            viewHolder.item_corps.setText("");
        }

        // DateUtil works out the shown text from the login time.
        String distanceTime = DateUtil.getDistanceTimeNow(device.getLoginTime());
        viewHolder.item_date.setText(distanceTime);

        // The position is kept on the row under the R.id.item_name key, so the click handler looks
        // up the item current at click time.
        row.setTag(R.id.item_name,position);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = (Integer) v.getTag(R.id.item_name);
                // Only the two ids are carried over, with the avatar bitmap set to null. If userId
                // is empty, the id moves into userId and id becomes empty, so UserMsgActivity
                // always gets a userId when either is known.
                UserInfo user = new UserInfo();
                user.setUserId(getItem(pos).getUserId());
                user.setId(getItem(pos).getId());
                user.setAvaterBit(null);
                Intent intent = new Intent();
                if (TextUtils.isEmpty(user.getUserId())) {
                    user.setUserId(user.getId());
                    user.setId("");
                }
                intent.putExtra("userinfo", user);
                intent.setClass(mContext, UserMsgActivity.class);
                mContext.startActivity(intent);
            }
        });

        // The button is hidden only when the stored user exists, has a non-empty id, and has a
        // userId equal to this item's id. Otherwise it is shown again, which resets recycled rows.
        if(userInfo!=null&&!TextUtils.isEmpty(userInfo.getId())&&userInfo.getUserId()!=null&&userInfo.getUserId().equals(getItem(position).getId())){
            viewHolder.item_btn.setVisibility(View.GONE);
        }else{
            viewHolder.item_btn.setVisibility(View.VISIBLE);
        }
        // The button tag holds the position that the click handler uses to pick the target id.
        viewHolder.item_btn.setTag(position);
        viewHolder.item_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if("1".equals(getItem(position).getBrowser())){//如果在黑名单中
                    DialogUtil.showToast(mContext, mContext.getString(R.string.blackaler));
                }else{
                    // The shared static Constants fields are set to 0 and empty before
                    // AddEatActivity starts, so that screen reads these reset values rather than
                    // any earlier ones.
                    Constants.EAT_BUSSESSID = 0;
                    Constants.EAT_BUSSESSNAME = "";
                    Intent intent = new Intent();
                    int pos = (Integer) arg0.getTag();
                    intent.putExtra("extra_target", getItem(pos).getId());
                    intent.setClass(mContext, AddEatActivity.class);
                    mContext.startActivity(intent);
                }
            }
        });
        return row;
    }
}
