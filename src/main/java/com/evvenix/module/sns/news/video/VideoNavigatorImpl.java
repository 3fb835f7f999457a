/*
 * Carries out each navigation by building an Intent against the activity given to the constructor
 * and starting it through ActivityLauncher; dismiss and reset do nothing.
 */
package com.evvenix.module.sns.news.video;

import android.app.Activity;
import android.content.Intent;

import com.evvenix.module.sns.homepage.bean.HomeVideoBean;
import com.evvenix.module.sns.news.NewsDetailActivity;
import com.evvenix.module.sns.news.video.activity.VideoActivity;
import com.evvenix.support.component.util.ActivityLauncher;

/**
 * 事件接口
 */
public class VideoNavigatorImpl implements VideoNavigator {

    private Activity activity;

    public VideoNavigatorImpl(Activity activity) {
        this.activity = activity;
    }

    /**
     * 打开视频分类页
     */
    @Override
    public void openVideoCat(HomeVideoBean.VideoCats videoCat, String game, String apiServer) {
        Intent gotoVideoIntent = new Intent(activity, VideoActivity.class);
        // The category id goes under extraId, while the display game name and the apiServer value
        // go under two separate extras.
        gotoVideoIntent.putExtra(VideoActivity.extraId, videoCat.getId());
        gotoVideoIntent.putExtra(VideoActivity.extraGameName, game);
        gotoVideoIntent.putExtra(VideoActivity.extraGame, apiServer);
        ActivityLauncher.startActivity(activity, gotoVideoIntent);
    }

    @Override
    public void dismiss() {

    }

    @Override
    public void reset() {

    }

    /**
     * 打开视频列表
     *
     * @param game      游戏名
     */
    @Override
    public void openVideo(String game, String apiServer) {
        Intent gotoVideoIntent = new Intent(activity, VideoActivity.class);
        // Opens the same VideoActivity with "0" as the id, where openVideoCat passes a real
        // category id.
        gotoVideoIntent.putExtra(VideoActivity.extraId, "0");
        gotoVideoIntent.putExtra(VideoActivity.extraGameName, game);
        gotoVideoIntent.putExtra(VideoActivity.extraGame, apiServer);
        ActivityLauncher.startActivity(activity, gotoVideoIntent);
    }

    /**
     * 打开资讯详情
     */
    @Override
    public void openNewsDetail(String topicId, String apiServer) {
        Intent newsIntent = new Intent(activity, NewsDetailActivity.class);
        newsIntent.putExtra("topic_id",topicId);
        newsIntent.putExtra("game",apiServer);
        ActivityLauncher.startActivity(activity,newsIntent);
    }
}
