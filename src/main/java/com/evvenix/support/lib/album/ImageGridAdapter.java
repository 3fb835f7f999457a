/*
 * Backs a grid of device images where each tap toggles the image's path in a list the caller owns
 * and reads back. When showCamera is set, position 0 is a camera tile and every image sits one
 * position later. Each change redraws the cells and posts a message to the caller's handler. Cells
 * are built in code as square frames with a check mark in the top right corner.
 */
package com.evvenix.support.lib.album;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 相册图片的网格：点击图片选中/取消选中，可选地在第一格放拍照入口。
 * <p>
 * Selected images are kept as paths in the caller's choose list. The adapter reports to the
 * caller's handler: what 0 when the limit is reached, what 1 with arg1 = the choose list's size
 * after a change, what 2 when the camera tile is tapped. Entries of the choose list that are not
 * image paths (such as an "add" marker) do not count towards the limit.
 */
public class ImageGridAdapter extends BaseAdapter {

    private static final int MSG_LIMIT_REACHED = 0;
    private static final int MSG_SELECTION_CHANGED = 1;
    private static final int MSG_TAKE_PHOTO = 2;

    private final Context mContext;
    private final List<ImageItem> mImages;
    private final Handler mHandler;
    private final ArrayList<String> mChooseList;
    private final int mMaxPic;
    private final boolean mShowCamera;

    public ImageGridAdapter(Context context, List<ImageItem> images, Handler handler,
                            ArrayList<String> chooseList, int maxPic, boolean showCamera) {
        mContext = context;
        // A null image list becomes empty; the choose list is used as given and must not be null.
        mImages = images != null ? images : new ArrayList<ImageItem>();
        mHandler = handler;
        mChooseList = chooseList;
        mMaxPic = maxPic;
        mShowCamera = showCamera;
    }

    @Override
    public int getCount() {
        return mImages.size() + (mShowCamera ? 1 : 0);
    }

    @Override
    public ImageItem getItem(int position) {
        // With the camera tile, position 3 maps to image 2 and position 0 to null.
        int index = mShowCamera ? position - 1 : position;
        return index >= 0 && index < mImages.size() ? mImages.get(index) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two types keep recycled camera tiles and image cells apart, so getView's tag cast and
        // getCameraView's reuse each get their own kind of view.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return mShowCamera && position == 0 ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == 1) {
            return getCameraView(convertView);
        }
        Holder holder;
        if (convertView == null) {
            SquareLayout layout = new SquareLayout(mContext);
            holder = new Holder();
            holder.image = new ImageView(mContext);
            holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            layout.addView(holder.image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            holder.check = new ImageView(mContext);
            int size = dp(24);
            FrameLayout.LayoutParams checkParams = new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.RIGHT);
            checkParams.topMargin = dp(4);
            checkParams.rightMargin = dp(4);
            layout.addView(holder.check, checkParams);
            layout.setTag(holder);
            convertView = layout;
        } else {
            holder = (Holder) convertView.getTag();
        }
        final ImageItem item = getItem(position);
        // Loaded from the file path; selection is tracked by the same path string, so two items
        // with one path show and toggle together.
        Glide.with(mContext).load(new File(item.imagePath)).centerCrop().into(holder.image);
        boolean selected = mChooseList.contains(item.imagePath);
        holder.check.setImageResource(selected ? android.R.drawable.checkbox_on_background
                : android.R.drawable.checkbox_off_background);
        // Selected cells get a 40% black filter; unselected ones clear it, since a recycled cell
        // may still carry the last one.
        holder.image.setColorFilter(selected ? Color.argb(0x66, 0, 0, 0) : Color.TRANSPARENT);
        // Set on every bind because a recycled cell now shows a different item.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle(item);
            }
        });
        return convertView;
    }

    private View getCameraView(View convertView) {
        // The camera tile holds no per-item state, so a recycled one is returned unchanged.
        if (convertView != null) {
            return convertView;
        }
        SquareLayout layout = new SquareLayout(mContext);
        layout.setBackgroundColor(Color.LTGRAY);
        ImageView camera = new ImageView(mContext);
        camera.setImageResource(android.R.drawable.ic_menu_camera);
        camera.setScaleType(ImageView.ScaleType.CENTER);
        layout.addView(camera, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send(MSG_TAKE_PHOTO, 0);
            }
        });
        return layout;
    }

    private void toggle(ImageItem item) {
        // Deselecting is allowed even at the limit; only adding is checked.
        if (mChooseList.contains(item.imagePath)) {
            mChooseList.remove(item.imagePath);
        } else if (selectedCount() >= mMaxPic) {
            send(MSG_LIMIT_REACHED, 0);
            return;
        } else {
            mChooseList.add(item.imagePath);
        }
        notifyDataSetChanged();
        // arg1 is the full list size, markers included, not selectedCount.
        send(MSG_SELECTION_CHANGED, mChooseList.size());
    }

    /**
     * Picked images in the choose list: file paths or content/file uris.
     */
    private int selectedCount() {
        int count = 0;
        for (String path : mChooseList) {
            if (path != null && (path.startsWith("/") || path.contains("://"))) {
                count++;
            }
        }
        return count;
    }

    private void send(int what, int arg1) {
        // Without a handler the adapter still toggles but reports nothing.
        if (mHandler != null) {
            Message message = mHandler.obtainMessage(what);
            message.arg1 = arg1;
            mHandler.sendMessage(message);
        }
    }

    private int dp(float value) {
        // Rounds to the nearest pixel: 4 dp at density 2.625 is 10.5 + 0.5, giving 11 px.
        return (int) (value * mContext.getResources().getDisplayMetrics().density + 0.5f);
    }

    private static class Holder {
        ImageView image;
        ImageView check;
    }

    /**
     * A grid cell as tall as it is wide.
     */
    private static class SquareLayout extends FrameLayout {

        SquareLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Using the width spec for both dimensions makes each cell's height match the column
            // width.
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        }
    }
}
