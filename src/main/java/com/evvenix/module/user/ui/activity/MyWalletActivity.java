/*
 * Shows the user's two coin balances and links to a rules page and a task page. onCreate runs in a
 * fixed order: initListeners first builds the click listener and the response callback, then
 * loadConfig hands that callback to the DAO, bindViews attaches the click listener, and the first
 * balance request goes out. Two remote config flags decide which coin rows show and whether taps
 * open the task page. The loading flag is set when a coin request starts and cleared on success or
 * error, so requestCoinInfo does not send a second request while one is pending. Returning from
 * the task page requests the balances again.
 */
package com.evvenix.module.user.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvenix.bean.BaseBean;
import com.evvenix.module.user.R;
import com.evvenix.module.user.bean.CurrencyInfoBean;
import com.evvenix.module.user.bean.CurrencyInfoDetailBean;
import com.evvenix.module.user.dao.CurrencyInfoDao;
import com.evvenix.report.ui.WebViewActivity;
import com.evvenix.support.component.util.ActivityLauncher;
import com.evvenix.support.component.volley.ResponseListener;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.support.lib.ucm.UcmManager;
import com.evvenix.ui.BaseActivity;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.umeng.analytics.MobclickAgent;

/**
 * <pre>
 * Description: 我的钱包页
 *
 * </pre>
 */
public class MyWalletActivity extends BaseActivity {
    private View backButton;
    private TextView aCoinCount;
    private TextView bCoinCount;
    private View helpButton;
    private View.OnClickListener clickListener;
    private CurrencyInfoDao currencyInfoDao;
    /**
     * Read once in loadConfig from remote config; they drive row visibility in bindViews and the
     * early returns in the click listener.
     */
    private boolean showBaodou;
    private boolean showZhangdou;
    /**
     * Set in onStart and cleared in onSuccess or onError, in each case only for coinRequestCode.
     */
    private boolean loading;
    private ResponseListener walletCallback;

    /**
     * These are used as case labels in the callback and result switches, so they must stay
     * constants; coinRequestCode tags the DAO's balance request.
     */
    private final int coinRequestCode = 1001;
    private final int taskRequestCode = 1002;
    private final int taskResultRequestCode = 1003;
    private final String logTag = "MyWalletActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wallet);
        MobclickAgent.onEvent(getApplicationContext(), "myWallet");
        initListeners();
        loadConfig();
        bindViews();
        requestCoinInfo();
    }


    private void bindViews() {
        RelativeLayout walletCoinLayout = (RelativeLayout) findViewById(R.id.wallet_coin_layout);
        RelativeLayout bCoinLayout = (RelativeLayout) findViewById(R.id.b_coin_layout);
        RelativeLayout aCoinLayout = (RelativeLayout) findViewById(R.id.a_coin_layout);
        TextView getCoinTv = (TextView) findViewById(R.id.get_coin_tv);
        ImageView aGetTag = (ImageView) findViewById(R.id.a_get_tag);
        ImageView bGetTag = (ImageView) findViewById(R.id.b_get_tag);
        aCoinCount = (TextView) findViewById(R.id.a_coin_count);
        bCoinCount = (TextView) findViewById(R.id.b_coin_count);
        backButton = findViewById(R.id.my_wallet_back_btn);
        helpButton = findViewById(R.id.my_wallet_help);

        //根据配置构建页面
        if (showBaodou) {
            walletCoinLayout.setVisibility(View.VISIBLE);
            aCoinLayout.setVisibility(View.VISIBLE);
        }
        if (showZhangdou) {
            walletCoinLayout.setVisibility(View.VISIBLE);
            bCoinLayout.setVisibility(View.VISIBLE);
        }
        // When either flag is off, the get-coins text is shown and both per-row tags are hidden;
        // only when both flags are on are the tags left as the layout sets them.
        if (!showBaodou || !showZhangdou) {
            getCoinTv.setVisibility(View.VISIBLE);
            getCoinTv.setOnClickListener(clickListener);
            aGetTag.setVisibility(View.GONE);
            bGetTag.setVisibility(View.GONE);
        }
        // The click listener is attached to b_coin_layout whatever the flags are; the handler
        // itself returns early when showZhangdou is off.
        bCoinLayout.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        helpButton.setOnClickListener(clickListener);
    }

    /**
     * 读取配置
     */
    private void loadConfig() {
        // Must run after initListeners, otherwise walletCallback is still null when it is given to
        // the DAO.
        showBaodou = UcmManager.getInstance().getBoolConfig("g_baodoushow");
        showZhangdou = UcmManager.getInstance().getBoolConfig("g_zhangdoushow");
        currencyInfoDao = new CurrencyInfoDao();
        currencyInfoDao.setListener(walletCallback);
    }

    /**
     * 请求资产信息
     */
    private void requestCoinInfo() {
        // Skips while a balance request is pending; loading only becomes true once the DAO reports
        // onStart.
        if (!loading && currencyInfoDao != null) {
            currencyInfoDao.loadCurrencyInfo(coinRequestCode, logTag, false);
        }
    }

    private void initListeners() {
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                if (v.getId() == R.id.my_wallet_back_btn) { //返回
                    finish();
                } else if (v.getId() == R.id.my_wallet_help) { //规则说明
                    MobclickAgent.onEvent(getApplicationContext(), "rules");
                    // A remote config value is used when it is set, otherwise the built-in default
                    // below.
                    String url = UcmManager.getInstance().getConfig("g_walletDetailWeb");
                    if (TextUtils.isEmpty(url)) {
                        url = "http://static.wallet-app.example/pages/lol_rule/integral-rule.html";
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("title", "规则说明");
                    bundle.putString("url", url);
                    bundle.putInt("isShow", 0);
                    ActivityLauncher.startActivity(MyWalletActivity.this, WebViewActivity.class, bundle);
                } else if (v.getId() == R.id.get_coin_tv) { //获得zhangou
                    MobclickAgent.onEvent(getApplicationContext(), "bcoins");
                    Bundle bundle = new Bundle();
                    // With showZhangdou off the text can still be visible (for example when only
                    // showBaodou is on), but a tap then only logs the event.
                    if (!showZhangdou) {
                        // Each early return calls onClickEventExit itself, so every enter call is
                        // paired with an exit.
                        NBSEventTraceEngine.onClickEventExit();
                        return;
                    }
                    ActivityLauncher.startActivityForResult(MyWalletActivity.this, UserTaskActivity.class, bundle,
                            taskResultRequestCode);
                } else if (v.getId() == R.id.a_coin_layout) {
                    if (!showZhangdou) {
                        NBSEventTraceEngine.onClickEventExit();
                        return;
                    }
                    Bundle bundle = new Bundle();
                } else if (v.getId() == R.id.b_coin_layout) {
                    // This layout is gated by showZhangdou.
                    if (!showZhangdou) {
                        NBSEventTraceEngine.onClickEventExit();
                        return;
                    }
                    //B球跳转
                    Bundle bundle = new Bundle();
                    // Started with taskResultRequestCode, whose result refreshes the balances
                    // whatever the result code is.
                    ActivityLauncher.startActivityForResult(MyWalletActivity.this, UserTaskActivity.class, bundle,
                            taskResultRequestCode);
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        };

        walletCallback = new ResponseListener() {

            @Override
            public void onStart(int requestCode) {
                switch (requestCode) {
                    case coinRequestCode:
                        loading = true;
                        break;
                }
            }

            @Override
            public void onSuccess(int requestCode, BaseBean result) {
                switch (requestCode) {
                    case coinRequestCode: //资产请求码
                        loading = false;
                        if (result != null) {
                            // The DAO's result is cast to CurrencyInfoBean; a missing or empty
                            // balance string leaves that count's current text unchanged.
                            CurrencyInfoDetailBean data = ((CurrencyInfoBean) result).getData();
                            if (data != null) {
                                if (!TextUtils.isEmpty(data.getA_coins())) {
                                    //显示A球
                                    aCoinCount.setText(data.getA_coins());
                                }
                                if (!TextUtils.isEmpty(data.getB_coins())) {
                                    //显示B球
                                    bCoinCount.setText(data.getB_coins());
                                }
                            }
                        }
                        break;
                }
            }

            @Override
            public void onError(VolleyError error, int requestCode) {
                switch (requestCode) {
                    case coinRequestCode: //资产请求码
                        // Clearing the flag on error lets the next requestCoinInfo call go out.
                        loading = false;
                        break;
                }
            }
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // taskRequestCode refreshes only on RESULT_OK, while taskResultRequestCode refreshes on
        // any result.
        switch (requestCode) {
            case taskRequestCode:
                if (resultCode == Activity.RESULT_OK) {
                    requestCoinInfo();
                }
                break;
            case taskResultRequestCode:
                requestCoinInfo();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("MyWallet");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MyWallet");
        MobclickAgent.onPause(this);
    }

}
