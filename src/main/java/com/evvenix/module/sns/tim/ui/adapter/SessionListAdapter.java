/*
 * Renders the conversation list: each SessionBean becomes a row with avatar, title, preview text,
 * formatted time and an unread badge capped at 99. Rows of type "tim" load the session's own
 * avatar and last message. Every other type shows a fixed icon and takes its text from the
 * attached message bean. setSessions replaces the list, while addSessions appends only sessions
 * whose id is not yet present. The static getMessageSummary turns an IM message's first element
 * into preview text.
 */
package com.evvenix.module.sns.tim.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.evvenix.AppConfig;
import com.evvenix.custom.widget.CircleImageView;
import com.evvenix.module.sns.R;
import com.evvenix.module.sns.topic.bean.SessionBean;
import com.evvenix.support.component.util.TimeUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.TIMElem;
import com.tencent.TIMElemType;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;

import java.util.ArrayList;
import java.util.List;

public class SessionListAdapter extends BaseAdapter {

    protected Context context;
    protected LayoutInflater inflater;
    private List<SessionBean> sessions;

    /**
     * Badge ceiling: a count of 150 is shown as 99.
     */
    public static final int MAX_UNREAD_COUNT = 99;

    public SessionListAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.sessions = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return sessions.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Null is ignored. Otherwise the caller's list is kept by reference, and later addSessions
     * calls append to that same list.
     */
    public void setSessions(List<SessionBean> givenSessions) {
        if (givenSessions != null) {
            this.sessions = givenSessions;
            this.notifyDataSetChanged();
        }
    }

    /**
     * Merges by id. Each incoming session is appended only if no session already in the list,
     * including ones added earlier in this call, has an equal id. Example: existing ids [a, b] and
     * incoming [b, c, c] give [a, b, c].
     */
    public void addSessions(List<SessionBean> tipsession) {
        if (tipsession != null) {
            for (SessionBean s2 : tipsession) {
                SessionBean target = s2;
                for (SessionBean s1 : sessions) {
                    if (s2.getId().equals(s1.getId())) {
                        target = null;
                        break;
                    }
                }
                if (target != null) {
                    sessions.add(target);
                }
            }

            // Redraw is requested once after the whole merge, even when nothing was added.
            this.notifyDataSetChanged();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            SessionViewHolder holder;
            // A recycled row is reused only when it carries a SessionViewHolder tag. Otherwise a
            // new row is inflated and its views are cached.
            if (convertView == null || !(convertView.getTag() instanceof SessionViewHolder)) {
                convertView = inflater.inflate(R.layout.message_listview_item, null);
                holder = new SessionViewHolder();
                holder.avatar = (CircleImageView) convertView.findViewById(R.id.msg_avatar);
                holder.title = (TextView) convertView.findViewById(R.id.msg_title);
                holder.content = (TextView) convertView.findViewById(R.id.msg_content);
                holder.updateTime = (TextView) convertView.findViewById(R.id.msg_update_time);
                holder.unreadBadge = (Button) convertView.findViewById(R.id.msg_count_tip);
                convertView.setTag(holder);
            } else {
                holder = (SessionViewHolder) convertView.getTag();
            }

            // An out-of-range position or a failing bind drops to the catch, which returns an
            // untagged blank View.
            bindView(holder, sessions.get(position));
        } catch (Exception e) {
            convertView = new View(context);
        }

        return convertView;
    }

    private static class SessionViewHolder {
        CircleImageView avatar;
        TextView title;
        TextView content;
        TextView updateTime;
        Button unreadBadge;
    }

    private void bindView(SessionViewHolder holder, SessionBean bean) {
        // "tim" sessions show their own avatar and last message text.
        if ("tim".equals(bean.getType())) {
            ImageLoader.getInstance().displayImage(bean.getAvatar(), holder.avatar, AppConfig.AVATAR_OPTIONS);
            holder.content.setText(bean.getLastMsg());
        } else {
            // Notification sessions get the topic icon, and any other type gets the system icon.
            // Both read getMessageBean, so a missing bean throws, and getView renders a blank row.
            if ("notification".equals(bean.getType())) {
                holder.avatar.setImageResource(R.drawable.message_topic_tip_icon);
                holder.content.setText(bean.getMessageBean().getContent());
            } else {
                holder.avatar.setImageResource(R.drawable.message_sys_tip_icon);
                holder.content.setText(bean.getMessageBean().getContent());
            }
        }

        holder.title.setText(bean.getName());
        holder.updateTime.setText(TimeUtils.formatTime(bean.getTime()));


        // Math.min yields a long. For example, an unread count of 3 shows "3", 250 shows "99", and
        // 0 or less hides the badge entirely.
        long unreadCount = Math.min(MAX_UNREAD_COUNT, bean.getUnreadCount());
        if (unreadCount > 0) {
            holder.unreadBadge.setVisibility(View.VISIBLE);
            holder.unreadBadge.setText(String.valueOf(unreadCount));
        } else {
            holder.unreadBadge.setVisibility(View.GONE);
        }
    }

    /**
     * Looks only at element 0. Text elements give their own text, and image and sound elements
     * give localized labels. Any other element type, a null element or an exception returns the
     * initial empty text.
     */
    public static String getMessageSummary(Context context, TIMMessage message) {
        String text = "";
        try {
            TIMElem elem = message.getElement(0);
            if (elem == null) {
                return text;
            }
            if (elem.getType() == TIMElemType.Text) {
                text = ((TIMTextElem) elem).getText();
            } else if (elem.getType() == TIMElemType.Image) {
                text = context.getString(R.string.session_photo);
            } else if (elem.getType() == TIMElemType.Sound) {
                text = context.getString(R.string.session_sound);
            }
        } catch (Exception e) {
        }
        // The catch swallows any exception from reading the element, so the result is whatever
        // text was assigned before the failure.
        return text;
    }
}
