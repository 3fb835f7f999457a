/*
 * Compresses a list of picked image paths on a background thread and tracks the upload ids
 * returned for them. updateImageList stores the list and starts compression. A loading dialog
 * stays up until the worker ends, then the listener gets the compressed originals on the UI
 * thread. The caller uploads one image at a time: getFirstValidUrlPos picks the start,
 * getImageFile gives the compressed file, and addUploadId records the id and moves mUploadPos to
 * the next real image. Null entries and entries equal to ToolBarLayout.MORE_SIGN are skipped
 * throughout.
 */
package com.evvenix.module.sns.topic;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.evvenix.module.sns.R;
import com.evvenix.module.sns.topic.widget.ToolBarLayout;
import com.evvenix.support.component.util.BitmapUtils;
import com.evvenix.support.component.util.LoadingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public class ImageUploadHelper {

    public interface ImageUploadListener {
        void onCompressingFinished(List<String> fileLists, boolean isAll);
    }

    private Activity mActivity = null;
    private ImageUploadListener mImageUploadListener = null;
    private LoadingDialog mLoadingProgressUtil = null;
    /**
     * True only while doBuildUploadList runs on the worker thread.
     */
    private boolean mIsCompressing = false;
    private String tag = "ImageUploadHelper";

    // 要上传的图片列表
    private List<String> mImageList = new ArrayList<String>();
    // 已经压缩的图片，key为上传图片原始路径，value为压缩后路径
    private LinkedHashMap<String, String> mUploadUrlMap = new LinkedHashMap<String, String>();

    // 上传的文件id列表：
    private List<String> mUploadIds = new ArrayList<String>();

    // 当前上传位置
    private int mUploadPos = 0;

    public ImageUploadHelper(Activity activity, ImageUploadListener imageUploadListener) {
        mActivity = activity;
        mImageUploadListener = imageUploadListener;
    }

    public boolean isCompressing() {
        return mIsCompressing;
    }

    public int getCurrPos() {
        return mUploadPos;
    }

    public int getUploadIdSize(){
        return mUploadIds.size();
    }

    /**
     * Returns an empty string rather than throwing when pos has no id yet.
     */
    public String getUploadId(int pos){
        return mUploadIds.size() > pos ? mUploadIds.get(pos) : "";
    }

    /**
     * Keys come back in the LinkedHashMap's insertion order, that is, original paths in the order
     * they were first compressed.
     */
    public List<String> getCompressedImages() {
        final List<String> images = new ArrayList<String>();
        Iterator<String> it = mUploadUrlMap.keySet().iterator();
        while (it.hasNext()) {
            images.add(it.next());
        }
        return images;
    }

    /**
     * pos must index mImageList; returns null when that image was not compressed or its compressed
     * file has since been deleted.
     */
    public File getImageFile(int pos) {
        final String filePath = mUploadUrlMap.get(mImageList.get(pos));
        File file = filePath != null ? new File(filePath) : null;
        if (file != null && file.exists()) {
            return file;
        }
        return null;
    }

    public void updateImageList(List<String> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        // The list is kept by reference, so clearImageList later empties the caller's list too; a
        // null or empty list leaves the current state untouched.
        mImageList = list;
        buildUploadList();
    }

    public void addUploadId(String strId){
        if (!TextUtils.isEmpty(strId)) {
            mUploadIds.add(strId);
            // Advances past placeholders; with [a, MORE_SIGN, b] at position 0 the next position
            // is 2, and after the last image it becomes -1.
            mUploadPos = getNextValidUrl(++mUploadPos);
        }
    }

    public void clearUploadIds(){
        mUploadIds.clear();
        mUploadPos = 0;
    }

    public void clearImageList(){
        mUploadPos = 0;
        mUploadIds.clear();
        mUploadUrlMap.clear();
        mImageList.clear();
    }

    /**
     * mUploadPos changes only when a valid entry exists; -1 means there is nothing to upload.
     */
    public int getFirstValidUrlPos(){
        int result = getNextValidUrl(0);
        if (result >= 0){
            mUploadPos = result;
        }
        return result;
    }

    private int getNextValidUrl(int currPos) {
        if (mImageList != null) {
            int count = mImageList.size();
            for (int i = currPos; i < count; i++) {
                final String url = mImageList.get(i);
                if (url != null && !url.equals(ToolBarLayout.MORE_SIGN)) {
                    return i;
                }
            }
        }
        return -1;
    }

    private void buildUploadList() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                doBuildUploadList();
                // The dialog and listener are UI objects, so the result is handed back on the UI
                // thread.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        if (mImageUploadListener != null) {
                            // 压缩结束，回显
                            mImageUploadListener.onCompressingFinished(getCompressedImages(),
                                    isFullCompressed());
                        }
                    }
                });
            }
        });
        showLoading();
        thread.start();
    }

    /**
     * The placeholder is not an image, so it is left out of the expected count; e.g. [a, b,
     * MORE_SIGN] with a and b compressed gives 2 == 2.
     */
    private boolean isFullCompressed() {
        int compressedSize = getCompressedImages().size();
        int size = mImageList.size();
        size = mImageList.contains(ToolBarLayout.MORE_SIGN) ? size - 1 : size;
        return compressedSize == size;
    }

    private void doBuildUploadList() {
        mIsCompressing = true;
        try {
            // Drops compressed entries whose originals are no longer in the list, so the results
            // reflect only the current images.
            for (Iterator<String> it = mUploadUrlMap.keySet().iterator(); it.hasNext();) {
                String key = it.next();
                if (!mImageList.contains(key)) {
                    it.remove();
                }
            }

            for (String url : mImageList) {
                if (url == null || url.equals(ToolBarLayout.MORE_SIGN)) {
                    continue;
                }
                String file = mUploadUrlMap.get(url);
                // Reuses an earlier compressed file unless it no longer exists on disk.
                if (file == null || !new File(file).exists()) {
                    try {
                        file = BitmapUtils.compressImage(mActivity, url, 560, 2400);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // An image that fails to compress is skipped and stays out of the map,
                        // which makes isFullCompressed report false.
                        continue;
                    }
                    Log.i(tag, "fileName:" + file);
                    if (!TextUtils.isEmpty(file)) {
                        mUploadUrlMap.put(url, file);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mIsCompressing = false;
    }

    private void showLoading() {
        if (mLoadingProgressUtil == null) {
            mLoadingProgressUtil = new LoadingDialog(mActivity);
        }
        mLoadingProgressUtil.show(mActivity.getString(R.string.image_compressing));
        // Not cancelable, so the user waits until compression has finished.
        mLoadingProgressUtil.setCancelable(false);
    }

    private void hideLoading() {
        if (mLoadingProgressUtil != null) {
            mLoadingProgressUtil.dismiss();
        }
    }
}
