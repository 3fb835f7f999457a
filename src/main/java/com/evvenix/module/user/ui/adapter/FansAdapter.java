/*
 * Feeds a list of fan entries into a ListView and routes taps on rows and on their attention
 * buttons. getView fills each row from the UserItemBean at that index. It shows an attention
 * button only when the adapter was built with showAttention, the entry has a non-empty state, and
 * the entry is not the logged-in user's own. Row taps go through onItemClick, which treats list
 * positions as offset by one header row, remembers the tapped position and opens that user's page.
 * updateAttentionState later uses that remembered position to flip the entry's state and redraw.
 */
package com.evvenix.module.user.ui.adapter;

import android.app.Activity;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvenix.AppConfig;
import com.evvenix.base.AppContext;
import com.evvenix.module.user.R;
import com.evvenix.module.user.bean.UserFanListBean;
import com.evvenix.module.user.bean.UserFanListBean.UserItemBean;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class FansAdapter extends BaseAdapter implements OnItemClickListener {
    private ArrayList<UserItemBean> items;
    private final Activity activity;
    private boolean showAttention;
    /**
     * Raw list position of the last row tapped through onItemClick, so the matching items index is
     * selectedPosition - 1; it stays -1 until a tap, which keeps updateAttentionState from doing
     * anything.
     */
    private int selectedPosition = -1;
    /**
     * Receives attention-button taps; while it is null those taps are dropped.
     */
    private FanActionListener listener;

    public void setListener(FanActionListener listener) {
        this.listener = listener;
    }

    public FansAdapter(Activity activity, ArrayList<UserItemBean> items, boolean showAttention) {
        // The list is stored by reference, so changes the caller makes to the same ArrayList
        // appear after notifyDataSetChanged.
        this.items = items;
        this.activity = activity;
        this.showAttention = showAttention;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public UserItemBean getItemBean(int position) {
        return items.get(position);
    }

    @Override
    public Object getItem(int i) {
        return getItemBean(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        FanItemViewHolder viewHolder;
        // Views are inflated and looked up only for a fresh row; a recycled row reuses the holder
        // kept in its tag, so every branch below has to reset any view it changes.
        if (convertView == null) {
            viewHolder = new FanItemViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_fan_item, parent, false);
            viewHolder.nickname = (TextView) convertView.findViewById(R.id.user_nickname);
            viewHolder.head = (ImageView) convertView.findViewById(R.id.user_head);
            viewHolder.sexAgeLayout = (LinearLayout) convertView.findViewById(R.id.user_sex_age_layout);
            viewHolder.sex = (ImageView) convertView.findViewById(R.id.user_sex);
            viewHolder.age = (TextView) convertView.findViewById(R.id.user_age);
            viewHolder.operate = (TextView) convertView.findViewById(R.id.operate);
            viewHolder.signature = (TextView) convertView.findViewById(R.id.signature);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (FanItemViewHolder) convertView.getTag();
        }
        UserItemBean itemBean = getItemBean(position);
        viewHolder.nickname.setText(itemBean.getNickname());

        ImageLoader.getInstance().displayImage(itemBean.getAvatar_small(), viewHolder.head, AppConfig.AVATAR_OPTIONS_ALT);

        // Sex code 1 and 2 pick the matching icon and background drawables and set the age text;
        // any other code sets neither.
        if (itemBean.getSex() == 1) {
            viewHolder.sexAgeLayout.setVisibility(View.GONE);
            viewHolder.sex.setImageResource(R.drawable.male_white);
            viewHolder.sexAgeLayout.setBackgroundResource(R.drawable.fan_sex_bg_m);
            viewHolder.age.setText(itemBean.getAge());
        } else if (itemBean.getSex() == 2) {
            viewHolder.sexAgeLayout.setVisibility(View.GONE);
            viewHolder.sex.setImageResource(R.drawable.female_white);
            viewHolder.sexAgeLayout.setBackgroundResource(R.drawable.fan_sex_bg_w);
            viewHolder.age.setText(itemBean.getAge());
        } else {
            viewHolder.sexAgeLayout.setVisibility(View.GONE);
        }
        if (showAttention) {
            if (!TextUtils.isEmpty(itemBean.getState())) {
                // Theme attributes are read only for rows that have a state and are recycled once
                // the colour is taken; a theme without the attribute falls back to the colour
                // resource.
                TypedArray typedArray = activity.obtainStyledAttributes(null, R.styleable.EvvenixTheme);
                viewHolder.operate.setVisibility(View.VISIBLE);

                // State "1" shows the already-followed label with no click action. Any other
                // non-empty state shows the follow button, whose tap reports this row's adapter
                // index rather than the header-adjusted list position.
                if (itemBean.getState().equals("1")) {
                    viewHolder.operate.setBackgroundResource(R.drawable.btn_white_selector);
                    viewHolder.operate.setText(activity.getString(R.string.attentioned));
                    int t_1 = typedArray.getColor(R.styleable.EvvenixTheme_t_1, activity.getResources().getColor(R.color.t_1));
                    viewHolder.operate.setTextColor(t_1);
                    // a recycled view may still carry the listener bound for another position
                    viewHolder.operate.setOnClickListener(null);
                } else {
                    viewHolder.operate.setBackgroundResource(R.drawable.btn_common_selector);
                    viewHolder.operate.setText(activity.getString(R.string.attention));
                    int t_1 = typedArray.getColor(R.styleable.EvvenixTheme_t_4, activity.getResources().getColor(R.color.t_4));
                    viewHolder.operate.setTextColor(t_1);

                    viewHolder.operate.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            NBSEventTraceEngine.onClickEventEnter(v, this);
                            if (listener != null) {
                                listener.onAttentionClick(position);
                            }
                            NBSEventTraceEngine.onClickEventExit();
                        }
                    });
                }
                typedArray.recycle();
            } else {
                viewHolder.operate.setVisibility(View.GONE);
            }
        } else {
            viewHolder.operate.setVisibility(View.GONE);
        }

        // no attention button on the logged-in user's own entry
        if (AppContext.getInstance().getUserManager().isLoggedIn() && AppContext.getInstance().getUserManager().getUserId().equals(itemBean.getUser_id())) {
            viewHolder.operate.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Flips the remembered entry's follow state: flag true turns "0" into "1", and false turns "1"
     * into "0", redrawing only when something changed. Example: a tap at list position 3 stored 3,
     * so items index 2 is updated. Before any row tap, or for other state values, nothing happens.
     */
    public void updateAttentionState(boolean flag) {
        if (selectedPosition > 0) {
            if (flag && "0".equals(items.get(selectedPosition - 1).getState())) {
                items.get(selectedPosition - 1).setState("1");
                FansAdapter.this.notifyDataSetChanged();
            } else {
                if (!flag && "1".equals(items.get(selectedPosition - 1).getState())) {
                    items.get(selectedPosition - 1).setState("0");
                    FansAdapter.this.notifyDataSetChanged();
                }
            }
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The trace enter and exit calls wrap the whole handler, so both run whether or not the
        // tap is handled.
        NBSEventTraceEngine.onItemClickEnter(view, position, this);
        // list positions are offset by one header row
        if (position > 0 && position <= items.size()) {
            // Taps on the header at 0 or past the last item are ignored; position 1 opens the user
            // at items index 0.
            selectedPosition = position;
            Bundle bundle = new Bundle();
            bundle.putString("user_id", getItemBean(position - 1).getUser_id());
            AppContext.getInstance().getActivityRouter().openUserPage(activity, 1, bundle);
        }
        NBSEventTraceEngine.onItemClickExit();
    }

    static class FanItemViewHolder {
        public TextView nickname;
        public ImageView head;
        public LinearLayout sexAgeLayout;
        public ImageView sex;
        public TextView age;
        public TextView operate;
        public TextView signature;
    }

    /**
     * onAttentionClick receives the adapter index of the row whose follow button was tapped.
     */
    public interface FanActionListener {
        void onAttentionClick(int position);

        void onItemSelected(int position);
    }
}
