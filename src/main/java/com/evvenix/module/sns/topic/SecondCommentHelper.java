/*
 * Builds and updates the UI for second-level comments: a footer row whose spinner, label and tap
 * handler switch between loading, tap-to-load-more, no-more-content and hidden, and the styled
 * one-line text of each reply. The two text builders first join name, optional owner tag, optional
 * reply target, content and optional time into a plain string. They then walk an offset through
 * that string to attach click spans, colors and owner icons. The span offsets therefore depend on
 * the exact separators appended. Each name span opens that user's page through
 * createUserClickListener.
 */
package com.evvenix.module.sns.topic;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvenix.base.AppContext;
import com.evvenix.base.ThemeHelper;
import com.evvenix.module.sns.R;
import com.evvenix.module.sns.topic.bean.CommentBean;
import com.evvenix.module.sns.topic.widget.LongClickableSpan;
import com.evvenix.support.component.util.StringUtil;
import com.evvenix.support.component.util.TimeUtils;
import com.evvenix.support.lib.pullToRefresh.RetryListener;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

/**
 * 二级评论帮助类
 */
public class SecondCommentHelper {

	public static enum SecondCommentStatus {
		INIT, GROWING, GROWN
	}

	/**
	 * The two-argument inflate attaches the footer layout to container and returns container
	 * itself, not the footer root. findViewById on the result still reaches the footer's spinner
	 * and label, which the methods below use.
	 */
	public static View inflateFooter(LinearLayout container) {
		View footer = LayoutInflater.from(container.getContext()).inflate(R.layout.footer_2nd_comments,
				container);
		return footer;
	}

	/**
	 * Like the other footer methods, this expects container to hold the loading_progressbar and
	 * laoding views, since neither lookup is null-checked. Dropping the click handler makes the
	 * hidden row do nothing when tapped.
	 */
	public static void hideLoading(View container) {
		if (container == null)
			return;

		View progress = container.findViewById(R.id.loading_progressbar);
		progress.setVisibility(View.GONE);

		TextView tv = (TextView) container.findViewById(R.id.laoding);
		tv.setVisibility(View.GONE);

		container.setOnClickListener(null);
	}

	/**
	 * Only hideLoading changes the label's visibility; this method, showLoading and
	 * showNoMoreContent set its text but leave its visibility as it is. For remain 5 the label
	 * reads "更多5条评论 >", and the whole row becomes the tap target.
	 */
	public static void bindLoadMoreRetry(View cmtContainer, int remain, final RetryListener listener) {
		if (cmtContainer == null)
			return;

		View progress = cmtContainer.findViewById(R.id.loading_progressbar);
		progress.setVisibility(View.GONE);

		TextView tv = (TextView) cmtContainer.findViewById(R.id.laoding);
		tv.setText("更多" + remain + "条评论 >");

		cmtContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				if (listener != null) {
					listener.onRequestLoadMoreRetry();
				}
				NBSEventTraceEngine.onClickEventExit();
			}
		});
	}

	/**
	 * Removes the retry handler set by bindLoadMoreRetry, so taps while loading do nothing.
	 */
	public static void showLoading(View container) {
		if (container == null)
			return;

		View progress = container.findViewById(R.id.loading_progressbar);
		TextView tv = (TextView) container.findViewById(R.id.laoding);
		progress.setVisibility(View.VISIBLE);
		tv.setText(R.string.loading);
		container.setOnClickListener(null);
	}

	public static void showNoMoreContent(View container) {
		if (container == null)
			return;
		View progress = container.findViewById(R.id.loading_progressbar);
		progress.setVisibility(View.GONE);

		TextView tv = (TextView) container.findViewById(R.id.laoding);
		tv.setText(R.string.no_more_content);
		container.setOnClickListener(null);
	}

	/**
	 * The parameters i, color_r and object are not read. Example: name "Ann" as owner, replying to
	 * "Bo", content "hi" and time "3m" gives a 21-char text: "Ann", " 楼主 ", " 回复 ", "Bo ", "：hi",
	 * a space, U+202D, "3m". The spans land as name 0-3, owner icon 4-6, "Bo" 11-13, grey 14-19
	 * and time 19-21.
	 */
	public static SpannableStringBuilder buildCommentSpannable(final Activity context, final CommentBean bean, int i, int color_r, Object object, boolean isdate) {
		int color_pressed = ThemeHelper.getThemeColor(context, R.attr.t_5);
		int color_grey = ThemeHelper.getThemeColor(context, R.attr.t_6);
		int color_date = ThemeHelper.getThemeColor(context, R.attr.t_2);
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append(bean.getUser_name());
		// The owner tag is four characters, and its middle two are later covered by the icon, so
		// the offsets below assume exactly this spacing.
		if ("1".equals(bean.getIs_lz()))
			strBuilder.append(" 楼主 ");

		// The span pass skips the four characters of " 回复 " with position += 4 and the target
		// name's trailing space with + 1.
		if (!StringUtil.isEmpty(bean.getTo_user_name())) {
			strBuilder.append(" 回复 ");
			strBuilder.append(bean.getTo_user_name() + " ");
		}

		if ("1".equals(bean.getTo_user_is_lz()))
			strBuilder.append(" 楼主 ");

		// getContent must not return null, because trim runs outside the try block and the
		// exception would reach the caller. Content that is blank after trimming adds no colon.
		String content = bean.getContent();
		content = content.trim();
		if (!StringUtil.isEmpty(content))
			strBuilder.append("：" + content);

		String date = "";
		if (isdate) {
			date = bean.getPublish_time();
			date = TimeUtils.formatTime(date);
		}
		if (!StringUtil.isEmpty(date)) {
			// U+202D is the Unicode left-to-right override, which forces the time's characters to
			// lay out left to right.
			strBuilder.append(" \u202d"+date);
		}

		SpannableStringBuilder spanBuilder = new SpannableStringBuilder(strBuilder.toString());
		// Any exception while placing spans, such as an offset past the end of the text, is
		// printed, and the builder is returned with the spans set so far.
		try {
			int position = 0;
			// position tracks where the next segment starts. After this block it points just past
			// the name, or it stays 0 when the name is empty.
			if (!StringUtil.isEmpty(bean.getUser_name())) {
				position = bean.getUser_name().length();
				String userId = bean.getUser_id();
				spanBuilder.setSpan(new LongClickableSpan(createUserClickListener(context, userId), createLongClickListener()), 0, position, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				spanBuilder.setSpan(new ForegroundColorSpan(color_pressed), 0, position, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

			if ("1".equals(bean.getIs_lz())) {
				Drawable drawable = context.getResources().getDrawable(R.drawable.feeds_owner);// 得到楼主icon图片
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
				// Only the two characters 楼主 are replaced by the icon; the +4 then steps over the
				// whole tag.
				spanBuilder.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE), position + 1, position + 3, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				position = position + 4;
			}

			if (!StringUtil.isEmpty(bean.getTo_user_name())) {
				position += 4;
				String toUserId = bean.getTo_user_id();
				spanBuilder.setSpan(new LongClickableSpan(createUserClickListener(context, toUserId), createLongClickListener()), position, bean.getTo_user_name().length() + position, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				spanBuilder.setSpan(new ForegroundColorSpan(color_pressed), position, bean.getTo_user_name().length() + position, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				position = position + bean.getTo_user_name().length() + 1;
			}

			if ("1".equals(bean.getTo_user_is_lz())) {
				Drawable drawable = context.getResources().getDrawable(R.drawable.feeds_owner);// 得到楼主icon图片
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
				spanBuilder.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE), position + 1, position + 3, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				position = position + 4;
			}

			if (!StringUtil.isEmpty(content)) {
				// The +3 covers the leading "：" and the space plus U+202D before the date, so
				// position ends on the date's first character; without a date the run ends with
				// the text.
				spanBuilder.setSpan(new ForegroundColorSpan(color_grey), position, Math.min(position + content.length() + 3, spanBuilder.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				position = position + content.length() + 3;
			} else if (!StringUtil.isEmpty(date)) {
				// Without content, only the space and U+202D come before the time, so two
				// characters are skipped instead of three.
				position = position + 2;
			}

			// If the time would run past the end of the text, it stays uncolored instead of
			// throwing.
			if (!StringUtil.isEmpty(date) && (position + date.length()) <= spanBuilder.length()) {
				spanBuilder.setSpan(new ForegroundColorSpan(color_date), position, position + date.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return spanBuilder;
	}

    /**
     * 解析html格式的评论
     * @param context
     * @param imgGetter
     * @param bean
     * @param isdate
     */
    public static SpannableStringBuilder buildCommentHtmlSpannable(final Activity context, Html.ImageGetter imgGetter,
                                                                   final CommentBean bean, boolean isdate){
        // The text layout matches buildCommentSpannable, but the string goes through Html.fromHtml
        // so that markup and img tags in the content render. Offsets are measured on the converted
        // text, where runs of spaces collapse to one. For example, the double space between " 楼主 "
        // and " 回复 " becomes single, so the owner tag advances position by 3 here instead of 4.
        int color_pressed = ThemeHelper.getThemeColor(context, R.attr.t_5);
        int color_grey = ThemeHelper.getThemeColor(context, R.attr.t_6);
        int color_date = ThemeHelper.getThemeColor(context, R.attr.t_2);
        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append(bean.getUser_name());
        if ("1".equals(bean.getIs_lz()))
            strBuilder.append(" 楼主 ");

        if (!StringUtil.isEmpty(bean.getTo_user_name())) {
            strBuilder.append(" 回复 ");
            strBuilder.append(bean.getTo_user_name() + " ");
        }

        if ("1".equals(bean.getTo_user_is_lz()))
            strBuilder.append(" 楼主 ");


        String content = bean.getContent();
        content = content.trim();
        if (!TextUtils.isEmpty(content))
            strBuilder.append("：" + content);

        String date = "";
        if (isdate) {
            date = bean.getPublish_time();
            date = TimeUtils.formatTime(date);
        }

        if (!StringUtil.isEmpty(date)) {
            strBuilder.append(" \u202d"+date);
        }
        Spanned spanned = Html.fromHtml(strBuilder.toString(),imgGetter,null);
        SpannableStringBuilder spanBuilder =new SpannableStringBuilder(spanned) ;
        try {
            int position = 0;
            if (!StringUtil.isEmpty(bean.getUser_name())) {
                position = bean.getUser_name().length();
                String userId = bean.getUser_id();
                spanBuilder.setSpan(new LongClickableSpan(createUserClickListener(context, userId), createLongClickListener()), 0, position, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spanBuilder.setSpan(new ForegroundColorSpan(color_pressed), 0, position, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if ("1".equals(bean.getIs_lz())) {
                Drawable drawable = context.getResources().getDrawable(R.drawable.feeds_owner);// 得到楼主icon图片
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                spanBuilder.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE), position + 1, position + 3, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                position = position + 3;
            }
            if (!StringUtil.isEmpty(bean.getTo_user_name())) {
                position += 4;
                String toUserId = bean.getTo_user_id();
                spanBuilder.setSpan(new LongClickableSpan(createUserClickListener(context, toUserId), createLongClickListener()), position, bean.getTo_user_name().length() + position, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spanBuilder.setSpan(new ForegroundColorSpan(color_pressed), position, bean.getTo_user_name().length() + position, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                position = position + bean.getTo_user_name().length() + 1;
            }

            if ("1".equals(bean.getTo_user_is_lz())) {
                Drawable drawable = context.getResources().getDrawable(R.drawable.feeds_owner);// 得到楼主icon图片
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                spanBuilder.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE), position, position + 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                position = position + 2;
            }

            if (!StringUtil.isEmpty(content)) {
                spanBuilder.setSpan(new ForegroundColorSpan(color_grey), position, Math.min(position + content.length() + 3, spanBuilder.length()), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                position = position + content.length() + 3;
            }


            if (!StringUtil.isEmpty(date) && (position + date.length()) <= spanBuilder.length()) {
                // The time span is anchored to the end of the converted text rather than to
                // position. That keeps it on the time even when the rendered content differs in
                // length from content.length(); position only feeds the guard.
                spanBuilder.setSpan(new ForegroundColorSpan(color_date), spanBuilder.length() - date.length(), spanBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return spanBuilder;
    }

	/**
	 * Each name gets its own listener that captures that user's id. A tap passes the id under
	 * "user_id" to the app's activity router to open the user page.
	 */
	private static View.OnClickListener createUserClickListener(final Activity context, final String userId) {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				Bundle bundle = new Bundle();
				bundle.putString("user_id", userId);
				AppContext.getInstance().getActivityRouter().openUserPage(context, 1, bundle);
				NBSEventTraceEngine.onClickEventExit();
			}
		};
	}

	/**
	 * Returning true marks the long press as consumed under the OnLongClickListener contract; the
	 * listener itself performs no action.
	 */
	private static View.OnLongClickListener createLongClickListener() {
		return new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		};
	}
}
