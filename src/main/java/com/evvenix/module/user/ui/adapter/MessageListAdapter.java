/*
 * Renders message summaries as list rows, using the list and inflater held by
 * AbstractAppListAdapter. getView builds or reuses a view holder for each row. bindItem then sets
 * a type icon, the title, the content, a formatted creation time and an unread-count badge.
 */
package com.evvenix.module.user.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.evvenix.bean.MessageBean;
import com.evvenix.custom.widget.CircleImageView;
import com.evvenix.module.user.R;
import com.evvenix.support.component.util.TimeUtils;
import com.evvenix.support.lib.pullToRefresh.ui.AbstractAppListAdapter;

import java.util.List;

public class MessageListAdapter extends AbstractAppListAdapter<MessageBean> {

    public MessageListAdapter(Context context, List<MessageBean> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MessageItemViewHolder viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.message_listview_item, null);
            viewHolder = new MessageItemViewHolder();
            viewHolder.avatar = (CircleImageView) convertView.findViewById(R.id.msg_avatar);
            viewHolder.title = (TextView) convertView.findViewById(R.id.msg_title);
            viewHolder.content = (TextView) convertView.findViewById(R.id.msg_content);
            viewHolder.updateTime = (TextView) convertView.findViewById(R.id.msg_update_time);
            viewHolder.countTip = (Button) convertView.findViewById(R.id.msg_count_tip);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MessageItemViewHolder) convertView.getTag();
        }
        // Each call reads from the base class list, so rows follow whatever that list holds at
        // draw time.
        MessageBean bean = getList().get(position);
        bindItem(viewHolder, bean);

        return convertView;
    }

    private void bindItem(MessageItemViewHolder viewHolder, MessageBean bean) {

        // Only these three type strings set an avatar image.
        if("notification".equals(bean.getType())) {
            viewHolder.avatar.setImageResource(R.drawable.usercenter_notifacation);
        } else if("announcement".equals(bean.getType())) {
            viewHolder.avatar.setImageResource(R.drawable.usercenter_announcement);
        } else if("match_notice".equals(bean.getType())) {
            viewHolder.avatar.setImageResource(R.drawable.usercenter_match_notice);
        }
        viewHolder.title.setText(bean.getTitle());
        viewHolder.content.setText(bean.getContent());
        // An empty or null creation time skips formatting, so TimeUtils is never handed an empty
        // value.
        if (!TextUtils.isEmpty(bean.getCreate_time())) {
            viewHolder.updateTime.setText(TimeUtils.formatTime(bean.getCreate_time()));
        }

        // The badge shows only when the bean asks for a tip and its unread text parses to a
        // positive int. Missing or non-numeric text is logged, counts as zero and hides the badge.
        // Example: "12" shows 12, "1500" shows the ellipsis, and "0" or "abc" hide it.
        int unreadCount = 0;
        if (bean.isShowTip) {
            try {
                unreadCount = Integer.parseInt(bean.getUnread());
            } catch (Exception e) {
                unreadCount = 0;
                e.printStackTrace();
            }
            if (unreadCount > 0) {
                viewHolder.countTip.setVisibility(View.VISIBLE);
                viewHolder.countTip.setText(bean.getUnread());
                // counts longer than three digits are shown as an ellipsis
                if (bean != null && bean.getUnread() != null && bean.getUnread().length() > 3) {
                    viewHolder.countTip.setText("...");
                }
            } else {
                viewHolder.countTip.setVisibility(View.GONE);
            }
        } else {
            viewHolder.countTip.setVisibility(View.GONE);
        }

    }

    static class MessageItemViewHolder {
        CircleImageView avatar;
        TextView title;
        TextView content;
        TextView updateTime;
        Button countTip;
    }

    @Override
    public int getCount() {
        // The count comes straight from the base class list.
        return getList().size();
    }
}
