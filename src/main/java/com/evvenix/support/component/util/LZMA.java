/*
 * Unpacks a 7z archive into a directory with Apache Commons Compress. Entries are streamed one
 * after another into files, and the result is reported as an int code rather than an exception.
 */
package com.evvenix.support.component.util;

import android.util.Log;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 解压 7z（LZMA）格式的 Lua 解析脚本包。
 */
public class LZMA {

    private static final String TAG = "LZMA";

    public static final int OK = 0;
    public static final int ERROR_NOT_FOUND = 1;
    /**
     * These are the codes extract returns. Callers compare against them rather than catching
     * exceptions.
     */
    public static final int ERROR_IO = 3;

    /**
     * 把包 archivePath 解压到目录 outDir；成功返回 0，否则返回错误码。
     */
    public static int extract(String archivePath, String outDir) {
        File archive = new File(archivePath);
        // isFile is false both for a missing path and for a directory, so either case gives
        // ERROR_NOT_FOUND.
        if (!archive.isFile()) {
            return ERROR_NOT_FOUND;
        }
        File dir = new File(outDir);
        SevenZFile sevenZ = null;
        try {
            sevenZ = new SevenZFile(archive);
            byte[] buffer = new byte[8192];
            SevenZArchiveEntry entry;
            while ((entry = sevenZ.getNextEntry()) != null) {
                File target = new File(dir, entry.getName());
                // an entry may not leave outDir
                if (!target.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // The parent directories are created here because an archive may list files
                // without separate directory entries.
                target.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(target);
                try {
                    int n;
                    // SevenZFile.read returns bytes of the current entry only, so this loop copies
                    // exactly one file.
                    while ((n = sevenZ.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    out.close();
                }
            }
            return OK;
        } catch (IOException e) {
            Log.e(TAG, "extract " + archivePath, e);
            // Files written before the failure stay on disk, so a caller can't assume outDir is
            // untouched after ERROR_IO.
            return ERROR_IO;
        } finally {
            if (sevenZ != null) {
                try {
                    sevenZ.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
