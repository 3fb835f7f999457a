/*
 * Binds a list of MessageBean items to message rows. getView inflates or reuses a row with its
 * holder, and bindItem fills it in. The row icon comes from the message type and the time is
 * formatted by TimeUtils. A count badge appears only when the bean asks for it and its unread
 * count parses to a positive number.
 */
package com.evvenix.module.sns.esports.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.evvenix.bean.MessageBean;
import com.evvenix.custom.widget.CircleImageView;
import com.evvenix.module.sns.R;
import com.evvenix.support.component.util.TimeUtils;
import com.evvenix.support.lib.pullToRefresh.ui.AbstractAppListAdapter;

import java.util.List;

/**
 * <p>
 * 说明：消息列表 - 适配器
 * </p>
 */
public class MessageListAdapter extends AbstractAppListAdapter<MessageBean> {

    public MessageListAdapter(Context context, List<MessageBean> mlist) {
        super(context, mlist);
    }

    @Override
    public int getCount() {
        return getList().size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MessageViewHolder holder = null;

        if (convertView == null) {
            // Inflated with a null parent, so the root's layout params from XML are not applied.
            convertView = mInflater.inflate(R.layout.message_listview_item, null);
            holder = new MessageViewHolder();
            holder.avatar = (CircleImageView) convertView.findViewById(R.id.msg_avatar);
            holder.title = (TextView) convertView.findViewById(R.id.msg_title);
            holder.content = (TextView) convertView.findViewById(R.id.msg_content);
            holder.updateTime = (TextView) convertView.findViewById(R.id.msg_update_time);
            holder.countTip = (Button) convertView.findViewById(R.id.msg_count_tip);
            convertView.setTag(holder);
        } else {
            // A recycled row keeps its earlier content, so bindItem must overwrite every field it
            // uses.
            holder = (MessageViewHolder) convertView.getTag();
        }

        MessageBean bean = getList().get(position);
        bindItem(holder, bean);

        return convertView;
    }

    static class MessageViewHolder {
        CircleImageView avatar;
        TextView title;
        TextView content;
        TextView updateTime;
        Button countTip;
    }

    private void bindItem(MessageViewHolder holder, MessageBean bean) {

        // 设置图片类型
        if ("notification".equals(bean.getType())) {
            holder.avatar.setImageResource(R.drawable.usercenter_notifacation);
        } else if ("announcement".equals(bean.getType())) {
            holder.avatar.setImageResource(R.drawable.usercenter_announcement);
        } else if ("match_notice".equals(bean.getType())) {
            holder.avatar.setImageResource(R.drawable.usercenter_match_notice);
        }
        holder.title.setText(bean.getTitle());
        holder.content.setText(bean.getContent());
        // An empty create time leaves the time text as it was, which on a recycled row is the
        // previous message's time.
        if (!TextUtils.isEmpty(bean.getCreate_time())) {
            holder.updateTime.setText(TimeUtils.formatTime(bean.getCreate_time()));
        }

        // The badge is hidden unless isShowTip is set and getUnread() parses to a number above 0.
        // A parse failure leaves count at 0 and hides it.
        if (bean.isShowTip) {
            int count = 0;
            try {
                count = Integer.parseInt(bean.getUnread());
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (count > 0) {
                holder.countTip.setVisibility(View.VISIBLE);
                holder.countTip.setText(bean.getUnread());

                // Counts longer than three digits show "..." in place of the number; for example,
                // "999" is shown as is and "1000" becomes "...".
                if (bean != null && bean.getUnread() != null && bean.getUnread().length() > 3) {
                    holder.countTip.setText("...");
                }
            } else {
                holder.countTip.setVisibility(View.GONE);
            }
        } else {
            holder.countTip.setVisibility(View.GONE);
        }

    }

}
