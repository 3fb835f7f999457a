/*
 * Collects a nickname, a gender and an optional numeric invite ID after a third-party sign-in,
 * then sends them with the third-party identity from the launching Intent as a step-2 login
 * request. onCreate reads the extras, creates both DAOs with this activity as their
 * ResponseListener and wires the views. A register click runs validateInput, which also refreshes
 * the nickname and invitedId fields, and then submitRegister sends request code 100. The
 * onStart(int) listener callback shows a loading dialog that onSuccess or onError dismisses. A
 * successful reply stores the user in the app's user manager, returns RESULT_OK and finishes.
 */
package com.evvenix.module.user.account;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evvenix.base.AppContext;
import com.evvenix.bean.BaseBean;
import com.evvenix.bean.UserBean;
import com.evvenix.bean.UserUgcBean;
import com.evvenix.model.ThirdLoginModel;
import com.evvenix.module.user.R;
import com.evvenix.module.user.bean.StringBean;
import com.evvenix.module.user.dao.ThirdLoginDao;
import com.evvenix.module.user.dao.UgcDao;
import com.evvenix.support.component.util.LoadingDialog;
import com.evvenix.support.component.util.StringUtil;
import com.evvenix.support.component.util.ToastUtil;
import com.evvenix.support.component.util.ViewUtil;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.support.component.volley.ResponseListener;
import com.evvenix.ui.BaseActivity;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.HashMap;
import java.util.Map;

/**
 * 填写资料界面
 */
public class ThirdLoginActivity extends BaseActivity implements View.OnClickListener, ResponseListener {
    private EditText usernameEdit;
    private EditText inviteEdit;
    private RadioGroup genderGroup;
    private String nickname;
    private String invitedId;
    private String sex;
    private ThirdLoginDao thirdLoginDao;
    private LoadingDialog loadingHelper;
    private UserBean userBean;
    private ThirdLoginModel thirdLoginModel;
    private UgcDao ugcDao;
    public static final String TAG = "ThirdLoginActivity";
    /**
     * Defaults to 1; a caller passing 0 marks the third-party nickname as breaking the name rules,
     * which onStart turns into an error on the name field.
     */
    private int nickEnable = 1; //昵称是否符合规则

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initViews, which dereferences thirdLoginModel; an Intent with no extras
        // makes getExtras() return null and this method throw.
        readIntentExtras();
        setContentView(R.layout.activity_third_login);
        // Both DAOs report to this same listener, so onSuccess, onError and onStart(int) tell
        // requests apart only by request code.
        ugcDao = new UgcDao();
        ugcDao.setListener(this);
        thirdLoginDao = new ThirdLoginDao(this);
        thirdLoginDao.setListener(this);
        initViews();
        hiddenAcitonBar();
    }

    private void readIntentExtras() {
        Bundle extras = getIntent().getExtras();
        nickEnable = extras.getInt("nickEnable", 1);
        thirdLoginModel = extras.getParcelable("thirdLoginModel");
    }

    private void initViews() {
        usernameEdit = (EditText) ViewUtil.findView(this, R.id.usernameInput);
        inviteEdit = (EditText) ViewUtil.findView(this, R.id.inviteInput);
        genderGroup = (RadioGroup) ViewUtil.findView(this, R.id.RadioGroup);
        // Prefills the name with the third-party nickname and puts the caret at its end, capped at
        // 10: a 14-character nickname puts the caret at 10, a 6-character one at 6.
        if (!TextUtils.isEmpty(thirdLoginModel.getNickname())) {
            nickname = thirdLoginModel.getNickname();
            usernameEdit.setText(nickname);
            if (thirdLoginModel.getNickname().length() > 10) {
                usernameEdit.setSelection(10);
            } else {
                usernameEdit.setSelection(thirdLoginModel.getNickname().length());
            }
        }
        TextView titleText = (TextView) findViewById(R.id.banner_title);
        titleText.setText("介绍自己");
        bindListeners();
    }

    private void bindListeners() {
        genderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Gender codes sent to the server are "2" for female and "1" for male; sex stays
                // null until a button is checked, and validateInput refuses to submit while it is
                // empty.
                if (checkedId == R.id.female_radio) {
                    sex = "2";
                } else if (checkedId == R.id.male_radio) {
                    sex = "1";
                }
            }
        });
        usernameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the whole field, filters it through StringUtil.filterInput and writes it
                // back only when filtering changed it; setText re-enters this callback, and that
                // nested call writes again only if filtering still alters the text.
                String content = usernameEdit.getText().toString();
                String newContent = StringUtil.filterInput(content);
                if (!newContent.equals(content)) {
                    usernameEdit.setText(newContent);
                }
                // setText resets the caret, so it is moved to the end on every change.
                usernameEdit.setSelection(usernameEdit.length());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        findViewById(R.id.registerBtn).setOnClickListener(this);
        findViewById(R.id.banner_back).setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so coming back to the screen shows the error again while nickEnable
        // is 0.
        if (nickEnable == 0) {
            usernameEdit.setError(getString(R.string.register_error_username_invalid));
        }
    }

    @Override
    public void onClick(View view) {
        // Keep the exit call below reachable from every branch so the enter and exit calls stay
        // paired.
        NBSEventTraceEngine.onClickEventEnter(view, this);
        int id = view.getId();
        if (id == R.id.registerBtn) {// 点击发起注册
            submitRegister();
        } else if (id == R.id.banner_back) {
            finish();
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    private void submitRegister() {
        boolean validated = validateInput();
        if (validated) {
            // Reaching here, sex is non-empty because validateInput checked it; invitedId is sent
            // only when non-empty, and code 100 is the one onSuccess handles for this form.
            Map<String, String> map = new HashMap<String, String>();
            map.put("params[step]", "2");
            map.put("params[openid]", thirdLoginModel.getOpenId());
            map.put("params[thirdToken]", thirdLoginModel.getThirdToken());
            map.put("params[nickname]", nickname);
            map.put("params[thirdName]", thirdLoginModel.getThirdName());
            map.put("params[game]", AppContext.getInstance().getGame());
            if (!TextUtils.isEmpty(invitedId)) {
                map.put("params[invitedId]", invitedId);
            }
            map.put("params[sex]", sex);
            map.put("params[avatar]", thirdLoginModel.getAvatar());
            thirdLoginDao.login(100, map);
        }
    }

    private boolean validateInput() {
        // Side effect: stores the current nickname and invite text that submitRegister reads next.
        // Checks run in order (username rules, gender, invite digits), and the first failure
        // returns false after showing its own message.
        nickname = usernameEdit.getText().toString();
        invitedId = inviteEdit.getText().toString();
        boolean validated = StringUtil.checkUsername(usernameEdit);

        if (validated) {
            if (TextUtils.isEmpty(sex)) {
                ToastUtil.showToast(getApplicationContext(), "性别没选哦");
                return false;
            }
            if (!TextUtils.isEmpty(invitedId) && !isValidInviteId(invitedId)) {
                return false;
            }
        } else {
            return false;
        }
        return true;
    }

    public boolean isValidInviteId(String invitedId) {
        boolean valid = true;
        int length = invitedId.length();
        // Walks the string from its last character back: for "12a3", '3' passes, then 'a' fails,
        // the invite field gets an error and false is returned. An empty string skips the loop and
        // counts as valid.
        while (--length >= 0) {
            char c = invitedId.charAt(length);
            if (!Character.isDigit(c)) {
                valid = false;
                inviteEdit.setError("邀请ID只能为数字！");
                break;
            }
        }
        return valid;
    }

    @Override
    public void onSuccess(int requestCode, BaseBean bean) {
        // A null bean gets the same toast as a network error and closes the loading dialog.
        if (bean == null) {
            ToastUtil.showToast(getApplicationContext(), getString(R.string.SERVER_ERROR));
            dismissLoading();
            return;
        }
        try {
            switch (requestCode) {
                case 100: //第三方登录接口
                    // A UserBean with code "200" and non-null data logs the user in; a StringBean
                    // with code "706" shows the server's message on the name field; any other bean
                    // type gets the generic invalid-name error. The dialog closes in all three
                    // cases.
                    if (bean instanceof UserBean) {
                        userBean = (UserBean) bean;
                        if (userBean.getData() != null && userBean.getCode().equals("200")) {
                            AppContext.getInstance().getUserManager().setMasterUser(userBean.getData());
                            setResult(RESULT_OK);
                            finish();
                        }
                    } else if (bean instanceof StringBean) {
                        StringBean stringBean = (StringBean) bean;
                        if ("706".equals(stringBean.getCode())) {
                            usernameEdit.setError(stringBean.getMessage());
                        }
                    } else {
                        usernameEdit.setError(getString(R.string.register_error_username_invalid));
                    }
                    dismissLoading();
                    break;
                case 102:
                    // Stores UGC data and closes the screen only on code "200" with non-null data.
                    UserUgcBean userUgcBean = (UserUgcBean) bean;
                    if (userUgcBean.getData() != null && userUgcBean.getCode().equals("200")) {
                        AppContext.getInstance().getUserManager().setUgcData(userUgcBean.getData());
                        setResult(RESULT_OK);
                        finish();
                    }
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Finishes without setting a result, so the caller sees the default canceled result;
        // returning true consumes the key.
        if (keyCode == event.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onStart(int requestCode) {
        // A new dialog is created for each request, and dismissLoading only reaches the latest
        // one.
        loadingHelper = new LoadingDialog(this);
        loadingHelper.show();
    }

    @Override
    public void onError(VolleyError error, int requestCode) {
        ToastUtil.showToast(getApplicationContext(), getString(R.string.SERVER_ERROR));
        dismissLoading();
    }

    private void dismissLoading() {
        if (loadingHelper != null) {
            loadingHelper.dismiss();
        }
    }

}
