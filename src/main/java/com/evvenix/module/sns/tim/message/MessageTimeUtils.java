package com.evvenix.module.sns.tim.message;

/**
 * Decides where the chat list shows a time header. Message times are IM timestamps in seconds.
 */
public class MessageTimeUtils {

    /**
     * 两条消息间隔超过5分钟才显示时间
     */
    public static final long MIN_TIME_GAP = 300L;

    /**
     * True when the message at time came more than MIN_TIME_GAP seconds after the one before it
     * (previousTime): 1000 and 1300 give false, 1000 and 1301 give true.
     */
    public static boolean needShowTime(long time, long previousTime) {
        return time - previousTime > MIN_TIME_GAP;
    }
}
