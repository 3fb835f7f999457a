/*
 * Pauses video that is playing over a mobile connection until the user confirms, using the play
 * helper's state and the prompt settings read through NetworkUtil. The check acts only when the
 * active network is available and mobile, the non-wifi prompt is enabled, mobile playback is not
 * yet confirmed and the player is playing or buffering. It then records the position, shows the
 * current frame over the paused video and opens the dialog.
 */
package com.evvenix.module.sns.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.evvenix.module.sns.topic.widget.TopicVideoPlayHelper;
import com.evvenix.support.component.util.NetworkUtil;

public class NetworkPlayChecker {

    /**
     * Does nothing unless both arguments are non-null; beyond that check the helper is not used.
     */
    public void dismissNonWifiTip(Context context, TopicVideoPlayHelper videoPlayHelper) {
        if (videoPlayHelper != null && context != null) {
            NetworkUtil.checkNetwork(context);
        }
    }

    /**
     * Pauses playback and shows the non-wifi dialog when playing over a mobile network.
     */
    public void checkNetworkForPlay(Context context, TopicVideoPlayHelper videoPlayHelper, FragmentManager fragmentManager) {
        if (videoPlayHelper != null && context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // getActiveNetworkInfo returns null when there is no active network, and then nothing
            // is paused.
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null && mNetworkInfo.isAvailable()) {
                if (mNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    if (NetworkUtil.isNonWifiPromptEnabled(context)) {
                        if (!NetworkUtil.isMobilePlayConfirmed(context)) {
                            if (videoPlayHelper.isPlaying() || videoPlayHelper.isBuffering()) {
                                // The position is recorded under the current video id before the
                                // pause.
                                videoPlayHelper.setVideoLastPosition(videoPlayHelper.mVideoId);
                                if (videoPlayHelper.getVideoTopBg() != null) {
                                    videoPlayHelper.getVideoBackGround().setImageBitmap(videoPlayHelper.getBuffer());
                                }
                                videoPlayHelper.mVideoView.pause();
                                videoPlayHelper.getVideoTopBg().setVisibility(View.VISIBLE);
                                videoPlayHelper.isFH = false;
                                videoPlayHelper.popNonWifiDialog(fragmentManager);
                            }

                        }
                    }
                }
            } else if (mNetworkInfo != null && mNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            }
        }
    }
}
