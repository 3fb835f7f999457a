/*
 * Stand-in for the Tencent TIM 2.x SDK (instant messaging), which no registry serves: the answer
 * of an operation without a value (login, logout). Called on the main thread.
 */
package com.tencent;

public interface TIMCallBack {

    void onError(int code, String desc);

    void onSuccess();
}
