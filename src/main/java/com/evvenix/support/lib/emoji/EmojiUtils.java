/*
 * Finds bracketed codes in text with a single regex and looks each one up in the code-to-drawable
 * map kept by EmojiManager, which is built on first use. countEmojis only counts the known
 * matches. parseEmoji keeps the original characters and covers each known code's range with an
 * ImageSpan. getEmojiSpan does the same for one code with a caller-supplied bitmap. Both span
 * methods size the image as a square converted from dp with the display density.
 */
package com.evvenix.support.lib.emoji;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import com.evvenix.module.sns.tim.message.EmojiManager;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情文字的工具类：表情在文字中写作 [微笑] 这样的方括号代码。
 * <p>
 * The known codes and their images are those of {@link EmojiManager}. Codes are shown as image
 * spans 20dp high; bracketed text that is no known code stays as text.
 */
public class EmojiUtils {

    /**
     * A bracketed run without brackets inside, e.g. [微笑].
     */
    private static final Pattern EMOJI_PATTERN = Pattern.compile("\\[[^\\[\\]]+\\]");

    /**
     * Used for both the width and the height of every emoji image; dp() converts it to pixels.
     */
    private static final int EMOJI_SIZE_DP = 20;

    private static EmojiUtils instance;

    private EmojiUtils() {
    }

    /**
     * Lazily creates one shared instance; synchronized so two threads calling it first still get
     * the same object. The instance holds no state of its own.
     */
    public static synchronized EmojiUtils getInstance() {
        if (instance == null) {
            instance = new EmojiUtils();
        }
        return instance;
    }

    /**
     * Returns EmojiManager's own map rather than a copy, calling buildPages first when the map is
     * empty, so the first lookup from any method pays the build cost.
     */
    private static Map<String, Integer> emojiMap() {
        EmojiManager manager = EmojiManager.getInstance();
        if (manager.emojiMap.isEmpty()) {
            manager.buildPages();
        }
        return manager.emojiMap;
    }

    /**
     * 文字中已知表情代码的个数
     */
    public static int countEmojis(String text) {
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        Map<String, Integer> map = emojiMap();
        int count = 0;
        // The pattern forbids brackets inside, so in "[[微笑]" the match at index 0 fails on the
        // second '[' and the match found is "[微笑]" starting at index 1.
        Matcher matcher = EMOJI_PATTERN.matcher(text);
        while (matcher.find()) {
            if (map.containsKey(matcher.group())) {
                count++;
            }
        }
        return count;
    }

    /**
     * 把文字中的表情代码替换为表情图片；null 视为空文字
     */
    public SpannableStringBuilder parseEmoji(Context context, String text) {
        // The builder wraps the same text the matcher scans, so matcher offsets are valid span
        // offsets; null text gives an empty builder.
        SpannableStringBuilder builder = new SpannableStringBuilder(text == null ? "" : text);
        if (TextUtils.isEmpty(text)) {
            return builder;
        }
        Map<String, Integer> map = emojiMap();
        int size = dp(context, EMOJI_SIZE_DP);
        Matcher matcher = EMOJI_PATTERN.matcher(text);
        while (matcher.find()) {
            Integer resId = map.get(matcher.group());
            // Unknown codes are skipped and stay plain text; 0 is never a valid resource id, so it
            // is skipped as well.
            if (resId == null || resId == 0) {
                continue;
            }
            Drawable drawable = context.getResources().getDrawable(resId);
            // ImageSpan draws the drawable at its bounds, so without setBounds the image would
            // have zero size; SPAN_EXCLUSIVE_EXCLUSIVE keeps text typed at either edge out of the
            // span.
            drawable.setBounds(0, 0, size, size);
            builder.setSpan(new ImageSpan(drawable), matcher.start(), matcher.end(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    /**
     * 一个表情代码及其图片，用于插入输入框
     */
    public SpannableString getEmojiSpan(Context context, Bitmap bitmap, String key) {
        // The key text is always returned; the image is attached only when both the bitmap and the
        // key are present.
        SpannableString span = new SpannableString(key);
        if (bitmap == null || TextUtils.isEmpty(key)) {
            return span;
        }
        int size = dp(context, EMOJI_SIZE_DP);
        Drawable drawable = new BitmapDrawable(context.getResources(), bitmap);
        drawable.setBounds(0, 0, size, size);
        span.setSpan(new ImageSpan(drawable), 0, key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    private static int dp(Context context, float value) {
        // Adding 0.5 before truncation rounds to the nearest pixel: 20dp at density 1.5 gives 30,
        // and at 2.75 gives 55.5, truncated to 55.
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
