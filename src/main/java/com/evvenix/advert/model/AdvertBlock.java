/*
 * Holds the parsed material of one advert. The type says which list carries the images: directly
 * in images, nested per slot, or nested per group as items. Lists missing from the data stay null,
 * so readers must check each one before use.
 */
package com.evvenix.advert.model;

import java.util.List;

/**
 * The material of an advert, by type (AdvertManager.BLOCK_TYPE_*): "image" holds images, "slot"
 * holds slots of images, "group" holds groups of items (images).
 */
public class AdvertBlock {

    private String type;
    private List<AdvertImage> images;
    private List<Slot> slots;
    private List<Group> groups;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<AdvertImage> getImages() {
        return images;
    }

    public void setImages(List<AdvertImage> images) {
        this.images = images;
    }

    public List<Slot> getSlots() {
        return slots;
    }

    public void setSlots(List<Slot> slots) {
        this.slots = slots;
    }

    public List<Group> getGroups() {
        return groups;
    }

    public void setGroups(List<Group> groups) {
        this.groups = groups;
    }

    /**
     * One slot of a "slot" block, holding its own images.
     */
    public static class Slot {
        private List<AdvertImage> images;

        public List<AdvertImage> getImages() {
            return images;
        }

        public void setImages(List<AdvertImage> images) {
            this.images = images;
        }
    }

    /**
     * One group of a "group" block; its images sit under items, not images.
     */
    public static class Group {
        private List<AdvertImage> items;

        public List<AdvertImage> getItems() {
            return items;
        }

        public void setItems(List<AdvertImage> items) {
            this.items = items;
        }
    }
}
