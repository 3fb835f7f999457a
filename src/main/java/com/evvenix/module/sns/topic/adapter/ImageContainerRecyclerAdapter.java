/*
 * Shows picked images in a RecyclerView, where each entry in mBean is either a local file path or
 * the MORE_SIGN marker that renders as an add tile. setmBean swaps in the list and refreshes, and
 * onBindViewHolder decodes and binds each entry. Taps on an item or on its delete icon go to
 * ImageActionListener with the position the holder was bound at.
 */
package com.evvenix.module.sns.topic.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evvenix.module.sns.R;
import com.evvenix.support.component.util.BitmapUtils;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.List;

public class ImageContainerRecyclerAdapter extends RecyclerView.Adapter<ImageContainerRecyclerAdapter.MyViewHolder> {

    /**
     * Marker value in the path list, matched with equals; an entry equal to it shows the add
     * drawable and no delete icon.
     */
    public  static String MORE_SIGN = "$";

    public Context mContext;

    private ImageActionListener mListener;
    private int mMaxPic = 9;

    public ImageContainerRecyclerAdapter(Context context, ImageActionListener listener) {
        mContext = context;
        mListener = listener;
    }

    private List<String> mBean;

    /**
     * Stores the caller's list reference itself, so later edits the caller makes to that list show
     * up only after another notify call.
     */
    public void setmBean(List<String> mBean) {
        this.mBean = mBean;
        notifyDataSetChanged();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public final RelativeLayout itemLayout;
        public final ImageView imgPhoto;
        public final ImageView iconDelete;


        public MyViewHolder(View view) {
            super(view);
            itemLayout = (RelativeLayout) view
                    .findViewById(R.id.item);
            imgPhoto = (ImageView) view
                    .findViewById(R.id.img_photo);
            iconDelete = (ImageView) view
                    .findViewById(R.id.icon_delete);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.layout_image_container_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // Positions come from getItemCount, which is 0 while mBean is null, so mBean is non-null
        // whenever a bind happens.
        final String path = mBean.get(position);
        try {
            Bitmap bmp;
            if (MORE_SIGN.equals(path)) {
                bmp = NBSBitmapFactoryInstrumentation.decodeResource(
                        mContext.getResources(),
                        R.drawable.increase);
                holder.imgPhoto.setVisibility(View.VISIBLE);
                holder.iconDelete.setVisibility(View.GONE);
            } else {
                // Real images are decoded from the file path with a 120 by 120 size request, and
                // only these entries show the delete icon.
                bmp = BitmapUtils.decodeScaledBitmap(path, 120, 120);
                holder.imgPhoto.setVisibility(View.VISIBLE);
                holder.iconDelete.setVisibility(View.VISIBLE);
            }
            holder.imgPhoto.setImageBitmap(bmp);
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    if (mListener != null) {
                        // Uses the position captured at bind time; it is not read again when the
                        // click happens.
                        mListener.onImageItemClick(position);
                    }
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
            holder.iconDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSEventTraceEngine.onClickEventEnter(view, this);
                    if (mListener != null) {
                        mListener.onImageDeleteClick(holder, position);
                    }
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        } catch (Exception e) {
            // A failed decode or bind is only logged, and the holder keeps whatever it showed
            // before.
            e.printStackTrace();
        }
    }

    /**
     * Counts real images by subtracting one when the marker appears in the list, e.g. [a, b, $]
     * gives 2.
     */
    private int getCurrImageCount() {

        int len = mBean.size();
        if (mBean.indexOf(MORE_SIGN) >= 0) {
            len = mBean.size() - 1;
        }

        return len;
    }

    @Override
    public int getItemCount() {
        // A list that was never set counts as empty instead of failing.
        return mBean == null ? 0 : mBean.size();
    }

    /**
     * Tap callbacks; positions are adapter positions, which include the marker entry when it is
     * present.
     */
    public interface ImageActionListener {

        void onImageItemClick(int position);

        void onImageDeleteClick(MyViewHolder holder, int position);
    }

}
