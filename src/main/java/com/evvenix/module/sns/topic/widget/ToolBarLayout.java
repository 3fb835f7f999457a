/*
 * Builds the extra-features panel under a post editor: one inflated container holding three
 * sub-panels (an emoji pager, an image upload strip and an initial selector) that the show/hidden
 * methods switch so exactly one or none is visible. Emoji pages insert bitmap spans into the
 * EditText given to setEditText, so setEditText must run before emoji pages are built or the panel
 * is shown. The image strip renders the shared urls list, whose trailing MORE_SIGN entry acts as
 * an add tile; tapping it starts PhotoChooseActivity with request code 19999, and the host passes
 * the chosen paths back through updateImages. show and showNoActonBar size the panel to the
 * keyboard picker height and hide the soft keyboard, while hide restores resize input mode.
 */
package com.evvenix.module.sns.topic.widget;

import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvenix.AppConfig;
import com.evvenix.base.AppContext;
import com.evvenix.custom.widget.HorizontalListView;
import com.evvenix.module.sns.R;
import com.evvenix.module.sns.topic.activity.PhotoChooseActivity;
import com.evvenix.module.sns.topic.callback.ToolBarImageClickListener;
import com.evvenix.support.component.util.ActivityLauncher;
import com.evvenix.support.component.util.BitmapUtils;
import com.evvenix.support.component.util.ToastUtil;
import com.evvenix.support.lib.chatwidget.KeyboardUtils;
import com.evvenix.support.lib.emoji.EmojiUtils;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 帖子编辑器附加功能布局
 */
public class ToolBarLayout extends LinearLayout {

    private static final int PAGECOUNT = 21; // 每一页显示的表情个数

    private LayoutInflater mInflater;

    private Context mContext;

    /**
     * Sentinel value kept in urls to mark the add tile; getCurrImageCount subtracts it and
     * updateImages strips any incoming copies before appending at most one.
     */
    public static String MORE_SIGN = "$";

    private EditText mEditText; // 相应的EditText
    private TextView mImageCount;

    private Activity activity;
    private int mPickerHeight; // 上次高度

    private Object mTransitioner; // 用于View的添加和删除动画过渡，高版本才能用

    private ResizeListener mListener; // 高度回调监听接口

    /**
     * Selected image paths, followed by one MORE_SIGN entry whenever fewer than mMaxPic are
     * selected; the strip adapter reads this same list.
     */
    private ArrayList<String> urls = new ArrayList<String>();
    /**
     * Upper limit of selectable images, default 3; passed to PhotoChooseActivity as max_pic and
     * used to decide whether the add tile exists.
     */
    private int mMaxPic = 3;

    private ViewPager viewPager;

    private ImageView leftPoint, centerPoint, rightPoint;// 表情页面底部分别把一个点

    private ImageView commentFace;

    private RelativeLayout mEmojiLayout;// 表情布局

    private LinearLayout mImageUploadLayout;// 图片上传界面

    private RelativeLayout mInitSelLayout;// 初始状态

    private HorizontalListView mHorizontalListView;

    private TextView halfImageCount;
    /**
     * Replaced on every updateImages call, so clearData leaves it null and deletions stop being
     * reported until the next update.
     */
    private ToolBarImageClickListener iToolBarImageClickListener;

    public interface ResizeListener {
        public void OnResizeRelative(int w, int h, int oldw, int oldh);
    }

    /**
     * Only the attribute-set constructor inflates the child views; with this one the view fields
     * stay null.
     */
    public ToolBarLayout(Context context) {
        super(context);
    }

    public ToolBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mInflater = LayoutInflater.from(context);
        mContext = context;
        // Inflated with a null parent, so the root's XML layout params are dropped and explicit
        // MATCH_PARENT params are supplied when it is added below.
        View view = mInflater.inflate(R.layout.toolbar_container, null);
        delAnimation = AnimationUtils.loadAnimation(mContext, R.anim.image_del_animate);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        EmojiPagerAdapter adapter = new EmojiPagerAdapter();
        viewPager.setAdapter(adapter);
        leftPoint = (ImageView) view.findViewById(R.id.left_point);
        centerPoint = (ImageView) view.findViewById(R.id.center_point);
        rightPoint = (ImageView) view.findViewById(R.id.right_point);
        commentFace = (ImageView) view.findViewById(R.id.type_common_face);
        mEmojiLayout = (RelativeLayout) view.findViewById(R.id.emoji_layout);
        mImageUploadLayout = (LinearLayout) view.findViewById(R.id.image_layout);
        mHorizontalListView = (HorizontalListView) view.findViewById(R.id.iv_horizontalListView);
        mImageCount = (TextView) view.findViewById(R.id.image_count_tip);
        rootView = view.findViewById(R.id.root_view);
        mInitSelLayout = (RelativeLayout) view.findViewById(R.id.init_sel_layout);// 初始标签
        // 图片按钮
        ImageButton imageBtn = (ImageButton) view.findViewById(R.id.image_icon);
        halfImageCount = (TextView) view.findViewById(R.id.image_count);
        imageBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // With images already chosen the button only reveals the strip; with none it goes
                // straight to the picker, so the first selection skips the strip.
                if (getCurrImageCount() > 0) {// 有图片了
                    showImageLayout();
                } else {
                    Bundle b = new Bundle();
                    b.putInt("max_pic", mMaxPic);
                    ActivityLauncher.startActivityForResult((Activity) mContext, PhotoChooseActivity.class, b, 19999);
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        if (getCurrImageCount() > 0) {
            halfImageCount.setVisibility(VISIBLE);
            halfImageCount.setText(String.valueOf(getCurrImageCount()));
        }

        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                // r will be populated with the coordinates of your view that area still visible.
                rootView.getWindowVisibleDisplayFrame(r);

                int heightDiff = rootView.getRootView().getHeight() - r.bottom;
                if (heightDiff > 0) {
                    if (activity != null) {

                    }
                }
            }
        });

        commentFace.setImageResource(R.drawable.topic_emoji_default);
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Only the first two pages get indicator updates, matching the two-page cap in
                // EmojiPagerAdapter; rightPoint stays in its default image on both.
                switch (position) {
                case 0:
                    leftPoint.setImageResource(R.drawable.bg_face_point_p);
                    centerPoint.setImageResource(R.drawable.bg_face_point_d);
                    rightPoint.setImageResource(R.drawable.bg_face_point_d);
                    break;
                case 1:
                    leftPoint.setImageResource(R.drawable.bg_face_point_d);
                    centerPoint.setImageResource(R.drawable.bg_face_point_p);
                    rightPoint.setImageResource(R.drawable.bg_face_point_d);
                    break;
                }

            }

        });
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        addView(view, params);

    }

    /**
     * 设置最大图片数量
     * 
     * @param max 要求正整数
     */
    public void setMaxPic(int max) {
        // Zero or negative values are ignored, keeping the previous limit.
        if (max > 0) mMaxPic = max;
    }

    /**
     * 设置EditText 每个输入框的EditText都需要设置一次，才能给相应的EditText赋值
     * 
     * @param activity
     * @param layout
     * @param edtext 相应的EditText
     */
    public void setEditText(Activity activity, ViewGroup layout, EditText edtext) {
        mEditText = edtext;
        this.activity = activity;
        // LayoutTransition needs API 11, so on older devices mTransitioner stays null and no
        // transition is attached to the given layout.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            mTransitioner = new LayoutTransition();
            layout.setLayoutTransition((LayoutTransition) mTransitioner);
            // The animators are built from mPickerHeight as it is now, so a later show call that
            // changes the height does not update them.
            setupAnimations((LayoutTransition) mTransitioner);
        }
    }

    /**
     * 正在改变输入框大小的监听接口
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mListener != null) {
            mListener.OnResizeRelative(w, h, oldw, oldh);
        }
    }

    /**
     * 获取图片数量
     * 
     * @return
     */
    private int getCurrImageCount() {
        // Example: urls = [a, b, $] gives indexOf 2, so the count is 3 - 1 = 2; urls = [a, b, c]
        // without the sentinel gives 3.
        return urls.indexOf(MORE_SIGN) < 0 ? urls.size() : urls.size() - 1;
    }

    /**
     * 数据清空
     */
    public void clearData() {
        // After hiding everything, updateImages with an empty list leaves urls as just [$],
        // rebuilds the strip adapter and sets the count label to 0 selected with mMaxPic
        // remaining.
        hiddenAllLayout();
        halfImageCount.setVisibility(GONE);
        halfImageCount.setText("0");
        urls.clear();
        updateImages(new ArrayList<String>(), null);
    }

    /**
     * 设置正在改变的监听接口
     * 
     * @param l
     */
    public void setOnResizeRelativeListener(ResizeListener l) {
        mListener = l;
    }

    /**
     * 显示表情
     * 
     * @param active 是否带动画过渡
     */
    public void show(Activity context, boolean active) {
        // Casts mTransitioner directly, so it relies on setEditText having created the transition;
        // 200 ms animates the panel, 0 makes it appear at once.
        if (active) {
            ((LayoutTransition) mTransitioner).setDuration(200);
        } else {
            ((LayoutTransition) mTransitioner).setDuration(0);
        }

        // The picker height is read before the keyboard is hidden, then applied to the layout
        // params before the view becomes visible so it appears at that height.
        mPickerHeight = KeyboardUtils.getPickerHeight(context);
        KeyboardUtils.hideKeyboard(mEditText);

        getLayoutParams().height = mPickerHeight;
        setVisibility(View.VISIBLE);

    }

    public void showNoActonBar(Activity context, boolean active) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            if (active) {
                ((LayoutTransition) mTransitioner).setDuration(200);
            } else {
                ((LayoutTransition) mTransitioner).setDuration(0);
            }
        }

        // Same sequence as show, but the height comes from the no-action-bar variant and the
        // duration change is guarded by the API check.
        mPickerHeight = KeyboardUtils.getPickerHeightNoActionBar(context);
        KeyboardUtils.hideKeyboard(mEditText);

        getLayoutParams().height = mPickerHeight;
        setVisibility(View.VISIBLE);

    }

    public void hide(Activity context) {
        setVisibility(View.GONE);
        // Switching back to adjust-resize lets the window shrink for the soft keyboard again once
        // the panel is gone.
        context.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    public boolean isHiden() {
        // Only GONE counts as hidden; an INVISIBLE panel reports false.
        return getVisibility() == View.GONE;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    private void setupAnimations(LayoutTransition transitioner) {
        // Appearing views slide from the screen height up to mPickerHeight, and disappearing views
        // slide back down; both keep the transition's default durations.
        ObjectAnimator animOut = ObjectAnimator.ofFloat(null, "translationY", KeyboardUtils.getScreenHeight(activity), mPickerHeight).setDuration(
                transitioner.getDuration(LayoutTransition.APPEARING));
        transitioner.setAnimator(LayoutTransition.APPEARING, animOut);

        ObjectAnimator animIn = ObjectAnimator.ofFloat(null, "translationY", mPickerHeight, KeyboardUtils.getScreenHeight(activity)).setDuration(
                transitioner.getDuration(LayoutTransition.DISAPPEARING));
        transitioner.setAnimator(LayoutTransition.DISAPPEARING, animIn);

    }

    public void hiddenEmojiLayout() {
        mImageUploadLayout.setVisibility(View.VISIBLE);
        mEmojiLayout.setVisibility(View.GONE);
        mInitSelLayout.setVisibility(View.GONE);
    }

    public void hiddenAllLayout() {
        mImageUploadLayout.setVisibility(View.GONE);
        mEmojiLayout.setVisibility(View.GONE);
        mInitSelLayout.setVisibility(View.GONE);
    }

    /**
     * 更新图片列表
     * 
     * @param list 图片地址
     * @param listener 删除图片回调
     */
    public void updateImages(List<String> list, ToolBarImageClickListener listener) {
        iToolBarImageClickListener = listener;
        // A null list changes nothing but the listener; urls, adapter and labels keep their
        // previous state.
        if (list != null) {
            urls.clear();
            for (String url : list) {
                if (!MORE_SIGN.equals(url)) {
                    urls.add(url);
                }
            }
            // Example with mMaxPic 3: [a, b] becomes [a, b, $] with the add tile, while [a, b, c]
            // gets no sentinel because the limit is reached.
            if (getCurrImageCount() < mMaxPic) {
                urls.add(MORE_SIGN);
            }
            // A new adapter is created on each update; it wraps urls itself, so later in-place
            // edits to urls show up after notifyDataSetChanged.
            CustomArrayAdapter adapter = new CustomArrayAdapter(mContext);
            mHorizontalListView.setAdapter(adapter);
            mHorizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    NBSEventTraceEngine.onItemClickEnter(view, position, this);
                    // 点击最后的添加按钮
                    if (position == urls.size() - 1 && getCurrImageCount() < mMaxPic) {
                        Bundle b = new Bundle();
                        b.putStringArrayList("urls", urls);
                        b.putInt("max_pic", mMaxPic);
                        ActivityLauncher.startActivityForResult((Activity) mContext, PhotoChooseActivity.class, b, 19999);
                    }
                    NBSEventTraceEngine.onItemClickExit();
                }
            });
            // The format receives the selected count and the remaining slots, e.g. 2 and 1 when
            // two of three images are chosen.
            mImageCount.setText(String.format(getResources().getString(R.string.sel_image_count),
                    getCurrImageCount(), mMaxPic - getCurrImageCount()));
            int currCount = getCurrImageCount();
            if (currCount > 0) {
                halfImageCount.setText(String.valueOf(currCount));
                halfImageCount.setVisibility(VISIBLE);
            } else {
                halfImageCount.setVisibility(GONE);
            }
        }
    }

    public void showEmojiLayout() {
        mImageUploadLayout.setVisibility(View.GONE);
        mEmojiLayout.setVisibility(View.VISIBLE);
        mInitSelLayout.setVisibility(View.GONE);
    }

    public void showImageLayout() {
        mImageUploadLayout.setVisibility(View.VISIBLE);
        mEmojiLayout.setVisibility(View.GONE);
        mInitSelLayout.setVisibility(View.GONE);
    }

    public void showInitSelLayout() {
        mImageUploadLayout.setVisibility(View.GONE);
        mEmojiLayout.setVisibility(View.GONE);
        mInitSelLayout.setVisibility(View.VISIBLE);
    }

    public boolean isShowImageLayout() {
        // isShown also needs every ancestor visible, so this and the two checks below return false
        // whenever the whole toolbar is hidden.
        return mImageUploadLayout.isShown();
    }

    public boolean isShowInitLayout() {
        return mInitSelLayout.isShown();
    }

    public boolean isShowEmojiLayout() {
        return mEmojiLayout.isShown();
    }

    private class EmojiPagerAdapter extends PagerAdapter {

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {

            // Inflates through the activity stored by setEditText, so pages can only be created
            // after that call.
            View view = activity
                    .getLayoutInflater()
                    .inflate(R.layout.smileypicker_gridview,
                            container, false);
            GridView gridview = (GridView) view
                    .findViewById(R.id.smiley_grid);
            // The page index selects which slice of emoji keys the grid shows; SmileyAdapter
            // accepts only 0 and 1.
            gridview.setAdapter(new SmileyAdapter(activity, position));
            container.addView(view, 0, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return view;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position,
                Object object) {
            super.setPrimaryItem(container, position, object);
        }

        @Override
        public int getCount() {
            // One page per 21 emojis plus one, capped at the two pages SmileyAdapter supports. For
            // example, 30 emojis give 30 / 21 + 1 = 2 pages.
            return Math.min(AppContext.getInstance().getEmojiManager().getEmojiMap().size() / PAGECOUNT + 1, 2);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object returned by instantiateItem is the page view itself, so identity is
            // a plain equals check.
            return view.equals(object);
        }

    }

    private final class SmileyAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private List<String> keys;
        private Map<String, Bitmap> bitmapMap;
        private int emotionPosition;
        private int count;

        public SmileyAdapter(Context context, int emotionPosition) {
            this.emotionPosition = emotionPosition;
            mInflater = LayoutInflater.from(context);
            keys = new ArrayList<String>();
            Map<String, Bitmap> map = AppContext.getInstance().getEmojiManager().getEmojiMap();
            switch (emotionPosition) {
            case 0:
                // Key order follows the emoji map's keySet, so which emojis land on which page
                // depends on that map's iteration order.
                keys.addAll(map.keySet());
                // Page 0 takes the first 21 keys, the same count as PAGECOUNT; page 1 below takes
                // every key from index 21 on.
                keys = keys.subList(0, 21);
                bitmapMap = AppContext.getInstance().getEmojiManager().getEmojiMap();
                count = keys.size();
                break;
            case 1:
                keys.addAll(map.keySet());
                keys = keys.subList(21, keys.size());
                bitmapMap = AppContext.getInstance().getEmojiManager().getEmojiMap();
                count = keys.size();
                break;
            default:
                throw new IllegalArgumentException(
                        "emotion position is invalid");
            }

        }

        /**
         * 为表情项的组件赋值
         * 
         * @param position
         * @param view
         */
        private void bindView(final int position, View view) {
            ImageView imageView = (ImageView) view
                    .findViewById(R.id.smiley_item);
            if (emotionPosition != 1) {
                imageView.setImageBitmap(bitmapMap.get(keys.get(position)));
            } else {
                imageView.setImageBitmap(bitmapMap.get(keys.get(position)));
            }
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    // A key containing the delete label acts as backspace instead of inserting an
                    // emoji.
                    if (keys.get(position).contains("删除")) {
                        doDeleteAction();
                    } else {
                        int emojiCount = EmojiUtils.countEmojis(mEditText
                                .getText().toString());
                        try {
                            // Insertion is refused with a toast once the text already holds 8
                            // emojis; below that, the span goes in at the cursor only if its
                            // length plus the cursor index stays within AppConfig.MAX_IMAGE_WIDTH.
                            if (emojiCount < 8) {
                                int index = mEditText.getSelectionStart();
                                SpannableString ss = EmojiUtils.getInstance().getEmojiSpan(getContext(), bitmapMap.get(keys.get(position)), keys.get(position));
                                if(ss.length() + index<= AppConfig.MAX_IMAGE_WIDTH) {
                                    mEditText.getText().insert(index, ss);
                                    // The cursor moves past the inserted text by the key's length,
                                    // which places it right after the emoji.
                                    mEditText.setSelection(index + keys.get(position).length());
                                }
                            } else {
                                ToastUtil.showToast(mContext, "最多能输入8个表情");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        }

        /**
         * Sends a synthetic DEL key-down straight to the EditText, so it deletes exactly as the
         * keyboard's backspace would at the current cursor.
         */
        private void doDeleteAction() {
            KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN,
                    KeyEvent.KEYCODE_DEL);
            mEditText.onKeyDown(KeyEvent.KEYCODE_DEL, event);

        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View v, ViewGroup paret) {
            // Recycled item views are reused but always rebound, which also replaces their click
            // listener with one for the new position.
            if (v == null) {
                v = mInflater.inflate(R.layout.smileypicker_item,
                        null);
            }
            bindView(i, v);
            return v;
        }
    }

    public class CustomArrayAdapter extends ArrayAdapter<String> {
        private LayoutInflater mInflater;

        public CustomArrayAdapter(Context context) {
            // Passes the outer urls list itself as the adapter's backing data, so removals made by
            // the delete handler are what notifyDataSetChanged redraws.
            super(context, R.layout.toolbar_gallery_item, urls);

            // Cache the LayoutInflate to avoid asking for a new one each time.
            mInflater = (LayoutInflater) getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(final int position, View convertView,
                ViewGroup parent) {
            // Holder pattern
            Holder holder;
            if (convertView == null) {
                holder = new Holder();
                convertView = mInflater.inflate(
                        R.layout.toolbar_gallery_item, parent, false);
                holder.iv = (ImageView) convertView.findViewById(R.id.image_view);
                holder.delIv = (ImageView) convertView.findViewById(R.id.image_del);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            // Extract the data from the array
            String curr = urls.get(position);
            Bitmap bit = null;
            try {
                // The sentinel renders as the add icon, or as an empty item with both images
                // hidden when the selection is already at mMaxPic.
                if (MORE_SIGN.equals(curr)) {
                    if (getCurrImageCount() == mMaxPic) {
                        holder.iv.setVisibility(View.GONE);
                        holder.delIv.setVisibility(View.GONE);
                        bit = null;
                    } else {
                        bit = NBSBitmapFactoryInstrumentation.decodeResource(getResources(),
                                        R.drawable.bg_toolbar_image_add);
                        holder.delIv.setVisibility(View.GONE);
                        holder.iv.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Real entries are decoded from their path as scaled bitmaps on every getView
                    // call and get a visible delete badge.
                    bit = BitmapUtils.decodeScaledBitmap(curr, 160, 230);
                    holder.iv.setVisibility(View.VISIBLE);
                    holder.delIv.setVisibility(View.VISIBLE);
                }
                holder.iv.setImageBitmap(bit);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            // Captured so the click listener animates the views of the item that was clicked.
            final Holder clickHolder = holder;
			holder.delIv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
				    NBSEventTraceEngine.onClickEventEnter(view, this);
				    // Positions at or past the image count belong to the add tile and are ignored.
				    if (position < getCurrImageCount()) {
				        // Each click gets its own animation and removes the path captured now.
				        final String url = urls.get(position);
				        Animation delAnimation = AnimationUtils.loadAnimation(mContext, R.anim.image_del_animate);
				        delAnimation.setAnimationListener(new Animation.AnimationListener() {
                            
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }
                            
                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                            
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // Removes the first entry equal to the captured path, so with
                                // duplicate paths the earliest copy goes.
                                urls.remove(url);
                                notifyDataSetChanged();
                                // Restores the add tile after a removal. Example with mMaxPic 3:
                                // [a, b, c] minus b gives [a, c], and the sentinel makes it [a, c,
                                // $] with label values 2 and 1.
                                if (urls.indexOf(MORE_SIGN) < 0) {
                                    urls.add(MORE_SIGN);
                                }
                                mImageCount.setText(String
                                        .format(getResources().getString(
                                                R.string.sel_image_count),
                                                getCurrImageCount(), mMaxPic
                                                        - getCurrImageCount()));
                                if (iToolBarImageClickListener != null) {
                                    // The listener receives the live urls list, sentinel included.
                                    iToolBarImageClickListener.onDelImageCountClick(urls);
                                }
                                if (getCurrImageCount() > 0) {
                                    halfImageCount.setText(String.valueOf(getCurrImageCount()));
                                } else {
                                    halfImageCount.setVisibility(GONE);
                                }
                            }
                        });
				        clickHolder.iv.startAnimation(delAnimation);
				        // The delete badge is hidden at once so it cannot be clicked again while
				        // the fade-out plays.
				        clickHolder.delIv.setVisibility(View.GONE);
				    }
				    NBSEventTraceEngine.onClickEventExit();
				}
			});

            return convertView;
        }

        private class Holder {
            public ImageView iv;
            public ImageView delIv;
        }

    }

    private Animation delAnimation;

    /**
     * Container root whose window visible frame is read in the global layout listener.
     */
    private View rootView;

}
