/*
 * Stand-in for ShareSDK's WeChat app-extend content (cn.sharesdk.wechat.utils.WXAppExtendObject):
 * information for the app itself (extInfo) and an optional file, under WeChat's bundle keys.
 */
package cn.sharesdk.wechat.utils;

import android.os.Bundle;

public class WXAppExtendObject implements WXMediaMessage.IMediaObject {

    public String extInfo;
    public String filePath;
    public byte[] fileData;

    public WXAppExtendObject() {
    }

    public WXAppExtendObject(String extInfo, String filePath) {
        this.extInfo = extInfo;
        this.filePath = filePath;
    }

    @Override
    public void serialize(Bundle bundle) {
        bundle.putString("_wxappextendobject_extInfo", extInfo);
        bundle.putString("_wxappextendobject_filePath", filePath);
        bundle.putByteArray("_wxappextendobject_fileData", fileData);
    }

    @Override
    public void unserialize(Bundle bundle) {
        extInfo = bundle.getString("_wxappextendobject_extInfo");
        filePath = bundle.getString("_wxappextendobject_filePath");
        fileData = bundle.getByteArray("_wxappextendobject_fileData");
    }
}
