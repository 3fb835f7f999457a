/*
 * An album as AlbumHelper builds it: its display name and its images in that order.
 */
package com.evvenix.support.lib.album;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 相册（同一目录下的图片），图片按修改时间从新到旧排列
 */
public class ImageBucket implements Serializable {

    public String bucketName;

    public List<ImageItem> imageList = new ArrayList<ImageItem>();
}
