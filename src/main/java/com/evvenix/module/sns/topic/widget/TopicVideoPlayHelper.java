/*
 * Runs one inline topic video: it inflates a player frame, finds stream URLs for each quality,
 * plays them through an IjkVideoView, shows buffering UI and live scrolling danmaku, and saves
 * playback settings. onVideoInit stores the VideoBean and may start client-side parsing early.
 * onPlayClick works out the on-screen offset, asks for storage permission and, off wifi, for
 * confirmation, then calls prepare. prepare builds the view, fills sd_url/hd_url/shd_url, lets
 * init pick a quality and calls startPlay to set the URI. Player callbacks then drive the
 * buffering overlay, step quality down on errors and release everything on completion. The
 * "PLAY_SETTING" SharedPreferences file holds the default quality, the cache flag and each video's
 * resume position, keyed by video id.
 */
package com.evvenix.module.sns.topic.widget;

import android.animation.Animator;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mirono.VideoParserManage;
import com.evvenix.anzoplayer.util.Logger;
import com.evvenix.anzoplayer.widget.EposideSettingController;
import com.evvenix.anzoplayer.widget.FeedbackController;
import com.evvenix.anzoplayer.widget.IRenderView;
import com.evvenix.anzoplayer.widget.IjkVideoView;
import com.evvenix.anzoplayer.widget.PlayerSettings;
import com.evvenix.anzoplayer.widget.TextureRenderView;
import com.evvenix.anzoplayer.widget.VideoMediaController;
import com.evvenix.base.AppContext;
import com.evvenix.bean.BaseBean;
import com.evvenix.bean.Params;
import com.evvenix.bean.VideoBean;
import com.evvenix.bean.VideoQualityModel;
import com.evvenix.bean.WQVideoModel;
import com.evvenix.module.sns.R;
import com.evvenix.module.sns.barrage.BarrageManager;
import com.evvenix.module.sns.match.SubtitleView;
import com.evvenix.module.sns.match.bean.BarrageNotifyBean;
import com.evvenix.module.sns.topic.TopicDao;
import com.evvenix.parser.video.VideoData;
import com.evvenix.parser.video.VideoParserManager;
import com.evvenix.parser.video.VideoParserStatusListener;
import com.evvenix.permission.PermissionHelper;
import com.evvenix.report.dao.VideoWorkerDao;
import com.evvenix.support.component.util.AppRestarter;
import com.evvenix.support.component.util.BroadcastActions;
import com.evvenix.support.component.util.DensityUtils;
import com.evvenix.support.component.util.NetworkUtil;
import com.evvenix.support.component.util.ToastUtil;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.support.component.volley.ResponseListener;
import com.evvenix.support.lib.chatwidget.KeyboardUtils;
import com.evvenix.support.lib.dialogs.SimpleDialogFragment;
import com.evvenix.support.lib.dialogs.DialogCallback;
import com.evvenix.ui.BaseActivity;
import com.evvenix.ui.BaseApplication;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.Duration;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.IDisplayer;
import master.flame.danmaku.danmaku.model.android.BaseCacheStuffer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class TopicVideoPlayHelper implements IjkVideoView.VideoViewCallback, VideoMediaController.QualityCallback, VideoMediaController.SubtitleCallback, VideoMediaController.InputCallback, VideoParserStatusListener, ResponseListener, DialogCallback, IMediaPlayer.OnBufferingUpdateListener, IMediaPlayer.OnCompletionListener, IMediaPlayer.OnErrorListener, IMediaPlayer.OnInfoListener, IMediaPlayer.OnPreparedListener, IMediaPlayer.OnSeekCompleteListener {
    /**
     * Request codes for the two non-wifi confirmation dialogs; onPositiveButtonClicked and
     * onNegativeButtonClicked switch on them, together with the error dialog's code 1004.
     */
    public static final int DIALOG_START_PLAY = 10;
    public static final int DIALOG_INTRR_PLAY = 11;
    protected static final String PARSE_USE_CLIENT = "CLIENT";
    protected static final String PARSE_USE_SERVER = "SERVER";
    /**
     * One SharedPreferences file holds the "DEFAULT_TYPE" quality, the DEFAULT_USE_CACHE flag and
     * per-video resume positions. A video id is used directly as a key in that same file.
     */
    protected static final String PLAY_SETTING = "PLAY_SETTING";
    protected static final String DEFAULT_USE_CACHE = "DEFAULT_USE_CACHE";
    /**
     * Parse-type values as the bean reports them; the bean's value is copied into mParseMode and
     * only sent along in error reports.
     */
    protected static final String PARSE_TYPE_USE_BOTH = "0";
    protected static final String PARSE_TYPE_USE_SERVER = "1";
    protected static final String PARSE_TYPE_USE_CLIENT = "2";
    /**
     * Keys of the parameter map that uploadVideoPlayError passes to VideoWorkerDao.report.
     */
    protected static final String PARAM_KEY_URL = "url";
    protected static final String PARAM_KEY_SOURCE = "source";
    protected static final String PARAM_KEY_NETWORK = "network";
    protected static final String PARAM_KEY_QUALITY = "quality";
    protected static final String PARAM_KEY_ERROR_CONTENT = "error_content";
    protected static final String PARAM_KEY_PARSE_TYPE = "parse_type";
    protected static final String PARAM_KEY_LUA_VERSION = "lua_version";
    protected static final String PARAM_KEY_URL_TYPE = "url_type";
    /**
     * Portrait player height in dp, converted by setOrientaionPortrait; for example, 200 dp at a
     * density factor of 3 gives 600 px.
     */
    public static int VIDEO_HEIGHT = 200;
    public static String QUALITY_SD = "sd";
    public static String QUALITY_HD = "hd";
    public static String QUALITY_SHD = "shd";
    public static final int REQUEST_VIDEO_DATA = 2000;
    public static final int REQUEST_VIDEO_PARSER = 2001;
    protected static final int PARSE_STATUS_INIT = 0;
    protected static final int CLIENT_PARSE_FAIL = 2;
    protected static final int CLIENT_PARSE_SUCCESS = 1;
    /**
     * MSG_PALY_VIDEO asks playHandler to seek to the saved position 500 ms after start;
     * MSG_CHECK_PALY_VIDEO is the 300 ms poll that checkPlayStateHandler repeats until the player
     * reports it is playing.
     */
    protected static final int MSG_PALY_VIDEO = 100;
    protected static final int MSG_CHECK_PALY_VIDEO = 101;
    protected static final int MSG_CHECK_PALY_LOADING_TIME_VIDEO = 102;
    protected static final int MSG_CHECK_PALY_LOADING_TIME_VIDEO_TIME = 20000;
    protected static final int MSG_CHECK_PALY_VIDEO_TIME = 300;
    protected static final int MSG_TIME_DELAY_TIME = 600;
    /**
     * Buffer sizes in bytes: 512 * 1024 = 524288 for low and middle, and 1048576 for high. The
     * quality-change listener and init copy one of them into BUFFER_SIZE.
     */
    protected static int LOW_BUFFER_SIZE = 512 * 1024 * 1;
    protected static int MIDDLE_BUFFER_SIZE = 512 * 1024 * 1;
    protected static int HEIGHT_BUFFER_SIZE = 512 * 1024 * 2;
    public IjkVideoView mVideoView;
    private SimpleDialogFragment mDialog;
    private SimpleDialogFragment.DialogBuilder mBuilder;
    private Animator mCurrentAnimator;
    private int mShortAnimationDuration;
    private boolean isBuffering;
    private List<VideoQualityModel> mVideoQualityModelList;
    boolean parseRetried;
    private boolean isParering;
    private VideoData videoData;
    protected long mCurrentPosition;
    private DanmakuContext mDanmakuContext;
    private IDanmakuView mDanmakuView;


    public VideoMediaController mediaController;


    private boolean mIsVideoLive;
    private String mVideoLiveAudience;
    /**
     * Compared with VideoBean.getUse_backend_url(): 1 means the bean's own URLs are played, and 0
     * means the URLs come from VideoParserManager.
     */
    private int URL_USE_SERVER = 1;
    private int URL_USE_CLIENT = 0;
    protected String url = "";
    protected String sd_url;
    protected String hd_url;
    protected String shd_url;
    /**
     * mCurrentQuality is the quality now playing; mDefaultQuality is the value loaded from
     * "DEFAULT_TYPE" by init. Both use the keys "sd", "hd" and "shd".
     */
    protected String mCurrentQuality = "sd";
    protected String mDefaultQuality = "sd";
    public String mGame = "";
    protected String mMatchTitle = "";
    public VideoBean mVideoBean = null;
    public String mVideoId = "";
    protected int mParseCount = 0;
    /**
     * isPlayPaused is set by onPlayPause and stops both startPlay's runnable and endMediaBuffer
     * from starting the player. isPlayInited becomes true once startPlay's posted runnable finds a
     * video view.
     */
    private boolean isPlayPaused = false;
    private boolean isPlayInited = false;
    public boolean isFH = false;
    protected int BUFFER_SIZE = LOW_BUFFER_SIZE;
    /**
     * Availability flags for sd, hd and shd in that order; init only ever sets them to true, and
     * initMediaController hands the array to EposideSettingController.
     */
    protected boolean[] isValids = new boolean[]{false, false, false};
    private boolean mShowShare = false;
    /**
     * Starts as true, so quality changes are refused until startMediaBuffer or endMediaBuffer
     * clears it after the first buffering event.
     */
    protected boolean isChangeingVideoQulity = true;
    protected boolean mIsFullIsScreen = false;
    /**
     * Guards onBufferingUpdate so its first-buffer work runs once; setInited lets the owner reset
     * it.
     */
    private boolean mInited = false;
    /**
     * Code and reason last submitted through FeedbackController; they are only stored here.
     */
    protected Integer mCode = 101;
    protected String mReason;
    protected boolean isSeekBuffer = false;
    protected boolean isUseCache;
    private FragmentActivity mActivity;
    protected String title;
    private String mVideoParseUse = "";
    private String mParseMode = PARSE_TYPE_USE_BOTH;
    private int mParseStatus = PARSE_STATUS_INIT;
    private String tag = TopicVideoPlayHelper.class.getSimpleName();
    private View mRootView;
    public ProgressBar mProgressBarView;
    public TextView loadRateView;
    public LinearLayout loadRateLayout;
    public TextView downloadRateView;
    public RelativeLayout mQualitySettingRelativeLayout;
    protected FrameLayout videoContainerLayout;
    public ImageView closeView, mVideoBg, mVideoTopBg;
    /**
     * HTTP headers sent with the stream URI; getUrlByQuality fills them from parser data, and
     * startPlay replaces null with an empty map.
     */
    private HashMap<String, String> header;
    private TopicVideoListener mTopicVideoListener = null;
    private int mVideoToTop = 0;
    private TopicDao mTopicDao;
    private VideoWorkerDao mVideoWorkerDao;
    private int mVideoType = 0;
    private boolean mCloseable = false;
    /**
     * Set to the computed offset in onPlayClick. Parser callbacks start playback or show errors
     * only when it is nonzero, which means a parse that finishes before the click just stores its
     * data.
     */
    public int point = 0;
    private boolean mIsAllowDanmaku = false;
    /**
     * Copy of the bean's is_live string; prepare treats "1" as live and reads its URLs straight
     * from the bean.
     */
    private String video_type = "2";
    /**
     * Handles the delayed MSG_PALY_VIDEO after start: for non-live ("0") videos with a saved
     * position it seeks there, ignoring any exception if the player is not ready, and then gives
     * the view focus.
     */
    private Handler playHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_PALY_VIDEO:
                    if (mCurrentPosition != 0 && mVideoBean != null && "0".equals(mVideoBean.getIs_live())) {
                        try {
                            mVideoView.seekTo((int) mCurrentPosition);
                        } catch (Exception e) {
                        }
                    }
                    if (mVideoView != null) {
                        mVideoView.requestFocus();
                    }
                    break;

                default:
                    break;
            }
        }

    };
    /**
     * Drops its own pending loading-time message once the player is playing; endMediaBuffer and
     * the release methods also clear that message.
     */
    private Handler checkPlayLoadingTimeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mVideoView != null && mVideoView.isPlaying()) {
                checkPlayLoadingTimeHandler.removeMessages(MSG_CHECK_PALY_LOADING_TIME_VIDEO);
            }
        }
    };
    /**
     * Polls every 300 ms after startPlay. Once the player is playing it calls endMediaBuffer, so
     * the loading overlay is hidden even if no BUFFERING_END info arrives; otherwise it
     * reschedules itself, checking at 300, 600, 900 ms and so on.
     */
    private Handler checkPlayStateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mVideoView != null && (mVideoView.isPlaying())) {
                endMediaBuffer();
                checkPlayStateHandler.removeMessages(MSG_CHECK_PALY_VIDEO);
            } else {
                checkPlayStateHandler.sendEmptyMessageDelayed(MSG_CHECK_PALY_VIDEO, MSG_CHECK_PALY_VIDEO_TIME);
            }
        }

    };
    private SubtitleView mSubtitle;
    private BaseCacheStuffer.Proxy adpter = new BaseCacheStuffer.Proxy() {

        @Override
        public void releaseResource(BaseDanmaku item) {

        }

        @Override
        public void prepareDrawing(final BaseDanmaku item, boolean fromWorkerThread) {

            new Thread() {
                @Override
                public void run() {
                    if (mDanmakuView != null) {
                        mDanmakuView.invalidateDanmaku(item, false);
                    }
                }
            }.start();

        }
    };
    /**
     * Filled with the three quality keys "sd", "hd" and "shd" each time onPlayClick's permission
     * request succeeds.
     */
    private List<String> qualitys = new ArrayList<>();

    /**
     * Builds the view tree and helpers but starts no playback; the video view itself is set up
     * later by initVideoView from prepare or from the resume paths. Both DAOs report to this
     * object through ResponseListener.
     */
    public TopicVideoPlayHelper(FragmentActivity activity, ViewGroup vgContainer, boolean closeable, String gameTag) {
        this.mActivity = activity;
        this.mCloseable = closeable;
        this.mGame = gameTag;
        // attachToRoot is false, so the frame is not added to vgContainer; the owner gets it
        // through getContentView and places it, usually in response to
        // TopicVideoListener.addVideoView.
        mRootView = LayoutInflater.from(this.mActivity).inflate(R.layout.topic_video_frame, vgContainer, false);
        mQualitySettingRelativeLayout = (RelativeLayout) mRootView.findViewById(R.id.quality_seting_layout);
        mProgressBarView = (ProgressBar) mRootView.findViewById(R.id.probar);
        loadRateView = (TextView) mRootView.findViewById(R.id.load_rate);
        loadRateLayout = (LinearLayout) mRootView.findViewById(R.id.rate_layout);
        downloadRateView = (TextView) mRootView.findViewById(R.id.download_rate);
        videoContainerLayout = (FrameLayout) mRootView.findViewById(R.id.video_frame_layout);
        closeView = (ImageView) mRootView.findViewById(R.id.close_video);
        // The close button stays hidden unless the helper was created as closeable;
        // setOrientaionPortrait shows it again under the same condition.
        if (mCloseable) {
            closeView.setVisibility(View.VISIBLE);
        }
        mVideoBg = (ImageView) mRootView.findViewById(R.id.video_bg);
        mVideoTopBg = (ImageView) mRootView.findViewById(R.id.video_top_bg);
        mTopicDao = new TopicDao(this.mActivity);
        mVideoWorkerDao = new VideoWorkerDao();
        mTopicDao.setListener(this);
        mVideoWorkerDao.setListener(this);
        // initsubtitle adds its widgets into videoContainerLayout, so it has to run after that
        // view is looked up above.
        initsubtitle();
        initDanmaku();
    }

    public void setTopicVideoListener(TopicVideoListener topicVideoListener) {
        this.mTopicVideoListener = topicVideoListener;
    }

    public void setShowShare(boolean isShowShare) {
        this.mShowShare = isShowShare;
    }

    public View getContentView() {
        return mRootView;
    }

    public ImageView getVideoBackGround() {
        return mVideoBg;
    }

    public ImageView getVideoTopBg() {
        return mVideoTopBg;
    }

    public void setMatchTitle(String title) {
        if (title != null) {
            this.mMatchTitle = title;
        }
    }

    /**
     * Returns the current frame as a bitmap only when the render view is a TextureRenderView; in
     * every other case, including no video view, it returns null.
     */
    public Bitmap getBuffer() {
        if (mVideoView != null) {
            IRenderView renderView = mVideoView.getRenderView();
            if (renderView != null) {
                if (renderView instanceof TextureRenderView) {
                    return ((TextureRenderView) renderView).getBitmap();
                }

            }
        }
        return null;
    }

    /**
     * Sets the pause flag before pausing, so a startPlay runnable still queued will not set a URI
     * and start, and endMediaBuffer will not restart playback.
     */
    public void onPlayPause() {
        isPlayPaused = true;
        if (mVideoView != null) {
            mVideoView.pause();
        }
    }

    /**
     * Does nothing until startPlay has run and a bean is set. A paused or buffering player is
     * simply started again; otherwise the view is rebuilt, the quality is picked again, playback
     * restarts and danmaku is turned off. Exceptions from the rebuild are only printed.
     */
    public void onPlayResume() {
        isPlayPaused = false;
        if (isPlayInited && mVideoBean != null) {
            if (mVideoView != null && (mVideoView.isInPausedState() || isBuffering)) {
                mVideoView.start();
            } else {
                try {
                    initVideoView(mIsVideoLive);
                    init(false);
                    startPlay();
                    this.allowDanmakuView(false);
                    this.setDanmakuOpen(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void resume() {
        if (mVideoView != null) {
            mVideoView.start();
        }
    }

    public void pause() {
        if (mVideoView != null) {
            mVideoView.pause();
        }
    }

    public boolean isPlaying() {
        return mVideoView != null ? mVideoView.isPlaying() : false;
    }

    public boolean isPaused() {
        return mVideoView != null ? mVideoView.isInPausedState() : false;
    }

    public boolean isUserPaused() {
        if (mVideoView != null) {
        }
        return false;
    }

    public boolean isPlayInited() {
        return this.isPlayInited;
    }

    /**
     * Returns straight away when offline, because showNetworkErrorDialog returns true. It reads
     * the resume position before posting, then sets the URI and starts the player on playHandler's
     * thread.
     */
    public void startPlay() {
        if (showNetworkErrorDialog()) {
            return;
        }
        // getVideoLastPosition returns 0 when there is no video view yet, so a saved position is
        // only reused once initVideoView has run.
        mCurrentPosition = getVideoLastPosition(mVideoId);
        playHandler.post(new Runnable() {
            public void run() {
                if (mVideoView != null) {
                    isPlayInited = true;
                    if (!isPlayPaused) {
                        // A null url becomes "" so Uri.parse gets a string and the player receives
                        // an empty URI instead of a null one.
                        if (url == null) {
                            url = "";
                        }
                        if (header == null)
                            header = new HashMap<String, String>();
                        mVideoView.setVideoURI(Uri.parse(url), header);
                        mVideoView.start();
                        mVideoView.onStartPlay();
                        // The seek to mCurrentPosition is delayed 500 ms after start, so it
                        // reaches the player after the new URI has been set.
                        playHandler.sendEmptyMessageDelayed(MSG_PALY_VIDEO, 500);
                        // Clearing first keeps only one polling chain alive when startPlay runs
                        // several times, for example on a quality change or a refresh.
                        checkPlayStateHandler.removeMessages(MSG_CHECK_PALY_VIDEO);
                        checkPlayStateHandler.sendEmptyMessageDelayed(MSG_CHECK_PALY_VIDEO, MSG_CHECK_PALY_VIDEO_TIME);
                    }

                }
            }
        });

    }

    /**
     * Shows a toast and returns true when NetworkUtil reports no network; callers treat true as
     * "stop here".
     */
    private boolean showNetworkErrorDialog() {
        if (!NetworkUtil.isNetworkAvailable(mActivity)) {
            Toast.makeText(mActivity, "网络连接异常，请检查您的网络连接", Toast.LENGTH_LONG).show();
            return true;
        }
        return false;
    }

    /**
     * Stores the bean, its parse type, id and live flag, and wires the click handlers; a null bean
     * leaves everything unchanged. For non-live videos that need client URLs it asks for storage
     * permission and starts the parser at once, so results can be ready before the user taps play.
     */
    public void onVideoInit(VideoBean videoBean, String title) {

        Log.e("onVideoInit", "onVideoInit:" + videoBean);
        if (videoBean != null) {
            this.mVideoBean = videoBean;
            mParseMode = mVideoBean.getParse_type();
            this.mVideoId = videoBean.getId();
            video_type = videoBean.getIs_live();

            this.title = title;
            if (URL_USE_CLIENT == mVideoBean.getUse_backend_url()
                    && !"1".equals(video_type)) {
                PermissionHelper.requestStoragePermissions(BaseActivity.getCurrentActivity(), new com.yanzhenjie.permission.PermissionListener() {
                    @Override
                    public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                        isParering = true;
                        Logger.debug("onVideoInit","parser");
                        VideoParserManager.getInstance().parser(mVideoBean.getSource_url(), mVideoBean.getIs_live(), TopicVideoPlayHelper.this);
                    }

                    @Override
                    public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                        ToastUtil.showToast(BaseApplication.getAppContext(), "未授权存储权限，部分视频无法播放");
                    }
                });
            }

            // Tapping the video area toggles the media controller; the NBSEventTraceEngine
            // enter/exit calls wrap the handler for click tracing.
            videoContainerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    if (mediaController != null) {
                        if (mediaController.isShowing()) {
                            mediaController.hide();
                        } else {
                            mediaController.show();
                        }
                    }
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
            if (closeView != null) {
                closeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        releaseVideoAndVideoView();
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
            }

        }
    }

    /**
     * Parser success: stores the quality list. Playback starts only if onPlayClick already set
     * point; otherwise prepare uses the stored list later.
     */
    @Override
    public void parserVideoData(final VideoData videoData) {
        isParering = false;
        this.videoData = videoData;
        mVideoQualityModelList = this.videoData.getList();
        if (point != 0) {
            autoSelClientPlayUrl();
            startPlay();
        }
    }

    /**
     * Parser failure: clears the in-flight flag and shows the error dialog only after the user has
     * clicked play.
     */
    @Override
    public void error(int errorCode, String error) {
        isParering = false;
        if (point != 0) {
            showVideoErrorDilaog();
        }
    }

    /**
     * Measures where the video should appear and then starts preparing. The offset is the given
     * top minus the status bar and navigation bar heights; for example, 900 − 72 − 144 = 684 px,
     * which is stored in both mVideoToTop and point.
     */
    public void onPlayClick(final int videoToTop) {

        Log.e("onPlayClick", "onPlayClick:" + mVideoBean);
        if (mVideoBean != null) {

            if (!NetworkUtil.isNetworkAvailable(mActivity)) {
                ToastUtil.showToast(mActivity, mActivity.getString(R.string.NETWORK_NOT_CONNECTED));
            } else {
                PermissionHelper.requestStoragePermissions(BaseActivity.getCurrentActivity(), new com.yanzhenjie.permission.PermissionListener() {
                    @Override
                    public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                        Rect r = new Rect();
                        mActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                        int statusBarHeight = r.top;
                        int navigationBarHeight = KeyboardUtils.getNavigationBarHeight(mActivity);
                        mVideoToTop = videoToTop;
                        mVideoToTop = mVideoToTop - statusBarHeight;
                        mVideoToTop = mVideoToTop - navigationBarHeight;
                        point = mVideoToTop;
                        qualitys.clear();
                        qualitys.add(QUALITY_SD);
                        qualitys.add(QUALITY_HD);
                        qualitys.add(QUALITY_SHD);
                        // Off wifi, playback waits for the DIALOG_START_PLAY dialog: positive
                        // calls prepare, and negative hides the container and releases the player.
                        // The dialog cannot be cancelled, so one of those buttons has to be
                        // chosen.
                        if (!NetworkUtil.isWifiConnected(mActivity)) {
                            SimpleDialogFragment.DialogBuilder b = SimpleDialogFragment.createBuilder(mActivity, mActivity.getSupportFragmentManager())
                                    .setTitle(R.string.dialog_tip_title)
                                    .setMessage("在非wifi环境下观看视频，可能会耗费您一定流量，是否继续？")
                                    .setPositiveButtonText(R.string.positive_button)
                                    .setNegativeButtonText(R.string.negative_button)
                                    .setRequestCode(DIALOG_START_PLAY);
                            SimpleDialogFragment d = b.build();
                            d.setCancelable(false);
                            d.setDialogCallback(TopicVideoPlayHelper.this);
                            b.show(d);
                        } else {
                            prepare();
                        }
                    }

                    @Override
                    public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                        ToastUtil.showToast(BaseApplication.getAppContext(), "未授权存储权限，部分视频无法播放");
                    }
                });

            }
        }
    }

    /**
     * Sets up the video view and asks the listener to insert it at mVideoToTop, then picks URLs.
     * Live videos ("1") read each quality from the bean's video_urls and fall back to
     * AppRestarter.parseUrl on the matching multi_mp4 field when the direct URL is empty. Non-live
     * videos either play at once (server URLs) or use parsed client data, starting a parse if none
     * is stored.
     */
    private void prepare() {
        initVideoView("1".equals(mVideoBean.getIs_live()));
        if (this.mTopicVideoListener != null) {
            this.mTopicVideoListener.addVideoView(mVideoToTop);
        }

        if ("1".equals(video_type)) {
            if (mVideoBean != null) {
                if (mVideoBean.getVideo_urls() != null) {
                    if (!TextUtils.isEmpty(mVideoBean.getVideo_urls().getSd()))
                        sd_url = mVideoBean.getVideo_urls().getSd();
                    else {
                        String sdurl = AppRestarter.parseUrl(mVideoBean.getVideo_urls().getMulti_mp4_sd(), "sd");
                        if (!TextUtils.isEmpty(sdurl))
                            sd_url = sdurl;
                    }
                    if (!TextUtils.isEmpty(mVideoBean.getVideo_urls().getHd()))
                        hd_url = mVideoBean.getVideo_urls().getHd();
                    else {
                        String hdurl = AppRestarter.parseUrl(mVideoBean.getVideo_urls().getMulti_mp4_hd(), "hd");
                        if (!TextUtils.isEmpty(hdurl))
                            hd_url = hdurl;
                    }
                    if (!TextUtils.isEmpty(mVideoBean.getVideo_urls().getShd()))
                        shd_url = mVideoBean.getVideo_urls().getShd();
                    else {
                        String shdurl = AppRestarter.parseUrl(mVideoBean.getVideo_urls().getMulti_mp4_shd(), "shd");
                        if (!TextUtils.isEmpty(shdurl))
                            shd_url = shdurl;
                    }
                }
            }
            // url starts as sd_url; init may then switch it to hd or shd according to the saved
            // default quality.
            url = sd_url;
            init(false);
            startPlay();
        } else {
            if (URL_USE_SERVER == mVideoBean.getUse_backend_url()) {
                init(false);
                startPlay();
            } else if (URL_USE_CLIENT == mVideoBean.getUse_backend_url()) {
                if (mVideoQualityModelList != null && mVideoQualityModelList.size() > 0) {
                    autoSelClientPlayUrl();
                    startPlay();
                } else {
                    // A new parse starts only when none is in flight and
                    // VideoParserManager.isInvalid(videoData) is false. When parsing does start,
                    // parserVideoData later calls startPlay because point is already set.
                    if (!isParering && !VideoParserManager.isInvalid(videoData)) {
                        isParering = true;
                        VideoParserManager.getInstance().parser(mVideoBean.getSource_url(), mVideoBean.getIs_live(), TopicVideoPlayHelper.this);
                    }
                }
            }
        }
    }

    /**
     * With a non-empty parsed list, fills the URL fields and header, then lets init choose among
     * them; an empty or null list changes nothing.
     */
    private void autoSelClientPlayUrl() {
        if (mVideoQualityModelList != null && mVideoQualityModelList.size() > 0) {
            getUrlByQuality();
            init(false);
        }
    }

    /**
     * Takes the first line of each "sd", "hd" and "shd" entry in list order. header is overwritten
     * by each match, so the last matching entry wins: a list ordered [sd, hd] leaves the hd line's
     * header in place for whatever URL is played. The caller must make sure the list is not null.
     */
    public void getUrlByQuality() {
        for (int i = 0; i < mVideoQualityModelList.size(); i++) {
            VideoQualityModel m = mVideoQualityModelList.get(i);
            if (m != null) {
                if ("sd".equals(m.getQuality()) && m.getVideoLineUrls() != null) {
                    WQVideoModel high = m.getVideoLineUrls().get(0);
                    sd_url = high.getUrl();
                    header = (HashMap<String, String>) high.getHeader();
                }
                if ("hd".equals(m.getQuality()) && m.getVideoLineUrls() != null) {
                    WQVideoModel high = m.getVideoLineUrls().get(0);
                    hd_url = high.getUrl();
                    header = (HashMap<String, String>) high.getHeader();
                }

                if ("shd".equals(m.getQuality()) && m.getVideoLineUrls() != null) {
                    WQVideoModel high = m.getVideoLineUrls().get(0);
                    shd_url = high.getUrl();
                    header = (HashMap<String, String>) high.getHeader();
                }
            }
        }
    }

    /**
     * Creates the DIALOG_INTRR_PLAY dialog and pauses playback only on the first call; later calls
     * re-show the same dialog unless it is already added. synchronized keeps two callers from both
     * creating a builder.
     */
    public synchronized void popNonWifiDialog() {
        if (mBuilder == null) {
            mBuilder = SimpleDialogFragment.createBuilder(mActivity, mActivity.getSupportFragmentManager());
            mBuilder.setTitle(R.string.dialog_tip_title)
                    .setMessage("在非wifi环境下观看视频，可能会耗费您一定流量，是否继续？")
                    .setPositiveButtonText(R.string.positive_button)
                    .setNegativeButtonText(R.string.negative_button)
                    .setRequestCode(DIALOG_INTRR_PLAY);
            mDialog = mBuilder.build();
            mDialog.setCancelable(false);
            mDialog.setDialogCallback(TopicVideoPlayHelper.this);
            pause();
        }
        if (mDialog != null && !mDialog.isAdded()) {
            mBuilder.show(mDialog);
        }
    }


    /**
     * Rebuilds the video view and restarts from the current URL fields; any exception is printed
     * and the player is left as it was.
     */
    public void restartVideoView() {
        try {
            initVideoView(mIsVideoLive);
            init(false);
            startPlay();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean checkVideoView() {
        return mVideoView != null;
    }

    /**
     * Opens the video's source page through the activity router, passing the URL under "url", but
     * only when the source URL is not empty.
     */
    protected void starWebPlay(VideoBean videoBean) {
        if (videoBean != null) {
            if (videoBean == null || !TextUtils.isEmpty(videoBean.getSource_url())) {
                Bundle b = new Bundle();
                b.putString("url", videoBean.getSource_url());
                AppContext.getInstance().getActivityRouter().openUserPage(mActivity, 2, b);
            }
        }
    }


    @Override
    public String getDefaultQuality() {
        return mDefaultQuality;
    }


    @Override
    public String getCurrentQuality() {
        return mCurrentQuality;
    }

    /**
     * Falls back to sd when the requested hd or shd URL is null, and records the quality actually
     * chosen. For example, asking for "shd" with shd_url null returns sd_url and sets
     * mCurrentQuality to "sd". It needs mediaController to exist, because it updates the title.
     */
    protected String getVideoUrl(String quality) {
        String url = null;
        if (this.hd_url != null && "hd".equals(quality)) {
            mediaController.setTitle(this.title + getCurrentQualityText("hd"));
            url = this.hd_url;
            mCurrentQuality = "hd";
        } else if (this.shd_url != null && "shd".equals(quality)) {
            mediaController.setTitle(this.title + getCurrentQualityText("shd"));
            url = this.shd_url;
            mCurrentQuality = "shd";
        } else {
            mediaController.setTitle(this.title + getCurrentQualityText("sd"));
            url = this.sd_url;
            mCurrentQuality = "sd";
        }
        return url;
    }

    /**
     * Chooses the starting URL from the saved "DEFAULT_TYPE". A URL counts as usable when it is
     * not null, "" or the text "null". Example: default "shd", shd_url "" and hd_url set gives url
     * = hd_url, quality "hd" and the middle buffer size. With no saved default, url stays sd_url.
     */
    public void init(boolean forceDefinition) {
        SharedPreferences sp = mActivity.getSharedPreferences(PLAY_SETTING, Context.MODE_PRIVATE);
        String def = sp.getString("DEFAULT_TYPE", "");
        this.url = this.sd_url;
        if (!"".equals(def)) {
            mDefaultQuality = def;
            if (mDefaultQuality.equals("hd") && hd_url != null && !"".equals(hd_url) && !"null".equals(hd_url)) {
                this.url = hd_url;
                mCurrentQuality = mDefaultQuality;
                this.BUFFER_SIZE = MIDDLE_BUFFER_SIZE;
            } else if (mDefaultQuality.equals("shd") && shd_url != null && !"".equals(shd_url) && !"null".equals(shd_url)) {
                this.url = shd_url;
                mCurrentQuality = mDefaultQuality;
                this.BUFFER_SIZE = HEIGHT_BUFFER_SIZE;
            } else if (mDefaultQuality.equals("shd") && (TextUtils.isEmpty(shd_url))) {
                if (!TextUtils.isEmpty(hd_url)) {
                    this.url = hd_url;
                    mCurrentQuality = "hd";
                }
                this.BUFFER_SIZE = MIDDLE_BUFFER_SIZE;
            }
        }
        // forceDefinition only resets the quality label to "sd"; url keeps whatever was chosen
        // above.
        if (forceDefinition) {
            mCurrentQuality = "sd";
        }
        // The flags are only raised, so a quality found valid once stays marked valid for later
        // controllers.
        if (sd_url != null && !"".equals(sd_url) && !"null".equals(sd_url)) {
            this.isValids[0] = true;
        }
        if (hd_url != null && !"".equals(hd_url) && !"null".equals(hd_url)) {
            this.isValids[1] = true;
        }
        if (shd_url != null && !"".equals(shd_url) && !"null".equals(shd_url)) {
            this.isValids[2] = true;
        }
        // Pushes the chosen quality into the controller if one exists; prepare calls initVideoView
        // first so that it does.
        if (mediaController != null) {
            mediaController.setTitle(this.title + getCurrentQualityText(mCurrentQuality));
            mediaController.setCurrentQuality(mCurrentQuality);
        }
    }

    protected String getCurrentQualityText(String quality) {
        String tip = "";

        return tip;
    }

    /**
     * Gate for danmaku display: updateDanmakuView shows danmaku only when this flag is true, and
     * updateSubtitle hides the danmaku controls when it is false. Callers set it before
     * setDanmakuOpen.
     */
    public void allowDanmakuView(boolean bool) {
        this.mIsAllowDanmaku = bool;
    }

    /**
     * Saves the cache preference; initVideoView reads it back into isUseCache.
     */
    protected void setUseCache(boolean isUseCache) {
        SharedPreferences sp = mActivity.getSharedPreferences(PLAY_SETTING, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(DEFAULT_USE_CACHE, isUseCache);
        editor.commit();
    }

    /**
     * Sets up the danmaku layer: right-to-left scrolling items are limited to 5 lines and overlap
     * prevention is on for the listed types. The parser returns an empty set, so items only appear
     * through addDanmaku. The view starts when prepared and is hidden until updateDanmakuView
     * shows it.
     */
    public void initDanmaku() {
        mDanmakuView = (IDanmakuView) this.mRootView.findViewById(R.id.danmaku);
        HashMap<Integer, Integer> maxLinesPair = new HashMap<Integer, Integer>();
        // 滚动弹幕最大显示5
        maxLinesPair.put(BaseDanmaku.TYPE_SCROLL_RL, 5);
        HashMap<Integer, Boolean> overlappingEnablePair = new HashMap<Integer, Boolean>();
        overlappingEnablePair.put(BaseDanmaku.TYPE_SCROLL_RL, true);
        overlappingEnablePair.put(5, true);

        mDanmakuContext = DanmakuContext.create();
        mDanmakuContext.setDanmakuStyle(IDisplayer.DANMAKU_STYLE_STROKEN, new float[]{1f})
                .setDuplicateMergingEnabled(false).setMaximumLines(maxLinesPair);
        mDanmakuContext.preventOverlapping(overlappingEnablePair);

        mDanmakuView.setCallback(new DrawHandler.Callback() {

            @Override
            public void updateTimer(DanmakuTimer timer) {

            }

            @Override
            public void drawingFinished() {

            }


            @Override
            public void danmakuShown(final BaseDanmaku item) {

            }

            @Override
            public void prepared() {
                mDanmakuView.start();
            }

        });

        mDanmakuView.prepare(new BaseDanmakuParser() {

            @Override
            protected IDanmakus parse() {
                return createDanmakus();
            }

            protected Danmakus createDanmakus() {
                return new Danmakus();
            }
        }, mDanmakuContext);
        mDanmakuView.enableDanmakuDrawingCache(true);
        mDanmakuView.hide();

    }

    /**
     * Adds one live scrolling message; a null bean, empty text, a missing factory result or a
     * missing view adds nothing. The item lasts 7000 ms and is timed 500 ms after the view's
     * current time, so it enters shortly after it is added.
     */
    public void addDanmaku(BarrageNotifyBean bean) {
        if (bean != null && !TextUtils.isEmpty(bean.getContent())) {
            final BaseDanmaku danmaku = mDanmakuContext.mDanmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL, mDanmakuContext);
            if (danmaku == null || mDanmakuView == null) {
                return;
            }

            TypedArray ta = mActivity.obtainStyledAttributes(null, R.styleable.EvvenixTheme);
            int color_4 = ta.getColor(R.styleable.EvvenixTheme_t_4, mActivity.getResources().getColor(R.color.t_4));
            int color_7 = ta.getColor(R.styleable.EvvenixTheme_t_7, mActivity.getResources().getColor(R.color.t_7));
            // The styled attributes are recycled once both colors have been read.
            ta.recycle();

            danmaku.text = bean.getContent();
            danmaku.textColor = color_4;
            danmaku.isLive = true;
            danmaku.textSize = DensityUtils.dip2px(mActivity, 13);
            danmaku.duration = new Duration(7000);
            danmaku.time = mDanmakuView.getCurrentTime() + 500;
            danmaku.padding = DensityUtils.dip2px(mActivity, 8);
            String bean_userId = bean.getUserId();
            // Messages whose user id matches the signed-in user get the second theme color for
            // text and border, plus priority 1.
            if (!TextUtils.isEmpty(bean_userId) && AppContext.getInstance().getUserManager().getUserId().equals(bean_userId)) {
                danmaku.textColor = color_7;
                danmaku.borderColor = color_7;
                danmaku.priority = 1;
            }
            mDanmakuView.addDanmaku(danmaku);

        }
    }

    /**
     * Looks up the player and danmaku views in the inflated frame, then builds the media
     * controller, which attaches itself to mVideoView, so mVideoView has to be assigned first.
     * Gestures stay off here, and setOrientationLandspace turns them on. The player callbacks are
     * registered on this object.
     */
    public void initVideoView(boolean isLive) {
        mVideoView = (IjkVideoView) this.mRootView.findViewById(R.id.buffer);
        mDanmakuView = (IDanmakuView) this.mRootView.findViewById(R.id.danmaku);
        mVideoView.setGestureEnabled(false);// 是否允许竖屏下手势
        initMediaController(isLive);
        SharedPreferences sp = mActivity.getSharedPreferences(PLAY_SETTING, Context.MODE_PRIVATE);
        isUseCache = sp.getBoolean(DEFAULT_USE_CACHE, false);
        mVideoView.setOnInfoListener((IMediaPlayer.OnInfoListener) this);
        mVideoView.setOnErrorListener((IMediaPlayer.OnErrorListener) this);
        mVideoView.setOnBufferingUpdateListener((IMediaPlayer.OnBufferingUpdateListener) this);
        mVideoView.setOnCompletionListener((IMediaPlayer.OnCompletionListener) this);
        mVideoView.setOnSeekCompleteListener((IMediaPlayer.OnSeekCompleteListener) this);
        mVideoView.setAspectRatio(2);
        mVideoView.setVideoViewCallback((IjkVideoView.VideoViewCallback) this);
    }

    /**
     * Builds the controller with its quality, feedback, back/share and refresh handlers.
     * Full-screen mode follows mIsFullIsScreen, live style and player settings follow the bean's
     * is_live "1", and subtitle events go to the controller.
     */
    private void initMediaController(boolean isLive) {
        EposideSettingController eposideSetting = new EposideSettingController(mActivity, this.isValids);
        eposideSetting.setOnQualityChangeListener(new EposideSettingController.OnQualityChangeListener() {

            @Override
            public void onQualityChange(String qulity, String qulityText) {
                Log.i(tag, "视频切换调用");
                // Quality switches are refused while a previous switch or the first load is still
                // pending; the flag clears on buffering start or end.
                if (isChangeingVideoQulity) {
                    Toast.makeText(mActivity, "当前正在切换清晰度，请稍候在操作", Toast.LENGTH_LONG).show();
                    return;
                }
                // getVideoUrl can step down, so the saved quality may differ from the one picked.
                // For example, choosing "hd" with no hd_url plays sd and stores "sd".
                if (qulity != null && !qulity.equals(mCurrentQuality)) {
                    mCurrentQuality = qulity;
                    url = getVideoUrl(mCurrentQuality);
                    Log.i(tag, "url:" + url);
                    loadRateView.setVisibility(View.VISIBLE);
                    loadRateLayout.setVisibility(View.VISIBLE);
                    loadRateView.setText("正在加载，请稍候");
                    mediaController.setTitle(title + getCurrentQualityText(mCurrentQuality));
                    // Saving the position before startPlay lets startPlay read it back and
                    // MSG_PALY_VIDEO seek there, so the new quality continues where the old one
                    // stopped.
                    setVideoLastPosition(mVideoBean.getId());
                    isChangeingVideoQulity = true;
                    if ("hd".equals(qulity)) {
                        BUFFER_SIZE = MIDDLE_BUFFER_SIZE;
                    } else if ("shd".equals(qulity)) {
                        BUFFER_SIZE = HEIGHT_BUFFER_SIZE;
                    } else {
                        BUFFER_SIZE = LOW_BUFFER_SIZE;
                    }
                    startPlay();
                    // The aspect ratio is applied again 200 ms after restart, once the new stream
                    // has been set.
                    mVideoView.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            mVideoView.setAspectRatio(2);
                        }
                    }, 200);
                }
                // Runs for every accepted callback, even when the quality is unchanged, so the
                // next init starts at this quality.
                SharedPreferences sp = mActivity.getSharedPreferences(PLAY_SETTING, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("DEFAULT_TYPE", mCurrentQuality);
                editor.commit();
            }

        });
        FeedbackController feedbackController = new FeedbackController(mActivity);
        feedbackController.setOnFeedbackListener(new FeedbackController.OnFeedbackListener() {

            @Override
            public void onFeedback(Integer code, String reason) {
                mReason = reason;
                mCode = code;
                ToastUtil.showToast(mActivity, mActivity.getString(R.string.global_commit_ok));

            }
        });

        mediaController = new VideoMediaController(mActivity, videoContainerLayout);

        // Called after the controller exists so the live flag reaches it; the stored audience is
        // then reapplied for live videos.
        setIsVideoLive(isLive);
        if (mIsVideoLive) {
            setVideoLiveAudience(mVideoLiveAudience);
        }

        mediaController.setQualityCallback((VideoMediaController.QualityCallback) this);
        mediaController.setFeedbackController(feedbackController);
        mediaController.setEposideSettingController(eposideSetting);
        //设置全屏或者小屏，以及横屏
        if (mIsFullIsScreen) {
            mediaController.setFullScreen(true, mShowShare);
        } else {
            mediaController.setFullScreen(false, mShowShare);
        }
        mediaController.setOnActionListener(new VideoMediaController.OnActionListener() {

            @Override
            public void onBack() {
                //全屏模式下返回竖屏
                if (mIsFullIsScreen) {
                    mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    mActivity.onBackPressed();
                }
            }

            @Override
            public void onShare() {
                if (mTopicVideoListener != null)
                    mTopicVideoListener.shareOnVideo();
            }

        });
        this.setOnVideoRefreshListener();
        mediaController.setInputCallback((VideoMediaController.InputCallback) TopicVideoPlayHelper.this);
        mediaController.setSubtitleCallback((VideoMediaController.SubtitleCallback) this);
        if (mSubtitle != null) {
            mSubtitle.setListener(mediaController);
        }

        if (mVideoBean != null && "1".equals(mVideoBean.getIs_live())) {
            mediaController.showLiveStyle();
        }
        mVideoView.setMediaController(mediaController);

        PlayerSettings settings = new PlayerSettings(mActivity);

        if (mVideoBean != null && "1".equals(mVideoBean.getIs_live())) {
            settings.setLive(true);
        } else {
            settings.setLive(false);
        }
        mVideoView.setPlayerSettings(settings);
    }

    /**
     * Only records that a seek has finished; nothing here reads the flag.
     */
    @Override
    public void onSeekComplete(IMediaPlayer mp) {
        isSeekBuffer = true;
    }

    @Override
    public void onSuccess(int tag, BaseBean baseBean) {
    }

    @Override
    public void onStart(int tag) {

    }

    @Override
    public void onError(VolleyError volleyError, int tag) {
    }

    /**
     * Reports the error, then steps down one level: shd goes to hd (or sd when hd is missing), hd
     * goes to sd. From sd the source is parsed again once, and after that the error dialog is
     * shown. Returning true tells the player the error has been handled.
     */
    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        if (mVideoWorkerDao != null) {
            uploadVideoPlayError(what);
        }
        // getVideoUrl runs before startPlay so the restart uses the lower-quality URL; the label
        // and mCurrentQuality are then matched to the URL actually chosen.
        if (this.mCurrentQuality.equals("shd")) {// 切换到高清
            url = getVideoUrl("hd");
            startPlay();
            if (url.equals(sd_url)) {
                Toast.makeText(mActivity, "该视频的超清源失效，正在为您切换标清源", Toast.LENGTH_LONG).show();

            } else {
                Toast.makeText(mActivity, "该视频的超清源失效，正在为您切换高清源", Toast.LENGTH_LONG).show();

            }
            mediaController.getQualityView().setText(url.equalsIgnoreCase(sd_url) ? "标清" : "高清");
            mCurrentQuality = url.equalsIgnoreCase(sd_url) ? "sd" : "hd";
        } else if (this.mCurrentQuality.equals("hd")) {// 切换到标清
            url = getVideoUrl("sd");
            startPlay();
            Toast.makeText(mActivity, "该视频的高清源失效，正在为您切换标清源", Toast.LENGTH_LONG).show();
            mediaController.getQualityView().setText("标清");
            mCurrentQuality = "sd";
        } else if (!parseRetried) {
            parseRetried = true;
            isParering = true;
            VideoParserManager.getInstance().parser(mVideoBean.getSource_url(), mVideoBean.getIs_live(), TopicVideoPlayHelper.this);
        } else {
            showVideoErrorDilaog();
        }

        return true;
    }

    /**
     * Tears the player down at the end of playback. releaseVideoAndVideoView saves a position
     * first, and clearVideoLastPosition then writes 0, so the next play of this id starts from the
     * beginning. Full screen is also left.
     */
    @Override
    public void onCompletion(IMediaPlayer mp) {
        if (mediaController != null) {
            mediaController.onPlayComplete();
        }
        downloadRateView.setVisibility(View.GONE);
        mCurrentPosition = 0;
        releaseVideoAndVideoView();

        clearVideoLastPosition(mVideoBean.getId());
        if(mIsFullIsScreen){
            mediaController.exitFullScreen();
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

    }

    /**
     * Runs only on the first buffering update after mInited was cleared: it tells the listener
     * buffering began and shows the controller for 5000 ms.
     */
    @Override
    public void onBufferingUpdate(IMediaPlayer mp, int percent) {
        if (!mInited) {
            mInited = true;
            if (mTopicVideoListener != null) {
                mTopicVideoListener.onStartBuffer();
            }
            if (mediaController != null && mVideoView != null) {
                mediaController.show();
                mVideoView.postDelayed(new Runnable() {
                    public void run() {
                        mediaController.hide();
                    }
                }, 5000);
            }
        }
    }

    /**
     * Info code −110 shows a network toast, and buffering start and end drive the loading overlay.
     * Returning true marks every info event as handled.
     */
    @Override
    public boolean onInfo(IMediaPlayer mp, int what, int extar) {
        switch (what) {
            case -110:
                ToastUtil.showToast(mActivity, "您的网络设置有问题，请稍后重试！");
                break;
            case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                Logger.info("MEDIA_INFO_BUFFERING_START");
                startMediaBuffer();

                break;
            case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                endMediaBuffer();
                Logger.info("MEDIA_INFO_BUFFERING_END");
                break;
            default:

                break;
        }
        return true;
    }

    /**
     * Pauses a playing player while data loads, clears the quality-change lock, shows the spinner
     * and rate text, and notifies the listener each time.
     */
    private void startMediaBuffer() {
        if (mVideoView != null && mVideoView.isPlaying()) {
            mVideoView.pause();
            downloadRateView.setText("");
            isChangeingVideoQulity = false;

        }
        if (mTopicVideoListener != null) {
            mTopicVideoListener.onStartBuffer();
        }
        mProgressBarView.setVisibility(View.VISIBLE);
        loadRateView.setVisibility(View.VISIBLE);
        loadRateLayout.setVisibility(View.VISIBLE);
        this.isBuffering = true;
    }

    public boolean isBuffering() {
        return isBuffering;
    }

    public void setIsBuffering(boolean isBuffering) {
        this.isBuffering = isBuffering;
    }

    /**
     * Hides every loading and background overlay and shows the video. The player is started again
     * unless the user paused it. It relies on mVideoView being non-null, which the polling handler
     * checks before calling it.
     */
    private void endMediaBuffer() {
        Logger.info("endMediaBuffer");
        if (mIsFullIsScreen && mediaController != null) {
            mediaController.showTopBar();
        }

        if (!isPlayPaused) {
            mVideoView.start();
        }
        mProgressBarView.setVisibility(View.GONE);
        loadRateView.setVisibility(View.GONE);
        loadRateLayout.setVisibility(View.GONE);
        mVideoBg.setVisibility(View.GONE);
        isChangeingVideoQulity = false;
        downloadRateView.setVisibility(View.GONE);
        mVideoView.setVisibility(View.VISIBLE);
        if (mediaController != null) {
            mediaController.onBufferingEnd();
        }
        if (mQualitySettingRelativeLayout != null) {
            mQualitySettingRelativeLayout.setVisibility(View.GONE);
        }
        mVideoTopBg.setVisibility(View.GONE);
        if (checkPlayLoadingTimeHandler != null) {
            checkPlayLoadingTimeHandler.removeMessages(MSG_CHECK_PALY_LOADING_TIME_VIDEO);
        }
        this.isBuffering = false;
    }

    /**
     * Saves the position before releasing, because setVideoLastPosition needs the live view. It
     * keeps the frame in place, unlike releaseVideoAndVideoView, which also asks the listener to
     * remove it.
     */
    public void releaseVideo() {
        if (mVideoBean != null) {
            setVideoLastPosition(mVideoBean.getId());
        }
        this.isPlayInited = false;
        if (mVideoView != null) {
            mVideoView.release(true);
            mVideoView = null;
        }
        if (mQualitySettingRelativeLayout != null) {
            mQualitySettingRelativeLayout.setVisibility(View.VISIBLE);
        }
        if (checkPlayStateHandler != null) {
            checkPlayStateHandler.removeMessages(MSG_CHECK_PALY_VIDEO);
        }
        if (checkPlayLoadingTimeHandler != null) {
            checkPlayLoadingTimeHandler.removeMessages(MSG_CHECK_PALY_LOADING_TIME_VIDEO);
        }
    }

    /**
     * Full teardown used by close, completion and dialog dismissal: the listener removes the
     * frame, the pending seek is cancelled, the player is released and both polling handlers are
     * cleared.
     */
    public void releaseVideoAndVideoView() {
        if (mVideoBean != null) {
            setVideoLastPosition(mVideoBean.getId());
        }
        this.isPlayInited = false;
        removeVideoView();
        if (mVideoView != null) {
            mVideoView.release(true);
            mVideoView = null;
        }
        if (mQualitySettingRelativeLayout != null) {
            mQualitySettingRelativeLayout.setVisibility(View.VISIBLE);
        }
        if (checkPlayStateHandler != null) {
            checkPlayStateHandler.removeMessages(MSG_CHECK_PALY_VIDEO);
        }
        if (checkPlayLoadingTimeHandler != null) {
            checkPlayLoadingTimeHandler.removeMessages(MSG_CHECK_PALY_LOADING_TIME_VIDEO);
        }
    }

    public void setInited(boolean inited) {
        this.mInited = inited;
    }

    /**
     * Tells the owner to detach the frame and drops any queued seek, so it cannot run against a
     * released player.
     */
    private void removeVideoView() {
        if (mTopicVideoListener != null) {
            mTopicVideoListener.removeVideoView();
        }
        if (playHandler != null) {
            playHandler.removeMessages(MSG_PALY_VIDEO);
        }

    }

    private void clearVideoLastPosition(String id) {
        SharedPreferences sp = mActivity.getSharedPreferences(PLAY_SETTING, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(id, 0);
        editor.commit();
    }

    /**
     * Stores the position in ms for non-live ("0") videos unless playback is exactly at the end.
     * For example, 120000 of 300000 ms is saved, while 300000 of 300000 leaves the old value.
     */
    public void setVideoLastPosition(String id) {
        if (mVideoView != null && mVideoView.getCurrentPosition() != mVideoView.getDuration() && mVideoBean != null && "0".equals(mVideoBean.getIs_live())) {
            SharedPreferences sp = mActivity.getSharedPreferences(PLAY_SETTING, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putLong(id, mVideoView.getCurrentPosition());
            editor.commit();
        }
    }

    /**
     * Reads the saved ms value, or 0 if none is stored; it also returns 0 whenever the video view
     * is null.
     */
    private long getVideoLastPosition(String id) {
        long iSec = 0;
        if (mVideoView != null) {
            SharedPreferences sp = mActivity.getSharedPreferences(PLAY_SETTING, Context.MODE_PRIVATE);
            iSec = sp.getLong(id, 0);
        }
        return iSec;
    }

    /**
     * Leaves full screen: hides the subtitle widgets, turns gestures off, restores the close
     * button for closeable players, and sets the frame to full width and VIDEO_HEIGHT dp, creating
     * LinearLayout params if the frame has none. Exceptions are printed and the remaining steps
     * are skipped.
     */
    public void setOrientaionPortrait() {
        try {
            this.mSubtitle.hideInputView();
            this.mSubtitle.hideSubtitleButton();
            mIsFullIsScreen = false;
            int newHeight = DensityUtils.dip2px(mActivity, VIDEO_HEIGHT);
            if (mVideoView != null)
                mVideoView.setGestureEnabled(false);
            if (mCloseable)
                closeView.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams lp = mRootView.getLayoutParams();
            if (lp == null) {
                lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, newHeight);
            } else {
                lp.width = FrameLayout.LayoutParams.MATCH_PARENT;
                lp.height = newHeight;
            }

            mRootView.setLayoutParams(lp);

            if (mediaController != null) {
                mediaController.hide();
                mediaController.setFullScreen(false, mShowShare);
            }
            BroadcastActions.exitFullScreen(mActivity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Enters full screen: turns gestures on, hides the close button and sizes the frame to match
     * its parent in both directions, then switches the controller to full-screen mode and
     * broadcasts the change.
     */
    public void setOrientationLandspace() {
        try {

            mIsFullIsScreen = true;
            if (mVideoView != null)
                mVideoView.setGestureEnabled(true);
            closeView.setVisibility(View.GONE);
            ViewGroup.LayoutParams lp = mRootView.getLayoutParams();
            if (lp == null) {
                lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            } else {
                lp.width = FrameLayout.LayoutParams.MATCH_PARENT;
                lp.height = FrameLayout.LayoutParams.MATCH_PARENT;
            }

            mRootView.setLayoutParams(lp);

            if (mediaController != null) {
                mediaController.showTopBar();
                mediaController.hide();
                mediaController.setFullScreen(true, mShowShare);
            }
            BroadcastActions.enterFullScreen(mActivity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showTopMediaController(boolean isShow) {
        if (mediaController != null) {
            if (isShow) {
                mediaController.showTopBar();
            } else {
                mediaController.hideTopBar();
            }
        }
    }

    /**
     * Stores the live flag and forwards it to the controller if there is one; initMediaController
     * calls this again for each new controller.
     */
    public void setIsVideoLive(boolean isLive) {

        if (mediaController != null) {
            mediaController.setLive(isLive);
        }
        mIsVideoLive = isLive;
    }

    /**
     * The audience is kept so initMediaController can give it to a controller created later.
     */
    public void setVideoLiveAudience(String audience) {
        mVideoLiveAudience = audience;
        if (mediaController != null) {
            mediaController.setLiveAudience(audience);
        }
    }

    private void setOnVideoRefreshListener() {
        VideoMediaController.OnVideoRefreshListener onVideoRefreshListener = new VideoMediaController.OnVideoRefreshListener() {
            @Override
            public void onRefresh() {
                startPlay();
            }
        };
        if (mediaController != null) {
            mediaController.setOnVideoRefreshListener(onVideoRefreshListener);
        }
    }

    /**
     * Shows the non-cancellable error dialog with request code 1004; the positive button releases
     * the player and opens the source page, and the negative button only releases. Nothing is
     * shown when the activity is null or finishing.
     */
    public void showVideoErrorDilaog() {
        if (mActivity == null || (mActivity != null && mActivity.isFinishing())) {
            return;
        }
        if (mVideoBean != null) {
            mVideoBean.getSource_url();
        }
        String errorMsg = mActivity.getString(R.string.video_source_play);
        SimpleDialogFragment.DialogBuilder b = SimpleDialogFragment.createBuilder(mActivity, mActivity.getSupportFragmentManager())
                .setTitle(R.string.video_play_url_error).setMessage(errorMsg)
                .setPositiveButtonText(R.string.positive_button)
                .setNegativeButtonText(R.string.negative_button)
                .setRequestCode(1004);
        SimpleDialogFragment d = b.setNegativeButtonText("").build();
        d.setCancelable(false);
        d.setDialogCallback(this);
        b.show(d);

    }

    @Override
    public void onNeutralButtonClicked(int requestCode, Params params) {

    }

    /**
     * DIALOG_INTRR_PLAY shows the top background and prepares again, then turns danmaku off unless
     * isFH is true.
     */
    @Override
    public void onPositiveButtonClicked(int requestCode, Params params) {
        switch (requestCode) {
            case DIALOG_START_PLAY:
                prepare();
                break;
            case DIALOG_INTRR_PLAY:
                mVideoTopBg.setVisibility(View.VISIBLE);
                prepare();
                if (!this.isFH) {
                    this.allowDanmakuView(false);
                    this.setDanmakuOpen(false);
                }
                break;
            case 1004:
                releaseVideoAndVideoView();
                starWebPlay(mVideoBean);
                break;
            default:
                break;
        }
    }

    /**
     * Both non-wifi dialogs hide the frame's parent, force portrait and release the player; code
     * 1004 only releases.
     */
    @Override
    public void onNegativeButtonClicked(int requestCode, Params params) {
        switch (requestCode) {
            case DIALOG_START_PLAY:
                mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                ViewGroup videoViewContainer = (ViewGroup) mRootView.getParent();
                if (videoViewContainer != null) {
                    videoViewContainer.setVisibility(View.GONE);
                }
                releaseVideoAndVideoView();
                break;
            case DIALOG_INTRR_PLAY:
                ViewGroup v = (ViewGroup) mRootView.getParent();
                if (v != null) {
                    v.setVisibility(View.GONE);
                }
                mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                releaseVideoAndVideoView();
                break;
            case 1004:

                releaseVideoAndVideoView();

                break;
            default:
                break;
        }
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
    }

    // 显示或隐藏弹幕
    @Override
    public void setSubtitle(boolean open_subtitle) {

        SharedPreferences sp = mActivity.getSharedPreferences("Subtitle", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("IsOpen", open_subtitle ? 1 : 0);
        editor.commit();

        updateDanmakuView(open_subtitle);

        if (open_subtitle) {
            if (mSubtitle != null) {
                if (mSubtitle.subtitleButtonLayout != null) {
                    mSubtitle.subtitleButtonLayout.setVisibility(View.VISIBLE);
                }

            }
        } else {
            if (mSubtitle != null) {
                if (mSubtitle.subtitleButtonLayout != null) {
                    mSubtitle.subtitleButtonLayout.setVisibility(View.GONE);
                }

            }
        }

        if (open_subtitle && BarrageManager.getInstance().isClosed()) {
            BarrageManager.getInstance().connectClient();
        }

    }

    /**
     * Hides the soft keyboard and the subtitle input and marks editing as finished; exceptions are
     * ignored.
     */
    @Override
    public void ShowColseInput() {
        try {

            if (mSubtitle != null && mSubtitle.inputEdit != null) {
                BroadcastActions.hideSoftInput(mActivity, mSubtitle.inputEdit);
                this.mSubtitle.hideInputView();
                mSubtitle.editing = false;
            }
            if (mediaController != null) {
                if (this.mSubtitle != null && mSubtitle.editing) {
                    mediaController.hide();
                }
            }
        } catch (Exception e) {
        }

    }

    /**
     * Adds the input view and subtitle button into the video area and hides both; Showlayout and
     * setSubtitle show them later.
     */
    public void initsubtitle() {

        mSubtitle = new SubtitleView(mActivity);
        mSubtitle.addInputView(videoContainerLayout);
        mSubtitle.hideInputView();
        mSubtitle.addSubtitleButton(videoContainerLayout);
        mSubtitle.hideSubtitleButton();
    }

    /**
     * The danmaku layer's visibility comes from the controller's isDanmakuOpen state, still gated
     * by mIsAllowDanmaku through updateDanmakuView.
     */
    public void setDanmakuOpen(boolean bool) {
        this.updateSubtitle();
        if (mediaController != null) {
            this.updateDanmakuView(mediaController.isDanmakuOpen);
        }
    }

    /**
     * Shows danmaku only when it is both allowed and requested; every other case hides it.
     */
    private void updateDanmakuView(boolean bool) {

        if (mDanmakuView != null) {
            if (this.mIsAllowDanmaku && bool) {
                //添加弹幕
                mDanmakuView.show();
            } else {
                mDanmakuView.hide();
            }
        }
    }

    /**
     * When danmaku is not allowed, hides the controller's danmaku control and both subtitle
     * widgets. It uses mSubtitle directly, which the constructor always creates.
     */
    private void updateSubtitle() {
        if (mediaController != null) {
            if (!this.mIsAllowDanmaku) {
                mediaController.setDanmakuHidden(true);
                mSubtitle.hideInputView();
                mSubtitle.hideSubtitleButton();
            } else {
                mediaController.setDanmakuHidden(false);
            }
        }
    }

    /**
     * The subtitle button is shown only when show is true and the device is in landscape;
     * exceptions are logged.
     */
    @Override
    public void Showlayout(boolean show) {
        try {
            if (show && mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                mSubtitle.showSubtitleButton();
            } else {
                mSubtitle.hideSubtitleButton();
            }
        } catch (Exception e) {
            Log.e("wtu", "mSubtitle==异常===" + e.toString());
        }
    }

    // 上传视频错误
    private void uploadVideoPlayError(int errorType) {
        Map<String, String> params = new HashMap<>();
        params.put(PARAM_KEY_ERROR_CONTENT, String.valueOf(errorType));
        params.put(PARAM_KEY_LUA_VERSION, VideoParserManage.getInstance().getLuaVer());
        params.put(PARAM_KEY_NETWORK, NetworkUtil.getNetworkType(mActivity));
        params.put(PARAM_KEY_PARSE_TYPE, String.valueOf(mParseMode));
        params.put(PARAM_KEY_QUALITY, mCurrentQuality);
        if (mVideoBean != null) {
            params.put(PARAM_KEY_SOURCE, mVideoBean.getSource_url());
        }
        params.put(PARAM_KEY_URL, this.url);
        params.put(PARAM_KEY_URL_TYPE, mVideoParseUse);
        mVideoWorkerDao.report(params);
    }

    public IjkVideoView getmVideoView() {
        return mVideoView;
    }

    public void onDanmakuRelease() {
        if (mDanmakuView != null) {
            mDanmakuView.release();
        }
    }

    public void setGame(String gameTag) {
        this.mGame = gameTag;
    }


    /**
     * Returns true only when an active network exists, reports connected and has state CONNECTED;
     * any exception leaves the result false.
     */
    public boolean isConnect() {
        boolean conn = false;
        try {
            ConnectivityManager conManager = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (conManager != null) {
                NetworkInfo info = conManager.getActiveNetworkInfo();
                if (info != null && info.isConnected()) {
                    if (info.getState() == NetworkInfo.State.CONNECTED) {
                        conn = true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return conn;
    }

    /**
     * Shares mBuilder and mDialog with popNonWifiDialog(), so whichever runs first decides which
     * fragment manager the dialog uses.
     */
    public synchronized void popNonWifiDialog(FragmentManager supportFragmentManager) {
        // pause() runs only when the builder is first created; later calls only re-show the
        // existing dialog if it is not attached.
        if (mBuilder == null) {
            mBuilder = SimpleDialogFragment.createBuilder(mActivity, supportFragmentManager).setTitle(R.string.dialog_tip_title).setMessage("在非wifi环境下观看视频，可能会耗费您一定流量，是否继续？").setPositiveButtonText(R.string.positive_button).setNegativeButtonText(R.string.negative_button).setRequestCode(DIALOG_INTRR_PLAY);
            mDialog = mBuilder.build();
            mDialog.setCancelable(false);
            mDialog.setDialogCallback(TopicVideoPlayHelper.this);
            pause();
        }
        if (mDialog != null && !mDialog.isAdded()) {
            mBuilder.show(mDialog);
        }

    }

    /**
     * Callbacks to the owner: addVideoView gets the offset computed in onPlayClick,
     * removeVideoView comes from full release, onStartBuffer fires on the first buffering update
     * and on each buffering start, and shareOnVideo comes from the controller's share action.
     */
    public interface TopicVideoListener {
        void addVideoView(int toTop);

        void removeVideoView();

        void onStartBuffer();

        void shareOnVideo();
    }

}
