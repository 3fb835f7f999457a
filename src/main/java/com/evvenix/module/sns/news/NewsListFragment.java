/*
 * Shows a paged list of recommended topics for one tag, with an auto-scrolling advert carousel as
 * the list header. TopicDao and GameDao both report back to this fragment, and onSuccess, onStart
 * and onError tell the replies apart by request code: 100 for the topic list, 103 for adverts and
 * 104 for topic actions. mLastId drives paging: "0" asks for the first page and replaces the
 * adapter data, while any other id appends. The loading flag keeps one list request in flight at a
 * time. The header is built in onCreateView and attached in onViewCreated before any data is
 * requested.
 */
package com.evvenix.module.sns.news;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvenix.bean.AdvertBean;
import com.evvenix.bean.AdvertDataBean;
import com.evvenix.bean.BaseBean;
import com.evvenix.bean.ListBean;
import com.evvenix.module.sns.R;
import com.evvenix.module.sns.match.activity.SportDetailActivity;
import com.evvenix.module.sns.topic.TopicDao;
import com.evvenix.module.sns.topic.adapter.RecommendListAdapter;
import com.evvenix.module.sns.topic.bean.TopicActionBean;
import com.evvenix.module.sns.topic.bean.TopicBean;
import com.evvenix.module.sns.topic.bean.TopicListBean;
import com.evvenix.support.component.util.ActivityLauncher;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.support.component.volley.ResponseListener;
import com.evvenix.support.component.volley.dao.GameDao;
import com.evvenix.support.lib.autoScrollViewpager.AdvertPagerAdapter;
import com.evvenix.support.lib.autoScrollViewpager.AutoScrollViewPager;
import com.evvenix.support.lib.pullToRefresh.PullToRefreshBase;
import com.evvenix.support.lib.pullToRefresh.RetryListener;
import com.evvenix.support.lib.pullToRefresh.ui.AbstractListFragment;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @描述 资讯列表界面
 */
public class NewsListFragment extends AbstractListFragment implements ResponseListener, RetryListener {

    /**
     * The last list reply. After an append, its data is replaced with the adapter's full list, so
     * its indexes match the adapter rows used by the position lookups below.
     */
    private TopicListBean topicList = null; // 请求数据
    private TopicDao topicDao = null; // 请求接口
    private RecommendListAdapter adapter = null; // 列表适配器
    private int position; // 下标
    /**
     * Starts as "0", but a non-null arguments Bundle overwrites it with the "id" string, which is
     * null if that key is absent.
     */
    private String tagId = DEFAULT_LAST_ID; // 标签id
    /**
     * Index of the topic whose actions were last requested with code 104; the reply updates this
     * row.
     */
    private int clickedPosition = 0;
    /**
     * Set when a list request starts. It is cleared by onError and onSuccess (list reply or null
     * bean); while it is set, loadRecommendList, loadNewMsg and loadOldMsg start nothing.
     */
    private boolean loading = false;
    private static final String DEFAULT_LAST_ID = "0";
    public static final String TAG = "NewsListFragment";

    public static final String TYPE_DEFAULT = "0";
    public static final String TYPE_HOT = "1";
    public static final String TYPE_LATEST = "2";
    public static final String TYPE_FEATURED = "3";

    private View headerView;
    private AutoScrollViewPager advertPager;
    private LinearLayout advertDots;
    private AdvertPagerAdapter advertAdapter;
    private GameDao gameDao;
    private AdvertDataBean advertData;

    @Override
    public ListBean getList() {
        // The base class reads the data through this; it is null until the first list reply
        // arrives.
        return getTopicList();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        topicDao = new TopicDao(getActivity());
        // Both DAOs deliver to this fragment's callbacks, which branch on request code.
        topicDao.setListener(this);
        gameDao = new GameDao(getActivity());
        gameDao.setListener(this);
        Bundle arguments = getArguments();
        if (arguments != null) {
            position = arguments.getInt("pos");
            tagId = arguments.getString("id");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 配置头部
        getListView().addHeaderView(headerView);
        mPullRefreshListView.setRetryListener(this);
        buildListAdapter();
        // The first loads accept cached replies (true); refreshes, paging and retries pass false.
        loadAdvertList(true);
        loadRecommendList(mLastId, tagId, true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 头部广告轮播
        headerView = inflater.inflate(R.layout.topic_advert_header_layout, null);
        advertPager = (AutoScrollViewPager) headerView.findViewById(R.id.viewpager);
        advertDots = (LinearLayout) headerView.findViewById(R.id.vb);
        ImageView delAdv = (ImageView) headerView.findViewById(R.id.del_adv);
        delAdv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // Closing hides the whole header, including the carousel.
                headerView.setVisibility(View.GONE);
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        // The adapter wraps advertList itself, which starts empty; showAdvert later refills that
        // same list. Looping stays off until adverts exist.
        advertAdapter = new AdvertPagerAdapter(getActivity(), advertList);
        advertAdapter.setInfiniteLoop(false);
        advertPager.setAdapter(advertAdapter);
        advertAdapter.notifyDataSetChanged();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * 请求推荐数据
     *
     * @param lastId 最后一个id
     * @param tag    标签id
     */
    private void loadRecommendList(String lastId, String tag, boolean isCached) {
        // The check and set keep a single list request in flight; for example, a pull while a page
        // is loading is dropped here.
        if (!loading) {
            loading = true;
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("params[tagId]", tag);
            params.put("params[lastId]", lastId);
            params.put("api", "recommend.list");
            // Code 100 routes the reply to the list branch of onSuccess.
            topicDao.getRecommendList(params, 100, isCached);
        }
    }

    @Override
    protected void buildListAdapter() {
        adapter = new RecommendListAdapter(getActivity());
        mPullRefreshListView.setAdapter(adapter);
    }

    private void loadAdvertList(boolean isCached) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("params[position]", "topic_top");
        // Adverts for the "topic_top" slot come back with code 103.
        gameDao.getHeroAdvertList(params, 103, isCached);
    }

    @Override
    protected void initTitle(View view) {
    }

    @Override
    protected void loadNewMsg() {
        // While a request is pending, the pull indicator is ended at once instead of waiting.
        if (loading) {
            mPullRefreshListView.onRefreshComplete();
            return;
        }
        // Resetting to "0" makes onSuccess replace the list rather than append.
        mLastId = DEFAULT_LAST_ID;
        loadAdvertList(false);
        loadRecommendList(mLastId, tagId, false);
    }

    @Override
    protected void loadOldMsg() {
        // Paging needs a loaded list to continue from and no request already pending.
        if (topicList == null || topicList.getSize() <= 0 || loading) {
            return;
        }
        mPullRefreshListView.showLoadingFooter();
        // The cursor is the id of the last loaded topic.
        mLastId = topicList.getItem(topicList.getSize() - 1).getId();
        loadRecommendList(mLastId, tagId, false);
    }

    /**
     * 列表点击事件
     *
     * @param parent   父控件
     * @param view     界面控件
     * @param position 下标
     * @param id       列表id
     */
    @Override
    protected void listViewItemClick(AdapterView parent, View view, int position, long id) {
        openTopicDetail(position);
    }

    /**
     * 得到列表数据
     */
    public TopicListBean getTopicList() {
        return topicList;
    }

    @Override
    public void onSuccess(int requestCode, BaseBean bean) {
        // Replies that arrive after the fragment is detached are dropped, because the view calls
        // below would fail.
        if (!isAdded()) {
            return;
        }
        // A null bean clears loading for any request code and stops the refresh and footer
        // indicators.
        if (bean == null) {
            loading = false;
            mPullRefreshListView.onRefreshComplete();
            mPullRefreshListView.hideFooter();
            return;
        }
        try {
            switch (requestCode) {
                case 100:
                    //请求推荐成功
                    loading = false;
                    mPullRefreshListView.onRefreshComplete();
                    // After a list reply only pull-from-start is enabled.
                    mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    List list = ((TopicListBean) bean).getData();
                    topicList = (TopicListBean) bean;
                    // Example: mLastId "0" replaces the adapter data. Otherwise an empty page
                    // shows the no-more footer and a non-empty one is appended. topicList's data
                    // is then rewritten from adapter.getList(), so two pages of 20 leave 40 items
                    // there.
                    if ("0".equals(mLastId) || topicList == null) {
                        adapter.setDataList(list);
                        mPullRefreshListView.hideFooter();
                    } else {
                        if (list.isEmpty()) {
                            mPullRefreshListView.showNoMoreFooter();
                        } else {
                            adapter.addDataList(list);
                        }
                        topicList.getData().clear();
                        topicList.getData().addAll(adapter.getList());
                    }
                    break;
                case 104:
                    TopicActionBean upBean = (TopicActionBean) bean;
                    try {
                        // The good count arrives as a string; a non-numeric value is caught and
                        // logged, and the row is left unchanged.
                        updateGoodCount(clickedPosition, upBean.getData().had_good(), Integer.parseInt(upBean.getData().getGood_count()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 103:
                    try {
                        advertData = (AdvertDataBean) bean;
                        // An empty advert list hides the pager and dots, but the header itself
                        // stays.
                        if (advertData == null || advertData.getData().getList().isEmpty()) {
                            advertPager.setVisibility(View.GONE);
                            advertDots.setVisibility(View.GONE);
                        } else {
                            showAdvert();
                            advertPager.setVisibility(View.VISIBLE);
                            advertDots.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart(int requestCode) {
        switch (requestCode) {
            case 100:
                // The full loading view appears only before any data exists; later loads keep the
                // rows on screen.
                if (topicList == null) {
                    mPullRefreshListView.showLoadingView(mLoadingView, "" + mLastId);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onError(VolleyError error, int requestCode) {
        // Every error clears loading so that a later pull or retry can start.
        loading = false;
        switch (requestCode) {
            case 100:
                mPullRefreshListView.showRetryView(mRetryView, this, mLastId);
                mPullRefreshListView.showErrorFooter();
                break;
            default:
                break;
        }
    }

    /**
     * 更新点赞数
     *
     * @param pos        项下标
     * @param had_up     是否已赞
     * @param newUpCount 当前赞数量
     */
    private void updateGoodCount(int pos, boolean had_up, int newUpCount) {
        // pos indexes topicList. ListView positions include the header, so the header count is
        // subtracted. Example: one header and first visible position 3 give startPos 2, so pos 4
        // maps to child 2.
        if (pos < getTopicList().getData().size()) {
            TopicBean bean = getTopicList().getData().get(pos);
            if (bean != null) {
                int startPos = getListView().getFirstVisiblePosition() - getListView().getHeaderViewsCount();
                int endPos = getListView().getLastVisiblePosition() - getListView().getHeaderViewsCount();
                // The count is saved on the bean even when the row is off screen, so it shows when
                // the row is next bound.
                bean.setGood_count(String.valueOf(newUpCount));
                if (pos >= startPos && pos <= endPos) {
                    View convertView = getListView().getChildAt(pos - startPos);
                    TextView upCount = ((TextView) convertView.findViewById(R.id.up_count));
                    // A positive count shows the label with the number; zero hides it.
                    if (newUpCount > 0) {
                        upCount.setVisibility(View.VISIBLE);
                        upCount.setText("赞 " + String.valueOf(newUpCount));
                    } else {
                        upCount.setVisibility(View.GONE);
                    }
                }
            }
        }
    }


    /**
     * The same instance is held by AdvertPagerAdapter, so it must be refilled in place and never
     * reassigned.
     */
    private ArrayList<AdvertBean> advertList = new ArrayList<AdvertBean>();

    private void showAdvert() {
        if (advertList != null) {
            advertList.clear();
        }
        advertList.addAll(advertData.getData().getList());
        // Looping is switched on only now that items exist; each page then advances every 2.5
        // seconds.
        advertAdapter.setInfiniteLoop(true);
        advertAdapter.notifyDataSetChanged();
        initDots(advertDots, R.layout.news_advert_point, R.id.ad_item_v, R.drawable.news_advert_dot_p, R.drawable.news_advert_dot_d);
        advertPager.setInterval(2500L);
        advertPager.startAutoScroll();
    }


    /**
     * 赞话题的接口
     *
     * @param id 话题id
     */
    public void likeTopic(String id) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("params[target_type]", "0");
        params.put("params[target_id]", id);
        params.put("params[action]", "0");
        int index = -1;
        // A linear search by id. The like is sent (code 102) only when the topic is in the loaded
        // list, along with its index.
        for (int i = 0; i < topicList.getData().size(); i++) {
            TopicBean topic = topicList.getData().get(i);
            if (id.equals(topic.getId())) {
                index = i;
                break;
            }
        }
        if (index != -1) {
            topicDao.upTopic(params, 102, index);
        }
    }

    /**
     * 刷新列表
     */
    public void refreshList() {
        // Starts a refresh as if the user had pulled; does nothing before the view exists.
        if (mPullRefreshListView != null) {
            mPullRefreshListView.setRefreshing(true);
        }
    }

    /**
     * 加载话题相关服务器数据
     *
     * @param pos 项下标
     */
    public void loadTopicActions(int pos) {
        // The bounds check guards the lookup, and the index is kept so the code 104 reply updates
        // this row.
        if (getTopicList() != null && getTopicList().getData() != null && getTopicList().getData().size() > pos) {
            clickedPosition = pos;
            TopicBean b = getTopicList().getData().get(pos);
            String topicId = b.getId();
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("params[topicId]", topicId);
            topicDao.fetchTopicActions(params, 104, false, true);
        }
    }

    /**
     * 打开话题详情
     *
     * @param pos 下标
     */
    private void openTopicDetail(int pos) {
        // The topic id and index go to the detail screen, which is started with request code 201.
        TopicBean info = getTopicList().getData().get(pos);
        if (info == null) {
            return;
        }
        Intent intent = new Intent(getActivity(), SportDetailActivity.class);
        intent.putExtra("topic_id", info.getId());
        intent.putExtra("pos", pos);
        ActivityLauncher.startActivityForResult(getActivity(), intent, 201);
        // The topic's id is recorded in the adapter, and the redraw is posted 500 ms later on the
        // list view.
        adapter.addTopicStatus(getTopicList().getData().get(pos).getId());
        mPullRefreshListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        }, 500);
    }

    @Override
    public void onRequestRetry() {
        // Retrying the whole list restarts from the first page.
        mLastId = DEFAULT_LAST_ID;
        mPullRefreshListView.showLoadingFooter();
        loadRecommendList(mLastId, tagId, false);
    }

    @Override
    public void onRequestLoadMoreRetry() {
        // A load-more retry resumes after the last loaded id, or from the first page when nothing
        // is loaded.
        if (topicList == null || topicList.getSize() <= 0) {
            mLastId = DEFAULT_LAST_ID;
        } else {
            mLastId = topicList.getItem(topicList.getSize() - 1).getId();
        }
        mPullRefreshListView.showLoadingFooter();
        loadRecommendList(mLastId, tagId, false);
    }

    private void initDots(final LinearLayout container, int resId, final int id, final int focusResId, final int unFocusResId) {
        // Adds one dot per advert and highlights the first; the listener below moves the
        // highlight.
        container.removeAllViewsInLayout();
        if (container != null) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            for (int i = 0; i < advertList.size(); i++) {
                container.addView(inflater.inflate(resId, null));
            }
            if (advertList.size() > 0) {
                container.getChildAt(0).findViewById(id).setBackgroundResource(focusResId);
            }
        }
        advertPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // previous and current live in the listener, so they persist across page changes.
            int previous = 0, current = 0;

            @Override
            public void onPageSelected(int position) {
                int index = advertList.size();
                if (index == 0) {
                    return;
                }
                // The modulo maps looped pages onto dots; for example, with 3 adverts page 7
                // selects dot 1.
                current = position % index;
                container.getChildAt(previous).findViewById(id).setBackgroundResource(unFocusResId);
                container.getChildAt(current).findViewById(id).setBackgroundResource(focusResId);
                previous = current;
            }

            @Override
            public void onPageScrolled(final int arg0, final float arg1, final int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(final int arg0) {
            }
        });
    }

    @Override
    public void onPause() {
        // 停止滚动轮播
        super.onPause();
        // The carousel is stopped on pause and restarted on resume only when adverts were loaded.
        if (advertPager != null && advertList.size() > 0) {
            advertPager.stopAutoScroll();
        }
    }

    @Override
    public void onResume() {
        // 开始滚动轮播
        super.onResume();
        if (advertPager != null && advertList.size() > 0) {
            advertPager.startAutoScroll();
        }
    }
}
