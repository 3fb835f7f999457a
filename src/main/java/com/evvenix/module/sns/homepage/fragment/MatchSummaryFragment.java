/*
 * Fetches a match description as an HTML string and renders it in a WebView. The fragment switches
 * among three views: the WebView, an empty-data layout and a no-network layout. The WebView is
 * configured once in onCreateView before the first request. onSuccess loads the description text
 * directly, with no URL. onError shows the retry layout, which sends the same request again.
 * onDestroy destroys the WebView and cancels the request by its tag.
 */
package com.evvenix.module.sns.homepage.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.evvenix.bean.BaseBean;
import com.evvenix.module.sns.R;
import com.evvenix.module.sns.homepage.bean.MatchSummaryBean;
import com.evvenix.module.sns.homepage.dao.MatchMainHttpDao;
import com.evvenix.module.sns.tim.prefs.AppPreferences;
import com.evvenix.support.component.util.BroadcastActions;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.support.component.volley.ResponseListener;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * 比赛简介的fragment
 */

public class MatchSummaryFragment extends Fragment implements ResponseListener {
    /**
     * Request code for the summary request; the handlers here do not check it.
     */
    public static final int REQUEST_MATCH_SUMMARY = 5017;
    /**
     * Holds the last response cast in onSuccess; nothing else here reads it.
     */
    private MatchSummaryBean summaryBean;
    private MatchMainHttpDao matchDao;
    private WebView webView;
    private LinearLayout noNetworkLayout, emptyLayout;
    private HashMap<String, String> requestParams;
    private String userId;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        MobclickAgent.onEvent(getContext(), "matchDescribe");
        View view = inflater.inflate(R.layout.fragment_match_summary, container, false);
        userId = (String) AppPreferences.getInstance().get("user_id", "");
        // Sized for its single entry, params[user_id], read from preferences with an empty
        // default.
        requestParams = new HashMap<>(1);
        matchDao = new MatchMainHttpDao();
        matchDao.setListener(this);
        requestParams.put("params[user_id]", userId);
        webView = (WebView) view.findViewById(R.id.fragment_match_summary_web_view);
        noNetworkLayout = (LinearLayout) view.findViewById(R.id.layout_with_no_network);
        // Retry sends the same request without the loading flag. The no-network layout stays
        // visible until onSuccess or onError switches the views.
        noNetworkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                matchDao.getMatchMainSummary(requestParams, REQUEST_MATCH_SUMMARY, false);
            }
        });
        emptyLayout = (LinearLayout) view.findViewById(R.id.layout_with_network_no_data);
        // No cache, JavaScript on, images loaded automatically, no wide viewport and the normal
        // layout algorithm.
        WebSettings webSettings = webView.getSettings();
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setBlockNetworkImage(false);
        webSettings.setUseWideViewPort(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        // The user agent is built by BroadcastActions.buildUserAgent from the WebView's default
        // string.
        String ua = webSettings.getUserAgentString();
        webSettings.setUserAgentString(BroadcastActions.buildUserAgent(getActivity(), ua));
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // Transparent background with no drawable, so whatever lies behind the WebView shows
        // through.
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setBackgroundDrawable(null);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                try {
                    if (getActivity().isFinishing()) {
                        return;
                    }
                    webView.requestFocus();
                    webView.postInvalidate();
                    webView.getSettings().setBlockNetworkImage(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                // Passes HTTP errors to the default handling; the fragment's views are not
                // switched here.
                super.onReceivedHttpError(view, request, errorResponse);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Load errors also go only to the default handling.
                super.onReceivedError(view, request, error);
            }
        });
        // First request, the only one sent with show set to true.
        matchDao.getMatchMainSummary(requestParams, REQUEST_MATCH_SUMMARY, true);
        return view;
    }

    @Override
    public void onStart(int requestCode) {
        if (!this.isAdded()) {
            return;
        }
    }

    @Override
    public void onSuccess(int requestCode, BaseBean baseBean) {
        // A null response returns early and leaves the current views as they are.
        if (!this.isAdded() || baseBean == null) {
            return;
        }
        try {
            summaryBean = (MatchSummaryBean) baseBean;
            // A missing data object or an empty description shows the empty layout instead of the
            // WebView.
            if (summaryBean == null || summaryBean.getData() == null || TextUtils.isEmpty(summaryBean.getData().getDesc())) {
                noNetworkLayout.setVisibility(View.GONE);
                webView.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
            } else {
                webView.setVisibility(View.VISIBLE);
                noNetworkLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.GONE);
                // Loads the description as HTML text with a null base URL and UTF-8 encoding.
                webView.loadDataWithBaseURL(null, summaryBean.getData().getDesc(), "text/html", "utf-8", null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(VolleyError error, int requestCode) {
        if (!this.isAdded()) {
            return;
        }
        noNetworkLayout.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // Removes the child views before destroying the WebView, then clears the field;
            // exceptions during teardown are caught and printed.
            try {
                webView.removeAllViews();
                webView.destroy();
                webView = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (matchDao != null) {
            // Cancels the summary request by its tag.
            matchDao.cancelNetWorkRequest("MatchMainSummaryTAG");
        }
    }
}
