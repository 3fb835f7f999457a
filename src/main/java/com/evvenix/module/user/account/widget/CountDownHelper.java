package com.evvenix.module.user.account.widget;

import android.os.CountDownTimer;

/**
 * Class Note：倒计时单例
 */
public class CountDownHelper extends CountDownTimer {


    /**
     * One timer shared by every caller of getInstance.
     */
    private static CountDownHelper instance;

    private CountDownListener tickCallback;

    /**
     * @param millisInFuture    The number of millis in the future from the call to {@link #start()}
     *                          until the countdown is done and {@link #onFinish()} is called.
     * @param countDownInterval The interval along the way to receive
     *                          {@link #onTick(long)} callbacks.
     */
    public CountDownHelper(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    /**
     * The arguments are used only on the first call. Later calls return the existing timer with
     * its original duration and interval.
     */
    public static CountDownHelper getInstance(int millisInFuture, int countDownInterval) {
        if (instance == null) {
            instance = new CountDownHelper(millisInFuture, countDownInterval);
        }
        return instance;
    }

    @Override
    public void onFinish() {
        if (tickCallback != null) {
            tickCallback.onFinished();
        }
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (tickCallback != null) {
            tickCallback.onTick2(millisUntilFinished);
        }
    }

    /**
     * Holds one listener at a time, and a new one replaces the previous. Passing null silences
     * both callbacks.
     */
    public void setTickCallback(CountDownListener tickCallback) {
        this.tickCallback = tickCallback;
    }


    public interface CountDownListener {
        /**
         * Receives the remaining milliseconds passed to onTick.
         */
        void onTick2(long millisUntilFinished);

        void onFinished();

    }
}
