/*
 * Shows the user's friends in a ListView, one row per friend with avatar, nickname, signature and
 * a chat button that opens a one-to-one chat with that friend. setFriends swaps in a new backing
 * list and asks the list to redraw. getView reuses rows through a tagged view holder and hands
 * each friend to bindView. Any exception while building or binding a row is caught, and a blank
 * View is returned in place of the row.
 */
package com.evvenix.module.sns.tim.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.evvenix.AppConfig;
import com.evvenix.custom.widget.CircleImageView;
import com.evvenix.module.sns.R;
import com.evvenix.module.sns.tim.Activity.ChatNewActivity;
import com.evvenix.module.sns.topic.bean.FriendListBean;
import com.evvenix.support.component.util.ActivityLauncher;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class FriendListAdapter extends BaseAdapter {

    protected Activity activity;
    protected LayoutInflater inflater;
    /**
     * Starts as an empty list, so getCount is 0 until setFriends supplies data. The adapter keeps
     * the caller's list itself, not a copy.
     */
    private List<FriendListBean.FriendBean> friends;

    public FriendListAdapter(Activity context) {
        this.activity = context;
        this.inflater = LayoutInflater.from(context);
        this.friends = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return friends.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the item id.
        return position;
    }

    /**
     * A null list is ignored, so the rows already shown stay in place.
     */
    public void setFriends(List<FriendListBean.FriendBean> friendList) {
        if (friendList != null) {
            this.friends = friendList;
            this.notifyDataSetChanged();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            FriendViewHolder holder;
            // A recycled row is reused only if its tag is a FriendViewHolder. Otherwise a fresh
            // row is inflated, using parent for layout params without attaching it.
            if (convertView == null || !(convertView.getTag() instanceof FriendViewHolder)) {
                convertView = inflater.inflate(R.layout.friend_listview_item, parent, false);

                holder = new FriendViewHolder();
                holder.avatar = (CircleImageView) convertView.findViewById(R.id.avatar);
                holder.nickname = (TextView) convertView.findViewById(R.id.nickname);
                holder.signature = (TextView) convertView.findViewById(R.id.signature);
                holder.chatButton = (Button) convertView.findViewById(R.id.chatBtn);
                convertView.setTag(holder);
            } else {
                holder = (FriendViewHolder) convertView.getTag();
            }

            // friends.get throws for an out-of-range position, and the catch below turns that into
            // a blank row.
            bindView(holder, friends.get(position));
        } catch (Exception e) {
            // The blank View has no tag, so if it comes back as convertView the instanceof test
            // fails and a real row is inflated.
            convertView = new View(activity);
        }
        return convertView;
    }

    /**
     * Caches the row's child views, looked up once per inflated row, so rebinding a recycled row
     * skips findViewById.
     */
    private static class FriendViewHolder {
        CircleImageView avatar;
        TextView nickname;
        TextView signature;
        Button chatButton;
    }

    /**
     * The avatar is loaded by ImageLoader with AVATAR_OPTIONS_ALT. A null or empty signature shows
     * the empty_sign string instead.
     */
    private void bindView(FriendViewHolder holder, final FriendListBean.FriendBean bean) {
        ImageLoader.getInstance().displayImage(bean.getAvatar(), holder.avatar, AppConfig.AVATAR_OPTIONS_ALT);
        holder.nickname.setText(bean.getNickname());
        if (TextUtils.isEmpty(bean.getSelf_explicable())) {
            holder.signature.setText(activity.getString(R.string.empty_sign));
        } else {
            holder.signature.setText(bean.getSelf_explicable());
        }
        // Each bind installs a new listener that replaces the one left by the row's previous
        // friend, so a click uses the bean captured for this position.
        holder.chatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trace engine's enter and exit calls bracket the click handler and stay
                // paired around the launch.
                NBSEventTraceEngine.onClickEventEnter(v, this);
                Intent intent = new Intent(activity, ChatNewActivity.class);
                // The chat screen receives the C2C chat type plus this friend's avatar, IM id,
                // nickname and user id under these extra keys.
                intent.putExtra("chatType", ChatNewActivity.CHAT_TYPE_C2C);
                intent.putExtra("avatar", bean.getAvatar());
                intent.putExtra("im_id", bean.getIm_id());
                intent.putExtra("nickname", bean.getNickname());
                intent.putExtra("user_id", bean.getId());
                ActivityLauncher.startActivity(activity, intent);
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }
}
