/*
 * Stand-in for ShareSDK's WeChat message (cn.sharesdk.wechat.utils.WXMediaMessage): what the
 * WeChat app sends to or asks of the app. Between the apps a message travels as intent extras in
 * WeChat's bundle form: "_wxobject_title", "_wxobject_description", "_wxobject_identifier_" (the
 * class name of the media object) and the media object's own keys.
 */
package cn.sharesdk.wechat.utils;

import android.os.Bundle;

public class WXMediaMessage {

    /** Bundle key naming the class of the media object. */
    public static final String KEY_IDENTIFIER = "_wxobject_identifier_";

    /** The content of a message; it writes itself to and reads itself from a bundle. */
    public interface IMediaObject {
        void serialize(Bundle bundle);

        void unserialize(Bundle bundle);
    }

    public String title;
    public String description;
    public IMediaObject mediaObject;

    public WXMediaMessage() {
    }

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    /** The message as WeChat's extras. */
    public static Bundle toBundle(WXMediaMessage message) {
        Bundle bundle = new Bundle();
        bundle.putString("_wxobject_title", message.title);
        bundle.putString("_wxobject_description", message.description);
        if (message.mediaObject != null) {
            bundle.putString(KEY_IDENTIFIER, message.mediaObject.getClass().getName());
            message.mediaObject.serialize(bundle);
        }
        return bundle;
    }

    /** The message in WeChat's extras; a media object of an unknown class is left out. */
    public static WXMediaMessage fromBundle(Bundle bundle) {
        WXMediaMessage message = new WXMediaMessage();
        message.title = bundle.getString("_wxobject_title");
        message.description = bundle.getString("_wxobject_description");
        String type = bundle.getString(KEY_IDENTIFIER);
        if (type != null && type.length() > 0) {
            try {
                message.mediaObject = (IMediaObject) Class.forName(type).newInstance();
                message.mediaObject.unserialize(bundle);
            } catch (Exception e) {
                message.mediaObject = null;
            }
        }
        return message;
    }
}
