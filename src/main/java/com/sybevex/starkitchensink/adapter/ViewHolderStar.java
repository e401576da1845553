/*
 * Holds one user row's views, looked up once per inflated row, so list_star_record can rebind
 * them.
 */
package com.sybevex.starkitchensink.adapter;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

class ViewHolderStar{
	ImageView item_img;
	ImageView item_sex;
	Button item_btn;
	TextView item_name;
	TextView item_range;
	TextView item_date;
	TextView item_corps;
}
