/*
 * Turns share content into clipboard-ready text. An image is written as a PNG to one reused cache
 * file, decoded again with a sample size that brings its longer side near 1000 pixels, and written
 * back over the same file, whose path is returned. Text content is passed through unchanged.
 * Before text reaches the clipboard, each img tag with a src attribute is replaced by its alt text
 * in square brackets.
 */
package com.evvenix.commonutils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.evvenix.model.ShareContent;
import com.evvenix.support.component.util.Logger;
import com.evvenix.ui.BaseApplication;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ClipboardHelper {
    /**
     * Returns the absolute path of the saved image. It returns null when external storage is not
     * mounted, when the context or cache directory is missing, or when any step throws. The passed
     * bitmap is recycled, so callers must not use it afterwards.
     */
    public static String saveBitmapToLocal(Bitmap bitmap) {
        String path = null;
        try {
            String SDState = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(SDState)) {
                if (BaseApplication.getAppContext() == null || BaseApplication.getAppContext().getExternalCacheDir() == null) {
                    Logger.log("Cannot found context or cache dir!");
                } else {
                    String rootPath = BaseApplication.getAppContext().getExternalCacheDir().getPath();
                    if (!rootPath.endsWith("/")) {
                        rootPath += "/";
                    }
                    // The file name is fixed, so every call overwrites the image saved by the
                    // previous call.
                    File file = new File(rootPath, "tmp");
                    if (file.exists()) {
                        file.delete();
                    } else {
                        file.getParentFile().mkdirs();
                    }
                    file.createNewFile();
                    OutputStream outStream = new FileOutputStream(file);
                    try {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
                        outStream.flush();
                    } finally {
                        outStream.close();
                    }
                    // The full-size copy exists only to be re-decoded below, so the original
                    // bitmap can be released at this point.
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }

                    // refilter bitmap
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // A bounds-only decode fills outWidth and outHeight without allocating pixels,
                    // which gives calculateInSampleSize the sizes it needs.
                    options.inJustDecodeBounds = true;
                    NBSBitmapFactoryInstrumentation.decodeFile(file.getAbsolutePath(), options);
                    options.inSampleSize = calculateInSampleSize(options, 1000);
                    options.inJustDecodeBounds = false;
                    bitmap = NBSBitmapFactoryInstrumentation.decodeFile(file.getAbsolutePath(), options);

                    // save bitmap
                    if (file.exists()) {
                        file.delete();
                    } else {
                        file.getParentFile().mkdirs();
                    }
                    file.createNewFile();
                    outStream = new FileOutputStream(file);
                    try {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
                        outStream.flush();
                    } finally {
                        outStream.close();
                    }
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                    path = file.getAbsolutePath();
                }
            } else {
                Log.e("TAG", "没有找到SD卡");
            }
        } catch (Exception e) {
            Log.e("TAG", "CommonUtils:imageToLocal()", e);
        }

        return path;
    }

    /**
     * Divides the longer side by reqWidth and rounds. For 2500 by 1200 with 1000 this gives
     * round(2.5) = 3. Sides under 500 round to 0, which BitmapFactory treats the same as 1, so the
     * image stays unscaled.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (width >= height) {
            inSampleSize = Math.round((float) width / reqWidth);
        } else {
            inSampleSize = Math.round((float) height / reqWidth);
        }
        return inSampleSize;
    }

    /**
     * Prefers non-empty text. Only when the text is empty does it save the image and return the
     * file path. It returns null when neither is present or when saving fails.
     */
    public static String resolveShareText(ShareContent shareContent) {
        String data = null;
        if (!TextUtils.isEmpty(shareContent.getText())) {
            data = shareContent.getText();
        } else if (shareContent.getImageData() != null) {
            data = saveBitmapToLocal(shareContent.getImageData());
        }
        return data;
    }



    /**
     * Returns true once the clip is set and false if anything throws. A null data string counts as
     * a throw, because it fails in the tag replacement.
     */
    public static boolean copyToClipboard(Context mContext, String data) {
        try {
            data = replaceImgTagsWithAlt(data);
            // Before Honeycomb only the older android.text ClipboardManager exists, so the text is
            // set on it directly.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                ClipData clipData = ClipData.newPlainText("label", data);
                ClipboardManager clipboard = (ClipboardManager) mContext
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(clipData);
            } else {

                android.text.ClipboardManager clipboard = (android.text.ClipboardManager) mContext
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(data);
            }
            return true;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static String replaceImgTagsWithAlt(String unformatedData) {
        String regex = "<img[^>]+src\\s*=\\s*['\"]([^'\"]+)['\"][^>]*>";
        Pattern pImg = Pattern.compile(regex);
        Matcher mImg = pImg.matcher(unformatedData);
        while (mImg.find()) {
            // Adding 5 skips the five characters of alt=" so attrIndex points at the value. A
            // missing attribute gives -1 + 5 = 4, and the check below then leaves attr empty. For
            // example, <img src="a.png" alt="smile"> becomes [smile], and a tag without alt
            // becomes [].
            int attrIndex = mImg.group().indexOf("alt=") + 5;
            String attr = "";
            if (attrIndex >= 5) {
                String attrTmp = mImg.group().substring(attrIndex);
                attr = attrTmp.substring(0, attrTmp.indexOf("\""));
            }
            // replace swaps every identical occurrence at once, while the matcher keeps scanning
            // the original input.
            unformatedData = unformatedData.replace(mImg.group(), "[" + attr + "]");
        }
        return unformatedData;
    }
}
