/*
 * Adapter for a list of search keywords, one text row per string. setKeywords replaces the list
 * and refreshes the view at once. A null list counts as empty.
 */
package com.evvenix.module.sns.esports.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evvenix.module.sns.R;

import java.util.ArrayList;

public class SearchKeyAdapter extends BaseAdapter {

    private ArrayList<String> keywords;

    public SearchKeyAdapter() {

    }

    public void setKeywords(ArrayList<String> keywords) {
        // notifyDataSetChanged is called right away, so the list redraws with the new keywords.
        this.keywords = keywords;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return keywords == null ? 0 : keywords.size();
    }

    @Override
    public Object getItem(int position) {
        return getKeyword(position);
    }

    public String getKeyword(int position) {
        // Throws if the list is null or the position is out of range. getItem passes the position
        // through unchanged.
        return this.keywords.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = null;
        try {
            SearchKeyViewHolder holder;

            // Rows are inflated only when nothing is recycled; a recycled row's tag is assumed to
            // be a SearchKeyViewHolder.
            if (convertView == null) {
                rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_recycler_view_item, parent, false);
                holder = new SearchKeyViewHolder(rowView);
                rowView.setTag(holder);
            } else {
                rowView = convertView;
                holder = (SearchKeyViewHolder) rowView.getTag();
            }

            holder.keywordText.setText(keywords.get(position));

        } catch (Exception e) {
            // If binding fails, an empty plain View is returned so the list still gets a row.
            rowView = new View(parent.getContext());
        }
        return rowView;
    }

    static class SearchKeyViewHolder {

        private TextView keywordText;

        public SearchKeyViewHolder(View rowView) {
            this.keywordText = (TextView) rowView.findViewById(R.id.search_recycler_view_item_text);
        }

    }

}
