/*
 * Turns post or comment text into a Spannable and sets it on a TextView; build one instance per
 * view, then call loadText. Plain content goes through toText, which parses HTML only when markup
 * is found, and then gets topic and emoji spans. A CommentBean line comes from
 * SecondCommentHelper, or from a plain "name：text" fallback, and gets emoji spans only. Spans
 * cover existing characters, so the text length and the indices already found do not shift while
 * spans are added. covertToSpa does the emoji step alone, with no view.
 */
package com.evvenix.module.sns.topic.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.evvenix.module.sns.R;
import com.evvenix.module.sns.tim.message.EmojiManager;
import com.evvenix.module.sns.topic.SecondCommentHelper;
import com.evvenix.module.sns.topic.bean.CommentBean;
import com.evvenix.module.sns.topic.bean.FeedsBean;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 把帖子或评论的文字填进 TextView: HTML 内容先转成文字(保留链接),
 * 表情码如 [微笑] 换成表情图片(与文字同高), 帖子关联的话题 #标题# 用链接色高亮.
 */
public class FaceImgUtil {

    /**
     * Matches one bracketed run with no inner brackets, such as "[微笑]"; in "[[微笑]]" only the inner
     * "[微笑]" matches, and whether it becomes an image depends on emojiMap.
     */
    private static final Pattern EMOJI_PATTERN = Pattern.compile("\\[[^\\[\\]]+\\]");
    /**
     * The markup test looks for a tag that opens with a letter or '/', a named entity like "&amp;"
     * or a numeric one like "&#39;"; text such as "a < b" or "1<2" does not match and stays plain.
     */
    private static final Pattern HTML_PATTERN = Pattern.compile("<[a-zA-Z/][^>]*>|&[a-zA-Z]+;|&#[0-9]+;");

    private Context context;
    private TextView textView;
    private String content;
    private List<FeedsBean.TopicRelationBean> topicRelations;
    private CommentBean comment;
    private boolean showDate;

    public FaceImgUtil(Context context, TextView textView, String content) {
        this(context, textView, content, null);
    }

    public FaceImgUtil(Context context, TextView textView, String content, List<FeedsBean.TopicRelationBean> topicRelations) {
        this.context = context;
        this.textView = textView;
        this.content = content;
        this.topicRelations = topicRelations;
    }

    /**
     * 二级评论：一行显示 "用户 (楼主) 回复 用户 (楼主)：内容 (时间)"，用户名可点击，表情换成图片。
     *
     * @param showDate 是否在末尾显示发表时间
     */
    public FaceImgUtil(Context context, TextView textView, CommentBean comment, boolean showDate) {
        // A null comment gives null content, so loadText takes the empty-content path and sets
        // empty text.
        this(context, textView, comment != null ? comment.getContent() : null, null);
        this.comment = comment;
        this.showDate = showDate;
    }

    /**
     * 生成带表情和话题高亮的文字并设给 TextView
     */
    public void loadText() {
        if (textView == null) {
            return;
        }
        if (comment != null) {
            SpannableStringBuilder line;
            // The helper needs an Activity; any other context gets the plain "name：content" line,
            // with the content trimmed and no clickable names.
            if (context instanceof Activity) {
                line = SecondCommentHelper.buildCommentSpannable((Activity) context, comment, 0, 0, null, showDate);
            } else {
                line = new SpannableStringBuilder(comment.getUser_name() + "：" + (content == null ? "" : content.trim()));
            }
            setEmojiSpans(line);
            textView.setText(line, TextView.BufferType.SPANNABLE);
            return;
        }
        if (TextUtils.isEmpty(content)) {
            textView.setText("");
            return;
        }
        SpannableStringBuilder builder = toText(content);
        setTopicSpans(builder);
        setEmojiSpans(builder);
        textView.setText(builder, TextView.BufferType.SPANNABLE);
    }

    /**
     * HTML 内容按 HTML 解析(换行先转成 <br>), 纯文字原样保留
     */
    private SpannableStringBuilder toText(String text) {
        if (HTML_PATTERN.matcher(text).find()) {
            // Html.fromHtml folds line breaks into spaces, so they become <br> first; "\r\n" is
            // replaced before "\n" so that a Windows line break yields one <br> and no stray
            // carriage return.
            Spanned spanned = Html.fromHtml(text.replace("\r\n", "<br>").replace("\n", "<br>"));
            return new SpannableStringBuilder(spanned);
        }
        return new SpannableStringBuilder(text);
    }

    /**
     * 关联话题的 #标题# 在文中每次出现都用链接色标出
     */
    private void setTopicSpans(SpannableStringBuilder builder) {
        if (topicRelations == null || topicRelations.isEmpty()) {
            return;
        }
        // 链接色(主题里没有时用主题强调色 t_7)
        ColorStateList linkColors = textView.getLinkTextColors();
        int color = linkColors != null ? linkColors.getDefaultColor() : context.getResources().getColor(R.color.t_7);
        String text = builder.toString();
        for (FeedsBean.TopicRelationBean relation : topicRelations) {
            if (relation == null || TextUtils.isEmpty(relation.getTitle())) {
                continue;
            }
            String title = relation.getTitle();
            // A title without a leading '#' is wrapped, so "LPL" is searched as "#LPL#"; a title
            // that already starts with '#' is searched as given.
            String tag = title.startsWith("#") ? title : "#" + title + "#";
            int from = text.indexOf(tag);
            while (from >= 0) {
                builder.setSpan(new ForegroundColorSpan(color), from, from + tag.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The search resumes after each match, so every occurrence is coloured once and
                // overlapping copies are not; in "#a#a#" the tag "#a#" colours only 0–3.
                from = text.indexOf(tag, from + tag.length());
            }
        }
    }

    /**
     * 文字里已知的表情码换成表情图片(图片盖在表情码上, 文字长度不变)
     */
    public static SpannableStringBuilder covertToSpa(String text) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        // Uses the application context from AppContext; if it is null the loop never runs and the
        // text comes back without images.
        Context context = com.evvenix.base.AppContext.getInstance().getContext();
        EmojiManager emojiManager = EmojiManager.getInstance();
        if (emojiManager.emojiMap.isEmpty()) {
            emojiManager.buildPages();
        }
        Matcher matcher = EMOJI_PATTERN.matcher(text);
        while (context != null && matcher.find()) {
            Integer resId = emojiManager.emojiMap.get(matcher.group());
            // 0 is never a valid resource id, so a 0 entry is skipped the same way as a missing
            // one.
            if (resId != null && resId != 0) {
                // This ImageSpan draws the drawable at its intrinsic size, whereas setEmojiSpans
                // scales images to the text.
                builder.setSpan(new ImageSpan(context, resId, ImageSpan.ALIGN_BOTTOM), matcher.start(), matcher.end(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return builder;
    }

    /**
     * 已知的表情码换成图片, 未知的方括号文字不变
     */
    private void setEmojiSpans(SpannableStringBuilder builder) {
        EmojiManager emojiManager = EmojiManager.getInstance();
        if (emojiManager.emojiMap.isEmpty()) {
            emojiManager.buildPages();
        }
        // Images are square at 1.2 times the text size in pixels: 40px text gives 48×48, and the
        // int cast truncates, so 14.5px gives 17.
        int size = (int) (textView.getTextSize() * 1.2f);
        Matcher matcher = EMOJI_PATTERN.matcher(builder.toString());
        while (matcher.find()) {
            Integer resId = emojiManager.emojiMap.get(matcher.group());
            if (resId == null || resId == 0) {
                continue;
            }
            Drawable drawable = context.getResources().getDrawable(resId);
            if (drawable == null) {
                continue;
            }
            drawable.setBounds(0, 0, size, size);
            builder.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), matcher.start(), matcher.end(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
