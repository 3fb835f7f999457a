/*
 * Shows reply comments, each rendered through FaceImgUtil, and sends taps and long presses to a
 * CommentItemListener with the row position. setDataList and removeItem append a placeholder
 * CommentBean flagged as an empty view when the list would otherwise be empty, and that row is
 * bound but hidden. setSelectedId marks one comment's text as pressed, and setOpenFromNotify is
 * passed to FaceImgUtil on every bind.
 */
package com.evvenix.module.sns.topic.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvenix.module.sns.R;
import com.evvenix.module.sns.topic.bean.CommentBean;
import com.evvenix.module.sns.topic.callback.CommentItemListener;
import com.evvenix.module.sns.topic.utils.FaceImgUtil;
import com.evvenix.module.sns.topic.widget.LongClickLinkMovementMethod;
import com.evvenix.support.lib.pullToRefresh.ui.AbstractAppListAdapter;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.List;

public class SecondCommentsListAdapter extends AbstractAppListAdapter<CommentBean> {

    /**
     * Called without a null check from the click handlers, so the constructor argument must not be
     * null if rows get tapped.
     */
    private CommentItemListener mItemClickListener;

    private boolean mOpenFromNotify = false;

    /**
     * Compared with each comment id during binding; the empty default matches no comment that has
     * a non-empty id.
     */
    private String mSelectedId = "";

    public SecondCommentsListAdapter(Context context, CommentItemListener itemClickListener) {
        super(context, new ArrayList<CommentBean>());

        mItemClickListener = itemClickListener;
    }

    public void setOpenFromNotify(boolean isFromNotify) {
        mOpenFromNotify = isFromNotify;
    }

    public void setSelectedId(String selectedId) {
        mSelectedId = selectedId;
    }

    /**
     * An empty list has the placeholder added to the caller's own list. A null list is replaced by
     * a new list that holds only the placeholder.
     */
    public void setDataList(List<CommentBean> list) {
        if (list != null) {
            bean = list;
            if (bean.isEmpty()) {
                addFadeItem();
            }
        } else {
            bean = new ArrayList<>();
            addFadeItem();
        }

        notifyDataSetChanged();
    }

    /**
     * New items go straight into bean, so later incoming items are also checked against ones added
     * earlier in the same call. With existing {a} and incoming {b, b}, one b is added.
     */
    public void addDataList(List<CommentBean> list) {
        if (list != null) {
            for (CommentBean commentBean : list) {
                CommentBean result = commentBean;
                for (CommentBean item : bean) {
                    if (commentBean.getId().equals(item.getId())) {
                        result = null;
                        break;
                    }
                }

                if (result != null) {
                    bean.add(result);
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * pos must be a valid index. When the last real row is removed, the placeholder is added back.
     */
    public void removeItem(int pos) {
        bean.remove(pos);
        if (getCount() == 0) {
            addFadeItem();
        }
        notifyDataSetChanged();
    }

    /**
     * Adds an item flagged as an empty view; getView hides its row.
     */
    private void addFadeItem() {
        CommentBean item = new CommentBean();
        item.setEmptyView(true);
        bean.add(item);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        try {
            SecondCommentsHolder holder;

            // A row whose tag is not this holder type is inflated again, including the blank View
            // returned by the catch.
            if (convertView == null || !(convertView.getTag() instanceof SecondCommentsHolder)) {

                convertView = mInflater.inflate(R.layout.comment_detail_2nd_comment_item, parent, false);
                holder = new SecondCommentsHolder();
                holder.content = (TextView)convertView.findViewById(R.id.content);
                convertView.setTag(holder);
                // The highlight color is made transparent, and the movement method is set once at
                // inflation and kept when the row is reused.
                holder.content.setHighlightColor(mContext.getResources().getColor(R.color.transparent));
                holder.content.setMovementMethod(LongClickLinkMovementMethod.getInstance());

            } else {
                holder = (SecondCommentsHolder)convertView.getTag();
            }

            final CommentBean comment = getList().get(position);

            // Visibility is set in both branches because a reused row may last have shown the
            // placeholder.
            if (comment.isEmptyView()) {
                convertView.setVisibility(View.GONE);
            } else {
                convertView.setVisibility(View.VISIBLE);
                FaceImgUtil helper = new FaceImgUtil(mContext, holder.content, comment, mOpenFromNotify);
                helper.loadText();

                // The pressed state is reset on every bind so a reused row does not keep another
                // comment's selection.
                if (comment.getId().equals(mSelectedId)) {
                    holder.content.setPressed(true);
                } else {
                    holder.content.setPressed(false);
                }

                // The listeners are replaced on every bind so they capture this row's position and
                // comment.
                holder.content.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v,this);
                        mItemClickListener.onCommentItemClick(position);
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });

                // A final copy of the holder is needed so the anonymous listener can reach its
                // text view.
                final SecondCommentsHolder c = holder;
                holder.content.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View arg0) {

                        mItemClickListener.onCommentItemLongClick(position, comment, c.content);

                        // Returning true consumes the long click, so the view's normal click
                        // handling does not follow it.
                        return true;
                    }
                });
            }
            return convertView;
        } catch (Exception e) {
            return new View(mContext);
        }
    }

    private static class SecondCommentsHolder {

        TextView content;
    }
}
