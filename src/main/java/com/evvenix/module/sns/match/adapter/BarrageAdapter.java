/*
 * Feeds a RecyclerView with barrage messages, or with a single retry row when barrage display is
 * switched off. Messages come in through setMessages or addMessage, and each call refreshes the
 * whole data set. The showBarrage flag then decides the item count, the view type, which layout
 * createHolder inflates and whether bindHolder binds anything. Tapping the retry row asks
 * BarrageManager to connect its client.
 */
package com.evvenix.module.sns.match.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvenix.base.AppContext;
import com.evvenix.module.sns.R;
import com.evvenix.module.sns.barrage.BarrageManager;
import com.evvenix.module.sns.match.bean.BarrageNotifyBean;

import java.util.ArrayList;
import java.util.List;

public class BarrageAdapter extends RecyclerView.Adapter {

    /**
     * When addMessage pushes the list past this size, it drops the oldest entry, so messages added
     * one at a time never exceed this count.
     */
    public static final int MAX_MESSAGE_COUNT = 200;
    public static final int VIEW_TYPE_BARRAGE = 0;
    public static final int VIEW_TYPE_RETRY = 1;

    private int messageColor;
    private int selfColor;
    private int hintColor;

    private List<BarrageNotifyBean> messages;
    private Context context;
    private boolean showBarrage = true;

    public BarrageAdapter(Context context) {
        this.context = context;
        this.messages = new ArrayList<>();

        // A null AttributeSet makes these colors come from the context's theme. Each getColor
        // falls back to the matching color resource when the theme lacks the attribute, and the
        // array is recycled once all three are read.
        final TypedArray typedArray = this.context.obtainStyledAttributes(null, R.styleable.EvvenixTheme);
        messageColor = typedArray.getColor(R.styleable.EvvenixTheme_t_6, this.context.getResources().getColor(R.color.t_6));
        selfColor = typedArray.getColor(R.styleable.EvvenixTheme_t_7, this.context.getResources().getColor(R.color.t_7));
        hintColor = typedArray.getColor(R.styleable.EvvenixTheme_t_2,this.context.getResources().getColor(R.color.t_2));
        typedArray.recycle();
    }

    public void setMessages(List<BarrageNotifyBean> messages) {
        if (messages != null) {
            // The caller's list is kept by reference, not copied, so later addMessage calls add to
            // and remove from that same list, which must be mutable. A null argument is ignored
            // and the current list stays.
            this.messages = messages;
            notifyDataSetChanged();
        }
    }

    public void setShowBarrage(boolean show) {
        // Flipping the flag switches every row between message and retry views, so the whole data
        // set is refreshed.
        showBarrage = show;
        notifyDataSetChanged();
    }

    public void addMessage(BarrageNotifyBean bean) {
        if (bean != null) {
            messages.add(bean);
            // Only one entry is removed per add: the 201st message evicts index 0 and leaves 200.
            // A longer list handed in through setMessages is not trimmed down here.
            if (messages.size() > MAX_MESSAGE_COUNT) {
                messages.remove(0);
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        // When hidden, exactly one row, the retry view, is reported, even if there are no
        // messages.
        return showBarrage ? messages.size() : 1;
    }

    @Override
    public int getItemViewType(int position) {
        return showBarrage ? VIEW_TYPE_BARRAGE : VIEW_TYPE_RETRY;
    }

    public BarrageViewHolder createHolder(ViewGroup parent, int viewType) {
        // The layout is chosen from showBarrage rather than viewType; both agree when the holder
        // is created because getItemViewType reads the same flag.
        View view = showBarrage ? LayoutInflater.from(this.context).inflate(R.layout.item_barrage, parent, false) : LayoutInflater.from(this.context).inflate(R.layout.retry_barrage, parent, false);
        return new BarrageViewHolder(view, showBarrage);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((BarrageViewHolder) holder, position);
    }

    public void bindHolder(BarrageViewHolder holder, int position) {
        // Any exception while binding, for example an out-of-range position or a null current user
        // id at the equals call, is printed and the row keeps whatever it showed before. In retry
        // mode nothing is bound here.
        try {
            if (showBarrage) {
                bindMessage(holder, messages.get(position));
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    private void bindMessage(BarrageViewHolder holder, BarrageNotifyBean message) {
        holder.nicknameView.setText(message.getNickname());
        // Messages sent by the logged-in user get selfColor on the nickname, and everyone else's
        // get hintColor.
        if (AppContext.getInstance().getUserManager().getUserId().equals(message.getUserId())) {
            holder.nicknameView.setTextColor(selfColor);
        } else {
            holder.nicknameView.setTextColor(hintColor);
        }


        holder.contentView.setText(message.getContent());

        // Visibility is set both ways because holders are reused across messages.
        if (TextUtils.isEmpty(message.getTeamName())) {
            holder.teamNameView.setVisibility(View.GONE);
        } else {
            holder.teamNameView.setText(message.getTeamName());
            holder.teamNameView.setVisibility(View.VISIBLE);
        }

        // The sender ids "system" and "system_hint" mark messages shown without nickname or team,
        // with content colored selfColor or hintColor. Ordinary messages get messageColor, a
        // visible nickname and the team visibility set above.
        if ("system".equals(message.getUserId())) {
            holder.contentView.setTextColor(selfColor);
            holder.nicknameView.setVisibility(View.GONE);
            holder.teamNameView.setVisibility(View.GONE);
        } else if("system_hint".equals(message.getUserId())) {
            holder.contentView.setTextColor(hintColor);
            holder.nicknameView.setVisibility(View.GONE);
            holder.teamNameView.setVisibility(View.GONE);
        } else {
            holder.contentView.setTextColor(messageColor);
            holder.nicknameView.setVisibility(View.VISIBLE);
        }
    }

    public static class BarrageViewHolder extends RecyclerView.ViewHolder {

        TextView nicknameView;
        TextView teamNameView;
        TextView contentView;

        public BarrageViewHolder(final View itemView, boolean showBarrage) {
            super(itemView);
            // Only one set of views is looked up. A message-mode holder has no retry listener and
            // a retry-mode holder has null text fields, so a holder only works when bound in the
            // mode it was created in.
            if (showBarrage) {
                nicknameView = (TextView) itemView.findViewById(R.id.username);
                teamNameView = (TextView) itemView.findViewById(R.id.supportTeam);
                contentView = (TextView) itemView.findViewById(R.id.content);
            } else {
                final TextView retryView = (TextView) itemView.findViewById(R.id.retry);
                retryView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BarrageManager.getInstance().connectClient();
                    }
                });
            }

        }
    }
}
