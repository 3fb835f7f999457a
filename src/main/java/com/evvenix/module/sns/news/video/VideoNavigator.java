/*
 * Navigation actions for the video screens: video category, full video list, news detail, plus
 * dismiss and reset.
 */
package com.evvenix.module.sns.news.video;

import com.evvenix.module.sns.homepage.bean.HomeVideoBean;

public interface VideoNavigator {

    void openVideoCat(HomeVideoBean.VideoCats videoCat, String game, String apiServer);

    void dismiss();

    void reset();


    //视频列表
    void openVideo(String game, String apiServer);

    void openNewsDetail(String topicId, String game);



}
