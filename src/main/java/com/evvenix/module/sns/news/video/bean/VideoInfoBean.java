/*
 * Holds the list of HomeVideoBean.VideoTopics from a video list response, which
 * VideoDao.requestVideoInfo parses into it.
 */
package com.evvenix.module.sns.news.video.bean;

import com.evvenix.bean.BaseBean;
import com.evvenix.module.sns.homepage.bean.HomeVideoBean;

import java.util.List;

public class VideoInfoBean extends BaseBean {

	private List<HomeVideoBean.VideoTopics> data;

	public List<HomeVideoBean.VideoTopics> getData() {
		return data;
	}

	public void setData(List<HomeVideoBean.VideoTopics> data) {
		this.data = data;
	}

}
