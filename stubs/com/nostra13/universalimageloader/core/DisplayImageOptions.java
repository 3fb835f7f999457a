/*
 * Stand-in for DisplayImageOptions of the app's Universal-Image-Loader fork (no registry serves
 * the fork): UIL's builder methods, and the fork's own circle, width/height (load size in
 * pixels, both needed) and priority (Glide priority).
 * As in UIL, nothing is cached unless asked for.
 */
package com.nostra13.universalimageloader.core;

import com.bumptech.glide.Priority;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;

public class DisplayImageOptions {

    private final boolean cacheInMemory;

    private final boolean cacheOnDisk;

    private final boolean circle;

    private final int imageResOnLoading;

    private final int imageResOnFail;

    private final int imageResForEmptyUri;

    private final int width;

    private final int height;

    private final Priority priority;

    private final BitmapDisplayer displayer;

    private DisplayImageOptions(Builder builder) {
        cacheInMemory = builder.cacheInMemory;
        cacheOnDisk = builder.cacheOnDisk;
        circle = builder.circle;
        imageResOnLoading = builder.imageResOnLoading;
        imageResOnFail = builder.imageResOnFail;
        imageResForEmptyUri = builder.imageResForEmptyUri;
        width = builder.width;
        height = builder.height;
        priority = builder.priority;
        displayer = builder.displayer;
    }

    boolean isCacheInMemory() {
        return cacheInMemory;
    }

    boolean isCacheOnDisk() {
        return cacheOnDisk;
    }

    boolean isCircle() {
        return circle;
    }

    int getImageResOnLoading() {
        return imageResOnLoading;
    }

    int getImageResOnFail() {
        return imageResOnFail;
    }

    int getImageResForEmptyUri() {
        return imageResForEmptyUri;
    }

    int getWidth() {
        return width;
    }

    int getHeight() {
        return height;
    }

    Priority getPriority() {
        return priority;
    }

    BitmapDisplayer getDisplayer() {
        return displayer;
    }

    public static class Builder {

        private boolean cacheInMemory;

        private boolean cacheOnDisk;

        private boolean circle;

        private int imageResOnLoading;

        private int imageResOnFail;

        private int imageResForEmptyUri;

        private int width;

        private int height;

        private Priority priority;

        private BitmapDisplayer displayer;

        /** Cache in memory. */
        public Builder cacheInMemory(boolean cacheInMemory) {
            this.cacheInMemory = cacheInMemory;
            return this;
        }

        /** Cache on disk. */
        public Builder cacheOnDisk(boolean cacheOnDisk) {
            this.cacheOnDisk = cacheOnDisk;
            return this;
        }

        /** Show the bitmap cut to a circle. */
        public Builder circle(boolean circle) {
            this.circle = circle;
            return this;
        }

        /** Image resource shown while loading. */
        public Builder showImageOnLoading(int imageRes) {
            this.imageResOnLoading = imageRes;
            return this;
        }

        /** Image resource shown when the load fails. */
        public Builder showImageOnFail(int imageRes) {
            this.imageResOnFail = imageRes;
            return this;
        }

        /** Image resource shown for an empty or null address. */
        public Builder showImageForEmptyUri(int imageRes) {
            this.imageResForEmptyUri = imageRes;
            return this;
        }

        /** Load width in pixels (used together with height). */
        public Builder width(int width) {
            this.width = width;
            return this;
        }

        /** Load height in pixels (used together with width). */
        public Builder height(int height) {
            this.height = height;
            return this;
        }

        public Builder priority(Priority priority) {
            this.priority = priority;
            return this;
        }

        public Builder displayer(BitmapDisplayer displayer) {
            this.displayer = displayer;
            return this;
        }

        public DisplayImageOptions build() {
            return new DisplayImageOptions(this);
        }
    }
}
