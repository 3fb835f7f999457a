package com.evvenix.module.user.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvenix.AppConfig;
import com.evvenix.attention.PageRouter;
import com.evvenix.attention.UcmConfig;
import com.evvenix.base.AppContext;
import com.evvenix.bean.BaseBean;
import com.evvenix.bean.MessageBean;
import com.evvenix.bean.MessageListBean;
import com.evvenix.bean.UserBean;
import com.evvenix.module.user.R;
import com.evvenix.module.user.dao.EsportsAttentionDao;
import com.evvenix.module.user.dao.UgcDao;
import com.evvenix.module.user.ui.activity.MessageActivity;
import com.evvenix.module.user.ui.activity.MyWalletActivity;
import com.evvenix.module.user.ui.activity.SettingActivity;
import com.evvenix.module.user.ui.activity.UserAttentionActivity;
import com.evvenix.module.user.ui.activity.UserFanAndAttentionActivity;
import com.evvenix.module.user.ui.activity.UserInfoActivity;
import com.evvenix.module.user.ui.activity.UserTaskActivity;
import com.evvenix.report.ui.WebViewActivity;
import com.evvenix.support.component.util.ActivityLauncher;
import com.evvenix.support.component.util.BroadcastActions;
import com.evvenix.support.component.util.LoadingDialog;
import com.evvenix.support.component.util.NetworkUtil;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.support.component.volley.ResponseListener;
import com.evvenix.support.lib.ucm.UcmManager;
import com.evvenix.ui.BaseFragment;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 电竞个人中心
 */
public class EsportsUserFragment extends BaseFragment implements ResponseListener {

    public static final String TAG = "UserFragment";


    private LoadingDialog progressHelper;
    private boolean isRequesting;
    private TextView titleView;
    private TextView loginButton;
    private LinearLayout headerLayout;
    private RelativeLayout userLayout;
    private RelativeLayout nicknameLayout;

    //设置
    private ImageView settingImage;
    //头像
    private ImageView avatarImage;
    //性别
    private ImageView sexImageView;


    private RelativeLayout messageLayout;
    private ImageView arrowImage;
    private TextView messageCountView;


    private TextView descView;
    private TextView nicknameView;

    private TextView followsLabel;
    private TextView fansLabel;

    private TextView followsCountView;
    private TextView fansCountView;
    private LinearLayout favAndFunLayout;

    private TextView friendDynamicLabel;


    private View commentView;
    private View collectionView;
    private View attentionView;
    private View remindView;
    private View shopView;
    private View walletView;
    private View taskView;
    private View videoLayout;
    private TextView videoTextView;
    private TextView videoCountView;
    private UserBean.UserMasterBean userMaster;
    private long lastResumeTime;
    private boolean isLoggedIn;
    private Activity activity;

    private String lastAnnouncementId = "0";
    private UgcDao ugcDao;
    private EsportsAttentionDao mAttentionDao = null;
    private MessageListBean mMessageListBean = null;
    private int mUnreadCount = 0;
    private Toolbar toolbar;
    private View.OnClickListener clickListener;
    private String nickname = "";
    private AppBarLayout appBarLayout;

    public void handleBroadcast(Intent intent) {
        if (intent == null || !isAdded()) {
            return;
        }
        if (intent.getBooleanExtra("getui", false)) {
            refreshMessages();
        } else if (intent.getBooleanExtra("isUpData", false)) {
            mUnreadCount = intent.getIntExtra("unreadCount", 0);
            if (mUnreadCount > 0) {
                arrowImage.setVisibility(View.VISIBLE);
                messageCountView.setVisibility(View.VISIBLE);
                messageCountView.setText(String.valueOf(mUnreadCount));
            }
        } else {
            arrowImage.setVisibility(View.VISIBLE);
            messageCountView.setVisibility(View.GONE);
        }
    }

    public void sendUpdateBroadcast(int count) {
        final Intent intent = new Intent();
        intent.setAction(BroadcastActions.getMessageAction(getActivity()));
        if (count > 0) {
            intent.putExtra("isUpData", true);
        } else {
            intent.putExtra("isUpData", false);
        }
        getActivity().sendBroadcast(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        ugcDao = new UgcDao();
        ugcDao.setListener(this);
        mAttentionDao = new EsportsAttentionDao();
        mAttentionDao.setListener(this);
        initClickListener();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.esports_fragment_user, container, false);
        if (progressHelper == null) {
            progressHelper = new LoadingDialog(getActivity());
        }
        toolbar = (Toolbar) rootView.findViewById(R.id.main_toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("");
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(null);
        toolbar.setTitleTextAppearance(getActivity(), R.style.ToolBarTitleTextApperance);
        initViews(rootView);
        if (AppContext.getInstance().getUserManager().isLoggedIn()) {
            if (NetworkUtil.isNetworkAvailable(activity)) {
                requestUserInfo(false);
            } else {
                updateUserInfo(AppContext.getInstance().getUserManager().getMasterUser());
                requestUserInfo(true);
            }
        } else {
            updateUserInfo((UserBean.UserMasterBean) null);
        }
        return rootView;
    }

    /**
     * 获取基础信息
     */
    private void requestUserInfo(boolean isByPip) {
        if (!isRequesting) {
            isRequesting = true;
            HashMap<String, String> reqKeys = new HashMap<String, String>();
            ugcDao.geMyUserInfo(reqKeys, TAG, 106, isByPip);
        }
    }

    private void requestMessageList(boolean isByPip) {
        AppContext.getInstance().getUserManager().getUserId();
        HashMap<String, String> reqKeys = new HashMap<String, String>();
        reqKeys.put("params[max_delete_match_notice_id]", "0");
        reqKeys.put("params[max_read_match_notice_id]", "0");
        if (TextUtils.isEmpty(AppContext.getInstance().getUserManager().getUserId())) {
            reqKeys.put("params[max_delete_announcement_id]", getActivity().getSharedPreferences("max_delete_announcement", Context.MODE_PRIVATE).getString("max_delete_announcement_id", "0"));
            reqKeys.put("params[max_read_announcement_id]", getActivity().getSharedPreferences("msg_group_max_read", Context.MODE_PRIVATE).getString("msg_group_max_read", "0"));
        } else {
            reqKeys.put("params[max_read_announcement_id]", lastAnnouncementId);
        }
        SharedPreferences installTimeSharedPreferences = getActivity().getSharedPreferences("installTime", Context.MODE_PRIVATE);
        String installTimeString = installTimeSharedPreferences.getString("installTime", "");
        if (TextUtils.isEmpty(installTimeString)) {
            long timeInMillis = System.currentTimeMillis() / 1000L;
            String installTime = String.valueOf(timeInMillis);
            reqKeys.put("params[installTime]", installTime);
            SharedPreferences.Editor install_editor = installTimeSharedPreferences.edit();
            install_editor.putString("installTime", installTime);
            install_editor.commit();
        } else {
            reqKeys.put("params[installTime]", installTimeString);
        }
        mAttentionDao.getMessageList(reqKeys, 105, false, TAG);
    }

    private void initViews(View rootView) {
        settingImage = (ImageView) rootView.findViewById(R.id.img_setting);
        avatarImage = (ImageView) rootView.findViewById(R.id.avatar_user);
        sexImageView = (ImageView) rootView.findViewById(R.id.user_sex);
        favAndFunLayout = (LinearLayout) rootView.findViewById(R.id.fav_and_fun_layout);
        fansCountView = (TextView) rootView.findViewById(R.id.user_fans);
        followsCountView = (TextView) rootView.findViewById(R.id.user_follows);
        nicknameView = (TextView) rootView.findViewById(R.id.nike_name);
        descView = (TextView) rootView.findViewById(R.id.userDesc);
        fansLabel = (TextView) rootView.findViewById(R.id.user_fans_lab);
        followsLabel = (TextView) rootView.findViewById(R.id.user_follows_lab);
        friendDynamicLabel = (TextView) rootView.findViewById(R.id.friend_dynamic_lab);
        messageLayout = (RelativeLayout) rootView.findViewById(R.id.user_message_layout);
        messageCountView = (TextView) rootView.findViewById(R.id.user_message_count);
        arrowImage = (ImageView) rootView.findViewById(R.id.img_arrow);
        commentView = rootView.findViewById(R.id.user_comment_tv);
        collectionView = rootView.findViewById(R.id.user_collection_tv);
        attentionView = rootView.findViewById(R.id.user_attention_tv);
        remindView = rootView.findViewById(R.id.user_remind_tv);
        userLayout = (RelativeLayout) rootView.findViewById(R.id.userRlayout);
        nicknameLayout = (RelativeLayout) rootView.findViewById(R.id.name_layout);
        shopView = rootView.findViewById(R.id.user_shop_tv);
        if ("0".equals(UcmConfig.getInstance().getConfig2("g_esports_my_store"))) {
            shopView.setVisibility(View.GONE);
        } else {
            shopView.setVisibility(View.VISIBLE);
        }
        walletView = rootView.findViewById(R.id.user_wallet_tv);
        if ("0".equals(UcmConfig.getInstance().getConfig2("g_esports_my_wallet"))) {
            walletView.setVisibility(View.GONE);
        } else {
            walletView.setVisibility(View.VISIBLE);
        }
        taskView = rootView.findViewById(R.id.user_task_tv);
        View taskLayoutView = rootView.findViewById(R.id.user_task_layout);
        if ("0".equals(UcmConfig.getInstance().getConfig2("g_config_task"))) {
            taskLayoutView.setVisibility(View.GONE);
        } else {
            taskLayoutView.setVisibility(View.VISIBLE);
        }
        if (shopView.getVisibility() == View.GONE && walletView.getVisibility() == View.GONE) {
            rootView.findViewById(R.id.userPercentlayout).setVisibility(View.GONE);
        }
        videoLayout = rootView.findViewById(R.id.user_video_layout);
        videoTextView = (TextView) rootView.findViewById(R.id.user_video_tv);
        videoCountView = (TextView) rootView.findViewById(R.id.user_video_count);
        if ("0".equals(UcmManager.getInstance().getConfig("f_verify_downloadvideo"))) {
            videoLayout.setVisibility(View.GONE);
        } else {
            videoLayout.setVisibility(View.VISIBLE);
        }
        headerLayout = (LinearLayout) rootView.findViewById(R.id.header_layout);
        if (!AppContext.getInstance().getUserManager().isLoggedIn()) {
            headerLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.user_center_bg));
        }
        loginButton = (TextView) rootView.findViewById(R.id.loginBtn);
        appBarLayout = (AppBarLayout) rootView.findViewById(R.id.appBar);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                if (i == 0) {//展开
                    avatarImage.setVisibility(View.VISIBLE);
                    sexImageView.setVisibility(View.VISIBLE);
                    if (!isLoggedIn) {
                        loginButton.setVisibility(View.VISIBLE);
                        descView.setVisibility(View.GONE);
                        favAndFunLayout.setVisibility(View.GONE);
                        nicknameView.setVisibility(View.VISIBLE);
                    } else {
                        descView.setVisibility(View.VISIBLE);
                        favAndFunLayout.setVisibility(View.VISIBLE);
                    }
                } else if (Math.abs(i) >= (appBarLayout.getTotalScrollRange() - 20)) {//折叠
                    avatarImage.setVisibility(View.INVISIBLE);
                    descView.setVisibility(View.INVISIBLE);
                    sexImageView.setVisibility(View.INVISIBLE);
                    loginButton.setVisibility(View.INVISIBLE);
                    nicknameView.setVisibility(View.VISIBLE);
                    favAndFunLayout.setVisibility(View.INVISIBLE);
                } else {//其他
                    avatarImage.setVisibility(View.VISIBLE);
                    nicknameView.setVisibility(View.VISIBLE);
                    sexImageView.setVisibility(View.VISIBLE);
                    if (!isLoggedIn) {
                        loginButton.setVisibility(View.VISIBLE);
                        descView.setVisibility(View.GONE);
                        favAndFunLayout.setVisibility(View.GONE);
                    } else {
                        descView.setVisibility(View.VISIBLE);
                        favAndFunLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        settingImage.setOnClickListener(clickListener);
        avatarImage.setOnClickListener(clickListener);
        userLayout.setOnClickListener(clickListener);
        messageLayout.setOnClickListener(clickListener);
        commentView.setOnClickListener(clickListener);
        collectionView.setOnClickListener(clickListener);
        attentionView.setOnClickListener(clickListener);
        remindView.setOnClickListener(clickListener);
        shopView.setOnClickListener(clickListener);
        walletView.setOnClickListener(clickListener);
        taskView.setOnClickListener(clickListener);
        videoLayout.setOnClickListener(clickListener);
        loginButton.setOnClickListener(clickListener);
        nicknameView.setOnClickListener(clickListener);
        fansLabel.setOnClickListener(clickListener);
        followsLabel.setOnClickListener(clickListener);
        friendDynamicLabel.setOnClickListener(clickListener);
    }

    private void initClickListener() {

        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.user_comment_tv) {
                    if (AppContext.getInstance().getUserManager().isLoggedIn()) {
                        MobclickAgent.onEvent(getActivity(), "me_myComment");
                        if (userMaster == null)
                            return;
                        Bundle bundle = new Bundle();
                        bundle.putString("type", "user_reply");
                        bundle.putString("user_id", userMaster.getUser_id());
                        bundle.putString("count", userMaster.getUser_reply());
                        AppContext.getInstance().getActivityRouter().openContentPage(activity, 2, bundle);
                    } else {
                        AppContext.getInstance().getActivityRouter().openUserPageForResult(activity, 0, null, 801);
                    }
                } else if (v.getId() == R.id.friend_dynamic_lab) {
                    if (AppContext.getInstance().getUserManager().isLoggedIn()) {
                        if (userMaster == null)
                            return;
                        PageRouter.getInstance().openSecondary(activity, 7, null);
                    } else {
                        AppContext.getInstance().getActivityRouter().openUserPageForResult(activity, 0, null, 801);
                    }
                } else if (v.getId() == R.id.user_follows_lab) {
                    MobclickAgent.onEvent(getActivity(), "me_userAttentions");
                    if (userMaster == null)
                        return;
                    Bundle bundle = new Bundle();
                    bundle.putString("user_id", userMaster.getUser_id());
                    bundle.putInt("sex", userMaster.getSex());
                    bundle.putBoolean("isMyFans", false);
                    bundle.putString("count", userMaster.getAttentions());
                    ActivityLauncher.startActivity(activity, UserFanAndAttentionActivity.class, bundle);
                } else if (v.getId() == R.id.user_fans_lab) {
                    MobclickAgent.onEvent(getActivity(), "me_userFans");
                    if (userMaster == null)
                        return;
                    Bundle bundle = new Bundle();
                    bundle.putString("user_id", userMaster.getUser_id());
                    bundle.putInt("sex", userMaster.getSex());
                    bundle.putBoolean("isMyFans", true);
                    bundle.putString("count", userMaster.getFans());
                    ActivityLauncher.startActivity(activity, UserFanAndAttentionActivity.class, bundle);
                } else if (v.getId() == R.id.user_message_layout) {
                    MobclickAgent.onEvent(getActivity(), "me_MessageList");
                    ActivityLauncher.startActivity(activity, MessageActivity.class);
                } else if (v.getId() == R.id.user_collection_tv) {
                    if (AppContext.getInstance().getUserManager().isLoggedIn()) {
                        MobclickAgent.onEvent(getActivity(), "me_myFavorate");
                        if (userMaster == null)
                            return;
                        Bundle bundle = new Bundle();
                        bundle.putString("type", "fav");
                        bundle.putString("user_id", userMaster.getUser_id());
                        bundle.putString("count", userMaster.getUser_fav());
                        AppContext.getInstance().getActivityRouter().openContentPageForResult(activity, 1, bundle, 112);
                    } else {
                        AppContext.getInstance().getActivityRouter().openUserPageForResult(activity, 0, null, 801);
                    }
                } else if (v.getId() == R.id.user_attention_tv) {
                    ActivityLauncher.startActivity(activity, UserAttentionActivity.class);
                } else if (v.getId() == R.id.avatar_user || v.getId() == R.id.nike_name) {
                    MobclickAgent.onEvent(getActivity(), "me_userHead");
                    if (userMaster == null) {
                        AppContext.getInstance().getActivityRouter().openUserPageForResult(activity, 0, null, 801);
                        return;
                    }
                    ActivityLauncher.startActivity(activity, UserInfoActivity.class);
                } else if (v.getId() == R.id.userRlayout) {
                    // 头部区域点击不做处理
                } else if (v.getId() == R.id.img_setting) {
                    ActivityLauncher.startActivityForResult(activity, SettingActivity.class, 803);
                } else if (v.getId() == R.id.user_remind_tv) {
                    if (AppContext.getInstance().getUserManager().isLoggedIn()) {
                        PageRouter.getInstance().openSecondary(activity, 4, null);
                    } else {
                        AppContext.getInstance().getActivityRouter().openUserPageForResult(activity, 0, null, 801);
                    }
                } else if (v.getId() == R.id.user_wallet_tv) {
                    MobclickAgent.onEvent(getContext(), "myWallet");
                    if (AppContext.getInstance().getUserManager().isLoggedIn()) {
                        ActivityLauncher.startActivity(activity, MyWalletActivity.class);
                    } else {
                        AppContext.getInstance().getActivityRouter().openUserPageForResult(activity, 0, null, 801);
                    }
                } else if (v.getId() == R.id.user_shop_tv) {
                    Bundle bundle = new Bundle();
                    bundle.putString("url", UcmManager.getInstance().getConfig("g_config_store"));
                    bundle.putString("title", "兑换大厅");
                    ActivityLauncher.startActivity(activity, WebViewActivity.class, bundle);
                } else if (v.getId() == R.id.user_task_tv) {
                    if (AppContext.getInstance().getUserManager().isLoggedIn()) {
                        MobclickAgent.onEvent(activity, "mission");
                        ActivityLauncher.startActivity(activity, UserTaskActivity.class);
                    } else {
                        AppContext.getInstance().getActivityRouter().openUserPageForResult(activity, 0, null, 801);
                    }
                } else if (v.getId() == R.id.user_video_layout) {
                    MobclickAgent.onEvent(getActivity(), "me_downloadList");
                    AppContext.getInstance().getVideoModule().openVideoPage(getActivity(), 0, null);
                } else if (v.getId() == R.id.loginBtn) {
                    AppContext.getInstance().getActivityRouter().openUserPageForResult(activity, 0, null, 801);
                }
            }
        };
    }

    private void showLoggedOutState() {
        nicknameLayout.setVisibility(View.GONE);
        descView.setVisibility(View.GONE);
        loginButton.setVisibility(View.VISIBLE);
        isLoggedIn = false;
        ImageLoader.getInstance().displayImage(getActivity(),"",avatarImage,AppConfig.AVATAR_OPTIONS_ALT);
        userLayout.setBackgroundColor(Color.TRANSPARENT);
        headerLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.user_center_bg));
    }

    private void updateUserInfo(UserBean.UserMasterBean user) {
        userMaster = user;
        updateDownloadCount();
        if (!AppContext.getInstance().getUserManager().isLoggedIn() || userMaster == null) {
            showLoggedOutState();
        } else {
            nicknameLayout.setVisibility(View.VISIBLE);
            descView.setVisibility(View.VISIBLE);
            loginButton.setVisibility(View.GONE);
            isLoggedIn = true;
            if (!TextUtils.isEmpty(userMaster.getAvatar_small())) {
                ImageLoader.getInstance().displayImage(getActivity(), userMaster.getAvatar_small(), avatarImage, AppConfig.AVATAR_OPTIONS_ALT);
                ImageLoader.getInstance().loadImage(getActivity(), userMaster.getAvatar_small(), new com.bumptech.glide.request.target.SimpleTarget<Bitmap>(500, 500) {
                    @Override
                    public void onResourceReady(Bitmap bitmap, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation) {
                        headerLayout.setBackgroundDrawable(new BitmapDrawable(bitmap));
                    }
                }, AppConfig.DEFAULT_OPTIONS, null, new jp.wasabeef.glide.transformations.BlurTransformation(getActivity(), 20));
            }
            userLayout.setBackgroundColor(0x66000000);
            nickname = userMaster.getNickname();
            nicknameView.setText(nickname);
            if (userMaster.getSignature() != null && !TextUtils.isEmpty(userMaster.getSignature())) {
                descView.setText(userMaster.getSignature());
            } else {
                descView.setText(getString(R.string.my_sign));
            }
            if (userMaster.getSex() == 1) {
                sexImageView.setVisibility(View.VISIBLE);
                sexImageView.setImageResource(R.drawable.man);
            } else if (userMaster.getSex() == 2) {
                sexImageView.setVisibility(View.VISIBLE);
                sexImageView.setImageResource(R.drawable.woman);
            } else {
                sexImageView.setVisibility(View.VISIBLE);
                sexImageView.setImageResource(R.drawable.man);
            }

            String attentions = userMaster.getAttentions();
            String fans = userMaster.getFans();
            if (TextUtils.isEmpty(attentions)) {
                attentions = "0";
            }
            if (TextUtils.isEmpty(fans)) {
                fans = "0";
            }

            followsCountView.setText(attentions);
            fansCountView.setText(fans);
        }
    }

    private void updateDownloadCount() {
        try {
            int count = (int) AppContext.getInstance().getVideoModule().invokeMethod("getAllDownloadCount",
                    1, null, new Class<?>[0]);
            if (count != 0) {
                videoCountView.setVisibility(View.VISIBLE);
                videoCountView.setText(String.valueOf(count));
            } else {
                videoCountView.setVisibility(View.GONE);
                videoCountView.setText("");
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("My");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("My");
        long now = System.currentTimeMillis();
        if (lastResumeTime > 0 && now - lastResumeTime > 3000) {
            refreshUser();
            refreshMessages();
            updateDownloadCount();
        }
        lastResumeTime = now;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 803) {
                refreshUser();
                refreshMessages();
            } else if (requestCode == 801) {
                if (AppContext.getInstance().getUserManager().isLoggedIn()) {
                    if (progressHelper != null && !progressHelper.isShowing()) {
                        progressHelper.show();
                    }
                    refreshUser();
                    refreshMessages();
                }
            }
        } else {
            return;
        }
    }

    public void refresh() {
        refreshUser();
        refreshMessages();
    }

    private void refreshUser() {
        if (AppContext.getInstance().getUserManager().isLoggedIn()) {
            if (NetworkUtil.isNetworkAvailable(activity)) {
                requestUserInfo(false);
            } else {
                requestUserInfo(true);
            }
        } else {
            updateUserInfo((UserBean.UserMasterBean) null);
        }
    }

    public void refreshMessages() {
        if (isAdded()) {
            if (NetworkUtil.isNetworkAvailable(activity) && isAdded()) {
                requestMessageList(false);
            } else if (messageCountView != null) {
                arrowImage.setVisibility(View.VISIBLE);
                messageCountView.setVisibility(View.GONE);
                sendUpdateBroadcast(0);
            }
        }
    }

    private void updateUnreadCount(ArrayList<MessageBean> list) {
        mUnreadCount = 0;
        for (MessageBean msg : list) {
            // 累加未读数
            mUnreadCount = mUnreadCount + Integer.parseInt(msg.getUnread());
        }
        if (mUnreadCount == 0) {
            arrowImage.setVisibility(View.VISIBLE);
            messageCountView.setVisibility(View.GONE);
        } else {
            arrowImage.setVisibility(View.VISIBLE);
            messageCountView.setVisibility(View.VISIBLE);
            if (mUnreadCount < 99) {
                messageCountView.setText(String.valueOf(mUnreadCount));
            } else {
                messageCountView.setText("···");
            }
        }
        sendUpdateBroadcast(mUnreadCount);
    }

    @Override
    public void onSuccess(int requestId, BaseBean baseBean) {
        if (!isAdded()) {
            return;
        }
        try {
            switch (requestId) {
                case 105: {// 未读信息
                    mMessageListBean = (MessageListBean) baseBean;
                    if (mMessageListBean != null && mMessageListBean.getData() != null) {
                        updateUnreadCount(mMessageListBean.getData());
                    } else {
                        sendUpdateBroadcast(0);
                    }
                }
                break;
                case 106: {
                    try {
                        if (progressHelper != null && progressHelper.isShowing()) {
                            progressHelper.dismiss();
                        }
                        isRequesting = false;
                        UserBean bean = (UserBean) baseBean;
                        if (bean != null) {
                            userMaster = bean.getData();
                            updateUserInfo(userMaster);
                            AppContext.getInstance().getUserManager().setMasterUser(userMaster);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart(int requestId) {

    }

    @Override
    public void onError(VolleyError volleyError, int requestId) {
        if (!isAdded()) {
            return;
        }
        switch (requestId) {
            case 106: {
                try {
                    if (progressHelper != null && progressHelper.isShowing()) {
                        progressHelper.dismiss();
                    }
                    isRequesting = false;
                    if (AppContext.getInstance().getUserManager().isLoggedIn()) {
                        nicknameLayout.setVisibility(View.VISIBLE);
                        descView.setVisibility(View.VISIBLE);
                        loginButton.setVisibility(View.GONE);
                        isLoggedIn = true;
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (ugcDao != null) {
            ugcDao.cancelNetworkRequest(TAG);
        }
    }

}
