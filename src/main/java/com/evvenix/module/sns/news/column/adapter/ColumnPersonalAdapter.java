/*
 * Shows a ListView of subscribed columns. Each row has a rounded cover, the title, an optional
 * game logo, the title of the column's first topic as its description, and an update count.
 * setColumns swaps the whole list and refreshes the view. getView inflates a new row or reuses one
 * through a ViewHolder tag, and bindView fills it from getItem, which returns null for a null list
 * or a position past the end.
 */
package com.evvenix.module.sns.news.column.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvenix.attention.bean.ColumnNewsBean;
import com.evvenix.attention.bean.ColumnSubcribedBean;
import com.evvenix.module.sns.R;
import com.evvenix.module.sns.helper.ImageOptions;
import com.evvenix.support.lib.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ColumnPersonalAdapter extends BaseAdapter {
    private Context context;
    /**
     * Starts as an empty list in the constructor, but setColumns may replace it with null;
     * getCount and getItem then treat it as empty.
     */
    private List<ColumnSubcribedBean.Columns> columns;

    public ColumnPersonalAdapter(Context context) {
        this.context = context;
        this.columns = new ArrayList<>();
    }

    /**
     * Unlike the other adapters' setters, this one accepts null. It keeps the caller's list object
     * as is and refreshes.
     */
    public void setColumns(List<ColumnSubcribedBean.Columns> columns) {
        this.columns = columns;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return columns != null ? columns.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return columns != null && columns.size() > position ? columns.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // findViewById runs only for freshly inflated rows; recycled rows take their holder
            // from the tag.
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_column_personal, null);
            holder = new ViewHolder();
            holder.coverImage = (RoundedImageView) convertView.findViewById(R.id.column_image);
            holder.titleView = (TextView) convertView.findViewById(R.id.column_title);
            holder.descView = (TextView) convertView.findViewById(R.id.column_desc);
            holder.updateInfoView = (TextView) convertView.findViewById(R.id.column_update_info);
            holder.gameLogoView = (ImageView) convertView.findViewById(R.id.game_logo);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        bindView(holder, (ColumnSubcribedBean.Columns) getItem(position));
        return convertView;
    }

    private void bindView(ViewHolder holder, ColumnSubcribedBean.Columns bean) {
        if (null != holder && null != bean) {
            // The cover is loaded with no emptiness check, unlike the game logo below, which is
            // hidden when empty.
            ImageLoader.getInstance().displayImage(bean.getCover_url(),
                    holder.coverImage, ImageOptions.columnIconOptions);
            holder.titleView.setText(bean.getTitle() != null ? bean.getTitle() : "");
            if (!TextUtils.isEmpty(bean.getGame_logo())) {
                holder.gameLogoView.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(bean.getGame_logo(),
                        holder.gameLogoView,
                        ImageOptions.columnIconOptions);
            } else {
                holder.gameLogoView.setVisibility(View.GONE);
            }
            // Only the first topic's title is shown. When there are no topics the text is cleared,
            // so a recycled row does not keep an old description.
            if (null != bean.getTopic_list() && bean.getTopic_list().size() > 0) {
                ColumnNewsBean news = bean.getTopic_list().get(0);
                holder.descView.setText(news.getTitle() != null ? news.getTitle() : "");
            } else {
                holder.descView.setText("");
            }
            // update_count is a string, and null is treated as "0". A parse failure is swallowed
            // and leaves count at 0. Only a positive value makes the view visible, and the raw
            // string is shown. For example, "3" shows "3", while "0", "-1" or "x" hide the view.
            int count = 0;
            try {
                count = Integer.parseInt(bean.getUpdate_count() != null ? bean.getUpdate_count() : "0");
            } catch (Exception e) {

            }
            if (count > 0) {
                holder.updateInfoView.setText(bean.getUpdate_count());
                holder.updateInfoView.setVisibility(View.VISIBLE);
            } else {
                holder.updateInfoView.setText("");
                holder.updateInfoView.setVisibility(View.GONE);
            }
        }
    }

    private class ViewHolder {
        RoundedImageView coverImage;
        TextView titleView;
        TextView descView;
        TextView updateInfoView;
        ImageView gameLogoView;
    }
}
