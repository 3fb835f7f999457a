/*
 * Hosts a two-tab topic screen: a ViewPager with a recommend feed (a CustomDynamicFragment of the
 * recommend type) and the full community list. Pages change from a TabLayout or from two text
 * toggles, and setTextBg keeps the toggles' look in step. When the view is built, the pager is set
 * up first; then SearchDao is asked for default search content under SEARCH_CODE, and one random
 * entry's advertising text and keyword are kept. The fragment also forwards activity results for
 * request 201 to its children, tells child SquareFragments which page is on screen, and hides the
 * header in landscape.
 */
package com.evvenix.module.sns.topic.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvenix.bean.BaseBean;
import com.evvenix.module.sns.R;
import com.evvenix.module.sns.homepage.bean.SearchDefaultBean;
import com.evvenix.module.sns.topic.SearchDao;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.support.component.volley.ResponseListener;
import com.evvenix.ui.BaseFragment;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class DynamicFragment extends BaseFragment implements View.OnClickListener, ResponseListener {

    protected View mView;
    private RelativeLayout mHeaderLayout;
    private TopicPagerAdapter FragmentPager;
    private TextView dyConcern,dyConcernAll;
    private ViewPager dynamicFragment_page;
    private TabLayout tabOnTop;
    private String[] strName = new String[2]; // tab对应的数据
    protected final int SEARCH_CODE = 100 ; //搜索内容
    /**
     * Theme colors for the selected and unselected toggle, read in onCreate.
     */
    private int  textColorSelected,textColorUnselected;
    private SearchDao searchHttp;
    /**
     * Filled from a random default search entry in onSuccess; both start empty.
     */
    private String advertising = "";
    private String keyword="";
    private boolean isIn;
    /**
     * All its pending callbacks are removed in onDestroy.
     */
    private Handler handler = new Handler();
    /**
     * Child pages in pager order: index 0 is the recommend feed and index 1 the full list.
     */
    private List<Fragment> fragments = new ArrayList<>();


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        strName[0] = "推荐";
        strName[1] = "全部";

        // Theme attributes win, with the color resources as fallback, and the TypedArray is
        // recycled once both colors are read.
        TypedArray typedArray = getActivity().obtainStyledAttributes(null, R.styleable.EvvenixTheme);
        textColorSelected = typedArray.getColor(R.styleable.EvvenixTheme_t_3, getActivity().getResources().getColor(R.color.t_3));
        textColorUnselected = typedArray.getColor(R.styleable.EvvenixTheme_t_11, getActivity().getResources().getColor(R.color.t_11));
        typedArray.recycle();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_dynamic, container, false);
        mHeaderLayout = (RelativeLayout) mView.findViewById(R.id.header_layout);
        tabOnTop = (TabLayout) mView.findViewById(R.id.dy_tabOnTop);

        dynamicFragment_page = (ViewPager) mView.findViewById(R.id.dy_Fragment_page);
        // The pager is built before the search request goes out, so onSuccess normally finds an
        // adapter already set.
        initViewPage();
        searchHttp = new SearchDao();
        searchHttp.setListener(this);
        Map<String, String> params = new HashMap<String, String>();
        searchHttp.getSearchDefaultContent(params,SEARCH_CODE, false);
        return mView;
    }

    private void initViewPage(){
        tabOnTop.setTabMode(0);
        // Instantiate a ViewPager and a PagerAdapter.
        fragments.add(CustomDynamicFragment.newInstance(CustomDynamicFragment.COMMUNITY_RECOMMEND,null,null,true));
        fragments.add(CommunityAllFragment.newInstance());
        // The child fragment manager keeps the pages as children of this fragment;
        // onActivityResult walks that set below.
        FragmentPager = new TopicPagerAdapter(getChildFragmentManager());
        dynamicFragment_page.setAdapter(FragmentPager);
        // Tabs are built from the pager, so their titles come from getPageTitle and strName.
        tabOnTop.setupWithViewPager(dynamicFragment_page);
        tabOnTop.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getPosition() == 0){
                    MobclickAgent.onEvent(getActivity(),"tab_Concerns");
                    setTextBg(true);
                }else {
                    MobclickAgent.onEvent(getActivity(),"tab_All");
                    setTextBg(false);
                }
                dynamicFragment_page.setCurrentItem(tab.getPosition());
                setDynamicFragmentVisible(true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        dyConcern = (TextView) mView.findViewById(R.id.dyConcern);
        dyConcern.setOnClickListener(this);
        dyConcernAll = (TextView) mView.findViewById(R.id.dyConcernAll);
        dyConcernAll.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        // The toggles move the pager directly: dyConcern to page 0 and dyConcernAll to page 1.
        if (v.getId() == R.id.dyConcern){
            setTextBg(true);
            dynamicFragment_page.setCurrentItem(0);
        }else if (v.getId() == R.id.dyConcernAll){
            setTextBg(false);
            dynamicFragment_page.setCurrentItem(1);
        }
        NBSEventTraceEngine.onClickEventExit();
    }
    /**
     * true paints the left toggle as selected and the right one as not; false does the reverse.
     * Both toggles are looked up in initViewPage, which must run first.
     */
    private void setTextBg(boolean isChecked){
        if (isChecked){
            dyConcern.setTextColor(textColorSelected);
            dyConcern.setBackgroundDrawable(getResources().getDrawable(R.drawable.left_select));
            dyConcernAll.setTextColor(textColorUnselected);
            dyConcernAll.setBackgroundDrawable(getResources().getDrawable(R.drawable.right_unrouted));
        }else {
            dyConcern.setTextColor(textColorUnselected);
            dyConcern.setBackgroundDrawable(getResources().getDrawable(R.drawable.left_unrouted));
            dyConcernAll.setTextColor(textColorSelected);
            dyConcernAll.setBackgroundDrawable(getResources().getDrawable(R.drawable.right_select));
        }
    }

    /**
     * Serves the pages from the shared fragments list.
     */
    private class TopicPagerAdapter extends FragmentPagerAdapter {
        public TopicPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        /**
         * POSITION_NONE makes the ViewPager treat every page as changed on notifyDataSetChanged,
         * so pages are rebuilt rather than kept.
         */
        public int getItemPosition(Object object) {

            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return strName[position];
        }

        @Override
        public int getCount() {
            // Fixed at two to match the two titles; only the first two entries of fragments are
            // ever requested.
            return 2;
        }
    }

    @Override
    public void onSuccess(int code, BaseBean result) {

        if (isAdded()) {
            if (result == null) {

                // A null result builds the pager again only when the pager exists but has no
                // adapter.
                if (dynamicFragment_page != null && dynamicFragment_page.getAdapter() == null) {
                    initViewPage();
                }

            } else {
                if (SEARCH_CODE == code) {
                    try {
                        SearchDefaultBean searchBean = (SearchDefaultBean) result;
                        if(searchBean != null && searchBean.getData().size()>0){
                            Random random = new Random();
                            // nextInt(size) gives an index from 0 to size-1, so with 3 entries
                            // index 0, 1 or 2 is picked on each load.
                            int index = random.nextInt(searchBean.getData().size());
                            advertising = searchBean.getData().get(index).getAdvertising();
                            keyword = searchBean.getData().get(index).getKeyword();
                        }
                    } catch (Exception e) {
                        // A null data list or another bean type lands here and is only logged;
                        // advertising and keyword keep their previous values.
                        Log.e("wtu","异常===="+e.toString());
                    }
                }

            }
        }
    }

    @Override
    public void onStart(int code) {

    }

    @Override
    public void onError(VolleyError error, int code) {
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        try {
            // The header is hidden in landscape and shown in any other orientation; the try
            // catches calls made before the view, and so mHeaderLayout, exists.
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                mHeaderLayout.setVisibility(View.GONE);

            } else {
                mHeaderLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 201 with RESULT_OK is passed on, and only to children that are still
        // added.
        if (201 == (requestCode )) {
            if (resultCode == Activity.RESULT_OK) {
                List<Fragment> fragments = null;
                try {
                    fragments = getChildFragmentManager().getFragments();
                    // getFragments can return null when no child was ever added, leaving nothing
                    // to forward.
                    if (fragments == null) {
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                for (Fragment fragment : fragments) {
                    if (fragment != null && fragment.isAdded()) {
                        // Masking keeps the low 16 bits; the code is already 201 here, so the
                        // children receive 201.
                        fragment.onActivityResult(requestCode & 0xffff, resultCode, data);
                    }
                }
            }
        }
    }


    /**
     * 通知子 Fragment 是否可见，只有当前页的 SquareFragment 可见
     */
    public void setDynamicFragmentVisible(boolean visible) {
        // Page 0 is used when the pager is not built yet.
        int position = 0;
        if (dynamicFragment_page != null) {
            position = dynamicFragment_page.getCurrentItem();
        }
        Fragment fragment;
        for (int i = 0; fragments != null && i < fragments.size(); i++) {
            fragment = fragments.get(i);
            // With visible true, only the child at the current index gets true; for example,
            // current page 1 leaves index 0 false. With visible false, every child gets false.
            if (fragment != null && fragment.isAdded() && fragment instanceof SquareFragment) {
                ((SquareFragment) fragment).setFragmentVisible(visible ? i == position : false);
            }
        }
    }



    @Override
    public void onPause() {
        super.onPause();

    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // Passing null removes every callback and message queued on this handler, so none of them
        // runs after destroy.
        handler.removeCallbacksAndMessages(null);



    }

}
