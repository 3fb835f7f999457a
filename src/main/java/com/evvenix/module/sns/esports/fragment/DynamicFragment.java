/*
 * Hosts a two-page pager of SquareFragment pages with tab titles, a header, an add button and a
 * one-time guide overlay. onCreateView wires the views, builds the tabs and asks SearchDao for
 * default search content. When that answers, onSuccess picks one random entry's advertising text
 * and keyword and calls notifyDataSetChanged, so the pages are rebuilt with those values.
 * Selecting a tab logs an analytics event, closes videos in every added child page and pushes a
 * position type into each one. Whether the guide has been shown is kept in AppPreferences under
 * SHOW_GUIDE_KEY.
 */
package com.evvenix.module.sns.esports.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.ae;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.evvenix.account.AccountManager;
import com.evvenix.bean.BaseBean;
import com.evvenix.module.sns.R;
import com.evvenix.module.sns.esports.bean.SearchDefaultBean;
import com.evvenix.module.sns.esports.dao.SearchDao;
import com.evvenix.module.sns.tim.storage.AppPreferences;
import com.evvenix.module.sns.topic.fragment.SquareFragment;
import com.evvenix.support.component.volley.ResponseListener;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.ui.BaseFragment;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class DynamicFragment extends BaseFragment implements View.OnClickListener, ResponseListener {
    protected View rootView;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private SquarePagerAdapter pagerAdapter;
    private RelativeLayout addButton;
    public static final String SHOW_GUIDE_KEY = "show_guide_key";
    private RelativeLayout headerLayout;
    private String[] tabTitles = new String[2];
    private SearchDao searchDao;
    /**
     * Request code sent with the search-defaults call and checked in onSuccess.
     */
    protected final int searchRequestId = 100;
    private boolean guideShown;
    private View guideView;
    /**
     * Starts empty and is handed to each page the adapter builds, so pages built before the search
     * answer arrives get "".
     */
    private String advertising = "";
    private String keyword = "";
    /**
     * Runs the delayed guide show and hide tasks; onDestroy removes any that are still pending.
     */
    private Handler handler = new Handler();

    /**
     * 创建翻页adapter
     */
    private class SquarePagerAdapter extends ae {
        public SquarePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Builds a new SquareFragment for index i, passing the current advertising and keyword, so
         * the values it gets are those set at creation time.
         */
        @Override
        public Fragment a(int i) {
            return SquareFragment.newInstance(i, advertising, keyword);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every existing page as removed on
            // notifyDataSetChanged, so pages are recreated and pick up new advertising and
            // keyword.
            return POSITION_NONE;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Index 0 and index 1 match the two pages from getCount; getPageTitle reads titles by
        // position.
        tabTitles[0] = "关注";
        tabTitles[1] = "全部";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_dynamic, container, false);
        addButton = (RelativeLayout) rootView.findViewById(R.id.dy_imgAdd);
        addButton.setOnClickListener(this);
        guideView = rootView.findViewById(R.id.dy_guide_view);
        headerLayout = (RelativeLayout) rootView.findViewById(R.id.header_layout);
        tabLayout = (TabLayout) rootView.findViewById(R.id.dy_tabOnTop);
        viewPager = (ViewPager) rootView.findViewById(R.id.dy_Fragment_page);
        setupTabs();
        searchDao = new SearchDao();
        searchDao.setListener(this);
        HashMap<String, String> paramMap = new HashMap<String, String>();
        // An empty parameter map is sent; the answer comes back to this fragment's onSuccess or
        // onError.
        searchDao.getSearchDefaultContent(paramMap, searchRequestId, false);
        // The stored value is read as a Boolean; the default false means the guide shows when
        // nothing has been saved yet.
        guideShown = (Boolean) AppPreferences.getInstance().getValue(SHOW_GUIDE_KEY, false);
        if (!guideShown) {
            // The guide appears 2000 ms after the view is created.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showGuide();
                }
            }, 2000);
        }
        return rootView;
    }

    private void showGuide() {
        guideView.setVisibility(View.VISIBLE);
        // Moves the guide 50 pixels down and back. 1000 ms per pass with repeat count 3 and
        // REVERSE mode gives four passes, about 4 seconds in all.
        TranslateAnimation animation = new TranslateAnimation(0, 0, 0, 50);
        animation.setDuration(1000);
        animation.setRepeatCount(3);
        animation.setRepeatMode(Animation.REVERSE);
        guideView.setAnimation(animation);
        animation.start();
        guideView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                guideView.clearAnimation();
                guideView.setVisibility(View.GONE);
                // Returning false lets the touch go on to other handlers, so the first touch both
                // hides the guide and still reaches the views below.
                return false;
            }
        });
        // Hides the guide after 5000 ms even if it is never touched, shortly after the 4-second
        // animation ends.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                guideView.clearAnimation();
                guideView.setVisibility(View.GONE);
            }
        }, 5000);
        // The flag is saved as soon as the guide appears, so it will not show again even if the
        // user never touches it.
        guideShown = true;
        AppPreferences.getInstance().putValue(SHOW_GUIDE_KEY, guideShown);
    }

    /**
     * 给TabLayout创建标题
     */
    private void setupTabs() {
        tabLayout.e(0);
        pagerAdapter = new SquarePagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.b(2);
        // The tabs take their titles from the adapter's getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.a(new TabLayout.OnTabSelectedListener() {
            @Override
            public void a(TabLayout.Tab tab) {
                viewPager.a(tab.getPosition());
                int postionType;
                // Tab 0 maps to position type 2 and any other tab to 1, matching the 2 and 1
                // documented on setPositionType.
                if (tab.getPosition() == 0) {
                    MobclickAgent.onEvent(getActivity(), "tab_Concerns");
                    postionType = 2;
                } else {
                    MobclickAgent.onEvent(getActivity(), "tab_All");
                    postionType = 1;
                }
                // Videos are closed before the new position type is pushed into the pages.
                closeVideos();
                setPositionType(postionType);
            }

            @Override
            public void b(TabLayout.Tab tab) {

            }

            @Override
            public void c(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dy_imgAdd) {
            MobclickAgent.onEvent(getActivity(), "Frontpage_moreConcerns");
            AccountManager.getInstance().getPageRouter().open(getActivity(), 11, null);
        }
    }

    @Override
    public void onSuccess(int requestCode, BaseBean baseBean) {
        if (isAdded()) {
            if (null == baseBean) {
                // A null answer, for any request code, builds a new adapter and tabs, so the pages
                // are recreated with the current advertising and keyword.
                setupTabs();
                return;
            }
            if (searchRequestId == requestCode) {
                try {
                    SearchDefaultBean bean = (SearchDefaultBean) baseBean;
                    if (bean != null && bean.getData().size() > 0) {
                        // nextInt gives an index in 0 to size minus 1; with 3 entries it picks 0,
                        // 1 or 2, and both fields come from that same entry.
                        int sum = new Random().nextInt(bean.getData().size());
                        advertising = bean.getData().get(sum).getAdvertising();
                        keyword = bean.getData().get(sum).getKeyword();
                    }
                } catch (Exception e) {
                    // A failed cast or read is only logged; the previous advertising and keyword
                    // stay and the refresh below still runs.
                    Log.e("wtu", "异常====" + e.toString());
                }
            }
            // Runs for every non-null answer, not only the search request code.
            pagerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onStart(int requestCode) {

    }

    @Override
    public void onError(VolleyError error, int requestCode) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            // Landscape hides the header and any other orientation shows it. If headerLayout is
            // null, the exception is caught and printed.
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                headerLayout.setVisibility(View.GONE);
            } else {
                headerLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 201 with RESULT_OK is passed on, to each added child page.
        if (201 == requestCode) {
            Activity context = getActivity();
            if (resultCode == context.RESULT_OK) {
                List<Fragment> fragments;
                try {
                    fragments = getChildFragmentManager().getFragments();
                    if (fragments == null || fragments == null) {
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                for (Fragment fragment : fragments) {
                    if (fragment != null && fragment.isAdded()) {
                        // Masking with 0xffff keeps the lower 16 bits; 201 is below 65536, so the
                        // pages receive 201 unchanged.
                        fragment.onActivityResult(requestCode & 0xffff,
                                resultCode, data);
                    }
                }
            }
        }
    }

    /**
     * 关闭页面所有的视频
     */
    public void closeVideos() {
        // Each added child is treated as a SquareFragment, the type the pager creates.
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (null != fragments) {
            for (Fragment fragment : fragments) {
                if (null != fragment && fragment.isAdded()) {
                    ((SquareFragment) fragment).CloseVideo();
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving while the guide is visible hides it and saves the flag, so the guide is not
        // shown again on return.
        if (null != guideView && guideView.getVisibility() == View.VISIBLE) {
            guideShown = true;
            guideView.setVisibility(View.GONE);
            AppPreferences.getInstance().putValue(SHOW_GUIDE_KEY, guideShown);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing all callbacks stops pending guide show and hide tasks from touching views after
        // the fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * 设置关注或者全部
     *
     * @param postionType 1全部，2关注
     */
    public void setPositionType(int postionType) {
        // Sets the field directly on each page that is added now; pages created later do not get
        // the value from here.
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (null != fragments) {
            for (Fragment fragment : fragments) {
                if (null != fragment && fragment.isAdded()) {
                    ((SquareFragment) fragment).postionType = postionType;
                }
            }
        }
    }
}
