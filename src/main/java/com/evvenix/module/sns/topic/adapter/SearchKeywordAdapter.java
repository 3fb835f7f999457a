/*
 * Shows keyword search results in a RecyclerView as an avatar, a name and content. The first
 * case-sensitive match of the keyword in the name and in the content is colored. update sets the
 * keyword and the results together, and clear empties and drops the list. onCreateViewHolder
 * captures the context and reads the highlight color before any bind uses them. Taps go to the
 * listener set by setOnSearchItemClickListener, which receives the position and the data item from
 * that bind.
 */
package com.evvenix.module.sns.topic.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvenix.custom.widget.CircleImageView;
import com.evvenix.module.sns.R;
import com.evvenix.module.sns.helper.ImageOptions;
import com.evvenix.module.sns.topic.bean.SearchKeywordBean;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class SearchKeywordAdapter extends RecyclerView.Adapter<SearchKeywordAdapter.SearchHolder> {

    private Context context;
    /**
     * Null means no rows; clear sets it back to null.
     */
    private ArrayList<SearchKeywordBean.SearchKeywordData> beans;

    private String keyword;

    public SearchKeywordAdapter() {
    }

    /**
     * Highlight color, read again on each holder creation; Color.RED is the fallback if the theme
     * lacks t_7.
     */
    private  int colorT7;
    public void setOnSearchItemClickListener(OnSearchItemClickListener listener) {
        this.listener = listener;
    }


    /**
     * beans is the list passed to update, so clearing it also empties the caller's list. The list
     * is notified only when a list was held.
     */
    public void clear() {
        if (null != beans) {
            beans.clear();
            beans = null;
            notifyDataSetChanged();
        }
    }

    /**
     * A null list is accepted and gives zero items.
     */
    public void update(String keyword, ArrayList<SearchKeywordBean.SearchKeywordData> beans) {
        this.beans = beans;
        this.keyword = keyword;
        notifyDataSetChanged();
    }



    @Override
    public SearchHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();

        TypedArray array = context.obtainStyledAttributes(null, R.styleable.EvvenixTheme);
        colorT7 = array.getColor(R.styleable.EvvenixTheme_t_7, Color.RED);
        array.recycle();

        View convertView = LayoutInflater.from(context).inflate(R.layout.search_result_item, parent, false);
        return new SearchHolder(convertView);
    }

    @Override
    public void onBindViewHolder(final SearchHolder holder, final int position) {
        try {
            // The click handler below captures this bind's position and data item.
            final SearchKeywordBean.SearchKeywordData data = beans.get(position);
            holder.searchName.setText(changeKeywordColor(keyword, data.getUser_name()));
            holder.searchDesc.setText(changeKeywordColor(keyword, data.getContent()));
            // An empty avatar still calls the loader with a null URI, so a reused holder does not
            // keep the previous avatar.
            if (!TextUtils.isEmpty(data.getAvatar())) {
                ImageLoader.getInstance().displayImage(data.getAvatar(), holder.searchHeadImg, ImageOptions.corpsHeaderOptions);
            } else {
                ImageLoader.getInstance().displayImage(null, holder.searchHeadImg, ImageOptions.corpsHeaderOptions);
            }
            holder.searchLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The trace engine's enter and exit calls bracket the listener call.
                    NBSEventTraceEngine.onClickEventEnter(v,this);
                    if (null != listener) {
                        listener.onItemClick(position, data);
                    }
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // A null list and an empty list both count as zero.
        return (beans == null || beans.size() == 0 ? 0 : beans.size());
    }


    /**
     * The match is case-sensitive and only the first occurrence is colored. For example, keyword
     * "ab" in "xxabab" colors characters 2 to 4. With INCLUSIVE_EXCLUSIVE, text inserted at the
     * span's start would take the color.
     */
    private CharSequence changeKeywordColor(String keyword, String text) {
        if (!TextUtils.isEmpty(keyword) && !TextUtils.isEmpty(text) && text.contains(keyword)) {
            int index = text.indexOf(keyword);
            if (-1 != index) {
                SpannableStringBuilder spanString = new SpannableStringBuilder(text);
                spanString.setSpan(new ForegroundColorSpan(colorT7), index, index + keyword.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                return spanString;
            }
        }
        return text;
    }
    /**
     * Holds the avatar, the name, the description and the clickable container that receives the
     * tap listener.
     */
    public static class SearchHolder extends RecyclerView.ViewHolder {

        private CircleImageView searchHeadImg;
        private TextView searchName;
        private TextView searchDesc;
        private LinearLayout searchLayout;

        public SearchHolder(View convertView) {
            super(convertView);
            searchLayout = (LinearLayout) convertView.findViewById(R.id.search_result_item);
            searchHeadImg = (CircleImageView) convertView.findViewById(R.id.search_item_result_head);
            searchName = (TextView) convertView.findViewById(R.id.search_item_result_name);
            searchDesc = (TextView) convertView.findViewById(R.id.search_item_result_desc);
        }
    }


    /**
     * Receives the position and the data item of a tapped result.
     */
    public interface OnSearchItemClickListener {
        void onItemClick(int position, SearchKeywordBean.SearchKeywordData item);
    }

    /**
     * May stay null; onBindViewHolder's click handler checks it before calling.
     */
    public OnSearchItemClickListener listener;
}
