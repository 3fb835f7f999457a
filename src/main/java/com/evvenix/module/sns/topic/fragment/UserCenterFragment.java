/*
 * Shows one user's profile page: a header with avatar, name, sex icon, signature, follow and fan
 * counts and an optional game-binding card, above a paged list of that user's feed posts. Three
 * data-access objects share one ResponseListener, and the request code tells the results apart:
 * 100 profile, 101 feed page, 102 like, 103 follow toggle, 104 game-binding info, 105 blacklist
 * toggle. Paging is keyed by mLastId, which holds the sort value of the last loaded item, with "0"
 * meaning the first page. mFetchingList stops a second list request while one is running. Follow
 * and blacklist changes are announced through local broadcasts.
 */
package com.evvenix.module.sns.topic.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evvenix.AppConfig;
import com.evvenix.base.AppContext;
import com.evvenix.bean.BaseBean;
import com.evvenix.module.user.bean.GameBindBean;
import com.evvenix.module.user.bean.GameBindInfoBean;
import com.evvenix.bean.UrlsBean;
import com.evvenix.bean.UserBean;
import com.evvenix.custom.widget.CircleImageView;
import com.evvenix.module.sns.R;
import com.evvenix.module.sns.helper.ImageOptions;
import com.evvenix.module.sns.topic.SnsGameBindDao;
import com.evvenix.module.sns.topic.MessageDao;
import com.evvenix.module.sns.topic.TopicDao;
import com.evvenix.module.sns.topic.UserUgcDao;
import com.evvenix.module.sns.topic.activity.ImagePagerActivity;
import com.evvenix.module.sns.topic.activity.TopicDetailActivity;
import com.evvenix.module.sns.topic.activity.UserCenterActivity;
import com.evvenix.module.sns.topic.adapter.FeedsListAdapter;
import com.evvenix.module.sns.topic.bean.FeedsBean;
import com.evvenix.module.sns.topic.bean.FeedsListBean;
import com.evvenix.module.sns.topic.bean.GameMouldBean;
import com.evvenix.module.sns.topic.callback.TopicListener;
import com.evvenix.report.IconLoader;
import com.evvenix.support.component.util.ActivityLauncher;
import com.evvenix.support.component.util.FileUtils;
import com.evvenix.support.component.util.DensityUtils;
import com.evvenix.support.component.util.NetworkUtil;
import com.evvenix.support.component.util.StringUtil;
import com.evvenix.support.component.util.ToastUtil;
import com.evvenix.support.component.volley.GameApiClient;
import com.evvenix.support.component.volley.ResponseListener;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.support.lib.pullToRefresh.PullToRefreshBase;
import com.evvenix.support.lib.pullToRefresh.PullToRefreshListView;
import com.evvenix.support.lib.pullToRefresh.RetryListener;
import com.evvenix.support.lib.pullToRefresh.ui.AbstractListFragment;
import com.evvenix.support.lib.ucm.UcmManager;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.TIMConversationType;
import com.tencent.TIMManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserCenterFragment extends AbstractListFragment<FeedsListBean> {

    public static final String TAG = "UserCenterFragment";

    // 关注
    public static final int TYPE_ATTENTION = 0;
    // 黑名单
    public static final int TYPE_BLACK = 1;
    // 聊天
    public static final int TYPE_CHAT = 2;

    // 男人
    public static final int SEX_MAN = 1;
    // 女人
    public static final int SEX_WONMAN = 2;

    /**
     * Header loading-area states, passed to loadingViewState: hidden (title row shown), empty-list
     * text, error layout, or spinner.
     */
    private static final int LOAD_GONE = 0;
    private static final int LOAD_EMPTY = 1;
    private static final int LOAD_ERROR = 2;
    private static final int LOAD_VISIBLE = 3;

    // header
    private View mHeaderView;
    private ImageView mAvatarIv;
    private ImageView mAvatarFrame;
    private TextView mNameTv;
    private ImageView mSexTv;
    private TextView mSignTv;
    private TextView mFollowCount;
    private TextView mFansCount;
    private TextView mTopicTitle;
    private LinearLayout mLoadingContainer, mTopicTitleLayout;
    //游戏绑定信息
    private ImageView gamebind_icon;
    private TextView gamebind_nickname;
    private TextView gamebind_id;
    private RelativeLayout gamebind_info_layout;
    private TextView gamebind_level;
    private TextView gamebind_serverarea;
    private TextView gamebind_faction;

    private ImageView gamebind_right;

    private LinearLayout mErrorLayout, mLoadingLayout;
    private TextView mEmptyTv;
    private List<FeedsBean> mDataList;
    private FeedsListBean mFeedsList;
    private RelativeLayout layout_attention;
    private FeedsListAdapter mUserCenterAdapter;
    /**
     * Filled by initScrollList and used by onListScroll to push the scroll offset up once the
     * header starts leaving the screen.
     */
    private int mStatusBarHeight = 0;
    private String attented_user = "1";
    private String attend_me = "1";
    private boolean mIsBlack = false;
    private boolean mIsSelf = false;
    private Activity mActivity;
    private String mUserId;
    private boolean isAttented_user = false;
    private boolean isAttented_me = false;
    /**
     * Parsed from a bundled config file; each entry maps a server field to one header view of the
     * game-binding card. Null when the file is missing or empty.
     */
    private GameBindBean mGameBindBean;
    /**
     * Parsed from a bundled config file; used to look up a role icon URL by role name.
     */
    private GameMouldBean mGameMouldBean;
    private UserUgcDao mUserDao;
    private TopicDao mTopicDao;
    private SnsGameBindDao mBindDao;
    /**
     * Shared by all three data-access objects; it is created in createListener, so it must exist
     * before the setListener calls in onCreate.
     */
    private ResponseListener mRequestListener;
    private RetryListener mRetryListener;
    private UserBean.UserMasterBean mUserInfo;
    private Animation mUpAnimation;

    private boolean mFetchingList = false; //正在获取列表

    private TopicListener mItemViewClickListener;
    private View mHeadBg;
    private View.OnClickListener mClickListener;
    /**
     * Static, so every instance shares it. onCreate sets it, onPause clears it, and onResume
     * refreshes only when it is false, so the first resume does not repeat the loads already
     * started in onCreateView. setUserInfo loads the avatar only while it is true.
     */
    public static boolean firstFlag = false;
    private Animation animHide, animShow;
    /**
     * Extra key and action of the local broadcast sent by sendAttentionMessage.
     */
    private final String ATTENTED_FLAG = "attention_message";
    private final String BROADCAST_FILTER_NAME = "new-attention";
    private MessageDao messageDao;
    /**
     * Holds the bound-role array from the latest game-binding response; only its first element is
     * displayed.
     */
    private JSONArray gamedata;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // createListener must run before the setListener calls, because until then
        // mRequestListener is null and the daos would be handed null.
        super.onCreate(savedInstanceState);
        MobclickAgent.onEvent(getActivity(), "imUserInfo");
        firstFlag = true;
        mActivity = getActivity();
        mUpAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.up_animate);
        mUserDao = new UserUgcDao(mActivity);
        mTopicDao = new TopicDao(mActivity);
        mBindDao = new SnsGameBindDao(mActivity);
        messageDao = new MessageDao();
        createListener();
        mUserDao.setListener(mRequestListener);
        mTopicDao.setListener(mRequestListener);
        mBindDao.setListener(mRequestListener);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mUserId = bundle.getString("user_id");
            if (!TextUtils.isEmpty(mUserId)) {
                // The page is treated as the viewer's own when the argument id equals the
                // logged-in user id; that hides the follow button and picks the self wording for
                // the empty list.
                if (mUserId.equals(AppContext.getInstance().getUserManager().getLoginUserId())) mIsSelf = true;
            }
        }
        // Both configs are read after mActivity is set, because the readers use it to open the
        // files.
        mGameBindBean = getGameBindBean();
        mGameMouldBean = getGameMouldBean();
        animHide = AnimationUtils.loadAnimation(getActivity(), R.anim.view_hide);
        animShow = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_show);
    }

    /**
     * Returns null, never an empty bean, when the file cannot be read or parsed, or when its data
     * list is empty. Any exception is swallowed, so a broken config only leaves the game card
     * unfilled.
     */
    public GameBindBean getGameBindBean() {

        GameBindBean bindData = null;
        try {
            bindData = com.evvenix.support.component.volley.dao.BaseDao.parseJsonObject(FileUtils.readFile(mActivity, "config/gameUserInfoBindConfig.json"), GameBindBean.class);
            if (bindData != null && bindData.getData().size() > 0) {
                return bindData;
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Works the same way as getGameBindBean: null on a read or parse failure, or when the list is
     * empty.
     */
    public GameMouldBean getGameMouldBean() {

        GameMouldBean bindData = null;
        try {
            bindData = com.evvenix.support.component.volley.dao.BaseDao.parseJsonObject(FileUtils.readFile(mActivity, "guide/game_userinfo_bind_rolemodel/total/total.json"), GameMouldBean.class);
            if (bindData != null && bindData.getData().size() > 0) {
                return bindData;
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Returns the icon of the first mould whose name equals roleid, ignoring case, or "" when the
     * config is absent, roleid is empty or nothing matches. For example, roleid "Mage" matches a
     * mould named "mage".
     */
    public String getGameMouldIconUrl(String roleid) {

        if (mGameMouldBean != null && mGameMouldBean.getData() != null) {
            if (mGameMouldBean.getData().size() > 0) {
                for (GameMouldBean.GameMouldData mouldData : mGameMouldBean.getData()) {
                    if (!StringUtil.isEmpty(roleid) && roleid.equalsIgnoreCase(mouldData.getName())) {
                        return mouldData.getIcon_ossdata();
                    }
                }
            }
        }
        return "";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView must run before buildListAdapter, which needs mPullRefreshListView. The first
        // three loads allow cached responses so the page can show data quickly.
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_user_center, container, false);
        initView(rootView);
        buildListAdapter();
        loadingViewState(LOAD_VISIBLE);
        fetchGameBindInfo(true);
        getUserInfo(true);
        initTopicList(mLastId, true);
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the flag makes the next onResume reload the page, for example after returning
        // from a detail or login screen.
        firstFlag = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!firstFlag) {
            updateUserCenterView();
        }
    }

    /**
     * Runs only while resumed. It restarts paging at "0" unless a list request is running, in
     * which case initTopicList skips the call anyway. With a network it bypasses the cache;
     * offline it asks for cached responses.
     */
    private void updateUserCenterView() {
        if (isResumed()) {
            if (!mFetchingList) {
                mLastId = "0";
            }
            if (NetworkUtil.isNetworkAvailable(mActivity)) {
                getUserInfo(false);
                initTopicList(mLastId, false);
                fetchGameBindInfo(false);
            } else {
                fetchGameBindInfo(true);
                getUserInfo(true);
                initTopicList(mLastId, true);
            }
        }
    }

    private void initView(View rootView) {
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        mPullRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.user_center_listview);
        // The header is inflated against the list so its layout params fit, but is not attached;
        // addHeaderView attaches it.
        mHeaderView = inflater.inflate(R.layout.user_center_header, (ViewGroup) mPullRefreshListView.getRefreshableView(), false);
        mHeadBg = mHeaderView.findViewById(R.id.header_layout);
        mPullRefreshListView.getRefreshableView().addHeaderView(mHeaderView);

        gamebind_info_layout = (RelativeLayout) mHeaderView.findViewById(R.id.game_bindinfo_layout);
        gamebind_icon = (ImageView) mHeaderView.findViewById(R.id.gamebind_icon);
        gamebind_nickname = (TextView) mHeaderView.findViewById(R.id.gamebind_nickname);
        gamebind_level = (TextView) mHeaderView.findViewById(R.id.gamebind_level);
        gamebind_serverarea = (TextView) mHeaderView.findViewById(R.id.gamebind_serverarea);
        gamebind_faction = (TextView) mHeaderView.findViewById(R.id.gamebind_faction);
        gamebind_id = (TextView) mHeaderView.findViewById(R.id.gamebind_id);
        gamebind_right = (ImageView) mHeaderView.findViewById(R.id.gamebind_right);
        gamebind_right.setVisibility(View.GONE);

        mAvatarIv = (CircleImageView) mHeaderView.findViewById(R.id.avatar_user);
        mAvatarFrame = (ImageView) mHeaderView.findViewById(R.id.avatar_frame);
        mNameTv = (TextView) mHeaderView.findViewById(R.id.nike_name);
        mSexTv = (ImageView) mHeaderView.findViewById(R.id.user_sex);
        mFollowCount = (TextView) mHeaderView.findViewById(R.id.user_follows);
        mFansCount = (TextView) mHeaderView.findViewById(R.id.user_fans);
        mSignTv = (TextView) mHeaderView.findViewById(R.id.user_sign);
        mLoadingContainer = (LinearLayout) mHeaderView.findViewById(R.id.user_header_loading);
        mTopicTitleLayout = (LinearLayout) mHeaderView.findViewById(R.id.topic_title_layout);
        mTopicTitle = (TextView) mHeaderView.findViewById(R.id.topic_title_tv);

        mLoadingLayout = (LinearLayout) mHeaderView.findViewById(R.id.user_center_loading_layout);
        mErrorLayout = (LinearLayout) mHeaderView.findViewById(R.id.user_center_error_layout);
        mEmptyTv = (TextView) mHeaderView.findViewById(R.id.user_center_empty_tv);
        TextView followLabTv = (TextView) mHeaderView.findViewById(R.id.user_follows_lab);
        TextView fansLabTv = (TextView) mHeaderView.findViewById(R.id.user_fans_lab);
        // The follow button lives in the root layout rather than in the header, so it stays on
        // screen while the list scrolls.
        layout_attention = (RelativeLayout) rootView.findViewById(R.id.layout_attention);
        layout_attention.setOnClickListener(mClickListener);
        mAvatarIv.setOnClickListener(mClickListener);
        followLabTv.setOnClickListener(mClickListener);
        fansLabTv.setOnClickListener(mClickListener);
        mPullRefreshListView.setRetryListener(mRetryListener);
        // mLoadingLayout shares the click listener, but only the error layout has a branch there,
        // so a tap on the spinner does nothing.
        mLoadingLayout.setOnClickListener(mClickListener);
        mErrorLayout.setOnClickListener(mClickListener);
        initScrollList();
    }

    private void initScrollList() {
        // Reads the platform's status bar height. If the identifier is not found,
        // getDimensionPixelSize throws and 25dp is used instead.
        try {
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            mStatusBarHeight = getResources().getDimensionPixelSize(resourceId);
        } catch (Exception Ex) {
            mStatusBarHeight = DensityUtils.dip2px(getActivity(), 25.0F);
        }
        mPullRefreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollStateY) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                onListScroll();
            }

        });
    }

    private void onListScroll() {
        try {
            int[] location = new int[2];
            // location[1] is the header's top edge in screen coordinates; it goes negative as the
            // header scrolls up past the screen top.
            mHeadBg.getLocationOnScreen(location);
            final int currentTop = location[1];
            final int top;
            // Below the top edge the value is 0. Once above it, the offset is the hidden distance
            // plus twice the status bar height, so the bar reacts before the header fully
            // disappears.
            if (currentTop > 0) {
                top = 0;
            } else if (currentTop < 0) {
                top = Math.abs(currentTop) + mStatusBarHeight * 2;
            } else {
                top = currentTop;
            }
            int topViewHeight = mHeadBg.getHeight();
            int maxTop = 0;
            if (topViewHeight > 0) {
                // Scales the offset to a 0–255 range. With header height 600, currentTop -100 and
                // status bar 50: top = 100 + 100 = 200, so 200*255/600 = 85. The result is not
                // clamped, so it can exceed 255.
                maxTop = top * 255 / topViewHeight;
            }
            String name = "";
            if (mUserInfo != null) {
                name = mUserInfo.getNickname();
            }
            ((UserCenterActivity) getActivity()).updateActionBarBg(maxTop, name);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * LOAD_GONE shows only the title row and hides the container, leaving the inner views as they
     * were. The mTopicTitle view hidden by LOAD_EMPTY is made visible again by LOAD_GONE.
     */
    private void loadingViewState(int state) {
        // Only LOAD_EMPTY hides mTopicTitle itself. LOAD_ERROR and LOAD_VISIBLE hide only its
        // layout, leaving the title's own visibility as it was.
        switch (state) {
            case LOAD_GONE:
                mTopicTitle.setVisibility(View.VISIBLE);
                mTopicTitleLayout.setVisibility(View.VISIBLE);
                mLoadingContainer.setVisibility(View.GONE);
                break;
            case LOAD_EMPTY:
                mTopicTitle.setVisibility(View.GONE);
                mTopicTitleLayout.setVisibility(View.GONE);
                mLoadingContainer.setVisibility(View.VISIBLE);
                mEmptyTv.setVisibility(View.VISIBLE);
                mErrorLayout.setVisibility(View.GONE);
                mLoadingLayout.setVisibility(View.GONE);
                if (mIsSelf) {
                    mEmptyTv.setText(getResources().getString(R.string.attations_none_self));
                } else {
                    mEmptyTv.setText(getResources().getString(R.string.attations_none_ta));
                }
                break;
            case LOAD_ERROR:
                mTopicTitleLayout.setVisibility(View.GONE);
                mLoadingContainer.setVisibility(View.VISIBLE);
                mEmptyTv.setVisibility(View.GONE);
                mErrorLayout.setVisibility(View.VISIBLE);
                mLoadingLayout.setVisibility(View.GONE);
                break;
            case LOAD_VISIBLE:
                mTopicTitleLayout.setVisibility(View.GONE);
                mLoadingContainer.setVisibility(View.VISIBLE);
                mEmptyTv.setVisibility(View.GONE);
                mErrorLayout.setVisibility(View.GONE);
                mLoadingLayout.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    private void setUserInfo() {
        // Does nothing before a profile has arrived or once the activity is finishing, so a late
        // response cannot touch views that are going away.
        if (mUserInfo != null && !mActivity.isFinishing()) {
            if (!mIsSelf) {
                // Follow state is derived only for other users; on the own page the follow button
                // is simply hidden.
                isAttented_user = attented_user.equals(mUserInfo.getAttented_user());
                isAttented_me = attend_me.equals(mUserInfo.getAttented_me());
                mIsBlack = mUserInfo.is_black();
                changeMattentionBtn();
                if (firstFlag) {
                    ImageLoader.getInstance().displayImage(mUserInfo.getAvatar(), mAvatarIv, AppConfig.AVATAR_OPTIONS_ALT);
                }
            } else {
                layout_attention.setVisibility(View.GONE);
                if (firstFlag) {
                    ImageLoader.getInstance().displayImage(mUserInfo.getAvatar(), mAvatarIv, AppConfig.AVATAR_OPTIONS_ALT);
                }
            }
            IconLoader.getInstance().loadIcon(getActivity(),mUserInfo.getUserLogoFrameId(),mAvatarFrame);
            // The avatar is loaded again at 500×500, blurred with radius 20, and used as the
            // header background; on failure the default background drawable is used.
            ImageLoader.getInstance().loadImage(getActivity(), mUserInfo.getAvatar(), new SimpleTarget<Bitmap>(500, 500) {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    mHeadBg.setBackgroundDrawable(new BitmapDrawable(resource));
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    super.onLoadFailed(e, errorDrawable);
                    mHeadBg.setBackgroundResource(R.drawable.user_center_bg);
                }
            }, ImageOptions.userCenterBgOptions, null, new jp.wasabeef.glide.transformations.BlurTransformation(getActivity(), 20));

            mNameTv.setText(mUserInfo.getNickname());
            int sex = mUserInfo.getSex();
            // 1 shows the male icon, 2 the female icon, and any other value hides the icon.
            if (sex == 1) {
                mSexTv.setImageResource(R.drawable.man);
            } else if (sex == 2) {
                mSexTv.setImageResource(R.drawable.woman);
            } else {
                mSexTv.setVisibility(View.GONE);
            }
            String sign = mUserInfo.getSignature();
            if (TextUtils.isEmpty(sign)) {
                mSignTv.setText(R.string.empty_sign);
            } else {
                mSignTv.setText(sign);
            }
            String followCount = mUserInfo.getAttentions();
            String fansCount = mUserInfo.getFans();
            // Empty counts are shown as "0".
            followCount = TextUtils.isEmpty(followCount) ? "0" : followCount;
            fansCount = TextUtils.isEmpty(fansCount) ? "0" : fansCount;
            mFollowCount.setText(followCount);
            mFansCount.setText(fansCount);
        }
    }

    /**
     * Acts only while the button is visible. It also marks the page as the viewer's own, so later
     * calls to changeMattentionBtn keep the button hidden.
     */
    public void hideAttentionBnt() {
        if (layout_attention.getVisibility() == View.VISIBLE) {
            layout_attention.setVisibility(View.GONE);
            mIsSelf = true;
        }
    }

    /**
     * The card is shown only when the response has at least one bound role, and only the first
     * role is displayed. Each config entry's alias picks the header view to fill; aliases not
     * listed here are ignored. If the config is null, the card becomes visible but stays unfilled.
     */
    public void fillGameLayoutData(BaseBean bean) {
        // The cast assumes the request-104 response is a GameBindInfoBean.
        GameBindInfoBean gameInfo = (GameBindInfoBean) bean;
        if (gameInfo != null && gameInfo.getData() != null) {
            if (gameInfo.getData().size() > 0) {
                gamebind_info_layout.setVisibility(View.VISIBLE);
                gamedata = gameInfo.getData();
                if (!gamedata.isEmpty()) {
                    JSONObject jsonObject = (JSONObject) gamedata.get(0);
                    if (mGameBindBean != null && mGameBindBean.getData() != null && mGameBindBean.getData().size() > 0) {
                        for (GameBindBean.GameBindData data : mGameBindBean.getData()) {
                            if ("rolemodel".equalsIgnoreCase(data.getAlias())) {
                                fillDynamicData(jsonObject, data, gamebind_icon);
                            } else if ("rolename".equalsIgnoreCase(data.getAlias())) {
                                fillDynamicData(jsonObject, data, gamebind_nickname);
                            } else if ("tong".equalsIgnoreCase(data.getAlias())) {
                                fillDynamicData(jsonObject, data, gamebind_faction);
                            } else if ("server".equalsIgnoreCase(data.getAlias())) {
                                fillDynamicData(jsonObject, data, gamebind_serverarea);
                            } else if ("level".equalsIgnoreCase(data.getAlias())) {
                                fillDynamicData(jsonObject, data, gamebind_level);
                            } else if ("roleid".equalsIgnoreCase(data.getAlias())) {
                                fillRoleIDData(jsonObject, data);
                            }
                        }
                    }
                }
            } else {
                gamebind_info_layout.setVisibility(View.GONE);
            }
        } else {
            gamebind_info_layout.setVisibility(View.GONE);
        }
    }

    private void fillRoleIDData(JSONObject jsonObject, GameBindBean.GameBindData data) {

        // The config entry's bindinputfield names the key in the role object; an empty value hides
        // the id row, otherwise it is shown after the game_id label.
        if (StringUtil.isEmpty(jsonObject.getString(data.getBindinputfield()))) {
            gamebind_id.setVisibility(View.GONE);
        } else {
            gamebind_id.setVisibility(View.VISIBLE);
            gamebind_id.setText(getString(R.string.game_id) + jsonObject.getString(data.getBindinputfield()));
        }
    }

    /**
     * 填充动态数据
     */
    private void fillDynamicData(JSONObject jsonObject, GameBindBean.GameBindData data, View view) {

        // For an image view, the role value is used as a mould name to find the icon URL. A text
        // view shows the showfield value when sourcekeyfield is "id", and the bindinputfield value
        // otherwise.
        if (view instanceof ImageView) {
            ImageView imageView = (ImageView) view;
            ImageLoader.getInstance().displayImage(getGameMouldIconUrl(jsonObject.getString(data.getBindinputfield()))
                    , imageView, AppConfig.FAILED_OPTIONS_GLOBAL);
        } else if (view instanceof TextView) {
            TextView textView = (TextView) view;
            if ("id".equalsIgnoreCase(data.getSourcekeyfield())) {
                textView.setText(jsonObject.getString(data.getShowfield()));
            } else {
                textView.setText(jsonObject.getString(data.getBindinputfield()));
            }
        }
    }

    /**
     * Read-only views of the relation state, refreshed on each profile load and on follow or
     * blacklist responses.
     */
    public boolean ismIsBlack() {
        return mIsBlack;
    }

    public boolean is_Attented_user() {
        return isAttented_user;
    }

    public boolean is_Attented_me() {
        return isAttented_me;
    }

    public boolean ismIsSelf() {
        return mIsSelf;
    }


    /**
     * Returns the height of the default display in pixels.
     */
    private int getHeight() {
        DisplayMetrics metric = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
        return metric.heightPixels;
    }

    private void changeMattentionBtn() {
        // Pull-to-refresh is turned off and then back on to PULL_FROM_START through a zero-delay
        // post, which runs after the work already queued on the UI thread. Any exception on
        // re-enabling is ignored.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        mPullRefreshListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                } catch (Exception e) {
                }
            }
        }, 0);
        // The button is shown only to a viewer who is not yet following another user; there is no
        // unfollow button here.
        if (ismIsSelf()) {
            layout_attention.setVisibility(View.GONE);
        } else if (isAttented_user) {
            layout_attention.setVisibility(View.GONE);
        } else {
            layout_attention.setVisibility(View.VISIBLE);
        }
    }

    private String birthdayToAge(String strBirthday) {
        String age = "";
        if (!TextUtils.isEmpty(strBirthday)) {
            // Only the text before the first '-' is read, as the year. The result is the current
            // calendar year minus that year, and "" comes back for an empty string, a year of 0 or
            // a part that is not a number.
            String[] splits = strBirthday.split("-");
            if (splits == null || splits.length == 0) {
                return age;
            }

            String strYear = splits[0];
            try {
                int year = Integer.valueOf(strYear);
                if (year == 0) {
                    return age;
                }
                age = String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - year);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return age;
    }

    public void getUserInfo(boolean useCache) {
        // An empty id or "0" means there is no user to show, so no request is sent.
        if (!TextUtils.isEmpty(mUserId) && !mUserId.equals("0")) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("params[touserid]", mUserId);
            params.put("api", "user.getotheruserinfo");
            mUserDao.getOtherUserInfoWithUrl(100, params, useCache);
        }
    }

    private void fetchGameBindInfo(boolean useCache) {
        // Needs the remote config switch "f_game_bind" as well as a real user id; otherwise the
        // card is never requested and stays as laid out.
        if (UcmManager.getInstance().getBoolConfig("f_game_bind") && !TextUtils.isEmpty(mUserId) && !mUserId.equals("0")) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("params[otherUid]", mUserId);
            mBindDao.getGameBindData(params, "UserCenterFragment", 104, useCache);
        }
    }

    private void initTopicList(String lastId, boolean useCache) {
        // mFetchingList is set before sending and cleared only by the request-101 branches of
        // onSuccess and onError. A failure that reaches neither branch leaves further list loads
        // blocked.
        if (mUserDao != null && !TextUtils.isEmpty(mUserId) && !mUserId.equals("0") && !mFetchingList) {
            mFetchingList = true;
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("params[userId]", mUserId);
            // The sort value of the last item shown is sent as the paging cursor; "0" asks for the
            // first page.
            params.put("params[sort]", lastId);
            mUserDao.getUserDynamicList(params, 101, useCache);
        }
    }

    private void upTopicItem(int position, boolean isUp) {
        // An item that is already liked only shows a toast; a like is never withdrawn.
        if (isUp) {
            ToastUtil.showToast(mActivity, "您已经点过赞了");
        } else {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("params[target_type]", "0");
            params.put("params[target_id]", mDataList.get(position).getId());
            params.put("params[action]", "0");
            params.put("params[game]", mDataList.get(position).getGame_alias());
            // The position travels with the request, so updateListViewItem can find the item when
            // response 102 arrives.
            mTopicDao.upTopic(params, 102, position, 0);
        }
    }

    /**
     * The flag is the current state: true removes the user from the blacklist, false adds them.
     * The reason is sent as a single space.
     */
    private void blackUser(boolean isBlack) {
        MobclickAgent.onEvent(getActivity(), "userInfo_blackUser");
        if (!TextUtils.isEmpty(mUserId) && !mUserId.equals("0")) {
            Map<String, String> paramsBlack = new HashMap<String, String>();
            paramsBlack.put("params[to_user]", mUserId);
            paramsBlack.put("params[reason]", " ");
            if (isBlack) {
                paramsBlack.put("api", "im.snsdeleteblacklist");
            } else {
                paramsBlack.put("api", "im.snsaddblacklist");
            }
            mUserDao.sendBlackListOpetation(105, paramsBlack);
        }
    }

    /**
     * The flag is the current state: true cancels following, false starts it. The response comes
     * back as code 103.
     */
    public void attentionUser(boolean isAttention) {
        MobclickAgent.onEvent(getActivity(), "userInfo_attentedUser");
        if (!TextUtils.isEmpty(mUserId) && !mUserId.equals("0")) {
            Map<String, String> paramsAttention = new HashMap<String, String>();
            paramsAttention.put("params[touserid]", mUserId);
            if (isAttention) {
                paramsAttention.put("api", "user.canceluserattention");
            } else {
                paramsAttention.put("api", "user.setuserattention");
            }
            mUserDao.sendAttentionOperate(103, paramsAttention);
        }
    }

    private void gotoDetailPage(int position) {
        Intent intent = new Intent(mActivity, TopicDetailActivity.class);
        intent.putExtra("topic_id", mDataList.get(position).getId());
        intent.putExtra("game", mDataList.get(position).getGame_alias());
        intent.putExtra("pos", position);
        // Started for result with request code 201, carrying the topic id, game alias and list
        // position.
        ActivityLauncher.startActivityForResult(mActivity, intent, 201);
    }

    private void updateListViewItem(BaseBean baseBean) {
        try {
            // The list position comes from the parameters attached to the like request, not from
            // the list.
            int position = ((TopicDao.ActionParam) baseBean.getParams()).pos;
            FeedsBean bean = mDataList.get(position);
            boolean isUpOrDown = bean.isUp();
            // Only an item not yet liked is changed: "4" becomes "5" and is_up becomes "1". A
            // count that is not a number throws, and the catch leaves the item unchanged and the
            // list not refreshed.
            if (!isUpOrDown) {
                bean.setGood_count(String.valueOf(Math.max(0, Integer.parseInt(bean.getGood_count()) + 1)));
                bean.setIs_up(isUpOrDown ? "0" : "1");
            }
            mUserCenterAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showPopDialog(String strContent, final int from) {
        // from selects the purpose: 1 is blacklisting, 0 is following.
        if (getActivity() != null && !getActivity().isFinishing()) {
            DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The negative buttons share this listener, but only the positive button acts.
                    // For following, it cancels only while the user is currently followed.
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        if (from == 1) {
                            blackUser(mIsBlack);
                        } else if (from == 0) {
                            if (is_Attented_user()) {
                                attentionUser(isAttented_user);
                            }
                        }
                    }
                }
            };
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MaterialDialogStyle);
            builder.setMessage(strContent);
            // When the user is blacklisted there is only a confirm button, so for a follow attempt
            // it just closes the dialog unless the user is already followed.
            if (mIsBlack) {
                builder.setPositiveButton(getString(R.string.confirm_text), onClickListener);
            } else if (from == 1) {
                builder.setPositiveButton(getString(R.string.confirm_text), onClickListener).
                        setNegativeButton(getString(R.string.negative_text), onClickListener);
            } else if (from == 0) {
                builder.setPositiveButton(getString(R.string.cancel_attention), onClickListener).
                        setNegativeButton(getString(R.string.negative_cancle_attention), onClickListener);
            }
            builder.create().show();
        }
    }

    public void performAttention(boolean isAttented, boolean isAttentedMe, boolean isBlack) {
        // A blacklisted user cannot be followed directly; the dialog explains this instead.
        if (isBlack) {
            showPopDialog(getResources().getString(R.string.attention_when_black), 0);
        } else {
            if (!isAttentedMe) {
                attentionUser(isAttented);
            } else {
                // Only cancelling a mutual follow asks for confirmation; every other case sends
                // the toggle at once.
                if (isAttented) {
                    showPopDialog(getResources().getString(R.string.cancle_attention_tip), 0);
                } else {
                    attentionUser(isAttented);
                }
            }
        }
    }

    public void performDefriend(boolean isBlack) {
        // Adding to the blacklist needs confirmation; removing it happens at once.
        if (!isBlack) {
            showPopDialog(getResources().getString(R.string.black_tip), 1);
        } else {
            blackUser(isBlack);
        }
    }

    private void sendAttentionMessage(boolean attentionFlag) {
        // Tells local receivers of "new-attention" whether this user is now followed.
        Intent intent = new Intent(BROADCAST_FILTER_NAME);
        intent.putExtra(ATTENTED_FLAG, attentionFlag);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }

    /**
     * Builds the four listeners used by the views, the daos and the list. It must run in onCreate
     * before onCreateView wires them up.
     */
    private void createListener() {
        mClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each path, including the early returns below, calls onClickEventExit to close
                // the click trace started here.
                NBSEventTraceEngine.onClickEventEnter(v, this); if (v.getId() == R.id.layout_attention) {
                    // A logged-out tap opens the user page for result with request 801.
                    if (!AppContext.getInstance().getUserManager().isLoggedIn()) {
                        AppContext.getInstance().getActivityRouter().openUserPageForResult(mActivity, 0, null,
                                801);
                    } else {
                        if (!isAttented_user) {
                            performAttention(isAttented_user, isAttented_me, mIsBlack);
                        }
                    }
                } else if (v.getId() == R.id.user_follows_lab) {
                    MobclickAgent.onEvent(getActivity(), "userInfo_attentions");
                    if (mUserInfo == null) {
                        NBSEventTraceEngine.onClickEventExit();
                        return;
                    }
                    Bundle bundle = new Bundle();
                    // Opens the follow list of the shown user; the fan branch below differs only
                    // in isMyFans and the count it passes.
                    bundle.putString("user_id", mUserInfo.getUser_id());
                    bundle.putInt("sex", mUserInfo.getSex());
                    bundle.putBoolean("isMyFans", false);
                    bundle.putString("count", mUserInfo.getAttentions());
                    AppContext.getInstance().getActivityRouter().openContentPage(mActivity, 4, bundle);
                } else if (v.getId() == R.id.user_fans_lab) {
                    MobclickAgent.onEvent(getActivity(), "userInfo_fans");
                    if (mUserInfo == null) {
                        NBSEventTraceEngine.onClickEventExit();
                        return;
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("user_id", mUserInfo.getUser_id());
                    bundle.putInt("sex", mUserInfo.getSex());
                    bundle.putBoolean("isMyFans", true);
                    bundle.putString("count", mUserInfo.getFans());
                    AppContext.getInstance().getActivityRouter().openContentPage(mActivity, 4, bundle);
                } else if (v.getId() == R.id.avatar_user) {
                    MobclickAgent.onEvent(getActivity(), "userInfo_headerImage");
                    // A profile without an avatar URL opens no viewer; otherwise a one-image pager
                    // starts at position 0.
                    if (mUserInfo == null || TextUtils.isEmpty(mUserInfo.getAvatar())) {
                        NBSEventTraceEngine.onClickEventExit();
                        return;
                    }
                    List<UrlsBean> list = new ArrayList<UrlsBean>();
                    UrlsBean bean = new UrlsBean();
                    bean.setUrl(mUserInfo.getAvatar());
                    list.add(bean);
                    Bundle extra = new Bundle();
                    extra.putParcelableArrayList("key_urls", (ArrayList<? extends Parcelable>) list);
                    extra.putInt("key_current_pos", 0);
                    ActivityLauncher.startActivity(mActivity, ImagePagerActivity.class, extra);
                } else if (v.getId() == R.id.user_center_error_layout) {
                    // Tapping the error layout restarts from the first page, shows the spinner and
                    // bypasses the cache.
                    mLastId = "0";
                    loadingViewState(LOAD_VISIBLE);
                    initTopicList(mLastId, false);
                } else if (v.getId() == R.id.game_bindinfo_layout) {
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        };
        mRequestListener = new ResponseListener() {
            @Override
            public void onStart(int requestCode) {

            }

            @Override
            public void onSuccess(int requestCode, BaseBean baseBean) {
                // A null result for the list still clears the fetch flag and the refresh spinner,
                // so later loads are not blocked.
                if (baseBean == null && requestCode == 101) {
                    mFetchingList = false;
                    mPullRefreshListView.onRefreshComplete();
                }
                // Responses that arrive after the fragment has been detached are dropped.
                if (baseBean != null && isAdded()) {
                    try {
                        if (requestCode == 100) {
                            mUserInfo = ((UserBean) baseBean).getData();
                            setUserInfo();
                        } else if (requestCode == 101) {
                            // Completing the refresh 100 ms later lets the spinner finish instead
                            // of stopping at once.
                            mPullRefreshListView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mPullRefreshListView.onRefreshComplete();
                                }
                            }, 100);
                            loadingViewState(LOAD_GONE);
                            mFetchingList = false;
                            mFeedsList = (FeedsListBean) baseBean;
                            if (mFeedsList != null) {
                                if (mFeedsList.getData() != null) {
                                    mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                                    // A first-page response, or the first data at all, replaces
                                    // the list, sets the title with the total size, and then shows
                                    // the empty state or fills the adapter. Only this path sets
                                    // mLastId here; loadOldMsg reads it again from the last item
                                    // before each later page.
                                    if (mDataList == null || "0".equals(mLastId)) {
                                        mDataList = ((FeedsListBean) baseBean).getData();
                                        String totalStr = String.format(getResources().getString(R.string.attations), mFeedsList.getTotal_size());
                                        mTopicTitle.setText(getResources().getString(R.string.attations_text) + totalStr);
                                        if (mDataList == null || mDataList.size() == 0) {
                                            loadingViewState(LOAD_EMPTY);
                                        } else {
                                            mUserCenterAdapter.setDataList(mDataList);
                                            mPullRefreshListView.hideFooter();
                                            mLastId = mDataList.get(mDataList.size() - 1).getSort();
                                        }
                                    } else {
                                        // A later page that is empty shows the no-more footer;
                                        // otherwise it is appended. The response list is then
                                        // refilled with all items in the adapter, so getList
                                        // returns everything loaded so far.
                                        if (mFeedsList.getData().isEmpty()) {
                                            mPullRefreshListView.showNoMoreFooter();
                                            mUserCenterAdapter.notifyDataSetChanged();
                                        } else {
                                            mUserCenterAdapter.addDataList(mFeedsList.getData());
                                        }
                                        mFeedsList.getData().clear();
                                        mFeedsList.getData().addAll(mUserCenterAdapter.getList());
                                    }
                                }
                            }
                        } else if (requestCode == 102) {
                            updateListViewItem(baseBean);
                        } else if (requestCode == 103) {
                            // The local follow flag is flipped first; the uncached profile reload
                            // then brings the counts and server flags back in line.
                            isAttented_user = !isAttented_user;
                            getUserInfo(false);
                            sendAttentionMessage(isAttented_user);
                        } else if (requestCode == 104) {
                            fillGameLayoutData(baseBean);
                        } else if (requestCode == 105) {

                            // A successful blacklist toggle flips the flag and reloads the
                            // profile. On blacklisting it also clears both follow flags, announces
                            // the unfollow, broadcasts the blacklisted user id, deletes the
                            // one-to-one IM conversation and closes the screen.
                            mIsBlack = !mIsBlack;
                            getUserInfo(false);
                            if (mIsBlack) {
                                isAttented_me = false;
                                isAttented_user = false;
                                sendAttentionMessage(isAttented_user);
                                Intent intentBlack = new Intent("com.evvenix.im.action.USER2BLACKLIST");
                                intentBlack.putExtra("user_id", mUserId);
                                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intentBlack);
                                TIMManager.getInstance().deleteConversation(TIMConversationType.C2C, mUserId);
                                getActivity().finish();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(VolleyError volleyError, int requestCode) {
                if (isAdded()) {
                    switch (requestCode) {
                        case 101:
                            // Only a list failure is handled: a placeholder avatar if no profile
                            // has loaded, the error state if nothing is shown yet, and an error
                            // footer when a later page failed.
                            if (mUserInfo == null) {
                                ImageLoader.getInstance().displayImage(mActivity, "", mAvatarIv, AppConfig.AVATAR_OPTIONS_ALT);
                            }
                            if (mDataList == null || mDataList.isEmpty()) {
                                loadingViewState(LOAD_ERROR);
                            }
                            mFetchingList = false;
                            if (!mLastId.equals("0")) {
                                mPullRefreshListView.showErrorFooter();
                            }
                            break;
                        default:
                            break;
                    }
                    // The refresh spinner is stopped for every failed request code, not only 101.
                    mPullRefreshListView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mPullRefreshListView.onRefreshComplete();
                        }
                    }, 100);
                }
            }
        };

        mRetryListener = new RetryListener() {
            @Override
            public void onRequestRetry() {
                // Retry after a first-page failure restarts paging from "0" without the cache.
                mLastId = "0";
                initTopicList(mLastId, false);
            }

            @Override
            public void onRequestLoadMoreRetry() {
                // A load-more retry reads the cursor from the last item held again, or falls back
                // to the first page if the list is empty.
                if (mDataList != null && mDataList.size() != 0) {
                    mLastId = mDataList.get(mDataList.size() - 1).getSort();
                } else {
                    mLastId = "0";
                }
                mPullRefreshListView.showLoadingFooter();
                initTopicList(mLastId, false);
            }
        };
        mItemViewClickListener = new TopicListener() {

            @Override
            public void onTopicItemClick(int position) {
                gotoDetailPage(position);
            }

            @Override
            public void onTopicCommentClick(int position) {
                gotoDetailPage(position);
            }

            @Override
            public void onTopicUpClick(View clickView, FeedsBean adaBean, int position, boolean isUpOrDown) {
            }

            @Override
            public void onTopicUpClick(View clickView, int position, boolean isUpOrDown) {

                // Logged in, the like animates and is sent. Otherwise the user page opens with the
                // topic id and the code 804, both as the "from" extra and as the request code.
                if (AppContext.getInstance().getUserManager().isLoggedIn()) {
                    clickView.startAnimation(mUpAnimation);
                    upTopicItem(position, isUpOrDown);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("topicid", mDataList.get(position).getId());
                    bundle.putInt("from", 804);
                    AppContext.getInstance().getActivityRouter().openUserPageForResult(mActivity, 0, bundle,
                            804);
                }
            }

            @Override
            public void onTopicDownClick(int position, boolean isUpOrDown) {

            }

            @Override
            public void onTopicDelClick(int position) {

            }

            @Override
            public void onUserAvatarClick(int position) {

            }

            @Override
            public void onUserAvatarClick(int position, String userid) {

            }

            @Override
            public void onUserAvatarClick(int position, String userid, String target_type) {

            }
        };

    }

    /**
     * After any later page this holds every loaded item, because onSuccess refills it from the
     * adapter.
     */
    @Override
    public FeedsListBean getList() {
        return mFeedsList;
    }

    @Override
    protected void buildListAdapter() {
        // Needs mItemViewClickListener from createListener and mPullRefreshListView from initView,
        // so it runs after both.
        mUserCenterAdapter = new FeedsListAdapter(mActivity, mItemViewClickListener);
        mPullRefreshListView.setAdapter(mUserCenterAdapter);
    }

    @Override
    protected void initTitle(View rootView) {
    }

    @Override
    protected void loadNewMsg() {
        // A pull refresh restarts from the first page unless a list request is running, reloads
        // the profile and list, and does not reload the game card.
        if (!mFetchingList) {
            mLastId = "0";
        }
        if (NetworkUtil.isNetworkAvailable(mActivity)) {
            getUserInfo(false);
            initTopicList(mLastId, false);
        } else {
            getUserInfo(true);
            initTopicList(mLastId, true);
        }
        loadingViewState(LOAD_GONE);
    }

    @Override
    protected void loadOldMsg() {
        // Only starts when no request is running and items exist; an item without a sort value
        // ends paging quietly.
        if (!mFetchingList && mDataList != null && mDataList.size() > 0) {
            mLastId = mDataList.get(mDataList.size() - 1).getSort();
            if (!TextUtils.isEmpty(mLastId)) {
                mPullRefreshListView.showLoadingFooter();
                initTopicList(mLastId, false);
                loadingViewState(LOAD_GONE);
            }
        }
    }

    /**
     * Item taps arrive through the TopicListener given to the adapter, so this callback does
     * nothing.
     */
    @Override
    protected void listViewItemClick(AdapterView parent, View view, int position, long id) {

    }

}
