/*
 * Decodes local pictures at reduced size and writes upload copies. Both public methods read the
 * picture's bounds first, pick a power-of-two sample size with calculateInSampleSize, then decode.
 * compressImage also reads the EXIF orientation through readDegree and turns and scales the
 * decoded bitmap with one matrix. It then saves the bitmap as a JPEG at quality 80 in a cache
 * folder, recycling each bitmap it creates.
 */
package com.evvenix.support.component.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片的缩放解码与压缩。
 */
public class BitmapUtils {

    private static final int JPEG_QUALITY = 80;

    /**
     * 按目标尺寸缩小解码本地图片，宽高都不小于 reqWidth × reqHeight 的一半；读不出来时返回 null。
     */
    public static Bitmap decodeScaledBitmap(String path, int reqWidth, int reqHeight) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This pass only fills outWidth and outHeight. For an unreadable file they are negative,
        // so the sample size stays 1 and the second decode returns null.
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * 压缩要上传或发送的图片：按拍摄方向转正，缩到宽不超过 maxWidth、高不超过 maxHeight，
     * 存成 JPEG 放在缓存目录，返回新文件的路径。图片读不出来或写入失败时返回原路径。
     */
    public static String compressImage(Context context, String path, int maxWidth, int maxHeight) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return path;
        }
        int degree = readDegree(path);
        boolean rotated = degree == 90 || degree == 270;
        // For 90 and 270 degrees, width and height are swapped so the limits are checked against
        // the upright picture.
        int width = rotated ? options.outHeight : options.outWidth;
        int height = rotated ? options.outWidth : options.outHeight;

        options.inSampleSize = calculateInSampleSize(width, height, maxWidth, maxHeight);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return path;
        }
        Matrix matrix = new Matrix();
        if (degree != 0) {
            matrix.postRotate(degree);
        }
        int decodedWidth = rotated ? bitmap.getHeight() : bitmap.getWidth();
        int decodedHeight = rotated ? bitmap.getWidth() : bitmap.getHeight();
        // For example, a 4000 × 3000 photo at 90 degrees with limits 1080 × 1920 is 3000 × 4000
        // upright. It is sampled by 2 to 1500 × 2000, then scaled by min(1, 0.72, 0.96) = 0.72 to
        // 1080 × 1440.
        float scale = Math.min(1f, Math.min((float) maxWidth / decodedWidth, (float) maxHeight / decodedHeight));
        if (scale < 1f) {
            matrix.postScale(scale, scale);
        }
        Bitmap result = bitmap;
        // With no turn and no shrink, the decoded bitmap is written as is, without a copy.
        if (!matrix.isIdentity()) {
            result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            if (result != bitmap) {
                bitmap.recycle();
            }
        }
        File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        File out = new File(dir, "compress_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream stream = null;
        try {
            stream = new FileOutputStream(out);
            if (!result.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, stream)) {
                return path;
            }
            stream.flush();
            return out.getAbsolutePath();
        } catch (IOException e) {
            return path;
        } finally {
            // The bitmap is recycled on every exit from the try, including success, since only the
            // file path is returned.
            result.recycle();
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                }
            }
        }
    }

    private static int calculateInSampleSize(int width, int height, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        // A zero or negative request means no sampling.
        if (reqWidth <= 0 || reqHeight <= 0) {
            return inSampleSize;
        }
        // Doubles the sample size while halving both sides would still meet the request. For
        // example, 4000 × 3000 asked at 1000 × 750 gives 2, then 4 (1000 × 750), and stops before
        // 8.
        while (width / (inSampleSize * 2) >= reqWidth && height / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    private static int readDegree(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                // Mirrored orientations and a missing tag count as 0 degrees.
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }
}
