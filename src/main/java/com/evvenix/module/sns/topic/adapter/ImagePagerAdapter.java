/*
 * Pages through a list of image URLs, showing a thumbnail first and then either an animated GIF
 * view or a zoomable bitmap for each page. Every bind also starts an AsyncTask that has Glide
 * download the full image to a file. On success the file is stored in a URL-keyed map that
 * getCacheFile reads back, and LoadListener hears when each download starts and ends. Tapping any
 * part of a page finishes the hosting screen, so the context passed in must be an Activity.
 * clear() cancels the download tasks that are still recorded.
 */
package com.evvenix.module.sns.topic.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evvenix.bean.UrlsBean;
import com.evvenix.image.ImageLoadListener;
import com.evvenix.image.ImageLoader;
import com.evvenix.image.ImageSize;
import com.evvenix.module.sns.esports.util.ImageOptions;
import com.evvenix.support.component.util.DensityUtils;
import com.evvenix.support.component.zoomimage.ScaleImageView;
import com.evvenix.support.lib.autoScrollViewpager.RecyclingPagerAdapter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImagePagerAdapter extends RecyclingPagerAdapter {

    private LayoutInflater mInflater;

    private Context mContext;

    private List<UrlsBean> mDataList;

    /**
     * Maps an image URL to its downloaded file. Only DownloadTask.onPostExecute fills it, and only
     * after a successful download, so an entry means the file existed when it was stored.
     */
    private Map<String, File> mCacheFileMap;

    private LoadListener mLoadListener;

    /**
     * Index 0 is the width and index 1 the height given to each newly inflated thumbnail view, so
     * the array needs at least two elements.
     */
    private int[] mThumbSize;

    /**
     * Every task started by bindDataToView is appended here and never removed, so clear() can
     * reach any of them.
     */
    private List<DownloadTask> mTaskList;

    /**
     * Pixel size given to a thumbnail whose load failed: 120 dp converted by screen density.
     */
    private int mThumbDefaultSize;

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The context is cast to Activity, and finish is skipped when the Activity is already
            // finishing.
            if (!((Activity) mContext).isFinishing()) {
                ((Activity) mContext).finish();
            }
        }
    };

    /**
     * Returns null when position is past the list, when the bean or its URL is null, or when no
     * download for that URL has succeeded yet.
     */
    public File getCacheFile(int position) {
        String imageUrl = null;
        if (mDataList != null && position < mDataList.size()) {
            UrlsBean urlBean = mDataList.get(position);
            if (urlBean != null) {
                imageUrl = urlBean.getUrl();
            }
        }
        File cacheFile = null;
        if (imageUrl != null) {
            cacheFile = mCacheFileMap.get(imageUrl);
        }
        return cacheFile;
    }

    /**
     * Uses the same GIF test as bindDataToView: the bean's flag equals 1, or the URL ends in
     * ".gif" or ".GIF". A mixed-case ending such as ".Gif" does not count.
     */
    public boolean isGifFile(int position) {
        boolean isGif = false;
        if (mDataList != null && position < mDataList.size()) {
            UrlsBean urlBean = mDataList.get(position);
            if (urlBean != null) {
                String url = urlBean.getUrl();
                boolean isGifUrl = !TextUtils.isEmpty(url)
                        && (url.endsWith(".gif") || url.endsWith(".GIF"));
                if (urlBean.getIsGif() == 1 || isGifUrl) {
                    isGif = true;
                }
            }
        }
        return isGif;
    }

    public ImagePagerAdapter(Context context, List<UrlsBean> dataList, LoadListener listener,
            int[] thumbSize) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mDataList = dataList;
        mLoadListener = listener;
        mThumbSize = thumbSize;
        mCacheFileMap = new HashMap<>();
        mThumbDefaultSize = DensityUtils.dip2px(mContext, 120.0F);
        mTaskList = new ArrayList<>();
    }

    /**
     * Cancels with interruption but leaves the list intact. A cancelled AsyncTask runs onCancelled
     * instead of onPostExecute, so the listener gets no onLoadFinish for it.
     */
    public void clear() {
        if (mTaskList != null) {
            for (DownloadTask task : mTaskList) {
                if (task != null) {
                    task.cancel(true);
                }
            }
        }
    }

    @Override
    public int getCount() {
        int size = 0;
        if (mDataList != null) {
            size = mDataList.size();
        }
        return size;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup container) {
        ViewHolder holder = null;
        // Only new views are inflated, sized and wired. Recycled views take the holder back from
        // their tag, so this setup runs once per view.
        if (convertView == null) {
            convertView = mInflater.inflate(com.evvenix.module.sns.R.layout.fragment_image, null);
            holder = new ViewHolder();
            holder.mScaleView = (ScaleImageView) convertView
                    .findViewById(com.evvenix.module.sns.R.id.imageView);
            holder.mGifView = (ImageView) convertView
                    .findViewById(com.evvenix.module.sns.R.id.image_gif);
            holder.mThumbView = (ImageView) convertView
                    .findViewById(com.evvenix.module.sns.R.id.thumb_view);
            // The thumbnail is sized only at inflation. If a failed load in bindDataToView later
            // switches it to mThumbDefaultSize, a recycled view keeps that default size for later
            // pages.
            ViewGroup.LayoutParams lp = holder.mThumbView.getLayoutParams();
            lp.width = mThumbSize[0];
            lp.height = mThumbSize[1];
            holder.mScaleView.setOnClickListener(mClickListener);
            holder.mGifView.setOnClickListener(mClickListener);
            holder.mThumbView.setOnClickListener(mClickListener);
            convertView.setOnClickListener(mClickListener);

            //屏蔽硬件加速
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                holder.mScaleView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        UrlsBean urlBean = null;
        // If position is past the list, nothing is bound, and a recycled view keeps the content of
        // its previous page.
        if (mDataList != null && position < mDataList.size()) {
            urlBean = mDataList.get(position);
        }
        if (urlBean != null) {
            bindDataToView(urlBean, holder, position);
        }
        return convertView;
    }

    /**
     * Resets the page to show only the thumbnail and loads it. It then starts a file download if
     * the URL is not cached yet, and finally loads either the GIF into gifView or a bitmap for
     * scaleView. The thumbnail is hidden only when the full image arrives.
     */
    private void bindDataToView(UrlsBean urlBean, ViewHolder holder, final int position) {
        final ScaleImageView scaleView = holder.mScaleView;
        final ImageView gifView = holder.mGifView;
        final ImageView thumbView = holder.mThumbView;
        scaleView.setVisibility(View.GONE);
        gifView.setVisibility(View.GONE);
        thumbView.setVisibility(View.VISIBLE);
        String thumbUrl;
        // If the small URL is null or empty, the thumbnail falls back to the full-size URL.
        if (TextUtils.isEmpty(urlBean.getUrlSmall())) {
            thumbUrl = urlBean.getUrl();
        } else {
            thumbUrl = urlBean.getUrlSmall();
        }
        //缩略图加载
        ImageLoader.getInstance().displayImage(mContext, thumbUrl, thumbView, ImageOptions.THUMB_OPTIONS,
                new ImageLoadListener() {
                    @Override
                    public void onLoadingFailed(String imageUri, View view, Throwable error) {
                        // On failure the thumbnail is resized to the default square instead of the
                        // size from mThumbSize.
                        ViewGroup.LayoutParams layoutParams = thumbView.getLayoutParams();
                        layoutParams.width = mThumbDefaultSize;
                        layoutParams.height = mThumbDefaultSize;
                    }
                });
        final String imageUrl = urlBean.getUrl();
        // The tag records which URL this view is currently bound to, so the large-image callback
        // can drop results for an older bind.
        scaleView.setTag(imageUrl);
        if (imageUrl != null) {
            //缓存
            File cacheFile = mCacheFileMap.get(imageUrl);
            // A download starts on every bind whose URL is not cached yet. A page bound again
            // before its first download finishes therefore starts a second task for the same URL.
            if (cacheFile == null) {
                DownloadTask task = new DownloadTask(imageUrl, position);
                mTaskList.add(task);
                task.execute();
            }
        }
        boolean isGifUrl = !TextUtils.isEmpty(imageUrl) && (imageUrl.endsWith(".gif")
                || imageUrl.endsWith(".GIF"));
        if (urlBean.getIsGif() == 1 || isGifUrl) {
            gifView.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(mContext, imageUrl, gifView, ImageOptions.GIF_OPTIONS,
                    new ImageLoadListener() {
                        @Override
                        public void onLoadingFailed(String imageUri, View view, Throwable error) {
                            // If the GIF fails, only the thumbnail stays visible.
                            gifView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                            thumbView.setVisibility(View.GONE);
                        }
                    });
        } else {
            // Fixed 500 by 500 target, the same size DownloadTask asks Glide for.
            int width = 500;
            int height = 500;
            ImageLoader.getInstance().loadImage(mContext, imageUrl, new ImageSize(width, height),
                    ImageOptions.LARGE_IMAGE_OPTIONS, new ImageLoadListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                            // Compares references: if the view has since been rebound to a
                            // different URL string, this bitmap is dropped instead of replacing
                            // the newer page.
                            if (scaleView.getTag() != imageUrl) {
                                return;
                            }
                            thumbView.setVisibility(View.GONE);
                            scaleView.setVisibility(View.VISIBLE);
                            scaleView.setBitmap(bitmap);
                        }
                    });
        }
    }

    /**
     * Both callbacks run on the main thread, from AsyncTask's onPreExecute and onPostExecute.
     */
    public interface LoadListener {

        void onLoadStart(String url);

        void onLoadFinish(boolean downloadSuccess, int currentPosition);
    }

    private class DownloadTask extends AsyncTask<Void, Void, File> {

        private String mUrl;

        /**
         * Page position at the time the task was created, passed back in onLoadFinish.
         */
        private int mpos;

        public DownloadTask(String url, int pos) {
            mUrl = url;
            mpos = pos;
        }

        @Override
        protected void onPreExecute() {
            if (mLoadListener != null) {
                mLoadListener.onLoadStart(mUrl);
            }
        }

        @Override
        protected File doInBackground(Void... arg0) {
            try {
                // Blocks this background thread until Glide returns the downloaded file. Any
                // exception, including an interruption from clear(), makes the method return null.
                FutureTarget<File> future = Glide.with(mContext).load(mUrl)
                        .downloadOnly(500, 500);
                if (future != null) {
                    return future.get();
                }
            } catch (Exception e) {
                // download failed, null is returned below
            }
            return null;
        }

        @Override
        protected void onPostExecute(File result) {
            // The file is cached only if it still exists on disk. Otherwise the listener is told
            // the download failed for this position.
            if (!isCancelled() && result != null && result.exists()) {
                mCacheFileMap.put(mUrl, result);
                if (mLoadListener != null) {
                    mLoadListener.onLoadFinish(true, mpos);
                }
            } else {
                if (mLoadListener != null) {
                    mLoadListener.onLoadFinish(false, mpos);
                }
            }
        }
    }

    private static class ViewHolder {

        public ScaleImageView mScaleView;

        public ImageView mGifView;

        public ImageView mThumbView;
    }
}
