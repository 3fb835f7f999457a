/*
 * Shows one web page in a WebView, with a title bar, back and close handling, an overflow menu,
 * sharing, downloads, full-screen video and a script bridge. onCreate reads the intent extras,
 * appends query parameters to the URL, configures the WebView and only then loads the page,
 * because the bridge is attached only when that final URL starts with ApiConfig.BASE_URL.
 * WebErrorClient keeps currentUrl and loadError in step with navigation, and the bridge callbacks
 * hand UI work to messageHandler. Sharing and recharge are multi-step flows: share goes through
 * the panel, the page's script and onSharePage, and recharge goes through request codes that
 * onActivityResult handles.
 */
package com.evvenix.report.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.view.menu.MenuPopupHelper;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.evvenix.AppConfig;
import com.evvenix.UmengHelper;
import com.evvenix.base.ApiConfig;
import com.evvenix.base.AppContext;
import com.evvenix.bean.ShareBaseBean;
import com.evvenix.bean.UrlsBean;
import com.evvenix.model.ShareContent;
import com.evvenix.report.R;
import com.evvenix.share.ShareHandler;
import com.evvenix.share.ShareManager;
import com.evvenix.share.SharePanel;
import com.evvenix.share.interfaces.PermissionResultListener;
import com.evvenix.share.interfaces.ShareActionListener;
import com.evvenix.share.interfaces.ShareEnum;
import com.evvenix.support.component.util.ActivityLauncher;
import com.evvenix.support.component.util.BroadcastActions;
import com.evvenix.support.component.util.LoadingDialog;
import com.evvenix.support.component.util.NetworkUtil;
import com.evvenix.support.component.util.ToastUtil;
import com.evvenix.ui.BaseActivity;
import com.evvenix.ui.JSCallFeature;
import com.evvenix.ui.JSCallHelper;
import com.evvenix.ui.JSCallHelper_new;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSWebViewClient;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;

public class WebViewActivity extends BaseActivity implements ShareActionListener, PermissionResultListener {

    /**
     * Intent extra that controls whether the right-hand menu button is shown; it defaults to true
     * when the extra is absent.
     */
    public static final String showMenuKey = "IS_SHOW_MENU";
    private final static String apkSuffix = ".apk";
    private WebView webView;
    TextView titleView;

    private TextView closeView;

    private String originalTitle;
    private CustomChromeClient chromeClient;
    private View bannerView;

    private FrameLayout videoContainer;

    private WebChromeClient.CustomViewCallback customViewCallback;
    private View customView;
    String title;
    private String url = "";
    /**
     * URL of the page now shown, used by refresh and open-in-browser; it differs from url once the
     * user navigates within the page.
     */
    private String currentUrl = "";
    private boolean showMenu = true;
    private boolean showShareMenu = true;
    private boolean onlyShareUrl = false;
    /**
     * Set when a load fails, so that onPageFinished keeps the failed page's URL in currentUrl
     * instead of the URL of the local error page.
     */
    private boolean loadError = false;
    private LoadingDialog progressHelper;
    private JSCallback jsCallback;
    private ShareManager shareManager;
    /**
     * Only the value "1" makes reloadIfFlagged run jsReloadName; the page sets both values through
     * onOpenChargeClick.
     */
    private String reloadFlag = "0";
    private String jsReloadName = "'";
    /**
     * Login codes lead to a recharge screen once the user has logged in, and recharge codes lead
     * to an optional page reload; all four differ from 801 so onActivityResult can tell them
     * apart.
     */
    protected int goldLoginRequestCode = 10101;
    protected int diamondLoginRequestCode = 10102;
    protected int goldRechargeRequestCode = 10103;
    protected int diamondRechargeRequestCode = 10104;
    private ShareHandler shareHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        progressHelper = new LoadingDialog(this);
        shareManager = new ShareManager(this);

        bannerView = findViewById(R.id.game_banner);
        videoContainer = (FrameLayout) findViewById(R.id.video_view);
        webView = (WebView) findViewById(R.id.alb_detail);
        titleView = (TextView) findViewById(R.id.title);
        closeView = (TextView) findViewById(R.id.close);
        closeView.setVisibility(View.GONE);

        // Must run before setupWebView, which reads the final url to decide whether to attach the
        // bridge, and before setupRightMenu, which reads showMenu.
        readIntentExtras();

        setupWebView();

        hiddenAcitonBar();

        bannerView.setVisibility(View.VISIBLE);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTraceEngine.onClickEventEnter(view, this);
                finish();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        setupRightMenu();

        // Tapping the title acts like back: it steps back one or two history entries when
        // computeBackIndex allows it and the network is up, and otherwise closes the screen.
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTraceEngine.onClickEventEnter(view, this);
                int backIndex = computeBackIndex(true);
                if (backIndex < 0 && NetworkUtil.isNetworkAvailable(WebViewActivity.this)) {
                    webView.goBackOrForward(backIndex);
                } else {
                    finish();
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        // With no URL in the extras, the WebView is left blank.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    private void setupRightMenu() {
        if (showMenu) {
            findViewById(R.id.right_menu).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSEventTraceEngine.onClickEventEnter(view, this);
                    showPopupMenu(view);
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        } else {
            findViewById(R.id.right_menu).setVisibility(View.GONE);
        }
    }

    private void setupShareListener() {
        // With onlyShareUrl set, no platform listener is set here, so the page is never asked for
        // share info and getShareContent uses its fallback values.
        if (!onlyShareUrl) {
            shareManager.getSharePanel().setOnPlatformClickListener(new SharePanel.OnPlatformClickListener() {
                @Override
                public void onPlatformClick(ShareEnum.PlatformType platformType) {
                    // Records the chosen platform and asks the page for its share data; the page
                    // answers through onSharePage, which then shares to this recorded platform.
                    jsCallback.mPlatformType = platformType;
                    JSCallHelper.fetchShareInfo(webView, platformType.name());
                }
            });
        }
    }

    protected void showPopupMenu(View view) {
        PopupMenu popup = new PopupMenu(this, view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_webview, popup.getMenu());

        // The title from the intent wins over the page's current title, so the menu stays the same
        // while the user browses inside the page.
        String visibleTitle = "";
        if (!TextUtils.isEmpty(originalTitle)) {
            visibleTitle = originalTitle;
        } else {
            visibleTitle = title;
        }

        try {
            // One fixed group of titles loses only the open-in-browser item, and another loses
            // both that item and share.
            if ("商城".equals(visibleTitle) || "兑换大厅".equals(visibleTitle) || "占卜".equals(visibleTitle) || "赛事".equals(visibleTitle) || "我的兑换".equals(visibleTitle)) {
                if ("占卜".equals(visibleTitle) || "赛事".equals(visibleTitle)) {
                    popup.getMenu().removeItem(R.id.menu_third_web);
                }
                if ("商城".equals(visibleTitle) || "兑换大厅".equals(visibleTitle) || "我的兑换".equals(visibleTitle)) {
                    popup.getMenu().removeItem(R.id.menu_third_web);
                    popup.getMenu().removeItem(R.id.menu_share_web);
                }
            }
            if (!showShareMenu) {
                popup.getMenu().removeItem(R.id.menu_share_web);
            }
            // 通过反射让弹出菜单显示图标
            Field mPopup = popup.getClass().getDeclaredField("mPopup");
            mPopup.setAccessible(true);
            MenuPopupHelper mPopupHelper = (MenuPopupHelper) mPopup.get(popup);
            popup.setOnMenuItemClickListener(menuItemListener);
            mPopupHelper.setForceShowIcon(true);
        } catch (Exception e) {

            e.printStackTrace();
        }

        popup.show();
    }

    private void setupWebView() {
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        // Pages always load fresh from the network, and images stay blocked until onPageFinished
        // or 90% progress so that text appears first.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setBlockNetworkImage(true);
        WebSettings settings = webView.getSettings();
        settings.setBuiltInZoomControls(true);
        settings.setSupportZoom(true);
        settings.setDisplayZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        //启用 DOM 本地存储
        settings.setDomStorageEnabled(true);
        chromeClient = new CustomChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String s) {
                super.onReceivedTitle(view, s);
                if (TextUtils.isEmpty(s))
                    return;
                title = s;
                // The title bar shows at most 10 characters; a 14-character page title shows only
                // its first 10, while title keeps the full text for sharing.
                String temp = title;
                if (temp.length() > 10) {
                    temp = title.substring(0, 10);
                }
                if (titleView != null) {
                    titleView.setText(temp);
                }
            }
        };
        webView.setWebChromeClient(chromeClient);
        //WebViewClient主要帮助WebView处理各种通知和请求事件
        webView.setWebViewClient(new WebErrorClient());

        String oldUa = webView.getSettings().getUserAgentString();
        // The default user agent is passed to BroadcastActions.buildUserAgent and the result is
        // set back, so the page sees the WebView's own agent as extended there.
        String newUa = BroadcastActions.buildUserAgent(this, oldUa);
        webView.getSettings().setUserAgentString(newUa);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.setDownloadListener(new DownloadHandler());
        jsCallback = new JSCallback(this, webView);
        // Only a page of the app's own server gets the script bridge.
        if (url != null && url.startsWith(ApiConfig.BASE_URL)) {
            webView.addJavascriptInterface(jsCallback, "androidInterface");
        }

    }

    private void readIntentExtras() {
        //获取TextView
        TextView title = (TextView) findViewById(R.id.title);
        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            url = bundle.getString("url");
            if (TextUtils.isEmpty(url))
                url = bundle.getString("VIEWTEMPLET_PARAM_WEBURL");
            // Runs right after url is chosen and before currentUrl copies it, so both hold the URL
            // with parameters.
            appendQueryParams();
            this.title = bundle.getString("VIEWTEMPLET_PARAM_TITLE");
            // originalTitle keeps the title from the intent, which the menu filter and the
            // back-to-first-page title reset read later.
            this.originalTitle = this.title;
            if (!TextUtils.isEmpty(this.title)) {
                titleView.setText(this.title);
            }

            onlyShareUrl = bundle.getBoolean("isOnlyShareUrl");
            // The "title" extra, when present, replaces the displayed text but not title or
            // originalTitle.
            String header = bundle.getString("title");
            if (!TextUtils.isEmpty(header)) {
                title.setText(header);
            }
            showMenu = bundle.getBoolean(showMenuKey, true);
            showShareMenu = bundle.getBoolean("isShowMenuShare", true);
            currentUrl = url;
        }
    }

    private void appendQueryParams() {
        // The session token and user id go only to pages of the app's own server.
        boolean ownServer = !TextUtils.isEmpty(url) && url.startsWith(ApiConfig.BASE_URL);
        if (!TextUtils.isEmpty(AppContext.getInstance().getUserManager().getToken2()) && ownServer) {
            if (url.contains("?")) {
                url = url + "&token=" + AppContext.getInstance().getUserManager().getToken2();
            } else {
                url = url + "?token=" + AppContext.getInstance().getUserManager().getToken2();
            }
        }
        if (!TextUtils.isEmpty(AppContext.getInstance().getUserManager().getUserId()) && ownServer) {
            if (url.contains("?")) {
                url = url + "&user_id=" + AppContext.getInstance().getUserManager().getUserId();
            } else {
                url = url + "?user_id=" + AppContext.getInstance().getUserManager().getUserId();
            }
        }
        // appName is added to every non-empty URL, including those on other servers, which receive
        // no token or user id.
        if (!TextUtils.isEmpty(url)) {
            if (url.contains("?")) {
                url = url + "&appName=" + AppConfig.USER_PATH;
            } else {
                url = url + "?appName=" + AppConfig.USER_PATH;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        UmengHelper.onContextPageEnd(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        UmengHelper.onContextPageStart(this);
    }

    /**
     * Created on the main thread, so it runs UI work sent from bridge methods, which the WebView
     * calls off the main thread. Message 1 shows the bundled error page and message 3 sets the
     * title from msg.obj.
     */
    protected Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    String result = readAssetFile("error.html");
                    webView.loadData(result, "text/html", "utf-8");
                    break;
                case 3:
                    TextView title = (TextView) findViewById(R.id.title);
                    if (title != null) {
                        title.setText((CharSequence) msg.obj);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    //PopupMenu 菜单项被点击时的监听器
    PopupMenu.OnMenuItemClickListener menuItemListener = new PopupMenu.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            boolean result = false;
            int nId = item.getItemId();
            if (nId == R.id.menu_refresh) {
                // Reloads currentUrl and not url, so refresh stays on the page the user navigated
                // to.
                webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                webView.loadUrl(currentUrl);
                result = true;
            } else if (nId == R.id.menu_share_web) {
                // The panel listener is set up again each time, because onSharePage clears it
                // after one share.
                setupShareListener();
                shareManager.showShareBoard();
                result = true;
            } else if (nId == R.id.menu_third_web) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(currentUrl));
                    // Opens the current page in an outside app; the item is not reported as
                    // handled, since result stays false.
                    ActivityLauncher.startActivity(getCurrentActivity(), intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return result;
        }

    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 801 is the login request: a logged-in user makes the page's jsLoginCallback run, and JS
        // listeners get 0 for logged in and -1 otherwise.
        if (requestCode == 801) {
            if (AppContext.getInstance().getUserManager().isLoggedIn()) {
                webView.loadUrl("javascript:jsLoginCallback()");
            }
            int result = AppContext.getInstance().getUserManager().isLoggedIn() ? 0 : -1;
            JSCallHelper_new.notifyJSCallListener(JSCallHelper_new.JSCallType.NATIVE_LOGIN, null, result);
        } else if (requestCode == diamondLoginRequestCode) {
            if (AppContext.getInstance().getUserManager().isLoggedIn()) {
                // The recharge screen is started without a request code here, so its return never
                // reaches reloadIfFlagged.
                ActivityLauncher.startActivityByClassName(this, "com.evvenix.wallet.wallet.diamond.DiamondRechargeActivity", new Bundle());
            }
        } else if (requestCode == goldLoginRequestCode) {
            if (AppContext.getInstance().getUserManager().isLoggedIn()) {
                ActivityLauncher.startActivityByClassName(this, "com.evvenix.wallet.wallet.gold.GoldRechargeActivity", new Bundle());
            }
        } else if (requestCode == goldRechargeRequestCode) {
            reloadIfFlagged();
        } else if (requestCode == diamondRechargeRequestCode) {
            reloadIfFlagged();
        }
    }

    private void reloadIfFlagged() {
        if ("1".equals(reloadFlag)) {
            // Runs the function named by the page; while reloadFlag is still its initial "0",
            // nothing runs.
            webView.loadUrl("javascript:" + this.jsReloadName);
        }
    }

    /**
     * Bridge given to page script as "androidInterface". Each handler returns 0 when handled and
     * -2 when its input is missing, and it holds the share data and platform that getShareContent
     * and onSharePage read.
     */
    private class JSCallback extends JSCallHelper_new {
        ShareBaseBean mShareBaseBean = null;
        ShareEnum.PlatformType mPlatformType;

        public JSCallback(Context context, WebView webView) {
            super(context, webView);
            mJsCallFeatureType = JSCallFeature.FeatureType.TYPE_WEB_PLAY;
        }

        @Override
        protected int onModifyPageTitle(String title) {
            messageHandler.obtainMessage(3, title).sendToTarget();
            return 0;
        }

        @JavascriptInterface
        public void pagetitle(String title) {
            // Called by script off the main thread, so the title change goes through message 3
            // instead of touching the view.
            messageHandler.obtainMessage(3, title).sendToTarget();
        }

        @Override
        protected int onSharePage(ShareBaseBean base) {
            if (base == null) {
                return -2;
            }
            mShareBaseBean = base;
            // Clears the panel listener before sharing so that a later tap on the panel shares
            // straight away, until setupShareListener sets the listener again.
            shareManager.getSharePanel().setOnPlatformClickListener(null);
            shareManager.shareTo(mPlatformType);
            return 0;
        }

        @Override
        protected int onImageClick(JSONObject jsonObject) {
            String url = jsonObject.getString("url");
            if (TextUtils.isEmpty(url)) {
                return -2;
            }
            // Opens the image viewer page with a list of one URL, positioned at the first entry.
            ArrayList<UrlsBean> list = new ArrayList<UrlsBean>();
            UrlsBean imageInfo = new UrlsBean();
            imageInfo.setUrl(url);
            list.add(imageInfo);
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("key_urls", list);
            bundle.putInt("key_current_pos", 0);
            AppContext.getInstance().getActivityRouter().openUserPage(WebViewActivity.this, 7, bundle);
            return 0;
        }

        @Override
        protected int onExpressionExchange(JSONObject jsonObject) {
            AppContext.instance = null;
            return 0;
        }

        @Override
        protected int onOpenChargeClick(JSONObject jsonObject) {
            if (jsonObject == null) {
                return -2;
            }
            String chargeType = jsonObject.getString("chargeType");
            // The reload settings are stored before the type check, so an unknown chargeType still
            // changes what a later recharge result runs.
            reloadFlag = jsonObject.getString("isReload");
            jsReloadName = jsonObject.getString("jsReloadName");
            if ("diamond".equals(chargeType)) {
                if (AppContext.getInstance().getUserManager().isLoggedIn()) {
                    ActivityLauncher.startActivityForResultByClassName(WebViewActivity.this, "com.evvenix.wallet.wallet.diamond.DiamondRechargeActivity", new Bundle(), diamondRechargeRequestCode);
                } else {
                    // A logged-out user logs in first; onActivityResult then opens the matching
                    // recharge screen when the login result comes back.
                    AppContext.getInstance().getActivityRouter().openUserPageForResult(WebViewActivity.this, 0, null, diamondLoginRequestCode);
                }
            } else if ("gold".equals(chargeType)) {
                if (AppContext.getInstance().getUserManager().isLoggedIn()) {
                    ActivityLauncher.startActivityForResultByClassName(WebViewActivity.this, "com.evvenix.wallet.wallet.gold.GoldRechargeActivity", new Bundle(), goldRechargeRequestCode);
                } else {
                    AppContext.getInstance().getActivityRouter().openUserPageForResult(WebViewActivity.this, 0, null, goldLoginRequestCode);
                }
            }
            return 0;
        }
    }


    class WebErrorClient extends NBSWebViewClient {
        @Override
        //webview在加载网页资源的发生错误时回调
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Stops the failed load and shows the bundled error page through message 1; loadError
            // tells onPageFinished that the page it sees is not the failed URL.
            view.stopLoading();
            view.clearView();
            Message message = messageHandler.obtainMessage();
            message.what = 1;
            messageHandler.sendMessage(message);
            loadError = true;
        }

        @Override
        //webview在加载页面过程中,加载页面跳转的控制.若返回false,则在当前webview中打开,若为true,则需要自己写代码.
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Navigation is swallowed while the screen is closing.
            if (isFinishing()) {
                return true;
            }
            // Links off the app's own server, and other schemes, open outside the bridged view.
            if (!TextUtils.isEmpty(url) && !url.startsWith(ApiConfig.BASE_URL)) {
                try {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent();
                    intent.setData(uri);
                    startActivity(intent);
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }

            } else {
                // In-app navigation records the new URL and clears any earlier error.
                currentUrl = url;
                loadError = false;

                return false;
            }

        }

        //webview页面内容加载完成之后调用
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (isFinishing())
                return;
            // The close button shows only when there is a page to go back to, so the user can
            // leave without going through the whole history.
            int index = computeBackIndex(false);
            if (index < 0) {
                closeView.setVisibility(View.VISIBLE);
            } else {
                closeView.setVisibility(View.GONE);
            }
            // After an error, currentUrl keeps the failed URL, so refresh retries it instead of
            // reloading the error page.
            if (!loadError) {
                currentUrl = url;
                loadError = false;
            }
            webView.requestFocus();
            webView.postInvalidate();
            progressHelper.dismiss();
            // Ends the image blocking set in setupWebView now that the page has finished loading.
            webView.getSettings().setBlockNetworkImage(false);
        }

        //webview遇到HTTPS证书错误时回调,不再继续加载
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancels the load on any certificate error; the page does not continue.
            handler.cancel();
        }

        //webview开始加载页面时回调
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            progressHelper.show();
        }


    }

    /**
     * A non-null customView marks full-screen video as showing; onShowCustomView sets it and
     * onHideCustomView clears it.
     */
    public boolean isCustomViewShowing() {
        return (customView != null);
    }

    public void hideCustomView() {
        chromeClient.onHideCustomView();
    }

    /**
     * Joins the lines without separators, so "a\nb" becomes "ab", and returns null when the asset
     * cannot be read. The reader uses the platform default charset.
     */
    public String readAssetFile(String fileName) {
        StringBuilder sb = new StringBuilder();
        String s = "";
        try {
            InputStreamReader inputstreamreader = new InputStreamReader(getResources().getAssets().open(fileName));
            BufferedReader bufferedreader = new BufferedReader(inputstreamreader);
            while ((s = bufferedreader.readLine()) != null) {
                sb.append(s);
            }
            bufferedreader.close();
            inputstreamreader.close();
            return sb.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.i("testwebview", "=====<<<  onConfigurationChanged  >>>=====");
        super.onConfigurationChanged(newConfig);
        //如果是横屏
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.i("webview", "   现在是横屏1");
            bannerView.setVisibility(View.GONE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        //否则是竖屏
        else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            Log.i("webview", "   现在是竖屏1");
            bannerView.setVisibility(View.VISIBLE);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
        // Drops queued messages so that a pending error-page or title message does not run after
        // webView has been destroyed and set to null.
        messageHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While full-screen video shows, any key closes the video first and is consumed.
        if (isCustomViewShowing()) {
            hideCustomView();
            return true;
        }
        boolean consumed = true;

        int index = computeBackIndex(true);
        // Back steps one or two entries through history when possible and the network is up; every
        // other case goes to the default key handling, which may close the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && index < 0 && NetworkUtil.isNetworkAvailable(this)) {
            webView.goBackOrForward(index);
        } else {
            consumed = super.onKeyDown(keyCode, event);
        }
        return consumed;
    }

    /**
     * Returns 0 when there is no usable earlier entry, -1 to go back one entry, and -2 when the
     * previous entry's URL holds the URL-encoded form of a fixed message, so that entry is
     * skipped. For example, at history index 2 with that message in entry 1, it returns -2 if
     * entry 0 exists.
     */
    private int computeBackIndex(boolean isChangeTitle) {
        WebBackForwardList webBackForwardList = webView.copyBackForwardList();
        int index = 0;
        int currentIndex = webBackForwardList.getCurrentIndex();
        int backIndex = (currentIndex - 1);
        if (backIndex < 0) {
            index = 0;
        } else {
            if (isChangeTitle) {
                // With isChangeTitle set and the current index at 1, going back reaches the first
                // page, so the title from the intent is shown again.
                if (1 == webBackForwardList.getCurrentIndex() && !TextUtils.isEmpty(originalTitle)) {
                    titleView.setText(originalTitle);
                }
            }
            if (webBackForwardList.getItemAtIndex(backIndex).getUrl().contains(URLEncoder.encode("您的网络有问题")))
                index = -2;
            else {
                index = -1;
            }
            // Falls back to 0 when the WebView cannot move that far, as when entry 1 holds the
            // message and a step of -2 would go below entry 0.
            if (!webView.canGoBackOrForward(index)) {
                index = 0;
            }
        }
        return index;
    }

    private class DownloadHandler implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            // Links ending in ".apk" go to the app's download manager; any other download is
            // handed to an outside viewer, and a toast shows if none can open it.
            if (!TextUtils.isEmpty(url) && url.endsWith(apkSuffix)) {
                AppContext.getInstance().getApkDownloadManager().download(WebViewActivity.this, url, "");
            } else {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                } catch (Exception e) {
                    ToastUtil.showToast(WebViewActivity.this, "无可用浏览器，请下载后重试");
                    e.printStackTrace();
                }
            }
        }

    }

    @Override
    public void onPlatformAction(ShareEnum.ActionType actionType, ShareEnum.PlatformType platformType) {
        // Unless only the URL is shared, the page is told which action happened on which platform.
        if (!onlyShareUrl) {
            JSCallHelper.pushShareInfo(webView, platformType.name(), actionType.name());
        }
        if (shareHelper == null)
            shareHelper = new ShareHandler();
        shareHelper.handlePlatformAction(this, actionType, platformType);
    }

    @Override
    public ShareContent getShareContent(ShareEnum.PlatformType platformType) {
        ShareContent shareContent = new ShareContent();
        Bitmap icon = NBSBitmapFactoryInstrumentation.decodeResource(getResources(), R.drawable.ic_launcher);
        // Without share data from the page, the share uses the page title or a default title, a
        // fixed text, the launch URL and the app icon. With share data, the page's values are used
        // and the icon stands in only when the page gives no image link.
        if (jsCallback.mShareBaseBean == null) {
            if (!TextUtils.isEmpty(title)) {
                shareContent.setTitle(title);
            } else {
                shareContent.setTitle(getResources().getString(R.string.share_title));
            }
            shareContent.setText(getResources().getString(R.string.share_text));
            shareContent.setTitleUrl(url);
            shareContent.setUrl(url);
            shareContent.setImageData(icon);
        } else {
            shareContent.setTitle(jsCallback.mShareBaseBean.getTitle());
            shareContent.setText(jsCallback.mShareBaseBean.getDesc());
            shareContent.setTitleUrl(jsCallback.mShareBaseBean.getUrl());
            shareContent.setUrl(jsCallback.mShareBaseBean.getUrl());
            if (TextUtils.isEmpty(jsCallback.mShareBaseBean.getImgLink())) {
                shareContent.setImageData(icon);
            } else {
                shareContent.setImageUrl(jsCallback.mShareBaseBean.getImgLink());
            }
            // For this platform the text is replaced by the title.
            if ("SINA_WEIBO".equals(platformType.name())) {
                shareContent.setText(jsCallback.mShareBaseBean.getTitle());
            }
        }
        shareContent.setSite("示例应用");
        shareContent.setSiteUrl("http://www.sample.example");
        return shareContent;
    }

    /**
     * Handles full-screen video by moving the WebView's custom view into videoContainer in
     * landscape, and shows a loading view while video loads. Its own onReceivedTitle does nothing;
     * setupWebView overrides it to update the title bar.
     */
    public class CustomChromeClient extends WebChromeClient {
        private Bitmap defaultPoster;
        private View loadingView;

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            WebViewActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            WebViewActivity.this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            WebViewActivity.this.webView.setVisibility(View.GONE);
            WebViewActivity.this.bannerView.setVisibility(View.GONE);
            // Only one custom view is held at a time; a second one is refused at once through its
            // callback.
            if (WebViewActivity.this.customView != null) {
                callback.onCustomViewHidden();
            } else {
                WebViewActivity.this.videoContainer.addView(view);
                WebViewActivity.this.customView = view;
                WebViewActivity.this.customViewCallback = callback;
                WebViewActivity.this.videoContainer.setVisibility(View.VISIBLE);
            }
        }


        @Override
        public void onHideCustomView() {
            // Does nothing unless a custom view is showing; otherwise it removes the view, returns
            // to portrait, tells the WebView through the saved callback, and shows the page and
            // banner again.
            if (WebViewActivity.this.customView != null) {
                WebViewActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                WebViewActivity.this.customView.setVisibility(View.GONE);
                WebViewActivity.this.videoContainer.removeView(WebViewActivity.this.customView);
                WebViewActivity.this.customView = null;
                WebViewActivity.this.videoContainer.setVisibility(View.GONE);
                WebViewActivity.this.customViewCallback.onCustomViewHidden();

                WebViewActivity.this.webView.setVisibility(View.VISIBLE);
                WebViewActivity.this.bannerView.setVisibility(View.VISIBLE);
                WebViewActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }

        @Override
        public Bitmap getDefaultVideoPoster() {
            return this.defaultPoster;
        }

        @Override
        public View getVideoLoadingProgressView() {
            // Inflated once and reused for every later video load.
            if (this.loadingView == null) {
                this.loadingView = LayoutInflater.from(WebViewActivity.this).inflate(R.layout.loading, null);
            }
            return this.loadingView;
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {

        }

        @Override
        public void onProgressChanged(WebView view, int progress) {
            // Dismisses the loading dialog and lets images load as soon as progress reports
            // exactly 90; when a load skips that value, onPageFinished does the same work.
            if (progress == 90) {
                progressHelper.dismiss();
                if (webView != null && webView.getSettings() != null)
                    webView.getSettings().setBlockNetworkImage(false);
            }
        }
    }
}
