/*
 * Moves a video player's content view between a portrait container and a full-screen container,
 * and switches the activity window and screen orientation to match, working only through the play
 * helper and activity given at construction. Entering full screen stretches the content view to
 * its parent, sets the window's full-screen flag, turns danmaku off and asks for landscape.
 * Exiting asks for portrait and clears the flag 100 ms later. A feed video entry can also be
 * turned into a VideoBean.
 */
package com.evvenix.module.sns.helper;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.evvenix.bean.UrlsBean;
import com.evvenix.bean.VideoBean;
import com.evvenix.module.sns.R;
import com.evvenix.module.sns.topic.bean.FeedsBean;
import com.evvenix.module.sns.topic.widget.TopicVideoPlayHelper;

public class FullScreenHelper {
    private Activity activity;
    private TopicVideoPlayHelper playHelper;

    public FullScreenHelper(TopicVideoPlayHelper playHelper, Activity activity) {
        this.playHelper = playHelper;
        this.activity = activity;
    }

    /**
     * The close view is hidden on every call. The drawable is shown as a still background only
     * while playback is paused and a drawable is supplied; otherwise the background view is
     * hidden.
     */
    public void showBackground(Drawable drawable) {
        playHelper.closeView.setVisibility(View.GONE);
        if (playHelper.isPaused() && drawable != null) {
            playHelper.getVideoBackGround().setBackgroundDrawable(drawable);
            playHelper.getVideoBackGround().setVisibility(View.VISIBLE);
        } else {
            playHelper.getVideoBackGround().setVisibility(View.GONE);
        }
    }

    /**
     * Each branch empties the container the view is leaving before adding the content view to the
     * other one. In portrait the view is inserted at index 0 of the videoLayout child found in the
     * given view, ahead of that layout's other children. Any exception is logged and not rethrown.
     */
    public void switchContentView(boolean isFullScreen, LinearLayout fullScreenLayout, LinearLayout portraitScreenLayout, View view) {
        try {
            if (!isFullScreen) {
                if (fullScreenLayout != null) {
                    fullScreenLayout.removeAllViews();
                }
                LinearLayout mVideolayout = (LinearLayout) view.findViewById(R.id.videoLayout);
                mVideolayout.addView(playHelper.getContentView(), 0);
            } else {
                portraitScreenLayout.removeAllViews();
                if (fullScreenLayout != null) {
                    fullScreenLayout.addView(playHelper.getContentView());
                }
            }
        } catch (Exception e) {
            Log.i("wwwaaaaaa", "e====" + e.toString());
        }
    }

    public void enterFullScreen() {
        ViewGroup.LayoutParams params = playHelper.getContentView().getLayoutParams();
        // Existing params are kept and only resized. When the view has none, LinearLayout params
        // are created, matching the LinearLayout containers that switchContentView places it in.
        if (params == null) {
            params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        playHelper.getContentView().setLayoutParams(params);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        playHelper.allowDanmakuView(false);
        playHelper.setDanmakuOpen(false);

        playHelper.setOrientationLandspace();
    }

    public void exitFullScreen(View view) {

        playHelper.setOrientaionPortrait();
        // The full-screen flag is cleared on the view's message queue 100 ms after the portrait
        // request, not at once.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }, 100);
    }

    /**
     * Copies the three quality URLs into a UrlsBean. The VideoBean gets the video id, the source
     * URL, an empty title and is_live set to "0". feedsVideo must not be null.
     */
    public VideoBean toVideoBean(FeedsBean.FeedsVideosBean feedsVideo) {
        UrlsBean urls = new UrlsBean();
        urls.setSd(feedsVideo.getSd());
        urls.setHd(feedsVideo.getHd());
        urls.setShd(feedsVideo.getShd());

        VideoBean videoBean = new VideoBean();
        videoBean.setId(feedsVideo.getVideo_id());
        videoBean.setTitle("");
        videoBean.setSource_url(feedsVideo.getSource_url());
        videoBean.setIs_live("0");
        videoBean.setVideo_urls(urls);

        return videoBean;
    }
}
