/*
 * Fills a RecyclerView with FeedsBean posts, or with one empty-state row when the list is null or
 * empty. onCreateViewHolder and onBindViewHolder hand off to createFeedsViewHolder and
 * bindFeedsViewHolder, and both choose by view type. A post row is filled in three steps:
 * bindItemDetails sets the author, time, source, text, like icon and counts; bindVideo or
 * bindImages then sets the media; bindActions last attaches the row and like click handlers.
 * Thumbnail and single-image sizes all derive from imageSize, which is computed once in the
 * constructor from the screen width. Row and like clicks go to topicListener, video cover clicks
 * go to videoClickListener, and image clicks open ImagePagerActivity directly.
 */
package com.evvenix.module.sns.homepage.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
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
import com.evvenix.support.component.util.DensityUtils;
import com.evvenix.support.component.util.TimeUtils;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageViewTarget;

import java.util.ArrayList;

public class FeedsAdapter extends RecyclerView.Adapter {

    private Context context;

    private ArrayList<FeedsBean> feeds;
    /**
     * Side length in pixels of one grid thumbnail. bindSingleImage sizes a lone image as one or
     * two of these units. The value 100 stays in place if calculateImageSize throws.
     */
    private int imageSize = 100;

    /**
     * bindActions calls this without a null check, so it must be set before any row or like button
     * is clicked.
     */
    public TopicListener topicListener;
    /**
     * Optional: video cover clicks are dropped while this is null.
     */
    public VideoClickListener videoClickListener;

    public FeedsAdapter(Context context, ArrayList<FeedsBean> feeds) {
        this.context = context;
        // The list is kept by reference, not copied, so the caller's later changes show up on the
        // next bind.
        this.feeds = feeds;
        calculateImageSize();
        // setCompoundDrawables draws with each drawable's existing bounds, so both icons get
        // intrinsic-size bounds once here; bindItemDetails then only swaps which one is shown.
        upDrawable = ContextCompat.getDrawable(context, R.drawable.global_up_p);
        upDrawable.setBounds(0, 0, upDrawable.getIntrinsicWidth(), upDrawable.getIntrinsicHeight());
        downDrawable = ContextCompat.getDrawable(context, R.drawable.global_up_d);
        downDrawable.setBounds(0, 0, downDrawable.getIntrinsicWidth(), downDrawable.getIntrinsicHeight());
    }

    public void setTopicListener(TopicListener topicListener) {
        this.topicListener = topicListener;
    }

    /**
     * Both icons are shared by all rows and are set up in the constructor.
     */
    private Drawable upDrawable;
    private Drawable downDrawable;

    private void calculateImageSize() {
        try {
            // Three thumbnails fit across the screen width minus 12dp padding on each side, and
            // each loses a 5dp gap. Example: a 1080px screen where 12dp is 36px and 5dp is 15px
            // gives width 1008 and imageSize 1008 / 3 - 15 = 321.
            int padding = DensityUtils.dip2px(context, 12);
            int interval = DensityUtils.dip2px(context, 5);
            // The cast throws when the context is not an Activity; the catch then leaves imageSize
            // at 100.
            int width = DensityUtils.getScreenWidth((Activity) context) - 2 * padding;
            imageSize = width / 3 - interval;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public FeedsBaseViewHolder createFeedsViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than TopicViewHolder.TYPE gets the empty-state layout;
        // getItemViewType returns only that type or the empty type.
        if (FeedsAdapter.TopicViewHolder.TYPE == viewType) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.topic_listview_item, parent, false);
            return new FeedsAdapter.TopicViewHolder(itemView);
        }
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.global_empty_view, parent, false);
        return new FeedsAdapter.FeedsEmptyViewHolder(itemView);
    }

    public void bindFeedsViewHolder(FeedsBaseViewHolder holder, final int position) {
        try {
            // The casts below are only valid because getItemViewType and createFeedsViewHolder
            // agree on each type.
            int type = getItemViewType(position);
            if (FeedsAdapter.TopicViewHolder.TYPE == type) {
                final FeedsBean feedsBean = feeds.get(position);

                bindItemDetails((FeedsAdapter.TopicViewHolder) holder, feedsBean, position);

                bindActions((FeedsAdapter.TopicViewHolder) holder, feedsBean, position);

            } else {
                ((FeedsAdapter.FeedsEmptyViewHolder) holder).emptyView.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            // Any exception during binding is only logged. The row keeps whatever was set before
            // the failure, which can include views left over from a recycled item.
            e.printStackTrace();
        }

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createFeedsViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindFeedsViewHolder((FeedsBaseViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        // A null or empty list still reports one row, so the empty-state holder appears. For
        // example, 0 feeds gives a count of 1, and 5 feeds gives 5.
        return feeds == null || feeds.size() == 0 ? 1 : feeds.size();
    }

    /**
     * Return the view type of the item at <code>position</code> for the purposes
     * of view recycling.
     *
     * @param position position to query
     * @return integer value identifying the type of the view needed to represent the item at
     * <code>position</code>.
     */
    @Override
    public int getItemViewType(int position) {
        // The type depends only on whether the list is empty, never on position, so every row
        // shares TopicViewHolder.TYPE when there is data.
        return feeds == null || feeds.size() == 0 ? FeedsAdapter.FeedsEmptyViewHolder.TYPE : FeedsAdapter.TopicViewHolder.TYPE;
    }

    private void bindVideo(final FeedsAdapter.TopicViewHolder holder, final FeedsBean bean, final int position) {
        // Only the first video's cover is shown. images_layout is hidden, so a post never shows
        // video and images together.
        holder.dy_Item_Vdeos_Rlayout.setVisibility(View.VISIBLE);
        holder.images_layout.setVisibility(View.GONE);
        ImageLoader.getInstance().displayImage(context, bean.getVideos().get(0).getCover_url(), holder.dy_Item_Vdeos_Img, ImageOptions.basicOptions, ImageOptions.videoDisplayListener());
        holder.dy_Item_Vdeos_Img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTraceEngine.onClickEventEnter(view, this);
                if (videoClickListener != null) {
                    // The listener receives this row's videoLayout and the position captured when
                    // the row was bound.
                    videoClickListener.onVideoClick(bean, holder.videoLayout, position);
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }

    private void bindActions(final FeedsAdapter.TopicViewHolder holder, final FeedsBean feedsBean, final int position) {
        //item click
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTraceEngine.onClickEventEnter(view, this);
                // The position is the one captured at bind time. topicListener must be non-null.
                topicListener.onTopicItemClick(position);
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        //up click
        holder.up_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // The last argument is true for any is_up other than "0" (case-insensitive),
                // including null. The icon in bindItemDetails shows as liked only for "1".
                topicListener.onTopicUpClick(holder.up_layout, feedsBean, position, !"0".equalsIgnoreCase(feedsBean.getIs_up()));
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }

    private void bindItemDetails(final FeedsAdapter.TopicViewHolder holder, final FeedsBean feedsBean, int position) {
        // The gender and top icons are hidden for every row.
        holder.gender.setVisibility(View.GONE);
        holder.topIcon.setVisibility(View.GONE);
        // With a URL, an ImageViewTarget keyed by that URL is loaded. Without one, an empty URI is
        // passed and AVATAR_OPTIONS_ALT decides what the avatar shows.
        if (!TextUtils.isEmpty(feedsBean.getAvatar_url())) {
            ImageLoader.getInstance().displayImage(context, feedsBean.getAvatar_url(), new ImageViewTarget(holder.user_avatar, feedsBean.getAvatar_url()), AppConfig.AVATAR_OPTIONS_ALT, null);
        } else {
            ImageLoader.getInstance().displayImage(context, "", holder.user_avatar, AppConfig.AVATAR_OPTIONS_ALT);
        }
        holder.user_name.setText(feedsBean.getUser_name());
        holder.time.setText(TimeUtils.formatTime(feedsBean.getPublish_time()));
        if (!TextUtils.isEmpty(feedsBean.getSource())) {
            // The source label is cleared when there is no source, so a recycled row does not keep
            // the previous post's label.
            holder.server_name.setText("来自 " + feedsBean.getSource());
        } else {
            holder.server_name.setText("");
        }
        // The &nbsp;-to-space replacement is written back into the bean, so later binds of the
        // same item see the cleaned text. getContent must not be null here.
        feedsBean.setContent(feedsBean.getContent().replaceAll("&nbsp;", " "));
        if (TextUtils.isEmpty(feedsBean.getContent())) {
            holder.topic_content.setVisibility(View.GONE);
            holder.topic_abstract.setVisibility(View.GONE);
        } else {
            // When is_content is 0, the FaceImgUtil-built abstract is shown. topic_content still
            // receives the HTML text and a LinkMovementMethod while staying hidden, and it keeps
            // that movement method on recycle until the other branch replaces it.
            if (feedsBean.getIs_content() == 0) {
                holder.topic_content.setVisibility(View.GONE);
                holder.topic_abstract.setVisibility(View.VISIBLE);
                holder.topic_content.setText(Html.fromHtml(feedsBean.getContent()), TextView.BufferType.SPANNABLE);
                holder.topic_content.setMovementMethod(LinkMovementMethod.getInstance());
                new FaceImgUtil(context, holder.topic_abstract, (feedsBean).getContent(), (feedsBean).getDynamic_topic_relations()).loadText();
            } else {
                holder.topic_content.setVisibility(View.VISIBLE);
                holder.topic_abstract.setVisibility(View.GONE);
                // Otherwise the full text shows in topic_content, limited to four lines and ending
                // in an ellipsis.
                holder.topic_content.setMovementMethod(LongClickLinkMovementMethod.getInstance());
                holder.topic_content.setMaxLines(4);
                holder.topic_content.setEllipsize(TextUtils.TruncateAt.END);
                new FaceImgUtil(context, holder.topic_content, (feedsBean).getContent(),
                        (feedsBean).getDynamic_topic_relations()).loadText();
            }
        }

        // These are reset first because holders are recycled. bindVideo shows the video block
        // again, and bindImages shows the GIF badge only for a single GIF image.
        holder.image_single_gif.setVisibility(View.GONE);
        holder.dy_Item_Vdeos_Rlayout.setVisibility(View.GONE);
        // A non-empty video list takes priority over images.
        if (feedsBean.getVideos() != null && feedsBean.getVideos().size() > 0) {
            bindVideo(holder, feedsBean, position);
        } else {
            bindImages(holder, feedsBean);
        }

        //up count
        if ("1".equalsIgnoreCase(feedsBean.getIs_up())) {
            // The liked icon appears only when is_up is "1"; every other value, including null,
            // gets the other icon.
            holder.topic_up.setCompoundDrawables(upDrawable, null, null, null);
        } else {
            holder.topic_up.setCompoundDrawables(downDrawable, null, null, null);
        }
        // Concatenating with "" forces the CharSequence overload of setText, whatever type the
        // count has.
        holder.topic_up.setText("" + feedsBean.getGood_count());
        holder.topic_comment.setText(feedsBean.getComment_count());
    }

    private void bindImages(FeedsAdapter.TopicViewHolder holder, FeedsBean feedsBean) {
        //if no images,hide view
        if (feedsBean.getImages().isEmpty()) {
            // getImages must be non-null. An empty list hides the whole image block.
            holder.images_layout.setVisibility(View.GONE);
        } else {
            holder.images_layout.setVisibility(View.VISIBLE);
            // imageUrls mirrors getImages in order, with GIF flags. It is shared by every
            // thumbnail's click listener, and each listener passes its own index into it to the
            // pager.
            ArrayList<UrlsBean> imageUrls = new ArrayList<>();

            for (FeedsBean.FeedsImageBean imageBean : feedsBean.getImages()) {
                UrlsBean urlsBean = new UrlsBean();
                urlsBean.setUrl(imageBean.getUrl());
                urlsBean.setIsGif(imageBean.is_gif);
                imageUrls.add(urlsBean);
            }

            int size = feedsBean.getImages().size();
            if (1 == size) {

                holder.image_single.setVisibility(View.VISIBLE);
                holder.images_grid.setVisibility(View.GONE);
                // A lone image is sized by aspect ratio rather than placed in the grid, and it
                // opens the pager at index 0.
                bindSingleImage(holder.image_single, feedsBean.getImages().get(0));
                // The GIF badge sits over the single image. It was hidden at the start of
                // bindItemDetails.
                if (feedsBean.getImages().get(0).is_gif == 1) {
                    holder.image_single_gif.setVisibility(View.VISIBLE);

                }
                setImageClickListener(holder.image_single, 0, imageUrls);

            } else {
                holder.image_single.setVisibility(View.GONE);
                holder.images_grid.setVisibility(View.VISIBLE);
                if (size == 4) {
                    // four images are laid out 2 + 2, leaving the third cell empty
                    for (int index = 0; index < holder.images_grid.getChildCount(); index++) {
                        // Every cell is first sized to imageSize and hidden, then re-shown by
                        // index. With 4 images, cells 0 and 1 show images 0 and 1 and cell 2 stays
                        // hidden. Cells 3 and 4 show images 2 and 3 through index - 1, and any
                        // cell after 4 stays hidden.
                        RelativeLayout layout = (RelativeLayout) holder.images_grid.getChildAt(index);
                        ImageView view = (ImageView) layout.getChildAt(0);
                        view.getLayoutParams().width = imageSize;
                        view.getLayoutParams().height = imageSize;
                        layout.getLayoutParams().width = imageSize;
                        layout.getLayoutParams().height = imageSize;
                        layout.setVisibility(View.GONE);
                        layout.getChildAt(1).setVisibility(View.GONE);
                        if (index == 2) {
                            view.setVisibility(View.GONE);
                        } else if (index < 2) {
                            view.setVisibility(View.VISIBLE);
                            layout.setVisibility(View.VISIBLE);
                            if (feedsBean.getImages().get(index).is_gif == 1) {
                                layout.getChildAt(1).setVisibility(View.VISIBLE);
                            }
                            view.setImageBitmap(null);
                            ImageLoader.getInstance().displayImage(context, feedsBean.getImages().get(index).getSmall_url(), view, ImageOptions.gameErrorOptions, ImageOptions.defaultDisplayListener());
                            setImageClickListener(view, index, imageUrls);
                        } else if (index > 2 && index <= size) {
                            layout.setVisibility(View.VISIBLE);
                            view.setVisibility(View.VISIBLE);
                            if (feedsBean.getImages().get(index - 1).is_gif == 1) {
                                layout.getChildAt(1).setVisibility(View.VISIBLE);
                            }
                            view.setImageBitmap(null);
                            ImageLoader.getInstance().displayImage(context, feedsBean.getImages().get(index - 1).getSmall_url(), view, ImageOptions.gameErrorOptions, ImageOptions.defaultDisplayListener());
                            setImageClickListener(view, index - 1, imageUrls);
                        } else {
                            view.setVisibility(View.GONE);
                        }
                    }
                } else {
                    // For any other count of 2 or more, cell i shows image i while i < size. For
                    // example, 3 images fill cells 0 to 2 and hide the rest. Images beyond the
                    // grid's child count get no cell but remain in imageUrls for the pager.
                    for (int index = 0; index < holder.images_grid.getChildCount(); index++) {
                        RelativeLayout layout = (RelativeLayout) holder.images_grid.getChildAt(index);
                        ImageView view = (ImageView) layout.getChildAt(0);
                        view.getLayoutParams().width = imageSize;
                        view.getLayoutParams().height = imageSize;
                        layout.getLayoutParams().width = imageSize;
                        layout.getLayoutParams().height = imageSize;
                        layout.getChildAt(1).setVisibility(View.GONE);
                        layout.setVisibility(View.GONE);
                        if (index < size) {
                            view.setVisibility(View.VISIBLE);
                            layout.setVisibility(View.VISIBLE);
                            if (feedsBean.getImages().get(index).is_gif == 1) {
                                layout.getChildAt(1).setVisibility(View.VISIBLE);
                            }
                            // The old bitmap is cleared before loading, so a recycled cell does
                            // not show the previous row's image while the new one loads.
                            view.setImageBitmap(null);
                            ImageLoader.getInstance().displayImage(context, feedsBean.getImages().get(index).getSmall_url(), view, ImageOptions.gameErrorOptions, ImageOptions.defaultDisplayListener());
                            setImageClickListener(view, index, imageUrls);
                        } else {
                            view.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
    }

    /**
     * These are width/height ratio bounds for a single image. Wide images above 2 get one unit of
     * height, with the ratio capped at 2.5. Tall images below 0.5 get one unit of width, with the
     * ratio capped at 0.4.
     */
    public static final float WIDE_RATIO = 2f;
    public static final float MAX_WIDE_RATIO = 2.5f;

    public static final float TALL_RATIO = 0.5f;
    public static final float MIN_TALL_RATIO = 0.4f;

    private void bindSingleImage(ImageView view, FeedsBean.FeedsImageBean image) {
        int SW;
        int SH;

        int width = Integer.valueOf(image.getWidth());
        int height = Integer.valueOf(image.getHeight());
        // Float division is used. A zero height with a nonzero width gives an infinite ratio,
        // which lands in the widest clamp.
        float WHRatio = (float) width / height;
        // Examples use imageSize 300. A square image becomes 600x600.
        if (width == height) {
            //正方形
            SW = SH = imageSize * 2;
        } else if (width > height) {
            //宽图
            if (WHRatio > MAX_WIDE_RATIO) {
                // Ratio 1000/300 ≈ 3.33 exceeds 2.5, so the result is SH 300 and SW 750.
                SH = imageSize;
                SW = (int) (SH * MAX_WIDE_RATIO);
            } else if (WHRatio > WIDE_RATIO) {
                // Ratio 2.2 gives SH 300 and SW 660.
                SH = imageSize;
                SW = (int) (SH * WHRatio);
            } else {
                // Ratio 1.5 fills two units of width: SW 600 and SH 400.
                SW = imageSize * 2;
                SH = (int) (SW / WHRatio);
            }
        } else if (width < height) {
            //长图
            if (WHRatio < MIN_TALL_RATIO) {
                // Ratio 0.3 is clamped at 0.4: SW 300 and SH 750.
                SW = imageSize;
                SH = (int) (SW / MIN_TALL_RATIO);
            } else if (WHRatio < TALL_RATIO) {
                // Ratio 0.45 gives SW 300 and SH 666.
                SW = imageSize;
                SH = (int) (SW / WHRatio);
            } else {
                // Ratio 0.8 fills two units of height: SH 600 and SW 480.
                SH = imageSize * 2;
                SW = (int) (SH * WHRatio);
            }
        } else {
            SW = 0;
            SH = 0;
        }


        // The view's layout params must be RelativeLayout.LayoutParams, or this cast throws and
        // the catch in bindFeedsViewHolder logs it.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        params.width = SW;
        params.height = SH;
        view.setLayoutParams(params);

        view.setImageBitmap(null);

        // Options are built fresh on each call so that they carry this image's computed width and
        // height, along with memory and disk caching.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .width(SW)
                .height(SH)
                .build();
        ImageLoader.getInstance().displayImage(context, image.getSmall_url(), view, options, ImageOptions.defaultDisplayListener());
    }

    private void setImageClickListener(final ImageView imageView, final int position, final ArrayList<UrlsBean> imageUrls) {
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // An unset tag makes the unboxing throw; the exception is swallowed and tag stays
                // 0. A tag of 0 means the click is ignored.
                int tag = 0;
                try {
                    tag = (Integer) imageView.getTag(R.id.tag_image_status);
                } catch (Exception e) {
                    // no load status set on the image yet
                }
                if (tag == 0) {
                    // onClickEventExit is called before the early return, so every enter call has
                    // a matching exit.
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }
                // The thumbnail's screen position and size go to the pager, together with the full
                // URL list and this image's index.
                int[] location = new int[2];
                imageView.getLocationOnScreen(location);
                int[] size = new int[2];
                size[0] = imageView.getWidth();
                size[1] = imageView.getHeight();
                ImagePagerActivity.openImagePagerActivity(context, imageUrls, position, location, size);
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }

    public void setVideoClickListener(VideoClickListener videoClickListener) {
        this.videoClickListener = videoClickListener;
    }

    public interface VideoClickListener {
        void onVideoClick(FeedsBean bean, LinearLayout videoLayout, int index);
    }

    public static class TopicViewHolder extends FeedsAdapter.FeedsBaseViewHolder {
        /**
         * This type differs from FeedsEmptyViewHolder.TYPE (0); getItemViewType returns one of the
         * two.
         */
        public static final int TYPE = 1;
        View root;
        LinearLayout item;
        ImageView topIcon;
        CircleImageView user_avatar;
        ImageView avatar_frame;
        ImageView gender;
        TextView user_name;
        TextView time;
        TextView server_name;
        TextView topic_content;
        FrameLayout images_layout;
        GridLayout images_grid;
        ImageView image_single;
        RelativeLayout up_layout;
        TextView topic_up;
        RelativeLayout comment_layout;
        TextView topic_comment;

        RelativeLayout dy_Item_Vdeos_Rlayout;
        ImageView dy_Item_Vdeos_Img;
        ImageView dy_Item_Vdeos_ImgStart;

        TextView topic_abstract;
        View image_single_gif;
        LinearLayout videoLayout;


        public TopicViewHolder(View convertView) {
            super(convertView);
            root = convertView.findViewById(R.id.root);
            item = (LinearLayout) convertView.findViewById(R.id.item);
            topIcon = (ImageView) convertView.findViewById(R.id.top_icon);
            user_avatar = (CircleImageView) convertView.findViewById(R.id.user_avatar);
            avatar_frame = (ImageView) convertView.findViewById(R.id.avatar_frame);
            gender = (ImageView) convertView.findViewById(R.id.gender);
            user_name = (TextView) convertView.findViewById(R.id.user_name);
            time = (TextView) convertView.findViewById(R.id.time);
            server_name = (TextView) convertView.findViewById(R.id.server_name);
            topic_content = (TextView) convertView.findViewById(R.id.topic_content);
            // This is the default movement method. bindItemDetails may replace it on each bind.
            topic_content.setMovementMethod(LongClickLinkMovementMethod.getInstance());
            images_layout = (FrameLayout) convertView.findViewById(R.id.images_layout);
            images_grid = (GridLayout) convertView.findViewById(R.id.images_grid);
            // bindImages assumes three columns when it fills cells by index.
            images_grid.setColumnCount(3);
            image_single = (ImageView) convertView.findViewById(R.id.image_single);
            up_layout = (RelativeLayout) convertView.findViewById(R.id.up_layout);
            topic_up = (TextView) convertView.findViewById(R.id.topic_up);
            comment_layout = (RelativeLayout) convertView.findViewById(R.id.comment_layout);
            topic_comment = (TextView) convertView.findViewById(R.id.topic_comment);

            dy_Item_Vdeos_Rlayout = (RelativeLayout) convertView.findViewById(R.id.dy_Item_Vdeos_Rlayout);
            dy_Item_Vdeos_Img = (ImageView) convertView.findViewById(R.id.dy_Item_Vdeos_Img);
            dy_Item_Vdeos_ImgStart = (ImageView) convertView.findViewById(R.id.dy_Item_Vdeos_ImgStart);

            topic_abstract = (TextView) convertView.findViewById(R.id.topic_abstract);
            topic_abstract.setMovementMethod(LongClickLinkMovementMethod.getInstance());
            image_single_gif = convertView.findViewById(R.id.image_single_gif);
            videoLayout = (LinearLayout) convertView.findViewById(R.id.videoLayout);
        }
    }

    public static class FeedsEmptyViewHolder extends FeedsAdapter.FeedsBaseViewHolder {
        public static final int TYPE = 0;
        RelativeLayout emptyView;

        public FeedsEmptyViewHolder(View convertView) {
            super(convertView);
            emptyView = (RelativeLayout) convertView.findViewById(R.id.global_empty_view);
        }

    }

    public static class FeedsBaseViewHolder extends RecyclerView.ViewHolder {

        public FeedsBaseViewHolder(View convertView) {
            super(convertView);
        }
    }
}
