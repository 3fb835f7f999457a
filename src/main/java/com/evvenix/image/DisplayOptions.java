package com.evvenix.image;

/**
 * How ImageLoader shows an image: placeholder while loading, image on failure or for an empty
 * address, circle crop, animated GIF, memory caching (images are always kept on disk). Built with
 * DisplayOptionsBuilder.
 */
public class DisplayOptions {

    private final int loadingImage;
    private final int failedImage;
    private final boolean circle;
    private final boolean gif;
    private final boolean cacheInMemory;

    private DisplayOptions(DisplayOptionsBuilder builder) {
        this.loadingImage = builder.loadingImage;
        this.failedImage = builder.failedImage;
        this.circle = builder.circle;
        this.gif = builder.gif;
        this.cacheInMemory = builder.cacheInMemory;
    }

    public int getLoadingImage() {
        return loadingImage;
    }

    public int getFailedImage() {
        return failedImage;
    }

    /**
     * The image shown for an empty address: the failure image.
     */
    public int getEmptyImage() {
        return failedImage;
    }

    public boolean isCircle() {
        return circle;
    }

    public boolean isGif() {
        return gif;
    }

    public boolean isCacheInMemory() {
        return cacheInMemory;
    }

    public static class DisplayOptionsBuilder {
        private int loadingImage;
        private int failedImage;
        private boolean circle;
        private boolean gif;
        private boolean cacheInMemory = true;

        public DisplayOptionsBuilder showImageOnLoading(int resId) {
            this.loadingImage = resId;
            return this;
        }

        public DisplayOptionsBuilder showImageOnFail(int resId) {
            this.failedImage = resId;
            return this;
        }

        public DisplayOptionsBuilder circle(boolean circle) {
            this.circle = circle;
            return this;
        }

        public DisplayOptionsBuilder asGif(boolean gif) {
            this.gif = gif;
            return this;
        }

        public DisplayOptionsBuilder cacheInMemory(boolean cacheInMemory) {
            this.cacheInMemory = cacheInMemory;
            return this;
        }

        public DisplayOptions build() {
            return new DisplayOptions(this);
        }
    }
}
