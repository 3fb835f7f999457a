package com.evvenix.support.component.imagecrop;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.DisplayMetrics;

import com.evvenix.support.component.util.BitmapUtils;

/**
 * Bitmaps for the crop screen: the source decoded at about screen size, and quarter-turn rotation.
 */
public class BitmapUtil {

    /**
     * The picture at path, decoded no smaller than half the screen each way; null when unreadable.
     */
    public static Bitmap computeCorpAutoScaleBitmap(String path) {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return BitmapUtils.decodeScaledBitmap(path, metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * bitmap turned clockwise by degrees; the source itself for no turn or a null bitmap.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        if (bitmap == null || degrees % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }
}
