/*
 * Shows subscribable columns as rows with a cover, title, game name and subscribe mark, and lets a
 * tap flip the subscription. The tap writes the new state into the column bean itself and updates
 * the mark. It then hands the changed bean to the ColumnClickListener, so the listener sees the
 * state after the flip. With no list set the adapter shows no rows.
 */
package com.evvenix.attention.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvenix.attention.R;
import com.evvenix.attention.DisplayOptions;
import com.evvenix.attention.bean.ColumnSubcribedBean;
import com.evvenix.support.lib.roundedimageview.RoundedImageView;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ColumnAdapter extends RecyclerView.Adapter {
    private List<ColumnSubcribedBean.Columns> columns;

    private Context context;
    private ColumnClickListener listener;


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindColumnViewHolder((ColumnViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createColumnViewHolder(parent, viewType);
    }


    public ColumnAdapter(Context context, ColumnClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Keeps the given list by reference, null included; null gives zero rows.
     */
    public void setColumns(List<ColumnSubcribedBean.Columns> games) {
        this.columns = games;
        notifyDataSetChanged();
    }


    public ColumnViewHolder createColumnViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_guide_column, parent, false);
        return new ColumnViewHolder(view);
    }


    /**
     * A null title or game name shows as empty text. A position past the list end leaves the row
     * as it was.
     */
    public void bindColumnViewHolder(final ColumnViewHolder holder, int position) {

        final ColumnSubcribedBean.Columns column = getColumn(position);
        if (column != null) {
            ImageLoader.getInstance().displayImage(column.getCover_url(), holder.coverView, DisplayOptions.errorOptions);
            holder.titleView.setText(column.getTitle() != null ? column.getTitle() : "");
            holder.gameView.setText(column.getGame_ch() != null ? column.getGame_ch() : "");
            holder.statusView.setSelected(1 == column.getUser_subscribe());

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    // Only 1 counts as subscribed. 1 becomes 0, and any other value, such as 0 or
                    // 2, becomes 1.
                    if (1 == column.getUser_subscribe()) {
                        column.setUser_subscribe(0);
                    } else {
                        column.setUser_subscribe(1);
                    }
                    // Set from the bean after the flip, so the mark matches what the listener
                    // receives.
                    holder.statusView.setSelected(1 == column.getUser_subscribe() ? true : false);

                    if (listener != null) {
                        listener.onColumnClick(column);
                    }
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        return columns != null ? columns.size() : 0;
    }

    /**
     * Returns null instead of throwing when the list is missing or shorter than position + 1,
     * which makes bind skip the row.
     */
    private ColumnSubcribedBean.Columns getColumn(int position) {
        return (columns != null && columns.size() > position ? columns.get(position) : null);

    }


    public static class ColumnViewHolder extends RecyclerView.ViewHolder {
        public final RoundedImageView coverView;
        public final TextView titleView;
        public final TextView gameView;
        public final ImageView statusView;

        public ColumnViewHolder(View view) {
            super(view);
            coverView = (RoundedImageView) view.findViewById(R.id.cover);
            titleView = (TextView) view.findViewById(R.id.title);
            gameView = (TextView) view.findViewById(R.id.game);
            statusView = (ImageView) view.findViewById(R.id.status);

        }

    }

    /**
     * Receives the column bean after its user_subscribe value has been flipped.
     */
    public interface ColumnClickListener {
        void onColumnClick(ColumnSubcribedBean.Columns room);
    }
}
