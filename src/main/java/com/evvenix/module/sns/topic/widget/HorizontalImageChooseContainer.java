/*
 * Shows chosen image paths in a three-column RecyclerView grid. The list urls holds the paths,
 * followed by the MORE_SIGN sentinel that marks a trailing add cell while there are fewer than
 * mMaxPic images. updateImages replaces the list from the caller's data. A click on the add cell
 * opens PhotoChooseActivity for a result with the current list, and a delete click animates a cell
 * before its path is removed. After each change the adapter is handed the same list, and
 * getCurrImageCount derives the image count by leaving out the sentinel. The nested
 * CustomArrayAdapter offers the same add and delete behaviour for an AdapterView, decoding bitmaps
 * itself and reporting deletions to the ToolBarImageClickListener.
 */
package com.evvenix.module.sns.topic.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evvenix.module.sns.R;
import com.evvenix.module.sns.topic.activity.PhotoChooseActivity;
import com.evvenix.module.sns.topic.adapter.ImageContainerRecyclerAdapter;
import com.evvenix.module.sns.topic.callback.ToolBarImageClickListener;
import com.evvenix.support.component.util.ActivityLauncher;
import com.evvenix.support.component.util.BitmapUtils;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：横向选择图片控件
 */
public class HorizontalImageChooseContainer extends RelativeLayout implements ImageContainerRecyclerAdapter.ImageActionListener {
    private Context mContext;
    private ArrayList<String> urls = new ArrayList<>();
    /**
     * Sentinel entry for the add cell. Any incoming path equal to it is dropped by updateImages.
     */
    public static String MORE_SIGN = "$";
    /**
     * Upper limit on images. Once it is reached the sentinel is left out, so no add cell appears.
     */
    private int mMaxPic = 9;
    private RecyclerView recyclerPhotos;
    private Animation delAnimation;

    /**
     * Set by updateImages and called by CustomArrayAdapter deletions with the remaining list.
     */
    private ToolBarImageClickListener iToolBarImageClickListener;
    private ImageContainerRecyclerAdapter adapter;

    public HorizontalImageChooseContainer(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public HorizontalImageChooseContainer(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        mContext = context;
        initView();
    }

    private void initView() {
        LayoutInflater.from(mContext).inflate(R.layout.image_choose_container, this);
        recyclerPhotos = (RecyclerView) findViewById(R.id.recycler_photos);
        delAnimation = AnimationUtils.loadAnimation(mContext, R.anim.image_del_animate);
        // Starts with only the sentinel, so an empty container shows just the add cell.
        urls.add(MORE_SIGN);
        adapter = new ImageContainerRecyclerAdapter(mContext, this);
        recyclerPhotos.setHasFixedSize(true);
        recyclerPhotos.setAdapter(adapter);
        recyclerPhotos.setLayoutManager(new GridLayoutManager(mContext, 3));
        adapter.setmBean(urls);
    }

    /**
     * Rebuilds urls from imges, skipping any sentinel entries passed back, then appends the
     * sentinel only when below the limit. Four paths give five entries; nine paths give nine
     * entries and no add cell. A null list leaves urls untouched but the listener is still
     * replaced.
     */
    public void updateImages(List<String> imges, ToolBarImageClickListener listener) {
        iToolBarImageClickListener = listener;
        if ((imges != null)) {
            urls.clear();
            for (String s : imges) {
                if (!MORE_SIGN.equals(s)) {
                    urls.add(s);
                }
            }
            if (getCurrImageCount() < mMaxPic) {
                urls.add(MORE_SIGN);
            }
            adapter.setmBean(urls);
        }
    }

    /**
     * Image count without the sentinel. With urls = [a, b, $], indexOf returns 2, so the result is
     * 3 - 1 = 2. With no sentinel present the full size counts.
     */
    private int getCurrImageCount() {
        int indexMore = urls.indexOf(MORE_SIGN);
        return indexMore < 0 ? urls.size() : urls.size() - 1;
    }


    @Override
    public void onImageItemClick(int position) {
        // Only the last position while below the limit is the add cell; at the limit the last
        // position is a real image and the click is ignored. The launched activity receives the
        // list, sentinel included, and the limit.
        if (position == urls.size() - 1 && getCurrImageCount() < mMaxPic) {
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("urls", urls);
            bundle.putInt("max_pic", mMaxPic);
            ActivityLauncher.startActivityForResult((Activity) mContext, PhotoChooseActivity.class, bundle, 19999);
        }
    }


    @Override
    public void onImageDeleteClick(final ImageContainerRecyclerAdapter.MyViewHolder holder, final int position) {
        // Positions at or beyond the image count belong to the sentinel cell, which has no delete
        // action.
        if (position < getCurrImageCount()) {
            final String url = urls.get(position);
            // A fresh animation for each click, so overlapping deletions each keep their own
            // listener and captured path.
            Animation delAnimation = AnimationUtils.loadAnimation(mContext, R.anim.image_del_animate);
            delAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Removal waits for the animation to end, so the entry is removed by the path
                    // captured when delete was clicked.
                    urls.remove(url);
                    adapter.setmBean(urls);
                    // A full list had no sentinel, so after one path is removed the add cell is
                    // restored: nine images become eight plus the sentinel.
                    if (urls.indexOf(MORE_SIGN) < 0) {
                        urls.add(MORE_SIGN);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            holder.imgPhoto.startAnimation(delAnimation);
            // The delete icon is hidden straight away, so it cannot be pressed again while the
            // animation runs.
            holder.iconDelete.setVisibility(GONE);
        }
    }
    /**
     * ArrayAdapter over a list of paths that uses toolbar_gallery_item rows and keeps a view
     * holder in each row's tag. Its add-cell and limit checks read the container's
     * getCurrImageCount and mMaxPic rather than its own list.
     */
    public class CustomArrayAdapter extends ArrayAdapter<String> {
        private LayoutInflater mInflater;
        private ArrayList<String> mUrls;

        public CustomArrayAdapter(Context context, ArrayList<String> urls) {
            super(context, R.layout.toolbar_gallery_item, urls);
            mUrls = urls;
            mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Swaps the list reference and redraws. getCount and getView read mUrls, so the list given
         * to the superclass constructor no longer drives the rows.
         */
        public void setImageUrls(ArrayList<String> imageUrls) {
            mUrls = imageUrls;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mUrls.size();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Holder holder;
            // Rows are recycled: a new row is inflated and its holder stored as the tag only when
            // convertView is null.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.toolbar_gallery_item, parent, false);
                holder = new Holder();
                holder.iv = (ImageView) convertView.findViewById(R.id.image_view);
                holder.delIv = (ImageView) convertView.findViewById(R.id.image_del);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            Bitmap bitmap = null;
            String asset = mUrls.get(position);
            try {
                // The sentinel row shows the add bitmap, or is hidden entirely when the container
                // already holds mMaxPic images. Path rows are decoded with
                // BitmapUtils.decodeScaledBitmap using 160 and 230, and they show the delete icon.
                if (MORE_SIGN.equals(asset)) {
                    if (getCurrImageCount() == mMaxPic) {
                        holder.iv.setVisibility(GONE);
                        holder.delIv.setVisibility(GONE);
                    } else {
                        bitmap = NBSBitmapFactoryInstrumentation.decodeResource(
                                HorizontalImageChooseContainer.this.getResources(), R.drawable.bg_toolbar_image_add);
                        holder.delIv.setVisibility(GONE);
                        holder.iv.setVisibility(VISIBLE);
                    }
                } else {
                    bitmap = BitmapUtils.decodeScaledBitmap(asset, 160, 230);
                    holder.iv.setVisibility(VISIBLE);
                    holder.delIv.setVisibility(VISIBLE);
                }
                holder.iv.setImageBitmap(bitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Final copy so the click listener can reach this row's views.
            final Holder finalHolder = holder;
            holder.delIv.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The click handling is bracketed by the NBSEventTraceEngine enter and exit
                    // calls.
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    if (position < getCurrImageCount()) {
                        final String url = mUrls.get(position);
                        Animation delAnimation = AnimationUtils.loadAnimation(mContext, R.anim.image_del_animate);
                        delAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                mUrls.remove(url);
                                notifyDataSetChanged();
                                if (mUrls.indexOf(MORE_SIGN)<0) {
                                    mUrls.add(MORE_SIGN);
                                }
                                // The listener receives the whole remaining list, with the
                                // sentinel re-added if it was missing.
                                if (iToolBarImageClickListener != null) {
                                    iToolBarImageClickListener.onDelImageCountClick(mUrls);
                                }
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        finalHolder.iv.startAnimation(delAnimation);
                        finalHolder.delIv.setVisibility(GONE);
                    }
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
            return convertView;
        }

        private class Holder {
            public ImageView iv;
            public ImageView delIv;
        }
    }
}
