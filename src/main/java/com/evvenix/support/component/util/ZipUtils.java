/*
 * Extracts zip archives into a directory. The path overload opens the file and hands it to the
 * stream overload, which creates the target, checks each entry's resolved path against the target
 * root, then creates directories or copies file bytes entry by entry.
 */
package com.evvenix.support.component.util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * zip 解压。
 */
public class ZipUtils {

    /**
     * 把 zip 文件 srcPath 解压到目录 destPath（不存在时创建），已有的同名文件被覆盖。
     * 条目路径跑出目标目录时（如 "../x"）抛出 IOException。
     */
    public static void unzip(String srcPath, String destPath) throws IOException {
        InputStream in = new FileInputStream(srcPath);
        try {
            unzip(in, new File(destPath));
        } finally {
            // Closed even when extraction throws; files already written stay on disk.
            in.close();
        }
    }

    static void unzip(InputStream source, File destDir) throws IOException {
        if (!destDir.exists() && !destDir.mkdirs()) {
            throw new IOException("cannot create " + destDir);
        }
        // The trailing separator makes the prefix test exact: a root "/data/out/" does not admit
        // "/data/outside/x".
        String destRoot = destDir.getCanonicalPath() + File.separator;
        ZipInputStream zip = new ZipInputStream(source);
        try {
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File target = new File(destDir, entry.getName());
                // Canonical paths resolve "..", so an entry "../x" resolves beside the target,
                // fails the test and stops the whole extraction.
                if (!target.getCanonicalPath().startsWith(destRoot)) {
                    throw new IOException("entry outside the target directory: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                File parent = target.getParentFile();
                // Archives may list a file without entries for its folders, so missing parents are
                // created here.
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                OutputStream out = new BufferedOutputStream(new FileOutputStream(target));
                try {
                    int read;
                    // Reads only the current entry's bytes; -1 marks its end, not the archive's.
                    while ((read = zip.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                } finally {
                    out.close();
                }
                zip.closeEntry();
            }
        } finally {
            zip.close();
        }
    }
}
