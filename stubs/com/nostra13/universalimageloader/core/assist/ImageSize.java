/*
 * Stand-in for ImageSize of the app's Universal-Image-Loader fork (no registry serves the fork):
 * the size in pixels a bitmap is loaded at by ImageLoader.loadImage.
 */
package com.nostra13.universalimageloader.core.assist;

public class ImageSize {

    private final int width;

    private final int height;

    public ImageSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
