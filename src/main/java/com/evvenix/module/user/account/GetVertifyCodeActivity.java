/*
 * Runs a two-step SMS flow: the send button requests a code (request id 100) and starts a
 * 60-second countdown that locks the button, and the next button submits the phone and typed code
 * (request id 101). Both requests go through FindPwdDao, which reports back to this activity's
 * onSuccess. The "from" extra picks between the password-reset APIs and the bind-phone APIs. A
 * verified code either stores the phone and finishes (bind) or opens ResetPwdActivity and passes
 * its OK result back up (reset).
 */
package com.evvenix.module.user.account;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evvenix.base.AppContext;
import com.evvenix.bean.BaseBean;
import com.evvenix.module.user.SmsObserver;
import com.evvenix.module.user.R;
import com.evvenix.module.user.account.widget.CountDownHelper;
import com.evvenix.module.user.bean.BooleanBean;
import com.evvenix.module.user.dao.FindPwdDao;
import com.evvenix.support.component.util.ActivityLauncher;
import com.evvenix.support.component.util.BroadcastActions;
import com.evvenix.support.component.util.StringUtil;
import com.evvenix.support.component.util.ToastUtil;
import com.evvenix.support.component.volley.ResponseListener;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.ui.BaseActivity;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Requests and verifies an SMS code, either to reset the password or to bind a phone number.
 */
public class GetVertifyCodeActivity extends BaseActivity implements
        ResponseListener {
    /**
     * Used as the request tag that onDestroy cancels; only the send-code request is queued with
     * it.
     */
    public static String TAG = GetVertifyCodeActivity.class.getSimpleName();
    private SmsObserver smsObserver;
    private TextView sendMsgButton;
    private TextView nextButton;
    private CountDownHelper countDownHelper;
    private EditText phoneEdit;
    private EditText codeEdit;
    /**
     * Re-read from the edit text on every click, so Next submits whatever number is typed then,
     * not necessarily the one the code was sent to.
     */
    private String phone;
    private FindPwdDao findPwdDao;
    private String vertifyCode;
    public final static int REQUEST_SEND_CODE = 1001;
    public final static int REQUEST_RESET_PWD = 1002;
    /**
     * Stays null when the intent has no extras, which selects the reset-password flow.
     */
    private String from;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.forget_pwd));
        setContentView(R.layout.activity_findpwd);
        setActionBar();
        // The observer reports to smsHandler, which only logs, so nothing is filled in from
        // incoming SMS here.
        smsObserver = new SmsObserver(this, smsHandler);
        findPwdDao = new FindPwdDao(this);
        findPwdDao.setListener(this);
        if(getIntent() != null && getIntent().getExtras() != null) {
            from = getIntent().getExtras().getString("from");
        }
        // Registered with descendant notification on; it must stay paired with the unregister in
        // onDestroy, or the observer outlives the activity.
        getContentResolver().registerContentObserver(SmsObserver.CONTENT_URI,
                true, smsObserver);
        initViews();
    }

    private void initViews() {
        phoneEdit = findViewById(R.id.phone_num);
        // Prefills the field, and the phone field, from the stored number when one exists.
        if (!TextUtils.isEmpty(StringUtil.getPhoneNumber(this))) {
            phoneEdit.setText(StringUtil.getPhoneNumber(this));
            phone = StringUtil.getPhoneNumber(this);
        }
        codeEdit = findViewById(R.id.vertifi_code);
        nextButton = findViewById(R.id.next);
        // Any non-empty "from" switches the label and title, while the API choice in
        // sendVertifyCode and submitVertifyCode needs exactly "bind".
        if(!TextUtils.isEmpty(from)) {
            nextButton.setText(getString(R.string.bind));
            setTitle(getString(R.string.bind_phone));
        }
        sendMsgButton = findViewById(R.id.send_msg);
        // Counts down 60000 ms with 1000 ms ticks; onSuccess cancels it when the send fails so the
        // button is usable again.
        countDownHelper = CountDownHelper.getInstance(60000, 1000);
        countDownHelper.setTickCallback(new CountDownHelper.CountDownListener() {
            @Override
            public void onFinished() {
                sendMsgButton.setText(getString(R.string.get_vertify_code));
                sendMsgButton.setClickable(true);
                sendMsgButton.setBackgroundResource(R.drawable.btn_common_selector);
            }

            @Override
            public void onTick2(long millisUntilFinished) {
                sendMsgButton.setClickable(false);
                // Whole seconds left by integer division, e.g. 42999 ms gives 42 and the label
                // "(<resend text>42s)".
                sendMsgButton.setText("(" + getString(R.string.resend_code) + millisUntilFinished / 1000 + "s)");
                sendMsgButton.setBackgroundResource(R.drawable.btn_gray_d);
            }
        });
        sendMsgButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                phone = phoneEdit.getText().toString();
                // The countdown starts as soon as the request is queued, not when it succeeds, so
                // a fast double tap cannot send twice.
                if (StringUtil.isPhoneNumber(phone)) {
                    sendVertifyCode(phone);
                    countDownHelper.start();
                } else {
                    ToastUtil.showToast(getApplicationContext(),
                            getString(R.string.phone_error));
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                phone = phoneEdit.getText().toString();
                // Only the phone is checked here; an empty code is rejected inside
                // submitVertifyCode.
                if (StringUtil.isPhoneNumber(phone)) {
                    submitVertifyCode();
                } else {
                    ToastUtil.showToast(getApplicationContext(),
                            getString(R.string.phone_error));
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }

    /**
     * Anonymous Handler bound to the main looper via the default constructor; its messages only
     * produce a log line.
     */
    public Handler smsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            System.out.println("smsHandler 执行了.....");
        }
    };

    @Override
    public void onDestroy() {
        // Hides the keyboard, unregisters the SMS observer and cancels the tagged request before
        // the base class tears down.
        BroadcastActions.hideSoftInput(this, codeEdit);
        getContentResolver().unregisterContentObserver(smsObserver);
        findPwdDao.cancelNetWorkRequest(TAG);
        super.onDestroy();
    }

    /**
     * Request id 100 routes the response to the matching case in onSuccess.
     */
    private void sendVertifyCode(String phone) {
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("params[phone]", phone);
        if(from != null && from.equals("bind")) {
            paramsMap.put("api", "user.getbindphonecode");
        } else {
            paramsMap.put("api", "user.findmypsw");
        }
        findPwdDao.getVertifyCode(100, paramsMap, TAG);
    }

    /**
     * Sent with request id 101 and without the TAG used for cancellation.
     */
    private void submitVertifyCode() {
        vertifyCode = codeEdit.getText().toString();
        if (TextUtils.isEmpty(vertifyCode)) {
            ToastUtil.showToast(getApplicationContext(),
                    getString(R.string.code_empty));
        } else {
            Map<String, String> parmasMap = new HashMap<String, String>();
            parmasMap.put("params[phone]", phone);
            parmasMap.put("params[code]", vertifyCode);
            if(from != null && from.equals("bind")) {
                parmasMap.put("api", "user.bindphone");
            } else {
                parmasMap.put("api", "user.verifyfindpwdcode");
            }
            findPwdDao.vertifyFindPwdCode(101, parmasMap);
        }
    }

    /**
     * Nothing is shown while a request is running.
     */
    @Override
    public void onStart(int requestId) {

    }

    @Override
    public void onSuccess(int requestId, BaseBean baseBean) {
        // A null result returns early, leaving the send button locked until the countdown ends.
        if (baseBean == null) {
            return;
        }
        switch (requestId) {
            case 100:
                try {
                    // A null message counts as failure and shows a toast; a non-200 code only
                    // unlocks the button, without a toast.
                    if (baseBean != null && baseBean.getMessage() != null) {
                        if (baseBean.getCode().equals("200")) {
                            ToastUtil.showToast(getApplicationContext(), getString(R.string.get_code_success));
                        } else {
                            countDownHelper.cancel();
                            sendMsgButton.setText(getString(R.string.get_vertify_code));
                            sendMsgButton.setClickable(true);
                            sendMsgButton.setBackgroundResource(R.drawable.btn_common_selector);
                        }
                    } else {
                        countDownHelper.cancel();
                        sendMsgButton.setText(getString(R.string.get_vertify_code));
                        sendMsgButton.setClickable(true);
                        sendMsgButton.setBackgroundResource(R.drawable.btn_common_selector);
                        ToastUtil.showToast(getApplicationContext(), getString(R.string.get_code_failed));
                    }
                } catch (Exception e) {
                    // failures while handling the response are ignored
                }
                break;
            // Handles the verify-code result, expected to be a BooleanBean whose data flag says
            // whether the code matched.
            case 101:
                try {
                    // A response of another type throws ClassCastException here, which the catch
                    // below swallows, so nothing visible happens.
                    if (((BooleanBean) baseBean).isData()) {
                        vertifyCode = codeEdit.getText().toString();
                        if(from != null && from.equals("bind")) {
                            // Updates both the in-memory master user and the "phone" key in the
                            // "USER_TAG" preferences; commit writes synchronously before the
                            // result is set.
                            AppContext.getInstance().getUserManager().getMasterUser().setPhone(phone);
                            SharedPreferences sp = getSharedPreferences("USER_TAG", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putString("phone", phone);
                            editor.commit();
                            ToastUtil.showToast(getApplicationContext(), getString(R.string.bind_success));
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putString("phone", phone);
                            bundle.putString("code", vertifyCode);
                            // The reset screen gets the phone and the accepted code, and its reply
                            // comes back through onActivityResult.
                            ActivityLauncher.startActivityForResult(this, ResetPwdActivity.class, bundle, REQUEST_RESET_PWD);
                        }
                    } else {
                        ToastUtil.showToast(getApplicationContext(), getString(R.string.code_error));
                    }
                } catch (Exception e) {
                    // failures while handling the response are ignored
                }
                break;

            default:
                break;
        }
    }

    /**
     * Network errors are ignored, so the countdown keeps running and no toast appears.
     */
    @Override
    public void onError(VolleyError volleyError, int requestId) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result from the reset screen closes this one, forwarding its data; cancelling
        // there leaves the user here to retry.
        if(resultCode == RESULT_OK && requestCode == REQUEST_RESET_PWD) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // Logs an analytics cancel event before closing the screen.
            case android.R.id.home:
                MobclickAgent.onEvent(this, "register_codeVerifyCancel");
                ActivityLauncher.finishActivity(this);
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

}
