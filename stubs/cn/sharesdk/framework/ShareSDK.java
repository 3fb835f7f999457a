/*
 * Stand-in for ShareSDK's entry point (cn.sharesdk.framework.ShareSDK): hands out the sign-in
 * platforms by name ("QQ", "Wechat", "SinaWeibo").
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    public static Platform getPlatform(Context context, String name) {
        return new Platform(context, name);
    }
}
