package com.evvenix.module.sns.topic.bean;

import com.evvenix.bean.BaseBean;

/**
 * Reply to the live-room focus and remind calls (liveshow.isfocusroom, focusroom,
 * enableroomremind) of LiveRoomDao; nothing reads more of it than code and msg.
 */
public class FocusedRoomBean extends BaseBean {
}
