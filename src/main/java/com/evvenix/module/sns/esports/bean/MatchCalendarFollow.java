/*
 * Wraps a response whose data object carries a single int if_focus value, read and written through
 * plain accessors on both levels.
 */
package com.evvenix.module.sns.esports.bean;

import com.evvenix.bean.BaseBean;

public class MatchCalendarFollow extends BaseBean {

	private Follow data ;
	

	public Follow getData() {
		return data;
	}

	public void setData(Follow data) {
		this.data = data;
	}

	public static class Follow{
		
		private int if_focus;

		public int getIf_focus() {
			return if_focus;
		}

		public void setIf_focus(int if_focus) {
			this.if_focus = if_focus;
		}
		
	}
}
