package com.evvenix.support.component.util;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 解压 Lua 解析脚本包。
 * <p>
 * 脚本包按文件头识别格式：zip 包直接解压；7z（LZMA）包需要 7z 解码器，构建里没有提供它的库，
 * 这种包返回 {@link #ERROR_UNSUPPORTED} 而不解压。
 */
public class LZMA {

    private static final String TAG = "LZMA";

    public static final int OK = 0;
    public static final int ERROR_NOT_FOUND = 1;
    public static final int ERROR_UNSUPPORTED = 2;
    public static final int ERROR_IO = 3;

    private static final byte[] SEVEN_ZIP_MAGIC = {'7', 'z', (byte) 0xBC, (byte) 0xAF, 0x27, 0x1C};
    private static final byte[] ZIP_MAGIC = {'P', 'K', 0x03, 0x04};

    /**
     * 把包 archivePath 解压到目录 outDir；成功返回 0，否则返回错误码。
     */
    public static int extract(String archivePath, String outDir) {
        File archive = new File(archivePath);
        if (!archive.isFile()) {
            return ERROR_NOT_FOUND;
        }
        byte[] head = new byte[8];
        int length;
        InputStream in = null;
        try {
            in = new FileInputStream(archive);
            length = in.read(head);
        } catch (IOException e) {
            return ERROR_IO;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
        if (startsWith(head, length, ZIP_MAGIC)) {
            try {
                ZipUtils.unzip(archivePath, outDir);
                return OK;
            } catch (IOException e) {
                Log.e(TAG, "unzip " + archivePath, e);
                return ERROR_IO;
            }
        }
        if (startsWith(head, length, SEVEN_ZIP_MAGIC)) {
            Log.e(TAG, "7z archive not extracted (no 7z decoder in the build): " + archivePath);
        }
        return ERROR_UNSUPPORTED;
    }

    private static boolean startsWith(byte[] data, int length, byte[] prefix) {
        if (length < prefix.length) {
            return false;
        }
        for (int i = 0; i < prefix.length; i++) {
            if (data[i] != prefix[i]) {
                return false;
            }
        }
        return true;
    }
}
