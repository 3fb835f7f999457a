/*
 * Shows one game's videos as tabbed pages. onCreate reads the category id, game name and game from
 * the intent, then asks VideoDao for the game's video categories. The result comes back to
 * onSuccess or onError, and both then call setupViewPager. That method builds a leading page with
 * category "-1" and then one VideoInfoFragment per category. onSuccess fills titles and typeSubs
 * before the pager is built, so titles.get(k) labels tab k. Tab text is recolored on selection and
 * shrunk to a shared size that fits. onDestroy cancels this screen's tagged requests.
 */
package com.evvenix.module.sns.news.video.activity;

import android.content.res.TypedArray;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvenix.bean.BaseBean;
import com.evvenix.module.sns.R;
import com.evvenix.module.sns.news.video.api.VideoDao;
import com.evvenix.module.sns.news.video.bean.VideoTypeSubsBean;
import com.evvenix.module.sns.news.video.fragment.VideoInfoFragment;
import com.evvenix.support.component.util.DensityUtils;
import com.evvenix.support.component.volley.ResponseListener;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.ui.BaseActivity;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VideoActivity extends BaseActivity implements View.OnClickListener, ResponseListener {
    private RelativeLayout backButton;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TextView titleView;
    private VideoTypeSubsBean typeSubs;
    private List<String> titles;
    private int normalColor;
    private int selectedColor;

    private RelativeLayout loadingView;
    /**
     * Intent extra keys, public so callers can put extras under the same names. The id picks the
     * first tab, the game name forms the title, and the game goes into the request and into each
     * fragment.
     */
    public static String extraId = "id";
    public static String extraGameName = "gameName";
    public static String extraGame = "game";

    private final int requestCode = 101;
    /**
     * onCreate appends the current time to this tag, so cancelRequests in onDestroy only hits
     * requests sent by this instance.
     */
    private String requestTag = "VideoActivity";
    private String game;
    private String gameName;
    private String selectedTypeId = "";
    /**
     * Tab index to open. Index 0 is the leading page, so the category at data index i maps to i +
     * 1.
     */
    private int selectedPosition = 0;
    private VideoDao videoDao;
    private VideoPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_video);
        selectedTypeId = getIntent().getStringExtra(extraId);
        gameName = getIntent().getStringExtra(extraGameName);
        game = getIntent().getStringExtra(extraGame);
        requestTag = requestTag + System.currentTimeMillis();

        titles = new ArrayList<>();
        // This first title labels the fragment with category "-1", which setupViewPager always
        // adds first. onSuccess appends the category names after it in the same order as the
        // pages.
        titles.add("全部");
        // Both colors come from theme attributes and fall back to color resources. The array is
        // recycled once read.
        TypedArray typedArray = this.obtainStyledAttributes(null, R.styleable.EvvenixTheme);
        normalColor = typedArray.getColor(R.styleable.EvvenixTheme_t_1, getResources().getColor(R.color.t_1));
        selectedColor = typedArray.getColor(R.styleable.EvvenixTheme_t_7, getResources().getColor(R.color.t_7));
        typedArray.recycle();
        initViews();
        videoDao = new VideoDao();
        // The listener must be set before loadVideoTypes, since VideoDao reports start, success
        // and error only through it.
        videoDao.setListener(this);
        loadVideoTypes();
    }

    private void initViews() {
        backButton = (RelativeLayout) findViewById(R.id.video_back_btn);
        backButton.setOnClickListener(this);
        tabLayout = (TabLayout) findViewById(R.id.video_tabOnTop);
        viewPager = (ViewPager) findViewById(R.id.video_page);
        // Mode 1 is TabLayout's fixed mode, where tabs split the width evenly. setupTabs relies on
        // that when it divides the screen width by the tab count.
        tabLayout.setTabMode(1);
        loadingView = (RelativeLayout) findViewById(R.id.global);
        titleView = (TextView) findViewById(R.id.video_TextTitle);
        // gameName must be non-null here, because StringBuffer's String constructor throws on
        // null.
        StringBuffer buffer = new StringBuffer(gameName);
        buffer.append("视频");
        titleView.setText(buffer.toString());
    }

    private void setupViewPager() {
        List<Fragment>             infoFragmentsLis   = new ArrayList<Fragment>();
        // This page is added in every case, so the pager has at least one page even after an error
        // or a null result.
        VideoInfoFragment videoInfoFragment = new VideoInfoFragment(game, null);
        videoInfoFragment.setCategoryId("-1");
        infoFragmentsLis.add(videoInfoFragment);
        if (null != typeSubs) {
            // titles holds one entry more than the category count, the same as the number of
            // pages, so this limit keeps every page alive. For example, 4 categories give 5 pages
            // and a limit of 5.
            viewPager.setOffscreenPageLimit(titles.size());
            int typeSize = typeSubs.getData().size();
            for (int i = 0; i < typeSize; i++) {
                List<VideoTypeSubsBean.Subjects> subjectsList = typeSubs.getData().get(i).getSubjects();
                videoInfoFragment = new VideoInfoFragment(game, subjectsList);
                videoInfoFragment.setCategoryId(typeSubs.getData().get(i).getId());
                infoFragmentsLis.add(videoInfoFragment);
            }
        }
        // With only the leading page there is nothing to switch between, so the tab strip is
        // hidden.
        if (infoFragmentsLis.size() <= 1)
            tabLayout.setVisibility(View.GONE);
        Log.e("wtu", "infoFragmentsLis.size=====" + infoFragmentsLis.size());
        pagerAdapter = new VideoPagerAdapter(getSupportFragmentManager(), infoFragmentsLis);
        viewPager.setAdapter(pagerAdapter);
        // This creates one tab per page. It must run before setupTabs, which replaces each tab's
        // view by index.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                updateTabColor(tab, true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                updateTabColor(tab, false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        setupTabs();
        viewPager.setCurrentItem(0);
    }

    // All tabs share the smallest text size that lets every title fit.
    private void setupTabs() {
        int tabCount = tabLayout.getTabCount();
        // Screen width in px. Each tab gets width / tabCount, for example 1080 / 5 = 216 px.
        int weight = DensityUtils.getScreenWidth(this);
        float titleSize = DensityUtils.spToPx(17, this);
        for (int k = 0; k < tabCount; k++) {
            View tabView = LayoutInflater.from(this).inflate(R.layout.tab_video, null);
            TextView textView = (TextView) tabView.findViewById(R.id.tab_name);
            textView.setText(titles.get(k));
            // Tab 0 starts out selected, so it gets the selected color here. Later selection
            // changes are recolored by the listener.
            if (k == 0)
                textView.setTextColor(selectedColor);
            float changedSize = fitTitleSize(textView, titles.get(k), weight / tabCount);
            if (changedSize < titleSize)
                titleSize = changedSize;
            TabLayout.Tab tab = tabLayout.getTabAt(k);
            if (tab != null)
                tab.setCustomView(tabView);
        }
        // This runs only if some title had to shrink. The smallest size is converted back to sp
        // and applied to every tab, so all tabs match.
        if (titleSize != DensityUtils.spToPx(17, this)) {
            int titleSp = DensityUtils.pxToSp(this, titleSize);
            for (int j = 0; j < tabCount; j++) {
                TextView textView2 = (TextView) tabLayout.getTabAt(j).getCustomView().findViewById(R.id.tab_name);
                textView2.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleSp);
            }
        }
    }

    // Shrinks the text size step by step until the title fits into the given width.
    private float fitTitleSize(TextView textView, String str, int weight) {
        float titleSize = DensityUtils.spToPx(17, this);
        Paint paint = new Paint();
        // A copy of the paint is used, so measuring at trial sizes leaves the TextView's own paint
        // unchanged.
        paint.set(textView.getPaint());
        paint.setTextSize(titleSize);
        // Usable width is the tab's share minus padding minus a 10 dp margin. For example, 216 px
        // with no padding and 30 px for 10 dp at density 3 leaves 186 px.
        int innerWidth = weight - textView.getPaddingLeft() - textView.getPaddingRight() - DensityUtils.dip2px(this, 10);
        while (titleSize > 1 && paint.measureText(str) > innerWidth) {
            // Steps of 1 px, e.g. starting at 51 px (17sp at density 3) and going down until the
            // width fits or the size reaches 1 px.
            titleSize = titleSize - 1;
            paint.setTextSize(titleSize);
        }
        return titleSize;
    }

    private void updateTabColor(TabLayout.Tab tab, final boolean isSelected) {
        // Tabs without a custom view are skipped; custom views are only attached in setupTabs.
        if (tab != null && tab.getCustomView() != null) {
            int color = isSelected ? selectedColor : normalColor;
            TextView tabTextView = (TextView) tab.getCustomView().findViewById(R.id.tab_name);
            tabTextView.setTextColor(color);
        }
    }

    private void loadVideoTypes() {
        HashMap<String, String> params = new HashMap<>();
        params.put("params[alias]", "subject_video");
        params.put("params[game]", game);
        // Code 101 matches the case in onSuccess, and true requests a GET.
        videoDao.requestVideoTypes(params, requestCode, true, requestTag);
    }


    @Override
    public void onClick(View v) {
        // Enter and exit bracket the handling, so exit must stay after finish.
        NBSEventTraceEngine.onClickEventEnter(v, this);
        int id = v.getId();
        if (id == R.id.video_back_btn) {
            this.finish();
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    @Override
    public void onStart(int requestCode) {

    }

    @Override
    public void onSuccess(int requestCode, BaseBean bean) {
        // The loading view is hidden on every success, before the result is parsed.
        loadingView.setVisibility(View.GONE);
        try {
            if (bean == null) {
                // A null bean builds only the leading page, as onError does.
                setupViewPager();
            } else {
                switch (requestCode) {
                    case 101:
                        typeSubs = (VideoTypeSubsBean) bean;
                        int typeSize = typeSubs.getData().size();
                        for (int i = 0; i < typeSize; i++) {

                            titles.add(typeSubs.getData().get(i).getName());
                            // selectedTypeId must be non-null. An exception anywhere in this block
                            // ends in the catch and is only logged, without building the pager.
                            if (selectedTypeId.equals(typeSubs.getData().get(i).getId())) {
                                // Example: a match at data index 2 gives tab 3, because tab 0 is
                                // the leading page.
                                selectedPosition = i + 1;
                            }
                        }
                        setupViewPager();
                        // setupViewPager left item 0 selected. Jumping to the chosen tab fires the
                        // tab listener, which swaps the colors.
                        viewPager.setCurrentItem(selectedPosition);

                        break;
                    default:

                        break;
                }
            }
        } catch (Exception e) {
            Log.e("wtu", "异常====" + e.toString());
        }
    }

    @Override
    public void onError(VolleyError error, int requestCode) {
        loadingView.setVisibility(View.GONE);

        // Failure falls back to the single leading page with the tab strip hidden.
        setupViewPager();
    }

    /**
     * Serves the fixed list of fragments built in setupViewPager; the tab views come from
     * setupTabs, not from page titles.
     */
    private class VideoPagerAdapter extends FragmentStatePagerAdapter {
        private List<Fragment> fragments;

        public VideoPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {

            // Returns null only for an empty list, where getCount is 0 and the pager asks for no
            // item.
            if (fragments != null && fragments.size() > 0)
                return fragments.get(position);
            return null;
        }

        @Override
        public CharSequence getPageTitle(int position) {

            // Empty because each tab's custom view carries its own title text.
            return "";
        }

        @Override
        public int getCount() {

            return fragments == null ? 0 : fragments.size();
        }

        @Override
        public int getItemPosition(Object object) { // 重写这个方法才能实时刷新

            // Reports every page as gone, so a data-set change rebuilds all fragments instead of
            // reusing them.
            return PagerAdapter.POSITION_NONE;
        }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (videoDao != null) {
            // Cancels by this instance's tag; cancelRequests also drops the DAO's listener.
            videoDao.cancelRequests(requestTag);
        }

    }

}
