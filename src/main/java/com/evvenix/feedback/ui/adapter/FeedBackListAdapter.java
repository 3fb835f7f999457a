/*
 * Lists the user's submitted feedback items. Each row is freshly inflated and shows both category
 * names, the content, an optional picture, a status label and a formatted creation time. getView
 * reads each FeedBackItemBean and shows or hides a field depending on whether it is empty. The
 * numeric status picks both the label text and its theme color. A null list makes every row an
 * empty View, and a null item leaves the inflated row as laid out.
 */
package com.evvenix.feedback.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvenix.AppConfig;
import com.evvenix.base.ThemeHelper;
import com.evvenix.feedback.R;
import com.evvenix.feedback.bean.FeedBackListContentBean.FeedBackItemBean;
import com.evvenix.support.component.util.TimeUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class FeedBackListAdapter extends BaseAdapter {   
    private List<FeedBackItemBean> items;
    private Context context;

    private final static int VIEW_TYPE_FIRST = 0;

    private final static int VIEW_TYPE_SECOND = 1;

    private final static int VIEW_TYPE_THIRD = 2;

    public FeedBackListAdapter(Context context, List<FeedBackItemBean> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        int i = 0;
        if (items != null) {
            i = items.size();
        }
        return i;
    }

    /**
     * Returns null when the list is null; a position past the end throws from List.get.
     */
    @Override
    public Object getItem(int arg0) {
        Object object = null;
        if (items != null) {
            object = items.get(arg0);
        }
        return object;
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(int pos, View converView, ViewGroup parent) {
        View view = null;
        if (items == null) {
            view = new View(context);
        } else {
            ListViewHolder holder = null;
            // 每次重新加载布局，不复用 convertView
            if (true) {
                holder = new ListViewHolder();
                // Inflated against parent without attaching, so the row gets the parent's layout
                // params.
                view = inflateItemLayout(parent);
                holder.firstType = (TextView) view.findViewById(R.id.first_type);
                holder.secondType = (TextView) view.findViewById(R.id.seconed_type);
                holder.statusText = (TextView) view.findViewById(R.id.status);
                holder.createTime = (TextView) view.findViewById(R.id.create_time);
                holder.contentText = (TextView) view.findViewById(R.id.feedback_content);
                holder.picImage = (ImageView) view.findViewById(R.id.iv_content);
                view.setTag(holder);
            } else {
                holder = (ListViewHolder) converView.getTag();
            }
            FeedBackItemBean feedBackItemBean = this.items.get(pos);
            if (feedBackItemBean != null) {
                String firstType = feedBackItemBean.getFq_parent_name();
                String secondType = feedBackItemBean.getFq_name();
                // Category labels are written only when both names are non-empty; if either is
                // missing, both keep their layout text.
                if (!TextUtils.isEmpty(firstType) && !TextUtils.isEmpty(secondType)) {
                    holder.firstType.setText(firstType.trim());
                    holder.secondType.setText(secondType.trim());
                }
                // This raw time is replaced further down by the formatted one when it is
                // non-empty.
                holder.createTime.setText(feedBackItemBean.getCreate_time());
                String content = feedBackItemBean.getContent();
                if (!TextUtils.isEmpty(content)) {
                    holder.contentText.setVisibility(View.VISIBLE);
                    holder.contentText.setText(feedBackItemBean.getContent());
                } else {
                    holder.contentText.setVisibility(View.GONE);
                }
                
                String pic = feedBackItemBean.getPic_path();
                if(TextUtils.isEmpty(pic)) {
                    holder.picImage.setVisibility(View.GONE);
                } else {
                    holder.picImage.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage(pic, holder.picImage, AppConfig.getRoundedSmallOptions(context));
                }
                // Status must parse as an int; 0, 1 and 2 each pick a theme color attribute and a
                // string resource. Any other number, or text that fails to parse (caught below),
                // leaves statusText empty and the color 0, so the label keeps its layout text and
                // color.
                String statusText = "";
                int txetColor = 0;
                try {
                    int status = 0;
                    status = Integer.valueOf(feedBackItemBean.getStatus());
                    switch (status) {
                        case 0 :
                            txetColor = ThemeHelper.getThemeColor(context, R.attr.t_1);
                            statusText = context.getResources().getString(R.string.no_return);
                            break;

                        case 1 :
                            txetColor = ThemeHelper.getThemeColor(context, R.attr.t_19_1);
                            statusText = context.getResources().getString(R.string.returned);
                            break;

                        case 2 :
                            txetColor = ThemeHelper.getThemeColor(context, R.attr.t_19_3);
                            statusText = context.getResources().getString(R.string.is_closed);
                            break;
                        default :
                            txetColor = 0;
                            break;
                    }
                }
                catch (Exception e) {
                }

                if (!TextUtils.isEmpty(statusText)) {
                    holder.statusText.setText(statusText);
                }
                // Zero means no color was chosen, so the layout's text color stays.
                if (txetColor != 0) {
                    holder.statusText.setTextColor(txetColor);
                }

                // An empty time hides the label; otherwise TimeUtils formats it.
                String time = feedBackItemBean.getCreate_time();
                if (!TextUtils.isEmpty(time)) {
                    holder.createTime.setText(TimeUtils.formatTime(time + ""));
                    holder.createTime.setVisibility(View.VISIBLE);
                } else {
                    holder.createTime.setVisibility(View.GONE);
                }
            }
        }
        return view;
    }

    private View inflateItemLayout(ViewGroup parent) {
        View view = null;
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        view = layoutInflater.inflate(R.layout.my_feedback_list_items, parent, false);
        return view;
    }

    public class ListViewHolder {
        private TextView firstType;

        private TextView secondType;

        private TextView statusText;

        private TextView createTime;

        private TextView contentText;

        private ImageView picImage;
    }
}
