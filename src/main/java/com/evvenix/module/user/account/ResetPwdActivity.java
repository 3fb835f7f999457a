/*
 * Lets a user set a new password after phone verification, using the phone and code passed in the
 * launching intent's extras. The submit button first runs checkPasswordInput, which reads both
 * fields into newPassword and validates them. Only then does resetPassword send phone, code and
 * the StringUtil-encrypted password through FindPwdDao as request type 100. A true BooleanBean
 * reply finishes with RESULT_OK, and any error shows a retry toast. The eye icon and its
 * surrounding layout both switch the two fields between hidden and visible text.
 */
package com.evvenix.module.user.account;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvenix.bean.BaseBean;
import com.evvenix.module.user.R;
import com.evvenix.module.user.bean.BooleanBean;
import com.evvenix.module.user.dao.FindPwdDao;
import com.evvenix.support.component.util.ActivityLauncher;
import com.evvenix.support.component.util.LoadingDialog;
import com.evvenix.support.component.util.StringUtil;
import com.evvenix.support.component.util.ToastUtil;
import com.evvenix.support.component.volley.ResponseListener;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.ui.BaseActivity;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 重置密码的Activity
 */
public class ResetPwdActivity extends BaseActivity implements ResponseListener {
    /**
     * Request tag used to cancel FindPwdDao requests in onDestroy.
     */
    public static String tag = "ResetPwdActivity";

    private EditText newPasswordEdit;
    private EditText confirmPasswordEdit;
    /**
     * Filled by checkPasswordInput and read by resetPassword, so the check has to run first.
     */
    private String newPassword = "";
    /**
     * Phone and code stay null when the intent carries no extras.
     */
    private String phone;
    private String code;
    private ImageView showPasswordCheck;
    private FindPwdDao findPwdDao;
    private LoadingDialog loadingDialog;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.reset_pwd));
        setContentView(R.layout.activity_reset_password);
        setActionBar();
        findPwdDao = new FindPwdDao(this);
        findPwdDao.setListener(this);
        // When extras are present, the phone label is replaced with the current number.
        if (getIntent() != null && getIntent().getExtras() != null) {
            phone = getIntent().getExtras().getString("phone");
            code = getIntent().getExtras().getString("code");
            TextView widget = (TextView) findViewById(R.id.phone_num);
            widget.setText("当前手机号码：" + phone);
        }
        // Tapping the background hides the soft keyboard.
        LinearLayout parent = (LinearLayout) findViewById(R.id.parent);
        parent.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                hideKeyboard();
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        findViewById(R.id.submitBtn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // Validation also stores newPassword, so resetPassword sends the text that was
                // just checked.
                if (checkPasswordInput()) {
                    resetPassword();
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        newPasswordEdit = (EditText) findViewById(R.id.password_new);
        confirmPasswordEdit = (EditText) findViewById(R.id.password_new_again);
        showPasswordCheck = (ImageView) findViewById(R.id.show_password_check);
        showPasswordCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                togglePasswordVisibility();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        // The row around the icon toggles the same way as the icon itself.
        findViewById(R.id.show_password_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTraceEngine.onClickEventEnter(view, this);
                togglePasswordVisibility();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private void togglePasswordVisibility() {
        // 0x81 is the text class with the password variation (hidden); 0x91 is the
        // text class with the visible-password variation. Any type other than exactly 0x91,
        // including the layout's initial one, counts as hidden, so the first tap reveals.
        if (newPasswordEdit.getInputType() != 0x91) {
            newPasswordEdit.setInputType(0x91);
            newPasswordEdit.setSelection(newPasswordEdit
                    .getText().length());
            confirmPasswordEdit.setInputType(0x91);
            confirmPasswordEdit.setSelection(confirmPasswordEdit
                    .getText().length());
            // The checked icon marks the visible state; the unchecked icon below marks the hidden
            // state.
            showPasswordCheck.setImageResource(R.drawable.icon_check);
        } else {
            newPasswordEdit.setInputType(0x81);
            newPasswordEdit.setSelection(newPasswordEdit
                    .getText().length());
            confirmPasswordEdit.setInputType(0x81);
            confirmPasswordEdit.setSelection(confirmPasswordEdit
                    .getText().length());
            showPasswordCheck.setImageResource(R.drawable.icon_uncheck);
        }
    }

    /**
     * Accepts 6 to 20 ASCII letters or digits and nothing else. For example, "abc123" passes,
     * while "abc12" (5 characters) and "abc 123" (a space) fail. Empty input returns false before
     * the pattern is compiled.
     */
    private boolean isValidPassword(String pwd) {
        if (TextUtils.isEmpty(pwd)) {
            return false;
        } else {
            String regex = "[a-zA-Z0-9]{6,20}";
            Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
            return pattern.matcher(pwd).matches();
        }
    }

    public void resetPassword() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("params[phone]", phone);
        params.put("params[code]", code);
        // The password is sent only in encrypted form, and the api entry names the server
        // operation.
        params.put("params[newPsw]", StringUtil.encryptPassword(newPassword));
        params.put("api", "user.resetpswbycode");
        findPwdDao.resetPwdByPhone(100, params);
    }

    /**
     * Both checks always run, so both fields can show errors at once. For example, "abc" confirmed
     * as "abd" fails the length rule and the match rule.
     */
    private boolean checkPasswordInput() {
        boolean isPass = true;
        newPassword = newPasswordEdit.getText().toString();
        String confirmPassword = confirmPasswordEdit.getText().toString();
        if (!isValidPassword(newPassword)) {
            newPasswordEdit.setError("请输入6~20位密码，数字或字母");
            isPass = false;
        }
        if (!newPassword.equals(confirmPassword)) {
            confirmPasswordEdit.setError("两次输入的密码不同");
            isPass = false;
        }
        return isPass;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                ActivityLauncher.finishActivity(this);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSuccess(int requestType, BaseBean data) {
        // Only a true result acts. A false result leaves the screen open with no message.
        if (data != null) {
            switch (requestType) {
                case 100:
                    BooleanBean booleanBean = (BooleanBean) data;
                    if (booleanBean != null) {
                        if (booleanBean.isData()) {
                            ToastUtil.showToast(getApplicationContext(), getString(R.string.reset_pwd_success));
                            setResult(RESULT_OK);
                            finish();
                        }
                    }

                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onStart(int requestType) {
    }

    @Override
    public void onError(VolleyError error, int requestType) {
        // The same retry toast is shown for any failure.
        ToastUtil.showToast(getApplicationContext(), "重置密码失败，请重试");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels pending reset requests made under this tag.
        findPwdDao.cancelNetWorkRequest(tag);
    }

}
