/*
 * Builds one TextView tab per page of a bound ViewPager and keeps tabs and pager in step both
 * ways: a tab click selects its page, and a page change reported by the pager marks the matching
 * tab. setViewPager must come first, since notifyDataSetChanged reads the bound pager's adapter to
 * rebuild the tabs. The selected tab is bold and scrolled toward the centre of the strip.
 */
package com.evvenix.support.lib.viewpagerindicator;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvenix.esports.R;

/**
 * ViewPager 的标签指示器：每页一个标签（页面标题），点击标签切换页面，当前页的标签高亮并滚动到可见。
 */
public class TabPageIndicator extends HorizontalScrollView {

    private final LinearLayout mTabLayout;
    private ViewPager mViewPager;

    /**
     * Registered on the bound pager so swipes move the tab highlight too.
     */
    private final ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            setCurrentItem(position);
        }
    };

    public TabPageIndicator(Context context) {
        this(context, null);
    }

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Fill viewport stretches a tab strip narrower than the screen to the full width.
        setFillViewport(true);
        mTabLayout = new LinearLayout(context);
        mTabLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(mTabLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * 绑定 ViewPager，按其 Adapter 的页面标题生成标签
     */
    public void setViewPager(ViewPager viewPager) {
        // Binding the same pager again returns early, so its listener is not added twice.
        if (mViewPager == viewPager) {
            return;
        }
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(mPageChangeListener);
        }
        if (viewPager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        mViewPager = viewPager;
        viewPager.addOnPageChangeListener(mPageChangeListener);
        notifyDataSetChanged();
    }

    /**
     * 页面数量或标题变化后重建标签
     */
    public void notifyDataSetChanged() {
        mTabLayout.removeAllViews();
        PagerAdapter adapter = mViewPager.getAdapter();
        // Tab text colour comes from the theme's t_12 attribute, or dark grey when the theme lacks
        // it.
        TypedArray a = getContext().obtainStyledAttributes(null, R.styleable.EvvenixTheme);
        int textColor = a.getColor(R.styleable.EvvenixTheme_t_12, Color.DKGRAY);
        a.recycle();
        // 12dp of horizontal padding; at density 2 this is 24px on each side.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < adapter.getCount(); i++) {
            CharSequence title = adapter.getPageTitle(i);
            TextView tab = new TextView(getContext());
            tab.setText(title == null ? "" : title);
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tab.setTextColor(textColor);
            tab.setPadding(padding, 0, padding, 0);
            final int index = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(index);
                }
            });
            // Zero width with weight 1 gives every tab an equal share of the strip's width.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.MATCH_PARENT, 1f);
            mTabLayout.addView(tab, params);
        }
        // Re-marks the pager's current page after the rebuild; the max keeps the index at least 0.
        setCurrentItem(Math.max(mViewPager.getCurrentItem(), 0));
    }

    /**
     * 选中第 item 个标签并切换到该页
     */
    public void setCurrentItem(int item) {
        if (mViewPager == null) {
            return;
        }
        // The pager is switched only when it is on another page; its listener then calls back into
        // this method, and on that second call the page already matches, so the calls stop there.
        if (mViewPager.getCurrentItem() != item) {
            mViewPager.setCurrentItem(item);
        }
        for (int i = 0; i < mTabLayout.getChildCount(); i++) {
            TextView tab = (TextView) mTabLayout.getChildAt(i);
            boolean selected = i == item;
            tab.setSelected(selected);
            tab.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
            if (selected) {
                final View target = tab;
                // Posted so the tab's position is read later, once tabs just added by
                // notifyDataSetChanged can have been laid out.
                post(new Runnable() {
                    @Override
                    public void run() {
                        // Centres the tab: a tab at left 300 with width 100 in a 400-wide strip
                        // scrolls to 300 - (400 - 100) / 2 = 150.
                        smoothScrollTo(target.getLeft() - (getWidth() - target.getWidth()) / 2, 0);
                    }
                });
            }
        }
    }
}
