/*
 * Shows news as one swipeable page per topic category, with a matching row of tabs above it. After
 * the activity is created, loadTabLabels asks TopicDao for the category labels under key 100, and
 * onSuccess then builds one tab TextView and one NewsListFragment per label. Tab taps and page
 * swipes are kept in step through currentPosition: a swipe selects the tab by running its click
 * handler, and a tap moves the pager, each side acting only when the position changes. onStart,
 * onError and the retry view cover the loading and failed states, and analytics events record each
 * tab change.
 */
package com.evvenix.module.sns.news;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvenix.attention.activity.AddEsportActivity;
import com.evvenix.base.ViewStyleUtils;
import com.evvenix.bean.BaseBean;
import com.evvenix.custom.widget.ColumnHorizontalScrollView;
import com.evvenix.module.sns.R;
import com.evvenix.module.sns.topic.TopicDao;
import com.evvenix.module.sns.topic.adapter.FragmentPagerAdapter;
import com.evvenix.module.sns.topic.bean.TopicLabelListBean;
import com.evvenix.support.component.util.ActivityLauncher;
import com.evvenix.support.component.util.DensityUtils;
import com.evvenix.support.component.util.NetworkUtil;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.support.component.volley.ResponseListener;
import com.evvenix.ui.BaseFragment;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class NewsTabFragment extends BaseFragment implements ResponseListener {
    public static String TAG = "NewsTabFragment";
    private ViewPager viewPager;
    private ColumnHorizontalScrollView tabScrollView;
    private LinearLayout tabContainer;
    /**
     * Registered in both initViews and buildPages. Only page selection is handled.
     */
    public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // currentPosition is updated before selectTab runs. The tab's click handler then sees
            // no change, so it neither moves the pager again nor logs the event a second time.
            if (currentPosition != position) {
                currentPosition = position;
                HashMap<String, String> valueMap = new HashMap<String, String>();
                valueMap.put("position", String.valueOf(currentPosition));
                MobclickAgent.onEvent(getActivity(), "recommend_tab", valueMap);
                selectTab(position);
            }
        }
    };
    private View noNetworkView;
    private View loadingView;
    private View retryView;
    /**
     * Both are measured in pixels. itemWidth is the width given to each tab.
     */
    private int screenWidth = 0;
    private int itemWidth = 0;
    /**
     * One page per label, in label order, so an index here matches both the tab index and the
     * pager position.
     */
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    private TopicLabelListBean labelList = null;
    /**
     * Index of the selected tab and page. Both tab clicks and page swipes compare against it to
     * detect a real change.
     */
    private int currentPosition = 0;
    private TopicDao topicDao = null;

    /**
     * Shows the no-network banner when the device is offline, checked only when called.
     */
    public void updateNoNetworkView() {
        if (NetworkUtil.isNetworkAvailable(getActivity())) {
            noNetworkView.setVisibility(View.GONE);
        } else {
            noNetworkView.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_topic_layout, container, false);

        // Must be found before initViews, which calls updateNoNetworkView and uses this view.
        noNetworkView = mView.findViewById(R.id.noNetwork);
        initViews();

        initHeader();
        return mView;
    }

    private void initHeader() {
        TextView titleView = (TextView) mView.findViewById(R.id.banner_title);
        ViewStyleUtils.applyStyle(titleView, ViewStyleUtils.STYLE_TITLE);
        // The header's search button opens AddEsportActivity and logs a search event.
        mView.findViewById(R.id.topic_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                MobclickAgent.onEvent(getActivity(), "recommend_search");
                ActivityLauncher.startActivity(getActivity(), AddEsportActivity.class);
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        mView.findViewById(R.id.topic_send).setVisibility(View.GONE);
    }

    private void initViews() {
        updateNoNetworkView();
        retryView = mView.findViewById(R.id.global_retry_loading);
        // Tapping the retry view requests the labels again, and onStart then shows the loading
        // view.
        retryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                loadTabLabels();
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        loadingView = mView.findViewById(R.id.global_loading);

        screenWidth = DensityUtils.getScreenWidth(getActivity());
        // This quarter-width value is replaced by the one-seventh value in buildTabs whenever tabs
        // are built.
        itemWidth = screenWidth / 4;
        tabScrollView = (ColumnHorizontalScrollView) mView.findViewById(R.id.mColumnHorizontalScrollView);
        tabContainer = (LinearLayout) mView.findViewById(R.id.mRadioGroup_content);
        viewPager = (ViewPager) mView.findViewById(R.id.view_pager);

        viewPager.setOnPageChangeListener(pageChangeListener);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The DAO is created and given this fragment as its listener before the first label
        // request is sent.
        topicDao = new TopicDao(getActivity());
        topicDao.setListener(this);

        loadTabLabels();
    }

    private void loadTabLabels() {
        HashMap<String, String> queryMap = new HashMap<String, String>();
        queryMap.put("params[alias]", "topic_category");

        topicDao.getTopicLabelsList(queryMap, 100, true);
    }

    /**
     * 创建TAB
     */
    private void buildTabs() {
        // With no labels, any existing tabs are left in place.
        if (labelList == null || labelList.getData().isEmpty()) {
            return;
        }
        tabContainer.removeAllViews();
        // The first tab is drawn as selected below, so the stored position is reset to match it.
        currentPosition = 0;
        screenWidth = DensityUtils.getScreenWidth(getActivity());
        // On a 1080-pixel-wide screen each tab gets 1080 / 7 = 154 pixels after integer division.
        itemWidth = screenWidth / 7;

        int count = labelList.getData().size();

        tabScrollView.bindContent(getActivity(), tabContainer, null);
        for (int i = 0; i < count; i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.leftMargin = getResources().getDimensionPixelOffset(R.dimen.topic_tab_margin);
            params.gravity = Gravity.CENTER_VERTICAL;
            final TextView columnTextView = new TextView(getActivity());
            columnTextView.setTextAppearance(getActivity(),
                    R.style.top_category_scroll_view_item_text);
            columnTextView.setBackgroundDrawable(getResources()
                    .getDrawable(R.drawable.bg_topic_horizontal_text));
            columnTextView.setGravity(Gravity.CENTER);
            // The view id equals the tab index.
            columnTextView.setId(i);
            // The text color comes from the current theme, with R.color.t_12 as
            // the fallback. The attribute array is recycled right away.
            TypedArray color = getActivity().obtainStyledAttributes(null,
                    R.styleable.EvvenixTheme);
            columnTextView.setTextColor(color.getColor(R.styleable.EvvenixTheme_t_12, getResources().getColor(R.color
                    .t_12)));
            color.recycle();
            columnTextView.setText(labelList.getData().get(i).getName());

            if (i == 0) {
                columnTextView.setSelected(true);
                ViewStyleUtils.applyStyle(columnTextView, ViewStyleUtils.STYLE_TAB_SELECTED);
            } else {
                ViewStyleUtils.applyStyle(columnTextView, ViewStyleUtils.STYLE_TAB);
            }

            columnTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    // This local counter shadows the building loop's index. It walks every tab,
                    // restyles each one as unselected or selected, and stops at the tapped view's
                    // position for the pager.
                    int i = 0;
                    for (; i < tabContainer.getChildCount(); i++) {
                        TextView tabView = (TextView) tabContainer.getChildAt(i);
                        if (tabView != v) {
                            tabView.setSelected(false);
                            ViewStyleUtils.applyStyle(tabView, ViewStyleUtils.STYLE_TAB);
                        } else {
                            if (currentPosition != i) {
                                currentPosition = i;
                                HashMap<String, String> valueMap = new HashMap<String, String>();
                                valueMap.put("position", String.valueOf(currentPosition));
                                MobclickAgent.onEvent(getActivity(), "recommend_tab", valueMap);
                                // Moving the pager fires onPageSelected. That callback finds
                                // currentPosition already equal to the position and does nothing
                                // further.
                                viewPager.setCurrentItem(i);
                            }
                            tabView.setSelected(true);
                            ViewStyleUtils.applyStyle(tabView, ViewStyleUtils.STYLE_TAB_SELECTED);

                        }
                    }
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
            tabContainer.addView(columnTextView, i, params);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page start and end calls are paired under the same page name in onResume and
        // onPause.
        MobclickAgent.onPageStart("RecommendTabFragment");
        MobclickAgent.onResume(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("RecommendTabFragment");
        MobclickAgent.onPause(getActivity());
    }


    /**
     * 是否为第一个
     */
    public boolean isFirstTab() {
        return viewPager.getCurrentItem() == 0;
    }

    /**
     * 是否为最后一个
     */
    public boolean isLastTab() {
        // Compares against the number of built pages.
        return viewPager.getCurrentItem() == fragments.size() - 1;
    }

    /**
     * 选择标签
     */
    private void selectTab(int position) {
        // Scrolls the tab row so the tab at position is centred, then clicks that tab to update
        // the selection styling.
        int count = tabContainer.getChildCount();
        for (int index = 0; index < count; index++) {
            View tabView = tabContainer.getChildAt(position);
            int width = tabView.getMeasuredWidth();
            int left = tabView.getLeft();
            // With screenWidth 1080, left 600 and width 154, scrollX is 600 + 77 - 540 = 137.
            int scrollX = left + width / 2 - screenWidth / 2;
            tabScrollView.smoothScrollTo(scrollX, 0);
        }

        tabContainer.getChildAt(position).performClick();
    }

    private void buildPages() {
        if (labelList == null) {
            return;
        }
        // Rebuilding replaces the whole page list, so indexes stay aligned with the new tabs.
        fragments.clear();
        int count = labelList.getData().size();
        for (int i = 0; i < count; i++) {
            Bundle args = new Bundle();
            args.putString("id", labelList.getData().get(i).getId());
            // Each page receives its label id and its own index.
            args.putInt("pos", i);
            // 每个tab页放入相关的新闻记录
            NewsListFragment fragment = new NewsListFragment();
            fragment.setArguments(args);
            this.fragments.add(fragment);
        }

        FragmentPagerAdapter vendorPagerAdapter = new FragmentPagerAdapter(getChildFragmentManager(), fragments);

        // A limit equal to the page count keeps every page alive once it has been created.
        viewPager.setOffscreenPageLimit(count);
        viewPager.setAdapter(vendorPagerAdapter);
        viewPager.setOnPageChangeListener(pageChangeListener);
    }

    @Override
    public void onSuccess(int reqKey, BaseBean data) {
        // Responses arriving after the fragment is detached are ignored, because building tabs and
        // pages needs getActivity() and getResources().
        if (isAdded()) {
            loadingView.setVisibility(View.GONE);
            if (data != null) {
                switch (reqKey) {
                    case 100:
                        viewPager.setVisibility(View.VISIBLE);
                        retryView.setVisibility(View.GONE);
                        this.labelList = (TopicLabelListBean) data;
                        // Tabs and pages are built together from the same label list, so their
                        // counts and order match.
                        if (labelList != null && labelList.getData() != null && !labelList.getData().isEmpty()) {
                            buildTabs();
                            buildPages();
                        }
                        break;
                }
            }
        }
    }

    @Override
    public void onStart(int reqKey) {
        // Any request started by the DAO shows the loading view until a success or error hides it.
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onError(VolleyError error, int reqKey) {
        // On failure the pager is hidden and the retry view is shown. Its click sends the label
        // request again.
        loadingView.setVisibility(View.GONE);
        viewPager.setVisibility(View.GONE);
        retryView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // The result's "pos" extra, 0 when absent, is passed to the currently shown page.
            case 201:
                if (data != null) {
                    int pageID = data.getIntExtra("pos", 0);
                    // Guards against results that arrive before any pages were built. The cast
                    // holds because buildPages adds only NewsListFragment.
                    if (fragments.size() > currentPosition) {
                        ((NewsListFragment) fragments.get(currentPosition)).loadTopicActions(pageID);
                    }
                }
                break;
        }
    }
}
