/*
 * Shows a list of match entries in a RecyclerView, each as a name plus a status label, or a single
 * placeholder row when the list is null or empty. getItemCount and getItemViewType choose between
 * those two cases. createItemViewHolder inflates the matching layout and bindItemViewHolder fills
 * it. Each bound match row carries its bean as the view tag, and one shared click listener reads
 * that tag back and forwards it to the MatchClickListener given to setListener.
 */
package com.evvenix.module.sns.homepage.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvenix.module.sns.R;
import com.evvenix.module.sns.homepage.bean.MatchScheduleBean;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;

public class MatchScheduleAdapter extends RecyclerView.Adapter{

    /**
     * Stored as passed in, not copied, so the caller's list is what every count and bind reads.
     */
    private ArrayList<MatchScheduleBean.MatchScheduleListBean> matches;
    /**
     * May stay null; clicks are then ignored.
     */
    public MatchClickListener listener;

    public MatchScheduleAdapter(ArrayList<MatchScheduleBean.MatchScheduleListBean> matches) {
        this.matches = matches;
    }

    public void setListener(MatchClickListener listener) {
        this.listener = listener;
    }

    /**
     * One instance serves every row and relies on the tag set in bindItemViewHolder to know which
     * match was clicked; it skips the callback when the tag or the listener is null.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            NBSEventTraceEngine.onClickEventEnter(view, this);
            MatchScheduleBean.MatchScheduleListBean listBean = (MatchScheduleBean.MatchScheduleListBean) view.getTag();
            if (listBean != null && listener != null) {
                listener.onMatchClick(listBean);
            }
            NBSEventTraceEngine.onClickEventExit();
        }
    };

    public interface MatchClickListener {
        void onMatchClick(MatchScheduleBean.MatchScheduleListBean listBean);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    /**
     * viewType 1 gets the match row layout; every other value, in practice 0, gets the shared
     * empty view.
     */
    public BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder;
        if (viewType == 1) {
            View v = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.itemt_fragment_match_schedule, parent, false);
            holder = new MatchViewHolder(v);
        }else {
            View v = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.global_empty_view, parent, false);
            holder = new EmptyViewHolder(v);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemViewHolder((BaseViewHolder) holder, position);
    }

    public void bindItemViewHolder(BaseViewHolder holder, int position) {
        // Any exception while binding is caught and printed, so a row that fails keeps whatever
        // was set on it before the failure.
        try{
            if ( 1 == getItemViewType(position)) {
                MatchScheduleBean.MatchScheduleListBean bean = matches.get(position);
                MatchViewHolder viewHolder = (MatchViewHolder) holder;
                // The tag lets the shared click listener find the match; rebinding a recycled row
                // replaces the previous bean.
                viewHolder.itemView.setTag(bean);
                viewHolder.itemView.setOnClickListener(itemClickListener);
                viewHolder.nameView.setText(bean.getName());
                // Only status 0, 1 and 2 set a label and background; other values set neither.
                int state = bean.getStatus();
                if (state == 0) {
                    viewHolder.stateView.setText("未开始");
                    viewHolder.stateView.setBackgroundResource(R.drawable.match_no_start);
                } else if (1 == state) {
                    viewHolder.stateView.setText("进行中");
                    viewHolder.stateView.setBackgroundResource(R.drawable.match_processing);
                } else if (2 == state) {
                    viewHolder.stateView.setText("已结束");
                    viewHolder.stateView.setBackgroundResource(R.drawable.match_ended);
                }

            } else {
                EmptyViewHolder viewHolder = (EmptyViewHolder) holder;
                viewHolder.emptyView.setVisibility(View.VISIBLE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        // Reserves one row for the placeholder: an empty list gives a count of 1, while three
        // matches give 3.
        return matches == null || matches.size() == 0 ? 1 : matches.size();
    }

    // 1 = match item, 0 = empty placeholder
    @Override
    public int getItemViewType(int position) {
        // The type is the same for every position, so with three matches positions 0 to 2 all
        // return 1, and an empty list makes its single row 0.
        return matches == null || matches.size() == 0 ? 0 : 1;
    }


    /**
     * Common return type so createItemViewHolder can hand back either holder kind.
     */
    public static class BaseViewHolder extends RecyclerView.ViewHolder{
        public BaseViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class MatchViewHolder extends BaseViewHolder{
        private TextView nameView, stateView;

        public MatchViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.item_fragment_match_schedule_name);
            stateView = (TextView) itemView.findViewById(R.id.item_fragment_match_schedule_state);
        }
    }

    public static class EmptyViewHolder extends BaseViewHolder{
        RelativeLayout emptyView;

        public EmptyViewHolder(View v) {
            super(v);
            emptyView = (RelativeLayout) v.findViewById(R.id.global_empty_view);
        }
    }

}
