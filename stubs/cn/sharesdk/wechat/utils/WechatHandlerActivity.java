/*
 * Stand-in for ShareSDK's WeChat callback screen (cn.sharesdk.wechat.utils.WechatHandlerActivity),
 * the base of the app's wxapi.WXEntryActivity, which the WeChat app starts. The WeChat app can't be
 * had here; its requests arrive as they do from it: an intent to the entry screen whose extras
 * hold the command ("_wxapi_command_type": COMMAND_GETMESSAGE_FROM_WX when WeChat asks the app for
 * a message, COMMAND_SHOWMESSAGE_FROM_WX when it hands the app a message to show) and the message
 * in WeChat's bundle form (WXMediaMessage.toBundle). The screen hands the message to the matching
 * method and closes, as ShareSDK's does.
 */
package cn.sharesdk.wechat.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class WechatHandlerActivity extends Activity {

    public static final String KEY_COMMAND_TYPE = "_wxapi_command_type";
    public static final int COMMAND_GETMESSAGE_FROM_WX = 3;
    public static final int COMMAND_SHOWMESSAGE_FROM_WX = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handle(getIntent());
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handle(intent);
        finish();
    }

    private void handle(Intent intent) {
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras == null) {
            return;
        }
        switch (extras.getInt(KEY_COMMAND_TYPE)) {
            case COMMAND_GETMESSAGE_FROM_WX:
                onGetMessageFromWXReq(WXMediaMessage.fromBundle(extras));
                break;
            case COMMAND_SHOWMESSAGE_FROM_WX:
                onShowMessageFromWXReq(WXMediaMessage.fromBundle(extras));
                break;
            default:
                break;
        }
    }

    /** WeChat asks the app for a message to send. */
    public void onGetMessageFromWXReq(WXMediaMessage msg) {
    }

    /** WeChat hands the app a message to show. */
    public void onShowMessageFromWXReq(WXMediaMessage msg) {
    }
}
