/*
 * A ClickableSpan that hands clicks on its text range to a supplied View.OnClickListener and draws
 * that text without an underline, wrapping the call in trace engine enter and exit hooks.
 */
package com.evvenix.module.sns.topic.widget;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

/**
 * Clickable Span with onClickListener
 */

public class ClickListenerSpan extends ClickableSpan{
	/**
	 * May be null; onClick then only runs the trace hooks.
	 */
	View.OnClickListener clickListener;
	
	public ClickListenerSpan(View.OnClickListener clickListener){
		this.clickListener = clickListener;
	}
	/**
	 * Overrides the default link styling, so only the underline is turned off and the paint's
	 * colour is left as it is.
	 */
	@Override
	public void updateDrawState(TextPaint ds) {
		ds.setUnderlineText(false);
	}

	@Override
	public void onClick(View widget) {
		NBSEventTraceEngine.onClickEventEnter(widget, this);
		if(clickListener != null){
			clickListener.onClick(widget);
		}

		NBSEventTraceEngine.onClickEventExit();
	}
}
