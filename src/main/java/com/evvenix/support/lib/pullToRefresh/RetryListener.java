package com.evvenix.support.lib.pullToRefresh;

/**
 * 列表加载失败后的重试回调。
 * <p>
 * The list calls onRequestRetry when the full-screen retry view is tapped (nothing was loaded
 * yet), and onRequestLoadMoreRetry when the failed load-more footer is tapped.
 */
public interface RetryListener {

    /**
     * 首次加载失败后重试
     */
    void onRequestRetry();

    /**
     * 加载更多失败后重试
     */
    void onRequestLoadMoreRetry();
}
