/*
 * Turns a list of FeedsBean posts into list rows. getView inflates a row once and caches its child
 * views in a ViewHolder; every later bind fills those views again through bindDataToView and
 * re-attaches click handlers through setListener. Each row shows either a video cover or an image
 * block, which is a sized single image or a three-column grid, and taps on images open
 * ImagePagerActivity. Row clicks go to the TopicListener given at construction, and video taps go
 * to the optional PlayVideoListener. The grid cell size and the two "up" drawables are computed
 * once in the constructor and shared by all rows.
 */
package com.evvenix.module.sns.topic.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayout;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvenix.AppConfig;
import com.evvenix.bean.UrlsBean;
import com.evvenix.custom.widget.CircleImageView;
import com.evvenix.module.sns.R;
import com.evvenix.module.sns.helper.ImageOptions;
import com.evvenix.module.sns.topic.activity.ImagePagerActivity;
import com.evvenix.module.sns.topic.bean.FeedsBean;
import com.evvenix.module.sns.topic.callback.TopicListener;
import com.evvenix.module.sns.topic.utils.FaceImgUtil;
import com.evvenix.module.sns.topic.widget.LongClickLinkMovementMethod;
import com.evvenix.report.IconLoader;
import com.evvenix.support.component.util.DensityUtils;
import com.evvenix.support.component.util.TimeUtils;
import com.evvenix.support.lib.pullToRefresh.ui.AbstractAppListAdapter;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.nostra13.universalimageloader.core.ImageViewTarget;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import static com.evvenix.module.sns.helper.ImageOptions.basicOptions;
import static com.evvenix.module.sns.helper.ImageOptions.defaultDisplayListener;

public class FeedsListAdapter extends AbstractAppListAdapter<FeedsBean> {
    /**
     * When true, only the row at position 0 shows headerTopicLayout; every other row hides it.
     */
    private boolean showHeader = false;
    private TopicListener mItemClickListener;

    public void setShowHeader(boolean showHeader) {
        this.showHeader = showHeader;
    }

    /**
     * Width/height ratio limits used by setSingleImage: above 2.0 an image counts as wide and
     * above 2.5 as super wide; below 0.5 it counts as long and below 0.4 as super long.
     */
    public static final float RATIO_WIDE = 2.0f;
    public static final float RATIO_SUPER_WIDE = 2.5f;
    public static final float RATIO_LONG = 0.5f;
    public static final float RATIO_SUPER_LONG = 0.4f;

    /**
     * Side length in pixels of one grid cell, also the base unit for single-image sizes; stays at
     * 100 if calculateImageSize throws.
     */
    private int mCellSize = 100;

    /**
     * Icons for the up counter in the liked and not-liked states, prepared once and reused by
     * every row.
     */
    private Drawable mSupported, mUnSupported;

    public FeedsListAdapter(Context context, TopicListener itemClick) {
        super(context, new ArrayList<FeedsBean>());
        mItemClickListener = itemClick;
        // Must run before any bind, because both grid cells and single images are sized from
        // mCellSize.
        this.calculateImageSize();
        mSupported = mContext.getResources().getDrawable(R.drawable.global_up_p);
        // Bounds are set here because setCompoundDrawables draws a drawable with the bounds it
        // already has.
        mSupported.setBounds(0, 0, mSupported.getIntrinsicWidth(), mSupported.getIntrinsicHeight());
        mUnSupported = mContext.getResources().getDrawable(R.drawable.global_up_d);
        mUnSupported.setBounds(0, 0, mUnSupported.getIntrinsicWidth(), mUnSupported.getIntrinsicHeight());
    }

    /**
     * Splits the screen width, less 12dp on each side, into three columns and subtracts 5dp per
     * cell; e.g. 1080 px at density 3 gives (1080 - 36 - 36) / 3 - 15 = 321.
     */
    private void calculateImageSize() {
        try {
            // The cast fails when mContext is not an Activity; the exception is caught and
            // mCellSize keeps its default.
            mCellSize = (DensityUtils.getScreenWidth((Activity) mContext)
                    - DensityUtils.dip2px(mContext, 12.0f) - DensityUtils
                    .dip2px(mContext, 12.0f))
                    / 3 - DensityUtils.dip2px(mContext, 5.0f);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the caller's list itself as the adapter's data and redraws; a null list leaves the
     * current data unchanged.
     */
    public void setDataList(List<FeedsBean> data) {
        if (data != null) {
            this.bean = data;
            this.notifyDataSetChanged();
        }
    }

    /**
     * Appends only the incoming items whose id matches no item already held, keeps their order,
     * then redraws; a null list is ignored. Each incoming item is checked only against the items
     * held before this call.
     */
    public void addDataList(List<FeedsBean> data) {
        if (data != null) {
            boolean exist = false;
            List<FeedsBean> deleteList = new ArrayList<FeedsBean>();
            for (FeedsBean item : data) {
                for (FeedsBean existItem : this.bean) {
                    if (item.getId().equals(existItem.getId())) {
                        exist = true;
                        break;
                    }
                }
                if (!exist) {
                    deleteList.add(item);
                } else {
                    // Resets the flag so the next incoming item starts out as not found.
                    exist = false;
                }
            }
            this.bean.addAll(deleteList);
            this.notifyDataSetChanged();
        }
    }

    /**
     * Receives the row's videoLayout along with the feed and position, so the listener can put
     * playback into that row.
     */
    public interface PlayVideoListener {
        void onPlayVideo(FeedsBean feeds, int position, LinearLayout videoLayout);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and all of its child views are looked up once; a recycled row gets
        // its cached holder back from the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.topic_listview_item,
                    parent, false);

            holder = new ViewHolder();
            holder.root = convertView.findViewById(R.id.root);
            holder.item = (LinearLayout) convertView.findViewById(R.id.item);
            holder.headerTopicLayout = (RelativeLayout) convertView
                    .findViewById(R.id.header_topic_layout);
            holder.divider = convertView.findViewById(R.id.divier);
            holder.topIcon = (ImageView) convertView.findViewById(R.id.top_icon);
            holder.userAvatar = (CircleImageView) convertView
                    .findViewById(R.id.user_avatar);
            holder.avatarFrame = (ImageView) convertView.findViewById(R.id.avatar_frame);
            holder.gender = (ImageView) convertView.findViewById(R.id.gender);
            holder.userName = (TextView) convertView
                    .findViewById(R.id.user_name);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.serverName = (TextView) convertView
                    .findViewById(R.id.server_name);
            holder.topicContent = (TextView) convertView
                    .findViewById(R.id.topic_content);
            holder.imagesLayout = (FrameLayout) convertView.findViewById(R.id.images_layout);
            holder.imagesGrid = (GridLayout) convertView.findViewById(R.id.images_grid);
            // Three columns, which matches the one-third-of-the-screen width used for mCellSize.
            holder.imagesGrid.setColumnCount(3);
            holder.imageSingle = (ImageView) convertView.findViewById(R.id.image_single);
            holder.upLayout = (RelativeLayout) convertView
                    .findViewById(R.id.up_layout);
            holder.topicUp = (TextView) convertView
                    .findViewById(R.id.topic_up);
            holder.commentLayout = (RelativeLayout) convertView
                    .findViewById(R.id.comment_layout);
            holder.topicComment = (TextView) convertView
                    .findViewById(R.id.topic_comment);
            holder.videoRootLayout = (RelativeLayout) convertView.findViewById(R.id.dy_Item_Vdeos_Rlayout);

            holder.videoCover = (ImageView) convertView.findViewById(R.id.dy_Item_Vdeos_Img);
            holder.videoPlayIcon = (ImageView) convertView.findViewById(R.id.dy_Item_Vdeos_ImgStart);

            holder.topicAbstract = (TextView) convertView.findViewById(R.id.topic_abstract);
            // Both text views get the long-click link method at creation; bindDataToView may
            // replace it on topicContent for each post.
            holder.topicAbstract.setMovementMethod(LongClickLinkMovementMethod.getInstance());
            holder.topicContent.setMovementMethod(LongClickLinkMovementMethod.getInstance());
            holder.videoLayout = (LinearLayout) convertView.findViewById(R.id.videoLayout);

            holder.singleGifIcon = (ImageView) convertView.findViewById(R.id.image_single_gif);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final FeedsBean bean = this.getItem(position);
        // Binding and listeners run again on every call because a recycled row still holds the
        // previous post's data and click closures.
        bindDataToView(holder, bean, position);
        setListener(holder, bean, position);
        return convertView;
    }

    /**
     * Avatar, user name and source label all lead to the same user callback; the up area passes
     * the topicUp view and the current up state so the listener can update that view.
     */
    private void setListener(final ViewHolder holder, final FeedsBean bean, final int position) {
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                mItemClickListener.onTopicItemClick(position);
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        holder.userAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                mItemClickListener.onUserAvatarClick(position, bean.getUser_id(), bean.getUser_role_type());
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        holder.userName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                mItemClickListener.onUserAvatarClick(position, bean.getUser_id(), bean.getUser_role_type());
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        holder.serverName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                mItemClickListener.onUserAvatarClick(position, bean.getUser_id(), bean.getUser_role_type());
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        holder.upLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // bean.isUp() is read when the tap happens, so it reflects any change made to the
                // bean since the row was bound.
                mItemClickListener.onTopicUpClick(holder.topicUp, position, bean.isUp());
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }

    /**
     * Sets every view's visibility explicitly in both branches, since a recycled row still holds
     * the state of the post it showed before.
     */
    private void bindDataToView(ViewHolder holder, final FeedsBean bean, int position) {
        if (showHeader && position == 0) {
            holder.headerTopicLayout.setVisibility(View.VISIBLE);
        } else {
            holder.headerTopicLayout.setVisibility(View.GONE);
        }

        if (bean.isSticky()) {
            holder.topIcon.setVisibility(View.VISIBLE);
        } else {
            holder.topIcon.setVisibility(View.GONE);
        }
        // The avatar target carries the URL along with the view, which lets the loader tell one
        // request for this view from another.
        ImageLoader.getInstance().displayImage(mContext, bean.getAvatar_url(),
                new ImageViewTarget(holder.userAvatar, bean.getAvatar_url()), AppConfig.AVATAR_OPTIONS_ALT, null);
        IconLoader.getInstance().loadIcon(mContext, bean.getUserLogoFrameId(), holder.avatarFrame);
        holder.userName.setText(bean.getUser_name());
        holder.time.setText(TimeUtils.formatTime(bean.getPublish_time()));
        if (TextUtils.isEmpty(bean.getSource())) {
            holder.serverName.setText("");
        } else {
            // Prefixes the source with the label 来自; an empty source blanks the view so a recycled
            // row shows no old text.
            holder.serverName.setText("来自 " + bean.getSource());
        }
        // Resets the scroll offset that link movement methods can leave on a recycled text view.
        holder.topicContent.scrollTo(0, 0);
        holder.topicAbstract.scrollTo(0, 0);
        if (TextUtils.isEmpty(bean.getGender())) {
            holder.gender.setVisibility(View.GONE);
        } else {
            // A gender icon appears only when the role type is null or "0": "2" shows the female
            // icon, "1" the male icon, and any other value hides it.
            if (bean.getUser_role_type() == null || bean.getUser_role_type().equals("0")) {
                if (bean.getGender().equals("2")) {
                    holder.gender.setImageResource(R.drawable.female_selected);
                    holder.gender.setVisibility(View.VISIBLE);
                } else if (bean.getGender().equals("1")) {
                    holder.gender.setImageResource(R.drawable.male_selected);
                    holder.gender.setVisibility(View.VISIBLE);
                } else {
                    holder.gender.setVisibility(View.GONE);
                }
            } else {
                holder.gender.setVisibility(View.GONE);
            }
        }

        // Normalises the bean itself: null becomes "" and "&nbsp;" becomes a space, so repeated
        // binds see the same text.
        bean.setContent(bean.getContent() != null ? bean.getContent().replaceAll("&nbsp;", " ") : "");
        // Empty content hides both text views; otherwise is_content decides which one is shown.
        if (TextUtils.isEmpty(bean.getContent())) {
            holder.topicContent.setVisibility(View.GONE);
            holder.topicAbstract.setVisibility(View.GONE);
        } else {
            // With is_content 0 the visible text is topicAbstract, filled by FaceImgUtil;
            // topicContent still receives the parsed HTML but stays hidden. Any other value shows
            // topicContent, limited to four lines with an end ellipsis.
            if (bean.getIs_content() == 0) {
                holder.topicContent.setVisibility(View.GONE);
                holder.topicAbstract.setVisibility(View.VISIBLE);
                holder.topicContent.setText(Html.fromHtml(bean.getContent()), TextView.BufferType.SPANNABLE);
                holder.topicContent.setMovementMethod(LinkMovementMethod.getInstance());
                new FaceImgUtil(mContext, holder.topicAbstract, bean.getContent(),
                        bean.getDynamic_topic_relations()).loadText();
            } else {
                holder.topicContent.setVisibility(View.VISIBLE);
                holder.topicAbstract.setVisibility(View.GONE);
                holder.topicContent.setMaxLines(4);
                holder.topicContent.setEllipsize(TextUtils.TruncateAt.END);
                holder.topicContent.setMovementMethod(LongClickLinkMovementMethod.getInstance());
                new FaceImgUtil(mContext, holder.topicContent, bean.getContent(),
                        bean.getDynamic_topic_relations()).loadText();
            }
        }

        // Cleared on every bind; only the single-image path turns it back on, for a GIF.
        holder.singleGifIcon.setVisibility(View.GONE);

        // Hidden by default and shown again only by setVideo, so a post with videos shows the
        // video cover in place of its images.
        holder.videoRootLayout.setVisibility(View.GONE);
        if (bean.getVideos() != null && bean.getVideos().size() > 0) {
            setVideo(holder, bean, position);
        } else {
            bindImagesData(holder, bean);
        }
        // The icon is changed with setCompoundDrawables, which relies on the bounds set in the
        // constructor.
        if (bean.isUp()) {
            holder.topicUp.setCompoundDrawables(mSupported, null, null, null);
        } else {
            holder.topicUp.setCompoundDrawables(mUnSupported, null, null, null);
        }
        holder.topicUp.setText(bean.getGood_count());
        holder.topicComment.setText(bean.getComment_count());
    }

    /**
     * Builds one UrlsBean per image, with full URL, small URL and GIF flag, so every thumbnail
     * opens the pager on the full set at its own index. One image uses the sized single view, four
     * use a two-by-two arrangement, and any other count fills grid cells in order.
     */
    private void bindImagesData(ViewHolder holder, FeedsBean bean) {
        if (bean.getImages().isEmpty()) {
            holder.imagesLayout.setVisibility(View.GONE);
        } else {
            holder.imagesLayout.setVisibility(View.VISIBLE);
            final ArrayList<UrlsBean> urlList = new ArrayList<UrlsBean>();
            for (FeedsBean.FeedsImageBean image : bean.getImages()) {
                UrlsBean url = new UrlsBean();
                url.setUrl(image.getUrl());
                url.setUrlSmall(image.getSmall_url());
                url.setIsGif(image.is_gif);
                urlList.add(url);
            }
            int size = bean.getImages().size();
            // One image: the grid is hidden, imageSingle is sized from the image's dimensions, and
            // the GIF badge is shown when is_gif is 1.
            if (size == 1) {
                holder.imageSingle.setVisibility(View.VISIBLE);
                holder.imagesGrid.setVisibility(View.GONE);
                this.setSingleImage(holder.imageSingle, bean.getImages().get(0));
                if (bean.getImages().get(0).is_gif == 1) {
                    holder.singleGifIcon.setVisibility(View.VISIBLE);
                }
                this.openImages(holder.imageSingle, 0, urlList);
            } else {
                holder.imageSingle.setVisibility(View.GONE);
                holder.imagesGrid.setVisibility(View.VISIBLE);
                // Four images map to cells as 0→0, 1→1, 3→2, 4→3; cell 2 and the cells after 4
                // stay hidden.
                if (size == 4) {
                    // 四张图时跳过第三格，按两行两列显示
                    for (int j = 0; j < holder.imagesGrid.getChildCount(); j++) {
                        RelativeLayout frame = (RelativeLayout) holder.imagesGrid
                                .getChildAt(j);
                        ImageView image = (ImageView) frame.getChildAt(0);
                        // Every cell is sized on every bind, whether or not it is used.
                        image.getLayoutParams().width = mCellSize;
                        image.getLayoutParams().height = mCellSize;
                        frame.getLayoutParams().width = mCellSize;
                        frame.getLayoutParams().height = mCellSize;
                        // Each frame and its GIF badge are hidden first, and only the cells that
                        // get an image are shown again, so cells used by a recycled row's earlier
                        // post do not stay on screen.
                        frame.setVisibility(View.GONE);
                        frame.getChildAt(1).setVisibility(View.GONE);
                        if (j == 2) {
                            image.setVisibility(View.GONE);
                        } else if (j < 2) {
                            image.setVisibility(View.VISIBLE);
                            frame.setVisibility(View.VISIBLE);
                            if (bean.getImages().get(j).is_gif == 1) {
                                frame.getChildAt(1).setVisibility(View.VISIBLE);
                            }
                            // Clears the old bitmap so a recycled cell shows nothing until the new
                            // thumbnail arrives.
                            image.setImageBitmap(null);
                            ImageLoader.getInstance().displayImage(mContext, bean
                                            .getImages().get(j).getSmall_url(),
                                    image, basicOptions,
                                    defaultDisplayListener());
                            openImages(image, j, urlList);
                        } else if (j > 2 && j <= size) {
                            image.setVisibility(View.VISIBLE);
                            frame.setVisibility(View.VISIBLE);
                            if (bean.getImages().get(j - 1).is_gif == 1) {
                                frame.getChildAt(1).setVisibility(View.VISIBLE);
                            }
                            image.setImageBitmap(null);
                            ImageLoader.getInstance().displayImage(mContext, bean
                                            .getImages().get(j - 1).getSmall_url(),
                                    image, basicOptions,
                                    defaultDisplayListener());
                            openImages(image, j - 1, urlList);
                        } else {
                            image.setVisibility(View.GONE);
                        }
                    }
                } else {
                    // Cell j shows image j while j < size; e.g. five images fill cells 0 to 4 and
                    // hide the rest. Only as many images as the grid has cells are shown.
                    for (int j = 0; j < holder.imagesGrid.getChildCount(); j++) {
                        RelativeLayout frame = (RelativeLayout) holder.imagesGrid
                                .getChildAt(j);
                        ImageView image = (ImageView) frame.getChildAt(0);
                        image.getLayoutParams().width = mCellSize;
                        image.getLayoutParams().height = mCellSize;
                        frame.getLayoutParams().width = mCellSize;
                        frame.getLayoutParams().height = mCellSize;
                        frame.getChildAt(1).setVisibility(View.GONE);
                        frame.setVisibility(View.GONE);
                        if (j < size) {
                            image.setVisibility(View.VISIBLE);
                            frame.setVisibility(View.VISIBLE);
                            if (bean.getImages().get(j).is_gif == 1) {
                                frame.getChildAt(1).setVisibility(View.VISIBLE);
                            }
                            image.setImageBitmap(null);
                            ImageLoader.getInstance().displayImage(mContext, bean
                                            .getImages().get(j).getSmall_url(),
                                    image, basicOptions,
                                    defaultDisplayListener());
                            openImages(image, j, urlList);
                        } else {
                            image.setVisibility(View.GONE);
                        }
                    }
                }

            }
        }
    }

    /**
     * Sizes the view from the image's reported width and height in steps of mCellSize. With a cell
     * of 321: a square gives 642×642. Ratio 3.0 gives 802×321, 2.2 gives 706×321 and 1.5 gives
     * 642×428. Ratio 0.3 gives 321×802, 0.45 gives 321×713 and 0.75 gives 481×642. The sizes meet
     * at each limit: at ratio 2 both wide branches give 642×321, and at ratio 0.5 both long
     * branches give 321×642.
     */
    private void setSingleImage(ImageView imageSingle, FeedsBean.FeedsImageBean feedsImage) {
        int width = 0;
        int height = 0;
        int realWidth = Integer.parseInt(feedsImage.getWidth());
        int realHeight = Integer.parseInt(feedsImage.getHeight());
        float ratio = (float) realWidth / realHeight;
        if (realWidth == realHeight) {
            width = height = 2 * mCellSize;
        } else if (realWidth > realHeight) {
            if (ratio > RATIO_SUPER_WIDE) {
                height = mCellSize;
                width = (int) (height * RATIO_SUPER_WIDE);
            } else if (ratio > RATIO_WIDE) {
                height = mCellSize;
                width = (int) (height * ratio);
            } else {
                width = 2 * mCellSize;
                height = (int) (width / ratio);
            }
        } else if (realWidth < realHeight) {
            if (ratio < RATIO_SUPER_LONG) {
                width = mCellSize;
                height = (int) (width / RATIO_SUPER_LONG);
            } else if (ratio < RATIO_LONG) {
                width = mCellSize;
                height = (int) (width / ratio);
            } else {
                height = 2 * mCellSize;
                width = (int) (height * ratio);
            }
        }
        // The cast requires imageSingle's layout params to be RelativeLayout params, so its parent
        // must be a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams) imageSingle.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        imageSingle.setLayoutParams(layoutParams);
        imageSingle.setImageBitmap(null);
        // These options are built on each call so the request carries the computed size, with
        // memory and disk caching turned on.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true).width(width).height(height).build();
        ImageLoader.getInstance()
                .displayImage(mContext, feedsImage.getSmall_url(),
                        imageSingle, options, defaultDisplayListener());
    }

    /**
     * Attaches a tap handler that opens ImagePagerActivity on the full URL list at the given
     * index, passing the view's on-screen position and current size.
     */
    private void openImages(final ImageView imageView, final int index,
                            final ArrayList<UrlsBean> urls) {

        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // The status tag is set elsewhere; when it is missing, unboxing the null tag
                // throws, the catch swallows it, and the status stays 0.
                int downloadStatus = 0;
                try {
                    downloadStatus = (Integer) imageView.getTag(R.id.tag_image_status);
                } catch (Exception e) {
                }
                if (downloadStatus == 0) {
                    // 图片状态为 0 时不响应点击
                    NBSEventTraceEngine.onClickEventExit();
                    // The exit call just before this early return keeps each enter/exit trace call
                    // paired.
                    return;
                }
                int[] location = new int[2];
                imageView.getLocationOnScreen(location);
                int[] imageSize = new int[2];
                imageSize[0] = imageView.getWidth();
                imageSize[1] = imageView.getHeight();
                ImagePagerActivity.openImagePagerActivity(mContext, urls, index,
                        location, imageSize);
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }

    /**
     * Shows only the first video's cover, and hides the image block so both cannot show at once.
     */
    private void setVideo(final ViewHolder holder, final FeedsBean bean, final int position) {
        holder.videoRootLayout.setVisibility(View.VISIBLE);
        holder.imagesLayout.setVisibility(View.GONE);
        ImageLoader.getInstance().displayImage(mContext,
                bean.getVideos().get(0).getCover_url(),
                holder.videoCover, ImageOptions.basicOptions,
                ImageOptions.videoDisplayListener());

        holder.videoRootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // Without a PlayVideoListener a tap on the video does nothing.
                if (iPlayVideo != null) {
                    iPlayVideo.onPlayVideo(bean, position, holder.videoLayout);
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }

    /**
     * Holds the child views looked up when a row is inflated; getView stores it as the row's tag.
     */
    protected static class ViewHolder {
        View root;
        LinearLayout item;
        RelativeLayout headerTopicLayout;
        View divider;
        ImageView topIcon;
        CircleImageView userAvatar;
        ImageView avatarFrame;
        ImageView gender;
        TextView userName;
        TextView time;
        TextView serverName;
        TextView topicContent;
        FrameLayout imagesLayout;
        GridLayout imagesGrid;
        ImageView imageSingle;
        TextView topicUp;
        RelativeLayout upLayout;
        RelativeLayout commentLayout;
        TextView topicComment;
        RelativeLayout videoRootLayout;
        ImageView videoCover;
        ImageView videoPlayIcon;
        TextView topicAbstract;
        LinearLayout videoLayout;
        ImageView singleGifIcon;
    }

    /**
     * Optional; it can be assigned directly or through setPlayVideo and is read when the video is
     * tapped, so it can be set after rows are bound.
     */
    public PlayVideoListener iPlayVideo;

    public void setPlayVideo(PlayVideoListener iPlayVideo) {
        this.iPlayVideo = iPlayVideo;
    }
}
