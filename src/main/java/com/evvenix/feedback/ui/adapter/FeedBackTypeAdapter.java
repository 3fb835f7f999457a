/*
 * Shows the feedback categories as a list of names, one recycled text row per FeedBackContent
 * entry.
 */
package com.evvenix.feedback.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evvenix.feedback.R;
import com.evvenix.feedback.bean.FeedBackContentBean.FeedBackContent;
import com.evvenix.ui.BaseActivity;

import java.util.List;

public class FeedBackTypeAdapter extends BaseAdapter {
    private List<FeedBackContent> typeList;
    private BaseActivity activity;
    private LayoutInflater inflater;

    public FeedBackTypeAdapter(BaseActivity activity, List<FeedBackContent> typeList) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.typeList = typeList;
    }

    @Override
    public int getCount() {
        int count = 0;
        if (typeList != null) {
            count = typeList.size();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a null list or a position past its end instead of throwing.
        Object project = null;
        if (typeList != null && typeList.size() > position) {
            project = typeList.get(position);
        }
        return project;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TypeViewHolder holder;

        // Rows are recycled: a new view and holder are made only when convertView is null;
        // otherwise the holder stored in its tag is reused, and the name is set again on each
        // call.
        if (convertView == null) {
            holder = new TypeViewHolder();
            convertView = inflater.inflate(R.layout.feedback_type_items, parent, false);
            holder.typeName = (TextView) convertView.findViewById(R.id.type_name);
            convertView.setTag(holder);
        } else {
            holder = (TypeViewHolder) convertView.getTag();
        }
        if (typeList != null && position < typeList.size()) {
            FeedBackContent feedBackContent = typeList.get(position);
            if (feedBackContent != null) {
                holder.typeName.setText(feedBackContent.getName());
            }
        }

        return convertView;
    };

    /**
     * Holds the row's one TextView, so findViewById runs once per inflated row.
     */
    private static class TypeViewHolder {
        public TextView typeName;
    }

}
