/*
 * Shows the stored user's profile (nickname, avatar, sex, birthday, area, signature) and sends
 * edits to the server. onCreate calls setData, which loads the user through PersistHelper and then
 * finds the views, attaches the shared click listener and fills the fields, in that order. Sex,
 * birthday and area are picked in bottom popups whose wheels report through mListener into the
 * mCur* index fields; confirming a popup writes text into the matching view. A new avatar goes
 * through the camera or gallery, then the crop action, then a preview. Save uploads the cropped
 * image first when there is one, and then updates the text fields. The entered values are kept in
 * static Constants fields across recreation.
 */
package com.sybevex.starkitchensink.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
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
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.sybevex.starkitchensink.R;
import com.sybevex.starkitchensink.activity.base.BaseActivity;
import com.sybevex.starkitchensink.util.Constants;
import com.sybevex.starkitchensink.util.DialogUtil;
import com.sybevex.starkitchensink.util.FileUtil;
import com.sybevex.starkitchensink.util.HttpProtoHelper;
import com.sybevex.starkitchensink.util.HttpUtil;
import com.sybevex.starkitchensink.util.ImageUtil;
import com.sybevex.starkitchensink.util.PersistHelper;
import com.sybevex.starkitchensink.util.PublicUtil;
import com.sybevex.starkitchensink.util.ReadFileUtil;
import com.sybevex.starkitchensink.util.ValidateHelper;
import com.sybevex.starkitchensink.view.TosGallery;
import com.sybevex.starkitchensink.view.Utils;
import com.sybevex.starkitchensink.view.WheelView;
import com.sybevex.starkitchensink.vo.ImgInfo;
import com.sybevex.starkitchensink.vo.UserInfo;
import com.sybevex.starkitchensink.vo.UserSelectInfo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class UserMessageActivity extends BaseActivity
{
    /**
     * Avatar preview. It is looked up again and its listener set again in onActivityResult when a
     * crop result arrives.
     */
    private ImageView lv_img;
    // 手机屏幕宽度
    public static int          deviceWidth;
    /**
     * REQUEST_CODE_PICK has the same value as REQUEST_PICK, which startImagePick sends, so gallery
     * results land in the PICK case of onActivityResult.
     */
    public static final int REQUEST_CODE_PICK = 0;
    public static final int REQUEST_CODE_CAMERA = 1;
    public static final int REQUEST_CODE_CROP = 3;

    /**
     * Rows that open an editor when tapped. lv_name also gets the listener but has no case in the
     * switch.
     */
    private RelativeLayout lv_name, lv_pwd, lv_sex, lv_birth, lv_area,lv_sign;
    /**
     * The nickname is typed in place. The other fields are read-only texts filled by popups or by
     * the separate edit screen.
     */
    private EditText nameshow = null;
    private TextView sexshow, birthshow, areashow, signshow;
    /**
     * Static, so prepareData can read the area asset through it. It is set in setData and set to
     * null in onDestroy so the closed screen is not kept alive.
     */
    private static Context mContext = null;

    private TextView titletv, savebtn;
    private ImageButton backbtn;

    /**
     * Static so that the path of the photo the camera is writing survives an activity rebuilt
     * while the camera app runs. onActivityResult reads it for REQUEST_CODE_CAMERA.
     */
    private static File cerPath = null;
    private static String cerPathStr = null;
    /** 从相册选取图片的请求码 */
    private static final int REQUEST_PICK = 0;

    // 保存截图的文件路径
    private static final String FILE_SAVEPATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/starkitchensink1.0/";
    /**
     * Loaded by PersistHelper. initData turns null text fields into "" so that the unchanged-check
     * on save can compare them with the shown text.
     */
    private UserInfo userInfo;

    // 当前处理的图片信息
    private ImgInfo curImgInfo;

    /**
     * A new window is built on each row tap and the reference is overwritten each time.
     */
    public SelectPicPopupWindow menuWindow; // 自定义的弹出窗口

    /**
     * Indexed by zero-based month, the same as Calendar.MONTH. prepareDayData overrides February
     * to 28 or 29.
     */
    private static final int[] DAYS_PER_MONTH = new int[] { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 }; // 每个月的日期数（平年）
    /**
     * Two-digit labels for the month wheel, at index = zero-based month.
     */
    private static final String[] MONTH_NAME = new String[] { "01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12" }; // 月份名称
    private static final String[] SEX_NAME = new String[] { "男", "女" }; // 性别名称

    /**
     * Wheel contents. For years, months and days the mIndex of each entry holds the value itself
     * (year number, zero-based month, day number), and mListener passes that value on to the
     * setters.
     */
    public ArrayList<UserSelectInfo> mMonths = new ArrayList<UserSelectInfo>();
    public ArrayList<UserSelectInfo> mYears = new ArrayList<UserSelectInfo>();
    public ArrayList<UserSelectInfo> mDates = new ArrayList<UserSelectInfo>();
    public WheelView mDateWheel = null, mMonthWheel = null, mYearWheel = null;
    /**
     * mCurDate is a 1-based day, mCurMonth is zero-based and mCurYear is a full year. formatDate
     * joins them.
     */
    public int mCurDate = 0, mCurMonth = 0, mCurYear = 0;

    public ArrayList<UserSelectInfo> mSex = new ArrayList<UserSelectInfo>();
    public WheelView mSexWheel = null;
    /**
     * Index into SEX_NAME. It keeps its value between popups because prepareData(2) rebuilds the
     * list around it.
     */
    public int mCurSex = 0;

    /**
     * mCity maps a province id to its cities and mDistrict maps a city id to its districts. Each
     * list's position matches the mIndex of its entries.
     */
    public HashMap<String, ArrayList<UserSelectInfo>> mCity = new HashMap<String, ArrayList<UserSelectInfo>>();
    public ArrayList<UserSelectInfo> mProvince = new ArrayList<UserSelectInfo>();
    public HashMap<String, ArrayList<UserSelectInfo>> mDistrict = new HashMap<String, ArrayList<UserSelectInfo>>();
    public WheelView mProvinceWheel = null, mCityWheel = null, mDistrictWheel = null;
    /**
     * Start at 1, so the second entry of each list is the default; prepareData(4) resets them to 1
     * each time the area popup opens.
     */
    public int mCurProvince = 1, mCurCity = 1, mCurDistrict = 1;

    /**
     * Set to 1 by onPause. onResume then copies Constants.USER_SIGN into the signature view, which
     * is how text left there while the screen was away gets shown. onCreate sets it back to 0.
     */
    private int pauseStr = 0;

    /**
     * Snapshot of "now" taken by prepareData(3) and setYear. prepareMonthData and prepareDayData
     * read today's year, month and day from it, so it must be set before they run.
     */
    private Calendar calendar = null;

    /**
     * Running save tasks, cancelled in onDestroy.
     */
    private ArrayList<AsyncTask> taskList = null;

    /**
     * One listener serves every clickable view and dispatches on the view id.
     */
    View.OnClickListener myClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.backbtn:
                    finish();
                    break;
                case R.id.lv_img:

                    // The nickname field may have the keyboard open. It is hidden first so the
                    // avatar popup is not covered.
                    if (getCurrentFocus() != null)
                    {
                        ((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(
                                UserMessageActivity.this
                                .getCurrentFocus()
                                .getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    imageChooseDlgShow();
                    break;

                // The password is edited in UserEditDialogActivity, which gets the "pwd" tag.
                case R.id.lv_pwd:
                    Intent intent3 = new Intent();
                    intent3.putExtra("tag", "pwd");
                    intent3.setClass(UserMessageActivity.this, UserEditDialogActivity.class);
                    UserMessageActivity.this.startActivity(intent3);
                    break;
                case R.id.lv_sex:
                    // Tag 2 is the sex wheel. Each popup is shown at the bottom of the relativeRl
                    // view.
                    menuWindow = new SelectPicPopupWindow(2, UserMessageActivity.this);
                    // 显示窗口
                    menuWindow.showAtLocation((View) UserMessageActivity.this.findViewById(R.id.relativeRl), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
                    break;
                case R.id.lv_birth:
                    menuWindow = new SelectPicPopupWindow(3, UserMessageActivity.this);
                    // 显示窗口
                    menuWindow.showAtLocation((View) UserMessageActivity.this.findViewById(R.id.relativeRl), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
                    break;
                case R.id.lv_area:
                    menuWindow = new SelectPicPopupWindow(4, UserMessageActivity.this);
                    // 显示窗口
                    menuWindow.showAtLocation((View) UserMessageActivity.this.findViewById(R.id.relativeRl), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
                    break;
                case R.id.lv_sign:
                    // The current signature travels as "content" so the edit screen starts from
                    // it.
                    Intent intent4 = new Intent();
                    intent4.putExtra("tag", "sign");
                    intent4.putExtra("content", signshow.getText().toString());
                    intent4.setClass(UserMessageActivity.this, UserEditDialogActivity.class);
                    UserMessageActivity.this.startActivity(intent4);
                    break;
                case R.id.savebtn:
                    // Nothing happens when every trimmed text equals the stored value and
                    // curImgInfo is null. Opening the avatar chooser or restoring the screen sets
                    // curImgInfo, so after either the save always counts as a change.
                    if (nameshow.getText().toString().trim().equals(userInfo.getNickName()) && sexshow.getText().toString().trim().equals(userInfo.getSex())
                            && birthshow.getText().toString().trim().equals(userInfo.getBirthday()) && areashow.getText().toString().trim().equals(userInfo.getArea())
                            && signshow.getText().toString().trim().equals(userInfo.getSignatureText()) && curImgInfo == null) {

                    }
                    else {
                        // The nickname must be non-empty after trimming, or a toast asks for it.
                        if (nameshow.getText().toString().trim() != null && !nameshow.getText().toString().trim().equals("")) {
                            // Both the nickname and the signature must pass HttpUtil.ishaveface.
                            // If either fails, the noface toast is shown and nothing is sent.
                            if (HttpUtil.ishaveface(nameshow.getText().toString().trim())) {
                                if(HttpUtil.ishaveface(signshow.getText().toString().trim())){
                                    // As used here, the returned list holds the dialog at index 0,
                                    // the cancel button at 1 and the confirm button at 2.
                                    final List<Object> list = DialogUtil.showTwoButtonDialog(UserMessageActivity.this,
                                            R.string.usermessage_st10, R.string.cancle, R.string.sure);

                                    ((View) list.get(1)).setOnClickListener(new View.OnClickListener() {
                                        public void onClick(View arg0) {
                                            ((AlertDialog) list.get(0)).cancel();
                                        }
                                    });
                                    ((View) list.get(2)).setOnClickListener(new View.OnClickListener() {
                                        public void onClick(View arg0) {
                                            ((AlertDialog) list.get(0)).cancel();
                                            showProgress(R.string.loading_text2);

                                            // With a crop path set, the image is uploaded first
                                            // and AddUserImgTask starts ChangeUserTask on success.
                                            // Otherwise only the text fields are sent.
                                            if (curImgInfo != null && curImgInfo.getCropPath()!=null && !curImgInfo.getCropPath().equals("")) {
                                                AddUserImgTask addimg = new AddUserImgTask();
                                                addimg.execute(userInfo.getId(), curImgInfo.getCropPath());
                                                // Tasks are added so onDestroy can cancel them; none
                                                // is ever removed from the list.
                                                taskList.add(addimg);
                                            }
                                            else {
                                                ChangeUserTask changeuser = new ChangeUserTask();
                                                changeuser.execute();
                                                taskList.add(changeuser);
                                            }
                                        }
                                    });
                                }else{
                                    DialogUtil.showToast(UserMessageActivity.this, getString(R.string.noface));
                                }
                            } else {
                                DialogUtil.showToast(UserMessageActivity.this, getString(R.string.noface));
                            }
                        }
                        else {
                            DialogUtil.showToast(UserMessageActivity.this, "昵称不能为空");
                        }
                    }

                default:
                    break;
            }
        }
    };

    private ArrayList<String> selectedPicture = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usermessage);

        // Global ImageLoader setup: MD5-named disk cache files, at most 100 MB and 300 files, and
        // LIFO order so the most recently requested image loads first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
        .threadPriority(Thread.NORM_PRIORITY - 2)
        .denyCacheImageMultipleSizesInMemory()
        .diskCacheFileNameGenerator(new Md5FileNameGenerator())
        .diskCacheSize(100 * 1024 * 1024) // 100 Mb
        .diskCacheFileCount(300)
        .tasksProcessingOrder(QueueProcessingType.LIFO)
        .build();

        ImageLoader.getInstance().init(config);

        // The static camera path is reset on a fresh create, so a photo path from an earlier
        // instance is not reused. A screen rebuilt while the camera runs keeps it for the result.
        if (savedInstanceState == null) {
            cerPath = null;
            cerPathStr = null;
        }
        // setData must run before pauseStr is cleared so the views exist for the first onResume.
        setData();
        pauseStr = 0;
    }

    @Override
    protected void onResume(){
        super.onResume();
        // Only a resume that follows a pause refreshes the signature. A null USER_SIGN leaves the
        // view as it is.
        if(pauseStr == 1){
            pauseStr = 0;
            if(Constants.USER_SIGN!=null){
                signshow.setText(Constants.USER_SIGN);
            }
        }
    }

    public void setData() {
        deviceWidth = getResources().getDisplayMetrics().widthPixels;

        mContext = UserMessageActivity.this;

        // Every later comparison and request uses the id and fields of this stored user.
        userInfo = PersistHelper.readUserInfo(UserMessageActivity.this);

        // Views must be found before listeners are attached and before initData writes text into
        // them.
        initView();
        initListener();
        initData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        pauseStr = 1;
    }

    @Override
    protected void onDestroy() {
        // A save under way goes on while the screen is paused and shows its result; only a screen
        // that closes cancels it.
        if (taskList != null) {
            // cancel(true) also interrupts a task that is running. onPostExecute is then not
            // called, so its toast and finish do not happen.
            for (int i = 0; i < taskList.size(); i++) {
                taskList.get(i).cancel(true);
            }
        }
        mContext = null;
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int mOrientation = newConfig.orientation;
    }

    /** 界面移除前保存用户数据 */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The values go into static Constants fields, not into outState, so they last only while
        // the process lives.
        Constants.USER_NAME = nameshow.getText().toString().trim();
        Constants.userImgInfo = curImgInfo;
        Constants.USER_SEX = sexshow.getText().toString().trim();
        Constants.USER_BIRTH = birthshow.getText().toString().trim();
        Constants.USER_AREA = areashow.getText().toString().trim();
        Constants.USER_SIGN = signshow.getText().toString().trim();
    }

    /** 界面重新创建时恢复用户数据 */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // 意外销毁时恢复界面，回填用户输入数据
        if (null != savedInstanceState) {
            // A missing image info is replaced by an empty ImgInfo. That non-null value makes the
            // next save count as a change and take the text-only branch, because there is no crop
            // path.
            curImgInfo = Constants.userImgInfo;
            if (null != Constants.USER_NAME )
                nameshow.setText(Constants.USER_NAME);
            if (null != Constants.USER_SEX)
                sexshow.setText(Constants.USER_SEX);
            if (null != Constants.USER_BIRTH)
                birthshow.setText(Constants.USER_BIRTH);
            if (null != Constants.USER_AREA)
                areashow.setText(Constants.USER_AREA);
            if (null != Constants.USER_SIGN)
                signshow.setText(Constants.USER_SIGN);
            if (null == curImgInfo)
                curImgInfo = new ImgInfo();
        }
    }

    public void initView() {
        backbtn = (ImageButton) findViewById(R.id.backbtn);
        titletv = (TextView) findViewById(R.id.titletv);
        backbtn.setVisibility(View.VISIBLE);
        titletv.setText(R.string.usermessage_title);
        savebtn = (TextView) findViewById(R.id.savebtn);
        savebtn.setVisibility(View.VISIBLE);
        lv_name = (RelativeLayout) findViewById(R.id.lv_name);
        lv_pwd = (RelativeLayout) findViewById(R.id.lv_pwd);
        lv_sex = (RelativeLayout) findViewById(R.id.lv_sex);
        lv_birth = (RelativeLayout) findViewById(R.id.lv_birth);
        lv_area = (RelativeLayout) findViewById(R.id.lv_area);
        lv_sign = (RelativeLayout) findViewById(R.id.lv_sign);
        lv_img = (ImageView) findViewById(R.id.lv_img);
        nameshow = (EditText) findViewById(R.id.nameshow);
        sexshow = (TextView) findViewById(R.id.sexshow);
        birthshow = (TextView) findViewById(R.id.birthshow);
        areashow = (TextView) findViewById(R.id.areashow);
        signshow = (TextView) findViewById(R.id.signshow);
    }

    /**
     * Null fields are stored as "" while the views are filled from the same values, so an
     * untouched field compares equal on save.
     */
    public void initData() {
        if (userInfo.getNickName() == null) {
            userInfo.setNickName("");
        }
        else {
            nameshow.setText(userInfo.getNickName());
        }
        if (userInfo.getSex() == null) {
            userInfo.setSex("");
        }
        if (userInfo.getBirthday()== null) {
            userInfo.setBirthday("");
        }
        if (userInfo.getArea() == null) {
            userInfo.setArea("");
        }
        if (userInfo.getSignatureText() == null) {
            userInfo.setSignatureText("");
        }
        sexshow.setText(userInfo.getSex());
        birthshow.setText(userInfo.getBirthday());
        areashow.setText(userInfo.getArea());
        signshow.setText(userInfo.getSignatureText());
        // The task list is created here, so cancellation in onDestroy covers only tasks started
        // after initData.
        taskList = new ArrayList<AsyncTask>();

        // The avatar comes from the user's signatureFile value, which AddUserImgTask sets to the
        // MD5 of the uploaded image.
        HttpProtoHelper.loadImage(6, userInfo.getSignatureFile(), lv_img);
    }

    public void initListener() {
        backbtn.setOnClickListener(myClickListener);
        lv_img.setOnClickListener(myClickListener);
        lv_name.setOnClickListener(myClickListener);
        lv_pwd.setOnClickListener(myClickListener);
        lv_sex.setOnClickListener(myClickListener);
        lv_birth.setOnClickListener(myClickListener);
        lv_area.setOnClickListener(myClickListener);
        lv_sign.setOnClickListener(myClickListener);
        savebtn.setOnClickListener(myClickListener);
        nameshow.setOnClickListener(myClickListener);
    }

    // 修改头像
    public void imageChooseDlgShow() {
        // Each opening of the chooser starts with an empty ImgInfo and drops any earlier crop.
        curImgInfo = new ImgInfo();
        menuWindow = new SelectPicPopupWindow(1, UserMessageActivity.this);
        // 显示窗口
        menuWindow.showAtLocation((View) UserMessageActivity.this.findViewById(R.id.relativeRl), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
    }

    /**
     * 调用摄像头拍照
     */
    private void startActionCamera() {
        // The camera is offered only when external storage is mounted, because the photo is
        // written there.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED))
        {
            File savedir = new File(FILE_SAVEPATH);
            if (!savedir.exists()) {
                savedir.mkdirs();
            }
            // The name is precise only to the second, so two shots within one second get the same
            // file name.
            SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd-HH-mm-ss");
            Date curDate=new Date(System.currentTimeMillis());// 获取当前时间
            cerPathStr = "dcim/Camera/" + formatter.format(curDate);

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The file lies under the storage root at cerPathStr plus ".jpg". Passing it as
            // EXTRA_OUTPUT makes the camera write the full photo there, so the returned Intent is
            // not used.
            cerPath = new File(Environment.getExternalStorageDirectory() , cerPathStr + ".jpg");
            Uri uri = Uri.fromFile(cerPath);
            if (null == curImgInfo)
                curImgInfo = new ImgInfo();
            // The original path and URI are kept for this pick, next to the crop path added later.
            curImgInfo.setOrigPath(cerPath.getPath());
            curImgInfo.setOrigUri(Uri.fromFile(new File(curImgInfo
                    .getOrigPath())));
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(intent, REQUEST_CODE_CAMERA);
        }
        else
        {
            DialogUtil.showToast(this, "无法保存上传的头像，请检查SD卡是否挂载");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored, and curImgInfo keeps what it had.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_PICK:
                    // 调用本地图库图片选取操作
                    startActionCrop(data.getData(), 1, 1);
                    break;
                case REQUEST_CODE_CAMERA:
                    // 调用摄像头拍照后给予裁剪
                    startActionCrop(Uri.fromFile(cerPath), 1, 1);
                    break;
                case REQUEST_CODE_CROP:
                    // 图片裁剪完毕后，调用方法返回裁剪后的图片
                    lv_img = (ImageView) findViewById(R.id.lv_img);
                    lv_img.setOnClickListener(myClickListener);

                    // The crop path was chosen by getUploadTempFile when the crop Intent was
                    // built. The crop app has written its result there.
                    showPicOnImgView(lv_img, curImgInfo.getCropPath());
                    break;
            }
        }
    }

    /**
     * <p>
     * Title: startImagePick
     * </p>
     * 描述：从本地相册中选取图片
     */
    private void startImagePick() {
        // Opens the image picker over external MediaStore images. The result comes back with
        // REQUEST_PICK.
        Intent i = new Intent(Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(i, REQUEST_PICK);
    }

    private void startActionCrop(Uri data, int aspectX, int aspectY) {
        // Uses the camera app's crop action with a square 1:1 ratio, scaled output and JPEG
        // format.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(data, "image/*");
        // getUploadTempFile also stores the crop path in curImgInfo. When storage is not mounted
        // it returns null and shows a toast.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getUploadTempFile(data));
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        intent.putExtra("outputFormat", "JPEG");
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        startActivityForResult(intent, REQUEST_CODE_CROP);
    }

    /**
     * <p>
     * Description:生成裁剪后图片的保存路径，SD卡未挂载时返回null
     * </p>
     */
    private Uri getUploadTempFile(Uri uri) {
        // Makes the output folder and names the crop file after the source's extension and the
        // current time to the second.
        String storageState = Environment.getExternalStorageState();
        Uri cropUri = null;
        if (storageState.equals(Environment.MEDIA_MOUNTED))
        {
            File savedir = new File(FILE_SAVEPATH);
            if (!savedir.exists()) {
                savedir.mkdirs();
            }
            String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
            // The non-standard URI helper is tried first. If it yields an empty path, the standard
            // lookup through this activity is used.
            String thePath = ImageUtil.getAbsolutePathFromNoStandardUri(uri);
            // 如果是标准Uri
            if (ValidateHelper.isEmpty(thePath)) {
                thePath = ImageUtil.getAbsoluteImagePath(this, uri);
            }
            String ext = FileUtil.getFileFormat(thePath);
            // An empty extension falls back to "jpg". For example, a 14-digit timestamp T and no
            // extension give "sjw_crop_T.jpg" under FILE_SAVEPATH.
            ext = ValidateHelper.isEmpty(ext) ? "jpg" : ext;
            // 照片命名
            String cropFileName = "sjw_crop_" + timeStamp + "." + ext;
            if (null == curImgInfo)
                curImgInfo = new ImgInfo();
            curImgInfo.setCropPath(FILE_SAVEPATH + cropFileName);
            curImgInfo.setCropUri(Uri.fromFile(new File(curImgInfo
                    .getCropPath())));
            cropUri = curImgInfo.getCropUri();
        }
        else
        {
            DialogUtil.showToast(this, "无法保存上传的头像，请检查SD卡是否挂载");
        }
        return cropUri;
    }

    /**
     * Decodes the image at the view's height and sets the width from the picture's aspect ratio.
     * Example: height 120 and a 400x300 picture give width 120 * 400 / 300 = 160. The bitmap is
     * shown as a round image.
     */
    private void showPicOnImgView(ImageView iv, String path) {
        iv.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams para;
        para = iv.getLayoutParams();
        Bitmap pic = null;
        pic = ImageUtil.decodeSampledBitmap(path, 0, para.height);
        {
            int picHeight = pic.getHeight();
            int picWidth = pic.getWidth();
            para.width = (int) ((float) para.height * ((float) picWidth / picHeight));
            iv.setLayoutParams(para);
            iv.setImageBitmap(PublicUtil.toRoundCircle(pic));
        }
    }

    // 对应wheelview的各个改变时间点组成时间 年/月/日
    private String formatDate() {
        // The month gets 1 added because it is kept zero-based. Example: year 1990, month 4, day 7
        // give "1990/05/07".
        return String.format("%d/%02d/%02d", mCurYear, (mCurMonth + 1), mCurDate);
    }

    /**
     * Runs the avatar upload off the UI thread. It posts the cropped file with
     * HttpUtil.uploadZimg, takes the MD5 from the reply text and stores it as the user's
     * signatureFile through updateUserInfo.
     */
    private class AddUserImgTask extends AsyncTask<Object, Void, String> {
        private String resp;
        private String md5;
        private String userId;
        private UserInfo user;// 头像
        private String imgPath;
        private int errCode;

        @Override
        protected String doInBackground(Object... params) {
            // params[0] is the user id and params[1] is the crop path. The map below takes the id
            // from userInfo, which holds the same value.
            userId = (String) params[0];
            imgPath = (String) params[1];

            File imgFile = new File(imgPath);

            if (imgFile != null) {
                resp = HttpUtil.uploadZimg(imgFile);
            }

            if (resp != null) {
                // Success is found by looking for this phrase in the plain-text reply, not by
                // parsing it.
                if (resp.contains("Image upload successfully!")) {
                    int md5Index = resp.indexOf("MD5");
                    if (md5Index == -1) {
                        return null;
                    } else {
                        // The hash is read as the 32 characters that start 5 past the "MD5" label.
                        // If the label sits at index 10, the substring is 15 to 47.
                        md5 = resp.substring(md5Index + 4 + 1, md5Index + 4 + 1
                                + 32);
                        user = new UserInfo();
                        user.setId(userInfo.getId());
                        user.setSignatureFile(md5);
                        try {
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("id", user.getId());
                            map.put("changeName", "signatureFile");
                            map.put("signatureFile", user.getSignatureFile());

                            String result = HttpProtoHelper.updateUserInfo(map);
                            return result;
                        } catch (HttpProtoHelper.HttpException e) {
                            // The HTTP status is kept so onPostExecute can tell a missing user
                            // (404) from other failures.
                            errCode = e.getStatusCode();
                        }
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String success) {
            // Null covers every failed step: no reply, no success phrase, no MD5 label, or an HTTP
            // error.
            if (success == null) {
                if (errCode == 404) {
                    DialogUtil.showToast(UserMessageActivity.this, "该用户不存在");
                }
                else {
                    DialogUtil.showToast(UserMessageActivity.this, "上传失败");
                }
                dismissProgress();
            }
            else {
                try {
                    JSONObject json;
                    // The update reply is JSON whose "attributes" field is itself JSON. A
                    // non-empty "obj" in it means success and starts the text-field update.
                    json = new JSONObject(success);
                    JSONObject jsonatt = new JSONObject(
                            json.getString("attributes"));

                    if (jsonatt.getString("obj") != null && !jsonatt.getString("obj").equals("")) {
                        ChangeUserTask changeuser = new ChangeUserTask();
                        changeuser.execute();
                        taskList.add(changeuser);
                    } else {
                        // 失败
                        DialogUtil.showToast(UserMessageActivity.this, "上传图片失败");
                    }
                } catch (JSONException e) {
                    DialogUtil.showToast(UserMessageActivity.this, "上传图片失败");
                    e.printStackTrace();
                }
                // Progress is dismissed once the upload has ended, as in the null branch above.
                dismissProgress();
            }
        }
    }

    // 异步修改用户信息task Task
    @SuppressLint("NewApi")
    private class ChangeUserTask extends AsyncTask<Void, Void, String> {
        /**
         * Sends every text field at once. changeName lists the field names being updated, and
         * nickName goes as typed while the others are trimmed.
         */
        private int errStringId = R.string.http_err_default;
        private String resutlStr = "";
        private String urlstr = "";

        @Override
        protected String doInBackground(Void... params) {
            String result = null;
            try {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("id", userInfo.getId());
                map.put("nickName", nameshow.getText().toString());
                map.put("sex", sexshow.getText().toString().trim());
                map.put("birthday", birthshow.getText().toString().trim());
                map.put("area", areashow.getText().toString().trim());
                map.put("signatureText", signshow.getText().toString().trim());
                map.put("changeName", "nickName,sex,birthday,area,signatureText");

                result = HttpProtoHelper.updateUserInfo(map);

            }
            catch (Exception e) {
                // Any failure becomes null, and onPostExecute then shows the default HTTP error
                // text.
                result = null;
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            if (result == null)
            {
                DialogUtil.showToast(UserMessageActivity.this,
                        getString(errStringId));
                dismissProgress();
            }
            else
            {
                try {
                    JSONObject json = new JSONObject(result);
                    JSONObject jsonatt = new JSONObject(
                            json.getString("attributes"));
                    // Success shows a toast and closes the screen after DialogUtil.stayTime, so
                    // the toast is seen first.
                    if (jsonatt.getString("obj") != null && !jsonatt.getString("obj").equals("")) {
                        // 提示成功后延时关闭界面
                        DialogUtil.showToast(UserMessageActivity.this,
                                getString(R.string.editsuccess));
                        Handler h = new Handler();
                        h.postDelayed(new Runnable() {
                            public void run() {
                                UserMessageActivity.this.finish();
                            }
                        }, DialogUtil.stayTime);
                    }
                    else {
                        // 弹出提示语句
                        DialogUtil.showToast(UserMessageActivity.this, result);
                    }
                }
                catch (JSONException e) {
                    // A reply that is not JSON is only logged. Progress is still dismissed below.
                    e.printStackTrace();
                }
                dismissProgress();
            }
        }
    }

    // 自定义的弹出框类
    public class SelectPicPopupWindow extends PopupWindow {

        private Button camerabtn, albumbtn, cancelbtn;
        private LinearLayout select_layout;
        private LinearLayout image_layout;
        private View mMenuView;

        private int tag = 0;

        public SelectPicPopupWindow(int xtag, Context context) {
            super(context);

            tag = xtag;

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (tag == 1) {
                mMenuView = inflater.inflate(R.layout.activity_uploadmenu_dialog,
                        null);

                image_layout = (LinearLayout) mMenuView
                        .findViewById(R.id.image_layout);
                select_layout = (LinearLayout) mMenuView
                        .findViewById(R.id.select_layout);
                camerabtn = (Button) mMenuView.findViewById(R.id.camerabtn);
                albumbtn = (Button) mMenuView.findViewById(R.id.albumbtn);
                cancelbtn = (Button) mMenuView.findViewById(R.id.cancelbtn);

                // Of this layout's two sections, only the choice buttons are shown.
                image_layout.setVisibility(View.GONE);
                select_layout.setVisibility(View.VISIBLE);

                // 取消按钮
                cancelbtn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // 销毁弹出框
                        dismiss();
                    }
                });

                // 照相按钮
                camerabtn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // The camera or gallery opens before the popup closes. Its result comes
                        // back to onActivityResult.
                        startActionCamera();
                        dismiss();
                    }
                });

                // 从相册中选择
                albumbtn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        startImagePick();
                        dismiss();
                    }
                });
            }
            else if (tag == 2)
            {
                mMenuView = inflater.inflate(R.layout.activity_usereditdialog_sex,
                        null);
                // 滚轮控件初始化
                mSexWheel = (WheelView) mMenuView
                        .findViewById(R.id.wheel_sex);
                mSexWheel.setOnEndFlingListener(mListener);
                mSexWheel.setSoundEffectsEnabled(true);

                // The adapter must be set before prepareData, which casts getAdapter to
                // WheelTextAdapter and fills it.
                mSexWheel.setAdapter(new WheelTextAdapter(context));
                prepareData(tag);

                mMenuView.findViewById(R.id.btn_cancle).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        dismiss();
                    }
                });
                mMenuView.findViewById(R.id.btn_sure).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        dismiss();
                        // Uses mCurSex as left by the fling listener. Without a fling, the
                        // previous index is kept, 0 at first, so the first name is used.
                        sexshow.setText(mSex.get(mCurSex).mText);
                    }
                });
            }
            else if (tag == 3)
            {
                // Each opening rebuilds the wheels at today's date through prepareData(3).
                mMenuView = inflater.inflate(R.layout.activity_usereditdialog_date,
                        null);
                // 滚轮控件初始化
                mDateWheel = (WheelView) mMenuView
                        .findViewById(R.id.wheel_date);
                mMonthWheel = (WheelView) mMenuView
                        .findViewById(R.id.wheel_month);
                mYearWheel = (WheelView) mMenuView
                        .findViewById(R.id.wheel_year);
                mDateWheel.setOnEndFlingListener(mListener);
                mMonthWheel.setOnEndFlingListener(mListener);
                mYearWheel.setOnEndFlingListener(mListener);

                mDateWheel.setSoundEffectsEnabled(true);
                mMonthWheel.setSoundEffectsEnabled(true);
                mYearWheel.setSoundEffectsEnabled(true);

                mDateWheel.setAdapter(new WheelTextAdapter(context));
                mMonthWheel.setAdapter(new WheelTextAdapter(context));
                mYearWheel.setAdapter(new WheelTextAdapter(context));
                prepareData(tag);

                mMenuView.findViewById(R.id.btn_cancle).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        dismiss();
                    }
                });
                mMenuView.findViewById(R.id.btn_sure).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        dismiss();
                        // Writes the date picked on the wheels as year/month/day.
                        birthshow.setText(formatDate());
                    }
                });
            }
            else if (tag == 4)
            {
                mMenuView = inflater.inflate(R.layout.activity_usereditdialog_area,
                        null);
                // 滚轮控件初始化
                mProvinceWheel = (WheelView) mMenuView
                        .findViewById(R.id.wheel_province);
                mCityWheel = (WheelView) mMenuView
                        .findViewById(R.id.wheel_city);
                mDistrictWheel = (WheelView) mMenuView
                        .findViewById(R.id.wheel_district);
                mProvinceWheel.setOnEndFlingListener(mListener);
                mCityWheel.setOnEndFlingListener(mListener);
                mDistrictWheel.setOnEndFlingListener(mListener);

                mProvinceWheel.setSoundEffectsEnabled(true);
                mCityWheel.setSoundEffectsEnabled(true);
                mDistrictWheel.setSoundEffectsEnabled(true);

                mProvinceWheel.setAdapter(new WheelTextAdapter(context));
                mCityWheel.setAdapter(new WheelTextAdapter(context));
                mDistrictWheel.setAdapter(new WheelTextAdapter(context));
                prepareData(tag);

                mMenuView.findViewById(R.id.btn_cancle).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        dismiss();
                    }
                });
                mMenuView.findViewById(R.id.btn_sure).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        dismiss();
                        // Names come from the current indexes, following province id to city list
                        // and city id to district list.
                        String provice = mProvince.get(mCurProvince).mText;
                        String city = mCity.get(
                                mProvince.get(mCurProvince).getmId()).get(mCurCity).getmText();
                        String district = mDistrict.get(
                                mCity.get(mProvince.get(mCurProvince).getmId()).get(mCurCity).getmId()).get(mCurDistrict).getmText();

                        // City or district entries that are only these placeholder names are
                        // dropped. For example, province P, a placeholder city and district D give
                        // "PD".
                        if (city.equals("市辖区") || city.equals("市") || city.equals("县")) {
                            city = "";
                        }

                        if (district.equals("市") || district.equals("县") || district.equals("市辖区")) {
                            district = "";
                        }

                        String area = provice + city + district;
                        areashow.setText(area);
                    }
                });
            }

            // 设置SelectPicPopupWindow的View
            this.setContentView(mMenuView);
            // 设置SelectPicPopupWindow弹出窗体的宽和高
            if (Build.VERSION.SDK_INT > 10) {
                this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
                this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            }

            if (Build.VERSION.SDK_INT >= 14) {
                // From SDK 14 the activity's navigation bar is hidden while popups are built.
                UserMessageActivity.this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
            // 设置SelectPicPopupWindow弹出窗体可点击
            this.setFocusable(true);

            // 实例化一个ColorDrawable颜色为半透明
            ColorDrawable dw = new ColorDrawable(0xb0000000);
            // 设置SelectPicPopupWindow弹出窗体的背景
            this.setBackgroundDrawable(dw);
            // mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
            mMenuView.setOnTouchListener(new View.OnTouchListener() {

                public boolean onTouch(View v, MotionEvent event) {

                    int height = mMenuView.findViewById(R.id.select_layout).getTop();
                    int y = (int) event.getY();
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (y < height) {
                            dismiss();
                        }
                    }
                    // Returns true, so every touch on the popup's own view is consumed here.
                    return true;
                }
            });

        }

    }

    /**
     * Refills the wheels for the given popup tag and sets their starting positions. Tag 2 keeps
     * mCurSex, tag 3 resets to today and tag 4 reloads the area data with indexes of 1.
     */
    private void prepareData(int tag) {
        if(tag == 2){
            mSex = new ArrayList<UserSelectInfo>();
            for (int i = 0; i < SEX_NAME.length; i++) {
                UserSelectInfo selectInfo = new UserSelectInfo();
                // The arguments are id "0", index, label and whether the entry is the current one.
                selectInfo.setValue("0", i, SEX_NAME[i], (i == mCurSex));
                mSex.add(selectInfo);
            }
            ((WheelTextAdapter) mSexWheel.getAdapter()).setData(mSex);
            mSexWheel.setSelection(mCurSex);
        }
        else if (tag == 3) {
            mMonths = new ArrayList<UserSelectInfo>();
            mYears = new ArrayList<UserSelectInfo>();
            mDates = new ArrayList<UserSelectInfo>();
            // A fresh "now", read again by prepareMonthData and prepareDayData.
            calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);

            // Years run from 1940 through the current year. The wheel position is year - 1940, so
            // 1990 is position 50.
            int startYear = 1940;
            int endYear = year;
            mCurDate = day;
            mCurMonth = month;
            mCurYear = year;
            // 初始化年、月、日，默认为当前时间
            for (int i = startYear; i <= endYear; i++) {
                UserSelectInfo selectInfo = new UserSelectInfo();
                selectInfo.setValue("0", i, String.valueOf(i), i == year);
                mYears.add(selectInfo);
            }

            ((WheelTextAdapter) mYearWheel.getAdapter()).setData(mYears);

            // Months are built first, because prepareDayData reads mCurYear and mCurMonth, which
            // were just set to today.
            prepareMonthData();
            prepareDayData(year, month, day);
            mMonthWheel.setSelection(month);
            mYearWheel.setSelection(year - startYear);
            // Days are 1-based while positions are 0-based, so day 1 sits at position 0.
            mDateWheel.setSelection(day - 1);
        }
        else if (tag == 4) {
            // 初始化和获取数据
            mCity = new HashMap<String, ArrayList<UserSelectInfo>>();
            mProvince = new ArrayList<UserSelectInfo>();
            mDistrict = new HashMap<String, ArrayList<UserSelectInfo>>();
            mCurProvince = 1;
            mCurCity = 1;
            mCurDistrict = 1;

            // 对JSON文件的读取与解析
            JSONParser parser = new JSONParser();
            // The asset is read through the static mContext set in setData.
            String str = ReadFileUtil.readAssets(mContext, "area.json");
            // area0 is a flat id-to-name object. area1 and area2 map a parent id to arrays of
            // [name, id] pairs.
            mProvince = parser.getJSONParserResult(str, "area0"); // 省/直辖市
            mCity = parser.getJSONParserResultArray(str, "area1"); // 市
            mDistrict = parser.getJSONParserResultArray(str, "area2"); // 区/县

            ((WheelTextAdapter) mProvinceWheel.getAdapter()).setData(mProvince);
            ((WheelTextAdapter) mCityWheel.getAdapter()).setData(mCity.get(mProvince.get(1).getmId()));
            ((WheelTextAdapter) mDistrictWheel.getAdapter()).setData(mDistrict.get(mCity.get(mProvince.get(1).getmId()).get(1).getmId()));

            mProvinceWheel.setSelection(1);
            mCityWheel.setSelection(1);
            mDistrictWheel.setSelection(1);
        }
    }

    /**
     * When a wheel stops, the entry at its position is looked up, and its mIndex goes to the
     * setter for that wheel. For years that is the year number; for the area wheels it is the
     * position.
     */
    private TosGallery.OnEndFlingListener mListener = new TosGallery.OnEndFlingListener() {

        @Override
        public void onEndFling(TosGallery v) {
            int pos = v.getSelectedItemPosition();

            if (v == mDateWheel) {
                UserSelectInfo info = mDates.get(pos);
                setDate(info.getmIndex());
            }
            else if (v == mMonthWheel) {
                UserSelectInfo info = mMonths.get(pos);
                setMonth(info.getmIndex());
            }
            else if (v == mYearWheel) {
                UserSelectInfo info = mYears.get(pos);
                setYear(info.getmIndex());
            }
            else if (v == mSexWheel) {
                UserSelectInfo info = mSex.get(pos);
                setSex(info.getmIndex());
            }
            else if (v == mProvinceWheel) {
                UserSelectInfo info = mProvince.get(pos);
                setProvince(info.getmIndex());
            }
            else if (v == mCityWheel) {
                // The city is looked up under the province id at mCurProvince, so setProvince must
                // have run first for a new province.
                if (mCity.get(mProvince.get(mCurProvince).getmId()).get(pos) != null) {
                    UserSelectInfo info = mCity.get(mProvince.get(mCurProvince).getmId()).get(pos);
                    setCity(info.getmIndex());
                }
            }
            else if (v == mDistrictWheel) {
                // The district is looked up under the city at mCurCity within the current
                // province.
                if (mDistrict.get(mCity.get(mProvince.get(mCurProvince).getmId()).get(mCurCity).getmId()).get(pos) != null) {
                    UserSelectInfo info = mDistrict.get(mCity.get(mProvince.get(mCurProvince).getmId()).get(mCurCity).getmId()).get(pos);
                    setDistrict(info.getmIndex());
                }
            }
        };
    };

    /**
     * Builds centred black text views for the wheels from UserSelectInfo lists. The wheel uses
     * positions only, so getItem and getItemId return fixed values.
     */
    protected class WheelTextAdapter extends BaseAdapter {
        ArrayList<UserSelectInfo> mData = null;
        /**
         * -1 is the MATCH_PARENT value, so rows fill the wheel's width. The height of 50 is passed
         * through Utils.pixelToDp.
         */
        int mWidth = -1;
        int mHeight = 50;
        Context mContext = null;

        public WheelTextAdapter(Context context) {
            mContext = context;
            mHeight = (int) Utils.pixelToDp(mContext, mHeight);
        }

        public void setData(ArrayList<UserSelectInfo> data) {
            mData = data;
            notifyDataSetChanged();
        }

        public void setItemSize(int width, int height) {
            mWidth = width;
            mHeight = (int) Utils.pixelToDp(mContext, height);
        }

        @Override
        public int getCount() {
            return mData != null ? mData.size() : 0;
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
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView = null;

            // A TextView is styled only when none is recycled. Text and color are set on every
            // call, so a recycled view shows the new entry.
            if (convertView == null) {
                convertView = new TextView(mContext);
                convertView.setLayoutParams(new TosGallery.LayoutParams(mWidth, mHeight));
                textView = (TextView) convertView;
                textView.setGravity(Gravity.CENTER);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                textView.setTextColor(Color.BLACK);

            }

            if (textView == null) {
                textView = (TextView) convertView;
            }

            UserSelectInfo info = mData.get(position);

            textView.setText(info.mText);
            // The color from UserSelectInfo replaces the black set above.
            textView.setTextColor(info.mColor);

            return convertView;
        }
    }

    private boolean isLeapYear(int year) {
        // Gregorian rule: 1996 and 2000 are leap years, while 1900 is not, because it divides by
        // 100 but not by 400.
        return ((year % 4 == 0 && year % 100 != 0) || (year % 400 == 0));
    }

    private void setDate(int date) {
        if (date != mCurDate) {
            mCurDate = date;
        }
    }

    /**
     * A new year rebuilds the month list and the day list. The day list's current-item mark uses
     * today's day of month, not mCurDate.
     */
    private void setYear(int year) {
        if (year != mCurYear) {
            mCurYear = year;
            calendar = Calendar.getInstance();
            int date = calendar.get(Calendar.DAY_OF_MONTH);
            prepareMonthData();
            prepareDayData(mCurYear, mCurMonth, date);
        }
    }

    public void setSex(int sex)
    {
        if (sex != mCurSex) {
            mCurSex = sex;
        }
    }

    /**
     * Called from mListener with the province wheel position.
     */
    public void setProvince(int province) {
        if (province != mCurProvince) {
            mCurProvince = province;
            // The city index and wheel go back to the first city of the new province, and the
            // district list is reloaded from that city. mCurDistrict keeps its earlier value.
            mCurCity = 0;
            ((WheelTextAdapter) mCityWheel.getAdapter()).setData(mCity.get(mProvince.get(mCurProvince).getmId()));
            ((WheelTextAdapter) mDistrictWheel.getAdapter()).setData(mDistrict.get(mCity.get(mProvince.get(mCurProvince).getmId()).get(mCurCity).getmId()));
            mCityWheel.setSelection(0);
        }
    }

    /**
     * Reloads the districts of the newly picked city. mCurDistrict keeps its value.
     */
    public void setCity(int city) {
        if (city != mCurCity) {
            mCurCity = city;
            ((WheelTextAdapter) mDistrictWheel.getAdapter()).setData(mDistrict.get(mCity.get(mProvince.get(mCurProvince).getmId()).get(mCurCity).getmId()));
        }
    }

    public void setDistrict(int district) {
        if (district != mCurDistrict) {
            mCurDistrict = district;
        }
    }

    /**
     * Rebuilds the days for the new month in mCurYear, marking today's day of month as current.
     */
    private void setMonth(int month) {
        if (month != mCurMonth) {
            mCurMonth = month;
            int date = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
            prepareDayData(mCurYear, month, date);
        }
    }

    /**
     * For the current year, only months up to today's month are listed: if Calendar.MONTH is 4,
     * there are five entries, 01 to 05. Other years list all twelve. calendar must already be set.
     */
    public void prepareMonthData() {
        mMonths.clear();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        for (int i = 0; i < MONTH_NAME.length; i++) {
            if (year == mCurYear) {
                if (i < (month + 1)) {
                    UserSelectInfo selectInfo = new UserSelectInfo();
                    selectInfo.setValue("0", i, MONTH_NAME[i], (i == month));
                    mMonths.add(selectInfo);
                }
            }
            else {
                UserSelectInfo selectInfo = new UserSelectInfo();
                selectInfo.setValue("0", i, MONTH_NAME[i], (i == month));
                mMonths.add(selectInfo);
            }

        }
        ((WheelTextAdapter) mMonthWheel.getAdapter()).setData(mMonths);
    }

    /**
     * The day count comes from DAYS_PER_MONTH, with February set to 29 or 28 by isLeapYear(year).
     */
    private void prepareDayData(int year, int month, int curDate) {
        int toyear = calendar.get(Calendar.YEAR);
        int tomonth = calendar.get(Calendar.MONTH);
        int today = calendar.get(Calendar.DAY_OF_MONTH);
        mDates.clear();
        int days = DAYS_PER_MONTH[month];
        if (1 == month) {
            if (isLeapYear(year)) {
                days = 29;
            }
            else {
                days = 28;
            }
        }
        for (int i = 1; i <= days; i++) {
            // When mCurYear and mCurMonth are today's, days stop at today: if today is the 17th, 1
            // to 17 are listed.
            if (toyear == mCurYear && (tomonth == mCurMonth)) {
                if (i < (today + 1)) {
                    UserSelectInfo selectInfo = new UserSelectInfo();
                    selectInfo.setValue("0", i, String.valueOf(i), (i == curDate));
                    mDates.add(selectInfo);
                }
            }
            else {
                UserSelectInfo selectInfo = new UserSelectInfo();
                selectInfo.setValue("0", i, String.valueOf(i), (i == curDate));
                mDates.add(selectInfo);
            }
        }
        ((WheelTextAdapter) mDateWheel.getAdapter()).setData(mDates);
    }

    /**
     * Reads the area JSON with Gson, once as a flat list and once as lists grouped by parent id.
     */
    public static class JSONParser {
        public ArrayList<String> province_list_code = new ArrayList<String>();
        public ArrayList<String> city_list_code = new ArrayList<String>();

        public ArrayList<UserSelectInfo> getJSONParserResult(String JSONString, String key) {
            ArrayList<UserSelectInfo> list = new ArrayList<UserSelectInfo>();

            JsonParser parser = new JsonParser();
            // The whole string is parsed again on each call, and only the object under key is
            // used.
            JsonObject object = parser.parse(JSONString).getAsJsonObject().getAsJsonObject(key);
            Set<Entry<String, JsonElement>> result = object.entrySet();
            Iterator<Entry<String, JsonElement>> iterator = result.iterator();
            int i = 0;
            while (iterator.hasNext()) {
                Entry<String, JsonElement> entry = (Entry<String, JsonElement>) iterator.next();
                UserSelectInfo selectInfo = new UserSelectInfo();
                // Each key becomes the entry id and each value its label. The index follows the
                // JSON object's entry order, and the first entry is marked.
                selectInfo.setValue(entry.getKey(), i, entry.getValue().getAsString(), i == 0);
                province_list_code.add(entry.getKey());
                list.add(selectInfo);
                i++;
            }
            // Prints how many keys have been collected so far. The list is never cleared, so it
            // grows across calls on the same parser.
            System.out.println(province_list_code.size());

            return list;
        }

        public HashMap<String, ArrayList<UserSelectInfo>> getJSONParserResultArray(String JSONString, String key) {
            HashMap<String, ArrayList<UserSelectInfo>> hashMap = new HashMap<String, ArrayList<UserSelectInfo>>();

            JsonParser parser = new JsonParser();
            JsonObject object = parser.parse(JSONString).getAsJsonObject().getAsJsonObject(key);
            Set<Entry<String, JsonElement>> result = object.entrySet();
            Iterator<Entry<String, JsonElement>> iterator = result.iterator();
            while (iterator.hasNext()) {
                Entry<String, JsonElement> entry = iterator.next();
                ArrayList<UserSelectInfo> list = new ArrayList<UserSelectInfo>();

                // Each value is an array of [name, id] pairs: element 0 becomes the label and
                // element 1 the id, which is also the key of the next level.
                JsonArray array = entry.getValue().getAsJsonArray();
                for (int i = 0; i < array.size(); i++) {
                    // Collects child ids from every group into one list on this parser.
                    city_list_code.add(array.get(i).getAsJsonArray().get(1).getAsString());
                    UserSelectInfo selectInfo = new UserSelectInfo();
                    selectInfo.setValue(array.get(i).getAsJsonArray().get(1).getAsString(), i, array.get(i).getAsJsonArray().get(0).getAsString(), i == 0);
                    list.add(selectInfo);
                }
                // 把取出的数据按key放到map中
                hashMap.put(entry.getKey(), list);
            }

            return hashMap;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean out = false;
        // The first press of back closes the screen directly. Repeats and other keys go to the
        // superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
        {
            finish();
            out = true;
        }
        else
        {
            out = super.onKeyDown(keyCode, event);
        }
        return out;
    }
}
