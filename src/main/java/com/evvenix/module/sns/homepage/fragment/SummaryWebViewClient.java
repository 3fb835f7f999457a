/*
 * WebView client for the summary fragment. Once a page finishes, it focuses and redraws the view
 * and lets network images load. The two error callbacks only defer to the superclass.
 */
package com.evvenix.module.sns.homepage.fragment;

import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.networkbench.agent.impl.instrumentation.NBSWebViewClient;

class SummaryWebViewClient extends NBSWebViewClient {
    final MatchSummaryFragment fragment;

    SummaryWebViewClient(MatchSummaryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        try {
            // The view is touched only while the host activity is not finishing; any exception,
            // including one from a missing activity, is caught and only printed.
            if (!this.fragment.getActivity().isFinishing()) {
                this.fragment.webView.requestFocus();
                // postInvalidate schedules a redraw through the view's message queue.
                this.fragment.webView.postInvalidate();
                // Network images stay blocked while this setting is true, so setting it to false
                // lets the WebView fetch them.
                this.fragment.webView.getSettings().setBlockNetworkImage(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
    }
}
