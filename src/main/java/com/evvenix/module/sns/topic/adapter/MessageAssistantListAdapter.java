/*
 * Renders assistant messages in a list, where each row is either a text message with an optional
 * link or a stack of image cards. getView inflates or reuses a row and empties its card container,
 * then bindDataToView fills the row according to the message type. Clicks on the link or on a card
 * pass that target's link type and data to MessageItemClickListener. The message list lives in the
 * base class, and setDataList replaces it as a whole.
 */
package com.evvenix.module.sns.topic.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvenix.AppConfig;
import com.evvenix.bean.MessageBean;
import com.evvenix.bean.MessageDataBean;
import com.evvenix.module.sns.R;
import com.evvenix.module.sns.topic.callback.MessageItemClickListener;
import com.evvenix.support.component.util.TimeUtils;
import com.evvenix.support.lib.pullToRefresh.ui.AbstractAppListAdapter;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class MessageAssistantListAdapter extends AbstractAppListAdapter<MessageBean> {

    private MessageItemClickListener messageItemClickListener;

    public MessageAssistantListAdapter(Context context, MessageItemClickListener ilistener) {
        super(context, new ArrayList<MessageBean>());
        messageItemClickListener = ilistener;
    }

    /**
     * Replaces the list reference held by the base class; a null argument is ignored, so the
     * previous messages stay.
     */
    public void setDataList(List<MessageBean> bean) {
        if (bean != null) {
            this.bean = bean;
            notifyDataSetChanged();
        }
    }

    /**
     * Type value for a text message that may carry a link.
     */
    private final String TYPE_LINK = "textlink";

    /**
     * Type value for a message made of one or more image cards.
     */
    private final String TYPE_IMAGE = "image";

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        AssistantItemHolder holder;
        View view = convertView;
        if (view == null) {
            // Inflated without a parent, so the inflater does not apply the layout params from the
            // row's root XML element.
            view = mInflater.inflate(R.layout.message_assistant_item, null);
            holder = new AssistantItemHolder();
            holder.timeView = (TextView) view.findViewById(R.id.msg_time);
            holder.textLayout = (LinearLayout) view.findViewById(R.id.msg_text_layout);
            holder.imageLayout = (LinearLayout) view.findViewById(R.id.msg_image_text_layout);
            holder.contentView = (TextView) view.findViewById(R.id.msg_content);
            holder.linkView = (TextView) view.findViewById(R.id.msg_link);

            view.setTag(holder);
        } else {
            holder = (AssistantItemHolder) view.getTag();
        }
        // Cards are appended anew on every bind, so a recycled row must be emptied first or it
        // would keep the earlier message's cards next to the new ones.
        holder.imageLayout.removeAllViews();

        bindDataToView(holder, getList().get(position));

        return view;
    }

    private void bindDataToView(AssistantItemHolder holder, final MessageBean messageBean) {
        holder.timeView.setText(TimeUtils.formatTime(messageBean.getCreate_time()));
        // This sets only the initial link visibility; the textlink branch decides again using an
        // emptiness check.
        if (messageBean.getLink() != null && messageBean.getLink().getText() != null) {
            holder.linkView.setVisibility(View.VISIBLE);
        } else {
            holder.linkView.setVisibility(View.GONE);
        }
        // Hidden by default and shown only by the textlink branch; a message of any other type
        // that is not an image message ends with textLayout hidden and imageLayout empty.
        holder.textLayout.setVisibility(View.GONE);
        if (TYPE_LINK.equals(messageBean.getType())) {
            holder.contentView.setText(messageBean.getText().trim());
            // A link with null or empty text is hidden; a listener left from an earlier bind may
            // remain, but a gone view takes no taps.
            if (messageBean.getLink() == null || TextUtils.isEmpty(messageBean.getLink().getText())) {
                holder.linkView.setVisibility(View.GONE);
            } else {
                holder.linkView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        // Reports the link's own type and data, not the row position.
                        messageItemClickListener.onItemClick(messageBean.getLink().getType(), messageBean.getLink().getData());
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
                holder.linkView.setText(messageBean.getLink().getText().trim());
                holder.linkView.setVisibility(View.VISIBLE);
            }
            holder.textLayout.setVisibility(View.VISIBLE);
            holder.imageLayout.setVisibility(View.GONE);
        } else if (TYPE_IMAGE.equals(messageBean.getType())) {
            holder.textLayout.setVisibility(View.GONE);
            holder.imageLayout.setVisibility(View.VISIBLE);
            // Each data entry becomes a newly inflated card: entry 0 uses the header layout with a
            // large image and the rest use the compact item layout, e.g. three entries give one
            // header and two items.
            for (int i = 0; i < messageBean.getData().size(); i++) {
                View childView = LayoutInflater.from(mContext).inflate(R.layout.message_assistant_data_item, null);
                TextView childTitleView = (TextView) childView.findViewById(R.id.msg_title);
                ImageView childIconView = (ImageView) childView.findViewById(R.id.msg_icon);
                TextView headerTitle = (TextView) childView.findViewById(R.id.msg_data_title);
                ImageView headerImage = (ImageView) childView.findViewById(R.id.msg_data_icon);
                LinearLayout headerView = (LinearLayout) childView.findViewById(R.id.msg_data_header);
                RelativeLayout itemView = (RelativeLayout) childView.findViewById(R.id.msg_data_item);
                // The first entry is shown as a header with a large image
                if (i == 0) {
                    headerView.setVisibility(View.VISIBLE);
                    itemView.setVisibility(View.GONE);
                    headerTitle.setText(messageBean.getData().get(i).getTitle());
                    headerImage.setImageBitmap(null);
                    ImageLoader.getInstance().displayImage(messageBean.getData().get(i).getImage(), headerImage, AppConfig.DEFAULT_OPTIONS);
                } else {
                    headerView.setVisibility(View.GONE);
                    itemView.setVisibility(View.VISIBLE);
                    childTitleView.setText(messageBean.getData().get(i).getTitle());
                    childIconView.setImageBitmap(null);
                    ImageLoader.getInstance().displayImage(messageBean.getData().get(i).getImage(), childIconView, AppConfig.DEFAULT_OPTIONS);
                }
                // Copied to a final local so the anonymous listener can capture the current index.
                final int finalI = i;
                childView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        // Looks the entry up again at click time in the same message and reports
                        // that entry's link type and data.
                        messageItemClickListener.onItemClick(messageBean.getData().get(finalI).getLink().getType(), messageBean.getData().get(finalI).getLink().getData());
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
                holder.imageLayout.addView(childView);
            }
        }
    }

    static class AssistantItemHolder {
        TextView timeView;
        TextView contentView;
        TextView linkView;

        TextView placeholderView;
        LinearLayout textLayout;
        LinearLayout imageLayout;
    }

    @Override
    public int getCount() {
        // Row count is the size of the base class list.
        return getList().size();
    }
}
