/*
 * Base screen for video playback that keeps a TopicVideoPlayHelper in step with the activity
 * lifecycle, network changes and screen orientation. onCreate registers a connectivity receiver
 * and onDestroy unregisters it. While a video plays, a switch to a non-Wi-Fi network pauses it and
 * shows a dialog. onPause releases a playing video and records that it was playing, so onResume
 * can restart it. Orientation changes switch between a portrait layout and a full-screen landscape
 * layout. Subclasses must assign videoPlayHelper and commentBar, and can override the
 * onShareFinished hook, which sharing through a lazily created ShareHelper calls.
 */
package com.evvenix.module.sns.esports.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.evvenix.bean.VideoBean;
import com.evvenix.module.sns.R;
import com.evvenix.module.sns.esports.bean.MatchDetailBean;
import com.evvenix.module.sns.esports.widget.CommentBar;
import com.evvenix.module.sns.esports.widget.JKToolbar;
import com.evvenix.module.sns.topic.TopicDao;
import com.evvenix.module.sns.topic.activity.ReporterActivity;
import com.evvenix.module.sns.topic.bean.CommentBean;
import com.evvenix.module.sns.topic.widget.TopicVideoPlayHelper;
import com.evvenix.share.PermissionHelper;
import com.evvenix.share.ShareHelper;
import com.evvenix.share.interfaces.ShareEnum;
import com.evvenix.share.interfaces.ShareListener;
import com.evvenix.support.component.util.ActivityUtil;
import com.evvenix.support.component.util.NetworkUtil;
import com.evvenix.support.component.volley.ResponseListener;
import com.evvenix.support.lib.chatwidget.KeyboardUtil;
import com.evvenix.ui.BaseActivity;

import java.util.List;

/**
 * <P>
 * 说明：视频页面基类，处理网络变化、横竖屏切换、分享及权限回调
 * </p>
 */
public abstract class VideoBaseActivity extends BaseActivity implements TopicVideoPlayHelper.VideoPlayListener,
        ShareListener, ResponseListener {

    /**
     * Values for videoType; only TYPE_LIVE is compared in this class, and it decides whether the
     * playback position is saved when the network drops to mobile data.
     */
    public static final int TYPE_VOD = 0;// 点播
    public static final int TYPE_LIVE = 1;// 直播
    public static final int TYPE_REPLAY = 2;// 回播

    /**
     * Created in onCreate; onPermissionsResult calls its onPermissionGranted when request code 0
     * comes back with no denied permissions.
     */
    protected PermissionHelper permissionHelper;

    protected CommentBar commentBar;
    protected JKToolbar toolbar;

    protected TopicVideoPlayHelper videoPlayHelper;
    /**
     * Sent as the "game" extra when a comment is reported.
     */
    protected String gameName = "";
    protected String videoUrl = "";
    protected boolean isFullScreen = false;
    /**
     * Written in onPause from isPlaying() and read in onResume, so only a video that was playing
     * is restarted.
     */
    protected boolean resumeOnShow = false;// 是否在显示时继续

    protected ShareHelper shareHelper;
    protected TopicDao topicDao;
    protected MatchDetailBean.MatchDetailDataBean.VideoUrlBean matchVideoUrl = null;
    protected VideoBean videoBean = null;
    /**
     * Gates the network receiver. It is cleared when the non-Wi-Fi dialog is shown and set again
     * 2000 ms later through commentBar, so a burst of connectivity broadcasts gives one dialog. If
     * commentBar is null, it stays false.
     */
    protected boolean networkTipEnabled = true; // 是否响应网络变化
    /**
     * Applied only in landscape; portrait always turns danmaku off.
     */
    protected boolean danmakuEnabled = false; //弹幕是否可用

    /**
     * Static, so every instance shares it; used as the player height in portrait. Nothing in this
     * class writes it, so a subclass must set it before the screen returns to portrait.
     */
    protected static int portraitHeight = 0;

    // 1：直播模式
    public int videoType = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        permissionHelper = new PermissionHelper(this);

        // Matched by unregisterReceiver in onDestroy; the two calls must stay paired.
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkReceiver, mFilter);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(networkReceiver);
        super.onDestroy();
    };

    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // All four conditions must hold, so broadcasts that arrive while nothing plays, or
            // within the 2000 ms quiet period, are ignored.
            if (networkTipEnabled && videoPlayHelper != null && videoPlayHelper.isPlaying() && ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                // With no network at all, the user is sent to network settings and playback is
                // left alone.
                if (!NetworkUtil.isNetworkAvailable(context)) { 
                    NetworkUtil.openNetworkSettings(context); 
                } else if (!NetworkUtil.isWifiConnected(VideoBaseActivity.this)) {
                    // Cleared before pausing so that the broadcasts the pause itself may cause do
                    // not open a second dialog.
                    networkTipEnabled = false;
                    // Live streams set isFH to true and save no position. Other types set it to
                    // false and store the last position under mVideoId, and a failure there is
                    // only logged.
                    if (videoType == TYPE_LIVE) {
                        videoPlayHelper.isFH = true;
                    } else {
                        videoPlayHelper.isFH = false;
                        try {
                            // 非直播记录播放位置
                            videoPlayHelper.setVideoLastPosition(videoPlayHelper.mVideoId);
                        } catch (Exception e) {
                            Log.e("直播", "非直播设置播放记录异常========" + e.toString());
                        }
                    }
                    // Shows the frame from getBuffer() as the background, so the paused player
                    // does not go blank behind the dialog.
                    if (videoPlayHelper.video_seting_bg != null) {
                        videoPlayHelper.video_seting_bg.setImageBitmap(videoPlayHelper.getBuffer());
                    }
                    videoPlayHelper.mVideoView.pause();
                    videoPlayHelper.popNonWifiDialog();
                    if (commentBar != null) {
                        // commentBar is used only as a handler for the delayed reset; any view
                        // attached to the window would do.
                        commentBar.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                networkTipEnabled = true;
                            }
                        }, 2000);
                    }
                }
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        if (videoPlayHelper != null) {
            // resumeOnShow was set in onPause. The video is restarted and its view re-added at
            // index 0 only if it was playing then.
            if (resumeOnShow) {
                videoPlayHelper.restartVideoView();
                addVideoView(0);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoPlayHelper != null) {
            // A paused video stays attached, because resumeOnShow is false and the release is
            // skipped.
            resumeOnShow = videoPlayHelper.isPlaying();
            if (resumeOnShow) {
                releaseVideoView();
            }
        }
    }

    /**
     * Releases playback and then removes the view. Exceptions are printed and swallowed, so
     * onPause always completes.
     */
    protected void releaseVideoView() {
        try {
            if (videoPlayHelper != null) {
                videoPlayHelper.releaseVideo();
                removeVideoView();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs commentBar to be set. It hides the keyboard and collapses the bar, and restores the
     * hint only when the field is empty, so a draft comment is kept.
     */
    protected void setupCommentBar() {
        KeyboardUtil.hideKeyboard(commentBar.getEditText());
        commentBar.collapse();
        if (commentBar.getEditText().getText().length() == 0) {
            commentBar.getEditText().setHint(getString(R.string.comments_hint));
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Any exception from the layout switch is printed, so a rotation never crashes the
        // activity.
        try {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                setLandscapeLayout();
            } else {
                setPortraitLayout();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Needs videoPlayHelper to be set; only commentBar is checked for null.
     */
    public void setPortraitLayout() {
        if (commentBar != null) {
            commentBar.setVisibility(View.VISIBLE);
        }
        // 设置竖屏播放界面高度高度
        ViewGroup.LayoutParams rlParams = videoPlayHelper.getContentView().getLayoutParams();
        // Without existing params, new LinearLayout params are created. Otherwise the same params
        // object is reused and only its width and height change, which keeps its type and margins.
        if (rlParams == null) {
            rlParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, portraitHeight);
        } else {
            rlParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            rlParams.height = portraitHeight;
        }
        videoPlayHelper.getContentView().setLayoutParams(rlParams);

        isFullScreen = false;
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Danmaku is always disabled and closed in portrait, whatever danmakuEnabled says.
        videoPlayHelper.allowDanmakuView(false);
        videoPlayHelper.setDanmakuOpen(false);
        videoPlayHelper.setOrientaionPortrait();
    }

    public void setLandscapeLayout() {
        if (commentBar != null) {
            commentBar.setVisibility(View.GONE);
        }
        ViewGroup.LayoutParams rlParams = videoPlayHelper.getContentView().getLayoutParams();
        if (rlParams == null) {
            rlParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            rlParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            rlParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        videoPlayHelper.getContentView().setLayoutParams(rlParams);

        // isFullScreen mirrors the window's FLAG_FULLSCREEN, which is added here and cleared in
        // portrait.
        isFullScreen = true;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Landscape is the only layout where danmakuEnabled takes effect.
        videoPlayHelper.allowDanmakuView(danmakuEnabled);
        videoPlayHelper.setDanmakuOpen(danmakuEnabled);
        videoPlayHelper.setOrientationLandspace();

        // 隐藏软键盘
        if (commentBar != null) {
            KeyboardUtil.hideKeyboard(commentBar.getEditText());
        }
    }

    /**
     * Returns the screen Y of the comment bar's top edge, which is element 1 of
     * getLocationOnScreen's output.
     */
    protected int getCommentBarY() {
        int[] position = new int[2];
        commentBar.getLocationOnScreen(position);
        return position[1];
    }

    /**
     * Returns without feedback when offline. Otherwise it opens ReporterActivity with type "1" and
     * the comment's id, title, content, user name and image count as extras.
     */
    protected void reportComment(CommentBean bean) {
        if (!NetworkUtil.isNetworkAvailable(this)) {
            return;
        }

        Intent reportIntent = new Intent();
        reportIntent.setClass(VideoBaseActivity.this, ReporterActivity.class);
        String ta_id = bean.getId();
        String report_title = bean.getTitle();
        String report_content = bean.getContent();
        String report_name = bean.getUser_name();
        reportIntent.putExtra("type", "1");
        reportIntent.putExtra("game", gameName);
        reportIntent.putExtra("targetId", ta_id);
        reportIntent.putExtra("report_title", report_title);
        reportIntent.putExtra("report_content", report_content);
        reportIntent.putExtra("report_name", report_name);
        reportIntent.putExtra("imagesize", bean.getImage_count());
        ActivityUtil.startActivity(this, reportIntent);
    }

    @Override
    public void onPermissionsResult(int requestCode, List<String> perms, final List<String> deniedPerms) {
        // Only request code 0 is handled; other codes, and any result with a denied permission, do
        // nothing.
        switch (requestCode) {
            case 0:
                if (deniedPerms.isEmpty()) {
                    permissionHelper.onPermissionGranted();
                }
                break;
        }
    }

    @Override
    public void onPlatformAction(ShareEnum.ActionType type, ShareEnum.PlatformType platformType) {
        // The ShareHelper is created on the first share action and reused after that. Its callback
        // forwards to onShareFinished.
        if (shareHelper == null) {
            shareHelper = new ShareHelper();
            shareHelper.setCallback(new ShareHelper.ShareCallback() {
                @Override
                public void onShareFinished() {
                    VideoBaseActivity.this.onShareFinished();
                }
            });
        }
        shareHelper.share(this, type, platformType);
    }

    /**
     * Empty hook that subclasses override to react after a share completes.
     */
    protected void onShareFinished() {

    }

}
