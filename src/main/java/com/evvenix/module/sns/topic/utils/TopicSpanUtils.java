/*
 * Turns post text into styled spans. buildTopicSpans and buildTopicSpansFromSpanned color each
 * #topic# with the theme's t_18 color and, when given a topic list, attach a LongClickableSpan
 * that opens TopicFilterActivity for the bean whose title matches. The link builders replace each
 * <a ...>text</a> with '#' plus its text and record every position. They then lay a link icon over
 * the '#', color the range with t_5 and attach a click span that opens WebViewActivity with the
 * paired href. buildColorLinkText performs the same replacement but returns only plain text, and
 * every long click is consumed by a listener that returns true.
 */
package com.evvenix.module.sns.topic.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.TextView;

import com.evvenix.anzoplayer.util.Logger;
import com.evvenix.base.ThemeHelper;
import com.evvenix.module.sns.R;
import com.evvenix.module.sns.helper.IntPair;
import com.evvenix.module.sns.topic.activity.TopicFilterActivity;
import com.evvenix.module.sns.topic.bean.FeedsBean.TopicRelationBean;
import com.evvenix.module.sns.topic.widget.LongClickableSpan;
import com.evvenix.report.ui.WebViewActivity;
import com.evvenix.support.component.util.ActivityLauncher;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 话题文本Span辅助工具
 * 
 * 对#textx# 以及 <a href="http://...">textx</a>进行Span设置
 */
public class TopicSpanUtils {

	/**
	 * 将指定文本中的话题全部Span，并以指定颜色高亮
	 * 
	 * @param tvSource
	 *            原始TextView
	 * @param relationBeans
	 *            话题列表（可为空，为空则只设置其颜色）
	 */
	public static void setTopicText(TextView tvSource,
			List<TopicRelationBean> relationBeans) {
		if (tvSource == null) {
			return;
		}
		// The view's context is cast to Activity, so a TextView whose context is not an Activity
		// throws ClassCastException; the current text is read as a plain String, so any spans it
		// had are replaced.
		tvSource.setText(buildTopicSpans((Activity) tvSource.getContext(),
				tvSource.getText().toString(), relationBeans));
	}

	/**
	 * 将指定文本中的话题全部Span，并以指定颜色高亮
	 * 
	 * @param activity
	 *            Activity
	 * @param content
	 *            文本
	 * @param relationBeans
	 *            话题列表（可为空，为空则只设置其颜色）
	 * 
	 */
	public static SpannableStringBuilder buildTopicSpans(Activity activity,
			String content, List<TopicRelationBean> relationBeans) {
		SpannableStringBuilder builder = new SpannableStringBuilder();
		// A null activity or null content yields an empty builder.
		if (activity != null && content != null) {
			// 获取主题色
			TypedArray typedArray = activity.obtainStyledAttributes(null,
					R.styleable.EvvenixTheme);
			// Reads t_18 from the theme through the EvvenixTheme styleable and falls back to the
			// R.color.t_18 resource when the theme does not set it; recycle releases the
			// TypedArray.
			int textTheme = typedArray.getColor(
					R.styleable.EvvenixTheme_t_18, activity.getResources()
							.getColor(R.color.t_18));
			typedArray.recycle();
			// 先对原始文本追加，然后仅对话题文字改变前景色
			builder.append(content);
			// A hash, one or more non-hash characters, then a closing hash. In '#a#b#c#' it finds
			// '#a#' and '#c#', because the closing hash of the first match is consumed; '##' never
			// matches.
			Pattern pattern = Pattern.compile("#[^#]+#",
					Pattern.CASE_INSENSITIVE);
			Matcher matcher = pattern.matcher(content);
			while (matcher.find()) {
				String linkString = matcher.group();
				int start = matcher.start();
				// This equals matcher.end(), so both spans cover the topic including its two
				// hashes.
				int end = matcher.start() + linkString.length();
				builder.setSpan(new ForegroundColorSpan(textTheme), start, end,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				// With a null list only the color is applied, and the topic is not clickable.
				if (relationBeans != null) {
					builder.setSpan(new LongClickableSpan(
							createTopicClickListener(activity, linkString,
									relationBeans), createLongClickListener()),
							start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}

		}
		return builder;
	}

	/**
	 * 将指定文本中的话题全部Span，并以指定颜色高亮
	 * 
	 * @param activity
	 *            Activity
	 * @param content
	 *            文本
	 * @param relationBeans
	 *            话题列表（可为空，为空则只设置其颜色）
	 * 
	 */
	public static SpannableStringBuilder buildTopicSpansFromSpanned(
			Activity activity, Spanned content,
			List<TopicRelationBean> relationBeans) {
		// Copies the given Spanned, so its existing spans are kept and the topic spans are added
		// on top; a null activity returns the unchanged copy.
		SpannableStringBuilder builder = new SpannableStringBuilder(content);
		if (activity != null) {
			// 获取主题色
			int textTheme = ThemeHelper.getThemeColor(activity, R.attr.t_18);
			// 仅对话题文字改变前景色
			Pattern pattern = Pattern.compile("#[^#]+#",
					Pattern.CASE_INSENSITIVE);
			// The matcher runs over the builder itself, so its offsets match the builder's
			// positions.
			Matcher matcher = pattern.matcher(builder);
			while (matcher.find()) {
				String linkString = matcher.group();
				int start = matcher.start();
				int end = matcher.start() + linkString.length();
				builder.setSpan(new ForegroundColorSpan(textTheme), start, end,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				if (relationBeans != null) {
					builder.setSpan(new LongClickableSpan(
							createTopicClickListener(activity, linkString,
									relationBeans), createLongClickListener()),
							start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}

		}
		return builder;
	}

	/**
	 * 创建话题点击事件
	 * 
	 * @param activity
	 *            上下文环境
	 * @param topic
	 *            话题内容
	 * @param relationBeans
	 *            话题集
	 * @return 点击事件监听者
	 */
	private static OnClickListener createTopicClickListener(
			final Activity activity, final String topic,
			final List<TopicRelationBean> relationBeans) {
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				// All hashes are stripped before comparing, so '#music#' matches a bean titled
				// 'music'. The first bean with an equal title is opened, and when none matches the
				// click does nothing.
				String inputTopic = topic.replace("#", "");
				for (TopicRelationBean relationBean : relationBeans) {
					if (!inputTopic.equals(relationBean.getTitle())) {
						continue;
					}
					Intent intent = new Intent(activity,
							TopicFilterActivity.class);
					intent.putExtra("subject_id", relationBean.getId());
					ActivityLauncher.startActivity(activity, intent);
					break;
				}
				NBSEventTraceEngine.onClickEventExit();
			}
		};
	}

	/**
	 * 生成链接点击监听器
	 * 
	 * @param activity
	 *            包含上下文环境
	 * @param link
	 *            链接地址
	 * @return 点击事件监听者
	 */
	private static OnClickListener createLinkClickListener(
			final Activity activity,final String link) {
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				
				// The analytics event is sent on every click, even when the link is empty and no
				// page opens.
				MobclickAgent.onEvent(activity, "Frontpage_links");
				
				if (!TextUtils.isEmpty(link)) {
					Bundle bundle = new Bundle();
					bundle.putString("url", link);
					bundle.putBoolean("isOnlyShareUrl", true);
					ActivityLauncher.startActivity(activity, WebViewActivity.class, bundle);
				}
				NBSEventTraceEngine.onClickEventExit();
			}
		};
	}

	/**
	 * 创建长按监听事件
	 * 
	 * @return 长按监听事件
	 */
	private static OnLongClickListener createLongClickListener() {
		return new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Returning true marks the long press as handled, so it goes no further.
				return true;
			}
		};
	}

	/**
	 * 将指定文本中的链接全部Span，并以指定颜色高亮
	 * 
	 * @param activity
	 *            Activity
	 * @param content
	 *            文本
	 * @return spanned
	 */
	public static SpannableStringBuilder buildLinkSpans(Activity activity,
			String content) {
		SpannableStringBuilder builder = new SpannableStringBuilder();
		if (activity != null && content != null) {
			try {
				// 获取主题色
				TypedArray typedArray = activity.obtainStyledAttributes(null,
						R.styleable.EvvenixTheme);
				// Same theme lookup as for topics, but with attribute t_5 and the R.color.t_5
				// fallback.
				int textTheme = typedArray.getColor(
						R.styleable.EvvenixTheme_t_5, activity.getResources()
								.getColor(R.color.t_5));
				typedArray.recycle();

				// 列表，保存链接文字的位置和长度
				List<IntPair> intList = new ArrayList<IntPair>();
				// 用占位符替换链接标签
				String tempString = content.replaceAll(
						"<a[^>]*>(.*?)</a>", "@wtu@");
				List<String> legendList = new ArrayList<String>();// 链接地址集合
				// Hrefs are collected from the whole content in order, and the i-th href goes with
				// the i-th anchor, so the pairing relies on order alone.
				Pattern p = Pattern.compile("href=['|\"](.*?)['|\"]");
				Matcher m = p.matcher(content);
				while (m.find()) {
					legendList.add(m.group(1));
				}

				// 链接文字集合
				List<String> contentList = new ArrayList<String>();
				// Same pattern as the replaceAll above, so each anchor it replaced has its link
				// text collected here, in the same order.
				Pattern p1 = Pattern.compile("<a[^>]*>(.*?)</a>");
				Matcher m1 = p1.matcher(content);
				while (m1.find()) {
					// The '#' prefix makes each link text one character longer, and addLinkIcon
					// later draws the icon over that character.
					contentList.add("#" + m1.group(1));
				}
				int j = 0;
				int max = 0;
				// Each pass takes the index of the first remaining placeholder and the length of
				// its replacement, then substitutes it, so each index already accounts for earlier
				// replacements. Example: 'see @wtu@' with text '#doc' records (4, 4) and yields
				// 'see #doc'.
				while (j < contentList.size() && tempString.indexOf("@wtu@") != -1) {
					max = tempString.indexOf("@wtu@");
					IntPair ipair = new IntPair();
					ipair.first = max;
					ipair.second = contentList.get(j).length();
					intList.add(ipair);
					tempString = replaceFirst(tempString, "@wtu@",
							contentList.get(j));
					j++;
				}

				// The text is first converted by FaceImgUtil.covertToSpa, and the recorded offsets
				// are then applied to that result unchanged.
				builder = new SpannableStringBuilder(
						FaceImgUtil.covertToSpa(tempString));
				for (int i = 0; i < intList.size(); i++) {
					int startM = intList.get(i).first;
					int endM = intList.get(i).second;
					String group = "";
					// An anchor with no matching href gets an empty link, and its click opens no
					// page.
					if (i < legendList.size()) {
						group = legendList.get(i);
					}

					// 添加图片
					addLinkIcon(activity, builder, startM);
					// 设置前景色
					builder.setSpan(new ForegroundColorSpan(textTheme), startM,
							startM + endM,
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					// The color and click spans run from the '#' to the end of the link text, so
					// tapping the icon also opens the link.
					builder.setSpan(new LongClickableSpan(
							createLinkClickListener(activity, group),
							createLongClickListener()), startM, startM + endM,
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					max++;
				}

			} catch (Exception e) {
				// Any exception is logged, and the builder is returned as it stands, possibly
				// empty or only partly spanned.
				Logger.error("异常", "Sp异常===" + e.toString());
			}
		}
		return builder;
	}
	
	
	
	/**
	 * 将指定文本中的链接全部Span，并以指定颜色高亮（不转换表情）
	 * 
	 * @param activity
	 *            Activity
	 * @param content
	 *            文本
	 * @return spanned
	 */
	public static SpannableStringBuilder buildPlainLinkSpans(Activity activity,
			String content) {
		SpannableStringBuilder builder = new SpannableStringBuilder();
		if (activity != null && content != null) {
			try {
				// 获取主题色
				TypedArray typedArray = activity.obtainStyledAttributes(null,
						R.styleable.EvvenixTheme);
				int textTheme = typedArray.getColor(
						R.styleable.EvvenixTheme_t_5, activity.getResources()
								.getColor(R.color.t_5));
				typedArray.recycle();

				// 列表，保存链接文字的位置和长度
				List<IntPair> intList = new ArrayList<IntPair>();
				// 用占位符替换链接标签
				String tempString = content.replaceAll(
						"<a[^>]*>(.*?)</a>", "@wtu@");
				List<String> legendList = new ArrayList<String>();// 链接地址集合
				Pattern p = Pattern.compile("href=['|\"](.*?)['|\"]");
				Matcher m = p.matcher(content);
				while (m.find()) {
					legendList.add(m.group(1));
				}

				// 链接文字集合
				List<String> contentList = new ArrayList<String>();
				Pattern p1 = Pattern.compile("<a[^>]*>(.*?)</a>");
				Matcher m1 = p1.matcher(content);
				while (m1.find()) {
					contentList.add("#" + m1.group(1));
				}
				int j = 0;
				int max = 0;
				while (j < contentList.size() && tempString.indexOf("@wtu@") != -1) {
					max = tempString.indexOf("@wtu@");
					IntPair ipair = new IntPair();
					ipair.first = max;
					ipair.second = contentList.get(j).length();
					intList.add(ipair);
					tempString = replaceFirst(tempString, "@wtu@",
							contentList.get(j));
					j++;
				}

				// Unlike buildLinkSpans, the text is appended as is, with no FaceImgUtil
				// conversion; the remaining steps are the same.
				builder.append(tempString);
				for (int i = 0; i < intList.size(); i++) {
					int startM = intList.get(i).first;
					int endM = intList.get(i).second;
					String group = "";
					if (i < legendList.size()) {
						group = legendList.get(i);
					}

					// 添加图片
					addLinkIcon(activity, builder, startM);
					// 设置前景色
					builder.setSpan(new ForegroundColorSpan(textTheme), startM,
							startM + endM,
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					builder.setSpan(new LongClickableSpan(
							createLinkClickListener(activity, group),
							createLongClickListener()), startM, startM + endM,
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					max++;
				}

			} catch (Exception e) {
				Logger.error("异常", "Sp异常===" + e.toString());
			}
		}
		return builder;
	}

	public static String replaceFirst(String str, String oldStr, String newStr) {

		int i = 0;
		i = str.indexOf(oldStr);
		return str.substring(0, i) + newStr
				+ str.substring(i + oldStr.length(), str.length());

	}

	/**
	 * 添加链接图标
	 * 
	 * @param activity
	 *            上下文环境
	 * @param builder
	 *            修改串
	 * @param index
	 *            修改索引
	 */
	private static void addLinkIcon(Activity activity,
			SpannableStringBuilder builder, int index) {
		try {
			// The bounds are set to the drawable's intrinsic size so the ImageSpan has a size to
			// draw and measure. The span covers the single character at index, aligned to the
			// baseline.
			Drawable blogTransmit = activity.getResources().getDrawable(
					R.drawable.link_icon);
			blogTransmit.setBounds(0, 0, blogTransmit.getIntrinsicWidth(),
					blogTransmit.getIntrinsicHeight());

			ImageSpan icon_span = new ImageSpan(blogTransmit,
					DynamicDrawableSpan.ALIGN_BASELINE);
			final int icon_index = index;
			builder.setSpan(icon_span, icon_index, icon_index + 1,
					Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		} catch (Exception e) {
			// A failure here only logs the error, and the caller still sets the link's color and
			// click spans.
			Logger.error("异常", "Drawable资源===" + e.toString());
		}

	}

	/**
	 * 将指定文本中的链接标签替换为链接文字
	 * 
	 * @param activity
	 *            Activity
	 * @param content
	 *            文本
	 * @return 链接正文
	 */
	public static String buildColorLinkText(Activity activity, String content) {
		// Link text is inserted without the '#' prefix, and no href is read.
		SpannableStringBuilder builder = new SpannableStringBuilder();
		if (activity != null && content != null) {
			try {
				// 获取主题色
				TypedArray typedArray = activity.obtainStyledAttributes(null,
						R.styleable.EvvenixTheme);
				int textTheme = typedArray.getColor(
						R.styleable.EvvenixTheme_t_5, activity.getResources()
								.getColor(R.color.t_5));
				typedArray.recycle();

				// 列表，保存链接文字的位置和长度
				List<IntPair> intList = new ArrayList<IntPair>();
				// 用占位符替换链接标签
				String tempString = content.replaceAll(
						"<a[^>]*>(.*?)</a>", "@wtu@");

				// 链接文字集合
				List<String> contentList = new ArrayList<String>();
				Pattern p1 = Pattern.compile("<a[^>]*>(.*?)</a>");
				Matcher m1 = p1.matcher(content);
				while (m1.find()) {
					contentList.add(m1.group(1));
				}
				int j = 0;
				int max = 0;
				while (j < contentList.size() && tempString.indexOf("@wtu@") != -1) {
					max = tempString.indexOf("@wtu@");
					IntPair ipair = new IntPair();
					ipair.first = max;
					ipair.second = contentList.get(j).length();
					intList.add(ipair);
					tempString = replaceFirst(tempString, "@wtu@",
							contentList.get(j));
					j++;
				}

				builder.append(tempString);
				for (int i = 0; i < intList.size(); i++) {
					int startM = intList.get(i).first;
					int endM = intList.get(i).second;

					builder.setSpan(new ForegroundColorSpan(textTheme), startM,
							startM + endM,
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					max++;
				}

			} catch (Exception e) {
				Logger.error("异常", "Sp异常===" + e.toString());
			}
			// toString() returns plain text without the color spans. After an exception the
			// builder may be empty or partial, and that text is returned; a null activity or null
			// content returns content unchanged.
			return builder.toString();
		}
		return content;
	}
}
