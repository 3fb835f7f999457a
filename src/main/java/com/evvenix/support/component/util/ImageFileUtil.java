package com.evvenix.support.component.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Image files on the device.
 */
public class ImageFileUtil {

    /**
     * Writes the image bytes to dir/fileName (the directory is created when missing) and returns
     * the file.
     */
    public static File saveImage(byte[] data, String dir, String fileName) throws IOException {
        if (data == null || data.length == 0) {
            throw new IOException("no image data");
        }
        File directory = new File(dir);
        if (!directory.exists() && !directory.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        File file = new File(directory, fileName);
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(data);
            out.flush();
        } finally {
            out.close();
        }
        return file;
    }
}
