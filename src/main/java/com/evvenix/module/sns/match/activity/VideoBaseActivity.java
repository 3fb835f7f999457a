/*
 * Base screen for playing a video next to a comment bar. It watches connectivity broadcasts while
 * a video plays, and pauses with a prompt when the connection is up but not Wi-Fi. It releases the
 * player in onPause and restarts it in onResume only if it was playing. On configuration change it
 * switches between a portrait layout and a full-screen landscape layout, and it also handles share
 * actions and comment reports. videoPlayHelper and commentBar are read by nearly every method, and
 * the receiver registered in onCreate must stay paired with the unregister in onDestroy.
 */
package com.evvenix.module.sns.match.activity;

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
import com.evvenix.module.sns.match.bean.MatchDetailBean;
import com.evvenix.module.sns.topic.TopicDao;
import com.evvenix.module.sns.topic.activity.ReporterActivity;
import com.evvenix.module.sns.topic.bean.CommentBean;
import com.evvenix.module.sns.topic.widget.TopicVideoPlayHelper;
import com.evvenix.module.sns.widget.CommentBar;
import com.evvenix.module.sns.widget.JKToolbar;
import com.evvenix.share.ShareHandler;
import com.evvenix.share.ShareManager;
import com.evvenix.share.interfaces.ShareActionListener;
import com.evvenix.share.interfaces.ShareEnum;
import com.evvenix.support.component.util.ActivityLauncher;
import com.evvenix.support.component.util.NetworkUtil;
import com.evvenix.support.component.volley.ResponseListener;
import com.evvenix.support.lib.chatwidget.KeyboardUtils;
import com.evvenix.ui.BaseActivity;

import java.util.List;

public abstract class VideoBaseActivity extends BaseActivity implements TopicVideoPlayHelper.TopicVideoListener,
        ShareActionListener, ResponseListener {

    /**
     * Values for videoType; only TYPE_LIVE is tested here, to decide whether a non-Wi-Fi pause
     * saves the playback position.
     */
    public static final int TYPE_VOD = 0, TYPE_LIVE = 1, TYPE_REPLAY = 2;

    protected JKToolbar toolbar;
    protected TopicVideoPlayHelper videoPlayHelper;
    protected CommentBar commentBar;
    protected TopicDao topicDao;
    protected String gameId = "";
    protected String videoName = "";
    protected boolean isLandscape = false;
    protected boolean wasPlaying = false;
    protected MatchDetailBean.MatchDetailDataBean.VideoUrlBean videoUrlBean = null;
    protected VideoBean videoBean = null;

    /**
     * Gate for the network receiver: it turns false when a non-Wi-Fi pause happens and only
     * returns to true through the delayed task posted on commentBar, so a null commentBar leaves
     * it false.
     */
    protected boolean canHandleNetworkChange = true;

    protected ShareHandler shareHelper;

    /**
     * Static, so one value is shared by every instance of every subclass; setPortraitLayout uses
     * it as the video height, and while it is 0 the portrait video gets zero height.
     */
    protected static int portraitVideoHeight = 0;

    /**
     * Read only when entering landscape; portrait always switches danmaku off whatever this holds.
     */
    protected boolean danmakuEnabled = false;

    /**
     * Stays -1 until something sets it, which counts as not live for the receiver.
     */
    public int videoType = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here so onPermissionsResult can show the share board later.
        permissionHelper = new ShareManager(this);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Must be matched by the unregisterReceiver call in onDestroy, or the receiver would
        // outlive the activity.
        registerReceiver(networkChangeReceiver, intentFilter);
    }


    protected ShareManager permissionHelper;

    private BroadcastReceiver networkChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            String action = intent.getAction();
            // Checks run in this order: the gate, then an active playing video, then the action;
            // broadcasts that fail any of them are ignored.
            if (!canHandleNetworkChange) {
                return;
            }

            if (videoPlayHelper == null || !videoPlayHelper.isPlaying()) {
                return;
            }

            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                // With no network at all, only NetworkUtil.checkNetwork runs and playback is not
                // paused here; with Wi-Fi connected nothing happens.
                if (!NetworkUtil.isNetworkAvailable(context)) {
                    NetworkUtil.checkNetwork(context);
                } else if (!NetworkUtil.isWifiConnected(VideoBaseActivity.this)) {
                    canHandleNetworkChange = false;
                    // For live video only the isFH flag is set; for other types the position is
                    // also saved under mVideoId, and a failure there is just logged so the pause
                    // below still runs.
                    if (videoType == TYPE_LIVE) {
                        videoPlayHelper.isFH = true;
                    } else {
                        videoPlayHelper.isFH = false;
                        try {
                            videoPlayHelper.setVideoLastPosition(videoPlayHelper.mVideoId);
                        } catch (Exception ew) {
                            Log.e("直播", "非直播设置播放记录异常========" + ew.toString());
                        }
                    }
                    // Puts the bitmap from getBuffer into the top background image, when that view
                    // exists, before the video view is paused.
                    if (videoPlayHelper.getVideoTopBg() != null) {
                        videoPlayHelper.getVideoTopBg().setImageBitmap(videoPlayHelper.getBuffer());
                    }
                    videoPlayHelper.mVideoView.pause();
                    videoPlayHelper.popNonWifiDialog();
                    if (commentBar != null) {
                        // Re-enables handling 2000 ms later, so the burst of connectivity
                        // broadcasts right after a switch only triggers one pause and dialog.
                        // Example: a broadcast at 0 ms pauses playback, and one at 1500 ms is
                        // ignored.
                        commentBar.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                canHandleNetworkChange = true;
                            }
                        }, 2000);
                    }
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        // Unregistered before super.onDestroy, matching the registration that follows
        // super.onCreate.
        unregisterReceiver(networkChangeReceiver);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (videoPlayHelper != null) {
            // wasPlaying was captured in onPause, so the video is only rebuilt and its view
            // re-added when playback was active at the moment the activity paused.
            if (wasPlaying) {
                videoPlayHelper.restartVideoView();
                addVideoView(0);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoPlayHelper != null) {
            // Read before releasing, because releasing the player would make isPlaying report
            // false.
            wasPlaying = videoPlayHelper.isPlaying();
            if (wasPlaying) {
                releaseVideo2();
            }
        }
    }

    /**
     * Releases the player, then detaches its view; any exception is printed and swallowed so
     * onPause always completes.
     */
    protected void releaseVideo2() {
        try {
            if (videoPlayHelper != null) {
                videoPlayHelper.releaseVideo();
                removeVideoView();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Needs commentBar to be non-null. It hides the keyboard and expanded bar, and restores the
     * hint only when the input is empty, so a typed draft is kept.
     */
    protected void setupCommentInput() {
        KeyboardUtils.hideKeyboard(commentBar.getEditText());
        commentBar.hideExpandBar();
        if (commentBar.getEditText().getText().length() == 0) {
            commentBar.getEditText().setHint(getString(R.string.comments_hint));
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            // Every orientation that is not landscape, undefined included, gets the portrait
            // layout; exceptions such as a null videoPlayHelper are swallowed and leave the layout
            // unchanged.
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                setLandscapeLayout();
            } else {
                setPortraitLayout();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Empty hook that subclasses may override; it is called by the listener installed in
     * onPlatformAction.
     */
    protected void onShareCompleted() {
    }

    public void setPortraitLayout() {
        if (commentBar != null) {
            commentBar.setVisibility(View.VISIBLE);
        }
        // Existing layout params are reused so their other fields survive; new LinearLayout params
        // are only built when the view has none.
        ViewGroup.LayoutParams vlp = videoPlayHelper.getContentView().getLayoutParams();
        if (vlp == null) {
            vlp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, portraitVideoHeight);
        } else {
            vlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            vlp.height = portraitVideoHeight;
        }
        videoPlayHelper.getContentView().setLayoutParams(vlp);
        isLandscape = false;
        // Leaves full screen and forces danmaku off regardless of danmakuEnabled.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        videoPlayHelper.allowDanmakuView(false);
        videoPlayHelper.setDanmakuOpen(false);
        videoPlayHelper.setOrientaionPortrait();
    }

    public void setLandscapeLayout() {
        if (commentBar != null) {
            commentBar.setVisibility(View.GONE);
        }
        ViewGroup.LayoutParams vlp = videoPlayHelper.getContentView().getLayoutParams();
        if (vlp == null) {
            vlp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            vlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            vlp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        videoPlayHelper.getContentView().setLayoutParams(vlp);
        isLandscape = true;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Landscape is the only place danmakuEnabled takes effect.
        videoPlayHelper.allowDanmakuView(danmakuEnabled);
        videoPlayHelper.setDanmakuOpen(danmakuEnabled);
        videoPlayHelper.setOrientationLandspace();
        if (commentBar != null) {
            // The comment bar is hidden in landscape, so the keyboard is closed as well.
            KeyboardUtils.hideKeyboard(commentBar.getEditText());
        }
    }

    /**
     * Returns the screen Y of the comment bar's top edge in pixels; index 0 of the array would be
     * X.
     */
    protected int getCommentBarY() {
        int[] posArray = new int[2];
        commentBar.getLocationOnScreen(posArray);
        return posArray[1];
    }

    protected void reportComment(CommentBean bean) {
        // When no network is available the call does nothing, with no message.
        if (NetworkUtil.isNetworkAvailable(this)) {
            Intent intent = new Intent();
            intent.setClass(this, ReporterActivity.class);
            String comment_id = bean.getId();
            String time = bean.getTitle();
            String comment_text = bean.getContent();
            String nickName = bean.getUser_name();
            // Extras passed to ReporterActivity: the comment id is the target, and the title,
            // content, user name and image count describe the report; the value stored as
            // report_title comes from getTitle.
            intent.putExtra("type", "1");
            intent.putExtra("game", gameId);
            intent.putExtra("targetId", comment_id);

            intent.putExtra("report_title", time);
            intent.putExtra("report_content", comment_text);
            intent.putExtra("report_name", nickName);
            intent.putExtra("imagesize", bean.getImage_count());

            ActivityLauncher.startActivity(this, intent);
        }
    }

    @Override
    public void onPermissionsResult(int requestCode, List<String> permissionGranted,
                                    List<String> permissionNotGranted) {
        // Only request code 0 is handled, and the share board opens only when the list of
        // permissions not granted is empty.
        switch (requestCode) {
            case 0:
                if (permissionNotGranted.isEmpty()) {
                    permissionHelper.showShareBoard();
                }
                break;
        }
    }

    @Override
    public void onPlatformAction(ShareEnum.ActionType actionType, ShareEnum.PlatformType platformType) {
        // The ShareHandler is created on first use and reused afterwards; its completion listener
        // forwards to onShareCompleted.
        if (shareHelper == null) {
            shareHelper = new ShareHandler();
            shareHelper.setShareCompleteListener(new ShareHandler.ShareCompleteListener() {
                @Override
                public void onComplete() {
                    onShareCompleted();
                }
            });
        }
        shareHelper.handlePlatformAction(this, actionType, platformType);
    }
}
