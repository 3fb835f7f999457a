/*
 * Lists column search results. Each row highlights the search keyword in the title and shows a
 * subscriber count, an optional game logo and a subscribe button. setDataList replaces the results
 * and records the keyword, and addUniqueColumns appends further results while skipping columns
 * already listed. getView binds each row through bindView. The button icon reflects ColumnCache,
 * and taps go to onSubscribeClick only when the adapter's context is a ColumnSearchActivity.
 */
package com.evvenix.module.sns.news.column.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvenix.attention.ColumnCache;
import com.evvenix.attention.bean.ColumnSubcribedBean;
import com.evvenix.module.sns.R;
import com.evvenix.module.sns.helper.CountFormatter;
import com.evvenix.module.sns.helper.ImageOptions;
import com.evvenix.module.sns.news.column.activity.ColumnSearchActivity;
import com.evvenix.support.component.util.StringUtil;
import com.evvenix.support.lib.pullToRefresh.ui.AbstractAppListAdapter;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ColumnSearchListAdapter extends AbstractAppListAdapter<ColumnSubcribedBean.Columns> {
    private Context context;
    /**
     * Read once in the constructor from the theme attribute t_7, falling back to the t_7 color
     * resource when the theme does not set it.
     */
    private int highlightColor;
    /**
     * Set only by setDataList, and bindView reads it for every non-empty title, so setDataList
     * must run before rows are bound.
     */
    private String keyword;

    public ColumnSearchListAdapter(Context context) {
        super(context, new ArrayList<ColumnSubcribedBean.Columns>());
        this.context = context;
        // A null attribute set means only theme values are read. recycle returns the TypedArray to
        // the system, so it must not be used afterwards.
        TypedArray a = this.context.obtainStyledAttributes(null, R.styleable.EvvenixTheme);
        highlightColor = a.getColor(R.styleable.EvvenixTheme_t_7,
                this.context.getResources().getColor(R.color.t_7));
        a.recycle();
    }

    @Override
    public void setDataList(List<ColumnSubcribedBean.Columns> list, String str) {
        // A null list is ignored, and in that case the keyword is not updated either.
        if (null != list) {
            keyword = str;
            this.bean = list;
            notifyDataSetChanged();
        }
    }

    /**
     * A new column matches an existing one only when its column_id and game are both non-null and
     * equal to the existing column's values. Columns with a null id or game are always added.
     * Items are compared only against the current list, not against each other. For example, with
     * (5,"a") already present, adding [(5,"a"),(5,"b")] appends only (5,"b"). Collecting into
     * newColumns first avoids modifying the list while it is being iterated.
     */
    public void addUniqueColumns(List<ColumnSubcribedBean.Columns> list) {
        if (null != list) {
            List<ColumnSubcribedBean.Columns> newColumns = new ArrayList<>();
            for (ColumnSubcribedBean.Columns newColumn :
                    list) {
                boolean exists = false;
                for (ColumnSubcribedBean.Columns columns :
                        bean) {
                    if (null != newColumn.getColumn_id() && newColumn.getColumn_id().equals(columns.getColumn_id())
                            && null != newColumn.getGame() && newColumn.getGame().equals(columns.getGame())) {
                        exists = true;
                        break;
                    }
                }
                if (!exists) {
                    newColumns.add(newColumn);
                }
            }
            bean.addAll(newColumns);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return getList().size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (null == convertView) {
            convertView = this.mInflater.inflate(
                    R.layout.column_search_list_item, null);
            holder = new ViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.title);
            holder.countView = (TextView) convertView.findViewById(R.id.count);
            holder.logoView = (ImageView) convertView.findViewById(R.id.logo);
            holder.addView = (ImageView) convertView.findViewById(R.id.add);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        bindView(holder, getList().get(position));
        return convertView;
    }

    private void bindView(ViewHolder holder, final ColumnSubcribedBean.Columns columns) {
        // The subscriber count goes through CountFormatter before the label prefix is added.
        holder.countView.setText("订阅量:" + CountFormatter.formatCount(columns.getSubscribe_count()));
        if (!TextUtils.isEmpty(columns.getGame_logo())) {
            holder.logoView.setVisibility(View.VISIBLE);
            // Clearing the bitmap keeps a recycled row from showing the previous logo while the
            // new one loads.
            holder.logoView.setImageBitmap(null);
            ImageLoader.getInstance().displayImage(context, columns.getGame_logo(),
                    holder.logoView, ImageOptions.basicOptions);
        } else {
            holder.logoView.setVisibility(View.GONE);
        }
        String title = columns.getTitle();
        if (!StringUtil.isEmpty(title)) {
            // Matching is case-insensitive and colors only the first occurrence, spanning the
            // keyword's length. For example, title "Dota News" with keyword "news" gives start 5
            // and colors characters 5 through 8.
            int start = title.toLowerCase().indexOf(keyword.toLowerCase());
            if (start >= 0) {
                SpannableStringBuilder colorSpan = new SpannableStringBuilder(title);
                colorSpan.setSpan(new ForegroundColorSpan(highlightColor), start,
                        start + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.titleView.setText(colorSpan);
            } else {
                holder.titleView.setText(columns.getTitle());
            }
        } else {
            holder.titleView.setText(title);
        }
        // The icon reflects ColumnCache at bind time, so a subscribe change shows only after the
        // rows are rebound, for example through notifyDataSetChanged.
        holder.addView.setImageResource(ColumnCache.getInstance().containsColumn(columns)
                ? R.drawable.cancel_subscriber
                : R.drawable.add_subscriber);
        // A new listener is created on each bind and captures that row's column, so a recycled row
        // acts on its current item.
        holder.addView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTraceEngine.onClickEventEnter(view, this);
                // With any other context, the tap does nothing beyond the tracing calls.
                if (context instanceof ColumnSearchActivity) {
                    ((ColumnSearchActivity) context).onSubscribeClick(columns);
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }


    static class ViewHolder {
        TextView titleView;
        TextView countView;
        ImageView addView;
        ImageView logoView;
    }
}
