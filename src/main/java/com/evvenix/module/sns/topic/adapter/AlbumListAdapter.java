/*
 * Supplies album rows to an AdapterView in either a single-column or a double-column layout,
 * chosen once by the list type given to the constructor. The constructor derives the cover height
 * from the screen width so that each cover keeps a 365:750 height-to-width ratio. getView applies
 * that height to every newly inflated row, reuses rows through a holder stored in the view tag,
 * and on each bind loads the cover and sets the name.
 */
package com.evvenix.module.sns.topic.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvenix.module.sns.R;
import com.evvenix.module.sns.helper.ImageOptions;
import com.evvenix.module.sns.topic.bean.AlbumListBean;
import com.evvenix.support.component.util.DensityUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 专栏专辑列表的适配器
 */
public class AlbumListAdapter extends BaseAdapter {

    private Context mContext;
    private List<AlbumListBean.AlbumBean> mDataList;
    private String mListType; // 1:单列 2:双列
    /**
     * Cover height in pixels; it stays 0 for any list type other than "1" or "2".
     */
    private int itemHeight = 0;

    public AlbumListAdapter(Context context, String listType) {
        this.mContext = context;
        this.mListType = listType;

        // The cast means the context passed in must be an Activity.
        int screenWidth = DensityUtils.getScreenWidth((Activity) mContext);
        int padding = DensityUtils.dip2px(context, 8.0F);
        if ("1".equals(mListType)) {
            // One column spans the screen width minus the left and right padding. Example: on a
            // 1080 px screen where 8dp is 24 px, (1080 - 48) * 365 / 750 = 502.
            itemHeight = (screenWidth - padding * 2) * 365 / 750;
        } else if ("2".equals(mListType)) {
            // Two columns share the width minus three gaps, and the width is halved before
            // scaling, with integer division at each step: (1080 - 72) / 2 = 504, then 504 * 365 /
            // 750 = 245.
            itemHeight = (screenWidth - padding * 3) / 2 * 365 / 750;
        }
    }

    public void setDataList(List<AlbumListBean.AlbumBean> list) {
        this.mDataList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDataList != null ? mDataList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        if (mDataList != null && mDataList.size() > position) {
            return mDataList.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The row id is the position itself, so ids follow positions rather than albums.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new row takes its layout from the list type; any value other than "1" gets the
        // double-column layout.
        if (convertView == null) {
            holder = new ViewHolder();
            if ("1".equals(mListType)) {
                convertView = LayoutInflater.from(mContext)
                        .inflate(R.layout.item_album_single_column, null);
            } else {
                convertView = LayoutInflater.from(mContext)
                        .inflate(R.layout.item_album_double_column, null);
            }
            holder.mImageView = (ImageView) convertView.findViewById(R.id.cover);
            holder.mNameView = (TextView) convertView.findViewById(R.id.name);
            // Set only when a row is first inflated; reused rows keep this height because
            // itemHeight does not change after construction.
            holder.mImageView.getLayoutParams().height = itemHeight;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        AlbumListBean.AlbumBean item = (AlbumListBean.AlbumBean) getItem(position);
        // A null item leaves the reused row's previous cover and name in place.
        if (item != null) {
            ImageLoader.getInstance().displayImage(mContext, item.getPic(), holder.mImageView, ImageOptions.basicOptions,
                    ImageOptions.defaultDisplayListener());
            holder.mNameView.setText(item.getName() != null ? item.getName() : "");
        }
        return convertView;
    }

    private static class ViewHolder {

        private ImageView mImageView;
        private TextView mNameView;
    }
}
