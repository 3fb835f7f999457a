/*
 * Adapts the inherited news search screen to columns. It supplies the result adapter and keeps
 * result pages as a ColumnListBean. It sends the keyword, page and game ids to the column search
 * API and opens a detail screen for a tapped result. A subscribe tap becomes an unsubscribe when
 * ColumnCache already holds the column and a subscribe otherwise, and the callback updates that
 * column's count in place.
 */
package com.evvenix.module.sns.news.column.activity;

import android.os.Bundle;
import android.text.TextUtils;

import com.evvenix.attention.ColumnCache;
import com.evvenix.attention.bean.ColumnSubcribedBean;
import com.evvenix.bean.BaseBean;
import com.evvenix.bean.ListBean;
import com.evvenix.module.sns.news.NewsSearchActivity;
import com.evvenix.module.sns.news.column.ColumnSubscriberHelper;
import com.evvenix.module.sns.news.column.adapter.ColumnSearchListAdapter;
import com.evvenix.module.sns.news.column.api.ColumnApi;
import com.evvenix.module.sns.news.column.bean.ColumnListBean;
import com.evvenix.support.component.util.ActivityLauncher;

import java.util.HashMap;

public class ColumnSearchActivity extends NewsSearchActivity {
    private ColumnListBean columnListBean;
    private ColumnApi presenter;
    private ColumnSubscriberHelper subscriberHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        presenter = new ColumnApi();
        presenter.setListener(this);
        subscriberHelper = new ColumnSubscriberHelper(this, subscriberCallback);
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            // Uses the same fixed tag that requestSearch sends with, and cancels before the base
            // class is torn down.
            presenter.cancelRequests("NewsSearchActivity");
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the results each time the screen comes back to the foreground.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void initAdapter() {
        adapter = new ColumnSearchListAdapter(this);
        listView.setAdapter(adapter);
    }

    @Override
    protected ListBean getTopicList() {
        return columnListBean;
    }

    @Override
    protected void setTopicList(ListBean listBean) {
        // Keeps the page handed over by the base class; the cast expects the response to
        // requestSearch to be a ColumnListBean.
        this.columnListBean = (ColumnListBean) listBean;
    }

    @Override
    protected void requestSearch() {
        final HashMap<String, String> params = new HashMap<String, String>();
        // keyword, page and gameIds are inherited fields; request code 100 goes back to this
        // activity, the listener set in onCreate.
        params.put("params[keyword]", keyword);
        params.put("params[page]", String.valueOf(page));
        params.put("params[games]", gameIds);
        presenter.requestColumnInfo(params, 100, "NewsSearchActivity");
    }

    @Override
    protected void openItem(BaseBean baseBean) {
        if (baseBean != null) {
            final ColumnSubcribedBean.Columns columns = (ColumnSubcribedBean.Columns) baseBean;
            final Bundle bundle = new Bundle();
            // The detail screen gets the same game and column_id extras that ColumnManagerActivity
            // passes.
            bundle.putString("game", columns.getGame());
            bundle.putString("column_id", columns.getColumn_id());
            ActivityLauncher.startActivity(ColumnSearchActivity.this, ColumnDetailActivity.class, bundle);
        }
    }

    public void onSubscribeClick(ColumnSubcribedBean.Columns columns) {
        if (subscriberHelper != null) {
            // Nothing happens if onCreate has not yet created the helper.
            subscriberHelper.subscribe(columns, ColumnCache.getInstance().containsColumn(columns) ? ColumnSubscriberHelper.SubscriberType.UNSUBSCRIBER : ColumnSubscriberHelper.SubscriberType.SUBSCRIBER);
        }
    }

    private ColumnSubscriberHelper.SubscribeCallback subscriberCallback = new ColumnSubscriberHelper.SubscribeCallback() {
        @Override
        public void onResult(ColumnSubcribedBean.Columns columns, ColumnSubscriberHelper.SubscriberType requestType, boolean result) {
            // The count of the columns object passed back is changed directly; an empty or null
            // count starts from 0, so "" subscribed gives "1" and "7" unsubscribed gives "6".
            if (result) {
                final String countStr = columns.getSubscribe_count();
                long count = 0;
                if (!TextUtils.isEmpty(countStr)) {
                    count = Long.parseLong(countStr);
                }
                columns.setSubscribe_count(requestType == ColumnSubscriberHelper.SubscriberType.SUBSCRIBER ? "" + (count + 1) : "" + (count - 1));
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };


}
