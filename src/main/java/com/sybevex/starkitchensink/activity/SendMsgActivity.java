package com.sybevex.starkitchensink.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sybevex.starkitchensink.R;
import com.sybevex.starkitchensink.activity.base.BaseActivity;
import com.sybevex.starkitchensink.util.Constants;
import com.sybevex.starkitchensink.util.DialogUtil;
import com.sybevex.starkitchensink.util.PersistHelper;
import com.sybevex.starkitchensink.vo.UserInfo;
import com.sybevex.starkitchensink.volley.BaseResp;
import com.sybevex.starkitchensink.volley.VolleyFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * Lets the signed-in user write a message to a recipient whose id comes in the
 * EXTRA_MSG_SEND_TARGET extra, and posts it to the chat endpoint. onCreate loads the saved user
 * and the target, and initView wires the cancel and send title-bar items. sendMsg checks the text,
 * sends target, sender id and content through VolleyFactory, and closes the screen after a
 * successful reply.
 */
public class SendMsgActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra key for the recipient id, sent as cTo.
     */
    public static final String EXTRA_MSG_SEND_TARGET = "extra_target";

    private TextView mTitleTv, mCancleTv, mSendTv;
    private EditText mSendMsgEt;
    private String mSendTarget;

    /**
     * Read once in onCreate; its id is sent as cFrom.
     */
    private UserInfo userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_msg_send_layout);
        userInfo = PersistHelper.readUserInfo(this);
        mSendTarget = getIntent().getStringExtra(EXTRA_MSG_SEND_TARGET);
        initView();
    }

    private void initView() {
        mCancleTv = (TextView) findViewById(R.id.lefttv);
        mTitleTv = (TextView) findViewById(R.id.titletv);
        mSendTv = (TextView) findViewById(R.id.righttv);
        mSendMsgEt = (EditText) findViewById(R.id.et_send_msg);

        mTitleTv.setText(R.string.addeatstr16);
        mCancleTv.setVisibility(View.VISIBLE);
        mSendTv.setVisibility(View.VISIBLE);
        mSendTv.setText(R.string.comment_send);

        mCancleTv.setOnClickListener(this);
        mSendTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.lefttv:
                finish();
                break;
            case R.id.righttv:
                sendMsg();
                break;
            default:break;
        }
    }

    private void sendMsg() {
        String content = mSendMsgEt.getText().toString();
        // Text made only of whitespace is rejected, but accepted text is sent as typed, without
        // trimming.
        if (TextUtils.isEmpty(content.trim())) {
            DialogUtil.showToast(this, getString(R.string.send_msg_null));
        } else {
            Map<String, String> mParams = new HashMap<String, String>();
            mParams.put("cTo", mSendTarget);
            mParams.put("cFrom", userInfo.getId());
            mParams.put("cContent", content);

            // Both failure callbacks are empty, so after a failure the screen stays open with the
            // text kept and no message from this code.
            VolleyFactory.instance().post(this, Constants.URL_CHAT_ADD, mParams, BaseResp.class,
                    new VolleyFactory.BaseRequest<BaseResp>() {
                        @Override
                        public void requestFailed() {}

                        @Override
                        public void requestSucceed(BaseResp object) {
                            Toast.makeText(SendMsgActivity.this, getString(R.string.send_success), Toast.LENGTH_SHORT).show();
                            // The screen closes only after a successful reply.
                            finish();
                        }

                        @Override
                        public void requestFailed(int resultCode) {}
                    }, true);
        }
    }
}
