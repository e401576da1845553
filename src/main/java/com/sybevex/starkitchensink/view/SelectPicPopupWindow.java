/*
 * A popup window whose content depends on `flag`. Flags 0 and 1 share one layout, showing either
 * camera/album/cancel buttons or a large image with delete and back buttons. Flags 2 to 5 show
 * scrolling wheels: sex, a year/month/day birth date, province/city/district, and a star list.
 * Each wheel gets a `WheelTextAdapter` and the shared `mListener`. When a fling ends, the listener
 * turns the wheel position into an item's `mIndex` and stores it in the matching `mCur*` field;
 * year, month, province and city changes then rebuild the wheels that depend on them. The confirm
 * buttons are public fields that the caller wires up, and a release above the selection panel
 * closes the window.
 */
package com.sybevex.starkitchensink.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sybevex.starkitchensink.R;
import com.sybevex.starkitchensink.util.ReadFileUtil;
import com.sybevex.starkitchensink.vo.UserSelectInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 选择照片及用户信息（性别、生日、地区）的弹出层
 */
public class SelectPicPopupWindow extends PopupWindow{

    /**
     * Indexed by zero-based month as returned by `Calendar.MONTH`; the February entry of 28 is
     * replaced in `prepareDayData` with 29 for leap years.
     */
    private static final int[] DAYS_PER_MONTH = { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };
    /**
     * Position i is the zero-based month and its label is i+1 in two digits, so index 4 shows
     * "05".
     */
    private static final String[] MONTH_NAME = { "01", "02", "03", "04", "05", "06", "07", "08","09", "10", "11", "12" };
    /**
     * The position in this array becomes the item's `mIndex`, so `mCurSex` ends up as 0 or 1.
     */
    private static final String[] SEX_NAME={"男","女"};
    /**
     * 0 shows the photo source buttons, 1 the large image, 2 sex, 3 birth date, 4 area, 5 star.
     */
    public int flag=0;
    public Button sexButton;
    public Button birthButton;
    public Button areaButton;
    public Button starButton;
    public RelativeLayout image_layout;
    public LinearLayout select_layout;
    public Button camerabtn,albumbtn,cancelbtn;
    public ImageView bigimage;
    public ViewPager viewpager;
    public ImageButton deletebtn,backbtn;
    public int index;
    public View mMenuView;

    /**
     * `prepareData(3)` creates these lists, and `prepareMonthData`/`prepareDayData` later clear
     * and refill them in place.
     */
    public ArrayList<UserSelectInfo> mMonths = new ArrayList<UserSelectInfo>();
    public ArrayList<UserSelectInfo> mYears = new ArrayList<UserSelectInfo>();
    public ArrayList<UserSelectInfo> mDates = new ArrayList<UserSelectInfo>();
    public WheelView mDateWheel = null;
    public WheelView mMonthWheel = null;
    public WheelView mYearWheel = null;
    /**
     * `mCurDate` is a 1-based day of month, `mCurMonth` is zero-based and `mCurYear` is the full
     * year.
     */
    public int mCurDate = 0;
    public int mCurMonth = 0;
    public int mCurYear = 0;

    public ArrayList<UserSelectInfo> mSex = new ArrayList<UserSelectInfo>();
    public WheelView mSexWheel = null;
    public int mCurSex = 0;

    /**
     * `mCity` is keyed by a province's id and `mDistrict` by a city's id, with each list in the
     * order the JSON gives.
     */
    public HashMap<String, ArrayList<UserSelectInfo>> mCity = new HashMap<String, ArrayList<UserSelectInfo>>();
    public ArrayList<UserSelectInfo> mProvince = new ArrayList<UserSelectInfo>();
    public HashMap<String, ArrayList<UserSelectInfo>> mDistrict = new HashMap<String, ArrayList<UserSelectInfo>>();
    public WheelView mProvinceWheel = null;
    public WheelView mCityWheel = null;
    public WheelView mDistrictWheel = null;
    /**
     * These hold list positions (`mIndex`), not ids; the default of 1 points at the second entry
     * of each list.
     */
    public int mCurProvince = 1;
    public int mCurCity = 1;
    public int mCurDistrict = 1;

    /**
     * Holds "now". `prepareMonthData` and `prepareDayData` read today's year, month and day from
     * it, so it must be set, by `prepareData(3)` or `setYear`, before either runs.
     */
    private Calendar calendar = null;

    /**
     * Not filled here; `prepareData(5)` hands this same list to the star wheel's adapter.
     */
    public ArrayList<UserSelectInfo> mStar = new ArrayList<UserSelectInfo>();
    public WheelView mStarWheel = null;
    public int mCurStar = 0;
    private Activity mcontextActivity;
    /**
     * `flag` picks the layout as described on `flag`; `index` is only stored.
     */
    public SelectPicPopupWindow(int width, int height,int flag,int index,Activity context)
    {
        super(context);
        this.index=index;
        this.flag=flag;
        mcontextActivity=context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // Both modes inflate the same layout and differ only in which of its two sections is
        // visible.
        if(flag==0||flag==1)
        {
            //0：显示拍照、相册、取消；1：显示大图
            mMenuView = inflater.inflate(R.layout.activity_uploadworks_dialog, null);
            image_layout=(RelativeLayout) mMenuView.findViewById(R.id.image_layout);
            select_layout=(LinearLayout) mMenuView.findViewById(R.id.select_layout);
            camerabtn = (Button) mMenuView.findViewById(R.id.camerabtn);
            albumbtn = (Button) mMenuView.findViewById(R.id.albumbtn);
            cancelbtn = (Button) mMenuView.findViewById(R.id.cancelbtn);
            deletebtn=(ImageButton)mMenuView.findViewById(R.id.deletebtn);
            backbtn=(ImageButton)mMenuView.findViewById(R.id.backbtn);
            bigimage = (ImageView) mMenuView.findViewById(R.id.bigimage);
        }
        // The section views looked up just above are needed here, so these branches depend on the
        // lookups coming first.
        if(flag==0)
        {
            image_layout.setVisibility(View.GONE);
            select_layout.setVisibility(View.VISIBLE);
        }
        else if(flag==1)
        {
            image_layout.setVisibility(View.VISIBLE);
            select_layout.setVisibility(View.GONE);
        }else if(flag==2){
            // Each wheel mode follows the same order: inflate, find the wheels, attach the fling
            // listener and adapter, then `prepareData`, which casts `getAdapter()` to
            // `WheelTextAdapter` and so needs the adapter already set.
            mMenuView = inflater.inflate(R.layout.activity_usereditdialog_sex, null);
            mSexWheel = (WheelView) mMenuView.findViewById(R.id.wheel_sex);
            mSexWheel.setOnEndFlingListener(mListener);
            mSexWheel.setSoundEffectsEnabled(true);
            mSexWheel.setAdapter(new WheelTextAdapter(context));

            prepareData(flag);

            // Cancel only closes the window and leaves the `mCur*` fields as they are.
            mMenuView.findViewById(R.id.btn_cancle).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
            // The confirm button is exposed rather than handled here, so the caller attaches its
            // own click listener.
            sexButton=(Button)mMenuView.findViewById(R.id.btn_sure);
        }
        else if(flag==3){
            // Three wheels in day, month, year order, all driven by the shared fling listener.
            mMenuView = inflater.inflate(R.layout.activity_usereditdialog_date, null);
            mDateWheel = (WheelView) mMenuView.findViewById(R.id.wheel_date);
            mMonthWheel = (WheelView) mMenuView.findViewById(R.id.wheel_month);
            mYearWheel = (WheelView) mMenuView.findViewById(R.id.wheel_year);
            mDateWheel.setOnEndFlingListener(mListener);
            mMonthWheel.setOnEndFlingListener(mListener);
            mYearWheel.setOnEndFlingListener(mListener);
            mDateWheel.setSoundEffectsEnabled(true);
            mMonthWheel.setSoundEffectsEnabled(true);
            mYearWheel.setSoundEffectsEnabled(true);
            mDateWheel.setAdapter(new WheelTextAdapter(context));
            mMonthWheel.setAdapter(new WheelTextAdapter(context));
            mYearWheel.setAdapter(new WheelTextAdapter(context));

            // Fills the three wheels and positions them on today's date.
            prepareData(flag);

            mMenuView.findViewById(R.id.btn_cancle).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
            birthButton=(Button)mMenuView.findViewById(R.id.btn_sure);
        }else if(flag==4){
            // Three chained wheels; the city and district lists depend on the current province and
            // city.
            mMenuView = inflater.inflate(R.layout.activity_usereditdialog_area, null);
            mProvinceWheel = (WheelView) mMenuView.findViewById(R.id.wheel_province);
            mCityWheel = (WheelView) mMenuView.findViewById(R.id.wheel_city);
            mDistrictWheel=(WheelView) mMenuView.findViewById(R.id.wheel_district);
            mProvinceWheel.setOnEndFlingListener(mListener);
            mCityWheel.setOnEndFlingListener(mListener);
            mDistrictWheel.setOnEndFlingListener(mListener);
            mProvinceWheel.setSoundEffectsEnabled(true);
            mCityWheel.setSoundEffectsEnabled(true);
            mDistrictWheel.setSoundEffectsEnabled(true);
            mProvinceWheel.setAdapter(new WheelTextAdapter(context));
            mCityWheel.setAdapter(new WheelTextAdapter(context));
            mDistrictWheel.setAdapter(new WheelTextAdapter(context));

            // Reads and parses `area.json`, then fills all three wheels.
            prepareData(flag);

            mMenuView.findViewById(R.id.btn_cancle).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
            areaButton=(Button)mMenuView.findViewById(R.id.btn_sure);
        }else if(flag==5){
            // The star list is not built here; `prepareData(5)` only attaches whatever `mStar`
            // holds.
            mMenuView = inflater.inflate(R.layout.activity_usereditdialog_star, null);
            mStarWheel = (WheelView) mMenuView.findViewById(R.id.wheel_star);
            mStarWheel.setOnEndFlingListener(mListener);
            mStarWheel.setSoundEffectsEnabled(true);
            mStarWheel.setAdapter(new WheelTextAdapter(context));

            prepareData(flag);

            mMenuView.findViewById(R.id.btn_cancle).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
            starButton=(Button)mMenuView.findViewById(R.id.btn_sure);
        }
        // 设置SelectPicPopupWindow的View
        this.setContentView(mMenuView);
        // 设置SelectPicPopupWindow弹出窗体的宽
        this.setWidth(LayoutParams.MATCH_PARENT);
        // 设置SelectPicPopupWindow弹出窗体的高
        this.setHeight(LayoutParams.WRAP_CONTENT);
        // 设置SelectPicPopupWindow弹出窗体可获得焦点
        this.setFocusable(true);
        // 实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0xB0000000);
        // 设置SelectPicPopupWindow弹出窗体的背景
        this.setBackgroundDrawable(dw);
        // mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {

                // When the inflated layout has no view with this id, a fixed threshold of 100
                // pixels is used instead.
                LinearLayout lv = (LinearLayout) mMenuView.findViewById(R.id.select_layout);
                int height = 100;
                if(null != lv){
                    height = lv.getTop();
                }
                // The y coordinate is relative to `mMenuView`, so it can be compared directly with
                // the panel's top edge.
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // A finger lifted above the panel, over the translucent background, closes the
                    // popup; touches on the panel itself do not.
                    if (y < height) {
                        dismiss();
                    }
                }
                // Returning true consumes every touch delivered to the root view.
                return true;
            }
        });
    }

    /**
     * The month is shifted from zero-based to 1-based; for example, year 1990, `mCurMonth` 4 and
     * `mCurDate` 7 give "1990/05/07".
     */
    public String formatDate() {
        return String.format("%d/%02d/%02d", mCurYear, mCurMonth + 1,mCurDate);
    }
    /**
     * Every wheel shares this listener and is identified by reference. The selected position
     * indexes the list currently shown on that wheel, and that item's `mIndex` is passed to the
     * matching setter.
     */
    private TosGallery.OnEndFlingListener mListener = new TosGallery.OnEndFlingListener() {

        @Override
        public void onEndFling(TosGallery v) {

            int pos = v.getSelectedItemPosition();
            if (v == mDateWheel) {
                UserSelectInfo item = mDates.get(pos);
                setDate(item.getmIndex());
            }
            else if (v == mMonthWheel) {
                UserSelectInfo item = mMonths.get(pos);
                setMonth(item.getmIndex());
            }
            else if (v == mYearWheel) {
                UserSelectInfo item = mYears.get(pos);
                setYear(item.getmIndex());
            }
            else if (v == mSexWheel) {
                UserSelectInfo item = mSex.get(pos);
                setSex(item.getmIndex());
            }
            else if (v == mStarWheel) {
                // The star selection is stored directly; nothing depends on it.
                mCurStar = mStar.get(pos).getmIndex();
            }
            else if (v == mProvinceWheel) {
                UserSelectInfo item = mProvince.get(pos);
                setProvince(item.getmIndex());
            }
            else if (v == mCityWheel) {
                // The city list shown is the one for the current province, looked up by that
                // province's id.
                if(mCity.get(mProvince.get(mCurProvince).getmId()).get(pos)==null)
                {
                    return;
                }else {
                    UserSelectInfo item = mCity.get(mProvince.get(mCurProvince).getmId()).get(pos);
                    setCity(item.getmIndex());
                }
            }else if (v == mDistrictWheel) {
                // The district list is found through the current province's id, then the current
                // city's id.
                if(mDistrict.get(mCity.get(mProvince.get(mCurProvince).getmId()).get(mCurCity).getmId()).get(pos)==null)
                {
                    return;
                }else {
                    UserSelectInfo item = mDistrict.get(mCity.get(mProvince.get(mCurProvince).getmId()).get(mCurCity).getmId()).get(pos);
                    setDistrict(item.getmIndex());
                }
            }
        }
    };
    /**
     * Only stores the day; no other wheel depends on it.
     */
    private void setDate(int d)
    {
        if (d == mCurDate) return;
        mCurDate = d;
    }
    /**
     * Changing the year rebuilds the months, since the current year is cut off at today's month,
     * and then the days. For example, with today at month index 2, day 10, choosing the current
     * year while month 8 is selected lists months 0 to 2, clamps `mCurMonth` to 2 and lists days 1
     * to 10.
     */
    private void setYear(int y) {
        if (y == mCurYear) return;
        mCurYear = y;
        // Refreshes "now" so the cut-offs use the present date.
        calendar = Calendar.getInstance();
        int day = calendar.get(Calendar.DATE);
        prepareMonthData();
        prepareDayData(mCurYear, mCurMonth, day);
    }
    /**
     * `id` is the sex item's `mIndex`, 0 or 1.
     */
    public void setSex(int id)
    {
        if (id == mCurSex) return;
        mCurSex = id;
    }
    /**
     * `id` is a position in `mProvince`, and that province's id must be a key in `mCity`.
     */
    public void setProvince(int id)
    {
        if (id == mCurProvince) return;
        mCurProvince = id;
        // Changing province jumps to its first city (the city wheel too) and reloads both the city
        // and district wheels from that city. mCurDistrict is left as it was: the district wheel
        // keeps its row, or reports its last row when the new list is shorter.
        mCurCity=0;
        ((WheelTextAdapter)mCityWheel.getAdapter()).setData(this.mCity.get(mProvince.get(mCurProvince).getmId()));
        ((WheelTextAdapter)mDistrictWheel.getAdapter()).setData(this.mDistrict.get(mCity.get(mProvince.get(mCurProvince).getmId()).get(mCurCity).getmId()));
        mCityWheel.setSelection(0);
    }
    /**
     * Swaps the district wheel's data for the newly chosen city; `mCurDistrict` and the district
     * wheel's selection are not changed.
     */
    public void setCity(int id)
    {
        if (id == mCurCity) return;
        mCurCity = id;
        ((WheelTextAdapter)mDistrictWheel.getAdapter()).setData(mDistrict.get(mCity.get(mProvince.get(mCurProvince).getmId()).get(mCurCity).getmId()));
    }
    public void setDistrict(int id)
    {
        if (id == mCurDistrict) return;
        mCurDistrict = id;
    }
    /**
     * `m` is zero-based; only the day list depends on the month, so only it is rebuilt, for
     * `mCurYear`.
     */
    private void setMonth(int m) {
        if (m == mCurMonth) return;
        mCurMonth = m;

        // This local does not replace the field; `prepareDayData` still reads today's date from
        // `this.calendar`.
        Calendar calendar = Calendar.getInstance();
        int day = calendar.get(Calendar.DATE);
        prepareDayData(mCurYear, m,day);
    }
    /**
     * Gregorian rule: 2000 and 2024 are leap years, 1900 is not.
     */
    private boolean isLeapYear(int year) {
        return (year % 4 == 0 && year % 100 != 0) || (year % 400 == 0);
    }
    /**
     * Adapter for the wheels; each row is a centred `TextView` showing an item's `mText` in its
     * `mColor`.
     */
    protected class WheelTextAdapter extends BaseAdapter {

        ArrayList<UserSelectInfo> mData = null;
        int mWidth = LayoutParams.MATCH_PARENT; // cell's width
        /**
         * Converted through `Utils.pixelToDp` in the constructor and in `setItemSize`.
         */
        int mHeight = 50; // cell's height. need to PixelToDp

        Context mContext = null;

        public WheelTextAdapter(Context c) {

            mContext = c;
            mHeight = (int)Utils.pixelToDp(mContext, mHeight);
        }

        /**
         * Keeps the caller's list by reference, so the in-place clear and refill in
         * `prepareMonthData` and `prepareDayData` show up once they call this again and it
         * notifies.
         */
        public void setData(ArrayList<UserSelectInfo> data) {
            mData = data;
            notifyDataSetChanged();
        }


        /**
         * Only rows created afterwards get the new size; recycled views keep the `LayoutParams`
         * they were built with.
         */
        public void setItemSize(int width, int height) {

            mWidth = width;
            mHeight = (int)Utils.pixelToDp(mContext, height);
        }

        @Override
        public int getCount() {

            // With no data the wheel has zero rows, so a wheel is empty until `setData` is called.
            return (mData != null) ? mData.size() : 0;
        }

        @Override
        public Object getItem(int position) {

            // Rows read `mData` directly, so this lookup is not used by `getView`.
            return null;
        }

        @Override
        public long getItemId(int position) {

            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            TextView tv = null;

            // Size, gravity, text size and the default color are set only once, when the row is
            // created; recycled rows keep them.
            if (convertView == null) {

                convertView = tv = new TextView(mContext);

                convertView.setLayoutParams(new TosGallery.LayoutParams(mWidth, mHeight));
                tv = (TextView)convertView;

                tv.setGravity(Gravity.CENTER);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                tv.setTextColor(Color.BLACK);
            }

            if (tv == null) {

                tv = (TextView)convertView;
            }

            // Text and color are set on every call because a recycled row still shows the previous
            // item.
            UserSelectInfo item = mData.get(position);
            tv.setText(item.mText);
            tv.setTextColor(item.mColor);

            return (convertView);
        }
    }

    /**
     * For the given flag, builds the item lists, hands them to the adapters and moves the wheels
     * to their starting rows.
     */
    private void prepareData(int flag)
    {
        if(flag==2)
        {
            //性别
            mSex = new ArrayList<UserSelectInfo>();
            // Each item's `mIndex` equals its position, so the fling listener's position and
            // `mIndex` agree.
            for (int i = 0; i < SEX_NAME.length; i++) {

                UserSelectInfo info = new UserSelectInfo();
                info.setValue("0",i,SEX_NAME[i], i == mCurSex);
                mSex.add(info);
            }
            ((WheelTextAdapter)mSexWheel.getAdapter()).setData(mSex);
            mSexWheel.setSelection(mCurSex);
        }
        else if(flag==3)
        {
            //日期
            mMonths = new ArrayList<UserSelectInfo>();
            mYears = new ArrayList<UserSelectInfo>();
            mDates= new ArrayList<UserSelectInfo>();
            calendar = Calendar.getInstance();
            int currentYear = calendar.get(Calendar.YEAR);
            int currentMonth = calendar.get(Calendar.MONTH);
            int currentDay = calendar.get(Calendar.DATE);
            // Years run from 1915 to the current year inclusive, so a year's wheel position is
            // year − 1915.
            int fromYear = 1915;
            int toYear = currentYear;

            // Selection starts at today; `mCurMonth` is zero-based, like `Calendar.MONTH`.
            mCurDate = currentDay;
            mCurMonth = currentMonth;
            mCurYear = currentYear;
            int current = mCurYear;
            for (int i = fromYear; i <= toYear; i++) {

                UserSelectInfo info = new UserSelectInfo();
                info.setValue("0",i,String.valueOf(i), i == current);
                mYears.add(info);
            }
            ((WheelTextAdapter)mYearWheel.getAdapter()).setData(mYears);

            // Needs `calendar` and `mCurYear`, both set above, to decide whether to cut off at
            // today's month.
            prepareMonthData();

            prepareDayData(currentYear, currentMonth, currentDay);

            mMonthWheel.setSelection(currentMonth);
            mYearWheel.setSelection(currentYear - fromYear);
            // Days start at 1 while positions start at 0, so day d is at position d−1.
            mDateWheel.setSelection(currentDay-1);
        }
        else if(flag==5)
        {
            // 明星: the caller fills mStar (the wheel shows that list) and notifies the adapter.
            ((WheelTextAdapter)mStarWheel.getAdapter()).setData(mStar);
        }
        else if(flag==4)
        {
            //地区
            mCity = new HashMap<String, ArrayList<UserSelectInfo>>();
            mProvince = new ArrayList<UserSelectInfo>();
            mDistrict= new HashMap<String, ArrayList<UserSelectInfo>>();
            // The lookups at index 1 below need at least two provinces, and at least two cities in
            // the second province.
            mCurProvince = 1;
            mCurCity = 1;
            mCurDistrict= 1;
            JSONParser jp=new JSONParser();
            // Province names come from "area0", cities from "area1" (keyed by province id) and
            // districts from "area2" (keyed by city id).
            String area_str=ReadFileUtil.readAssets(mcontextActivity,"area.json");
            mProvince=jp.getJSONParserResult(area_str,"area0");
            mCity=jp.getJSONParserResultArray(area_str,"area1");
            mDistrict=jp.getJSONParserResultArray(area_str,"area2");
            ((WheelTextAdapter)mProvinceWheel.getAdapter()).setData(mProvince);
            ((WheelTextAdapter)mCityWheel.getAdapter()).setData(mCity.get(mProvince.get(1).getmId()));
            ((WheelTextAdapter)mDistrictWheel.getAdapter()).setData(mDistrict.get(mCity.get(mProvince.get(1).getmId()).get(1).getmId()));
            // The wheels start on the second entry, matching the `mCur*` values of 1 set above.
            mProvinceWheel.setSelection(1);
            mCityWheel.setSelection(1);
            mDistrictWheel.setSelection(1);
        }
    }
    /**
     * For the current year, lists only the months up to today's month and clamps `mCurMonth` into
     * that range; other years get all 12. The flagged item is always today's month, not
     * `mCurMonth`.
     */
    public void prepareMonthData() {

        // Cleared in place, so the adapter's reference to this list stays valid.
        mMonths.clear();
        int currentYear = calendar.get(Calendar.YEAR);
        int currentMonth = calendar.get(Calendar.MONTH);
        for (int i = 0; i < MONTH_NAME.length; i++) {
            // 当前年份只显示到当前月份
            if(currentYear == mCurYear){
                if(i < currentMonth+1){
                    UserSelectInfo info = new UserSelectInfo();
                    info.setValue("0",i,MONTH_NAME[i], i == currentMonth);
                    mMonths.add(info);
                }
                // Checked on each pass, though it only needs to hold once the loop ends.
                if(mCurMonth>currentMonth){
                    mCurMonth = currentMonth;
                }
            }else{
                UserSelectInfo info = new UserSelectInfo();
                info.setValue("0",i,MONTH_NAME[i], i == currentMonth);
                mMonths.add(info);
            }
        }
        ((WheelTextAdapter)mMonthWheel.getAdapter()).setData(mMonths);

    }
    /**
     * The number of days comes from `DAYS_PER_MONTH`, with leap years handled: month 1 of 2000
     * gets 29 days, of 1900 gets 28. `current` only picks which day is flagged.
     */
    private void prepareDayData(int year, int month, int current) {
        int currentYear = calendar.get(Calendar.YEAR);
        int currentMonth = calendar.get(Calendar.MONTH);
        int currentDay = calendar.get(Calendar.DATE);

        mDates.clear();
        int maxDates = DAYS_PER_MONTH[month];
        if (1 == month) {
            maxDates = isLeapYear(year) ? 29 : 28;
        }

        for (int i = 1; i <= maxDates; i++) {

            // 当前年月只显示到今天
            if(currentYear == mCurYear && currentMonth == mCurMonth){
                if(i < currentDay+1){
                    UserSelectInfo info = new UserSelectInfo();
                    info.setValue("0",i,String.valueOf(i), i == current);
                    mDates.add(info);
                }
            }else{
                UserSelectInfo info = new UserSelectInfo();
                info.setValue("0",i,String.valueOf(i), i == current);
                mDates.add(info);
            }
        }

        // Clamps `mCurDate` after the list shrinks. For example, day 31 in a past year's April,
        // which has 30 entries, gives 31 > 29, so `mCurDate` becomes 30. In today's month it falls
        // back to today's day.
        if(currentYear == mCurYear && currentMonth == mCurMonth){
            if(mCurDate > mDates.size()-1){
                mCurDate = currentDay;
            }
        }else{
            if(mCurDate > mDates.size()-1){
                mCurDate = mDates.size();
            }
        }

        ((WheelTextAdapter)mDateWheel.getAdapter()).setData(mDates);
    }
    //解析JSON类
    public static class JSONParser
    {
        /**
         * Both lists grow on every call to the parser instance and are never cleared.
         */
        public ArrayList<String> province_list_code = new ArrayList<String>();        //省的省份id列表
        public ArrayList<String> city_list_code = new ArrayList<String>();            //市的城市id列表
        /**
         * Parses `{key:{id:name,…}}` into items in the order Gson's `JsonObject` keeps entries,
         * which is insertion order. Each JSON key is passed as the item's id, each value as its
         * text, and its position as the index; only the first entry is flagged.
         */
        public ArrayList<UserSelectInfo> getJSONParserResult(String JSONString, String key)//解析JSON对象：{"key":{"id":"name",……}}
        {
            ArrayList<UserSelectInfo> list = new ArrayList<UserSelectInfo>();
            JsonObject jo = (JsonObject) new JsonParser().parse(JSONString).getAsJsonObject().getAsJsonObject(key);
            Iterator it = jo.entrySet().iterator();
            int index=0;
            while (it.hasNext())
            {
                Map.Entry<String, JsonElement> entry = (Map.Entry<String, JsonElement>) it.next();
                UserSelectInfo info = new UserSelectInfo();
                info.setValue(entry.getKey(), index,entry.getValue().getAsString(), index == 0);
                province_list_code.add(entry.getKey());
                list.add(info);
                index++;
            }
            // Prints how many codes this instance has collected so far.
            System.out.println(province_list_code.size());
            return list;
        }
        /**
         * Each entry maps a parent id to an array of `[name, id]` pairs, so element 1 is passed as
         * the id and element 0 as the text. Positions restart at 0 for each parent, which matches
         * how `mCurCity` and `mCurDistrict` are used as list positions.
         */
        public HashMap<String, ArrayList<UserSelectInfo>> getJSONParserResultArray(String JSONString, String key)//解析嵌套JSON数组：{"key":{"parentId":[["name","id"],……]}}
        {
            HashMap<String, ArrayList<UserSelectInfo>> hashMap = new HashMap<String, ArrayList<UserSelectInfo>>();
            JsonObject jo = (JsonObject) new JsonParser().parse(JSONString).getAsJsonObject().getAsJsonObject(key);
            Iterator it = jo.entrySet().iterator();
            while (it.hasNext())
            {
                Map.Entry<String, JsonElement> entry = (Map.Entry<String, JsonElement>) it.next();
                ArrayList<UserSelectInfo> list = new ArrayList<UserSelectInfo>();
                JsonArray ja = entry.getValue().getAsJsonArray();
                for(int i=0;i<ja.size();i++)
                {
                    city_list_code.add(ja.get(i).getAsJsonArray().get(1).getAsString());
                    UserSelectInfo info = new UserSelectInfo();
                    info.setValue(ja.get(i).getAsJsonArray().get(1).getAsString(),i, ja.get(i).getAsJsonArray().get(0).getAsString(), i == 0);
                    list.add(info);
                }
                hashMap.put(entry.getKey(),list);
            }
            return hashMap;
        }
    }
}
