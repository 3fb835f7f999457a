/*
 * Fills a grid of topic cells from a list of SubjectBean, splitting each title across a large
 * first-letter view and a normal view and coloring cells in a repeating three-color pattern.
 * getView reuses a recycled cell through its tagged TopicViewHolder and hands it to bindItem.
 * bindItem sets every color and visibility on each call, so a reused cell carries nothing over
 * from its previous position, and it styles the last cell apart from the others.
 */
package com.evvenix.module.sns.topic.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvenix.module.sns.R;
import com.evvenix.module.sns.topic.bean.SubjectListBean.SubjectBean;
import com.evvenix.support.component.util.StringUtil;
import com.evvenix.support.lib.pullToRefresh.ui.AbstractAppListAdapter;

import java.util.List;

public class TopicAdapter extends AbstractAppListAdapter<SubjectBean> {

    public TopicAdapter(Context context, List<SubjectBean> datas) {
        super(context, datas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TopicViewHolder holder;
        // A new cell is inflated only when there is nothing to recycle; the holder stored as the
        // view's tag saves the four findViewById lookups on later reuse.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.topic_grid_item, parent, false);
            holder = new TopicViewHolder();
            holder.bigTitle = (TextView) convertView.findViewById(R.id.textViewBig);
            holder.normalTitle = (TextView) convertView.findViewById(R.id.textViewNormal);
            holder.signinBefore = (TextView) convertView.findViewById(R.id.textSiginBefore);
            holder.signinAfter = (TextView) convertView.findViewById(R.id.textSiginAfter);
            convertView.setTag(holder);
        } else {
            holder = (TopicViewHolder) convertView.getTag();
        }
        bindItem(holder, getList().get(position), position);
        return convertView;
    }

    private void bindItem(TopicViewHolder holder, SubjectBean subjectBean, int position) {
        String title = subjectBean.getTitle();
        // The last cell hides both sign-in labels and uses the username color; with a single item,
        // position 0 is also the last, so it gets this plain style instead of the first color.
        if (position == getCount() - 1) {
            holder.signinBefore.setVisibility(View.GONE);
            holder.signinAfter.setVisibility(View.GONE);
            holder.bigTitle.setTextColor(mContext.getResources().getColor(R.color.tv_username));
            holder.normalTitle.setTextColor(mContext.getResources().getColor(R.color.tv_username));
        } else {
            // Visibility is reset here because a recycled view may have been the last cell before,
            // where both labels were hidden.
            holder.signinBefore.setVisibility(View.VISIBLE);
            holder.signinAfter.setVisibility(View.VISIBLE);
            // Colors cycle by position: 0, 3, 6 use t_19_1; 1, 4, 7 use t_19_2; 2, 5, 8 use
            // t_19_3. In a list of five, positions 0 to 3 follow the cycle and position 4 takes
            // the last-cell style.
            switch (position % 3) {
                case 0:
                    holder.signinBefore.setTextColor(mContext.getResources().getColor(R.color.t_19_1));
                    holder.signinAfter.setTextColor(mContext.getResources().getColor(R.color.t_19_1));
                    holder.bigTitle.setTextColor(mContext.getResources().getColor(R.color.t_19_1));
                    holder.normalTitle.setTextColor(mContext.getResources().getColor(R.color.t_19_1));
                    break;
                case 1:
                    holder.signinBefore.setTextColor(mContext.getResources().getColor(R.color.t_19_2));
                    holder.signinAfter.setTextColor(mContext.getResources().getColor(R.color.t_19_2));
                    holder.bigTitle.setTextColor(mContext.getResources().getColor(R.color.t_19_2));
                    holder.normalTitle.setTextColor(mContext.getResources().getColor(R.color.t_19_2));
                    break;
                case 2:
                    holder.signinBefore.setTextColor(mContext.getResources().getColor(R.color.t_19_3));
                    holder.signinAfter.setTextColor(mContext.getResources().getColor(R.color.t_19_3));
                    holder.bigTitle.setTextColor(mContext.getResources().getColor(R.color.t_19_3));
                    holder.normalTitle.setTextColor(mContext.getResources().getColor(R.color.t_19_3));
                    break;
            }

        }

        // The title is split after its first character: "Daily" shows "D" in the big view and
        // "aily" in the normal view. A one-character title leaves the normal text empty. An empty
        // title clears both views.
        if (!StringUtil.isEmpty(title)) {
            holder.bigTitle.setText(title.substring(0, 1));
            holder.normalTitle.setText(title.substring(1));
        } else {
            holder.bigTitle.setText("");
            holder.normalTitle.setText("");
        }
    }


    static class TopicViewHolder {
        TextView bigTitle;
        TextView normalTitle;
        TextView signinBefore;
        TextView signinAfter;
    }

    @Override
    public int getCount() {
        // Counts the base adapter's list directly; bindItem compares against this to find the last
        // cell.
        return getList().size();
    }
}
