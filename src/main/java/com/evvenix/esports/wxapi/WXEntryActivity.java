/*
 * Handles requests that WeChat routes to this app through ShareSDK's WechatHandlerActivity. An
 * app-message request opens the app at its launcher entry, and a show-message request carrying a
 * WXAppExtendObject shows its extInfo text as a short toast.
 */
package com.evvenix.esports.wxapi;

import android.content.Intent;
import android.widget.Toast;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

import com.evvenix.support.component.util.ActivityLauncher;

public class WXEntryActivity extends WechatHandlerActivity {

    /**
     * 处理微信发出的向第三方应用请求app message
     * <p>
     * 启动本应用的启动页
     */
    @Override
    public void onGetMessageFromWXReq(WXMediaMessage msg) {
        // getLaunchIntentForPackage returns null when the package has no launcher activity, and
        // that null is passed on unchanged.
        Intent iLaunchMyself = getPackageManager().getLaunchIntentForPackage(getPackageName());
        ActivityLauncher.startActivity(this, iLaunchMyself);
    }

    /**
     * 处理微信向第三方应用发起的消息
     * <p>
     * 将应用的自定义信息以Toast展示出来
     */
    @Override
    public void onShowMessageFromWXReq(WXMediaMessage msg) {
        // Messages with no media object, or with any other media type, are ignored silently.
        if (msg != null && msg.mediaObject != null
                && (msg.mediaObject instanceof WXAppExtendObject)) {
            WXAppExtendObject obj = (WXAppExtendObject) msg.mediaObject;
            Toast.makeText(this, obj.extInfo, Toast.LENGTH_SHORT).show();
        }
    }

}
