/*
 * Checks and formats account text: phone numbers, the password digest and nicknames. isPhoneNumber
 * is the shared phone test; getPhoneNumber applies it first to the logged-in user's stored phone
 * and then to the device line number. filterInput strips a nickname down to allowed characters,
 * while checkUsername only checks emptiness and length on an EditText and shows the reason there.
 */
package com.evvenix.support.component.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.EditText;

import com.evvenix.base.AppContext;
import com.evvenix.base.UserManager;

import java.security.MessageDigest;
import java.util.regex.Pattern;

/**
 * 账号相关的文字处理：手机号、密码、昵称。
 */
public class StringUtil {

    /**
     * Exactly eleven digits with a leading 1; callers trim first, so surrounding spaces pass but
     * inner spaces or a country prefix do not.
     */
    private static final Pattern PHONE_PATTERN = Pattern.compile("^1\\d{10}$");

    /**
     * 昵称允许的字符：汉字、字母、数字、下划线和减号。
     */
    private static final Pattern NICKNAME_FILTER = Pattern.compile("[^\\u4e00-\\u9fa5a-zA-Z0-9_\\-]");

    /**
     * Lengths are counted in Java chars after trimming, so a nickname of two Chinese characters
     * meets the minimum.
     */
    private static final int NICKNAME_MIN_LENGTH = 2;
    private static final int NICKNAME_MAX_LENGTH = 16;

    public static boolean isEmpty(String text) {
        // Whitespace-only text also counts as empty, which TextUtils.isEmpty would not do.
        return text == null || text.trim().length() == 0;
    }

    /**
     * 是否为 11 位大陆手机号（以 1 开头）。
     */
    public static boolean isPhoneNumber(String phone) {
        return phone != null && PHONE_PATTERN.matcher(phone.trim()).matches();
    }

    /**
     * 手机号中间四位显示为 *，如 138****1234；不是 11 位时原样返回。
     */
    public static String formatPhone(String phone) {
        // The length is checked without trimming, so a number with spaces around it comes back
        // unmasked.
        if (phone == null || phone.length() != 11) {
            return phone;
        }
        // For example "12345678901" gives "123****8901": the first three characters, four stars,
        // then the last four from index 7.
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }

    /**
     * 用来预先填写的手机号：已登录用户绑定的手机号，没有时取本机号码（需要权限），都没有时为空串。
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getPhoneNumber(Context context) {
        UserManager userManager = AppContext.getInstance().getUserManager();
        // The stored phone wins only if it passes the eleven-digit test; otherwise the device
        // number is tried.
        if (userManager != null && userManager.getMasterUser() != null
                && isPhoneNumber(userManager.getMasterUser().getPhone())) {
            return userManager.getMasterUser().getPhone();
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                String number = tm.getLine1Number();
                if (number != null) {
                    // For example "+86 12345678901" becomes the eleven digits that isPhoneNumber
                    // accepts.
                    number = number.replace("+86", "").replace(" ", "");
                    if (isPhoneNumber(number)) {
                        return number;
                    }
                }
            }
        } catch (Exception e) {
            // no permission or no telephony
        }
        // Reached when the user has no usable phone, the device reports none, or the lookup threw.
        return "";
    }

    /**
     * 密码发送前的加密：UTF-8 字节的 MD5，32 位小写十六进制。
     */
    public static String encryptPassword(String password) {
        if (password == null) {
            return "";
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(password.getBytes("UTF-8"));
            StringBuilder builder = new StringBuilder();
            for (byte b : bytes) {
                // b & 0xff turns the signed byte into 0 to 255 so %02x always writes two hex
                // digits, e.g. -1 becomes "ff"; sixteen digest bytes give thirty-two characters.
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (Exception e) {
            return password;
        }
    }

    /**
     * 去掉昵称里不允许的字符（空格、标点、表情等）。
     */
    public static String filterInput(String content) {
        if (content == null) {
            return "";
        }
        // Every char outside the allowed class is removed, e.g. "a b!c" becomes "abc"; both halves
        // of an emoji's surrogate pair fall outside, so emoji vanish.
        return NICKNAME_FILTER.matcher(content).replaceAll("");
    }

    /**
     * 检查输入框里的昵称：不能为空，长度 2 到 16 个字符；不合格时在输入框上显示原因。
     */
    public static boolean checkUsername(EditText editText) {
        String name = editText.getText() == null ? "" : editText.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            editText.setError("昵称不能为空");
            editText.requestFocus();
            return false;
        }
        // A trimmed name of one char or of seventeen or more fails here, and focus moves to the
        // field.
        if (name.length() < NICKNAME_MIN_LENGTH || name.length() > NICKNAME_MAX_LENGTH) {
            editText.setError("昵称长度为" + NICKNAME_MIN_LENGTH + "到" + NICKNAME_MAX_LENGTH + "个字符");
            editText.requestFocus();
            return false;
        }
        return true;
    }
}
