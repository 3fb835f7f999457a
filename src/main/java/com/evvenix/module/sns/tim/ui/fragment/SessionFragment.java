package com.evvenix.module.sns.tim.ui.fragment;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.evvenix.base.AppContext;
import com.evvenix.bean.BaseBean;
import com.evvenix.bean.MessageBean;
import com.evvenix.bean.MessageListBean;
import com.evvenix.module.sns.R;
import com.evvenix.module.sns.tim.Activity.ChatNewActivity;
import com.evvenix.module.sns.tim.session.SessionDatabase;
import com.evvenix.module.sns.tim.ui.adapter.SessionListAdapter;
import com.evvenix.module.sns.topic.MessageDao;
import com.evvenix.module.sns.topic.activity.AdminMessagesActivity;
import com.evvenix.module.sns.topic.activity.MatchNoticeListActivity;
import com.evvenix.module.sns.topic.activity.TopicMessagesActivity;
import com.evvenix.module.sns.topic.bean.IMUserListBean;
import com.evvenix.module.sns.topic.bean.SessionBean;
import com.evvenix.module.sns.topic.fragment.MessageFragment;
import com.evvenix.support.component.util.EmptyViewFactory;
import com.evvenix.support.component.volley.GameApiClient;
import com.evvenix.support.component.volley.ResponseListener;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.support.lib.pullToRefresh.PullToRefreshBase;
import com.evvenix.support.lib.pullToRefresh.PullToRefreshListView;
import com.evvenix.support.lib.pullToRefresh.RetryListener;
import com.evvenix.ui.BaseFragment;
import com.tencent.TIMConversationType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 会话列表：服务器的消息分组（话题回复、小助手、赛事提醒，competition.mymessage）和与其他用户的
 * 私聊会话。
 * <p>
 * Chats are kept in the local session table (tim.db, SessionDatabase): every message that arrives
 * from another user (TIMMessageListener) writes the peer's row (name, avatar, last message's
 * summary, time) and raises the peer's unread count; names and avatars of new peers come from
 * im.getuserinfo. A tapped chat opens ChatNewActivity, a tapped message group its message screen;
 * inside MessageFragment the screens are started for MessageFragment.REQCODE_REFRESH, whose result
 * comes back through onRefreshResult. Logged out, the list is empty.
 */
public class SessionFragment extends BaseFragment implements ResponseListener, RetryListener, TIMMessageListener {

    public static final String TAG = "SessionFragment";

    private static final int REQUEST_SESSION_LIST = 100;
    private static final int REQUEST_USER_INFO = 101;

    private static final String TYPE_TIM = "tim";

    private PullToRefreshListView mPullRefreshListView;
    private SessionListAdapter mAdapter;
    private View mLoadingView;
    private View mRetryView;
    private MessageDao mMessageDao;

    /**
     * The rows on screen: the server's message groups and the chats, newest first.
     */
    private final List<SessionBean> mSessions = new ArrayList<SessionBean>();
    private final List<SessionBean> mServerSessions = new ArrayList<SessionBean>();
    /**
     * Messages received per peer since its chat was last opened.
     */
    private final Map<String, Long> mUnread = new HashMap<String, Long>();
    private boolean mLoaded = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_session, container, false);
        mLoadingView = inflater.inflate(R.layout.global_empty_loading, null);
        mRetryView = inflater.inflate(R.layout.global_retry_loading, null);
        mPullRefreshListView = (PullToRefreshListView) mView.findViewById(R.id.session_list);
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mAdapter = new SessionListAdapter(getActivity());
        mAdapter.setSessions(mSessions);
        mPullRefreshListView.setAdapter(mAdapter);
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                loadSessions(false);
            }
        });
        mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int index = position - mPullRefreshListView.getRefreshableView().getHeaderViewsCount();
                if (index >= 0 && index < mSessions.size()) {
                    openSession(mSessions.get(index));
                }
            }
        });
        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mMessageDao = new MessageDao();
        mMessageDao.setListener(this);
        TIMManager.getInstance().addMessageListener(this);
        mPullRefreshListView.showLoadingView(mLoadingView, "0");
        loadSessions(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mLoaded) {
            showSessions();
        }
    }

    @Override
    public void onDestroyView() {
        TIMManager.getInstance().removeMessageListener(this);
        GameApiClient.cancelRequest(TAG);
        super.onDestroyView();
    }

    /**
     * A new message reached the message screen: the list is read again.
     */
    public void onMessageReceived(Intent intent) {
        if (isAdded()) {
            loadSessions(false);
        }
    }

    /**
     * A session screen opened from here was closed; what it read is no longer unread.
     */
    public void onRefreshResult(Intent data) {
        if (isAdded()) {
            loadSessions(false);
        }
    }

    /**
     * The chats come from the local table at once; the message groups from the server (its reply
     * may be kept for offline use).
     */
    private void loadSessions(boolean useCache) {
        if (!AppContext.getInstance().getUserManager().isLoggedIn()) {
            mServerSessions.clear();
            mLoaded = true;
            mPullRefreshListView.onRefreshComplete();
            showSessions();
            return;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        mMessageDao.getSessionList(params, REQUEST_SESSION_LIST, useCache);
    }

    private void showSessions() {
        mSessions.clear();
        if (AppContext.getInstance().getUserManager().isLoggedIn()) {
            mSessions.addAll(mServerSessions);
            mSessions.addAll(readChats());
        }
        Collections.sort(mSessions, new Comparator<SessionBean>() {
            @Override
            public int compare(SessionBean a, SessionBean b) {
                long ta = toMillis(a.getTime());
                long tb = toMillis(b.getTime());
                return ta == tb ? 0 : (ta > tb ? -1 : 1);
            }
        });
        mAdapter.notifyDataSetChanged();
        if (mSessions.isEmpty() && isAdded()) {
            mPullRefreshListView.setEmptyView(EmptyViewFactory.createEmptyView(getActivity(),
                    R.drawable.empty_icon_4, getString(R.string.session_empty)));
        }
    }

    /**
     * The chats of the local table, with the unread counts of this run.
     */
    private List<SessionBean> readChats() {
        List<SessionBean> chats = new ArrayList<SessionBean>();
        if (getActivity() == null) {
            return chats;
        }
        SQLiteDatabase db = SessionDatabase.getInstance(getActivity().getApplicationContext()).getDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query(SessionDatabase.TABLE_NAME, null, null, null, null, null,
                    SessionDatabase.COLUMN_TIME + " DESC");
            while (cursor.moveToNext()) {
                SessionBean bean = new SessionBean();
                String peer = String.valueOf(cursor.getLong(cursor.getColumnIndex(SessionDatabase.COLUMN_ID)));
                bean.setId(peer);
                bean.setType(TYPE_TIM);
                bean.setName(cursor.getString(cursor.getColumnIndex(SessionDatabase.COLUMN_NAME)));
                bean.setAvatar(cursor.getString(cursor.getColumnIndex(SessionDatabase.COLUMN_AVATAR)));
                bean.setLastMsg(cursor.getString(cursor.getColumnIndex(SessionDatabase.COLUMN_CONTENT)));
                bean.setTime(String.valueOf(cursor.getLong(cursor.getColumnIndex(SessionDatabase.COLUMN_TIME))));
                Long unread = mUnread.get(peer);
                bean.setUnreadCount(unread != null ? unread : 0);
                chats.add(bean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return chats;
    }

    /**
     * Messages from other users in one-to-one chats update their peer's row. The messages are not
     * consumed, so the chat screen gets them too.
     */
    @Override
    public boolean onNewMessages(List<TIMMessage> messages) {
        if (!isAdded() || messages == null) {
            return false;
        }
        List<String> newPeers = new ArrayList<String>();
        for (TIMMessage message : messages) {
            if (message == null || message.isSelf() || message.getConversation() == null
                    || message.getConversation().getType() != TIMConversationType.C2C) {
                continue;
            }
            String peer = message.getConversation().getPeer();
            long peerId = parseId(peer);
            if (peerId < 0) {
                continue;
            }
            String summary = SessionListAdapter.getMessageSummary(getActivity(), message);
            long time = message.timestamp();
            if (saveChat(peerId, summary, time)) {
                newPeers.add(peer);
            }
            Long unread = mUnread.get(peer);
            mUnread.put(peer, (unread != null ? unread : 0) + 1);
        }
        if (!newPeers.isEmpty()) {
            requestUserInfo(newPeers);
        }
        showSessions();
        return false;
    }

    /**
     * Writes the last message of a chat; true when the peer had no row yet.
     */
    private boolean saveChat(long peerId, String summary, long time) {
        SQLiteDatabase db = SessionDatabase.getInstance(getActivity().getApplicationContext()).getDatabase();
        ContentValues values = new ContentValues();
        values.put(SessionDatabase.COLUMN_CONTENT, summary);
        values.put(SessionDatabase.COLUMN_TIME, time);
        String[] args = new String[]{String.valueOf(peerId)};
        int updated = db.update(SessionDatabase.TABLE_NAME, values, SessionDatabase.COLUMN_ID + " = ?", args);
        if (updated > 0) {
            return false;
        }
        values.put(SessionDatabase.COLUMN_ID, peerId);
        values.put(SessionDatabase.COLUMN_NAME, String.valueOf(peerId));
        db.insert(SessionDatabase.TABLE_NAME, null, values);
        return true;
    }

    private void requestUserInfo(List<String> peers) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("params[im_ids]", JSON.toJSONString(peers));
        mMessageDao.getUserInfo(params, REQUEST_USER_INFO, false);
    }

    private void openSession(SessionBean session) {
        Intent intent;
        if (TYPE_TIM.equals(session.getType())) {
            mUnread.remove(session.getId());
            intent = new Intent(getActivity(), ChatNewActivity.class);
            intent.putExtra(ChatNewActivity.EXTRA_CHAT_TYPE, ChatNewActivity.CHAT_TYPE_C2C);
            intent.putExtra(ChatNewActivity.EXTRA_IM_ID, session.getId());
            intent.putExtra(ChatNewActivity.EXTRA_USER_ID, session.getId());
            intent.putExtra(ChatNewActivity.EXTRA_NICKNAME, session.getName());
            intent.putExtra(ChatNewActivity.EXTRA_AVATAR, session.getAvatar());
        } else if ("notification".equals(session.getType())) {
            intent = new Intent(getActivity(), TopicMessagesActivity.class);
        } else if ("announcement".equals(session.getType())) {
            intent = new Intent(getActivity(), AdminMessagesActivity.class);
        } else {
            intent = new Intent(getActivity(), MatchNoticeListActivity.class);
        }
        session.setUnreadCount(0);
        mAdapter.notifyDataSetChanged();
        // Inside the message screen the result goes to MessageFragment, which hands it back
        // through onRefreshResult.
        Fragment parent = getParentFragment();
        if (parent instanceof MessageFragment) {
            parent.startActivityForResult(intent, MessageFragment.REQCODE_REFRESH);
        } else {
            startActivityForResult(intent, MessageFragment.REQCODE_REFRESH);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == MessageFragment.REQCODE_REFRESH) {
            onRefreshResult(data);
        }
    }

    @Override
    public void onStart(int requestId) {
    }

    @Override
    public void onSuccess(int requestId, BaseBean bean) {
        if (!isAdded()) {
            return;
        }
        switch (requestId) {
            case REQUEST_SESSION_LIST:
                mLoaded = true;
                mPullRefreshListView.onRefreshComplete();
                mServerSessions.clear();
                if (bean instanceof MessageListBean && ((MessageListBean) bean).getData() != null) {
                    for (MessageBean message : ((MessageListBean) bean).getData()) {
                        mServerSessions.add(toSession(message));
                    }
                }
                mPullRefreshListView.setEmptyView(null);
                showSessions();
                break;
            case REQUEST_USER_INFO:
                if (bean instanceof IMUserListBean && ((IMUserListBean) bean).getData() != null) {
                    saveUsers(((IMUserListBean) bean).getData());
                    showSessions();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onError(VolleyError error, int requestId) {
        if (!isAdded()) {
            return;
        }
        if (requestId == REQUEST_SESSION_LIST) {
            mPullRefreshListView.onRefreshComplete();
            if (!mLoaded) {
                mPullRefreshListView.showRetryView(mRetryView, this, "0");
            }
            // The chats are still there without the server.
            List<SessionBean> chats = readChats();
            if (!chats.isEmpty()) {
                mLoaded = true;
                mPullRefreshListView.setEmptyView(null);
                showSessions();
            }
        }
    }

    private void saveUsers(List<IMUserListBean.IMUser> users) {
        SQLiteDatabase db = SessionDatabase.getInstance(getActivity().getApplicationContext()).getDatabase();
        for (IMUserListBean.IMUser user : users) {
            long peerId = parseId(!TextUtils.isEmpty(user.getIm_id()) ? user.getIm_id() : user.getUser_id());
            if (peerId < 0) {
                continue;
            }
            ContentValues values = new ContentValues();
            if (!TextUtils.isEmpty(user.getNickname())) {
                values.put(SessionDatabase.COLUMN_NAME, user.getNickname());
            }
            values.put(SessionDatabase.COLUMN_AVATAR, user.getAvatar());
            db.update(SessionDatabase.TABLE_NAME, values, SessionDatabase.COLUMN_ID + " = ?",
                    new String[]{String.valueOf(peerId)});
        }
    }

    private SessionBean toSession(MessageBean message) {
        SessionBean session = new SessionBean();
        session.setId(message.getType() + ":" + message.getId());
        session.setType(message.getType());
        session.setName(message.getTitle());
        session.setMessageBean(message);
        session.setTime(!TextUtils.isEmpty(message.getCreate_time()) ? message.getCreate_time()
                : String.valueOf(message.getTimestamp()));
        session.setUnreadCount(parseId(message.getUnread()) > 0 ? parseId(message.getUnread()) : 0);
        return session;
    }

    private static long parseId(String value) {
        if (TextUtils.isEmpty(value)) {
            return -1;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Seconds and milliseconds since the epoch both count; anything else sorts last.
     */
    private static long toMillis(String time) {
        long value = parseId(time);
        if (value < 0) {
            return 0;
        }
        return value < 100000000000L ? value * 1000 : value;
    }

    @Override
    public void onRequestRetry() {
        mPullRefreshListView.showLoadingView(mLoadingView, "0");
        loadSessions(false);
    }

    @Override
    public void onRequestLoadMoreRetry() {
        loadSessions(false);
    }
}
