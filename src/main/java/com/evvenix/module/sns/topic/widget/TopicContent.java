/*
 * Builds the header view of a topic detail page from a TopicContentBean: author avatar and frame,
 * name, time, gender badge, source, and the support and comment counts, then the web content area.
 * It extends ContentDetail, whose inherited fields (activity, root view, web view, listener, share
 * manager) are set here and used throughout. Later calls refresh counts, toggle the empty-comments
 * view and the sort-order icon, route taps on the author or the order button, and open an image
 * pager when the web content reports an image tap.
 */
package com.evvenix.module.sns.topic.widget;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvenix.base.AppContext;
import com.evvenix.bean.UrlsBean;
import com.evvenix.custom.widget.CircleImageView;
import com.evvenix.AppConfig;
import com.evvenix.module.sns.R;
import com.evvenix.module.sns.homepage.activity.CommonTemplatePageActivity;
import com.evvenix.module.sns.topic.TopicDao;
import com.evvenix.module.sns.topic.activity.ImagePagerActivity;
import com.evvenix.module.sns.topic.bean.FeedsBean;
import com.evvenix.module.sns.topic.bean.TopicActionBean;
import com.evvenix.module.sns.topic.bean.TopicContentBean;
import com.evvenix.module.sns.topic.callback.VideoListener;
import com.evvenix.report.IconLoader;
import com.evvenix.share.ShareManager;
import com.evvenix.support.component.util.ActivityLauncher;
import com.evvenix.support.component.util.TimeUtils;
import com.evvenix.ui.BaseActivity;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class TopicContent extends ContentDetail implements View.OnClickListener{

    private TextView mUp;
    private TextView mComments;
    private RelativeLayout mCommentsBar;
    private ImageView mListOrder;

    /**
     * Fields must be assigned before init, because init reads mActivity and mTopicContentBean.
     */
    public TopicContent(BaseActivity activity, TopicContentBean bean, VideoListener topicContentListener, ShareManager shareManager, String listOrder) {
        this.mActivity = activity;
        this.mTopicContentBean = bean;
        this.mTopicContentListener = topicContentListener;
        mShareManager = shareManager;
        init(listOrder);
    }

    protected void init(String listOrder) {
        // With no bean or data nothing is inflated and no view fields are assigned, so the update
        // methods below rely on the bean having had data at construction.
        if (mTopicContentBean == null || mTopicContentBean
                .getData() == null) {
            return;
        }
        // Inflated with a null parent, so the layout params of the root come from whoever adds
        // mRootView later.
        mRootView = (ViewGroup) LayoutInflater.from(mActivity).inflate(R.layout.topic_detail_header, null);
        mCommentEmptyLayout = (LinearLayout)mRootView.findViewById(R.id.comments_empty_layout);
        mVideoSrc = (TextView)mRootView.findViewById(R.id.topic_video_src);
        final CircleImageView mUserIcon = (CircleImageView) mRootView.findViewById(R.id.user_avatar);
        ImageView mUserIconFrame = (ImageView)mRootView.findViewById(R.id.avatar_frame);
        TextView mUserName = (TextView) mRootView.findViewById(R.id.user_name);
        TextView mCmtTime = (TextView) mRootView.findViewById(R.id.time);
        TextView mServerArea = (TextView) mRootView.findViewById(R.id.server_name);
        ImageView mSex = (ImageView) mRootView.findViewById(R.id.gender);
        mUp = (TextView) mRootView.findViewById(R.id.topic_up);
        mComments = (TextView) mRootView.findViewById(R.id.topic_comment);
        mCommentsBar = (RelativeLayout)mRootView.findViewById(R.id.commentsBar);
        mListOrder = (ImageView) mRootView.findViewById(R.id.comments_order);

        // 图标
        View mTopIcon = mRootView.findViewById(R.id.top_icon);
        mTopIcon.setVisibility(View.GONE);

        // The ImageViewTarget is keyed on the same URL that is passed to displayImage.
        String avatar_url=mTopicContentBean.getData().getAvatar_url();
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(mUserIcon.getContext(), avatar_url, new com.nostra13.universalimageloader.core.ImageViewTarget(mUserIcon, avatar_url), AppConfig.AVATAR_OPTIONS_ALT, null);

        IconLoader.getInstance().loadIcon(mActivity,mTopicContentBean.getData().getUserLogoFrameId(), mUserIconFrame);

        mUserName.setText(mTopicContentBean.getData().getUser_name());
        mCmtTime.setText(TimeUtils.formatTime(mTopicContentBean.getData().getPublish_time()));
        // Each counter shows a localized label plus the raw count string, e.g. label + " " + "12".
        mUp.setText(mActivity.getString(R.string.support) + " " + mTopicContentBean.getData().getGood_count());
        mComments.setText(mActivity.getString(R.string.comments) + " " + mTopicContentBean.getData().getComment_count());
        // Needs mListOrder, so it must stay after the findViewById calls above.
        updateListOrderBtn(listOrder);
        // The badge shows only for a known gender on an account whose role type is null or "0";
        // any other role type hides it.
        if(TextUtils.isEmpty(mTopicContentBean.getData().getGender())){
            mSex.setVisibility(View.GONE);
        }else if((mTopicContentBean.getData().getUser_role_type()!=null)&&(!mTopicContentBean.getData().getUser_role_type().equals("0"))){
            mSex.setVisibility(View.GONE);
        }else {
            // "2" and any value other than "1" both show the female icon; only "1" shows the male
            // icon.
            if (mTopicContentBean.getData().getGender().equals("2")) {
                mSex.setImageResource(R.drawable.female_selected);
            } else if (mTopicContentBean.getData().getGender().equals("1")) {
                mSex.setImageResource(R.drawable.male_selected);
            } else {
                mSex.setImageResource(R.drawable.female_selected);
            }
            mSex.setVisibility(View.VISIBLE);
        }

        // With no source the text is cleared instead of left at the layout default.
        if (!TextUtils.isEmpty(mTopicContentBean.getData().getSource())) {
            mServerArea.setText("来自 " + mTopicContentBean.getData().getSource());
        } else {
            mServerArea.setText("");
        }

        // Avatar, name and order button share this class's onClick, which branches on the view id.
        mUserIcon.setOnClickListener(this);
        mUserName.setOnClickListener(this);
        mListOrder.setOnClickListener(this);
        // The container must be found before initWebView runs.
        mWebviewContainer = (LinearLayout) mRootView.findViewById(R.id.webview_container);
        addAipaiTag() ;
        initWebView();
    }

    /**
     * Shows the empty layout when visible is false or the parsed count is 0 or less; it never
     * shows the bar again, which is hideCommentEmptyView's job.
     */
    public void showCommentEmptyView(boolean visible){
        try{
            // A null or non-numeric count throws here, is caught below, and leaves both views
            // unchanged.
            int cmtCount = Integer.parseInt(mTopicContentBean.getData().getComment_count());
            if((!visible)||(cmtCount<=0)){
                mCommentsBar.setVisibility(View.GONE);
                mCommentEmptyLayout.setVisibility(View.VISIBLE);
            }
        }catch(Exception e){
          e.printStackTrace();
        }
    }

    public void hideCommentEmptyView(){
        mCommentsBar.setVisibility(View.VISIBLE);
        mCommentEmptyLayout.setVisibility(View.GONE);
    }
    /**
     * Only the exact string "asc" picks the early-first icon; null or any other value shows the
     * newest-first icon.
     */
    public void updateListOrderBtn(String listOrder) {
        if ("asc".equals(listOrder)) {
            mListOrder.setImageResource(R.drawable.early_ph);
        } else {
            mListOrder.setImageResource(R.drawable.new_ph);
        }
    }

    /**
     * Counts come from the action response, not from mTopicContentBean, whose stored counts are
     * left unchanged.
     */
    public void updateToolBar(TopicActionBean bean) {
        mUp.setText(mActivity.getString(R.string.support) + " " + bean.getData().getGood_count());
        mComments.setText(mActivity.getString(R.string.comments) + " " + bean.getData().getComment_count());
    }

    /**
     * Sets the shown support count to the given value; it does not add to the current text.
     */
    public void upCountPlus(int count){
        mUp.setText(mActivity.getString(R.string.support) + " " + count);
    }
    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        int id = v.getId();
        // The avatar and the name take the same path.
        if (id == R.id.user_name || id == R.id.user_avatar) {
            MobclickAgent.onEvent(mActivity, "Details_headArea");
            // Role type "1" opens the template page activity with user_id as an extra; every other
            // value goes through the app's activity router with the id in a Bundle.
            if("1".equals(mTopicContentBean.getData().getUser_role_type())){
                Intent i2 = new Intent(mActivity, CommonTemplatePageActivity.class);
                i2.putExtra("user_id", mTopicContentBean.getData().getUser_id());
                ActivityLauncher.startActivity(mActivity, i2);
            }else {
                Bundle data = new Bundle();
                data.putString("user_id", mTopicContentBean.getData().getUser_id());
                AppContext.getInstance().getActivityRouter().openUserPage(mActivity, 1, data);
            }
        } else if (id == R.id.comments_order) {
            MobclickAgent.onEvent(mActivity, "topic_desc_order");
            if (mTopicContentListener != null) {
                mTopicContentListener.onChangeListOrder();
            }
        }

        NBSEventTraceEngine.onClickEventExit();
    }

    @Override
    protected void doShareReport() {
        // The DAO is created lazily on the first share and reused after that.
        if (mTopicDao == null) {
            mTopicDao = new TopicDao(mActivity);
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("params[type]", "topic");
        mTopicDao.shareReport(params, 0);
    }

    /**
     * Finds the tapped image among the topic's images by full or small URL and opens the pager at
     * that index with the full list.
     */
    @Override
    protected void onJsImageClick(final String url, String image, final int[] location, final int[] size) {
        ArrayList<FeedsBean.FeedsImageBean> list = mTopicContentBean.getData().getImages();

        // A null URL or an empty image list means there is nothing to page through.
        if (url == null || list == null || list.isEmpty()) {
            return;
        }

        final ArrayList<UrlsBean> urlBeans = new ArrayList<UrlsBean>();
        int position = -1;
        // Every image is added so the pager can swipe through all of them; the loop keeps running
        // after a match, so if several entries match, the last one decides position.
        for (int i = 0; i < list.size(); i++) {
            UrlsBean urlsBean = new UrlsBean();
            urlsBean.setUrl(list.get(i).getUrl());
            urlsBean.setIsGif(list.get(i).is_gif);
            urlsBean.setUrlSmall(list.get(i).getSmall_url());
            urlBeans.add(urlsBean);
            // E.g. three images where url equals the second's small URL gives position 1, and that
            // entry's small URL is replaced by the non-empty image argument.
            if (url.equals(list.get(i).getUrl()) || url.equals(list.get(i).getSmall_url())) {
                if (!TextUtils.isEmpty(image)) {
                    urlsBean.setUrlSmall(image);
                }
                position = i;
            }
        }
        // No match leaves position at -1 and nothing opens; View.post queues the launch on the UI
        // thread's message queue.
        if (position != -1) {
            final int pos = position;
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    ImagePagerActivity.openImagePagerActivity(mActivity, urlBeans, pos, location, size);
                }
            });
        }
    }
}
