/*
 * Plays a web page in a WebView from the URL and title passed in the intent, and switches to a
 * landscape fullscreen container when the page asks to show a custom video view. The WebViewClient
 * keeps every navigation inside the WebView and shows a loading overlay while a page loads. After
 * each load it unblocks network images and runs script that plays the element with id "audio".
 * FullscreenChromeClient moves the page's video into mVideoFl on show and restores the page,
 * action bar and portrait orientation on hide; mCustomView is the shared marker for whether
 * fullscreen is active. Back while in fullscreen hides the video and closes the activity.
 */
package com.evvenix.module.sns.topic.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.evvenix.module.sns.R;
import com.evvenix.support.component.util.ActivityLauncher;
import com.evvenix.ui.BaseActivity;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSWebViewClient;

import java.lang.reflect.InvocationTargetException;

public class AiPaiPlayerActivity extends BaseActivity {

    private WebView mPlayerWebView;
    private String mUrl;
    private FullscreenChromeClient mChromClient;
    private View mCustomView;
    private WebChromeClient.CustomViewCallback mCustomCallback;
    private FrameLayout mVideoFl;
    private View mLoading;
    private VideoView mWebVideoView;

    private WebViewClient mWebViewClient = new NBSWebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            //如果当前页面，未关闭（未点击返回），则显示子页面
            if (!isFinishing()) {
                view.loadUrl(url);
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // The overlay is updated only while the activity is not finishing.
            if (!isFinishing()) {
                mLoading.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (!isFinishing()) {
                mPlayerWebView.requestFocus();
                // Images are blocked in initWebView during loading and unblocked here once the
                // page has finished.
                view.getSettings().setBlockNetworkImage(false);
                // Tries to start the page's "audio" element after every finished load.
                excuteWebJs("play_audio");
                mLoading.setVisibility(View.GONE);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aipai_videoplayer);
        setActionBar();
        mPlayerWebView = (WebView) findViewById(R.id.aipai_player_webview);
        mVideoFl = (FrameLayout) findViewById(R.id.aipai_container);
        mLoading = (RelativeLayout) findViewById(R.id.aipai_web_loading);
        // The intent must be read first because mUrl comes from it; with an empty URL nothing is
        // loaded.
        getIntentExtra();
        initWebView();
        if (!TextUtils.isEmpty(mUrl)) {
            mPlayerWebView.loadUrl(mUrl);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        mPlayerWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        // Pages are always fetched from the network and never from the cache.
        mPlayerWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mPlayerWebView.getSettings().setBlockNetworkImage(true);

        WebSettings webSettings = mPlayerWebView.getSettings();
        webSettings.setSupportZoom(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        mChromClient = new FullscreenChromeClient();
        mPlayerWebView.setWebViewClient(mWebViewClient);
        mPlayerWebView.setWebChromeClient(mChromClient);
        // JavaScript must stay enabled: excuteWebJs and onShowCustomView both run script through
        // loadUrl.
        mPlayerWebView.getSettings().setJavaScriptEnabled(true);
        mPlayerWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
    }

    private void getIntentExtra() {
        Intent data = getIntent();
        if (data != null) {
            mUrl = data.getStringExtra("VIEWTEMPLET_PARAM_WEBURL");
            String mTitle = data.getStringExtra("VIEWTEMPLET_PARAM_TITLE");
            if (!TextUtils.isEmpty(mTitle)) {
                setTitle(mTitle);
            }
        }
    }

    /**
     * Handles entering and leaving fullscreen video by sharing mCustomView, mCustomCallback and
     * mWebVideoView with the activity; hideCustomView and onKeyDown call onHideCustomView
     * directly.
     */
    public class FullscreenChromeClient extends WebChromeClient implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // Orientation, the fullscreen flag, hiding the WebView and hiding the action bar all
            // happen before the duplicate check, so a second request while a view is shown keeps
            // these settings and only tells the caller to hide its new view.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            mPlayerWebView.setVisibility(View.GONE);
            hiddenAcitonBar();
            if (mCustomView != null) {
                callback.onCustomViewHidden();
                return;
            }

            if (view instanceof FrameLayout) {
                FrameLayout frameLayout = (FrameLayout) view;
                if (frameLayout.getFocusedChild() instanceof VideoView) {
                    // A native VideoView is moved out of the page's frame into the video
                    // container, then played directly.
                    mWebVideoView = (VideoView) frameLayout.getFocusedChild();
                    frameLayout.removeView(mWebVideoView);
                    mVideoFl.addView(mWebVideoView);
                    mWebVideoView.setOnCompletionListener(this);
                    mWebVideoView.setOnErrorListener(this);
                    mWebVideoView.start();
                } else if (mPlayerWebView != null && mPlayerWebView.getSettings().getJavaScriptEnabled() && frameLayout.getFocusedChild() instanceof SurfaceView) {
                    String js = "javascript:";
                    js += "var _ytrp_html5_video_last;";
                    js += "var _ytrp_html5_video = document.getElementsByTagName('video')[0];";
                    js += "if (_ytrp_html5_video != undefined && _ytrp_html5_video != _ytrp_html5_video_last) {";
                    {
                        js += "_ytrp_html5_video_last = _ytrp_html5_video;";
                        js += "function _ytrp_html5_video_ended() {";
                        {
                            js += "_VideoEnabledWebView.notifyVideoEnd();";
                        }
                        js += "}";
                        js += "_ytrp_html5_video.addEventListener('ended', _ytrp_html5_video_ended);";
                    }
                    js += "}";
                    mPlayerWebView.loadUrl(js);
                }
            }
            // The custom view itself is added to mVideoFl in both cases, after any VideoView
            // inside it has been moved there.
            mVideoFl.addView(view);
            mCustomView = view;
            mCustomCallback = callback;

            mVideoFl.setVisibility(View.VISIBLE);
        }

        @Override
        public void onHideCustomView() {
            // Does nothing when no view is shown, so repeated calls are harmless.
            if (mCustomView == null) {
                return;
            }
            // The VideoView that was played directly is stopped and removed first, which undoes
            // its move in onShowCustomView.
            if (mWebVideoView != null) {
                mWebVideoView.stopPlayback();
                mVideoFl.removeView(mWebVideoView);
                mWebVideoView = null;
            }
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            mCustomView.setVisibility(View.GONE);
            mVideoFl.removeView(mCustomView);
            mCustomView = null;
            mVideoFl.setVisibility(View.GONE);

            // The callback is told the view was hidden only when its class name does not contain
            // ".chromium.".
            if (mCustomCallback != null && !mCustomCallback.getClass().getName().contains(".chromium.")) {
                mCustomCallback.onCustomViewHidden();
            }

            mPlayerWebView.setVisibility(View.VISIBLE);
            showAcitonBar();
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        @Override
        public Bitmap getDefaultVideoPoster() {
            // Poster shown before the video starts, decoded from a drawable through the
            // instrumentation wrapper.
            return NBSBitmapFactoryInstrumentation.decodeResource(getResources(), R.drawable.mid_global_default_aipai);
        }

        @Override
        public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
            // Returning false means MediaPlayer goes on to call its completion listener after the
            // error.
            return false;
        }

        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {

        }
    }

    /**
     * Only "play_audio" has a script; any other or empty name does nothing.
     */
    private void excuteWebJs(String name) {
        if (!TextUtils.isEmpty(name)) {
            if ("play_audio".equals(name)) {
                String js = "javascript:(function(){" +
                        "\n" +
                        "document.getElementById(\"audio\").play();" +
                        "})();";
                mPlayerWebView.loadUrl(js);
            }
        }
    }


    private boolean inCustomView() {
        return mCustomView != null;
    }

    private void hideCustomView() {
        mChromClient.onHideCustomView();
    }


    @Override
    protected void onPause() {
        super.onPause();
        mPlayerWebView.onPause();
    }


    @Override
    protected void onResume() {
        super.onResume();
        mPlayerWebView.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            // Calls WebView.onPause by reflection when the activity stops; any reflection failure
            // is printed and ignored.
            mPlayerWebView.getClass().getMethod("onPause").invoke(mPlayerWebView, (Object[]) null);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Child views are removed before destroy, and the field is cleared afterwards.
        if (mPlayerWebView != null) {
            mPlayerWebView.removeAllViews();
            mPlayerWebView.destroy();
            mPlayerWebView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @SuppressLint("NewApi")
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back in fullscreen restores the page and then finishes at once; otherwise back is
        // handled as usual.
        if (keyCode == KeyEvent.KEYCODE_BACK && inCustomView()) {
            hideCustomView();
            this.finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up finishes through ActivityLauncher; any other item goes to the superclass.
                ActivityLauncher.finishActivity(this);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

}
