/*
 * Reads a text file from the app's assets into a string. The whole file is gathered as bytes first
 * and then decoded as UTF-8.
 */
package com.evvenix.support.component.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 读取应用自带的文件（assets）。
 */
public class FileUtils {

    /**
     * assets 里文件 fileName 的 UTF-8 文本；文件不存在或读不出来时返回空串。
     */
    public static String readFile(Context context, String fileName) {
        InputStream in = null;
        try {
            in = context.getAssets().open(fileName);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            // The text is decoded only once at the end, so a multi-byte character split across two
            // 4096-byte reads stays intact.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            // A missing file throws FileNotFoundException, which is an IOException, so it also
            // gives "".
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
