/*
 * Drives phone verification in two modes, chosen by the isThirdLogin intent extra: plain
 * registration or login with an SMS code, or binding a phone number to the third-party identity
 * passed as thirdLoginModel. Button clicks build form-style parameter maps and send them through
 * RegisterDao or ThirdLoginDao, each tagged with a numeric request type. Replies arrive in
 * onSuccess or onError on this same listener, and the type picks the next step. Fields carry state
 * between replies: canLogin from the code reply decides whether the next step logs in or verifies
 * for registration, and userMasterInfo from the third-party code reply decides between a bind
 * dialog and the fill-info screen. Success paths either store the user in the user manager or
 * relay a RESULT_OK from FillInfoActivity, and then finish.
 */
package com.evvenix.module.user.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evvenix.module.user.R;
import com.evvenix.base.AppContext;
import com.evvenix.bean.BaseBean;
import com.evvenix.bean.UserBean;
import com.evvenix.bean.UserUgcBean;
import com.evvenix.model.ThirdLoginModel;
import com.evvenix.module.user.account.widget.CountDownHelper;
import com.evvenix.module.user.account.widget.UserInfoDialog;
import com.evvenix.module.user.bean.BooleanBean;
import com.evvenix.module.user.bean.BooleanBean;
import com.evvenix.module.user.bean.ThirdLoginEggBean;
import com.evvenix.module.user.bean.VerCodeBean;
import com.evvenix.module.user.dao.RegisterDao;
import com.evvenix.module.user.dao.ThirdLoginDao;
import com.evvenix.module.user.dao.UgcDao;
import com.evvenix.report.ui.WebViewActivity;
import com.evvenix.support.component.util.ActivityLauncher;
import com.evvenix.support.component.util.BroadcastActions;
import com.evvenix.support.component.util.LoadingDialog;
import com.evvenix.support.component.util.NetworkUtil;
import com.evvenix.support.component.util.StringUtil;
import com.evvenix.support.component.util.ToastUtil;
import com.evvenix.support.component.volley.ResponseListener;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.ui.BaseActivity;
import com.igexin.sdk.PushManager;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户注册Activity
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener, ResponseListener {
    /**
     * Request tag passed with the ugc load and used to cancel registerDao requests in onDestroy.
     */
    public static String tag = "RegisterActivity";

    private RegisterDao registerDao;
    private EditText phoneEdit;
    private EditText codeEdit;
    private TextView sendMsgView;
    private UgcDao ugcDao;
    private ThirdLoginDao thirdLoginDao;
    private LoadingDialog loadingDialog;
    private TextView nextStepView;
    private boolean thirdLogin;//是否第三方登录绑定手机
    /**
     * Account already tied to the entered phone, taken from the latest 105 reply; when non-null, a
     * successful 106 verification shows a bind confirmation instead of opening FillInfoActivity.
     */
    private UserBean.UserMasterBean userMasterInfo;
    /**
     * Third-party identity from the launching intent; registerThirdLogin and loginWithThirdUser
     * send its openId, thirdToken and thirdName.
     */
    private ThirdLoginModel thirdLoginModel;
    /**
     * Countdown obtained from CountDownHelper.getInstance; once started it keeps the send button
     * disabled until it finishes.
     */
    private CountDownHelper countDownTimer;
    /**
     * Set from a 200 reply to the register code request (type 100). When true, the next-step
     * button logs in with phone and code (101) instead of verifying the code for registration
     * (102). It stays false until such a reply arrives.
     */
    private boolean canLogin = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobclickAgent.onEvent(this, "register");

        // The mode flag is read before the layout is set so the title matches it; it also chooses
        // the send and next-step branches in onClick.
        thirdLogin = getIntent().getBooleanExtra("isThirdLogin", false);
        if (thirdLogin) {
            thirdLoginModel = getIntent().getParcelableExtra("thirdLoginModel");
            setTitle(getString(R.string.phone_verify));
        } else {
            setTitle(getString(R.string.register));
        }

        setContentView(R.layout.activity_register);
        setActionBar();
        // All three DAOs report to this activity, so onSuccess tells their replies apart only by
        // request type.
        registerDao = new RegisterDao(this);
        registerDao.setListener(this);
        ugcDao = new UgcDao();
        ugcDao.setListener(this);
        thirdLoginDao = new ThirdLoginDao(this);
        thirdLoginDao.setListener(this);
        loadingDialog = new LoadingDialog(this);
        initViews();
    }

    private void initViews() {
        phoneEdit = (EditText) findViewById(R.id.phone_num);
        codeEdit = (EditText) findViewById(R.id.vertifi_code);
        sendMsgView = (TextView) findViewById(R.id.send_msg);
        // Prefills the phone field with the number StringUtil reports for this device, but only
        // when that number is non-empty.
        if (!TextUtils.isEmpty(StringUtil.getPhoneNumber(this))) {
            phoneEdit.setText(StringUtil.getPhoneNumber(this));
        }
        sendMsgView.setOnClickListener(this);
        nextStepView = (TextView) findViewById(R.id.nextStep);
        nextStepView.setOnClickListener(this);
        // 60 000 ms in total with 1 000 ms ticks. For example, at millisUntilFinished 42 500 the
        // integer division shows 42 and the label reads resend_code followed by "42s".
        countDownTimer = CountDownHelper.getInstance(60 * 1000, 1000);
        countDownTimer.setTickCallback(new CountDownHelper.CountDownListener() {

            @Override
            public void onTick2(long millisUntilFinished) {
                sendMsgView.setClickable(false);
                sendMsgView.setText("(" + getString(R.string.resend_code) + millisUntilFinished / 1000 + "s)");
                sendMsgView.setBackgroundResource(R.drawable.btn_gray_d);
            }

            @Override
            public void onFinished() {
                // When the countdown ends, the button gets back its normal text, clickability and
                // background.
                sendMsgView.setText(getString(R.string.get_vertify_code));
                sendMsgView.setClickable(true);
                sendMsgView.setBackgroundResource(R.drawable.btn_common_selector);
            }
        });
        TextView agreement = (TextView) findViewById(R.id.show_agreement);
        agreement.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Click tracing is entered here and exited at the end, around every branch.
        NBSEventTraceEngine.onClickEventEnter(v, this);
        int i = v.getId();
        if (i == R.id.send_msg) {
            if (thirdLogin) {
                requestThirdLoginCode();
            } else {
                MobclickAgent.onEvent(this, "register_getVerify");
                requestRegisterCode();
            }

        } else if (i == R.id.nextStep) {
            if (thirdLogin) {
                submitThirdLoginCode();
            } else {
                MobclickAgent.onEvent(this, "register_register");
                // Before any successful code request canLogin is false, so the entered code is
                // verified for registration.
                if (canLogin) {
                    loginWithPhone();
                } else {
                    registerWithCode();
                }
            }

        } else if (i == R.id.show_agreement) {
            // Opens the agreement page in WebViewActivity with its URL and title from string
            // resources and the menu hidden.
            Bundle bundle = new Bundle();
            bundle.putString("VIEWTEMPLET_PARAM_WEBURL", getString(R.string.agreement_url));
            bundle.putString("VIEWTEMPLET_PARAM_TITLE", getString(R.string.agreement));
            bundle.putBoolean("IS_SHOW_MENU", false);
            ActivityLauncher.startActivity(this, WebViewActivity.class, bundle);
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    //第三方登录验证码
    private void requestThirdLoginCode() {
        // Only a valid phone sends the request. The countdown starts right after dispatch, before
        // any reply.
        if (validatePhone()) {
            Map<String, String> params = new HashMap<>();
            params.put("params[phone]", phoneEdit.getText().toString());
            // The reply comes back as type 105 with a ThirdLoginEggBean.
            thirdLoginDao.getThirdLoginVerifyCode(
                    105,
                    params);
            countDownTimer.start();
        } else {
            ToastUtil.showToast(getApplicationContext(), getString(R.string.phone_error));
        }
    }

    /**
     * 使用验证码注册
     */
    private void registerWithCode() {
        // Network is checked first, then the fields. The && short-circuits, so a bad phone shows
        // only its own error and the code is not checked.
        if (!NetworkUtil.isNetworkAvailable(this)) {
            ToastUtil.showToast(this, getString(R.string.no_network_tip));
        } else if (validatePhone() && validateCode()) {
            loadingDialog.show("加载中");
            Map<String, String> params = new HashMap<>();
            params.put("api", "user.verifycode4regist");
            params.put("params[phone]", phoneEdit.getText().toString());
            params.put("params[code]", codeEdit.getText().toString());
            // Reply type 102: a BooleanBean whose true data opens FillInfoActivity in mode 0.
            registerDao.verifyRegistCode(102, params);
        }
    }

    //提交绑定手机信息
    private void submitThirdLoginCode() {
        if (!NetworkUtil.isNetworkAvailable(this)) {
            ToastUtil.showToast(this, getString(R.string.no_network_tip));
        } else if (validatePhone() && validateCode()) {
            loadingDialog.show("加载中");
            Map<String, String> params = new HashMap<>();
            params.put("params[phone]", phoneEdit.getText().toString());
            params.put("params[code]", codeEdit.getText().toString());
            // Reply type 106: if true, either the bind dialog (a known account) or
            // FillInfoActivity in mode 1 follows.
            thirdLoginDao.verifyThirdLoginCode(
                    106,
                    params
            );
        }
    }

    /**
     * Called only from the bind confirmation dialog. It sends phone, code and third-party identity
     * as type 107; a true reply then triggers loginWithThirdUser.
     */
    private void registerThirdLogin() {
        if (!NetworkUtil.isNetworkAvailable(this)) {
            ToastUtil.showToast(this, getString(R.string.no_network_tip));
        } else {
            loadingDialog.show("加载中");
            if (thirdLoginModel == null) {
                ToastUtil.showToast(getApplicationContext(), "第三方信息不存在");
                return;
            }
            Map<String, String> params = new HashMap<>();
            params.put("params[phone]", phoneEdit.getText().toString());
            params.put("params[code]", codeEdit.getText().toString());
            params.put("params[openId]", thirdLoginModel.getOpenId());
            params.put("params[thirdToken]", thirdLoginModel.getThirdToken());
            params.put("params[thirdName]", thirdLoginModel.getThirdName());
            thirdLoginDao.registThirdLoginInfo(107, params);
        }
    }

    /**
     * 获取验证码
     */
    private void requestRegisterCode() {
        // The request goes out before the network check, and the countdown starts only when the
        // network is available. The reply arrives as type 100 with a VerCodeBean.
        if (validatePhone()) {
            Map<String, String> params = new HashMap<>();
            params.put("params[phone]", phoneEdit.getText().toString());
            params.put("api", "user.getregistcode");
            registerDao.getRegisterCode(100, params);
            if (NetworkUtil.isNetworkAvailable(this)) {
                countDownTimer.start();
            }
        } else {
            ToastUtil.showToast(getApplicationContext(), getString(R.string.phone_error));
        }
    }

    /**
     * 使用验证码登录
     */
    private void loginWithPhone() {
        // Reply type 101: a UserBean with code 200 and data shows the login confirmation. Anything
        // else falls back to openFillInfo.
        if (validatePhone() && validateCode()) {
            Map<String, String> params = new HashMap<>();
            params.put("params[phone]", phoneEdit.getText().toString());
            params.put("params[code]", codeEdit.getText().toString());
            registerDao.loginWithPhone(101, params);
        }
    }


    /**
     * 进入完善资料界面
     */
    private void openFillInfo() {
        // Fields are validated again at reply time; if either check fails, nothing opens. Request
        // code 801 lets onActivityResult pass the fill-info result on.
        if (validatePhone() && validateCode()) {
            Intent it = new Intent();
            it.setClass(this, FillInfoActivity.class);
            it.putExtra("mode", 0);
            it.putExtra("phone", phoneEdit.getText().toString());
            it.putExtra("code", codeEdit.getText().toString());
            ActivityLauncher.startActivityForResult(this, it, 801);

        }
    }

    /**
     * Shows the error on the phone field itself through setError rather than as a toast.
     */
    private boolean validatePhone() {
        if (!StringUtil.isPhoneNumber(phoneEdit.getText().toString())) {
            phoneEdit.setError(getString(R.string.phone_error));
            return false;
        }
        return true;
    }

    /**
     * Only emptiness is checked; the code's length and content are left to the server.
     */
    private boolean validateCode() {
        if (StringUtil.isEmpty(codeEdit.getText().toString())) {
            ToastUtil.showToast(getApplicationContext(), getString(R.string.code_empty));
            return false;
        }
        return true;
    }

    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }
    String message = "";
    @Override
    public void onSuccess(int requestType, BaseBean data) {
        // The loading dialog is dismissed for every reply, and null data skips all handling. The
        // catch only logs, so a reply of an unexpected bean class is dropped silently.
        dismissLoading();
        if (data != null) {
            try {
                switch (requestType) {
                    case 100:      //注册验证码
                        // A null message counts as failure. With code 200, the canLogin flag is
                        // kept for the next-step button; otherwise the server's message is shown.
                        VerCodeBean codeBean = (VerCodeBean) data;
                        if (codeBean.getMessage() != null) {
                            if (codeBean.getCode().equals("200")) {
                                canLogin = codeBean.canlogin();
                                message = codeBean.getMessage();
                                ToastUtil.showToast(getApplicationContext(), getString(R.string.get_code_success));
                            } else {
                                ToastUtil.showToast(getApplicationContext(), codeBean.getMessage());
                            }
                        } else {
                            ToastUtil.showToast(getApplicationContext(), getString(R.string.get_code_failed));
                        }
                        break;
                    case 101:    //手机验证码登录
                        // A found account with code 200 is offered for login; otherwise the flow
                        // goes on to registration through openFillInfo.
                        UserBean userBean = (UserBean) data;
                        if (userBean != null && userBean.getData() != null && userBean.getCode().equals("200")) {
                            showLoginConfirmDialog(userBean);
                        } else {
                            openFillInfo();
                        }
                        break;
                    case 102:
                        // A false result shows the server's message and keeps the user on this
                        // screen.
                        BooleanBean booleanBean = (BooleanBean) data;
                        if (booleanBean != null) {
                            if (booleanBean.isData()) {
                                openFillInfo();
                            } else {
                                ToastUtil.showToast(getApplicationContext(), booleanBean.getMessage());
                            }
                        }
                        break;
                    case 105:
                        // userMasterInfo is overwritten on every non-null 105 reply, including a
                        // failed one, so the latest reply decides the 106 branch.
                        ThirdLoginEggBean eggBean = (ThirdLoginEggBean) data;
                        if (eggBean != null) {
                            userMasterInfo = eggBean.getUser_simply_info_of_phone();
                            if ("200".equalsIgnoreCase(eggBean.getCode())) {
                                ToastUtil.showToast(getApplicationContext(), getString(R.string.get_code_success));
                            } else {
                                ToastUtil.showToast(getApplicationContext(), eggBean.getMessage());
                            }
                        }

                        break;
                    case 106:
                        if (data != null) {
                            BooleanBean phoneBean = (BooleanBean) data;
                            if (phoneBean.isData()) {
                                if (userMasterInfo != null) {
                                    // Wraps the known account in a UserBean so that UserInfoDialog
                                    // can display it.
                                    UserBean bean = new UserBean();
                                    bean.setData(userMasterInfo);
                                    showBindConfirmDialog(bean);
                                } else {
                                    Intent it = new Intent();
                                    it.setClass(this, FillInfoActivity.class);
                                    // Mode 1 also carries the third-party model, so the fill-info
                                    // screen can complete the binding.
                                    it.putExtra("mode", 1);
                                    it.putExtra("phone", phoneEdit.getText().toString());
                                    it.putExtra("thirdlogin", thirdLoginModel);
                                    it.putExtra("code", codeEdit.getText().toString());
                                    ActivityLauncher.startActivityForResult(this, it, 801);
                                }
                            } else {
                                ToastUtil.showToast(getApplicationContext(), phoneBean.getMessage());
                            }
                        }
                        break;
                    case 107:
                        // Only a true result goes on to the third-party login; false is ignored.
                        BooleanBean thirdLoginBean = (BooleanBean) data;
                        if (thirdLoginBean != null && thirdLoginBean.isData()) {
                            loginWithThirdUser();
                        }
                        break;
                    case 108:
                        // Stores the returned user as master user before finishLogin, which reads
                        // the id and token back from the user manager.
                        UserBean thirdLoginUserBean = (UserBean) data;
                        if (thirdLoginUserBean != null
                                && thirdLoginUserBean.getData() != null
                                && thirdLoginUserBean.getCode().equals("200")) {
                            AppContext.getInstance().getUserManager().setMasterUser(thirdLoginUserBean.getData());
                            ToastUtil.showToast(getApplicationContext(), getResources().getString(R.string.share_login_success));
                            finishLogin();
                        }
                        break;

                    case 109:
                        // Reply to loadMyUgc: stores the ugc data and then finishes the login.
                        UserUgcBean ugcBean = (UserUgcBean) data;
                        if (ugcBean.getData() != null && ugcBean.getCode().equals("200")) {
                            AppContext.getInstance().getUserManager().setUgcData(ugcBean.getData());
                            finishLogin();
                        }
                        break;


                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Must run after the user manager holds the user, because the id, token and push alias are all
     * read from it. It binds the push alias to the user id, broadcasts the login, and returns
     * RESULT_OK with those extras to the caller.
     */
    private void finishLogin() {
        Intent it = new Intent();
        it.putExtra("user_id", AppContext.getInstance().getUserManager().getUserId());
        it.putExtra("token", AppContext.getInstance().getUserManager().getToken2());
        it.putExtra("topicid", "");

        String aliasStr = AppContext.getInstance().getUserManager().getUserId();
        PushManager.getInstance().initialize(this);
        PushManager.getInstance().bindAlias(this, aliasStr);

        sendLoginBroadcast();
        setResult(RESULT_OK, it);
        finish();
    }

    public void sendLoginBroadcast() {
        Intent intent = new Intent();
        // The action string comes from BroadcastActions, and two boolean flags go with it.
        intent.setAction(BroadcastActions.getMessageAction(this));
        intent.putExtra("isUpData", false);
        intent.putExtra("getui", true);
        sendBroadcast(intent);
    }

    @Override
    public void onStart(int requestType) {
    }

    @Override
    public void onError(VolleyError error, int requestType) {
        // A failure of any request type is reported with the same no-network message.
        dismissLoading();
        ToastUtil.showToast(getApplicationContext(), getString(R.string.no_network_tip));
    }

    /**
     * 加载我的ugc数据
     */
    private void loadMyUgc() {
        // Requests the user's ugc data with tag and type 109; the reply is handled in case 109.
        loadingDialog.show("加载中");
        HashMap<String, String> params = new HashMap<String, String>();
        ugcDao.geMyUgc(params, tag, 109, false);
    }

    //第三方登录后绑定讯息
    private void loginWithThirdUser() {
        // Without network nothing is sent and no message is shown. The reply comes back as type
        // 108.
        if (NetworkUtil.isNetworkAvailable(this)) {
            loadingDialog.show("加载中");
            Map<String, String> params = new HashMap<String, String>();
            params.put("params[openId]", thirdLoginModel.getOpenId());
            params.put("params[thirdToken]", thirdLoginModel.getThirdToken());
            params.put("params[thirdName]", thirdLoginModel.getThirdName());
            thirdLoginDao.userThirdLogin(108, params);
        }
    }

    /**
     * Confirm registers the binding (type 107). Cancel clears both fields so another phone can be
     * entered.
     */
    private void showBindConfirmDialog(UserBean bean) {
        final UserInfoDialog dialog = new UserInfoDialog(this);
        dialog.showUserInfo(bean, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                dialog.dismiss();
                registerThirdLogin();
                NBSEventTraceEngine.onClickEventExit();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                phoneEdit.setText("");
                codeEdit.setText("");
                dialog.dismiss();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }

    /**
     * Confirm stores the shown user and returns RESULT_OK without the extras, push alias or
     * broadcast that finishLogin adds. Cancel clears both fields.
     */
    private void showLoginConfirmDialog(final UserBean bean) {
        final UserInfoDialog dialog = new UserInfoDialog(this);
        dialog.showUserInfo(bean, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                MobclickAgent.onEvent(RegisterActivity.this, "register_myAccount_login");
                AppContext.getInstance().getUserManager().setMasterUser(bean.getData());
                dialog.dismiss();
                setResult(RESULT_OK);
                finish();
                NBSEventTraceEngine.onClickEventExit();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                phoneEdit.setText("");
                codeEdit.setText("");
                dialog.dismiss();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 801 is the request code of both FillInfoActivity launches. On RESULT_OK its data intent
        // is handed unchanged to this activity's caller.
        if (resultCode == RESULT_OK &&
                requestCode == 801) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("Register");
        MobclickAgent.onResume(this);
        if (AppContext.getInstance().getUserManager().isLoggedIn()) {//已经登录就直接销毁登录页面
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("Register");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the shared countdown and cancels pending requests: registerDao's by tag and
        // thirdLoginDao's by a fixed tag string.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (registerDao != null) {
            registerDao.cancelNetworkRequest(tag);
        }
        if (thirdLoginDao != null) {
            thirdLoginDao.cancelNetworkRequest("save_token_tag");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Records a cancel event, then closes through ActivityLauncher.
                MobclickAgent.onEvent(this, "register_codeVerifyCancel");
                ActivityLauncher.finishActivity(this);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
