/*
 * Collects a nickname, a sex and, for phone sign-up, a password, then registers and logs the user
 * in. onCreate reads the extras, hides the password row in third-party mode and makes this
 * activity the listener of both DAOs. submit validates locally, builds one params map shared by
 * both modes, then sets the mSending guard and shows the loading dialog before it dispatches one
 * request. onSuccess and onError clear the guard and the dialog. Only a reply with code "200" and
 * user data stores the user and calls finishLogin.
 */
package com.evvenix.module.user.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.evvenix.base.AppContext;
import com.evvenix.bean.BaseBean;
import com.evvenix.bean.UserBean;
import com.evvenix.model.ThirdLoginModel;
import com.evvenix.module.user.R;
import com.evvenix.module.user.dao.RegisterDao;
import com.evvenix.module.user.dao.ThirdLoginDao;
import com.evvenix.support.component.util.BroadcastActions;
import com.evvenix.support.component.util.LoadingDialog;
import com.evvenix.support.component.util.NetworkUtil;
import com.evvenix.support.component.util.StringUtil;
import com.evvenix.support.component.util.ToastUtil;
import com.evvenix.support.component.volley.ResponseListener;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.ui.BaseActivity;
import com.igexin.sdk.PushManager;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 完善资料：注册的最后一步，填昵称、性别（手机注册时还有密码），提交后即注册并登录。
 * <p>
 * Started by RegisterActivity for request 801 with the extras "mode" (0: a new account on a phone
 * number, 1: a new account for a third-party login, which then carries "thirdlogin", a
 * ThirdLoginModel), "phone" and "code" (the verified SMS code). Mode 0 sends user.regist
 * (params[phone], params[code], params[nickname], params[pwd] encrypted, params[sex]) through
 * RegisterDao.register; mode 1 sends user.registwiththirdpartinfo (params[phone], params[code],
 * params[nickname], params[sex], params[openId], params[thirdToken], params[thirdName],
 * params[avatar]) through ThirdLoginDao.useThirdInfoRegist. A registered user is stored as the
 * logged-in user, the push alias is bound, the login broadcast goes out and the screen closes
 * with RESULT_OK ("user_id", "token").
 */
public class FillInfoActivity extends BaseActivity implements ResponseListener {

    /**
     * These are the values of the "mode" extra; every mode check compares against 1, so any other
     * value runs the phone flow.
     */
    public static final int MODE_PHONE = 0;
    public static final int MODE_THIRD_LOGIN = 1;

    /**
     * These request ids go to the DAOs and are checked in onSuccess; a reply with any other id
     * only clears the guard and the dialog.
     */
    private static final int REQUEST_REGISTER = 100;
    private static final int REQUEST_THIRD_REGISTER = 101;

    /**
     * Sex codes the server stores: 1 man, 2 woman.
     */
    private static final String SEX_MAN = "1";
    private static final String SEX_WOMAN = "2";

    /**
     * The length is counted on the raw field text, untrimmed and before encryption: "12345" is
     * rejected, while "123 45 " (7 chars) passes.
     */
    private static final int MIN_PASSWORD_LENGTH = 6;

    private int mMode = MODE_PHONE;
    private String mPhone;
    private String mCode;
    private ThirdLoginModel mThirdLoginModel;

    private EditText mNicknameEdit;
    private EditText mPasswordEdit;
    private RadioGroup mSexGroup;
    private LoadingDialog mLoadingDialog;
    private RegisterDao mRegisterDao;
    private ThirdLoginDao mThirdLoginDao;
    /**
     * True from dispatch until onSuccess or onError; while it is true, submit returns at once, so
     * repeated taps send only one request.
     */
    private boolean mSending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fill_info);
        setActionBar();
        if (mActionBar != null) {
            mActionBar.setTitle(getString(R.string.fill_info_title));
        }

        Intent intent = getIntent();
        // Without the extra, the screen runs the phone flow.
        mMode = intent.getIntExtra("mode", MODE_PHONE);
        mPhone = intent.getStringExtra("phone");
        mCode = intent.getStringExtra("code");
        if (mMode == MODE_THIRD_LOGIN) {
            // Read only in third-party mode and null otherwise; submit refuses to send a mode 1
            // request without it.
            mThirdLoginModel = intent.getParcelableExtra("thirdlogin");
        }

        mRegisterDao = new RegisterDao(this);
        // Both DAOs report to this activity, and the request id tells their replies apart.
        mRegisterDao.setListener(this);
        mThirdLoginDao = new ThirdLoginDao(this);
        mThirdLoginDao.setListener(this);
        mLoadingDialog = new LoadingDialog(this);

        mNicknameEdit = (EditText) findViewById(R.id.fill_nickname);
        mPasswordEdit = (EditText) findViewById(R.id.fill_password);
        mSexGroup = (RadioGroup) findViewById(R.id.fill_sex);
        Button submit = (Button) findViewById(R.id.fill_submit);

        if (mMode == MODE_THIRD_LOGIN) {
            // The third-party account signs in through its platform: no password here. Its
            // nickname is offered as the default.
            findViewById(R.id.fill_password_layout).setVisibility(View.GONE);
            if (mThirdLoginModel != null && !TextUtils.isEmpty(mThirdLoginModel.getNickname())) {
                mNicknameEdit.setText(mThirdLoginModel.getNickname());
                // The cursor goes after the prefilled nickname so the user can edit it from the
                // end.
                mNicknameEdit.setSelection(mNicknameEdit.getText().length());
            }
        }
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        if (mSending) {
            return;
        }
        // The nickname is trimmed, so one made only of spaces counts as empty and is flagged on
        // the field.
        String nickname = mNicknameEdit.getText().toString().trim();
        if (StringUtil.isEmpty(nickname)) {
            mNicknameEdit.setError(getString(R.string.fill_info_nickname_empty));
            return;
        }
        // No selection or the man button gives "1"; only the woman button gives "2".
        String sex = mSexGroup.getCheckedRadioButtonId() == R.id.fill_sex_woman ? SEX_WOMAN : SEX_MAN;
        // The checks run in this order: nickname, then network, then the mode-specific ones, so
        // with no network a short password is not flagged yet.
        if (!NetworkUtil.isNetworkAvailable(this)) {
            ToastUtil.showToast(this, getString(R.string.fill_info_no_network));
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        // A missing phone or code is sent as an empty string rather than left out.
        params.put("params[phone]", mPhone != null ? mPhone : "");
        params.put("params[code]", mCode != null ? mCode : "");
        params.put("params[nickname]", nickname);
        params.put("params[sex]", sex);
        if (mMode == MODE_THIRD_LOGIN) {
            // This fails before the guard is set, so the user can tap again.
            if (mThirdLoginModel == null) {
                ToastUtil.showToast(this, getString(R.string.fill_info_failed));
                return;
            }
            params.put("params[openId]", mThirdLoginModel.getOpenId());
            params.put("params[thirdToken]", mThirdLoginModel.getThirdToken());
            params.put("params[thirdName]", mThirdLoginModel.getThirdName());
            // Only the avatar is defaulted to ""; the other third-party values go in as the model
            // holds them.
            params.put("params[avatar]", mThirdLoginModel.getAvatar() != null ? mThirdLoginModel.getAvatar() : "");
            MobclickAgent.onEvent(this, "register_fillInfo_third");
            mSending = true;
            mLoadingDialog.show(getString(R.string.fill_info_sending));
            mThirdLoginDao.useThirdInfoRegist(REQUEST_THIRD_REGISTER, params);
        } else {
            String password = mPasswordEdit.getText().toString();
            if (password.length() < MIN_PASSWORD_LENGTH) {
                mPasswordEdit.setError(getString(R.string.fill_info_password_short));
                return;
            }
            params.put("api", "user.regist");
            // Only the encrypted form of the password is put in params.
            params.put("params[pwd]", StringUtil.encryptPassword(password));
            MobclickAgent.onEvent(this, "register_fillInfo");
            mSending = true;
            mLoadingDialog.show(getString(R.string.fill_info_sending));
            mRegisterDao.register(REQUEST_REGISTER, params);
        }
    }

    @Override
    public void onStart(int requestId) {
    }

    @Override
    public void onSuccess(int requestId, BaseBean bean) {
        // A reply that arrives after the screen has started finishing is dropped without touching
        // the dialog or the guard.
        if (isFinishing()) {
            return;
        }
        mSending = false;
        mLoadingDialog.dismiss();
        if (requestId != REQUEST_REGISTER && requestId != REQUEST_THIRD_REGISTER) {
            return;
        }
        // Anything that is not a UserBean counts as a failure, and a server message is shown only
        // when the reply is a UserBean.
        UserBean userBean = bean instanceof UserBean ? (UserBean) bean : null;
        if (userBean != null && "200".equals(userBean.getCode()) && userBean.getData() != null) {
            // Must come before finishLogin, which reads the user id and token back from the user
            // manager.
            AppContext.getInstance().getUserManager().setMasterUser(userBean.getData());
            ToastUtil.showToast(this, getString(R.string.fill_info_success));
            finishLogin();
        } else if (userBean != null && !TextUtils.isEmpty(userBean.getMessage())) {
            ToastUtil.showToast(this, userBean.getMessage());
        } else {
            ToastUtil.showToast(this, getString(R.string.fill_info_failed));
        }
    }

    @Override
    public void onError(VolleyError error, int requestId) {
        if (isFinishing()) {
            return;
        }
        mSending = false;
        mLoadingDialog.dismiss();
        ToastUtil.showToast(this, getString(R.string.fill_info_failed));
    }

    /**
     * The new user is logged in: push alias, login broadcast, result for the register screen.
     */
    private void finishLogin() {
        String userId = AppContext.getInstance().getUserManager().getUserId();
        // The push client is initialized before the alias is bound to the new user id.
        PushManager.getInstance().initialize(this);
        PushManager.getInstance().bindAlias(this, userId);

        Intent broadcast = new Intent();
        broadcast.setAction(BroadcastActions.getMessageAction(this));
        // Receivers of the message action get isLogin=true.
        broadcast.putExtra("isLogin", true);
        sendBroadcast(broadcast);

        Intent result = new Intent();
        result.putExtra("user_id", userId);
        result.putExtra("token", AppContext.getInstance().getUserManager().getToken2());
        // An empty "topicid" extra is sent back along with the user id and token.
        result.putExtra("topicid", "");
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPageEnd("FillInfo") in onPause.
        MobclickAgent.onPageStart("FillInfo");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("FillInfo");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Pending requests are cancelled by tag during teardown, before super.onDestroy().
        mRegisterDao.cancelNetworkRequest(RegisterActivity.tag);
        mThirdLoginDao.cancelNetworkRequest("save_token_tag");
        super.onDestroy();
    }
}
