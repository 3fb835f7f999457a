/*
 * Runs the login screen, which signs the user in with account and password or through QQ, Weibo or
 * WeChat, then finishes the post-login work. For a password login, the text watcher enables the
 * button, onClick checks the network and attemptLogin sends the encrypted password as action 100.
 * For a third-party login, a debounced click asks for storage permissions, onPermissionsResult
 * starts platform authorization, and onThirdLoginResult sends the returned model for a check (103)
 * that leads either to login (104) or to RegisterActivity. Every DAO replies through
 * onSuccess/onError, keyed by an integer action code. finishLogin only stores the result and
 * starts the attention chain (110, then 109 or 108); the activity closes when that chain ends or
 * fails.
 */
package com.evvenix.module.user.account;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.evvenix.attention.ColumnCache;
import com.evvenix.attention.MatchStatusManager;
import com.evvenix.attention.bean.AttentionDataBean;
import com.evvenix.attention.bean.ColumnRecommendBean;
import com.evvenix.attention.database.AttentionDao2;
import com.evvenix.base.AppContext;
import com.evvenix.bean.BaseBean;
import com.evvenix.bean.UserBean;
import com.evvenix.bean.UserUgcBean;
import com.evvenix.model.ThirdLoginModel;
import com.evvenix.module.user.R;
import com.evvenix.module.user.bean.AttentionBean;
import com.evvenix.module.user.bean.AttentionResultBean;
import com.evvenix.module.user.bean.BooleanBean;
import com.evvenix.module.user.bean.ThirdLoginBean;
import com.evvenix.module.user.dao.EsportsAttentionDao;
import com.evvenix.module.user.dao.LoginDao;
import com.evvenix.module.user.dao.ThirdLoginDao;
import com.evvenix.module.user.dao.UgcDao;
import com.evvenix.share.ShareManager;
import com.evvenix.share.interfaces.ShareEnum;
import com.evvenix.share.interfaces.ThirdLoginListener;
import com.evvenix.support.component.util.ActivityLauncher;
import com.evvenix.support.component.util.BroadcastActions;
import com.evvenix.support.component.util.LoadingDialog;
import com.evvenix.support.component.util.NetworkUtil;
import com.evvenix.support.component.util.StringUtil;
import com.evvenix.support.component.util.ToastUtil;
import com.evvenix.support.component.volley.GameApiClient;
import com.evvenix.support.component.volley.ResponseListener;
import com.evvenix.support.component.volley.VolleyCallbacks;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.ui.BaseActivity;
import com.igexin.sdk.PushManager;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, ThirdLoginListener, ResponseListener {

    /**
     * Used as the request tag for DAO calls, and passed again in onDestroy to cancel or release
     * those requests.
     */
    public static final String TAG = "LoginActivity";

    /**
     * Request codes 7, 8 and 9 go to checkPermissions and come back in onPermissionsResult, where
     * each selects the platform whose login starts once storage permissions are granted.
     */
    private static final int REQUEST_QQ_LOGIN = 7;

    private static final int REQUEST_SINA_LOGIN = 8;

    private static final int REQUEST_WECHAT_LOGIN = 9;

    /** 密码 **/
    private EditText passwordInput;

    /** 用户名 **/
    private EditText accountInput;

    /** 登陆按钮 **/
    private TextView loginButton;

    /** 是否显示密码 **/
    private ImageView showPasswordCheck;

    /** 登陆中 **/
    private LoadingDialog loadingDialog;

    /**
     * All three DAOs report to this activity as their ResponseListener. Action codes tell the
     * replies apart: 100 is password login, 101 is step-one third login, 102 is UGC data, 103 is
     * the third-account check and 104 is third-account login.
     */
    private LoginDao loginDao;
    private ThirdLoginDao thirdLoginDao;
    private UgcDao ugcDao;

    /** 登录返回的用户数据bean **/
    private UserBean userBean = null;

    /** 分享Manager **/
    private ShareManager shareManager;

    /** 第三方登录参数 **/
    private ThirdLoginModel thirdLoginModel;
    /** 话题id **/
    private String topicId = "";
    /**
     * Built at field initialization, unlike the other DAOs; its listener is attached in onCreate,
     * and it carries the attention requests 110, 109 and 108.
     */
    EsportsAttentionDao esportsAttentionDao = new EsportsAttentionDao();

    /** 第三方登录按钮防重复点击的时间基准 **/
    private long lastClickTime = 0L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobclickAgent.onEvent(this, "login");
        setContentView(R.layout.activity_login);
        initToolbar();
        shareManager = new ShareManager(this);
        // Each DAO gets this activity as its listener before any view can fire a request, so every
        // response has somewhere to go.
        loginDao = new LoginDao(this);
        loginDao.setListener(this);
        thirdLoginDao = new ThirdLoginDao(this);
        thirdLoginDao.setListener(this);
        ugcDao = new UgcDao();
        ugcDao.setListener(this);
        esportsAttentionDao.setListener(this);
        initViews();
        // getStringExtra returns null when the extra is absent, which replaces the empty default;
        // the value is only passed back in finishLogin's result intent.
        if (getIntent() != null) {
            topicId = getIntent().getStringExtra("topicid");
        }
        loadingDialog = new LoadingDialog(this);
    }

    /**
     * Enables the home-as-up arrow, which onOptionsItemSelected handles through android.R.id.home.
     */
    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.id_toolbar);
        toolbar.setTitleTextAppearance(this, R.style.ToolBarTitleTextApperance);
        toolbar.setTitle(R.string.login_btn);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_back);
    }

    /**
     * The login button gets no click listener here; the text watcher attaches one once both fields
     * hold text, so an empty form can't reach attemptLogin through the button.
     */
    private void initViews() {
        accountInput = (EditText) findViewById(R.id.accountInput);
        passwordInput = (EditText) findViewById(R.id.passwordInput);
        loginButton = (TextView) findViewById(R.id.loginBtn);
        accountInput.addTextChangedListener(textWatcher);
        passwordInput.addTextChangedListener(textWatcher);
        findViewById(R.id.see_wrap).setOnClickListener(this);
        showPasswordCheck = (ImageView) findViewById(R.id.show_password_check);
        findViewById(R.id.login_find_password).setOnClickListener(this);

        findViewById(R.id.login_qq).setOnClickListener(this);

        findViewById(R.id.login_sina).setOnClickListener(this);
        findViewById(R.id.login_wechat).setOnClickListener(this);
    }

    /** 切换是否显示密码 **/
    private void togglePasswordVisibility() {
        // Visibility is detected by comparing against the text class with the visible-password
        // variation, which is exactly what the first branch stores. Any other input type,
        // including the layout's initial one, counts as hidden, so the first tap always reveals
        // the password.
        if (passwordInput.getInputType() != (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)) {
            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            showPasswordCheck.setImageResource(R.drawable.icon_check);

        } else {
            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            showPasswordCheck.setImageResource(R.drawable.icon_uncheck);

        }
        // Moves the caret after the last character once the input type changes; with a
        // six-character password the selection becomes 6.
        passwordInput.setSelection(passwordInput.getText().length());
    }

    /** 开始登录 **/
    private void attemptLogin() {

        // Account is checked before password, so with both fields empty only the account field
        // shows an error and no request is sent.
        String account = accountInput.getText().toString();
        String password = passwordInput.getText().toString();

        if (TextUtils.isEmpty(account)) {
            accountInput.setError("请输入帐号");
        } else if (TextUtils.isEmpty(password)) {
            passwordInput.setError("请输入密码");
        } else {
            loadingDialog.show("正在尝试登录中..");
            // Only the encrypted form from StringUtil is put into the request parameters; the
            // plain text stays in the EditText.
            String data = StringUtil.encryptPassword(password);
            Map<String, String> params = new HashMap<String, String>();
            params.put("params[name]", account);
            params.put("params[pwd]", data);
            // Action 100 is answered in onSuccess case 100, which either stores the user and calls
            // finishLogin or dismisses the dialog with a server-error toast.
            loginDao.login(100, params);
        }
    }

    /**
     * Expects the user manager to already hold the new user, because setMasterUser runs before
     * every call here. It sets the activity result but does not finish; the screen stays open
     * until the attention chain started by checkFocus ends in onSuccess or onError.
     */
    private void finishLogin() {
        Intent intent = new Intent();
        intent.putExtra("user_id", AppContext.getInstance().getUserManager().getUserId());
        intent.putExtra("token", AppContext.getInstance().getUserManager().getToken2());
        intent.putExtra("topicid", topicId);

        String userId = AppContext.getInstance().getUserManager().getUserId();
        // The push service is initialized and then bound to the user id, so push messages can be
        // addressed to this account.
        PushManager.getInstance().initialize(this);
        PushManager.getInstance().bindAlias(this, userId);

        sendLoginBroadcast();
        fetchColumnRecommend();
        checkFocus();
        setResult(RESULT_OK, intent);
    }

    /**
     * Sends the locally cached columns as JSON with is_all set to 1, then saves the returned
     * columns into ColumnCache. A parse failure is swallowed, so this refresh can't interrupt the
     * login flow.
     */
    private void fetchColumnRecommend() {
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> param = new HashMap<>();
                param.put("params[columns]", ColumnCache.getInstance().toJsonString());
                param.put("params[is_all]", "1");
                param.put("api", "competition.usercommunitycolumn1_4");
                String key = "";
                GameApiClient.sendRequest(param, key, new VolleyCallbacks.ResponseCallback<String>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onResponse(String data) {
                        parseColumns(data);
                    }

                    public void parseColumns(String data) {
                        try {
                            ColumnRecommendBean columnsBean = JSON.parseObject(data, ColumnRecommendBean.class);
                            // A response without a bean or without data leaves ColumnCache
                            // unchanged.
                            if (columnsBean != null && columnsBean.getData() != null) {
                                ColumnCache.getInstance().saveColumns(columnsBean.getData());
                            }
                        } catch (Exception e) {

                        }
                    }
                }, null, false);
            }
        };
        new Thread(runnable).run();
    }

    /**
     * Starts the attention chain as action 110 with empty parameters; the if_focus value in the
     * reply decides between syncAttention and checkUserAttention.
     */
    private void checkFocus() {
        HashMap<String, String> params = new HashMap<String, String>();
        esportsAttentionDao.hasFocus(params, 110, false, TAG);
    }

    /**
     * 同步关注
     */
    private void syncAttention() {
        // Uploads the distinct user ids from the local AttentionDao2 table as a JSON list; success
        // (109) only ends the login.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("params[list]", JSON.toJSONString(AttentionDao2.getDistinctUserIds()));
        esportsAttentionDao.sysnUserAttention(params, 109, false, TAG);
    }

    /**
     * 获取用户和关注的赛事列表
     */
    private void checkUserAttention() {
        // Action 108 asks for the server's attention lists, which onAttentionLoaded writes into
        // the local table.
        HashMap<String, String> params = new HashMap<String, String>();
        esportsAttentionDao.getUserHasAttentioned(params, TAG, 108, false);
    }

    /**
     * Replaces the local attention table with the server's lists, since deleteAll runs before
     * insertAll. It then posts a game_changed notice through MatchStatusManager, dismisses the
     * dialog, shows the success toast and closes the screen.
     */
    private void onAttentionLoaded(AttentionBean.AttentionListBean data) {
        AttentionDao2.deleteAll();
        List<AttentionDataBean> attentionBeanList = convertAttentions(data);
        AttentionDao2.insertAll(attentionBeanList);

        MatchStatusManager.getInstance().notifyMatchStatus(1001, "game_changed", "1001");

        dismissLoading();
        ToastUtil.showToast(getApplicationContext(), getString(R.string.login_success));
        finish();
    }

    /**
     * Flattens the four categories into one list in this order: competitions, teams, players,
     * anchors. A null input yields null rather than an empty list.
     */
    private List<AttentionDataBean> convertAttentions(AttentionBean.AttentionListBean data) {
        List<AttentionDataBean> list = new ArrayList<>();
        if (data == null) {
            list = null;
        } else {
            list.addAll(data.getCompetitions());
            list.addAll(data.getTeams());
            list.addAll(data.getPlayers());
            list.addAll(data.getAnchor());
        }
        return list;
    }

    public void sendLoginBroadcast() {

        // 发送登陆成功的广播，并把登陆状态存储到Intent中
        Intent intent = new Intent();
        // The action comes from BroadcastActions, so receivers registered for that message action
        // get the isLogin flag.
        intent.setAction(BroadcastActions.getMessageAction(this));
        intent.putExtra("isLogin", true);
        sendBroadcast(intent);
    }

    /**
     * Page tracking starts here and ends in onPause under the same "Login" name, so the two must
     * stay paired.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("Login"); // 手动统计页面
        MobclickAgent.onResume(this);
        // 进入页面时始终隐藏软键盘
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("Login"); // 手动统计页面
        MobclickAgent.onPause(this);
    }

    /**
     * checkPermissions comes from BaseActivity; its outcome arrives in onPermissionsResult under
     * the same requestCode.
     */
    private void checkStoragePermissions(int requestCode) {
        // 检查所拥有的读写SD卡权限
        checkPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE },
                requestCode);
    }

    @Override
    public void onPermissionsResult(final int requestCode, List<String> grantList, List<String> unGrantList) {
        switch (requestCode) {
            case REQUEST_QQ_LOGIN:
                if (unGrantList.isEmpty()) {
                    shareManager.login(ShareEnum.PlatformType.QQ);
                }
                break;
            case REQUEST_SINA_LOGIN:
                if (unGrantList.isEmpty()) {
                    shareManager.login(ShareEnum.PlatformType.SINA_WEIBO);
                }
                break;
            case REQUEST_WECHAT_LOGIN:
                if (unGrantList.isEmpty()) {
                    shareManager.login(ShareEnum.PlatformType.WX_FRIEND);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Every exit path, including each early return, calls onClickEventExit to match this enter
        // call.
        NBSEventTraceEngine.onClickEventEnter(v, this);
        int id = v.getId();
        if (id == R.id.loginBtn) {

            // Without a network the login is refused before the keyboard is hidden or any request
            // is sent.
            if (!NetworkUtil.isNetworkAvailable(this)) {
                ToastUtil.showToast(LoginActivity.this, getString(R.string.NETWORK_NOT_CONNECTED));
                NBSEventTraceEngine.onClickEventExit();
                return;
            }
            // peekDecorView can return null before the window has a decor view, so the keyboard is
            // hidden only when there is a window token to use.
            View view = getWindow().peekDecorView();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            attemptLogin();

        } else if (id == R.id.see_wrap) {
            togglePasswordVisibility();

        } else if (id == R.id.login_find_password) {
            ActivityLauncher.startActivity(this, GetVertifyCodeActivity.class);
            MobclickAgent.onEvent(this, "login_forgetPassword");

        } else if (id == R.id.login_qq) {
            // The analytics event is logged before the debounce check, so ignored taps are still
            // counted.
            MobclickAgent.onEvent(this, "thirdLogin_qq");
            // lastClickTime is shared by the QQ, Weibo and WeChat buttons. A QQ tap at t=10000
            // followed by a Weibo tap at 11000 gives 1000 < 1500, so the second tap is ignored; a
            // tap at 11600 is accepted.
            if ((System.currentTimeMillis() - this.lastClickTime) < 1500) {
                NBSEventTraceEngine.onClickEventExit();
                return;
            }
            // The time is recorded before the network check, so a tap refused for lack of network
            // still starts a new 1500 ms window.
            this.lastClickTime = System.currentTimeMillis();
            if (!NetworkUtil.isNetworkAvailable(LoginActivity.this)) {
                ToastUtil.showToast(LoginActivity.this, getString(R.string.NETWORK_NOT_CONNECTED));
                NBSEventTraceEngine.onClickEventExit();
                return;
            }

            checkStoragePermissions(REQUEST_QQ_LOGIN);

        } else if (id == R.id.login_sina) {
            MobclickAgent.onEvent(this, "thirdLogin_weibo");
            // Same 1500 ms window as the QQ branch, measured from the last accepted tap on any of
            // the three buttons.
            if ((System.currentTimeMillis() - this.lastClickTime) < 1500) {
                NBSEventTraceEngine.onClickEventExit();
                return;
            }
            this.lastClickTime = System.currentTimeMillis();
            if (!NetworkUtil.isNetworkAvailable(LoginActivity.this)) {
                ToastUtil.showToast(LoginActivity.this, getString(R.string.NETWORK_NOT_CONNECTED));
                NBSEventTraceEngine.onClickEventExit();
                return;
            }

            checkStoragePermissions(REQUEST_SINA_LOGIN);

        } else if (id == R.id.login_tencent_weibo) {
            if (!NetworkUtil.isNetworkAvailable(LoginActivity.this)) {
                ToastUtil.showToast(LoginActivity.this, getString(R.string.NETWORK_NOT_CONNECTED));
                NBSEventTraceEngine.onClickEventExit();
                return;
            }

        } else if (id == R.id.login_wechat) {
            MobclickAgent.onEvent(this, "thirdLogin_weChat");
            // Same shared debounce as the QQ and Weibo branches before the WeChat permission
            // request.
            if ((System.currentTimeMillis() - this.lastClickTime) < 1500) {
                NBSEventTraceEngine.onClickEventExit();
                return;
            }
            this.lastClickTime = System.currentTimeMillis();
            if (!NetworkUtil.isNetworkAvailable(LoginActivity.this)) {
                ToastUtil.showToast(LoginActivity.this, getString(R.string.NETWORK_NOT_CONNECTED));
                NBSEventTraceEngine.onClickEventExit();
                return;
            }

            checkStoragePermissions(REQUEST_WECHAT_LOGIN);

        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * Runs on every edit of either field and toggles the button's clickable state and background.
     * The listener is attached again each time both fields are filled, and the text color is the
     * same in both states.
     */
    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            // The button is clickable only while both fields hold text; clearing either field
            // makes it unclickable.
            if (TextUtils.isEmpty(accountInput.getText()) || TextUtils.isEmpty(passwordInput.getText())) {
                loginButton.setClickable(false);
                loginButton.setBackgroundResource(R.drawable.btn_white_selector);
                loginButton.setTextColor(getResources().getColor(R.color.tv_white_ffffff));
            } else {
                loginButton.setClickable(true);
                loginButton.setOnClickListener(LoginActivity.this);
                loginButton.setBackgroundResource(R.drawable.btn1_selector);
                loginButton.setTextColor(getResources().getColor(R.color.tv_white_ffffff));
            }
        }

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
        }

        @Override
        public void afterTextChanged(Editable arg0) {
        }
    };

    /**
     * Dispatches DAO replies by action code. Cast or null errors in any branch fall into the catch
     * block, which always dismisses the dialog.
     */
    @Override
    public void onSuccess(int action, BaseBean bean) {
        try {
            switch (action) {
                case 100:
                    userBean = (UserBean) bean;
                    // Success requires non-null data and the code string "200". Otherwise the
                    // dialog is dismissed and a server-error toast shows, while the screen stays
                    // open for another try.
                    if (userBean.getData() != null && userBean.getCode().equals("200")) {
                        AppContext.getInstance().getUserManager().setMasterUser(userBean.getData());
                        finishLogin();
                    } else {
                        dismissLoading();
                        ToastUtil.showToast(getApplicationContext(), getString(R.string.SERVER_ERROR));
                    }
                    break;
                // Stores the UGC data and calls finishLogin when the code is "200"; the dialog is
                // dismissed in either case.
                case 102:
                    if (bean != null) {
                        UserUgcBean my = (UserUgcBean) bean;
                        if (my.getData() != null && my.getCode().equals("200")) {
                            AppContext.getInstance().getUserManager().setUgcData(my.getData());
                            finishLogin();
                        }
                        dismissLoading();
                    }
                    break;
                case 103:
                    BooleanBean isOK = (BooleanBean) bean;
                    if (isOK != null) {
                        // A true flag leads to loginWithThirdAccount (104). False opens
                        // RegisterActivity with isThirdLogin and the stored model under request
                        // 801, whose result onActivityResult handles.
                        if (isOK.isData()) {
                            loginWithThirdAccount();
                        } else {
                            dismissLoading();
                            Intent iIntent = new Intent();
                            iIntent.putExtra("isThirdLogin", true);
                            iIntent.putExtra("thirdLoginModel", thirdLoginModel);
                            iIntent.setClass(LoginActivity.this, RegisterActivity.class);
                            ActivityLauncher.startActivityForResult(getCurrentActivity(), iIntent, 801);
                        }
                    }
                    break;
                case 104:
                    // 第三方登录返回
                    userBean = (UserBean) bean;
                    // On success the user is stored and finishLogin starts the attention chain,
                    // just as after a password login.
                    if (userBean != null && userBean.getData() != null && userBean.getCode().equals("200")) {
                        AppContext.getInstance().getUserManager().setMasterUser(userBean.getData());
                        finishLogin();
                    }
                    break;
                case 101:
                    if (bean != null) {
                        // The reply type decides the route. A ThirdLoginBean opens
                        // ThirdLoginActivity with nickEnable and the model under request 801, a
                        // UserBean logs in directly, and anything else shows a server error. Every
                        // non-null reply dismisses the dialog.
                        if (bean instanceof ThirdLoginBean) {
                            ThirdLoginBean data = (ThirdLoginBean) bean;
                            Bundle bundle = new Bundle();
                            bundle.putInt("nickEnable", data.getData().getNickEnable());
                            bundle.putParcelable("thirdLoginModel", thirdLoginModel);
                            ActivityLauncher.startActivityForResult(LoginActivity.this, ThirdLoginActivity.class, bundle, 801);
                        } else if (bean instanceof UserBean) {
                            userBean = (UserBean) bean;
                            if (userBean.getData() != null && userBean.getCode().equals("200")) {
                                AppContext.getInstance().getUserManager().setMasterUser(userBean.getData());
                                finishLogin();
                            }
                        } else {
                            ToastUtil.showToast(getApplicationContext(), getString(R.string.SERVER_ERROR));
                        }
                        dismissLoading();
                    }
                    break;
                // 检查关注
                case 110:
                    // An if_focus of 0 uploads the local attention list; any other value downloads
                    // the server's. A reply without data still closes the screen with the success
                    // toast, since the user is already stored.
                    AttentionResultBean attentionResult = (AttentionResultBean) bean;
                    if (attentionResult != null && attentionResult.getData() != null) {
                        if (attentionResult.getData().getIf_focus() == 0) {
                            syncAttention();
                        } else {
                            checkUserAttention();
                        }
                    } else {
                        dismissLoading();
                        ToastUtil.showToast(getApplicationContext(), getString(R.string.login_success));
                        finish();
                    }
                    break;
                // 同步关注
                case 109:
                    // Sync finished: the login is complete, so the dialog is dismissed and the
                    // screen closes.
                    dismissLoading();
                    ToastUtil.showToast(getApplicationContext(), getString(R.string.login_success));
                    finish();
                    break;
                // 获取用户和关注的赛事列表
                case 108:
                    // Data present goes to onAttentionLoaded, which closes the screen; otherwise
                    // the screen closes without touching the local table.
                    AttentionBean attentionBean = (AttentionBean) bean;

                    if (attentionBean != null && attentionBean.getData() != null) {
                        onAttentionLoaded(attentionBean.getData());
                    } else {
                        dismissLoading();
                        ToastUtil.showToast(getApplicationContext(), getString(R.string.login_success));
                        finish();
                    }

                    break;

            }

        } catch (Exception e) {
            e.printStackTrace();
            dismissLoading();
            // For the attention actions 110, 109 and 108 a failure still counts as a successful
            // login, because the user was stored before the chain began. For login actions the
            // screen stays open.
            if (action == 110 || action == 109 || action == 108) {
                ToastUtil.showToast(getApplicationContext(), getString(R.string.login_success));
                finish();
            }
        }
    }

    @Override
    public void onStart(int action) {
    }

    @Override
    public void onError(VolleyError error, int action) {
        dismissLoading();
        if (action == 110 || action == 109 || action == 108) {
            ToastUtil.showToast(getApplicationContext(), getString(R.string.login_success));
            finish();
        }

    }

    /**
     * Requests the user's UGC data as action 102, handled in onSuccess case 102.
     */
    private void loadMyUgc() {
        HashMap<String, String> params = new HashMap<String, String>();
        ugcDao.geMyUgc(params, TAG, 102, false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.actionbar_menu_login, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isSuccess = true;
        int id = item.getItemId();
        // Hides the keyboard through accountInput before closing, so it does not stay up over the
        // previous screen.
        if (id == android.R.id.home) {
            BroadcastActions.hideSoftInput(this, accountInput);
            ActivityLauncher.finishActivity(this);
        } else if (id == R.id.menu_regist) {
            MobclickAgent.onEvent(this, "login_register");

            Intent registerIntent = new Intent();
            registerIntent.setClass(this, RegisterActivity.class);
            // Uses request 801, the same code as the third-party registration routes, so
            // onActivityResult handles all of them alike.
            ActivityLauncher.startActivityForResult(getCurrentActivity(), registerIntent, 801);
        } else {
            isSuccess = super.onOptionsItemSelected(item);
        }
        return isSuccess;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For request 801, a cancel revokes the platform authorization. An OK result rebuilds the
        // result intent from the user manager, without topicid, and runs checkFocus, which closes
        // the screen when its chain ends.
        if (requestCode == 801) {
            if (resultCode == RESULT_CANCELED) {
                shareManager.cancelAuth();
            } else if (resultCode == RESULT_OK) {
                Intent reIntent = new Intent();
                reIntent.putExtra("user_id", AppContext.getInstance().getUserManager().getUserId());
                reIntent.putExtra("token", AppContext.getInstance().getUserManager().getToken2());
                setResult(RESULT_OK, reIntent);
                // 查看是否有关注
                checkFocus();
            }
        }
    }

    /**
     * A platform authorization outcome: every failure or cancel shows its own toast and dismisses
     * the dialog, and only COMPLETE continues the flow.
     */
    @Override
    public void onThirdLoginResult(ShareEnum.PlatformType platform, ShareEnum.ActionType action, ThirdLoginModel data) {
        switch (action) {
            case ERROR:
                ToastUtil.showToast(getApplicationContext(), getString(R.string.share_error_login));
                dismissLoading();
                break;
            case ERROR_EMPYT_PLATFORM:
                ToastUtil.showToast(getApplicationContext(), getString(R.string.share_empty_platform));
                dismissLoading();
                break;
            case ERROR_NO_WX_CLIENT:
                ToastUtil.showToast(getApplicationContext(), getString(R.string.share_error_no_wx_client));
                dismissLoading();
                break;
            case ERROR_NO_QZONE_CLIENT:
                ToastUtil.showToast(getApplicationContext(), getString(R.string.share_error_no_qzone_client));
                dismissLoading();
                break;
            case CANCEL:
                ToastUtil.showToast(getApplicationContext(), getString(R.string.share_login_cancel));
                dismissLoading();
                break;
            case COMPLETE:
                Log.i(TAG, "OK");
                // A completed callback without data shows a toast and returns, and no server
                // request is made.
                if (data == null) {
                    ToastUtil.showToast(getApplicationContext(), getString(R.string.third_login_empty));
                    return;
                }
                // The model is kept in a field because the 103 reply, loginWithThirdAccount and
                // the registration intents all read it later.
                this.thirdLoginModel = data;
                checkThirdLoginAccount();
                break;
        }
    }

    /**
     * Sends step 1 with the platform's openid, token, nickname and platform name plus the current
     * game as action 101, whose reply onSuccess case 101 routes.
     */
    private void thirdLogin(ThirdLoginModel data) {
        ToastUtil.showToast(getApplicationContext(), getString(R.string.share_loging));
        Map<String, String> params = new HashMap<String, String>();
        params.put("params[step]", "1");
        params.put("params[openid]", data.getOpenId());
        params.put("params[thirdToken]", data.getThirdToken());
        params.put("params[nickname]", data.getNickname());
        params.put("params[thirdName]", data.getThirdName());
        params.put("params[game]", AppContext.getInstance().getGame());
        thirdLoginDao.login(101, params);
    }

    /**
     * Needs thirdLoginModel set by a COMPLETE callback, since its fields are read directly; the
     * reply arrives as action 104.
     */
    private void loginWithThirdAccount() {
        loadingDialog.show("登录中");
        Map<String, String> params = new HashMap<String, String>();
        params.put("params[openId]", thirdLoginModel.getOpenId());
        params.put("params[thirdToken]", thirdLoginModel.getThirdToken());
        params.put("params[thirdName]", thirdLoginModel.getThirdName());
        thirdLoginDao.userThirdLogin(104, params);
    }

    /**
     * Shows the dialog, then asks whether the platform identity can log in directly; the boolean
     * reply under action 103 picks between login and registration.
     */
    private void checkThirdLoginAccount() {
        loadingDialog.show("加载中");
        Map<String, String> params = new HashMap<String, String>();
        params.put("params[openId]", thirdLoginModel.getOpenId());
        params.put("params[thirdToken]", thirdLoginModel.getThirdToken());
        params.put("params[thirdName]", thirdLoginModel.getThirdName());
        thirdLoginDao.isThirdLoginOk(103, params);
    }

    private void dismissLoading() {
        // Guards the many callers in callbacks, which can run before or without the dialog being
        // created.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        // Cancels pending requests by tag and detaches this activity as listener from the login
        // and attention DAOs, then drops the references so later code sees null.
        super.onDestroy();
        if (thirdLoginDao != null) {
            thirdLoginDao.cancelNetworkRequest("save_token_tag");
            thirdLoginDao = null;
        }

        if (loginDao != null) {
            loginDao.cancelNetworkRequest(TAG);
            loginDao.setListener(null);
            loginDao = null;
        }

        if (esportsAttentionDao != null) {
            esportsAttentionDao.onDestroy(TAG);
            esportsAttentionDao.setListener(null);
            esportsAttentionDao = null;
        }
    }

}
