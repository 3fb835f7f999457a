/*
 * Shows topic search results in a list and colors the first case-insensitive match of the search
 * key in each title. setDataList stores the rows and the key together and refreshes the list.
 * getView inflates a row or reuses one, keeping its views in a holder stored as the row's tag, and
 * then bindDataToView fills in the author, time, title and counts. bindDataToView lowercases
 * mSearchKey, so a key must have been stored by setDataList before any row is bound.
 */
package com.evvenix.module.sns.topic.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvenix.module.sns.R;
import com.evvenix.module.sns.topic.bean.TopicBean;
import com.evvenix.support.component.util.StringUtil;
import com.evvenix.support.component.util.TimeUtils;
import com.evvenix.support.lib.pullToRefresh.ui.AbstractAppListAdapter;

import java.util.ArrayList;
import java.util.List;

public class NewsSearchListAdapter extends AbstractAppListAdapter<TopicBean> {

    private Context mContext;

    /**
     * Read once in the constructor from the theme's t_7 attribute and shared by all rows.
     */
    private int mHighlightColor;

    /**
     * The key from the last setDataList call that had a non-null list; it decides where the
     * highlight goes.
     */
    private String mSearchKey;

    public NewsSearchListAdapter(Context context) {
         super(context, new ArrayList<TopicBean>());

         mContext = context;
         // Passing null as the attribute set means the EvvenixTheme values come only from the
         // context's theme.
         TypedArray array = mContext.obtainStyledAttributes(null, R.styleable.EvvenixTheme);
         // If the theme does not define EvvenixTheme_t_7, R.color.t_7 is used
         // as the fallback value.
         mHighlightColor = array.getColor(R.styleable.EvvenixTheme_t_7, mContext.getResources().getColor(R.color.t_7));
         // The TypedArray goes back to the pool here, so it must not be read after this line.
         array.recycle();
     }

    @Override
    public void setDataList(List<TopicBean> list, String searchKey) {
        // A null list is ignored, so both the old rows and the old key stay in place.
        if (list != null) {
            mSearchKey = searchKey;
            bean = list;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        // The constructor gives the base class an empty ArrayList, so the count starts at zero.
        return getList().size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NewsSearchListHolder holder;

        // Only a new row inflates and looks up its views; a reused row gets them back from its
        // tag.
        if (convertView == null) {

            // Because the root is null, the layout_* attributes on the item's root element are not
            // applied from a parent.
            convertView = mInflater.inflate(R.layout.topic_search_listview_item, null);

            holder = new NewsSearchListHolder();
            holder.userName = (TextView)convertView.findViewById(R.id.user_name);
            holder.updateTime = (TextView)convertView.findViewById(R.id.update_time);
            holder.title = (TextView)convertView.findViewById(R.id.title);
            holder.upCount = (TextView)convertView.findViewById(R.id.topic_up_count);
            holder.commentCount = (TextView)convertView.findViewById(R.id.topic_comment_count);
            holder.upIcon = (ImageView)convertView.findViewById(R.id.img_up);
            holder.commentIcon = (ImageView)convertView.findViewById(R.id.img_comment);
            convertView.setTag(holder);

        } else {
            holder = (NewsSearchListHolder)convertView.getTag();
        }

        TopicBean topic = getList().get(position);
        bindDataToView(holder, topic);

        return convertView;
    }

    private void bindDataToView(NewsSearchListHolder holder, TopicBean topic) {
        holder.userName.setText("作者: " + topic.getAuthor());
        holder.updateTime.setText(TimeUtils.formatTime(topic.getReply_time()));

        String title = topic.getTitle();

        if (!StringUtil.isEmpty(title)) {

            // The match ignores case, but the span uses the original title. For example, title
            // "Dota2 Guide" with key "guide" gives index 6, so characters 6 to 11 ("Guide") are
            // colored. Only the first match is colored.
            int index = title.toLowerCase().indexOf(mSearchKey.toLowerCase());
            if (index >= 0) {
                SpannableStringBuilder spanText = new SpannableStringBuilder(title);
                spanText.setSpan(new ForegroundColorSpan(mHighlightColor), index, index + mSearchKey.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                holder.title.setText(spanText);
            }  else {
                holder.title.setText(topic.getTitle());
            }
        } else {
            holder.title.setText(title);
        }

        // Both counts start at zero, so a value that fails to parse hides its icon and number.
        int upCount = 0;
        int commentCount = 0;

        // Both values are parsed in one try. If good_count is "abc" and comment_count is "5", the
        // first parse throws, commentCount stays 0, and both counts are hidden.
        try {
            upCount = Integer.valueOf(topic.getGood_count());
            commentCount = Integer.valueOf(topic.getComment_count());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Both branches set visibility on purpose: a reused row still has the visibility from its
        // last item.
        if (upCount > 0) {
            holder.upIcon.setVisibility(View.VISIBLE);
            holder.upCount.setVisibility(View.VISIBLE);
            holder.upCount.setText(topic.getGood_count());
        } else {
            holder.upIcon.setVisibility(View.GONE);
            holder.upCount.setVisibility(View.GONE);
        }

        if (commentCount > 0) {
            holder.commentIcon.setVisibility(View.VISIBLE);
            holder.commentCount.setVisibility(View.VISIBLE);
            holder.commentCount.setText(topic.getComment_count());
        } else {
            holder.commentIcon.setVisibility(View.GONE);
            holder.commentCount.setVisibility(View.GONE);
        }
    }


    /**
     * Caches one row's views so binding does not call findViewById again.
     */
    static class NewsSearchListHolder {
        TextView userName;
        TextView updateTime;
        TextView title;
        TextView upCount;
        TextView commentCount;
        ImageView upIcon;
        ImageView commentIcon;
    }
}
