/*
 * Adds a long-click listener to ClickListenerSpan; it fires only when notifyLongClick is called,
 * since a span gets no long-press events of its own.
 */
package com.evvenix.module.sns.topic.widget;

import android.view.View;

public class LongClickableSpan extends ClickListenerSpan{
	View.OnLongClickListener longClickListener = null;
	public LongClickableSpan(View.OnClickListener clickListener, View.OnLongClickListener longClickListener) {
		super(clickListener);
		this.longClickListener = longClickListener;
	}

	public void notifyLongClick(View widget){
		if(longClickListener != null){
			longClickListener.onLongClick(widget);
		}
	}
}
