/*
 * Shows a list of game names with one optional divider row and reports taps on ordinary rows.
 * setData supplies the list and the divider index, and setSelectedPosition chooses the highlighted
 * row. Neither setter refreshes the view, so the caller must call notifyDataSetChanged or a
 * similar method afterwards. getItemViewType selects the layout in inflateViewHolder. bindNameView
 * then uses the same type to decide whether a row gets selection colours and a click handler.
 */
package com.evvenix.module.sns.news.column.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvenix.attention.bean.GameListBean;
import com.evvenix.module.sns.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.List;

public class ColumnNameAdapter extends RecyclerView.Adapter {

    public interface OnGameSelectedListener {
        void onGameSelected(int position, String gameName);
    }
    private Context context;
    private List<GameListBean.GameItemBean> gameList;

    private OnGameSelectedListener listener;
    /**
     * Index of the highlighted row, compared directly against the adapter position in
     * bindNameView; the default 0 highlights the first row.
     */
    private int selectedPosition = 0;

    private static final int TYPE_NORMAL = 0;
    private static final int TYPE_DIVIDER = 1;

    /**
     * The default of -1 matches no adapter position, so every row is a normal row until setData
     * supplies an index.
     */
    private int dividerPosition = -1; // 分割线的位置

    public ColumnNameAdapter(Context context) {
        this.context = context;
    }

    /**
     * The divider index is a position within gameList itself, so the divider row also shows the
     * name of the item at that index.
     */
    public void setData(List<GameListBean.GameItemBean> gameList, int dividerPosition) {
        this.gameList = gameList;
        this.dividerPosition = dividerPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public void setOnGameSelectedListener(OnGameSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == dividerPosition) {
            return TYPE_DIVIDER; // 分割线类型
        }
        return TYPE_NORMAL; // 正常项类型
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds for both view types because inflateViewHolder wraps each layout in a
        // NameViewHolder.
        bindNameView((NameViewHolder) holder, position);
    }
    public NameViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_DIVIDER) {
            return new NameViewHolder(LayoutInflater.from(context).inflate(R.layout.item_column_manager_name_divider, parent, false));
        } else {
            return new NameViewHolder(LayoutInflater.from(context).inflate(R.layout.item_column_manager_name_layout, parent, false));
        }
    }
    public void bindNameView(final NameViewHolder viewHolder, final int position) {
        final GameListBean.GameItemBean item = getGameItem(position);
        if (item != null) {
            // A divider row shows only the name: it gets no selection colours and no click
            // listener, so tapping it does nothing.
            if (getItemViewType(position) == TYPE_DIVIDER) {
                // 处理分割线项
                viewHolder.nameView.setText(item.getFull_name() != null ? item.getFull_name() : "");
            } else {
                viewHolder.nameView.setText(item.getFull_name() != null ? item.getFull_name() : "");

                // For example, with selectedPosition 2, row 2 gets colour t_7 on background b_2.
                // Every other normal row is reset to t_3 with no background, which also clears
                // styling left over on a recycled view.
                if (selectedPosition == position) {
                    viewHolder.nameView.setTextColor(context.getResources().getColor(R.color.t_7));
                    viewHolder.nameView.setBackgroundResource(R.color.b_2);
                } else {
                    viewHolder.nameView.setTextColor(context.getResources().getColor(R.color.t_3));
                    viewHolder.nameView.setBackgroundDrawable(null);
                }

                viewHolder.nameView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        if (listener != null) {
                            // Passes the position captured at bind time and the item's getGame
                            // value, not its full name. A handler that moves the highlight must
                            // call setSelectedPosition and refresh the list itself.
                            listener.onGameSelected(position, item.getGame());
                        }
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        // A list that was never set counts as empty, so nothing is bound before setData.
        return gameList != null ? gameList.size() : 0;
    }

    private GameListBean.GameItemBean getGameItem(int position) {
        // Returns null when no list has been set, and bindNameView then leaves the row untouched.
        return  gameList != null && position <= gameList.size() ? gameList.get(position) : null;
    }

    public static class NameViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;

        public NameViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.item_column_manager_name);
        }
    }
}
