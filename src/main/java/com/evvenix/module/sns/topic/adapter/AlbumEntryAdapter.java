/*
 * Binds a list of album entrance entries to RecyclerView rows, each showing a round cover image
 * and a name, and turns a tap on a row into a screen launch. setDataList swaps the list and
 * refreshes. onBindViewHolder reads an entry through getItem and attaches a click listener that
 * passes that entry to goToDetail. goToDetail chooses the target screen from the entry's goto type
 * and copies values from its JSON goto parameter into a Bundle. Every launch casts the
 * constructor's context to Activity, so that context must be an Activity.
 */
package com.evvenix.module.sns.topic.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.evvenix.custom.widget.CircleImageView;
import com.evvenix.module.sns.R;
import com.evvenix.module.sns.helper.ImageOptions;
import com.evvenix.module.sns.news.column.activity.ColumnDetailActivity;
import com.evvenix.module.sns.topic.activity.AlbumDetailActivity;
import com.evvenix.module.sns.topic.activity.AlbumListActivity;
import com.evvenix.module.sns.topic.bean.AlbumEntranceBean;
import com.evvenix.report.ui.WebViewActivity;
import com.evvenix.support.component.util.ActivityLauncher;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 专栏入口的适配器
 */
public class AlbumEntryAdapter extends RecyclerView.Adapter<AlbumEntryAdapter.ItemViewHolder> {

    /**
     * Used for image loading and, cast to Activity, for starting the detail screens.
     */
    private Context mContext;

    /**
     * Stored by reference, not copied; while null the adapter reports zero rows.
     */
    private List<AlbumEntranceBean.AlbumEntranceDetailBean> mDataList;

    public AlbumEntryAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Replaces the whole list and redraws every row; passing null empties the adapter.
     */
    public void setDataList(List<AlbumEntranceBean.AlbumEntranceDetailBean> dataList) {
        this.mDataList = dataList;
        notifyDataSetChanged();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent for its layout params but not attached, because RecyclerView
        // attaches the row itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_album_entrance, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        final AlbumEntranceBean.AlbumEntranceDetailBean item = getItem(position);
        // When the entry is null, the recycled row keeps the image, text and listener from its
        // previous binding.
        if (item != null) {
            ImageLoader.getInstance().displayImage(mContext, item.getCover_image(), holder.mImageView,
                    ImageOptions.columnLogoOptions);
            // A null name becomes an empty string, so the TextView is always given text.
            holder.mNameView.setText(item.getName() != null ? item.getName() : "");
            // The listener captures this binding's item, so a tap opens the entry the row showed
            // when it was last bound.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    goToDetail(item);
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return mDataList != null ? mDataList.size() : 0;
    }

    private AlbumEntranceBean.AlbumEntranceDetailBean getItem(int position) {
        // A position past the end returns null instead of throwing, and onBindViewHolder skips
        // that row.
        if (mDataList != null && position < mDataList.size()) {
            return mDataList.get(position);
        }
        return null;
    }

    private void goToDetail(AlbumEntranceBean.AlbumEntranceDetailBean bean) {
        // Nothing launches unless the entry has a non-empty goto parameter and a non-empty game
        // alias; the alias goes into every Bundle under "game".
        if (bean != null && !TextUtils.isEmpty(bean.getGoto_param())) {
            if (!TextUtils.isEmpty(bean.getGame_alias())) {
                Bundle bundle = new Bundle();
                bundle.putString("game", bean.getGame_alias());
                // Parsed only after both checks pass, so goto_param must hold a JSON object string
                // for any launch to happen.
                JSONObject object = JSONObject.parseObject(bean.getGoto_param());
                String gotoType = bean.getGoto_type();
                // For example, goto type "3" with goto_param {"sub_id":"12"} opens
                // AlbumDetailActivity with the entry name as title and sub_id "12". Types "1" and
                // "2" both open AlbumListActivity and differ only in the "type" value. Any type
                // other than "0" to "4" launches nothing.
                if ("0".equals(gotoType)) {
                    bundle.putString("column_id", object.getString("column_id"));
                    ActivityLauncher.startActivity((Activity) mContext, ColumnDetailActivity.class, bundle);
                } else if ("1".equals(gotoType)) {
                    bundle.putString("type", "1");
                    bundle.putString("title", bean.getName());
                    bundle.putString("tag_id", object.getString("tag_id"));
                    ActivityLauncher.startActivity((Activity) mContext, AlbumListActivity.class, bundle);
                } else if ("2".equals(gotoType)) {
                    bundle.putString("type", "2");
                    bundle.putString("title", bean.getName());
                    bundle.putString("tag_id", object.getString("tag_id"));
                    ActivityLauncher.startActivity((Activity) mContext, AlbumListActivity.class, bundle);
                } else if ("3".equals(gotoType)) {
                    bundle.putString("title", bean.getName());
                    bundle.putString("sub_id", object.getString("sub_id"));
                    ActivityLauncher.startActivity((Activity) mContext, AlbumDetailActivity.class, bundle);
                } else if ("4".equals(gotoType)) {
                    // Type "4" opens the URL from the JSON "link" key, titled with the entry name,
                    // with the share menu turned off.
                    bundle.putString("VIEWTEMPLET_PARAM_WEBURL", object.getString("link"));
                    bundle.putString("VIEWTEMPLET_PARAM_TITLE", bean.getName());
                    bundle.putBoolean("isShowMenuShare", false);
                    ActivityLauncher.startActivity((Activity) mContext, WebViewActivity.class, bundle);
                }
            }
        }
    }

    /**
     * Looks up the cover and name views once per inflated row so that binding does not search the
     * layout again.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        private CircleImageView mImageView;
        private TextView mNameView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            mImageView = (CircleImageView) itemView.findViewById(R.id.image);
            mNameView = (TextView) itemView.findViewById(R.id.name);
        }
    }
}
