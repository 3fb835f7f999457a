package com.evvenix.support.component.html;

/**
 * Text helpers of the html component.
 */
public class TextUtil {

    /**
     * True for null and for text of length 0.
     */
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }
}
