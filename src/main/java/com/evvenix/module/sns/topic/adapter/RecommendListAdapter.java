/*
 * Shows recommended topics with a cover image, a video flag, a sticky marker, a time or source
 * label, counts, and a title color that depends on read state. Read state is held in mStatusMap.
 * setDataList and addDataList fill it from ReadStatusManager for each batch of ids, addTopicStatus
 * adds to it, and the bind step checks it for every row. addDataList drops incoming topics whose
 * id is already in the list, then fetches status only for the topics it appended.
 */
package com.evvenix.module.sns.topic.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvenix.cache.ReadStatusManager;
import com.evvenix.module.sns.R;
import com.evvenix.module.sns.helper.ImageOptions;
import com.evvenix.module.sns.topic.bean.TopicBean;
import com.evvenix.support.component.util.TimeUtils;
import com.evvenix.support.lib.pullToRefresh.ui.AbstractAppListAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RecommendListAdapter extends AbstractAppListAdapter<TopicBean> {


    /**
     * Title color for topics that are in mStatusMap, read from theme attribute t_1 with
     * R.color.t_1 as the fallback.
     */
    private int readColor;

    /**
     * Title color for topics that are not in mStatusMap, read from t_3 with R.color.t_3 as the
     * fallback.
     */
    private int unReadColor;
    /**
     * Maps topic id to read flag. Binding checks only whether the key exists, not its Boolean
     * value. Nothing here removes entries, so ids from earlier lists remain.
     */
    private HashMap<String, Boolean> mStatusMap = new HashMap<>();

    public RecommendListAdapter(Context context) {
        super(context, new ArrayList<TopicBean>());
        TypedArray array = mContext.obtainStyledAttributes(null, R.styleable.EvvenixTheme);
        readColor = array.getColor(R.styleable.EvvenixTheme_t_1, mContext.getResources().getColor(R.color.t_1));
        unReadColor = array.getColor(R.styleable.EvvenixTheme_t_3, mContext.getResources().getColor(R.color.t_3));
        array.recycle();

    }

    /**
     * Replaces the rows and merges read status for their ids; a null list is ignored.
     */
    public void setDataList(List<TopicBean> list) {
        if (list != null) {
            bean = list;
            fetchStatusMap(list);
            notifyDataSetChanged();
        }
    }

    /**
     * Incoming topics are compared only with rows already present, not with each other. With
     * current ids {a, b} and incoming {b, c, c}, both c items are appended.
     */
    public void addDataList(List<TopicBean> list) {
        if (list != null) {

            List<TopicBean> tempList = new ArrayList<>();
            for (TopicBean topicBean : list) {
                TopicBean result = topicBean;
                for (TopicBean item : bean) {
                    if (topicBean.getId().equals(item.getId())) {
                        result = null;
                        break;
                    }
                }
                if (result != null) {
                    tempList.add(result);
                }
            }

            bean.addAll(tempList);
            // Only the newly appended topics need a status lookup, because the earlier rows were
            // looked up already.
            fetchStatusMap(tempList);
            notifyDataSetChanged();
        }
    }

    /**
     * Collects the ids from the batch and merges the stored read flags for them into mStatusMap.
     */
    private void fetchStatusMap(List<TopicBean> list) {
        List<String> idList = new ArrayList<>();
        for (TopicBean item : list) {
            idList.add(item.getId());
        }
        mStatusMap.putAll(ReadStatusManager.getReadStatusMap(mContext, idList));
    }

    /**
     * Saves the id through ReadStatusManager and marks it in memory. This method does not notify
     * the list, so the row turns to the read color the next time it is bound.
     */
    public void addTopicStatus(String tid) {
        ReadStatusManager.saveReadStatus(mContext, tid);
        mStatusMap.put(tid, true);
    }

    @Override
    public int getCount() {
        return (getList() != null) ? getList().size() : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            RecommendListHolder holder = null;

            // A null tag also forces inflation, which covers the blank View returned by the catch
            // below, since that view has no holder.
            if (convertView == null || convertView.getTag() == null) {

                // Inflating with the parent and false applies the parent's layout params without
                // attaching the row; the ListView attaches it.
                convertView = mInflater.inflate(R.layout.recommend_listview_item, parent, false);

                holder = new RecommendListHolder();
                holder.cover = (ImageView)convertView.findViewById(R.id.cover);
                holder.videoFlag = (ImageView)convertView.findViewById(R.id.videoFlag);
                holder.statusView = convertView.findViewById(R.id.status);
                holder.title = (TextView)convertView.findViewById(R.id.title);
                holder.content = (TextView)convertView.findViewById(R.id.content);
                holder.time = (TextView)convertView.findViewById(R.id.time);
                holder.from = (TextView)convertView.findViewById(R.id.from);
                holder.commentCount = (TextView)convertView.findViewById(R.id.comment_count);
                holder.upCount = (TextView)convertView.findViewById(R.id.up_count);
                convertView.setTag(holder);

            } else {
                holder = (RecommendListHolder)convertView.getTag();
            }

            TopicBean topic = getList().get(position);
            bindDataToView(holder, topic);
        } catch (Exception e) {
            return new View(mContext);
        }
        return convertView;
    }

    private void bindDataToView(RecommendListHolder holder, TopicBean topic) {

        // 封面
        if (!TextUtils.isEmpty(topic.getRecommendCover()) || !TextUtils.isEmpty(topic.getCover_url())) {
            // recommendCover takes priority, and cover_url is used only when recommendCover is
            // empty.
            String cover = TextUtils.isEmpty(topic.getRecommendCover()) ? topic.getCover_url() : topic.getRecommendCover();
            holder.cover.setVisibility(View.VISIBLE);
            // Clearing the bitmap first keeps a reused row from showing the previous topic's cover
            // while the new one loads.
            holder.cover.setImageBitmap(null);
            // A topic counts as a video when its videos list is non-empty or has_video is "1"; the
            // two cases use different display listeners.
            if ((topic.getVideos() != null && !topic.getVideos().isEmpty()) || "1".equals(topic.getHas_video())) {
                holder.videoFlag.setVisibility(View.VISIBLE);

                ImageLoader.getInstance().displayImage(mContext, cover, holder.cover,
                        ImageOptions.basicOptions, ImageOptions.videoDisplayListener());
            } else {
                holder.videoFlag.setVisibility(View.GONE);

                ImageLoader.getInstance().displayImage(mContext, cover, holder.cover,
                        ImageOptions.basicOptions, ImageOptions.defaultDisplayListener());
            }
        } else {
            holder.cover.setVisibility(View.GONE);
            holder.videoFlag.setVisibility(View.GONE);
        }

        // 置顶帖
        if ("1".equals(topic.getSticky_type()) || "1".equals(topic.getIs_top())) {
            holder.statusView.setVisibility(View.VISIBLE);
        } else {
            holder.statusView.setVisibility(View.GONE);
        }

        // title
        holder.title.setText(topic.getTitle());

        // time
        if ("2".equals(topic.getType())) {
            holder.time.setText(TimeUtils.formatTime(topic.getPublish_time()));
        } else {
            holder.time.setText(TimeUtils.formatTime(topic.getRecommend_time()));
        }

        // 标题变色
        if (mStatusMap.containsKey(topic.getId())) {
            holder.title.setTextColor(readColor);
        } else {
            holder.title.setTextColor(unReadColor);
        }

        // When game is set, the row shows game_ch instead of the time, so the two labels never
        // show together.
        if (!TextUtils.isEmpty(topic.getGame())) {
            holder.from.setText(topic.getGame_ch());

            holder.from.setVisibility(View.VISIBLE);
            holder.time.setVisibility(View.GONE);
        } else {
            holder.from.setVisibility(View.GONE);
            holder.time.setVisibility(View.VISIBLE);
        }


        int upCount = 0;
        int commentCount = 0;

        // Both values are parsed in one try, so if the first fails, the second also stays 0 and is
        // hidden.
        try {
            upCount = Integer.valueOf(topic.getGood_count());
            commentCount = Integer.valueOf(topic.getComment_count());
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (upCount > 0) {
            holder.upCount.setVisibility(View.VISIBLE);
            holder.upCount.setText("赞 " + topic.getGood_count());
        } else {
            holder.upCount.setVisibility(View.GONE);
        }

        if (commentCount > 0) {
            holder.commentCount.setVisibility(View.VISIBLE);
            holder.commentCount.setText("评论 " + topic.getComment_count());
        } else {
            holder.commentCount.setVisibility(View.GONE);
        }
    }


    /**
     * Caches one row's views so binding does not call findViewById again.
     */
    private static class RecommendListHolder
    {
        ImageView cover;

        ImageView videoFlag;

        View statusView;

        TextView title;

        TextView content;

        TextView time;

        TextView from;

        TextView commentCount;

        TextView upCount;
    }

}
