/*
 * Backs a grid of name cells that shows one of three lists: match events, players or teams.
 * Whichever setter was called last picks the list through the mode field, and getCount and getView
 * read only that list. Each name is cut to five characters, and the cell at selectedPosition gets
 * the highlight shape and color. The setters do not call notifyDataSetChanged, so callers must
 * refresh the grid themselves.
 */
package com.evvenix.module.sns.esports.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvenix.module.sns.R;
import com.evvenix.module.sns.esports.bean.MatchEventListBean;
import com.evvenix.module.sns.esports.bean.MatchPlayerListBean;
import com.evvenix.module.sns.esports.bean.MatchTeamListBean;

public class MatchFIGridAdapter extends BaseAdapter {

    /**
     * Mode codes. mode starts at 0, which matches none of them, so the grid is empty until a
     * setter runs.
     */
    private final int eventMode = 1;
    private final int playerMode = 2;
    private final int teamMode = 3;

    private int mode;
    /**
     * Defaults to 0, so the first cell is highlighted before setSelectedPosition is ever called.
     */
    private int selectedPosition = 0;

    private MatchEventListBean eventList = null;
    private MatchPlayerListBean playerList = null;
    private MatchTeamListBean teamList = null;

    public MatchFIGridAdapter() {

    }

    /**
     * Switching mode keeps the other lists in memory, but they are ignored until their setter is
     * called again.
     */
    public void setEventList(MatchEventListBean eventList) {
        this.eventList = eventList;
        mode = eventMode;
    }

    public void setPlayerList(MatchPlayerListBean playerList) {
        this.playerList = playerList;
        mode = playerMode;
    }

    public void setTeamList(MatchTeamListBean teamList) {
        this.teamList = teamList;
        mode = teamMode;
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    @Override
    public int getCount() {
        // The list for the current mode must be non-null for its size to count. Its getData() is
        // dereferenced without a check.
        if (mode == eventMode && eventList != null) {
            return eventList.getData().size();
        } else if (mode == playerMode && playerList != null) {
            return playerList.getData().size();
        } else if (mode == teamMode && teamList != null) {
            return teamList.getData().size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than a bean; callers look the item up in the list
        // they passed in.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = null;
        try {
            GridItemHolder holder;
            // A recycled view is reused only if its tag is a GridItemHolder; any other view is
            // replaced by a freshly inflated row.
            if (convertView == null || !(convertView.getTag() instanceof GridItemHolder)) {
                holder = new GridItemHolder();
                rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.match_fragment_grid_item, parent, false);
                holder.nameText = (TextView) rowView.findViewById(R.id.mfgi_name);
                holder.nameLayout = (RelativeLayout) rowView.findViewById(R.id.mfgi_name_layout);
                rowView.setTag(holder);
            } else {
                rowView = convertView;
                holder = (GridItemHolder) rowView.getTag();
            }

            String name = "";
            // In mode 0 no branch matches and the cell shows an empty name.
            switch (mode) {
                case eventMode:
                    name = eventList.getData().get(position).getComp_name();
                    break;
                case playerMode:
                    name = playerList.getData().get(position).getName();
                    break;
                case teamMode:
                    name = teamList.getData().get(position).getShort_name();
                    break;
            }

            // Names longer than five characters are cut, for example "ABCDEFG" becomes "ABCDE". A
            // null name becomes "".
            if (name != null) {
                if (name.length() > 5) {
                    name = name.substring(0, 5);
                }
            } else {
                name = "";
            }

            holder.nameText.setText(name);

            // The selected cell gets the select shape and color t_7; all others get the plain
            // shape and t_12, which resets recycled rows.
            if (selectedPosition == position) {
                holder.nameLayout.setBackgroundResource(R.drawable.match_fgi_text_select_shape);
                holder.nameText.setTextColor(parent.getContext().getResources().getColor(R.color.t_7));
            } else {
                holder.nameLayout.setBackgroundResource(R.drawable.match_fgi_text_shape);
                holder.nameText.setTextColor(parent.getContext().getResources().getColor(R.color.t_12));
            }
        } catch (Exception e) {
            // Any exception, such as an index out of range after the list shrinks, yields an empty
            // plain View in place of the row.
            rowView = new View(parent.getContext());
        }
        return rowView;
    }

    public class GridItemHolder {
        /**
         * gridview的item选项按钮文本
         */
        public TextView nameText;
        /**
         * gridview的item选项按钮layout
         */
        public RelativeLayout nameLayout;
    }

}
