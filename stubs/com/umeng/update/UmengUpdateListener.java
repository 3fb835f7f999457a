/*
 * Stand-in for the Umeng update SDK's callback (com.umeng.update.UmengUpdateListener).
 * Status values as in the real SDK: 0 = an update exists, 1 = no update, 2 = not on Wi-Fi while
 * updates are limited to Wi-Fi, 3 = timeout / no network.
 */
package com.umeng.update;

public interface UmengUpdateListener {

    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
