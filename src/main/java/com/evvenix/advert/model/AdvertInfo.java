package com.evvenix.advert.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * One advert: where it shows (position: "splash" or "video"), its material in blocks (the first
 * block is shown), what a tap opens (jump_type "inner_url": the page jump_target in the app,
 * "download": the apk at jump_target, "outer_url": the address in a browser; any other type opens
 * nothing) and its time: begin_time and end_time in seconds, end_time being the span after
 * begin_time while it is shown; begin_time 0 shows it without end.
 */
public class AdvertInfo {

    private String id;
    private String title;
    private String position;
    @JSONField(name = "begin_time")
    private long beginTime;
    @JSONField(name = "end_time")
    private long endTime;
    @JSONField(name = "jump_type")
    private String jumpType;
    @JSONField(name = "jump_target")
    private String jumpTarget;
    private List<AdvertBlock> blocks;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public long getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getJumpType() {
        return jumpType;
    }

    public void setJumpType(String jumpType) {
        this.jumpType = jumpType;
    }

    public String getJumpTarget() {
        return jumpTarget;
    }

    public void setJumpTarget(String jumpTarget) {
        this.jumpTarget = jumpTarget;
    }

    public List<AdvertBlock> getBlocks() {
        return blocks;
    }

    public void setBlocks(List<AdvertBlock> blocks) {
        this.blocks = blocks;
    }
}
