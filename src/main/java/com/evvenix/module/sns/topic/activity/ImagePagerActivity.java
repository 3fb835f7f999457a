/*
 * Shows a swipeable preview of a list of images passed in through intent extras, with a page
 * counter, a loading indicator and a save button. onCreate first has getExtraData read and check
 * the extras, finishing at once when the list is missing, empty or not made of UrlsBean, and only
 * then lets initView wire the pager to an ImagePagerAdapter. When a thumbnail location is
 * supplied, an overlay ImageView is placed over the thumbnail and moved toward the centre before
 * the real content is revealed. currPos is the shared state: page changes set it, and the load
 * callback, the button updates and the save action act only on the page it names. Saving keeps the
 * chosen file in fields, asks for storage permission, and finishes in onPermissionsResult.
 */
package com.evvenix.module.sns.topic.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvenix.AppConfig;
import com.evvenix.bean.UrlsBean;
import com.evvenix.custom.widget.CatchExceptionViewPager;
import com.evvenix.module.sns.R;
import com.evvenix.module.sns.helper.ImageOptions;
import com.evvenix.module.sns.topic.adapter.ImagePagerAdapter;
import com.evvenix.support.component.util.ActivityLauncher;
import com.evvenix.support.component.util.AppRestarter;
import com.evvenix.support.component.util.DensityUtils;
import com.evvenix.support.component.util.ViewUtil;
import com.evvenix.support.component.util.NetworkUtil;
import com.evvenix.support.component.util.ToastUtil;
import com.evvenix.support.lib.chatwidget.KeyboardUtils;
import com.evvenix.ui.BaseActivity;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片预览
 */
public class ImagePagerActivity extends BaseActivity {

    /**
     * Extra key for a parcelable ArrayList of UrlsBean; a missing, empty or wrongly typed list
     * makes the activity finish straight away.
     */
    public static final String KEY_URLS = "key_urls";

    /**
     * Extra key for the starting page index; a value at or past the list size falls back to 0.
     */
    public static final String KEY_CURPOS = "key_current_pos";

    /**
     * Extra key for the thumbnail position as {x, y}; when absent, the entry animation is skipped
     * and the content shows at once.
     */
    public static final String KEY_THUMB_LOCATION = "key_thumb_location";

    /**
     * Extra key for the thumbnail {width, height} in pixels; when absent, both default to 100dp
     * converted to pixels.
     */
    public static final String KEY_THUMB_SIZE = "key_thumb_size";

    /**
     * Copy of the image list, rebuilt from the extras each time getExtraData runs; the adapter,
     * the overlay image and the page counter all read it.
     */
    private ArrayList<UrlsBean> dataList;

    private CatchExceptionViewPager imgPager;

    private TextView pageNum;

    private View saveImg;

    private ImagePagerAdapter mPageAdapter;

    /**
     * Layout holding the pager and controls; it stays hidden until the entry animation ends, or is
     * shown directly when no thumbnail location was given.
     */
    private View mContentView;

    /**
     * Overlay image that plays the move from the thumbnail and is hidden once the move ends.
     */
    private ImageView mAnimationView;
    private Activity mContext;

    /**
     * Thumbnail position {x, y} from the extras, or null; null means startAnimation is never
     * called.
     */
    private int mThumbLocation[];

    private int mThumbSize[];

    /**
     * Index of the page on screen. It is set from the extras, then by onPageSelected, and read by
     * the load callback, updateSaveButton, the page text and the save click.
     */
    private int currPos = 0;

    /**
     * 加载结果监听
     */
    private ImagePagerAdapter.LoadListener mLoadListener = new ImagePagerAdapter.LoadListener() {

        @Override
        public void onLoadStart(String path) {
        }

        @Override
        public void onLoadFinish(boolean success, int position) {
            // Results for any page other than the visible one are ignored, so a neighbouring page
            // that finishes loading does not change the loading or save views.
            if (position == currPos) {
                loadingView.setVisibility(View.GONE);
                // The save button is offered only when the visible image loaded successfully.
                saveImg.setVisibility(success ? View.VISIBLE : View.GONE);
                if (!success) {
                    ToastUtil.showToast(ImagePagerActivity.this, "加载失败");
                }
            }
        }
    };

    /**
     * Loading indicator found under the id empty; it shows while the current page has no cached
     * file and a network is available.
     */
    private View loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or the platform throws, so this
        // order has to stay.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        hiddenAcitonBar();
        setContentView(R.layout.activity_image_pager);
        mContext = this;

        // Must run before initView, because the adapter, the start index and the animation all
        // read the fields it sets.
        getExtraData();

        // 参数无效时已调用finish，不再初始化界面
        if (isFinishing()) {
            return;
        }

        initView();
    }


    /**
     * @description 获取外部传入的参数
     */
    private void getExtraData() {
        Bundle args = getIntent().getExtras();
        // Each rejection path shows the same toast and calls finish; onCreate then checks
        // isFinishing and skips initView.
        if (args == null) {

            ToastUtil.showToast(getApplicationContext(), getString(R.string.image_urls_not_found));
            finish();
        } else {
            ArrayList urls = args.getParcelableArrayList(KEY_URLS);
            if ((urls == null || urls.size() == 0)) {
                // 图片地址为空，finish
                ToastUtil.showToast(getApplicationContext(), getString(R.string.image_urls_not_found));
                finish();
                return;
            }

            // Only the first element has its type checked before the unchecked cast in the loop
            // below.
            if (!(urls.get(0) instanceof UrlsBean)) {

                ToastUtil.showToast(getApplicationContext(), getString(R.string.image_urls_not_found));
                finish();
                return;
            }

            // An existing list is cleared rather than replaced, so running this again swaps in the
            // new contents instead of appending.
            if (dataList == null) {
                dataList = new ArrayList<UrlsBean>();
            } else {
                dataList.clear();
            }

            for (UrlsBean url : (ArrayList<UrlsBean>) urls) {
                dataList.add(url);
            }

            currPos = args.getInt(KEY_CURPOS, 0);
            // An out-of-range start index resets to the first page, for example 5 in a list of 3
            // becomes 0.
            if (currPos >= dataList.size()) {
                currPos = 0;
            }

            mThumbLocation = args.getIntArray(KEY_THUMB_LOCATION);
            mThumbSize = args.getIntArray(KEY_THUMB_SIZE);

            // The 100dp square default is used both by the adapter and as the overlay size.
            if (mThumbSize == null) {
                mThumbSize = new int[2];
                mThumbSize[0] = DensityUtils.dip2px(this, 100.0F);
                mThumbSize[1] = DensityUtils.dip2px(this, 100.0F);
            }
        }
    }

    /**
     * @description 初始化View
     */
    private void initView() {
        mContentView = findViewById(R.id.content_layout);
        mAnimationView = ((ImageView) findViewById(R.id.animation_view));
        imgPager = (CatchExceptionViewPager) ViewUtil.findView(mContext, R.id.img_pager);
        pageNum = (TextView) ViewUtil.findView(mContext, R.id.page_num);
        saveImg = ViewUtil.findView(mContext, R.id.save_img);
        loadingView = ViewUtil.findView(mContext, R.id.empty);

        // The adapter reports load results through mLoadListener, which compares the result's
        // position with currPos.
        mPageAdapter = new ImagePagerAdapter(this, dataList, mLoadListener, mThumbSize);
        imgPager.setAdapter(mPageAdapter);
        // The start page is set before updateUI so the counter and save button match it from the
        // first frame.
        imgPager.setCurrentItem(currPos);

        updateUI();
        setListener();
        if (mThumbLocation == null) {
            mContentView.setVisibility(View.VISIBLE);
            mAnimationView.setVisibility(View.GONE);
        } else {
            startAnimation();
        }
    }


    /**
     * @description 启动动画，从缩略位置到当前位置
     */
    private void startAnimation() {

        String url;
        // Uses the small image URL when it is non-empty and falls back to the full URL otherwise.
        String smallUrl = dataList.get(currPos).getUrlSmall();
        if (!TextUtils.isEmpty(smallUrl)) {
            url = smallUrl;
        } else {
            url = dataList.get(currPos).getUrl();
        }

        ImageLoader.getInstance().displayImage(mContext, url, mAnimationView, ImageOptions.failedOptions);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mAnimationView.getLayoutParams();
        // The margins place the overlay on the thumbnail; the status bar height is subtracted from
        // y so the margin is measured within the content layout.
        if (mThumbLocation != null) {
            params.leftMargin = mThumbLocation[0];
            params.topMargin = mThumbLocation[1] - KeyboardUtils.getStatusBarHeight(this);
        } else {
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
        }
        // The overlay takes the thumbnail size, so the animation only moves it and never scales
        // it.
        params.width = mThumbSize[0];
        params.height = mThumbSize[1];
        AnimationSet animSet = new AnimationSet(true);
        // The 1000 ms move is added only when a thumbnail location is known.
        if (mThumbLocation != null) {
            animSet.addAnimation(getTranslateAnimation(1000));
        }
        animSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Swaps the overlay for the real content once the move finishes; until then the
                // pager stays hidden.
                mContentView.setVisibility(View.VISIBLE);
                mAnimationView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mAnimationView.startAnimation(animSet);
    }

    /**
     * 设置移动动画
     *
     * @param duration 间隔时间
     * @return 动画对象
     */
    public Animation getTranslateAnimation(long duration) {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        int statusBar = KeyboardUtils.getStatusBarHeight(this);
        // Moves the view by the gap between the content centre and the thumbnail centre, both
        // measured below the status bar, using integer division. Example: width 1080, x 100,
        // thumb width 300 gives dx = 540 - 100 - 150 = 290. Height 1920, status bar 60, y 400,
        // thumb height 300 gives dy = 930 - 340 - 150 = 440.
        Animation animation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, outMetrics.widthPixels / 2 - mThumbLocation[0] - mThumbSize[0] / 2, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, (outMetrics.heightPixels - statusBar) / 2 - (mThumbLocation[1] - statusBar) - mThumbSize[1] / 2);
        animation.setDuration(duration);
        return animation;
    }

    /**
     * @description 添加监听
     */
    private void setListener() {
        // The back control only closes the screen; the calls around finish mark the click for
        // event tracing.
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);

                finish();

                NBSEventTraceEngine.onClickEventExit();
            }
        });

        imgPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int selectePos) {
                // currPos must be updated first, because updateUI and any later load callback read
                // it.
                currPos = selectePos;
                updateUI();
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
        saveImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTraceEngine.onClickEventEnter(view, this);
                // Passes the current page's cached file and gif flag; the button is visible only
                // when that page has a cached file or reported a successful load.
                saveImage(mPageAdapter.getCacheFile(currPos),mPageAdapter.isGifFile(currPos));
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }


    File cacheFile = null;

    boolean isGifFile = false;

    /**
     * @description 保存图片到本地
     */
    private void saveImage(File cacheFile,boolean isGifFile) {
        // Kept in fields because the result comes back later in onPermissionsResult, which reads
        // them from there.
        this.cacheFile = cacheFile;
        this.isGifFile = isGifFile;
        checkPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // mPageAdapter stays null when onCreate returned early on bad extras, hence the check.
        if (mPageAdapter != null) {
            mPageAdapter.clear();
        }
    }

    @Override
    public void onPermissionsResult(int requestCode, List<String> isAllPermission, List<String> noPermission) {
        // Saves only when no permission was refused; any exception from the gallery save turns
        // into the failure toast.
        if (noPermission.isEmpty()) {
            try {
                AppRestarter.saveImageToGallery(mContext, cacheFile,isGifFile);
                // The toast names AppConfig.BASE_PATH_PREFIX as the album folder where the image
                // can be found.
                ToastUtil.showLongToast(getApplicationContext(), "图片已保存（手机相册 -> " + AppConfig.BASE_PATH_PREFIX + "）");
            } catch (Exception e) {
                ToastUtil.showToast(getApplicationContext(), "保存失败：图片不存在或者SD卡不可用");
            }

        } else {
            ToastUtil.showToast(getApplicationContext(), "无SD卡访问权限");
        }
    }

    /**
     * @description 根据页面当前位置刷新UI
     */
    private void updateUI() {
        updateSaveButton();
        updatePageNumText();
    }

    /**
     * @description 更新保存按钮和加载、加载失败、空按钮
     */
    private void updateSaveButton() {
        // 显示或者隐藏保存按钮
        File cache = mPageAdapter.getCacheFile(currPos);

        // No cached file means the current image is not ready; the loading indicator then shows
        // only while a network is available.
        if (cache == null) {
            saveImg.setVisibility(View.GONE);
            if (NetworkUtil.isNetworkAvailable(mContext)) {
                loadingView.setVisibility(View.VISIBLE);
            } else {
                loadingView.setVisibility(View.GONE);
            }
        } else {
            saveImg.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * @description 更新图片预览页数文本
     */
    private void updatePageNumText() {
        // Page numbers are shown 1-based, so currPos 0 in a list of 5 is passed to the format
        // string as 1 and 5.
        String pageStr = String.format(getString(R.string.image_page_number), (currPos + 1), dataList.size());
        pageNum.setText(pageStr);
    }

    /**
     * 打开预览图片
     *
     * @param context 上下文
     * @param list    图片链接列表
     * @param pos     当前位置
     */
    public static void openImagePagerActivity(Context context, ArrayList<UrlsBean> list,
                                              int pos, int[] thumbLocation, int[] thumbSize) {
        // Keys match those read in getExtraData; null thumbnail arrays come back as null there and
        // lead to the defaults.
        Bundle args = new Bundle();
        args.putParcelableArrayList(ImagePagerActivity.KEY_URLS, list);
        args.putInt(ImagePagerActivity.KEY_CURPOS, pos);
        args.putIntArray(ImagePagerActivity.KEY_THUMB_LOCATION, thumbLocation);
        args.putIntArray(ImagePagerActivity.KEY_THUMB_SIZE, thumbSize);
        Intent intent = new Intent(context, ImagePagerActivity.class).putExtras(args);
        // ActivityLauncher starts the screen with the bundle and custom enter and exit animations;
        // context must be an Activity because of the cast.
        ActivityLauncher.startActivityWithAnim((Activity) context, ImagePagerActivity.class, args, 0, R.anim.alpha_to_in, R.anim.out_to_right);
    }
}
