/*
 * Lists match notices, each row showing a logo, title, formatted time and content, with taps on
 * the row reported by position. getView reuses a row only when its tag holds a MatchNoticeHolder,
 * then bindDataToView fills it from the base class list, which setDataList swaps in.
 */
package com.evvenix.module.sns.topic.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvenix.attention.DisplayOptions;
import com.evvenix.bean.MessageBean;
import com.evvenix.custom.widget.CircleImageView;
import com.evvenix.module.sns.R;
import com.evvenix.support.component.util.TimeUtils;
import com.evvenix.support.lib.pullToRefresh.ui.AbstractAppListAdapter;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class MessageMatchNoticeListAdapter extends AbstractAppListAdapter<MessageBean> {

    private NoticeItemClickListener mNoticeItemClick;

    /**
     * Kept here so the error path can build an empty View.
     */
    private Context mContext;

    public MessageMatchNoticeListAdapter(Context context, NoticeItemClickListener listener) {
        super(context, new ArrayList<MessageBean>());
        mContext = context;
        mNoticeItemClick = listener;
    }

    /**
     * Null input is ignored; otherwise the reference replaces the base class list and the list
     * redraws.
     */
    public void setDataList(List<MessageBean> bean) {
        if (bean != null) {
            this.bean = bean;
            notifyDataSetChanged();
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View view = null;
        try {
            MatchNoticeHolder holder;
            // The instanceof test also catches a recycled view whose tag is missing or of another
            // kind, and such a view gets a fresh row.
            if (convertView == null || !(convertView.getTag() instanceof MatchNoticeHolder)) {
                view = mInflater.inflate(R.layout.message_match_notice_item, parent, false);
                holder = new MatchNoticeHolder();
                holder.avatarView = (CircleImageView) view.findViewById(R.id.user_avatar);
                holder.titleView = (TextView) view.findViewById(R.id.tv_match_title);
                holder.contentView = (TextView) view.findViewById(R.id.tv_item_content);
                holder.timeView = (TextView) view.findViewById(R.id.update_time);
                holder.rootLayout = (LinearLayout) view.findViewById(R.id.root_view);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (MatchNoticeHolder) view.getTag();
            }

            bindDataToView(holder, getList().get(position), position);
        } catch (Exception e) {
            // Binding errors are logged and the row becomes an empty View, so one bad item does
            // not stop the list.
            e.printStackTrace();
            view = new View(mContext);
        }

        return view;
    }

    private void bindDataToView(MatchNoticeHolder holder, MessageBean bean, final int position) {
        ImageLoader.getInstance().displayImage(bean.getLogo(), holder.avatarView, DisplayOptions.avatarOptions);
        holder.titleView.setText(bean.getTitle());
        // formatTime receives the numeric timestamp as its decimal string.
        holder.timeView.setText(TimeUtils.formatTime(String.valueOf(bean.getTimestamp())));
        holder.contentView.setText(bean.getContent());
        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                if (mNoticeItemClick != null) {
                    // Only the row position is passed, so the receiver reads the notice from the
                    // same list.
                    mNoticeItemClick.itemOnclick(position);
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }

    static class MatchNoticeHolder {
        CircleImageView avatarView;
        TextView titleView;
        TextView timeView;
        TextView contentView;
        LinearLayout rootLayout;
    }

    /**
     * Row tap callback taking the adapter position.
     */
    public interface NoticeItemClickListener {
        void itemOnclick(int position);
    }
}
