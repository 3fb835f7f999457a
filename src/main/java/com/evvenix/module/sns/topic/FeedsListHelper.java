/*
 * Turns clicks on feed list items into navigation and like requests. Each callback looks up the
 * FeedsBean at the clicked position in the list the FeedsProvider returns at that moment, so
 * positions must match that list. Likes go out through TopicDao tagged with REQUEST_CODE_UP and
 * the position. When results come back, the owner calls updateListViewItem, updateViewItem or
 * updateActionsToItem, which change the same bean in place. After navigation, setVideo tells the
 * registered CloseVideoListener to close the video.
 */
package com.evvenix.module.sns.topic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.evvenix.base.AppContext;
import com.evvenix.bean.BaseBean;
import com.evvenix.module.sns.R;
import com.evvenix.module.sns.helper.RequestUtils;
import com.evvenix.module.sns.homepage.activity.CommonTemplatePageActivity;
import com.evvenix.module.sns.topic.activity.TopicDetailActivity;
import com.evvenix.module.sns.topic.bean.FeedsBean;
import com.evvenix.module.sns.topic.bean.TopicActionBean;
import com.evvenix.module.sns.topic.callback.TopicListener;
import com.evvenix.support.component.util.ActivityLauncher;
import com.evvenix.support.component.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

public class FeedsListHelper implements TopicListener {
    private static final String TAG = FeedsListHelper.class.getSimpleName();
    /**
     * Request code passed to TopicDao with like requests, so their responses can be told apart
     * from other requests.
     */
    public static final int REQUEST_CODE_UP = 10024;

    private Activity mActivity = null;
    private FeedsProvider mData = null;
    private TopicDao mTopicDao = null;

    /**
     * Loaded once in the constructor and replayed on the tapped like view for each logged-in like.
     */
    protected Animation mUpAnimation = null;

    public static final int REQUEST_CODE_UserAvatarClick = 202;

    /**
     * Supplies the live feed list; it is read again on every callback, so changes made by the
     * owner are seen at once.
     */
    public interface FeedsProvider {
        List<FeedsBean> getFeeds();
    }

    public FeedsListHelper(Activity activity, FeedsProvider data,
                           TopicDao trendsDetailDao) {
        mActivity = activity;
        mData = data;
        mTopicDao = trendsDetailDao;

        mUpAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.up_animate);
    }

    @Override
    public void onUserAvatarClick(int position) {
        // Any failure, such as a position outside the list, is only logged; the close-video notice
        // below still fires.
        try {
            MobclickAgent.onEvent(mActivity, "Frontpage_headArea");
            Intent intent = new Intent(mActivity, CommonTemplatePageActivity.class);
            intent.putExtra("user_id",mData.getFeeds().get(position)
                    .getUser_id());
            ActivityLauncher.startActivity(mActivity, intent);


        } catch (Exception e) {
            e.printStackTrace();
        }
        setVideo();
    }

    @Override
    public void onUserAvatarClick(int position, String user_id) {
        try {
            MobclickAgent.onEvent(mActivity, "Frontpage_headArea");
            Intent intent = new Intent(mActivity, CommonTemplatePageActivity.class);
            intent.putExtra("user_id", user_id);
            ActivityLauncher.startActivity(mActivity, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        setVideo();
    }

    @Override
    public void onUserAvatarClick(int position, String article_id, String binding_type) {
        try {
            MobclickAgent.onEvent(mActivity, "Frontpage_headArea");
            // Binding type "1" opens the template page and treats article_id as the user id; any
            // other value, including null, goes through the activity router.
            if("1".equals(binding_type)) {
                        Intent intent = new Intent(mActivity, CommonTemplatePageActivity.class);
                intent.putExtra("user_id", article_id);
                ActivityLauncher.startActivity(mActivity, intent);
            } else {
                final Bundle bundle = new Bundle();
                bundle.putString("user_id", article_id);
                AppContext.getInstance().getActivityRouter().openUserPage(mActivity, 1, bundle);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        setVideo();
    }


    @Override
    public void onTopicDelClick(int position) {

    }

    @Override
    public void onTopicUpClick(View viewUpClick, int position, boolean isUp) {
        try {
            if (AppContext.getInstance().getUserManager().isLoggedIn()) {
                viewUpClick.startAnimation(mUpAnimation);
                upTopicItem(position, isUp);
            } else {
                setVideo();
                final Bundle bundle = new Bundle();
                bundle.putString("topicid", mData.getFeeds().get(position).getId());
                bundle.putInt("from", 804);
                AppContext.getInstance().getActivityRouter().openUserPageForResult(mActivity, 0, bundle, 804);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTopicUpClick(View view, FeedsBean feedsBean, int position, boolean isUp) {

    }

    @Override
    public void onTopicDownClick(int position, boolean isDown) {

    }

    @Override
    public void onTopicCommentClick(final int position) {
        gotoDetailPage(position);
    }

    @Override
    public void onTopicItemClick(final int position) {
        gotoDetailPage(position);
    }

    private void gotoDetailPage(final int position) {
        // Ignores a tap that follows the previous one too quickly, so a double tap opens one
        // detail page.
        if (RequestUtils.isFastClick()) {
            return;
        }

        try {
            MobclickAgent.onEvent(mActivity, "square_item");
            Intent intent = new Intent(mActivity, TopicDetailActivity.class);
            intent.putExtra("topic_id", mData.getFeeds().get(position).getId());
            intent.putExtra("game", mData.getFeeds().get(position).getGame_alias());
            intent.putExtra("pos", position);
            // Nested so that a feed without videos still opens the detail page, just without the
            // "Game" extra.
            try {
                intent.putExtra("Game", mData.getFeeds().get(position).getVideos().get(0).getGame());
            } catch (Exception e) {
                Log.e("wtu","获取视频异常==="+e.toString());
            }

            ActivityLauncher.startActivityForResult(mActivity, intent, 201);
        } catch (Exception e) {
            e.printStackTrace();
        }
        setVideo();
    }

    /**
     * An already-liked item only shows a toast. Otherwise a like request is built with target type
     * 0, action 0, the topic id and the game alias, and is sent with the position so the response
     * can name the row.
     */
    public void upTopicItem(final int position, boolean isUp) {
        try {
            if (isUp) {
                ToastUtil.showToast( mActivity, "您已经点过赞了");
            } else {
                HashMap<String, String> paramsMap = new HashMap<String, String>();
                paramsMap.put("params[target_type]", "0");
                paramsMap.put("params[target_id]", mData.getFeeds().get(position).getId());
                paramsMap.put("params[action]", "0");
                paramsMap.put("params[game]", mData.getFeeds().get(position).getGame_alias());
                mTopicDao.upDynamicTopic(paramsMap, REQUEST_CODE_UP, position, 0, TAG);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds the first feed with this topic id and runs upTopicItem with its current like state; an
     * unknown id does nothing.
     */
    public void activityOnUpItem(String topicid) {
        try {
            for (int i = 0; i < mData.getFeeds().size(); i++) {
                if (topicid.equals(mData.getFeeds().get(i).getId())) {
                    upTopicItem(i, mData.getFeeds().get(i).isUp());
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the row position back from the request's ActionParam. If the feed is not yet liked,
     * its good count rises by one and is_up becomes "1"; e.g. "12" becomes "13". A non-numeric
     * count throws and is only logged, and the bean keeps its old values.
     */
    public void updateListViewItem(BaseBean data) {
        try {
            TopicDao.ActionParam actionParam = (TopicDao.ActionParam) data.getParams();
            int position = actionParam.pos;
            FeedsBean feedsBean = mData.getFeeds().get(position);
            boolean isDown = feedsBean.isUp();
            if (!isDown) {
                // Math.max clamps at zero, so a stored "-5" becomes "0" rather than "-4".
                int godnum = Math.max(0, Integer.parseInt(feedsBean.getGood_count()) + 1);
                feedsBean.setGood_count(String.valueOf(godnum));
                feedsBean.setIs_up(isDown ? "0" : "1");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike updateListViewItem, this adds one and marks the item liked without checking its
     * current state, so two calls count two likes.
     */
    public void updateViewItem(int pos) {
        try {
            FeedsBean feedsBean = mData.getFeeds().get(pos);
            int godnum = Math.max(0, Integer.parseInt(feedsBean.getGood_count()) + 1);
            feedsBean.setGood_count(String.valueOf(godnum));
            feedsBean.setIs_up("1");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Overwrites the bean's like flag, like count and comment count with the server's values;
     * counts are parsed and reformatted, so "007" is stored as "7".
     */
    public void updateActionsToItem(int pos, TopicActionBean topicActionBean) {
        try {
            FeedsBean feedsBean = mData.getFeeds().get(pos);
            boolean isDown = topicActionBean.getData().had_good();

            int godnum = Integer.parseInt(topicActionBean.getData().getGood_count());
            int commentAll = Integer.parseInt(topicActionBean.getData().getComment_count());
            feedsBean.setIs_up(isDown?"1":"0");
            feedsBean.setGood_count(String.valueOf(godnum));
            feedsBean.setComment_count(String.valueOf(commentAll));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface CloseVideoListener {
        void OnCloseVideo();
    };
    public CloseVideoListener iCloseVideo;

    public void setiCloseVideo(CloseVideoListener iCloseVideo) {
        this.iCloseVideo = iCloseVideo;
    }

    /**
     * Called after navigation; does nothing until a listener is set through setiCloseVideo.
     */
    public void setVideo() {
            if (iCloseVideo != null) {
                iCloseVideo.OnCloseVideo();
            }
    }
}
