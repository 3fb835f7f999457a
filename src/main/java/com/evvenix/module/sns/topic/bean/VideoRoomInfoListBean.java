package com.evvenix.module.sns.topic.bean;

import com.evvenix.bean.BaseBean;

/**
 * Reply to liveshow.getroomdetail (LiveRoomDao.getRoomDetail); nothing reads more of it than
 * code and msg.
 */
public class VideoRoomInfoListBean extends BaseBean {
}
