/*
 * Stand-in for the Tencent TIM 2.x SDK (instant messaging), which no registry serves: the answer
 * of an operation that yields a value. Called on the main thread.
 */
package com.tencent;

public interface TIMValueCallBack<T> {

    void onError(int code, String desc);

    void onSuccess(T value);
}
