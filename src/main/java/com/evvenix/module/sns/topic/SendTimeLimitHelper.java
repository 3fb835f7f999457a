package com.evvenix.module.sns.topic;

import android.os.SystemClock;

/**
 * 发帖和评论的发送间隔限制. 发送前 countdownLimitTime(类型) 开始计时, 间隔内同类的发送不被允许;
 * 发送失败或取消时 resetLimitTime(类型) 回退计时, 用户可以立即再发.
 * 类型: 0 发帖, 1 评论(话题, 资讯和赛事的评论共用).
 */
public class SendTimeLimitHelper {

    public static final int TYPE_SEND_TOPIC = 0;
    public static final int TYPE_TOPIC_COMMENT = 1;

    /**
     * 各类型的最短发送间隔(毫秒): 发帖30秒, 评论10秒
     */
    private static final long[] LIMIT_MILLIS = {30 * 1000L, 10 * 1000L};

    private static SendTimeLimitHelper instance;

    /**
     * 各类型最近一次开始计时的时刻(开机后的毫秒数)
     */
    private final long[] startTimes = new long[LIMIT_MILLIS.length];

    /**
     * 各类型是否在计时
     */
    private final boolean[] counting = new boolean[LIMIT_MILLIS.length];

    private SendTimeLimitHelper() {
    }

    public static synchronized SendTimeLimitHelper getInstance() {
        if (instance == null) {
            instance = new SendTimeLimitHelper();
        }
        return instance;
    }

    /**
     * 开始该类型的发送间隔计时
     */
    public synchronized void countdownLimitTime(int type) {
        if (isValidType(type)) {
            startTimes[type] = SystemClock.elapsedRealtime();
            counting[type] = true;
        }
    }

    /**
     * 回退该类型的计时, 下一次发送不受限制
     */
    public synchronized void resetLimitTime(int type) {
        if (isValidType(type)) {
            counting[type] = false;
        }
    }

    /**
     * 现在能否发帖
     */
    public synchronized boolean isSendTopicEnable() {
        return isEnable(TYPE_SEND_TOPIC);
    }

    /**
     * 现在能否发评论
     */
    public synchronized boolean isTopicCommentEnable() {
        return isEnable(TYPE_TOPIC_COMMENT);
    }

    private boolean isEnable(int type) {
        return !counting[type] || SystemClock.elapsedRealtime() - startTimes[type] >= LIMIT_MILLIS[type];
    }

    private boolean isValidType(int type) {
        return type >= 0 && type < LIMIT_MILLIS.length;
    }
}
