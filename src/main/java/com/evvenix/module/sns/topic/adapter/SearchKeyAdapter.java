/*
 * Lists search keyword strings, one text row each. update replaces the list reference and
 * refreshes, and getCount treats a null list as empty. getView reuses rows through a holder stored
 * as the tag and returns a blank View if anything throws.
 */
package com.evvenix.module.sns.topic.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evvenix.module.sns.R;

import java.util.ArrayList;

public class SearchKeyAdapter extends BaseAdapter {

    private ArrayList<String> keys;

    /**
     * The caller's list is stored as it is, so later changes to it appear after the next notify.
     */
    public void update(ArrayList<String> keys) {
        this.keys = keys;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return keys == null ? 0 : keys.size();
    }

    @Override
    public String getItem(int position) {
        return keys.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position itself serves as the item id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            SearchKeyHolder searchKeyHolder;
            if (null == convertView) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_recycler_view_item, parent, false);
                searchKeyHolder = new SearchKeyHolder(convertView);
                convertView.setTag(searchKeyHolder);
            } else {
                searchKeyHolder = (SearchKeyHolder) convertView.getTag();
            }

            String key = keys.get(position);
            searchKeyHolder.keyView.setText(key);
        } catch (Exception e) {
            return new View(parent.getContext());
        }
        return convertView;
    }

    /**
     * Holds the row's text view, looked up once when the row is inflated.
     */
    static class SearchKeyHolder {

        private TextView keyView;

        public SearchKeyHolder(View convertView) {
            keyView = (TextView) convertView.findViewById(R.id.search_recycler_view_item_text);
        }
    }

}
