/*
 * Shows a swipeable full-screen gallery of image URLs passed in the launching intent, one
 * ImageDetailFragment per page, with a current-of-total indicator. onCreate reads the start index,
 * URL list and delete flag from the intent and builds the adapter. A saved instance position then
 * overrides the start index. The delete button shows only for a non-empty flag other than "0".
 * Confirming a delete writes the current page index into static fields of UserMsgActivity and
 * closes the screen, so the result goes back through those statics rather than a result intent.
 */
package com.sybevex.starkitchensink.view.photoview;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sybevex.starkitchensink.R;
import com.sybevex.starkitchensink.activity.UserMsgActivity;
import com.sybevex.starkitchensink.util.DialogUtil;

import java.util.ArrayList;
import java.util.List;

public class ImagePagerActivity extends FragmentActivity {

    /**
     * Intent extra keys read in onCreate; a missing index defaults to 0, and a missing URL list
     * gives an empty pager.
     */
    public static final String EXTRA_IMAGE_INDEX = "image_index";
    public static final String EXTRA_IMAGE_URLS = "image_urls";
    public static final String EXTRA_IMAGE_TYPE = "delete_type";

    private HackyViewPager mPager;
    private TextView indicator;
    private int pagerPosition;

    public ImageButton deletebtn;
    public ImageButton backbtn;

    private ArrayList<String> urls = null;
    private ImagePagerAdapter mAdapter = null;
    private String deletetype;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photoview_detail_pager);

        pagerPosition = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
        urls = getIntent().getStringArrayListExtra(EXTRA_IMAGE_URLS);
        deletetype = getIntent().getStringExtra(EXTRA_IMAGE_TYPE);

        deletebtn = (ImageButton) findViewById(R.id.deletebtn);
        backbtn = (ImageButton) findViewById(R.id.backbtn);
        mPager = (HackyViewPager) findViewById(R.id.pager);

        mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), urls);
        mPager.setAdapter(mAdapter);
        indicator = (TextView) findViewById(R.id.indicator);
        // The indicator starts with 1 and the adapter count as format arguments; with a null URL
        // list those arguments are 1 and 0.
        CharSequence text = getString(R.string.viewpager_indicator, 1, mPager.getAdapter().getCount());
        indicator.setText(text);
        // 更新下标
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int arg0) {
                // Converts the zero-based page index to one-based, so selecting index 2 of five
                // pages passes 3 and 5 to the format string.
                CharSequence text = getString(R.string.viewpager_indicator, arg0 + 1, mPager.getAdapter().getCount());
                indicator.setText(text);
            }

        });
        // A restored state wins over the intent's index, so recreating the activity keeps the page
        // the user had reached.
        if (savedInstanceState != null) {
            pagerPosition = savedInstanceState.getInt(STATE_POSITION);
        }

        mPager.setCurrentItem(pagerPosition);

        // Null, empty or "0" hide the delete action; any other value, such as "1", shows it.
        if (deletetype == null || deletetype.equals("") || deletetype.equals("0")) {
            deletebtn.setVisibility(View.GONE);
        } else {
            deletebtn.setVisibility(View.VISIBLE);
        }

        deletebtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The returned list is used as dialog, cancel view and confirm view at indexes 0,
                // 1 and 2, matching the casts below; that order must match what DialogUtil
                // returns.
                final List<Object> list = DialogUtil.showTwoButtonDialog(ImagePagerActivity.this, R.string.userdeletetitle, R.string.cancle, R.string.sure);

                ((View) list.get(1)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        ((android.app.AlertDialog) list.get(0)).cancel();
                    }
                });

                ((View) list.get(2)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((android.app.AlertDialog) list.get(0)).cancel();
                        // The flag and index are written before finish, so they are already set
                        // when the screen underneath resumes.
                        UserMsgActivity.deletepicTag = 1;
                        UserMsgActivity.deletepicnum = mPager.getCurrentItem();
                        ImagePagerActivity.this.finish();
                    }
                });
            }
        });

        backbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ImagePagerActivity.this.finish();
            }
        });

    }

    private static final String STATE_POSITION = "STATE_POSITION";

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under STATE_POSITION and read back in onCreate when the activity is recreated.
        outState.putInt(STATE_POSITION, mPager.getCurrentItem());
    }

    private class ImagePagerAdapter extends FragmentStatePagerAdapter {

        public ArrayList<String> fileList;

        public ImagePagerAdapter(FragmentManager fm, ArrayList<String> fileList) {
            super(fm);
            this.fileList = fileList;
        }

        @Override
        public int getCount() {
            // A null list yields zero pages, so the pager has no position to request from getItem.
            return fileList == null ? 0 : fileList.size();
        }

        @Override
        public Fragment getItem(int position) {
            String url = fileList.get(position);
            // Each page gets its own fragment built from its URL; a state pager adapter may
            // destroy and later rebuild fragments for pages away from the current one.
            return ImageDetailFragment.newInstance(url);
        }

    }

}
