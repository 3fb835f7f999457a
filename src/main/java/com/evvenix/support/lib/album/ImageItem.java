package com.evvenix.support.lib.album;

import java.io.Serializable;

/**
 * 相册中的一张图片
 */
public class ImageItem implements Serializable {

    /**
     * MediaStore 中的 id
     */
    public String imageId;

    /**
     * 图片文件路径
     */
    public String imagePath;
}
