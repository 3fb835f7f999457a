/*
 * Builds and updates the header of a news detail page. The constructor stores the activity,
 * content bean, video listener and share manager in inherited fields. init then inflates
 * news_detail_header, fills the title, author, time, the coloured video-source line and the
 * favourite icon, and calls addAipaiTag and initWebView. refresh repeats the text and state
 * updates on the views already inflated, for a new bean. The remaining methods toggle parts of the
 * header, inflate the column-info stub on demand, and route share clicks through a network check
 * and a storage permission request.
 */
package com.evvenix.module.sns.topic.widget;

import android.Manifest;
import android.content.res.TypedArray;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvenix.module.sns.R;
import com.evvenix.module.sns.topic.TopicDao;
import com.evvenix.module.sns.topic.activity.ContentDetailActivity;
import com.evvenix.module.sns.topic.bean.TopicContentBean;
import com.evvenix.module.sns.topic.callback.VideoListener;
import com.evvenix.share.ShareManager;
import com.evvenix.support.component.util.NetworkUtil;
import com.evvenix.support.component.util.TimeUtils;
import com.evvenix.ui.BaseActivity;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.HashMap;

public class NewsContent extends ContentDetail {

    private View mEmptyHint;
    private View mShareLayout;
    private ImageView mFavView;
    private View mTitleExtraLayout;
    private View mTitleDivider;
    private View mColumnLayout;

    public NewsContent(BaseActivity activity, TopicContentBean bean, VideoListener listener, ShareManager shareManager) {
        mActivity = activity;
        mTopicContentBean = bean;
        mTopicContentListener = listener;
        mShareManager = shareManager;
        init();
    }

    /**
     * Nothing is built for a null bean. refresh, updateEmptyHint and the layout toggles rely on
     * mRootView, so construction needs a non-null bean.
     */
    private void init() {
        if (mTopicContentBean != null) {
            mRootView = (ViewGroup) LayoutInflater.from(mActivity).inflate(R.layout.news_detail_header, null);
            mEmptyHint = mRootView.findViewById(R.id.emptyHint);
            TextView title = (TextView) mRootView.findViewById(R.id.title);
            TextView author = (TextView) mRootView.findViewById(R.id.author);
            TextView publishTime = (TextView) mRootView.findViewById(R.id.publish_time);
            title.setText(mTopicContentBean.getData().getTitle());
            // The author line is the R.string.author text followed directly by the author name.
            author.setText(mActivity.getString(R.string.author) + mTopicContentBean.getData().getAuthor());
            publishTime.setText(TimeUtils.formatTime(mTopicContentBean.getData().getPublish_time()));
            //视频来源为：爱拍
            mVideoSrc = (TextView) mRootView.findViewById(R.id.video_src);
            String videoSrc = mActivity.getString(R.string.video_src);
            String aipai = mActivity.getString(R.string.aipai);
            //获取属性
            TypedArray attrStyle = mActivity.obtainStyledAttributes(null, R.styleable.EvvenixTheme);
            int videoSrcColor = attrStyle.getColor(R.styleable.EvvenixTheme_t_5, mActivity.getResources().getColor(R.color.t_5));
            attrStyle.recycle();
            SpannableString str = new SpannableString(new StringBuilder(videoSrc).append(aipai));
            str.setSpan(new ForegroundColorSpan(videoSrcColor), videoSrc.length(), str.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            mVideoSrc.setText(str);

            mTitleExtraLayout = mRootView.findViewById(R.id.title_extra_layout);
            mTitleDivider = mRootView.findViewById(R.id.title_divider);
            mWebviewContainer = (LinearLayout) mRootView.findViewById(R.id.webview_container);
            mShareLayout = mRootView.findViewById(R.id.share_ll);

            mRootView.findViewById(R.id.news_rl_sina).setOnClickListener(mShareListener);
            mRootView.findViewById(R.id.news_rl_wechat_timeline).setOnClickListener(mShareListener);
            mFavView = (ImageView) mRootView.findViewById(R.id.fav_view);
            // Layouts without fav_view skip the favourite icon entirely. The icon shows the
            // collected state only when is_fav equals "1". A click asks ContentDetailActivity to
            // toggle it and does nothing under other activities.
            if (mFavView != null) {
                updateFavStatus("1".equals(mTopicContentBean.getData().getIs_fav()));
                mFavView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NBSEventTraceEngine.onClickEventEnter(view, this);
                        if (mActivity instanceof ContentDetailActivity) {
                            ((ContentDetailActivity) mActivity).performToggleFav();
                        }
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
            }
            addAipaiTag();
            initWebView();

        }
    }

    /**
     * Reuses the views found in init, mVideoSrc included, so init must have run with a non-null
     * bean; a null bean here is ignored. addAipaiTag and initWebView run again for the new
     * content.
     */
    public void refresh(TopicContentBean bean) {
        if (bean != null) {
            mTopicContentBean = bean;
            TextView title = (TextView) mRootView.findViewById(R.id.title);
            TextView author = (TextView) mRootView.findViewById(R.id.author);
            TextView publishTime = (TextView) mRootView.findViewById(R.id.publish_time);
            title.setText(mTopicContentBean.getData().getTitle());
            author.setText(mActivity.getString(R.string.author) + mTopicContentBean.getData().getAuthor());
            publishTime.setText(TimeUtils.formatTime(mTopicContentBean.getData().getPublish_time()));
            //视频来源为：爱拍
            String videoSrc = mActivity.getString(R.string.video_src);
            String aipai = mActivity.getString(R.string.aipai);
            //获取属性
            TypedArray attrStyle = mActivity.obtainStyledAttributes(null, R.styleable.EvvenixTheme);
            int videoSrcColor = attrStyle.getColor(R.styleable.EvvenixTheme_t_5, mActivity.getResources().getColor(R.color.t_5));
            attrStyle.recycle();
            SpannableString str = new SpannableString(new StringBuilder(videoSrc).append(aipai));
            str.setSpan(new ForegroundColorSpan(videoSrcColor), videoSrc.length(), str.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            mVideoSrc.setText(str);

            updateFavStatus("1".equals(mTopicContentBean.getData().getIs_fav()));
            addAipaiTag();
            initWebView();
        }
    }

    public void updateEmptyHint(boolean emptyHint) {
        if (!emptyHint) {
            mEmptyHint.setVisibility(View.GONE);
        } else {
            mEmptyHint.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void doShareReport() {
        // The DAO is created on the first share report and reused after that. Each report sends
        // params[type] set to info.
        if (mTopicDao == null) {
            mTopicDao = new TopicDao(mActivity);
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("params[type]", "info");
        mTopicDao.shareReport(params, 0);
    }

    public void setShareLayoutVisible(boolean show) {
        if (mShareLayout != null) {
            mShareLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    public void updateFavStatus(boolean fav) {
        if (mFavView != null) {
            mFavView.setImageResource(fav ? R.drawable.article_collect_p : R.drawable.article_collect_d);
        }
    }

    public void setTitleLayoutVisible(boolean show) {
        // The title layout may be absent from the header, so it is looked up and checked on each
        // call.
        if (mRootView.findViewById(R.id.title_layout) != null) {
            mRootView.findViewById(R.id.title_layout).setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Showing the column block hides the title extra layout and divider, and hiding it shows them
     * again, so only one of the two is visible. The stub is inflated on the first call even when
     * hiding.
     */
    public void setColumnLayoutVisible(boolean show) {
        // A ViewStub leaves the hierarchy once inflated, so the result is cached and both methods
        // inflate only while the cache is null.
        if (mColumnLayout == null) {
            mColumnLayout = ((ViewStub) mRootView.findViewById(R.id.column_info_layout)).inflate();
        }
        if (mColumnLayout != null) {
            mColumnLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        }
        if (mTitleExtraLayout != null) {
            mTitleExtraLayout.setVisibility(show ? View.GONE : View.VISIBLE);
        }
        if (mTitleDivider != null) {
            mTitleDivider.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Uses the same lazy inflation as setColumnLayoutVisible, so either method can be called
     * first.
     */
    public View getColumnLayout() {
        if (mColumnLayout == null) {
            mColumnLayout = ((ViewStub) mRootView.findViewById(R.id.column_info_layout)).inflate();
        }
        return mColumnLayout;
    }

    private View.OnClickListener mShareListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            // checkNetwork runs first, and sharing goes ahead only with a share manager and an
            // available network. After setShareUtils, each target requests write-external-storage
            // permission with its own request code: 1 for news_rl_sina and 2 for
            // news_rl_wechat_timeline.
            NetworkUtil.checkNetwork(mActivity);
            if (mShareManager != null && NetworkUtil.isNetworkAvailable(mActivity)) {
                int id = v.getId();
                setShareUtils();
                String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                if (id == R.id.news_rl_sina) {
                    mActivity.checkPermissions(permissions, 1);
                } else if (id == R.id.news_rl_wechat_timeline) {
                    mActivity.checkPermissions(permissions, 2);
                }
            }
            NBSEventTraceEngine.onClickEventExit();
        }
    };
}
