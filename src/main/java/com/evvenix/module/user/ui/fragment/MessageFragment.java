package com.evvenix.module.user.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvenix.base.AppContext;
import com.evvenix.bean.BaseBean;
import com.evvenix.bean.ListBean;
import com.evvenix.bean.MessageListBean;
import com.evvenix.bean.Params;
import com.evvenix.module.sns.R;
import com.evvenix.module.user.dao.MessageDao;
import com.evvenix.module.sns.topic.activity.AdminMessagesActivity;
import com.evvenix.module.sns.topic.activity.MatchNoticeListActivity;
import com.evvenix.module.sns.topic.activity.TopicMessagesActivity;
import com.evvenix.module.user.ui.adapter.MessageListAdapter;
import com.evvenix.support.component.util.ActivityLauncher;
import com.evvenix.support.component.util.EmptyViewFactory;
import com.evvenix.support.component.util.BroadcastActions;
import com.evvenix.support.component.volley.ResponseListener;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.support.lib.dialogs.DialogButtonListener;
import com.evvenix.support.lib.pullToRefresh.PullToRefreshBase;
import com.evvenix.support.lib.pullToRefresh.RetryListener;
import com.evvenix.support.lib.pullToRefresh.ui.AbstractListFragment;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class MessageFragment extends AbstractListFragment implements ResponseListener,
        DialogButtonListener, RetryListener {

    private MessageListBean messageList = null;
    private MessageListAdapter messageAdapter;
    private MessageDao messageDao = null;
    private TextView titleView;
    private int selectedPosition;
    private TextView ignoreButton;
    private boolean showEmptyTip = true;
    public static final String TAG = "MessageFragment";
    private ImageView backButton;
    private boolean needsInitialLoad = true;
    private String lastMaxId = "0";
    private final int activityRequestCode = 10;

    @Override
    protected void buildListAdapter() {
        if (messageList != null) {
            if (messageList.getData().isEmpty()) {
                mPullRefreshListView.setEmptyView(EmptyViewFactory.createEmptyView(getActivity(), R.drawable.empty_icon__4,
                        getString(R.string.global_clear_no_new_msg)));
                titleView.setText(R.string.message_title);

                if (ignoreButton.getVisibility() == View.VISIBLE) {
                    ignoreButton.setVisibility(View.INVISIBLE);
                    ignoreButton.setClickable(false);
                }
            }
            sendUnreadBroadcast();
            showEmptyTip = false;
            if (getUnreadCount() > 0) {
                titleView.setText(getResources().getString(R.string.message_title) + "("
                        + getUnreadCount() + ")");
            } else {
                titleView.setText(R.string.message_title);
            }
            messageAdapter = new MessageListAdapter(getActivity(), messageList.getData());

            getListView().setAdapter(messageAdapter);
            getListView().setOnCreateContextMenuListener(
                    new View.OnCreateContextMenuListener() {
                        @Override
                        public void onCreateContextMenu(ContextMenu menu, View v,
                                                        ContextMenu.ContextMenuInfo menuInfo) {

                        }
                    });

        }
    }

    private void loadMessages(boolean loadNew) {
        AppContext.getInstance().getUserManager().getLoginUserId();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("params[max_delete_match_notice_id]", "0");
        params.put("params[max_read_match_notice_id]", "0");
        if (AppContext.getInstance().getUserManager().getLoginUserId() != null && AppContext.getInstance().getUserManager().getLoginUserId() != "") {
            params.put("params[max_read_announcement_id]", lastMaxId);
        } else {
            params.put("params[max_delete_announcement_id]", getActivity().getSharedPreferences("max_delete_announcement", Context.MODE_PRIVATE).
                    getString("max_delete_announcement_id", "0"));
            params.put("params[max_read_announcement_id]", getActivity().getSharedPreferences("msg_group_max_read", Context.MODE_PRIVATE).
                    getString("msg_group_max_read", "0"));
        }
        SharedPreferences installPrefs = getActivity().getSharedPreferences("installTime", Context.MODE_PRIVATE);
        String installTime = installPrefs.getString("installTime", "");
        if (TextUtils.isEmpty(installTime)) {
            installTime = String.valueOf(System.currentTimeMillis() / 1000);
            params.put("params[installTime]", installTime);
            SharedPreferences.Editor editor = installPrefs.edit();
            editor.putString("installTime", installTime);
            editor.commit();
        } else {
            params.put("params[installTime]", installTime);
        }
        messageDao.getMessageList(params, 100, false);
    }

    public int getUnreadCount() {
        int count = 0;
        if (getMessageList() != null && getMessageList().getData() != null
                && getMessageList().getData().size() > 0) {
            for (int i = 0; i < getMessageList().getData().size(); i++) {
                if ("0".equals(getMessageList().getData().get(i).getUnread())) {

                } else {
                    count += Integer.parseInt(getMessageList().getData().get(i).getUnread());
                }
            }
        }
        return count;
    }

    private void ignoreAllMessages() {
        HashMap<String, String> params = new HashMap<String, String>();
        messageDao.ignoreMessageGroup(params, 101);
        saveMaxReadId();
    }

    public String saveMaxReadId() {
        if (AppContext.getInstance().getUserManager().getLoginUserId() != null && AppContext.getInstance().getUserManager().getLoginUserId() != "") {
        } else {
            SharedPreferences sp = getActivity().getSharedPreferences("msg_group_max_read", Context.MODE_PRIVATE);
            String lastData = sp.getString("msg_group_max_read", "0");
            lastMaxId = (Integer.parseInt(getMessageList().getData().get(0).getUnread()) + Integer.parseInt(lastData)) + "";
            sp.edit().putString("msg_group_max_read", lastMaxId).commit();
        }
        return lastMaxId;
    }

    private void deleteMessage(String maxId, int position) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("params[max_id]", maxId);
        String type = getMessageList().getData().get(position).getType();
        messageDao.truncateMessages(params, 102, position, type);
        if (AppContext.getInstance().getUserManager().getLoginUserId() != null && AppContext.getInstance().getUserManager().getLoginUserId() != "") {
        } else {
            //保存删除最大maxid
            getActivity().getSharedPreferences("max_delete_announcement", Context.MODE_PRIVATE).edit().
                    putString("max_delete_announcement_id", saveMaxReadId()).commit();
        }
    }

    @Override
    protected void initTitle(View view) {
    }

    public MessageFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    public void startDelayedLoad() {
        if (needsInitialLoad) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    loadMessages(false);
                }
            }).start();
            needsInitialLoad = false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message_new, container,
                false);

        mLoadingView = LayoutInflater.from(getActivity()).inflate(
                R.layout.global_empty_loading, null);
        mRetryView = LayoutInflater.from(getActivity()).inflate(
                R.layout.global_retry_loading, null);

        titleView = (TextView) view.findViewById(R.id.banner_title);
        backButton = (ImageView) view.findViewById(R.id.img_back);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                ActivityLauncher.finishActivity(getActivity());
            }
        });
        ignoreButton = (TextView) view.findViewById(R.id.ignore_state);
        ignoreButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(), TopicMessagesActivity.class);
                ActivityLauncher.startActivityForResult(getActivity(), intent, activityRequestCode);
            }
        });
        buildLayout(view);
        initTitle(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        messageDao = new MessageDao();
        messageDao.setListener(this);

        mPullRefreshListView.hideFooter();
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        loadMessages(false);
    }

    @Override
    protected void listViewItemClick(AdapterView arg0, View arg1, final int position,
                                     long arg3) {
        getMessageList().getData().get(position).isShowTip = false;
        getMessageList().getData().get(position).setUnread(0 + "");
        messageAdapter.notifyDataSetChanged();

        String type = getMessageList().getData().get(position).getType();
        if ("notification".equals(type)) {
            Intent intent1 = new Intent(getActivity(), TopicMessagesActivity.class);
            ActivityLauncher.startActivityForResult(getActivity(), intent1, activityRequestCode);
        } else if ("announcement".equals(type)) {
            MobclickAgent.onEvent(getActivity(), "message_admin");
            Intent intent2 = new Intent(getActivity(), AdminMessagesActivity.class);
            ActivityLauncher.startActivityForResult(getActivity(), intent2, activityRequestCode);
        } else {
            Intent intent = new Intent(getActivity(), MatchNoticeListActivity.class);
            ActivityLauncher.startActivityForResult(getActivity(), intent, activityRequestCode);
        }
        sendUnreadBroadcast();
    }

    public void sendUnreadBroadcast() {
        Intent intent = new Intent();
        intent.setAction(BroadcastActions.getMessageAction((Context) getActivity()));
        if (getUnreadCount() > 0) {
            intent.putExtra("isUpData", true);
            intent.putExtra("unreadCount", getUnreadCount());
            ignoreButton.setVisibility(View.INVISIBLE);
            ignoreButton.setClickable(false);
        } else {
            intent.putExtra("isUpData", false);
            if (showEmptyTip) {
                ignoreButton.setVisibility(View.INVISIBLE);
                ignoreButton.setClickable(false);
            }
        }

        if (isAdded()) {
            getActivity().sendBroadcast(intent);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        return super.onContextItemSelected(item);
    }

    @Override
    public void onSuccess(int requestCode, BaseBean obj) {
        if (!isAdded()) {
            return;
        }
        if (obj == null) {
            mPullRefreshListView.onRefreshComplete();
        } else {
            switch (requestCode) {
                case 100:
                    messageList = (MessageListBean) obj;
                    if (messageList != null && messageList.getData() != null) {
                        buildListAdapter();
                        mPullRefreshListView.hideFooter();
                        mPullRefreshListView.onRefreshComplete();
                        startDelayedLoad();
                    } else {
                        mPullRefreshListView.setEmptyView(EmptyViewFactory.createEmptyView(getActivity(), R.drawable.empty_icon__4, getString(R.string.global_clear_no_new_msg)));
                        ignoreButton.setVisibility(View.INVISIBLE);
                        titleView.setText(R.string.message_title);
                        ignoreButton.setClickable(false);
                    }
                    break;
                case 101:
                    for (int i = 0; i < getMessageList().getData().size(); i++) {
                        getMessageList().getData().get(i).isShowTip = false;
                        getMessageList().getData().get(i).setUnread(0 + "");
                    }
                    sendUnreadBroadcast();
                    if (messageAdapter != null) {
                        messageAdapter.notifyDataSetChanged();
                    }
                    ignoreButton.setText(getString(R.string.message_ignore));
                    ignoreButton.setClickable(false);
                    TypedArray a = getActivity().obtainStyledAttributes(new int[]{R.attr.t_8});
                    ignoreButton.setTextColor(a.getColor(0, R.attr.t_8));
                    a.recycle();
                    titleView.setText(R.string.message_title);
                    break;
                case 102:
                    getMessageList().getData().remove(Integer.parseInt(obj.getParams().toString()));
                    messageAdapter.notifyDataSetChanged();
                    buildListAdapter();
                    break;
            }
        }
    }

    @Override
    public ListBean getList() {
        return getMessageList();
    }

    @Override
    public void onStart(int arg0) {
        if (!isAdded()) {
            return;
        }
        switch (arg0) {
            case 100:
                if (getMessageList() == null) {
                    mPullRefreshListView.showLoadingView(mLoadingView, "0");
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onError(VolleyError error, int requestCode) {
        if (!isAdded()) {
            return;
        }
        switch (requestCode) {
            case 100:
                try {
                    if (getMessageList() == null) {
                        mPullRefreshListView.showRetryView(mRetryView, this, mLastId);
                        sendUnreadBroadcast();
                    }
                    mPullRefreshListView.onRefreshComplete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onPositiveButtonClicked(int actionId, Params params) {
        switch (actionId) {
            case 1001:
                if (selectedPosition >= 1) {
                    deleteMessage(String.valueOf(getMessageList().getData()
                            .get(selectedPosition - 1).getMax_id()), selectedPosition - 1);

                }
                break;
            case 1002:
                ignoreAllMessages();
                break;

            default:
                break;
        }
    }

    @Override
    public void onNegativeButtonClicked(int actionId, Params params) {

    }

    @Override
    public void onNeutralButtonClicked(int actionId, Params params) {

    }

    protected void loadNewMsg() {
        loadMessages(false);
    }

    protected void loadOldMsg() {
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public MessageListBean getMessageList() {
        return messageList;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case activityRequestCode:
                if (data != null) {
                    lastMaxId = data.getStringExtra("max_id");
                    if (AppContext.getInstance().getUserManager().getLoginUserId() != null && AppContext.getInstance().getUserManager().getLoginUserId() != "") {
                    } else {
                        getActivity().getSharedPreferences("msg_group_max_read", Context.MODE_PRIVATE).edit()
                                .putString("msg_group_max_read", lastMaxId).commit();
                    }
                } else {
                    lastMaxId = "0";
                }
                loadMessages(false);
                if (getUnreadCount() == 0) {
                    ignoreButton.setVisibility(View.INVISIBLE);
                    ignoreButton.setClickable(true);
                }

                break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            if (getUnreadCount() == 0 && (ignoreButton != null)) {
                ignoreButton.setVisibility(View.INVISIBLE);
                ignoreButton.setClickable(false);
            }
        }
    }

    @Override
    public void onRequestRetry() {
        loadMessages(false);
    }

    @Override
    public void onRequestLoadMoreRetry() {
        if (messageList == null) {
            mLastId = "0";
        } else {
            mLastId = messageList.getItem(messageList.getSize() - 1).getId();
        }
        loadMessages(false);
    }

    public void handlePushIntent(Intent intent) {
        if (intent != null && isAdded()) {
            if (intent.getBooleanExtra("getui", false)) {
                loadMessages(false);
            }
        }
    }
}
