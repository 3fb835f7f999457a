package com.evvenix.parser.video;

import com.evvenix.bean.VideoQualityModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The play URLs a client parse found for one source page, grouped by quality (sd, hd, shd).
 */
public class VideoData {
    private final List<VideoQualityModel> list = new ArrayList<VideoQualityModel>();

    public List<VideoQualityModel> getList() {
        return list;
    }
}
