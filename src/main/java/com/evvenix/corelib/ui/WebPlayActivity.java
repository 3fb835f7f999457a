/*
 * Hosts a web page in an in-app WebView with a title bar, a popup menu for refresh, share and
 * open-in-browser, and full-screen video. onCreate reads the URL, title and menu flag from the
 * intent in initViews before calling initWebView, because initWebView uses that URL to decide
 * whether to attach the script bridge. PageWebViewClient and CustomChromeClient handle load and
 * video events. The error page and title changes from page scripts reach the views through
 * messageHandler. Sharing runs as a loop: choosing a platform in the share panel asks the page for
 * share data, the page answers through JSCallback.onSharePage, and getShareContent builds the
 * content from that answer or from fixed defaults.
 */
package com.evvenix.corelib.ui;

import android.Manifest;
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
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.evvenix.base.ApiConfig;
import com.evvenix.base.AppContext;
import com.evvenix.bean.ShareBaseBean;
import com.evvenix.bean.UrlsBean;
import com.evvenix.corelib.R;
import com.evvenix.model.ShareContent;
import com.evvenix.share.ShareHandler;
import com.evvenix.share.SharePanel;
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
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class WebPlayActivity extends BaseShareActivity {
    /**
     * Set from the intent extra "url" in initViews, and null if the extras lack that key. It
     * decides whether the script bridge is attached, and it is the URL shared by default and the
     * one the open-in-browser item opens.
     */
    private String initialUrl = "";
    /**
     * The page last finished or navigated to in the app; the refresh menu item reloads it.
     */
    private String currentUrl = "";
    /**
     * Compared with a fixed title to hide two menu items and to choose the analytics page names.
     */
    private String pageTitle = "";

    private WebView webView;
    private FrameLayout videoContainer;
    /**
     * The full-screen video view while one is shown, else null; hasCustomView and both custom-view
     * callbacks depend on it.
     */
    private View customView;
    private CustomChromeClient chromeClient;
    /**
     * Stored by onShowCustomView and called by onHideCustomView after the video view is removed.
     */
    private WebChromeClient.CustomViewCallback customViewCallback;
    private JSCallback jsCallback;
    private TextView titleView;
    /**
     * Intent extra "isShow"; only 0 hides the right menu button, and any other value leaves it
     * visible.
     */
    private int showRightMenu = 1;
    private View bannerView;

    /**
     * True from a load error until a page with a URL other than data: starts; while set, titles
     * are ignored.
     */
    boolean loadFailed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        // Shown at each page start and dismissed when the page finishes or progress reports 90.
        loadingHelper = new LoadingDialog(this);
        videoContainer = (FrameLayout) findViewById(R.id.video_view);
        webView = (WebView) findViewById(R.id.alb_detail);
        bannerView = findViewById(R.id.topic_detail_banner);

        // initViews must run before initWebView, because it fills initialUrl, which initWebView
        // checks before attaching the script bridge.
        initViews();
        initWebView();
        hiddenAcitonBar();
        bannerView.setVisibility(View.VISIBLE);

        TextView centerTitle = (TextView) findViewById(R.id.title);
        TextView closeBtn = (TextView) findViewById(R.id.close);
        centerTitle.setText(getString(R.string.title_back));
        closeBtn.setVisibility(View.VISIBLE);

        closeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                finish();
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        centerTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                finish();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        // 右键点击
        findViewById(R.id.right_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTraceEngine.onClickEventEnter(view, this);
                showPopupMenu(view);
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        // 点击标题栏返回按钮效果与点击系统可按返回键一致
        centerTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTraceEngine.onClickEventEnter(view, this);
                // A view holds one click listener, so this replaces the title listener set above:
                // it steps back in page history when there is history and a network, otherwise it
                // finishes.
                if (webView.canGoBack() && NetworkUtil.isNetworkAvailable(WebPlayActivity.this)) {
                    webView.goBack();
                } else {
                    finish();
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        // A null or empty URL loads nothing, which leaves the page blank.
        if (!TextUtils.isEmpty(initialUrl)) {
            webView.loadUrl(initialUrl);
        }
        if (showRightMenu == 0) {
            findViewById(R.id.right_menu).setVisibility(View.GONE);
        }
    }


    /***
     * 注册H5分享监听
     */
    private void registerShareListener() {
        // Each platform tap stores the choice in jsCallback and asks the page for its share data;
        // the page replies through JSCallback.onSharePage, which completes the share.
        shareManager.getSharePanel().setOnPlatformClickListener(new SharePanel.OnPlatformClickListener() {
            @Override
            public void onPlatformClick(ShareEnum.PlatformType mPlatformType) {
                jsCallback.mPlatformType = mPlatformType;
                JSCallHelper.fetchShareInfo(webView, mPlatformType.name());
            }

        });

    }

    protected void showPopupMenu(View anchor) {
        PopupMenu popupMenu = new PopupMenu(this, anchor);
        popupMenu.getMenuInflater().inflate(R.menu.actionbar_menu_web_share_operate, popupMenu.getMenu());
        // On the page with this title, the share and open-in-browser items are hidden.
        if ("兑换大厅".equals(pageTitle)) {
            popupMenu.getMenu().findItem(R.id.menu_share).setVisible(false);
            popupMenu.getMenu().findItem(R.id.menu_third_web).setVisible(false);
        }
        try {
            // Reads the support PopupMenu's private helper by reflection to force icons on. The
            // item listener is set inside this try, so if the lookup throws, the menu still shows
            // but has no item listener.
            Field mField = popupMenu.getClass().getDeclaredField("mPopup");
            mField.setAccessible(true);
            MenuPopupHelper mHelper = (MenuPopupHelper) mField.get(popupMenu);
            popupMenu.setOnMenuItemClickListener(menuItemClickListener);
            mHelper.setForceShowIcon(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        popupMenu.show();
    }

    PopupMenu.OnMenuItemClickListener menuItemClickListener = new PopupMenu.OnMenuItemClickListener() {

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            boolean result = false;
            int id = item.getItemId();
            if (id == R.id.menu_refresh) {
                // Reloads currentUrl, the page last reached, with caching off.
                webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                webView.loadUrl(currentUrl);
                result = true;
            } else if (id == R.id.menu_share) {
                String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                // Sharing waits for the storage permission; the result arrives in
                // onPermissionsResult.
                checkPermissions(perms, 0);
                result = true;
            } else if (id == R.id.menu_third_web) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // Opens the URL the activity started with, not the current page, in any app
                    // that handles it.
                    intent.setData(Uri.parse(initialUrl));
                    ActivityLauncher.startActivity(BaseActivity.getCurrentActivity(), intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return result;
        }
    };

    @Override
    public void onPermissionsResult(int requestCode, List<String> grantedList, List<String> deniedList) {
        // The share panel is wired and shown only when no requested permission was denied; a
        // denial ends the share without any message.
        if (deniedList.isEmpty()) {
            registerShareListener();
            shareManager.showShareBoard();

        }
    }

    private void initWebView() {
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Network images stay blocked until onPageFinished or a progress report of 90 unblocks
        // them.
        webView.getSettings().setBlockNetworkImage(true);

        WebSettings webSettings = webView.getSettings();
        webSettings.setSupportZoom(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        // Skips titles while loadFailed is set, so the error page does not overwrite the title
        // bar.
        chromeClient = new CustomChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (loadFailed) {
                    return;
                }
                super.onReceivedTitle(view, title);
            };
        };
        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(new PageWebViewClient());
        String userAgentStr = webView.getSettings().getUserAgentString();
        // Replaces the default user agent with one that BroadcastActions.buildUserAgent builds
        // from it.
        webView.getSettings().setUserAgentString(BroadcastActions.buildUserAgent(this, userAgentStr));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.setDownloadListener(new ExternalDownloadListener());
        // Created even when it is not attached, because the share flow and getShareContent read
        // its fields.
        jsCallback = new JSCallback(this, webView);
        // Only a page of the app's own server gets the script bridge.
        if (initialUrl != null && initialUrl.startsWith(ApiConfig.BASE_URL)) {
            webView.addJavascriptInterface(jsCallback, "androidInterface");
        }
    }

    /**
     * Created while the activity is built, so its messages run on that thread. Code 1 shows the
     * bundled error page and code 3 sets the title; any other code is ignored.
     */
    protected Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 1:
                    // Set before loadData, so the start and title events of the error page, which
                    // has a data: URL, leave it set.
                    loadFailed = true;
                    String html = readAssetFile("error.html");
                    webView.loadData(html, "text/html", "utf-8");
                    break;

                case 3:
                    // Titles from page scripts arrive here from onModifyPageTitle and are set on
                    // the handler's thread.
                    titleView.setText((CharSequence) msg.obj);
                    break;
                default:
                    break;
            }
        }

        ;
    };

    class PageWebViewClient extends NBSWebViewClient {

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Stops and clears the failed page, then hands off to messageHandler with code 1 to
            // show the error page.
            view.stopLoading();
            view.clearView();

            Message msg = messageHandler.obtainMessage();
            msg.what = 1;
            WebPlayActivity.this.messageHandler.sendMessage(msg);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A link off the app's own server opens in the browser, away from the script bridge.
            if (!url.startsWith(ApiConfig.BASE_URL)) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } else if (!isFinishing()) {
                currentUrl = url;
                view.loadUrl(url);
            }
            // Always returns true, so the WebView never navigates by itself. In-app loads go
            // through loadUrl here, and none start once the activity is finishing.
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Guarded so that no view work runs after finish() has been called.
            if (!isFinishing()) {
                currentUrl = url;
                webView.requestFocus();
                webView.postInvalidate();
                loadingHelper.dismiss();
                webView.getSettings().setBlockNetworkImage(false);

            }

        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any certificate error cancels the load instead of going on with it.
            handler.cancel();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // A data: URL, such as the error page loaded by messageHandler, keeps loadFailed set;
            // any other page clears it.
            if (url != null && !url.startsWith("data:")) {
                loadFailed = false;
            }
            loadingHelper.show();
        }
    }

    /**
     * Returns the asset's lines joined with their line breaks dropped, so lines "a" and "b" give
     * "ab". On any exception it prints the trace and returns null.
     */
    public String readAssetFile(String fileName) {
        String fileContent = null;
        try {
            InputStreamReader inputReader = new InputStreamReader(getResources().getAssets().open(fileName));
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line = "";
            String Result = "";
            while ((line = bufReader.readLine()) != null)
                Result += line;
            if (null != bufReader) {
                bufReader.close();
            }
            if (null != inputReader) {
                inputReader.close();
            }
            fileContent = Result;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return fileContent;
    }

    private void initViews() {
        titleView = (TextView) this.findViewById(R.id.center_title);
        // Without extras, the fields keep their defaults: empty URLs and title and a visible right
        // menu.
        if (getIntent() != null) {
            if (getIntent().getExtras() != null) {
                Bundle bundle = getIntent().getExtras();
                // A missing "url" key gives null, which onCreate's isEmpty check treats as empty,
                // so nothing loads.
                initialUrl = bundle.getString("url");
                currentUrl = initialUrl;
                pageTitle = bundle.getString("title");
                showRightMenu = bundle.getInt("isShow", 1);
            }
        }
        titleView.setText(pageTitle);
    }

    public class CustomChromeClient extends WebChromeClient {

        private Bitmap defaultVideoPoster;
        private View videoLoadingView;

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // Switches to landscape and full screen and hides the page and banner before the
            // duplicate check below.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            webView.setVisibility(View.GONE);
            bannerView.setVisibility(View.GONE);

            // 已有自定义视图时直接结束新的视图
            if (customView != null) {
                callback.onCustomViewHidden();
                return;
            }

            videoContainer.addView(view);
            customView = view;
            customViewCallback = callback;
            videoContainer.setVisibility(View.VISIBLE);
        }

        @Override
        public void onHideCustomView() {
            // Returns early when no video view is shown, so repeated calls do nothing.
            if (customView == null) {
                return;
            }// / end if customeView == null

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            customView.setVisibility(View.GONE);
            videoContainer.removeView(customView);
            customView = null;
            videoContainer.setVisibility(View.GONE);
            // The WebView is told the custom view is gone only after it has been removed from the
            // container.
            customViewCallback.onCustomViewHidden();

            webView.setVisibility(View.VISIBLE);
            bannerView.setVisibility(View.VISIBLE);

            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }// / end onHideCustomView

        @Override
        public Bitmap getDefaultVideoPoster() {
            return defaultVideoPoster;
        }

        @Override
        public View getVideoLoadingProgressView() {
            // Inflated once and reused for every later video load.
            if (videoLoadingView == null) {
                videoLoadingView = LayoutInflater.from(WebPlayActivity.this).inflate(R.layout.loading, null);
            }// / end if videoLoadingView == null
            return videoLoadingView;
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            titleView.setText(title);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Only a report of exactly 90 acts here; a page whose progress skips 90 is handled by
            // onPageFinished.
            if (newProgress == 90) {
                loadingHelper.dismiss();
                webView.getSettings().setBlockNetworkImage(false);
            }
        }
    }// / end class CustomChromeClient

    @Override
    protected void onPause() {
        super.onPause();
        // The analytics page name depends on the page title; onResume makes the same choice, so
        // each start and end pair up.
        if ("兑换大厅".equals(pageTitle)) {
            MobclickAgent.onPageEnd("BeanShoppingMall");
        } else {
            MobclickAgent.onPageEnd("BuiltInBrowser");
        }
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if ("兑换大厅".equals(pageTitle)) {
            MobclickAgent.onPageStart("BeanShoppingMall");
        } else {
            MobclickAgent.onPageStart("BuiltInBrowser");
        }
        MobclickAgent.onResume(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.i("testwebview", "=====<<<  onConfigurationChanged  >>>=====");
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Together with hideCustomView, lets other code check for and close full-screen video through
     * the chrome client's state.
     */
    public boolean hasCustomView() {
        return customView != null;
    }

    public void hideCustomView() {
        chromeClient.onHideCustomView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request code 801, a logged-in user triggers the page's jsLoginCallback. The login
        // outcome then goes to bridge listeners: 0 when logged in, -1 otherwise.
        if (requestCode == 801) {

            if (AppContext.getInstance().getUserManager().isLoggedIn()) {
                webView.loadUrl("javascript:jsLoginCallback()");
            }
            // 添加H5登录返回
            int callStatus = AppContext.getInstance().getUserManager().isLoggedIn() ? 0 : -1;
            JSCallHelper_new.notifyJSCallListener(JSCallHelper_new.JSCallType.NATIVE_LOGIN, null, callStatus);
        }
    }

    private class ExternalDownloadListener implements DownloadListener {

        public ExternalDownloadListener() {
        }

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                    String mimetype, long contentLength) {
            // Downloads are handed to another app by URL; if that fails, a toast is shown instead.
            try {
                Intent viewIntent = new Intent("android.intent.action.VIEW");
                viewIntent.setData(Uri.parse(url));
                startActivity(viewIntent);
            } catch (Exception ex) {
                ToastUtil.showToast(WebPlayActivity.this, "无可用浏览器，请下载后重试");
                ex.printStackTrace();
            }
        }
    }

    private class JSCallback extends JSCallHelper_new {

        public JSCallback(Context context, WebView webView) {
            super(context, webView);
            // Marks this bridge as the web-play type and registers openUserCenter as needing a
            // logged-in user for that type.
            mJsCallFeatureType = JSCallFeature.FeatureType.TYPE_WEB_PLAY;
            ArrayList<String> needLoginFeature = new ArrayList<String>();
            needLoginFeature.add("openUserCenter");
            JSCallFeature.setLoginRequiredFeatures(JSCallFeature.FeatureType.TYPE_WEB_PLAY, needLoginFeature);

        }

        @Override
        protected int onModifyPageTitle(String title) {
            // The title is sent to messageHandler with code 3 instead of being set here, and the
            // method reports 0.
            WebPlayActivity.this.messageHandler.obtainMessage(3, title).sendToTarget();
            return 0;
        }

        /**
         * Set from the share panel before the page is asked for share data, so onSharePage knows
         * the target platform.
         */
        ShareEnum.PlatformType mPlatformType;
        ShareBaseBean mShareBaseBean = null;

        @Override
        protected int onSharePage(ShareBaseBean shareBean) {
            // A null bean returns -2 and starts no share. Otherwise the bean is kept for
            // getShareContent, and the panel listener is cleared before sharing to the chosen
            // platform.
            if (null == shareBean) {
                return -2;
            }
            mShareBaseBean = shareBean;
            shareManager.getSharePanel().setOnPlatformClickListener(null);
            shareManager.shareTo(mPlatformType);
            return 0;
        }

        @Override
        protected int onImageClick(JSONObject params) {
            // A missing or empty url returns -2; otherwise the image opens as a one-item slide
            // list at position 0.
            String imgUrl = params.getString("url");
            if (TextUtils.isEmpty(imgUrl)) {
                return -2;
            }

            ArrayList<UrlsBean> slideUrls = new ArrayList();
            UrlsBean urlsBean = new UrlsBean();
            urlsBean.setUrl(imgUrl);
            slideUrls.add(urlsBean);

            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("key_urls", slideUrls);
            bundle.putInt("key_current_pos", 0);
            AppContext.getInstance().getActivityRouter().openUserPage(WebPlayActivity.this, 7, bundle);

            return 0;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through page history only when there is history and a network; otherwise the
        // default handling runs.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()
                && NetworkUtil.isNetworkAvailable(this)) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            // The WebView is removed from its parent before it is destroyed, and the field is then
            // cleared.
            ViewGroup parent = (ViewGroup) webView.getParent();
            parent.removeView(webView);
            webView.destroy();
            webView = null;

        }
        super.onDestroy();
    }

    @Override
    public void onPlatformAction(ShareEnum.ActionType actionType, ShareEnum.PlatformType platformType) {
        // Tells the page which platform and action occurred, then passes the action to the native
        // handler, created on first use.
        JSCallHelper.pushShareInfo(webView, platformType.name(), actionType.name());

        if (shareHandler == null) {
            shareHandler = new ShareHandler();
        }
        shareHandler.handlePlatformAction(this, actionType, platformType);
    }

    @Override
    public ShareContent getShareContent(ShareEnum.PlatformType platformType) {
        ShareContent shareContent = new ShareContent();

        Bitmap bitmap = NBSBitmapFactoryInstrumentation.decodeResource(getResources(), R.drawable.ic_launcher);
        // Without share data from the page, the share uses a fixed title, the starting URL as text
        // and links, and the launcher icon.
        if (jsCallback.mShareBaseBean == null) {
            shareContent.setTitle("掌游宝分享");
            shareContent.setText(initialUrl);
            shareContent.setUrl(initialUrl);
            shareContent.setTitleUrl(initialUrl);
            shareContent.setImageData(bitmap);

        } else {
            shareContent.setTitle(jsCallback.mShareBaseBean.getTitle());
            shareContent.setText(jsCallback.mShareBaseBean.getDesc());
            shareContent.setUrl(jsCallback.mShareBaseBean.getUrl());
            shareContent.setTitleUrl(jsCallback.mShareBaseBean.getUrl());
            // Page data with an empty image link also uses the launcher icon; otherwise the image
            // is passed by URL.
            if (TextUtils.isEmpty(jsCallback.mShareBaseBean.getImgLink())) {
                shareContent.setImageData(bitmap);
            } else {
                shareContent.setImageUrl(jsCallback.mShareBaseBean.getImgLink());
            }
        }
        shareContent.setSite("掌游宝");
        shareContent.setSiteUrl("http://www.gamesite.example");
        return shareContent;
    }

}
