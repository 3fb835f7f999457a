package com.evvenix.corelib.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.mirono.LuaDownloadService;
import com.mirono.LuaHelper;
import com.mirono.LuaUtils;
import com.mirono.VideoParserManage;
import com.evvenix.anzoplayer.utils.ActionUtils;
import com.evvenix.base.AdvertController;
import com.evvenix.base.AppContext;
import com.evvenix.base.ViewStyleUtils;
import com.evvenix.bean.BaseBean;
import com.evvenix.bean.MessageBean;
import com.evvenix.bean.MessageListBean;
import com.evvenix.corelib.R;
import com.evvenix.corelib.ui.fragment.DiscoveryFragment;
import com.evvenix.module.sns.news.HomeFragment;
import com.evvenix.module.sns.news.NewsHelper;
import com.evvenix.module.sns.topic.fragment.DynamicFragment;
import com.evvenix.module.user.dao.EsportsAttentionDao;
import com.evvenix.module.user.ui.fragment.EsportsUserFragment;
import com.evvenix.parser.video.DolitScriptManager;
import com.evvenix.permission.PermissionHelper;
import com.evvenix.report.ReportManager;
import com.evvenix.support.component.util.NetworkUtil;
import com.evvenix.support.component.util.ToastUtil;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.support.component.volley.ResponseListener;
import com.evvenix.ui.BaseActivity;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.umeng.analytics.MobclickAgent;
import com.yanzhenjie.permission.PermissionListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Main tabbed screen. It receives attentionDao responses through the ResponseListener callbacks,
 * and only request code 100, the message list, is acted on.
 */
public class MainActivity extends BaseActivity implements ResponseListener {

    private static final String TAG = "MainActivity";

    private HomeFragment homeFragment;
    private DiscoveryFragment discoveryFragment;
    private EsportsUserFragment userFragment;
    private DynamicFragment dynamicFragment;

    private Date lastBackPressTime;
    private EsportsAttentionDao attentionDao = null;

    private MessageListBean messageList = null;

    private MessageReceiver messageReceiver;

    private ImageView messageTips;
    private Button homeTab;
    private Button discoveryTab;
    private Button personalTab;
    private Button dynamicTab;

    private int unreadCount = 0;

    private boolean shouldReport;

    private View radioGroup;
    private View divider;

    private boolean landscape = false;

    private String homeTitle;
    private String discoveryTitle;
    private String personalTitle;
    private String dynamicTitle;
    private boolean firstUserCenterSelect = true;

    public void onCreate(Bundle savedInstanceState) {
        // Passing null means no fragments from an earlier instance are restored. The fragment
        // fields start null and selectTab adds fresh ones, so the container never holds copies
        // left over from before.
        super.onCreate(null);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        setContentView(R.layout.activity_main);
        attentionDao = new EsportsAttentionDao();
        attentionDao.setListener(this);
        shouldReport = true;
        // Any Throwable here is swallowed, and every step after the failing one is skipped.
        // initViews must run before registerReceivers because both receivers read the tab views
        // and fragments.
        try {
            initViews();
            sendReport();
            registerReceivers();

            // On the UI thread runOnUiThread runs at once, so this attach happens during onCreate,
            // and only when launched on Wi-Fi.
            if (NetworkUtil.isWifiConnected(getApplicationContext())) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        NewsHelper.getInstance().attach(
                                getApplicationContext());
                    }
                });
            }

            DolitScriptManager.getInstance().checkUpdate();

            initLua();
            VideoParserManage.getInstance().checkLuaVideoParser(TAG);
            requestPermissions();
        } catch (Throwable e) {
        }
    }

    private void initViews() {
        homeTitle = getString(R.string.main_tab_home);
        discoveryTitle = getString(R.string.main_tab_discovery);
        personalTitle = getString(R.string.main_tab_personal);
        dynamicTitle = getString(R.string.main_tab_dynamic);

        radioGroup = findViewById(R.id.radio_group);

        discoveryTab = (Button) findViewById(R.id.select0);
        homeTab = (Button) findViewById(R.id.select1);
        personalTab = (Button) findViewById(R.id.select2);
        dynamicTab = (Button) findViewById(R.id.select3);
        messageTips = (ImageView) findViewById(R.id.msg_tips);
        divider = findViewById(R.id.divider);

        // Each tab listener switches the fragment and then marks exactly one of the four tabs as
        // selected.
        homeTab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                selectTab(R.id.select1);
                homeTab.setSelected(true);
                discoveryTab.setSelected(false);
                personalTab.setSelected(false);
                dynamicTab.setSelected(false);
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        discoveryTab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                selectTab(R.id.select0);
                homeTab.setSelected(false);
                discoveryTab.setSelected(true);
                personalTab.setSelected(false);
                dynamicTab.setSelected(false);
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        personalTab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                selectTab(R.id.select2);
                homeTab.setSelected(false);
                discoveryTab.setSelected(false);
                personalTab.setSelected(true);
                dynamicTab.setSelected(false);
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        dynamicTab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                selectTab(R.id.select3);
                homeTab.setSelected(false);
                discoveryTab.setSelected(false);
                personalTab.setSelected(false);
                dynamicTab.setSelected(true);
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        // This shows the home tab first. The user fragment is then created eagerly without
        // arguments, so the argument-building branch in selectTab only applies while this field is
        // still null.
        homeTab.performClick();
        if (userFragment == null) {
            userFragment = new EsportsUserFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.realcontent, userFragment, personalTitle)
                    .hide(userFragment).commit();
        }
    }

    /**
     * 根据点击的标签切换显示对应的Fragment
     * @param selectIndex 被点击标签的视图id
     */
    private void selectTab(int selectIndex) {
        // All four tabs are styled first and the chosen one is styled again below, so every switch
        // resets the whole tab bar.
        ViewStyleUtils.applyStyle(homeTab, ViewStyleUtils.STYLE_BOTTOM_TAB);
        ViewStyleUtils.applyStyle(discoveryTab, ViewStyleUtils.STYLE_BOTTOM_TAB);
        ViewStyleUtils.applyStyle(personalTab, ViewStyleUtils.STYLE_BOTTOM_TAB);
        ViewStyleUtils.applyStyle(dynamicTab, ViewStyleUtils.STYLE_BOTTOM_TAB);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Every existing fragment goes through the same call before the chosen one is handled.
        // Fragments are created on first selection, kept afterwards, and tagged with their tab
        // title.
        if (homeFragment != null) {
            transaction.hide(homeFragment);
            homeFragment.setTabVisible(false);
        }
        if (discoveryFragment != null) {
            transaction.hide(discoveryFragment);
        }
        if (dynamicFragment != null) {
            transaction.hide(dynamicFragment);
            // The flag is true only when the dynamic tab is the one being selected.
            dynamicFragment.setDynamicFragmentVisible(selectIndex == R.id.select3);
        }
        if (userFragment != null) {
            transaction.hide(userFragment);
        }

        if (selectIndex == R.id.select0) {
            MobclickAgent.onEvent(this, "discovery");
            if (discoveryFragment == null) {
                discoveryFragment = new DiscoveryFragment();
                transaction.add(R.id.realcontent, discoveryFragment, discoveryTitle);
            }
            transaction.show(discoveryFragment);
            ViewStyleUtils.applyStyle(discoveryTab, ViewStyleUtils.STYLE_BOTTOM_TAB);
        } else if (selectIndex == R.id.select1) {
            MobclickAgent.onEvent(this, "home");
            if (homeFragment == null) {
                homeFragment = new HomeFragment();
                transaction.add(R.id.realcontent, homeFragment, homeTitle);
            }
            transaction.show(homeFragment);
            homeFragment.setTabVisible(true);
            ViewStyleUtils.applyStyle(homeTab, ViewStyleUtils.STYLE_BOTTOM_TAB);
        } else if (selectIndex == R.id.select2) {
            MobclickAgent.onEvent(this, "userCenter");
            if (userFragment == null) {
                userFragment = new EsportsUserFragment();
                Bundle bundle = new Bundle();
                bundle.putString("user_id", AppContext.getInstance().getUserManager()
                        .getUserId());
                bundle.putBoolean("is_personal_center", true);
                userFragment.setArguments(bundle);
                transaction.add(R.id.realcontent, userFragment, personalTitle);
            }
            transaction.show(userFragment);
            ViewStyleUtils.applyStyle(personalTab, ViewStyleUtils.STYLE_BOTTOM_TAB);
            // The flag is cleared before scheduling, because the delayed click re-enters this
            // branch. Clearing it first stops that click from scheduling another one forever.
            if (firstUserCenterSelect) {
                firstUserCenterSelect = false;
                selectUserCenterDelayed();
            }
        } else if (selectIndex == R.id.select3) {
            if (dynamicFragment == null) {
                dynamicFragment = new DynamicFragment();
                transaction.add(R.id.realcontent, dynamicFragment, dynamicTitle);
            }
            transaction.show(dynamicFragment);
            ViewStyleUtils.applyStyle(dynamicTab, ViewStyleUtils.STYLE_BOTTOM_TAB);
        }
        // All hide, add and show changes for this switch are committed together as one
        // transaction.
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        List<Fragment> list = getSupportFragmentManager().getFragments();
        if (list != null) {
            // Only the low 16 bits are kept, because fragment-started requests carry extra bits
            // above them. For example, 0x10064 & 0xffff = 0x64 = 100. super is not called, so
            // every added fragment receives every result and must check the code itself.
            int requestCodeFix = 0xffff & requestCode;
            for (final Fragment element : list) {
                if (element != null && element.isAdded()) {
                    element.onActivityResult(requestCodeFix, resultCode, data);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // In landscape, back only rotates to portrait; exiting needs presses made in portrait.
        if (landscape) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            handleBackPress();
        }
    }

    private void handleBackPress() {
        Date currentTime = new Date();
        // A second press within 2000 ms exits. The timestamp is reset on every press, so presses
        // at 0 and 1500 ms exit, while presses at 0 and 2500 ms only show the toast again.
        if (lastBackPressTime == null
                || (currentTime.getTime() - lastBackPressTime.getTime()) >= 2000) {
            ToastUtil.showToast(getApplicationContext(),
                    "\u518d\u6309\u4e00\u6b21\u9000\u51fa\u7a0b\u5e8f");
        } else {
            exitApp();
        }
        lastBackPressTime = new Date();
    }

    private void requestPermissions() {
        // Both result callbacks are empty, so the outcome of the request never changes this
        // screen.
        PermissionHelper.requestBasicPermissions(this, new PermissionListener() {
            @Override
            public void onSucceed(int requestCode, @android.support.annotation.NonNull List<String> permissions) {
            }

            @Override
            public void onFailed(int requestCode, @android.support.annotation.NonNull List<String> permissions) {
            }
        });
    }

    private void exitApp() {
        // The steps run in order, and a throw from one skips the rest and is only printed.
        try {
            AppContext.getInstance().getTimLifecycle().closeSession();
            NewsHelper.getInstance().reset();
            BaseActivity.exit();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(networkReceiver);
        if (messageReceiver != null) {
            unregisterReceiver(messageReceiver);
        }
        super.onDestroy();
    }

    /**
     * The extras are checked in a fixed order: isColumnUpdate, then isLogin, then anything else.
     * Only the first matching case is handled.
     */
    private class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getBooleanExtra("isColumnUpdate", false)) {
                homeFragment.showPushDot(intent);
            } else if (intent.getBooleanExtra("isLogin", false)) {
                userFragment.refresh();
            } else {
                if (userFragment != null) {
                    userFragment.handleBroadcast(intent);
                }
                if (messageTips != null) {
                    // INVISIBLE keeps the dot's layout space, whereas updateUnreadTips hides it
                    // with GONE.
                    if (intent.getBooleanExtra("isUpData", false)) {
                        messageTips.setVisibility(View.VISIBLE);
                    } else {
                        messageTips.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
    }

    /**
     * The message action comes from ActionUtils for this context, so senders must use the same
     * action to reach this receiver.
     */
    private void registerReceivers() {
        messageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ActionUtils.getMessageAction(
                MainActivity.this));

        registerReceiver(messageReceiver, filter);

        IntentFilter networkIntentFilter = new IntentFilter();
        networkIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkReceiver, networkIntentFilter);
    }

    /**
     * The count is reset on each call. A parse failure stops the loop and keeps the partial sum:
     * unread values "2","x","4" give 2 and show the dot, and an empty list gives 0 and hides it.
     */
    private void updateUnreadTips(ArrayList<MessageBean> data) {
        unreadCount = 0;
        if (data == null) {
            messageTips.setVisibility(View.GONE);
        } else {
            try {
                for (MessageBean element : data) {
                    unreadCount += Integer.parseInt(element.getUnread());
                }
            } catch (Exception e) {
            }
            if (unreadCount == 0) {
                messageTips.setVisibility(View.GONE);
            } else {
                messageTips.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onSuccess(int requestCode, BaseBean bean) {
        // Only request code 100 is handled. A bean of another type fails the cast and is only
        // printed, leaving the dot unchanged.
        switch (requestCode) {
            case 100: {
                try {
                    messageList = (MessageListBean) bean;

                    if (messageList == null || messageList.getData() == null) {
                        messageTips.setVisibility(View.GONE);
                    } else {
                        updateUnreadTips(messageList.getData());
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            }
        }
    }

    @Override
    public void onStart(int requestCode) {

    }

    @Override
    public void onError(VolleyError error, int requestCode) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            // Only landscape hides the tab bar and divider. Any other orientation restores them,
            // and the landscape flag drives onBackPressed.
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                radioGroup.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
                landscape = true;
            } else {
                radioGroup.setVisibility(View.VISIBLE);
                divider.setVisibility(View.VISIBLE);
                landscape = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                if (userFragment != null) {
                    userFragment.refresh();
                }
            }

            try {
                // This availability check runs for every delivered intent, not only inside the
                // action check above. The error layout is looked up each time and may be absent
                // from the current hierarchy.
                if ((NetworkUtil.isNetworkAvailable(context))) {
                    View errorNetLayout = findViewById(R.id.fmi_error_net_layout);
                    if (errorNetLayout != null) {
                        errorNetLayout.setVisibility(View.GONE);
                    }
                } else {
                    showNetError();
                }
            } catch (Exception e) {
            }
        }
    };

    private void showNetError() {
        View errorNetLayout = findViewById(R.id.fmi_error_net_layout);
        if (errorNetLayout != null) {
            errorNetLayout.setVisibility(View.VISIBLE);
        }
    }

    private void initLua() {
        LuaHelper.getInstance().init(this);
        // The params map is passed as an intent extra to the download service, which is started
        // every time this screen is created.
        HashMap<String, String> param = LuaUtils.getLuaRequestParams(null);
        Intent intent = new Intent(getApplicationContext(),
                LuaDownloadService.class);
        intent.putExtra("param", param);
        startService(intent);
    }

    public void selectUserCenterDelayed() {
        // The 500 ms delay lets the first transaction showing the user center settle before the
        // tab is clicked again.
        personalTab.postDelayed(new Runnable() {
            @Override
            public void run() {
                personalTab.performClick();
            }
        }, 500);
    }

    /**
     * shouldReport is cleared before reporting, so onResume, onRestart and advertShowFinsh send at
     * most one report. When finishing, nothing is sent and the flag stays as it was. The callback
     * ignores its result.
     */
    public void sendReport() {
        if (!isFinishing()) {
            shouldReport = false;
            ReportManager.getInstance()
                    .report(this, new ReportManager.Callback() {
                        @Override
                        public void onResult(boolean force) {
                        }
                    }, false, "v2");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isFirstCome = false;

        AdvertController advertController = AppContext.getInstance()
                .getAdvertController();
        // Reporting is deferred while an advert is showing or no controller exists.
        // advertShowFinsh then reports only when no ad was shown.
        if (shouldReport && advertController != null &&
                !advertController.isAdvertShowing()) {
            sendReport();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (shouldReport) {
            sendReport();
        }
    }

    @Override
    public void advertShowFinsh(boolean hasAd) {
        super.advertShowFinsh(hasAd);
        if (shouldReport && !hasAd) {
            sendReport();
        }
    }
}
