/*
 * Shows a full-screen introduction: a ViewPager pages through three fixed guide images, with one
 * dot indicator per image. A page change stores currentPage and highlights the matching dot. A
 * touch listener on the pager compares each move's x with the x of the last down event. On the
 * last page, a leftward drag of more than 100 px starts GuideGameActivy and finishes this
 * activity. downX is written both by that listener and by dispatchTouchEvent on every down event.
 */
package com.evvenix.attention.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evvenix.attention.R;
import com.evvenix.support.component.util.ActivityLauncher;
import com.evvenix.support.component.util.DensityUtils;
import com.evvenix.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class GuideIntroduceActivity extends BaseActivity {

    private ViewPager viewPager;
    private LinearLayout indicatorLayout;
    private int downX;
    private int currentPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android requires window features to be requested before setContentView, so this call
        // comes before the layout is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_introduce);
        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        indicatorLayout = (LinearLayout) findViewById(R.id.oval_layout);
        // The order of this list sets the page order, and its size sets both the dot count and the
        // index of the last page checked in the touch listener.
        final List<Integer> guides = new ArrayList<Integer>();
        guides.add(R.drawable.guide1);
        guides.add(R.drawable.guide2);
        guides.add(R.drawable.guide3);
        addIndicators(guides.size());
        final GuideImagePagerAdapter adapter = new GuideImagePagerAdapter(this, guides);
        viewPager.setAdapter(adapter);
        // Only onPageSelected acts; it keeps currentPage in step with the pager for the swipe
        // check below.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int arg0) {
                currentPage = arg0;
                selectIndicator(arg0);
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
        // The listener returns false, so the pager still receives every event and scrolls
        // normally.
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        downX = (int) event.getX();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        int moveX = (int) event.getX();
                        // A positive distance means the finger moved left: with downX 600, a move
                        // to 480 gives 120, which passes the test on page 2, while a move to 520
                        // gives 80 and does nothing.
                        int totalDistance = downX - moveX;
                        // swiping further left on the last page moves on to the game guide, once:
                        // more move events arrive before the activity has finished
                        if (currentPage == guides.size() - 1) {
                            if (totalDistance > 100 && !isFinishing()) {
                                ActivityLauncher.startActivity(GuideIntroduceActivity.this, GuideGameActivy.class);
                                finish();
                            }
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    private void addIndicators(int size) {
        int padding = DensityUtils.dpToPx(this, 6);
        for (int i = 0; i < size; i++) {
            ImageView imageView = new ImageView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            imageView.setLayoutParams(params);
            // Margins set after setLayoutParams still apply because the view holds the same params
            // object, giving each dot the dpToPx value of 6 on both sides.
            params.setMargins(padding, 0, padding, 0);
            // The first dot starts selected to match page 0, since onPageSelected has not fired
            // yet.
            imageView.setImageResource((i == 0 ? R.drawable.select
                    : R.drawable.unselect));
            indicatorLayout.addView(imageView);
        }
    }

    private void selectIndicator(int position) {
        // Every dot is reset, so only the one at position is selected; a position past the last
        // child leaves all of them unselected.
        for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
            ImageView imageView = (ImageView) indicatorLayout.getChildAt(i);
            imageView.setImageResource(i == position ? R.drawable.select : R.drawable.unselect);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // super runs first, so the pager's touch listener sees a down event before this method
        // overwrites downX with the event's x as the activity receives it; true is returned
        // whatever super returned.
        super.dispatchTouchEvent(ev);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) ev.getX();
                break;
            default:
                break;
        }
        return true;
    }

    private class GuideImagePagerAdapter extends PagerAdapter {

        private List<Integer> images;
        private Context context;

        public GuideImagePagerAdapter(Context context, List<Integer> images) {
            this.context = context;
            this.images = images;
        }

        @Override
        public int getCount() {
            return images != null ? images.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity works because instantiateItem returns the ImageView itself as the page key.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // For a position past the list, an ImageView with no image is still added and
            // returned.
            if (images != null && images.size() > position) {
                imageView.setImageResource(images.get(position));
            }
            container.addView(imageView);
            return imageView;
        }
    }
}
