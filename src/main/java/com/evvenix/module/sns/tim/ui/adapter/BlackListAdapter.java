package com.evvenix.module.sns.tim.ui.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evvenix.AppConfig;
import com.evvenix.custom.widget.CircleImageView;
import com.evvenix.module.sns.R;
import com.evvenix.module.sns.topic.bean.FriendListBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one row per blacklisted user: avatar, nickname and signature, in the friend row layout
 * without its chat button (blacklisted users can't be chatted with). A row tap is handled by the
 * list's owner, which opens the user's profile.
 */
public class BlackListAdapter extends BaseAdapter {

    protected Activity activity;
    protected LayoutInflater inflater;
    private List<FriendListBean.FriendBean> blackList;

    /**
     * Starts with an empty list, so getCount is 0 until setBlackList supplies data.
     */
    public BlackListAdapter(Activity context) {
        this.activity = context;
        this.inflater = LayoutInflater.from(context);
        this.blackList = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return blackList.size();
    }

    @Override
    public Object getItem(int position) {
        return blackList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A null list is ignored and the current rows stay. The given list is kept by reference.
     */
    public void setBlackList(List<FriendListBean.FriendBean> list) {
        if (list != null) {
            this.blackList = list;
            this.notifyDataSetChanged();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BlackViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.friend_listview_item, parent, false);
            holder = new BlackViewHolder();
            holder.avatar = (CircleImageView) convertView.findViewById(R.id.avatar);
            holder.nickname = (TextView) convertView.findViewById(R.id.nickname);
            holder.signature = (TextView) convertView.findViewById(R.id.signature);
            convertView.findViewById(R.id.chatBtn).setVisibility(View.GONE);
            convertView.setTag(holder);
        } else {
            holder = (BlackViewHolder) convertView.getTag();
        }

        FriendListBean.FriendBean bean = blackList.get(position);
        ImageLoader.getInstance().displayImage(bean.getAvatar(), holder.avatar, AppConfig.AVATAR_OPTIONS_ALT);
        holder.nickname.setText(bean.getNickname());
        // A null or empty signature shows the placeholder string.
        if (TextUtils.isEmpty(bean.getSelf_explicable())) {
            holder.signature.setText(activity.getString(R.string.empty_sign));
        } else {
            holder.signature.setText(bean.getSelf_explicable());
        }
        return convertView;
    }

    private static class BlackViewHolder {
        CircleImageView avatar;
        TextView nickname;
        TextView signature;
    }
}
