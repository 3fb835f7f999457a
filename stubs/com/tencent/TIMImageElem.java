/*
 * Stand-in for the Tencent TIM 2.x SDK (instant messaging), which no registry serves: an image
 * element. The sender sets the path of a local file; when the message is sent the service reads
 * the file and lists it as a thumbnail and an original (both the file as sent: the service does no
 * recompression, whatever the level).
 */
package com.tencent;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class TIMImageElem extends TIMElem {

    private String path;

    private int level;

    private final List<TIMImage> images = new ArrayList<TIMImage>();

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    /**
     * The compression level the sender asks for (0 = original).
     */
    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * Empty until the message holding this element has been sent.
     */
    public List<TIMImage> getImageList() {
        return Collections.unmodifiableList(images);
    }

    @Override
    public TIMElemType getType() {
        return TIMElemType.Image;
    }

    /**
     * Reads the file and lists its versions, as an upload would. Returns null when done, else why
     * it failed. An element already uploaded (a resend) keeps its versions.
     */
    String upload() {
        if (!images.isEmpty()) {
            return null;
        }
        if (path == null || path.length() == 0) {
            return "image path is empty";
        }
        File file = new File(path);
        if (!file.isFile() || file.length() == 0) {
            return "image file not found: " + path;
        }
        byte[] data;
        try {
            data = readAll(file);
        } catch (IOException e) {
            return "image file unreadable: " + e.getMessage();
        }
        String url = "file://" + file.getAbsolutePath();
        images.add(new TIMImage(TIMImageType.Thumb, UUID.randomUUID().toString(), url, data));
        images.add(new TIMImage(TIMImageType.Original, UUID.randomUUID().toString(), url, data));
        return null;
    }

    private static byte[] readAll(File file) throws IOException {
        byte[] data = new byte[(int) file.length()];
        InputStream in = new FileInputStream(file);
        try {
            int done = 0;
            while (done < data.length) {
                int n = in.read(data, done, data.length - done);
                if (n < 0) {
                    break;
                }
                done += n;
            }
        } finally {
            in.close();
        }
        return data;
    }
}
