/*
 * Shows the full community list in a pull-to-refresh list and loads it lazily: no request is sent
 * until the view exists and the fragment is visible to the user. Requests go through a TopicDao
 * under request code 100, with this fragment as its listener. Its onStart, onSuccess and onError
 * callbacks then switch between the list, a loading row and an empty or retry panel. The
 * mFetchingList flag makes overlapping load calls do nothing. A list that was hidden for more than
 * five minutes is refreshed when it is shown again.
 */
package com.evvenix.module.sns.topic.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvenix.bean.BaseBean;
import com.evvenix.module.sns.R;
import com.evvenix.module.sns.topic.TopicDao;
import com.evvenix.module.sns.topic.adapter.CommunityAllListAdapter;
import com.evvenix.module.sns.topic.bean.CommunityAllResultBean;
import com.evvenix.module.sns.topic.bean.CommunityListBeans;
import com.evvenix.support.component.util.ToastUtil;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.support.component.volley.ResponseListener;
import com.evvenix.support.lib.pullToRefresh.PullToRefreshBase;
import com.evvenix.support.lib.pullToRefresh.ui.AbstractListFragment;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.HashMap;
import java.util.List;

public class CommunityAllFragment extends AbstractListFragment<CommunityAllResultBean> implements
        ResponseListener {
    private RecyclerView community_recyclerview;
    private CommunityAllListAdapter adapter;
    /**
     * Set when a list request is sent and cleared when the code 100 success or error is handled;
     * while it is set, initCirclesList ignores further calls, so a pull-to-refresh during a load
     * sends no second request.
     */
    protected boolean mFetchingList = false;
    private CommunityAllResultBean mResultBean;
    private TopicDao mTopicDao;
    private HashMap<String, String> cachedParams;
    private LinearLayout Square_loading;
    private RelativeLayout Square_layout;
    private RelativeLayout Square_Rlayout;
    /**
     * isVisible follows setUserVisibleHint, and isPrepared becomes true once onCreateView has
     * built the views; onLazyLoad needs both, because the hint can arrive before the views exist.
     */
    private boolean isVisible = false;
    private boolean isPrepared = false;
    /**
     * Time in milliseconds when the fragment was last hidden; 0 means it has not been hidden yet,
     * which turns off the staleness refresh in onLazyLoad.
     */
    protected long mCacheTime = 0;


    public static CommunityAllFragment newInstance() {
        return new CommunityAllFragment();
    }


    @Override
    public CommunityAllResultBean getList() {
        return mResultBean;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per fragment instance with this fragment as listener, so every DAO callback
        // lands in onStart, onSuccess or onError below.
        mTopicDao = new TopicDao(getActivity());
        mTopicDao.setListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_all_community, container, false);
        mLoadingView = LayoutInflater.from(getActivity()).inflate(R.layout.global_empty_loading, null);

        Square_layout = (RelativeLayout) mView.findViewById(R.id.Square_layout);
        Square_loading = (LinearLayout) mView.findViewById(R.id.Square_loading);
        Square_Rlayout = (RelativeLayout) mView.findViewById(R.id.Square_Rlayout);


        // The retry panel also acts as a button: a tap swaps in the spinner and asks for the first
        // page again without clearing the cache.
        Square_Rlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                Square_Rlayout.setVisibility(View.GONE);
                Square_loading.setVisibility(View.VISIBLE);
                mLastId = "0";
                initCirclesList(mLastId, false);
                NBSEventTraceEngine.onClickEventExit();
            }
        });


        buildLayout(mView);


        // init hands the adapter to mPullRefreshListView, so that list must already be set up from
        // mView at this point.
        init();


        // Marked prepared only after the views and adapter exist, and onLazyLoad is tried here as
        // well as from setUserVisibleHint, so whichever of the two comes last starts the first
        // load.
        isPrepared = true;
        onLazyLoad();


        return mView;
    }

    private void init() {
        adapter = new CommunityAllListAdapter(getActivity());
        mPullRefreshListView.setAdapter(adapter);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisible = isVisibleToUser;
        onLazyLoad();

        // Hiding stamps the time, so that on the next show onLazyLoad can tell how long the list
        // was off screen.
        if (!isVisible) {
            mCacheTime = System.currentTimeMillis();
        }
    }

    private void onLazyLoad() {

        if (!isVisible || !isPrepared) {
            return;
        }


        // No data yet: fetch the first page with the cache cleared.
        if (mResultBean == null) {
            initCirclesList("0", true);
        }

        // Once the fragment has been hidden for more than 300000 ms, a refresh starts. For
        // example, hidden at 1,000,000 and shown at 1,360,000 gives 360,000 and so triggers it.
        // The stamp is then reset so the refresh does not repeat on the next visibility change.
        if (mResultBean != null && mCacheTime != 0
                && (System.currentTimeMillis() - mCacheTime) > 5 * 60 * 1000) {
            mPullRefreshListView.setRefreshing(true);
            mCacheTime = System.currentTimeMillis();
        }

    }

    /**
     * Drops the call while a request is running; otherwise it sends one request with an empty
     * parameter map under code 100 and passes cleanCache through to the DAO.
     */
    private void initCirclesList(String mlastId, boolean cleanCache) {
        if (!mFetchingList) {
            mFetchingList = true;
            HashMap<String, String> params = new HashMap<String, String>();
            mTopicDao.getAllCommunityList(params, 100, cleanCache);
        }
    }


    /**
     * Forces a reload of the first page with cleanCache true; it is ignored while a fetch is
     * running.
     */
    public void RefreshDataTwo() {
        initCirclesList("0", true);

    }


    @Override
    protected void loadNewMsg() {
        // Resetting the page marker to "0" makes onSuccess replace the adapter's data instead of
        // appending to it.
        mLastId = "0";
        initCirclesList(mLastId, false);
    }

    @Override
    protected void loadOldMsg() {

    }

    @Override
    protected void listViewItemClick(AdapterView parent, View view, int position,
                                     long id) {

    }

    @Override
    public void onSuccess(int code, BaseBean result) {

        // These panels are switched before the isAdded check, so the list is made visible even
        // when the result is then ignored.
        Square_layout.setVisibility(View.GONE);
        Square_loading.setVisibility(View.GONE);
        mPullRefreshListView.setVisibility(View.VISIBLE);


        // Results arriving after the fragment has left its activity are skipped; getActivity, used
        // for the toasts, returns null then.
        if (isAdded()) {
            if (result == null) {
                if (100 == code) {

                    // A null result with rows already shown only raises the no-data toast and
                    // keeps the list. With no rows, the empty panel with the no-data text and icon
                    // replaces the list.
                    if (mResultBean != null && mResultBean.getData().size() > 0) {
                        ToastUtil.showToast(CommunityAllFragment.this.getActivity(), "没有相关数据");
                        mFetchingList = false;
                        mPullRefreshListView.onRefreshComplete();
                    } else {
                        Square_layout.setVisibility(View.VISIBLE);
                        ((TextView) mView.findViewById(R.id.loading_retry)).setText("没有相关数据");
                        ((ImageView) mView.findViewById(R.id.try_icon)).setBackgroundResource(R.drawable.empty_icon_4);

                        Square_Rlayout.setVisibility(View.VISIBLE);
                        mPullRefreshListView.setVisibility(View.GONE);
                        mFetchingList = false;
                        mPullRefreshListView.onRefreshComplete();
                        mPullRefreshListView.hideFooter();
                    }

                }
            } else {
                switch (code) {
                    case 100:
                        try {
                            mFetchingList = false;
                            mPullRefreshListView.onRefreshComplete();
                            // After a successful load, only pulling from the start is allowed.
                            mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            List<CommunityListBeans> allCommunityList = ((CommunityAllResultBean) result).getData();


                            mResultBean = (CommunityAllResultBean) result;

                            // A marker other than "0" means a later page: rows are appended, an
                            // empty page shows the no-more footer, and a page under 20 rows hides
                            // the footer. mResultBean's list is then rebuilt from the adapter so
                            // it holds every row shown; for example, 20 rows plus a page of 7
                            // gives 27 rows and a hidden footer.
                            if (!"0".equals(mLastId) && mResultBean != null) {
                                if (allCommunityList.isEmpty()) {
                                    mPullRefreshListView.showNoMoreFooter();
                                } else {
                                    adapter.addDataList(allCommunityList);
                                    if (allCommunityList.size() < 20) {
                                        mPullRefreshListView.hideFooter();

                                    }
                                }
                                mResultBean.getData().clear();
                                mResultBean.getData().addAll(adapter.getList());
                            } else {
                                // First page: the adapter's rows are replaced, and an empty page
                                // switches to the no-data panel.
                                adapter.setDataList(allCommunityList);

                                mPullRefreshListView.hideFooter();

                                if (allCommunityList.size() <= 0) {
                                    mPullRefreshListView.setVisibility(View.GONE);
                                    Square_Rlayout.setVisibility(View.VISIBLE);
                                    Square_layout.setVisibility(View.VISIBLE);
                                    ((TextView) mView.findViewById(R.id.loading_retry)).setText("没有相关数据");
                                    ((ImageView) mView.findViewById(R.id.try_icon)).setBackgroundResource(R.drawable.empty_icon_4);
                                }
                            }

                        } catch (Exception e) {
                            // Errors while applying the data, such as a result of another bean
                            // type, are only logged; mFetchingList was cleared first, so later
                            // loads still run.
                            e.printStackTrace();
                        }

                        break;
                }

            }
        }
    }

    @Override
    public void onStart(int code) {

        switch (code) {
            case 100:
                // The loading view appears only for the first load; with data already held, the
                // list stays on screen.
                if (null == mResultBean) {
                    mPullRefreshListView.showLoadingView(mLoadingView, mLastId + "");
                }
                break;
        }
    }

    @Override
    public void onError(VolleyError error, int code) {
        // The flag and refresh state are reset before the code check, so any failure unblocks
        // later requests.
        mFetchingList = false;
        mPullRefreshListView.onRefreshComplete();
        Square_loading.setVisibility(View.GONE);
        switch (code) {
            case 100:


                // With rows on screen, a failure only raises a toast with the no-data text;
                // otherwise the retry panel, which reloads on tap, replaces the list.
                if (mResultBean != null && mResultBean.getData().size() > 0) {
                    ToastUtil.showToast(CommunityAllFragment.this.getActivity(), "没有相关数据");
                } else {
                    Square_Rlayout.setVisibility(View.VISIBLE);
                    Square_layout.setVisibility(View.VISIBLE);
                    ((TextView) mView.findViewById(R.id.loading_retry)).setText("加载失败，请点击屏幕重新加载");
                    ((ImageView) mView.findViewById(R.id.try_icon)).setBackgroundResource(R.drawable.global_retry_icon);
                    mPullRefreshListView.setVisibility(View.GONE);
                }

                break;
        }
    }
}
