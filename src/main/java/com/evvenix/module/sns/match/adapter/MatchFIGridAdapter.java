/*
 * Grid adapter that shows short name cells for one of three lists: events, players or teams.
 * Whichever setter ran last selects the list through dataType, and the other lists are kept but
 * ignored. Each name is cut to at most five characters, and the cell at selectedPosition is drawn
 * with the selected background and text color. The setters do not refresh the grid, so callers
 * must notify the adapter after changing data or selection.
 */
package com.evvenix.module.sns.match.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvenix.module.sns.R;
import com.evvenix.module.sns.homepage.bean.MatchPlayerListBean;
import com.evvenix.module.sns.homepage.bean.MatchTeamListBean;
import com.evvenix.module.sns.match.bean.MatchEventListBean;

public class MatchFIGridAdapter extends BaseAdapter {

    private final int TYPE_EVENT = 0x01;
    private final int TYPE_PLAYER = 0x02;
    private final int TYPE_TEAM = 0x03;

    /**
     * Defaults to 0, so the first cell is highlighted until a caller sets another position.
     */
    private int selectedPosition = 0;
    /**
     * Starts at 0, which matches no type, so getCount returns 0 until a setter runs.
     */
    private int dataType;
    private MatchEventListBean eventList = null;
    private MatchPlayerListBean playerList = null;
    private MatchTeamListBean teamList = null;

    public void setEventList(MatchEventListBean eList) {
        eventList = eList;
        dataType = TYPE_EVENT;
    }

    public void setPlayerList(MatchPlayerListBean pList) {
        playerList = pList;
        dataType = TYPE_PLAYER;
    }

    public void setTeamList(MatchTeamListBean tList) {
        teamList = tList;
        dataType = TYPE_TEAM;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }


    @Override
    public int getCount() {
        // Counts only the list matching dataType; if that list is null the grid is empty, even
        // when another list is set.
        if (dataType == TYPE_EVENT && eventList != null) {
            return eventList.getData().size();
        } else if (dataType == TYPE_PLAYER && playerList != null) {
            return playerList.getData().size();
        } else if (dataType == TYPE_TEAM && teamList != null) {
            return teamList.getData().size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than a data item.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rootView = convertView;
        try {
            GridItemHolder holder = null;
            // A recycled view without a GridItemHolder tag, such as the fallback view from the
            // catch block, is not reused and a fresh cell is inflated.
            if (rootView == null || !(rootView.getTag() instanceof GridItemHolder)) {
                holder = new GridItemHolder();
                rootView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.match_fragment_grid_item, parent, false);
                holder.nameText = (TextView) rootView.findViewById(R.id.mfgi_name);
                holder.nameLayout = (RelativeLayout) rootView.findViewById(R.id.mfgi_name_layout);
                rootView.setTag(holder);
            } else {
                holder = (GridItemHolder) rootView.getTag();
            }

            String nameStr = "";

            // dataType picks the field shown: competition name for events, name for players, short
            // name for teams.
            switch (dataType){
                case TYPE_EVENT:
                    nameStr = eventList.getData().get(position).getComp_name();
                    break;

                case TYPE_PLAYER:
                    nameStr = playerList.getData().get(position).getName();
                    break;
                case TYPE_TEAM:
                    nameStr = teamList.getData().get(position).getShort_name();
                    break;
            }

            // A null name shows as empty. Longer names are cut to the first five UTF-16
            // characters, so "ABCDEFG" becomes "ABCDE".
            if(nameStr != null) {
                if (nameStr.length() > 5) {
                    nameStr = nameStr.substring(0, 5);
                }
            }else{
                nameStr = "";
            }
            holder.nameText.setText(nameStr);

            // Both branches always set the background and color, so a recycled cell never keeps
            // the highlight from an earlier position.
            if(selectedPosition == position){
                holder.nameLayout.setBackgroundResource(R.drawable.match_fgi_text_select_shape);
                holder.nameText.setTextColor(parent.getContext().getResources().getColor(R.color.t_7));
            }else{
                holder.nameLayout.setBackgroundResource(R.drawable.match_fgi_text_shape);
                holder.nameText.setTextColor(parent.getContext().getResources().getColor(R.color.t_12));
            }
        }catch (Exception ex){
            // On any failure a bare View without a holder tag is returned. If it is reused as
            // convertView, a new row view is inflated in its place.
            rootView = new View(parent.getContext());
        }
        return rootView;
    }


    public class GridItemHolder {
        public TextView nameText;
        public RelativeLayout nameLayout;
    }

}
