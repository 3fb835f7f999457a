/*
 * Callbacks between a video player and its host: play requests, video setup and end, title and
 * order changes, topic deletion and download bar updates.
 */
package com.evvenix.module.sns.topic.callback;

import com.evvenix.bean.VideoBean;

public interface VideoListener {

    void onPlayClick(int mVerity);

    boolean checkVideoView();

    void onVideoInit(VideoBean bean, String url);

    void onVideoEnd();

    void onModifyPageTitle(String title);

    void onChangeListOrder();

    void onDeleteTopic();

    void onVideoDownloadBarChanged();

}
