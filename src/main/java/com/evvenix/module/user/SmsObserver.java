package com.evvenix.module.user;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Watches the SMS inbox while a verification code is awaited. When a new message holds a code (4
 * to 6 digits), the code is sent to the handler as a message with what = {@link #MSG_CODE} and
 * obj = the code. Reading the inbox needs the READ_SMS permission; without it nothing is sent.
 */
public class SmsObserver extends ContentObserver {

    public static final Uri CONTENT_URI = Uri.parse("content://sms/");

    private static final Uri INBOX_URI = Uri.parse("content://sms/inbox");

    public static final int MSG_CODE = 1;

    private static final Pattern CODE_PATTERN = Pattern.compile("(?<!\\d)(\\d{4,6})(?!\\d)");

    private final Context context;
    private final Handler handler;
    private String lastCode;

    public SmsObserver(Context context, Handler handler) {
        super(handler);
        this.context = context;
        this.handler = handler;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        String code = readLatestCode();
        if (code != null && !code.equals(lastCode)) {
            lastCode = code;
            Message message = handler.obtainMessage(MSG_CODE, code);
            handler.sendMessage(message);
        }
    }

    private String readLatestCode() {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(INBOX_URI, new String[]{"body"}, null, null, "date desc");
            if (cursor != null && cursor.moveToFirst()) {
                String body = cursor.getString(0);
                if (body != null) {
                    Matcher matcher = CODE_PATTERN.matcher(body);
                    if (matcher.find()) {
                        return matcher.group(1);
                    }
                }
            }
        } catch (Exception e) {
            // no permission to read messages
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
