/*
 * Stand-in for the networkbench (Tingyun APM) WebViewClient. The real agent measures page loads
 * in the callbacks; this one is the plain android.webkit.WebViewClient.
 */
package com.networkbench.agent.impl.instrumentation;

import android.webkit.WebViewClient;

public class NBSWebViewClient extends WebViewClient {
}
