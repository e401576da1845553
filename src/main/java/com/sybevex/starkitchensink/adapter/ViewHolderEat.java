/*
 * Holds one meal row's views, found once per inflated row, so list_eat_record can rebind recycled
 * rows. mRootView is the row itself.
 */
package com.sybevex.starkitchensink.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class ViewHolderEat {
    View mRootView;
    ImageView item_img;
    TextView item_name;
    TextView item_event;
    TextView item_date;
    ImageView item_close;
    TextView item_address;
    TextView item_pay;
    ImageView item_sex;
}
