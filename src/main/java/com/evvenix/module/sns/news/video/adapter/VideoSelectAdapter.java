/*
 * Lists video filter subjects as chips, one of which is highlighted. The row layout is fixed at
 * construction by the type, and each row is styled by comparing its position with
 * selectedPosition. Taps are forwarded as the subject's id and position to an optional
 * OnItemClickListener. Neither setter notifies the RecyclerView, so callers must refresh it
 * themselves.
 */
package com.evvenix.module.sns.news.video.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvenix.module.sns.R;
import com.evvenix.module.sns.news.video.bean.VideoTypeSubsBean;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.List;

/**
 * *视频筛选adapter
 * *
 */
public class VideoSelectAdapter extends RecyclerView.Adapter {

    private Context context;
    private OnItemClickListener onItemClickListener = null;
    private List<VideoTypeSubsBean.Subjects> subjects;
    /**
     * Defaults to 0, so the first subject appears selected until setSelectedPosition is called.
     */
    private int selectedPosition = 0;
    /**
     * 布局类型 TYPE_SELECT 或 TYPE_ALL
     **/
    private int viewType = 0;
    public static int TYPE_SELECT = 1;
    public static int TYPE_ALL = 2;

    /**
     * TYPE_SELECT (1) selects the selectable layout, and any other value, TYPE_ALL (2) included,
     * selects the "all" layout.
     */
    public VideoSelectAdapter(Context mContext, int type) {
        context = mContext;
        viewType = type;
    }

    /**
     * Only records the index. An index outside the list leaves every row unselected.
     */
    public void setSelectedPosition(int index) {
        selectedPosition = index;
    }

    public void setSubjects(List<VideoTypeSubsBean.Subjects> selectSubjects) {
        subjects = selectSubjects;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Tests the type field rather than the viewType parameter, which is always 0 here because
     * getItemViewType is not overridden.
     */
    public VideoSelectViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = null;
        if (this.viewType == TYPE_SELECT)
            view = LayoutInflater.from(context).inflate(R.layout.video_select_item, parent, false);
        else
            view = LayoutInflater.from(context).inflate(R.layout.video_select_item_all, parent, false);
        VideoSelectViewHolder mHolder = new VideoSelectViewHolder(view);
        return mHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((VideoSelectViewHolder) holder, position);
    }

    /**
     * The tap reads subjects at the position captured during binding, so the list must still
     * contain that index when the tap happens.
     */
    public void bindViewHolder(VideoSelectViewHolder holder, final int position) {
        try {
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(subjects.get(position).getId(), position);
                    }
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
            // Both branches set the background and the colour because recycled holders carry over
            // the previous row's style.
            if (selectedPosition == position) {
                holder.container.setBackgroundResource(R.drawable.match_fgi_text_select_shape);
                holder.nameText.setTextColor(context.getResources().getColor(R.color.t_7));
            } else {
                holder.container.setBackgroundResource(R.drawable.match_fgi_text_shape);
                holder.nameText.setTextColor(context.getResources().getColor(R.color.t_12));
            }
            holder.nameText.setText(subjects.get(position).getName());
        } catch (Exception e) {
            Log.e("wtu", "视频选择====" + e.toString());
        }

    }

    @Override
    public int getItemCount() {
        return subjects != null ? subjects.size() : 0;
    }

    public static class VideoSelectViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        RelativeLayout container;


        public VideoSelectViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.videoSelectName);
            container = (RelativeLayout) itemView.findViewById(R.id.videoSelectRlayout);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;

    }

    public interface OnItemClickListener {

        void onItemClick(String id, int position);

    }

}
