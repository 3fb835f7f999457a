/*
 * Lists reward tasks, each row showing the task name, its point rewards and an optional action
 * button. setTasks replaces the adapter's own copy of the list and refreshes the view. getView
 * binds each row through bindItem, which picks the visible point labels from the score type and
 * wires two click handlers per row. The details link logs analytics events and shows the task
 * content in a dialog. The action button routes by jump type to an in-app web page, an external
 * viewer or a fixed app screen, and all rows share one timestamp for debouncing it.
 */
package com.evvenix.module.user.ui.adapter;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evvenix.base.AppContext;
import com.evvenix.module.user.R;
import com.evvenix.module.user.bean.TaskListBean.TaskMasterBean;
import com.evvenix.module.user.ui.activity.UserAccountActivity;
import com.evvenix.module.user.ui.activity.UserInfoActivity;
import com.evvenix.report.ui.WebViewActivity;
import com.evvenix.support.component.util.ActivityLauncher;
import com.evvenix.support.component.util.ToastUtil;
import com.evvenix.support.lib.dialogs.SimpleDialogFragment;
import com.evvenix.ui.BaseActivity;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class TaskAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<TaskMasterBean> tasks;
    /**
     * Time of the last accepted action-button tap, shared by all rows; starting at 0 lets the
     * first tap through.
     */
    private long lastClickTime;
    private BaseActivity activity;

    public TaskAdapter(BaseActivity activity) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        tasks = new ArrayList<TaskMasterBean>();
    }

    /**
     * Copies the given entries into the adapter's own list, so later changes to the caller's list
     * are not shown; passing null simply empties it.
     */
    public void setTasks(List<TaskMasterBean> tasks) {
        this.tasks.clear();
        if (tasks != null) {
            this.tasks.addAll(tasks);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return tasks != null ? tasks.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null past the end instead of throwing; bindItem skips a null task and leaves
        // that row's views untouched.
        return tasks != null && tasks.size() > position ? tasks.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TaskItemViewHolder itemViewHolder;
        // Only a fresh row is inflated and looked up; recycled rows reuse the holder from their
        // tag, so bindItem resets visibility before applying the task.
        if (convertView == null) {
            itemViewHolder = new TaskItemViewHolder();
            convertView = inflater.inflate(R.layout.listview_item_task_cell, parent, false);
            itemViewHolder.name = (TextView) convertView.findViewById(R.id.task_cell_textName);
            itemViewHolder.integral = (TextView) convertView.findViewById(R.id.task_cell_textIntegral);
            itemViewHolder.skip = (TextView) convertView.findViewById(R.id.task_cell_skip);
            itemViewHolder.details = (TextView) convertView.findViewById(R.id.task_cell_details);
            itemViewHolder.integral2 = (TextView) convertView.findViewById(R.id.task_cell_textIntegral2);
            itemViewHolder.text2 = (TextView) convertView.findViewById(R.id.task_cell_text2);
            itemViewHolder.text = (TextView) convertView.findViewById(R.id.task_cell_text);
            convertView.setTag(itemViewHolder);
        } else {
            itemViewHolder = (TaskItemViewHolder) convertView.getTag();
        }

        bindItem((TaskMasterBean) getItem(position), itemViewHolder);
        return convertView;
    }

    private static class TaskItemViewHolder {
        public TextView name;
        public TextView integral;
        public TextView skip;
        public TextView details;
        public TextView integral2;
        public TextView text2;
        public TextView text;
    }

    private void bindItem(final TaskMasterBean task, TaskItemViewHolder viewHolder) {
        if (task != null && viewHolder != null) {
            viewHolder.name.setText(task.getName());
            // Start from the default label layout, since a recycled row may still show the layout
            // of another score type.
            viewHolder.integral.setVisibility(View.VISIBLE);
            viewHolder.text.setVisibility(View.VISIBLE);
            viewHolder.integral2.setVisibility(View.GONE);
            viewHolder.text2.setVisibility(View.GONE);

            // Score type "2" shows score_b in the first label. Type "1" shows only the second
            // label, holding score_a. Type "3" shows both labels, score_a first and then score_b.
            // Any other type keeps the default layout and sets no score text.
            if ("2".equals(task.getScore_type())) {
                viewHolder.integral.setText("+" + task.getScore_b());
            } else if ("1".equals(task.getScore_type())) {
                viewHolder.integral2.setVisibility(View.VISIBLE);
                viewHolder.text2.setVisibility(View.VISIBLE);
                viewHolder.integral.setVisibility(View.GONE);
                viewHolder.text.setVisibility(View.GONE);
                viewHolder.integral2.setText("+" + task.getScore_a());
            } else if ("3".equals(task.getScore_type())) {
                viewHolder.integral2.setVisibility(View.VISIBLE);
                viewHolder.text2.setVisibility(View.VISIBLE);
                viewHolder.integral.setVisibility(View.VISIBLE);
                viewHolder.text.setVisibility(View.VISIBLE);
                viewHolder.integral.setText("+" + task.getScore_a());
                viewHolder.integral2.setText("+" + task.getScore_b());
            }

            // Button text longer than four characters is cut to its first four plus "...", so a
            // six-character label loses its last two characters. Empty or null text falls back to
            // a fixed default label.
            if ("1".equals(task.getBtn_display())) {
                viewHolder.skip.setVisibility(View.VISIBLE);
                String text = task.getBtn_text();
                if (!TextUtils.isEmpty(text)) {
                    if (text.length() > 4) {
                        text = text.substring(0, 4) + "...";
                    }
                } else {
                    text = "去看看";
                }
                viewHolder.skip.setText(text);
            } else {
                viewHolder.skip.setVisibility(View.GONE);
            }

            // Fresh listeners are bound on every bind and capture this row's task, so a recycled
            // row acts on the task it now shows.
            viewHolder.details.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    NBSEventTraceEngine.onClickEventEnter(arg0, this);
                    MobclickAgent.onEvent(activity, "missionDetails");
                    // Function-type targets and one task recognised by its name each send an extra
                    // analytics event. In every case, the task content then appears in a dialog
                    // with a single positive button.
                    if ("func".equals(task.getBtn_jump_type()) && task.getBtn_jump_text() != null) {
                        if ("page_invite_friend".equals(task.getBtn_jump_text())) {
                            MobclickAgent.onEvent(activity, "missionDetail_invite");
                        } else if ("page_bind_mobile".equals(task.getBtn_jump_text())) {
                            MobclickAgent.onEvent(activity, "missionDetail_binding");
                        } else if ("page_personal_profile".equals(task.getBtn_jump_text())) {
                            MobclickAgent.onEvent(activity, "missionDetail_complete");
                        }
                    } else if ("竞猜分享".equals(task.getName())) {
                        MobclickAgent.onEvent(activity, "missionShare_guessing");
                    }
                    SimpleDialogFragment.createBuilder(activity, activity.getSupportFragmentManager()).setMessage(task.getContent()).setPositiveButtonText("知道了").show();
                    NBSEventTraceEngine.onClickEventExit();
                }
            });

            viewHolder.skip.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    MobclickAgent.onEvent(activity, "missionWay");
                    // ignore repeated taps within one second
                    if (System.currentTimeMillis() - lastClickTime <= 1000) {
                        // Each early return calls the trace exit first, so enter and exit stay
                        // paired.
                        NBSEventTraceEngine.onClickEventExit();
                        return;
                    }
                    // The timestamp moves only on accepted taps, so ignored taps do not extend the
                    // window. For taps at 0, 800 and 1100 ms, the first and third are handled.
                    lastClickTime = System.currentTimeMillis();

                    String type = task.getBtn_jump_type();
                    String text = task.getBtn_jump_text();
                    // A missing jump type or target shows an error toast and goes no further.
                    if (TextUtils.isEmpty(type) || TextUtils.isEmpty(text)) {
                        ToastUtil.showToast(activity, "小助手迷路了，跳转异常，去意见反馈吐槽~");
                        NBSEventTraceEngine.onClickEventExit();
                        return;
                    }

                    // inner loads the target as a URL in the in-app web view with a fixed title.
                    // outer hands it to the system as an ACTION_VIEW Intent. func treats it as a
                    // screen key. A type matching none of these does nothing beyond the analytics
                    // event.
                    if ("inner".equals(type)) {
                        Bundle bundle = new Bundle();
                        bundle.putString("VIEWTEMPLET_PARAM_WEBURL", text);
                        bundle.putString("VIEWTEMPLET_PARAM_TITLE", "详情");
                        ActivityLauncher.startActivity(activity, WebViewActivity.class, bundle);
                    } else if ("outer".equals(type)) {
                        Intent i = new Intent();
                        i.setAction(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(text));
                        activity.startActivity(i);
                    } else if ("func".equals(type)) {
                        if (text.equals("page_invite_friend")) {
                            AppContext.getInstance().getUserManager().startActivity(activity, 3, null);
                            MobclickAgent.onEvent(activity, "missionWay_invite");
                        } else if (text.equals("page_bind_mobile")) {
                            ActivityLauncher.startActivity(activity, UserAccountActivity.class);
                            MobclickAgent.onEvent(activity, "missionWay_binding");
                        } else if (text.equals("page_personal_profile")) {
                            ActivityLauncher.startActivity(activity, UserInfoActivity.class);
                            MobclickAgent.onEvent(activity, "missionWay_complete");
                        } else if (text.equals("page_user_bet")) {
                            // page_user_bet and any unrecognised key end in the same error toast.
                            ToastUtil.showToast(activity, "小助手迷路了，跳转异常，去意见反馈吐槽~");
                        } else {
                            ToastUtil.showToast(activity, "小助手迷路了，跳转异常，去意见反馈吐槽~");
                        }
                    }
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        }
    }

}
