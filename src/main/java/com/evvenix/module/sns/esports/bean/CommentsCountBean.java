/*
 * Wraps a response whose nested data object carries one comment count, kept as a string rather
 * than a number, with plain accessors on both levels.
 */
package com.evvenix.module.sns.esports.bean;

import com.evvenix.bean.BaseBean;

public class CommentsCountBean extends BaseBean {

	private CommentsCountDataBean data;

	public CommentsCountDataBean getData() {
		return data;
	}

	public void setData(CommentsCountDataBean data) {
		this.data = data;
	}
	public static class CommentsCountDataBean{
		private String comment_count ;

		public String getComment_count() {
			return comment_count;
		}

		public void setComment_count(String comment_count) {
			this.comment_count = comment_count;
		}
		
	}
}
