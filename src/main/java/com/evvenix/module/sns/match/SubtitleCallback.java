/*
 * Callback contract with two hooks, each handed a message string: one for sending, one for
 * dismissing.
 */
package com.evvenix.module.sns.match;

public  interface SubtitleCallback {
    void onSend(String msg);
    void onDismiss(String msg);
}
