/*
 * Maps bracketed text codes to drawable resources, groups the codes into keyboard pages, and turns
 * codes found in text into inline images. buildPages fills emojiMap, so it must run before
 * toEmojiSpan or parseEmoji, which both look codes up there and find nothing in an empty map.
 * getInstance creates one shared instance on its first call. Codes go onto pages in HashMap
 * iteration order, not in the order they are put.
 */
package com.evvenix.module.sns.tim.message;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;

import com.evvenix.module.sns.R;
import com.evvenix.support.component.util.DensityUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmojiManager {
    /**
     * Code such as "[微笑]" to drawable resource id; it is public and shared by everyone holding the
     * instance.
     */
    public HashMap<String, Integer> emojiMap = new HashMap<String, Integer>();

    /**
     * Each inner list is one keyboard page: codes, then empty strings as padding, then DELETE_KEY.
     */
    public List<List<String>> pages = new ArrayList<>();

    public static final String DELETE_KEY = "EMOJI_DELETE_NAME";

    /**
     * Number of codes on a full page, not counting the delete key.
     */
    private int pageSize = 20;

    private static EmojiManager instance;

    private EmojiManager() {

    }

    public static EmojiManager getInstance() {
        if (instance == null) {
            instance = new EmojiManager();
        }
        return instance;
    }

    /**
     * Calling this again puts the same keys, so the map keeps its size, and pages is cleared
     * first, so the pages are rebuilt rather than added twice.
     */
    public void buildPages() {
        emojiMap.put("[尴尬]", R.drawable.emoji01);
        emojiMap.put("[可爱]", R.drawable.emoji02);
        emojiMap.put("[生气]", R.drawable.emoji03);
        emojiMap.put("[害羞]", R.drawable.emoji04);
        emojiMap.put("[忧郁]", R.drawable.emoji05);
        emojiMap.put("[坏笑]", R.drawable.emoji06);
        emojiMap.put("[哭]", R.drawable.emoji07);
        emojiMap.put("[汗]", R.drawable.emoji08);
        emojiMap.put("[难过]", R.drawable.emoji09);
        emojiMap.put("[惊讶]", R.drawable.emoji10);
        emojiMap.put("[高兴]", R.drawable.emoji11);
        emojiMap.put("[招呼]", R.drawable.emoji12);
        emojiMap.put("[心动]", R.drawable.emoji13);
        emojiMap.put("[装酷]", R.drawable.emoji14);
        emojiMap.put("[飞吻]", R.drawable.emoji15);
        emojiMap.put("[惊恐]", R.drawable.emoji16);
        emojiMap.put("[大笑]", R.drawable.emoji17);
        emojiMap.put("[无语]", R.drawable.emoji18);
        emojiMap.put("[存钱]", R.drawable.emoji19);
        emojiMap.put("[恶魔]", R.drawable.emoji20);
        emojiMap.put("[书呆子]", R.drawable.emoji21);
        emojiMap.put("[喷嚏]", R.drawable.emoji22);
        emojiMap.put("[海盗]", R.drawable.emoji23);
        emojiMap.put("[嘲笑]", R.drawable.emoji24);
        emojiMap.put("[生病]", R.drawable.emoji25);
        emojiMap.put("[微笑]", R.drawable.emoji26);
        emojiMap.put("[调皮]", R.drawable.emoji27);
        emojiMap.put("[踩]", R.drawable.emoji28);
        emojiMap.put("[顶]", R.drawable.emoji29);
        emojiMap.put("[撇嘴]", R.drawable.emoji30);
        emojiMap.put("[愤怒]", R.drawable.emoji31);
        emojiMap.put("[眨眼]", R.drawable.emoji32);
        emojiMap.put("[开心]", R.drawable.emoji33);

        pages.clear();
        // The division is integer division: with 33 codes, 33/20 is 1, 1 + 0.1 is 1.1, and the
        // ceiling gives 2 pages.
        int totalPage = (int)Math.ceil(emojiMap.size()/pageSize + 0.1f);
        for (int i = 0; i < totalPage; i++) {
            // Page 0 covers entries 0 to 19; page 1 starts at 20 and its end of 40 is clamped to
            // 33.
            int from = i*pageSize;
            int to = from + pageSize;
            if (to > emojiMap.size()) {
                to = emojiMap.size();
            }
            List<String> page = new ArrayList<String>();
            int index = 0;
            // Each page walks the map from its first entry, skips the first from entries and stops
            // after entry to - 1, which relies on iteration order staying the same while the map
            // is unchanged.
            for(Map.Entry<String,Integer> entry : emojiMap.entrySet()){
                if (index < from) {
                    index++;
                    continue;
                }
                page.add(entry.getKey());
                if (index == (to - 1)) {
                    break;
                }
                index++;
            }
            // Pads a short page so its length is a multiple of 7. With 13 codes, 13 % 7 is 6 and
            // count is 1, so no blanks are added and the delete key makes 14 entries.
            if (page.size() < pageSize) {
                int count = 7 - page.size()%7;
                for (int j = 1; j < count; j++) {
                    page.add(new String());
                }
                page.add(DELETE_KEY);
            }
            // A full page of 20 codes gets the delete key as its 21st entry, which is three rows
            // of 7.
            if (page.size() == pageSize) {
                page.add(DELETE_KEY);
            }
            pages.add(page);
        }
    }

    /**
     * Returns null for null or empty input. Any other code must be a key in emojiMap, because
     * unboxing a missing key throws NullPointerException. The image is a square 20 dp wide and
     * covers the whole code.
     */
    public SpannableString toEmojiSpan(Context context, String emoji) {
        if (TextUtils.isEmpty(emoji)) {
            return null;
        }
        int resource = emojiMap.get(emoji);
        Drawable drawable = context.getResources().getDrawable(resource);
        int len = DensityUtils.dip2px(context, 20);
        drawable.setBounds(0, 0, len, len);
        ImageSpan span = new ImageSpan(drawable);
        SpannableString str = new SpannableString(emoji);
        str.setSpan(span, 0, emoji.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return str;
    }

    /**
     * Each call sets a span on at most one code: the first known code that starts at or after
     * start. It then recurses from that code's end and breaks. Every call scans from the string's
     * beginning and skips matches before start, and codes not in the map are left as text. Example
     * "[微笑]a[哭]": the first call spans 0 to 4 and recurses from 4. The second call skips the match
     * at 0 and spans 5 to 8. Because 8 equals the length, the recursion stops.
     */
    private void replaceEmoji(Context context, SpannableString spannableString, Pattern patten, int start) throws Exception{
        Matcher matcher = patten.matcher(spannableString);
        while (matcher.find()) {
            String key = matcher.group();
            if(matcher.start() < start){
                continue;
            }
            Integer imgRes = emojiMap.get(key);
            if(imgRes == null || imgRes == 0){
                continue;
            }

            // This span uses the drawable at its own size, unlike the fixed 20 dp in toEmojiSpan.
            ImageSpan span = new ImageSpan(context, imgRes);
            int startPos = matcher.start();
            int endPos = startPos + key.length();
            spannableString.setSpan(span, startPos, endPos, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            if(endPos < spannableString.length()){
                // 如果整个字符串还未验证完，则继续。。。
                replaceEmoji(context, spannableString, patten, endPos);
            }

            break;
        }
    }

    public SpannableString parseEmoji(Context context, String content) {
        SpannableString spannableString = new SpannableString(content);
        // Matches any bracketed run that has no bracket inside, for example [微笑]. Only
        // codes found in the map become images.
        String regex = "\\[[^\\[\\]]+\\]";
        Pattern sinaPatten = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);


        // If an exception is thrown, it is logged and the string is returned with whatever spans
        // were already set.
        try {
            replaceEmoji(context, spannableString, sinaPatten, 0);

        } catch (Exception e) {
            Log.e("dealExpression", e.getMessage());
        }
        return spannableString;
    }
}
