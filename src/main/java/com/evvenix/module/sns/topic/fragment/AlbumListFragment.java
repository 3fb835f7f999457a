/*
 * Shows a pull-to-refresh grid of albums for one game and tag, taken from the "game" and "tag_id"
 * arguments, and opens AlbumDetailActivity for a tapped album. The "type" argument gives one
 * column when it is "1" and two otherwise, and it is also handed to AlbumListAdapter. Requests
 * flow through initAlbumList to TopicDao.getAlbumListByTag with action id 100, and replies arrive
 * in onStart, onSuccess and onError; mLastId is a cursor where "0" means the first page. Unlike
 * AlbumDetailFragment, the first AlbumListBean received is kept for the fragment's life, and later
 * pages are merged into its data list.
 */
package com.evvenix.module.sns.topic.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.evvenix.bean.BaseBean;
import com.evvenix.bean.ListBean;
import com.evvenix.module.sns.R;
import com.evvenix.module.sns.topic.TopicDao;
import com.evvenix.module.sns.topic.activity.AlbumDetailActivity;
import com.evvenix.module.sns.topic.adapter.AlbumListAdapter;
import com.evvenix.module.sns.topic.bean.AlbumListBean;
import com.evvenix.support.component.util.ActivityLauncher;
import com.evvenix.support.component.util.DensityUtils;
import com.evvenix.support.component.util.EmptyViewFactory;
import com.evvenix.support.component.volley.ResponseListener;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.support.lib.pullToRefresh.PullToRefreshBase;
import com.evvenix.support.lib.pullToRefresh.RetryListener;
import com.evvenix.support.lib.pullToRefresh.ui.AbstractGridViewFragment;

import java.util.HashMap;

/**
 * 专辑列表
 */
public class AlbumListFragment extends AbstractGridViewFragment<ListBean> implements ResponseListener,
        RetryListener {
    private static final String TAG = AlbumListFragment.class.getSimpleName();
    private String mGameName, mTagId, mType;
    private boolean mFetchingList;
    /**
     * Stays null until a response with non-null data arrives; after that it is never replaced, and
     * its data list is cleared and refilled in place.
     */
    private AlbumListBean mAlbumListBean;
    private AlbumListAdapter mAlbumAdapter;
    private String mLastId = "0";
    private TopicDao mTopicDao;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mType = bundle.getString("type");
            mGameName = bundle.getString("game");
            mTagId = bundle.getString("tag_id");
        }
        mTopicDao = new TopicDao(getActivity());
        mTopicDao.setListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initAlbumList(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mTopicDao != null) {
            mTopicDao.onRelease(TAG);
        }
    }

    /**
     * Calls made while a request is outstanding are ignored, so a cursor set just before the call
     * is kept for the next attempt but nothing is sent.
     */
    private void initAlbumList(boolean init) {
        if (!mFetchingList) {
            mFetchingList = true;
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("params[game]", mGameName);
            params.put("params[last_id]", mLastId);
            params.put("params[tag_id]", mTagId);
            mTopicDao.getAlbumListByTag(params, 100, init, TAG);
        }
    }

    @Override
    protected void buildListAdapter() {
        mAlbumAdapter = new AlbumListAdapter(getActivity(), mType);
        getGridView().setAdapter(mAlbumAdapter);
        // 8 dp converted to pixels, used for both the horizontal and vertical gaps between cells
        // and, after the first load, for the root padding.
        int padding = DensityUtils.dip2px(getActivity(), 8.0F);
        // Only the exact string "1" gives a single column; a missing type or any other value gives
        // two.
        getGridView().setNumColumns("1".equals(mType) ? 1 : 2);
        getGridView().setHorizontalSpacing(padding);
        getGridView().setVerticalSpacing(padding);
    }

    @Override
    public AlbumListBean getList() {
        return mAlbumListBean;
    }

    @Override
    protected void loadNewMsg() {
        if (mFetchingList) {
            return;
        }
        mLastId = "0";
        initAlbumList(false);
    }

    @Override
    protected void loadOldMsg() {
        // Pages only from a non-empty list: if the last album's id is "88", params[last_id]
        // becomes "88" and the loading footer is shown.
        if (!mFetchingList && mAlbumListBean != null && mAlbumListBean.getSize() > 0) {
            AlbumListBean.AlbumBean lastBean = mAlbumListBean.getItem(mAlbumListBean.getSize() - 1);
            if (lastBean != null) {
                mLastId = lastBean.getId();
                initAlbumList(false);
                mPullRefreshGridView.showLoadingFooter();
            }
        }
    }

    @Override
    protected void gridViewItemClick(AdapterView parent, View view, int position, long id) {
        gotoDetailPage(position);
    }

    @Override
    public void onRequestRetry() {
        mLastId = "0";
        initAlbumList(false);
    }

    @Override
    public void onRequestLoadMoreRetry() {
        // With nothing loaded, the retry restarts from the first page; otherwise it resumes after
        // the last album, keeping the old cursor if that entry is null.
        if (mAlbumListBean == null) {
            mLastId = "0";
        } else {
            AlbumListBean.AlbumBean lastBean = mAlbumListBean.getItem(mAlbumListBean.getSize() - 1);
            if (lastBean != null) {
                mLastId = lastBean.getId();
            }
        }
        initAlbumList(false);
        mPullRefreshGridView.showLoadingFooter();
    }

    @Override
    public void onSuccess(int actionId, BaseBean bean) {
        if (!isAdded()) {
            return;
        }
        // A null bean only ends the refresh and hides the footer; albums already loaded stay as
        // they are.
        if (bean == null) {
            switch (actionId) {
                case 100:
                    mFetchingList = false;
                    mPullRefreshGridView.onRefreshComplete();
                    mPullRefreshGridView.hideFooter();
                    break;

            }
        } else {
            switch (actionId) {
                case 100:
                    try {
                        mFetchingList = false;
                        mPullRefreshGridView.onRefreshComplete();
                        mPullRefreshGridView.setEmptyView(EmptyViewFactory.createEmptyView(getActivity(), R.drawable.empty_icon_4,
                                "专辑列表为空哦~"));
                        mPullRefreshGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        // On the first usable response, the bean itself becomes the backing list
                        // and its data list goes to the adapter. A response with null data leaves
                        // mAlbumListBean null, so the next response takes this branch again.
                        if (mAlbumListBean == null) {
                            AlbumListBean data = (AlbumListBean) bean;
                            if (data != null && data.getData() != null) {
                                mAlbumListBean = (AlbumListBean) bean;
                                mAlbumAdapter.setDataList(((AlbumListBean) bean).getData());
                                mPullRefreshGridView.hideFooter();
                                int padding = DensityUtils.dip2px(getActivity(), 8.0F);
                                // Padding is applied only once content exists; onStart sets it
                                // back to zero while the full-screen loading view is shown.
                                mRootView.setPadding(padding, padding, padding, padding);
                            }
                        } else {
                            AlbumListBean info = (AlbumListBean) bean;
                            // A "0" cursor marks a refresh, so the old albums are removed before
                            // the new page is merged in.
                            if ("0".equals(mLastId)) {
                                mAlbumListBean.getData().clear();
                            }
                            // An empty page ends paging when loading more, but on a refresh it
                            // only hides the footer.
                            if (info.getData().isEmpty()) {
                                if (!"0".equals(mLastId)) {
                                    mPullRefreshGridView.showNoMoreFooter();
                                } else {
                                    mPullRefreshGridView.hideFooter();
                                }
                            } else {
                                if ("0".equals(mLastId)) {
                                    mPullRefreshGridView.hideFooter();
                                } else {
                                    // A short page marks the end: with list_size 10 and 7 albums
                                    // returned, the no-more footer appears and the 7 are still
                                    // appended.
                                    if (info.getData().size() < info.getList_size()) {
                                        mPullRefreshGridView.showNoMoreFooter();
                                    }
                                }
                                mAlbumListBean.getData().addAll(info.getData());
                            }
                            // Later pages are merged into mAlbumListBean's existing list and
                            // followed by this notify, never by another setDataList.
                            mAlbumAdapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    @Override
    public void onStart(int actionId) {
        switch (actionId) {
            case 100:
                // Zero padding and the loading view are used only before anything is loaded, so
                // refreshes keep the grid on screen.
                if (mAlbumListBean == null) {
                    mRootView.setPadding(0, 0, 0, 0);
                    mPullRefreshGridView.showLoadingView(mLoadingView, "" + mLastId);
                }
                break;
        }
    }

    @Override
    public void onError(VolleyError error, int actionId) {
        switch (actionId) {
            case 100:
                // Clears the flag so the retry view or error footer can send a new request.
                mFetchingList = false;
                mPullRefreshGridView.showRetryView(mRetryView, this, mLastId);
                mPullRefreshGridView.showErrorFooter();
                break;
        }
    }

    private void gotoDetailPage(int pos) {
        // position indexes mAlbumListBean's data, the list handed to the adapter on the first load
        // and extended in place afterwards.
        AlbumListBean.AlbumBean bean = getList().getData().get(pos);
        if (bean != null) {
            Bundle bundle = new Bundle();
            bundle.putString("game", mGameName);
            bundle.putString("title", bean.getName());
            // The keys "game" and "sub_id" match the ones AlbumDetailFragment reads from its
            // arguments; the album's id is sent as sub_id.
            bundle.putString("sub_id", bean.getId());
            ActivityLauncher.startActivity(getActivity(), AlbumDetailActivity.class, bundle);
        }
    }
}
