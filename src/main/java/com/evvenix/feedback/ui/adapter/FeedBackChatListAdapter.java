/*
 * Builds the rows of a feedback conversation. User messages use the right-side layout with
 * question type, send progress and a resend icon; staff messages use the left-side layout with a
 * status label. getView inflates a fresh row for every position and fills it from the
 * FeedBackChatBean. It hides the time when the gap from the previous message is small. Tapping a
 * picture opens a local viewer or a pager. Tapping a failed message's icon passes its bean to
 * resendListener.
 */
package com.evvenix.feedback.ui.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvenix.AppConfig;
import com.evvenix.base.AppContext;
import com.evvenix.base.ThemeHelper;
import com.evvenix.bean.UrlsBean;
import com.evvenix.custom.widget.CircleImageView;
import com.evvenix.feedback.R;
import com.evvenix.feedback.bean.FeedBackChatBean;
import com.evvenix.support.component.util.ActivityLauncher;
import com.evvenix.support.component.util.BitmapUtils;
import com.evvenix.support.component.util.DensityUtils;
import com.evvenix.support.component.util.TimeUtils;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class FeedBackChatListAdapter extends BaseAdapter {

    private List<FeedBackChatBean> chatList;
    private Activity activity;
    private LayoutInflater inflater;
    /**
     * Called with a failed message's bean when its status icon is tapped.
     */
    private ResendListener resendListener;
    /**
     * Bubble paddings in pixels, from 2, 7, 10, 13 and 15 dp, computed once because every row uses
     * them.
     */
    private int paddingSmall;
    private int paddingMedium;
    private int paddingLarge;
    private int paddingXLarge;
    private int paddingXXLarge;

    public final static String KEY_URLS = "key_urls";
    public static final String IMAGE_PAGER_ACTIVITY = "com.evvenix.module.sns.topic.activity.ImagePagerActivity";
    public static final String DISPLAY_LOCAL_IMAGE_ACTIVITY = "com.evvenix.module.sns.tim.Activity.DisplayLocalImage";
    // 文字显示时间间隔
    public static final long MIN_TIME_GAP = 300L;
    private String questionType;
    private String chatType;
    /**
     * Chat type for which the last staff row shows its status label.
     */
    public static final String SERVICE_TYPE = "2";
    public final static String KEY_IMAGE_DATA = "iamge_data";

    public FeedBackChatListAdapter(Activity activity, List<FeedBackChatBean> chatList, String questionType, String chatType,  ResendListener resendListener) {
        this.chatList = chatList;
        this.activity = activity;
        this.questionType = questionType;
        this.chatType = chatType;
        this.resendListener = resendListener;
        this.inflater = LayoutInflater.from(activity);

        paddingSmall = DensityUtils.dip2px(activity, 2);
        paddingMedium = DensityUtils.dip2px(activity, 7);
        paddingLarge = DensityUtils.dip2px(activity, 10);
        paddingXLarge = DensityUtils.dip2px(activity, 13);
        paddingXXLarge = DensityUtils.dip2px(activity, 15);
    }

    @Override
    public int getCount() {
        int i = 0;
        if (chatList != null) {
            i = chatList.size();
        }
        return i;
    }

    @Override
    public Object getItem(int position) {
        Object object = null;
        if (chatList != null) {
            object = chatList.get(position);
        }
        return object;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int pos, View converView, ViewGroup parent) {
        View view = null;
        // A null list or a null entry yields an empty placeholder View instead of a chat row.
        if (chatList != null && chatList.get(pos) != null) {

            final FeedBackChatBean chatBean = chatList.get(pos);
            boolean isUser = chatBean.getIs_user();// true：用户，false：客服
            ChatViewHolder holder = null;
            // 每次重新加载布局，不复用 convertView
            if (true) {
                holder = new ChatViewHolder();
                // The sender picks the layout, and only the holder fields for that side are looked
                // up; the other side's fields stay null.
                view = inflateItemLayout(isUser);
                holder.contentContainer = (RelativeLayout) view.findViewById(R.id.rl_chat_item_content);
                holder.avatar = (CircleImageView) view.findViewById(R.id.iv_avatar);
                holder.contentText = (TextView) view.findViewById(R.id.tv_content);
                holder.picContent = (ImageView) view.findViewById(R.id.image_content);
                holder.timeText = (TextView) view.findViewById(R.id.im_tv_time);
                if (!isUser) {
                    holder.chatStatusText = (TextView) view.findViewById(R.id.chat_status);
                } else {
                    holder.questionTypeText = (TextView) view.findViewById(R.id.question_type);
                    holder.sendProgress = (ProgressBar) view.findViewById(R.id.pb_status);
                    holder.statusIcon = (ImageView) view.findViewById(R.id.iv_msg_status);
                }

                view.setTag(holder);
            } else {
                holder = (ChatViewHolder) converView.getTag();
            }

            applyTextBackground(holder);

            // Image-only, non-question bubbles get tight padding around the picture; all others
            // get roomy text padding. The two sides mirror each other: a user image-only bubble is
            // padded 2, 2, 7, 2 dp (left, top, right, bottom), a staff one 7, 2, 2, 2.
            if (chatBean.getIs_user()) {
                // update content layout padding
                if (TextUtils.isEmpty(chatBean.getContent()) && !TextUtils.isEmpty(chatBean.getPic_path()) && !chatBean.getIs_question()) {
                    holder.contentContainer.setPadding(paddingSmall, paddingSmall, paddingMedium, paddingSmall);
                } else {
                    holder.contentContainer.setPadding(paddingLarge, paddingXLarge, paddingXXLarge, paddingXLarge);
                }
            } else {
                if (TextUtils.isEmpty(chatBean.getContent()) && !TextUtils.isEmpty(chatBean.getPic_path()) && !chatBean.getIs_question()) {
                    holder.contentContainer.setPadding(paddingMedium, paddingSmall, paddingSmall, paddingSmall);
                } else {
                    holder.contentContainer.setPadding(paddingXXLarge, paddingLarge, paddingLarge, paddingLarge);
                }
            }

            // 判断上一条消息的时间与时间的间隙，设置该条消息是否是否已展示
            if (pos == 0) {
                // 第一条消息是肯定会显示的，时间文字的判定不参与消息显示的判定
                holder.timeText.setText(TimeUtils.formatTime("" + chatBean.getCreate_time()));
            } else {
                // Both create_time values must parse as long. Example: previous 1000 and current
                // 1250 give a gap of 250, not above 300, so the time is hidden; 1301 gives 301 and
                // shows it. A gap of exactly 300 stays hidden.
                boolean needShow = isTimeGapExceeded(Long.valueOf(chatBean.getCreate_time()), Long.valueOf(chatList.get(pos - 1).getCreate_time()));
                // 间隔时间超过阈值，该条信息需要显示日期
                if (needShow) {
                    holder.timeText.setText(TimeUtils.formatTime(chatBean.getCreate_time() + ""));
                    holder.timeText.setVisibility(View.VISIBLE);
                } else {
                    holder.timeText.setVisibility(View.GONE);
                }
            }

            String content = chatBean.getContent();
            if (!TextUtils.isEmpty(content)) {
                holder.contentText.setVisibility(View.VISIBLE);
                holder.contentText.setText(content);
            } else {
                holder.contentText.setVisibility(View.GONE);
            }
            String path = chatBean.getPic_path();
            if (TextUtils.isEmpty(path)) {
                holder.picContent.setVisibility(View.GONE);
            } else {
                Log.e("pos", "pos:" + pos + ",path:" + path);
                holder.picContent.setVisibility(View.VISIBLE);
                holder.picContent.setTag(R.id.tag_first, chatBean);

                // Local pictures are decoded from disk scaled to 94 dp square; remote ones go
                // through ImageLoader with the rounded small options.
                if (chatBean.getIsLocal()) {
                    holder.picContent.setImageBitmap(BitmapUtils.decodeScaledBitmap(path, DensityUtils.dip2px(activity, 94f), DensityUtils.dip2px(activity, 94f)));
                } else {
                    ImageLoader.getInstance().displayImage(path, holder.picContent, AppConfig.getRoundedSmallOptions(activity));
                }
            }

            // Reads the bean back from the tag set above. Local images open the local viewer with
            // a one-path list; remote ones open the pager with a single UrlsBean. Any exception is
            // dropped, so the tap does nothing, and the trace engine's enter and exit calls
            // bracket the handler.
            holder.picContent.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    try {
                        ArrayList<UrlsBean> urls = new ArrayList<UrlsBean>();

                        FeedBackChatBean chatBeanNew = (FeedBackChatBean) v.getTag(R.id.tag_first);
                        String path = chatBeanNew.getPic_path();

                        Bundle bundle = new Bundle();

                        if (chatBean.getIsLocal()) {
                            ArrayList<String> data = new ArrayList<String>();
                            data.add(path);
                            bundle.putStringArrayList(KEY_IMAGE_DATA, data);
                            ActivityLauncher.startActivityByClassName(activity, DISPLAY_LOCAL_IMAGE_ACTIVITY, bundle);
                        } else {
                            UrlsBean bean = new UrlsBean();
                            bean.setUrl(path);
                            urls.add(bean);
                            bundle.putParcelableArrayList(KEY_URLS, urls);
                            ActivityLauncher.startActivityByClassName(activity, IMAGE_PAGER_ACTIVITY, bundle);
                        }

                    } catch (Exception e) {
                    }
                    NBSEventTraceEngine.onClickEventExit();
                }
            });

            // Falls back to the bundled visitor drawable when reading the master user's avatar
            // throws.
            if (chatBean.getIs_user()) {
                try {
                    String avator = AppContext.getInstance().getUserManager().getMasterUser().getAvatar();
                    ImageLoader.getInstance().displayImage(avator, holder.avatar, AppConfig.AVATAR_OPTIONS_ALT);
                }
                catch (Exception e) {
                    holder.avatar.setImageResource(R.drawable.visitor_avator);
                }
                if (chatBean.getIs_question()) {
                    holder.questionTypeText.setText(questionType);
                    holder.questionTypeText.setVisibility(View.VISIBLE);
                } else {
                    holder.questionTypeText.setVisibility(View.GONE);
                }

                // "failed" shows the resend icon and "sending" shows the progress bar; any other
                // value, null included, hides both.
                final String status = chatBean.getStatus();
                if ("failed".equals(status)) {
                    holder.statusIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.statusIcon.setVisibility(View.GONE);
                }
                // The icon's tag holds the bean, so the click hands resendListener this row's own
                // message.
                holder.statusIcon.setTag(chatBean);
                holder.statusIcon.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        try {
                            FeedBackChatBean sendBean = (FeedBackChatBean) v.getTag();
                            resendListener.onResend(sendBean);
                        }
                        catch (Exception e) {
                        }
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });

                if ("sending".equals(status)) {
                    holder.sendProgress.setVisibility(View.VISIBLE);
                } else {
                    holder.sendProgress.setVisibility(View.GONE);
                }

            } else {
                holder.avatar.setImageResource(R.drawable.customer_avator);
                
                // The label is made visible only when chatType is "2" and this is the last row;
                // otherwise it keeps its inflated visibility.
                if(SERVICE_TYPE.equals(this.chatType) && pos == this.chatList.size() - 1) {
                    holder.chatStatusText.setVisibility(View.VISIBLE);
                }
            }

        } else {
            view = new View(activity);
        }
        return view;
    }

    /**
     * Only the fields for the row's side are filled: chatStatusText for staff rows, and
     * questionTypeText, sendProgress and statusIcon for user rows.
     */
    public class ChatViewHolder {
        private TextView contentText;

        private CircleImageView avatar;

        private ImageView picContent;

        private RelativeLayout contentContainer;

        private TextView timeText;

        private ImageView statusIcon;

        private ProgressBar sendProgress;

        private TextView questionTypeText;
        
        private TextView chatStatusText;

    }

    /**
     * True only when time1 is more than MIN_TIME_GAP after time2; an equal or earlier time1 gives
     * false.
     */
    public boolean isTimeGapExceeded(long time1, long time2) {
        return time1 - time2 > MIN_TIME_GAP;
    }

    /**
     * Left layout for staff messages, right layout for user messages, inflated with no parent.
     */
    private View inflateItemLayout(boolean isUser) {
        View view = null;
        if (!isUser) {
            view = inflater.inflate(R.layout.feedback_chat_left_items, null);
        } else {
            view = inflater.inflate(R.layout.feedback_chat_right_items, null);
        }
        return view;
    }

    /**
     * 设置消息气泡背景
     */
    private void applyTextBackground(ChatViewHolder holder) {
        // Both sides use the same bubble selector; only night mode switches to the other drawable.
        if (ThemeHelper.isNightMode()) {
            ThemeHelper.setBackground(R.drawable.aio_left_pic_selector_night, holder.contentText);
        } else {
            ThemeHelper.setBackground(R.drawable.aio_left_pic_selector, holder.contentText);
        }
    }

    public interface ResendListener {
        void onResend(FeedBackChatBean bean);
    }

}
