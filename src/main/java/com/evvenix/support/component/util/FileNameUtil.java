package com.evvenix.support.component.util;

import android.net.Uri;
import android.text.TextUtils;

import java.security.MessageDigest;

/**
 * File names for downloaded files.
 */
public class FileNameUtil {

    /**
     * A file name for the resource at url: the MD5 of the url, with the url's file extension
     * (letters and digits only, at most 5) when it has one. The same url always gives the same name,
     * and the name holds no path separators.
     */
    public static String toFileName(String url) {
        String name;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest((url == null ? "" : url).getBytes("UTF-8"));
            StringBuilder builder = new StringBuilder();
            for (byte b : bytes) {
                builder.append(String.format("%02x", b & 0xff));
            }
            name = builder.toString();
        } catch (Exception e) {
            name = String.valueOf(url == null ? 0 : url.hashCode());
        }
        String path = url == null ? null : Uri.parse(url).getLastPathSegment();
        if (!TextUtils.isEmpty(path)) {
            int dot = path.lastIndexOf('.');
            if (dot >= 0 && dot < path.length() - 1) {
                String extension = path.substring(dot + 1);
                if (extension.length() <= 5 && extension.matches("[A-Za-z0-9]+")) {
                    name = name + "." + extension.toLowerCase();
                }
            }
        }
        return name;
    }
}
