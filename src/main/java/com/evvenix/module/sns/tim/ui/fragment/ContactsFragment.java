/*
 * Lists either the user's friends or their blacklist, picked by the "type" argument, and shows a
 * login prompt in place of the list while logged out. Data comes from MessageDao: friends use
 * request id 100 and the blacklist uses 101, and each request sends the version of the last
 * accepted response. A response replaces the list only when its code is "200" and it reports an
 * update. Refreshes start on resume, when the fragment is shown again, on pull-down, on retry and
 * on local IM broadcasts. A system connectivity receiver toggles a no-network banner for the
 * friends list. Receivers are registered in onViewCreated and unregistered in onDestroy.
 */
package com.evvenix.module.sns.tim.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;

import com.evvenix.base.AppContext;
import com.evvenix.bean.BaseBean;
import com.evvenix.bean.ListBean;
import com.evvenix.module.sns.R;
import com.evvenix.module.sns.topic.MessageDao;
import com.evvenix.module.sns.tim.ui.adapter.BlackListAdapter;
import com.evvenix.module.sns.tim.ui.adapter.FriendListAdapter;
import com.evvenix.module.sns.topic.bean.FriendListBean;
import com.evvenix.support.component.util.EmptyViewFactory;
import com.evvenix.support.component.util.NetworkUtil;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.support.component.volley.ResponseListener;
import com.evvenix.support.lib.pullToRefresh.PullToRefreshBase;
import com.evvenix.support.lib.pullToRefresh.RetryListener;
import com.evvenix.support.lib.pullToRefresh.ui.AbstractListFragment;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.HashMap;

public class ContactsFragment extends AbstractListFragment implements ResponseListener, RetryListener {

    public static final String TAG = "ContactsFragment";

    public static final String TYPE_ARG = "type";

    public static final int TYPE_FRIENDS = 0;

    public static final int TYPE_BLACKLIST = 1;

    private BroadcastReceiver imReceiver;

    private FriendListAdapter friendAdapter;

    private BlackListAdapter blackListAdapter;

    /**
     * Read from the arguments in setupViews, before registerReceivers uses it to pick which local
     * action to listen for.
     */
    private int contactType = TYPE_FRIENDS;

    private View unloginView;

    private Button loginButton;

    private View noNetworkView;

    /**
     * The last accepted response, for whichever list type is shown. It stays null until one
     * arrives. While it is null, the loading and retry views are shown; once set, its version goes
     * out with the next request.
     */
    private FriendListBean friendListBean = null;

    private MessageDao listRequester;

    /**
     * Only the friends list shows the no-network banner. The isAdded guard skips broadcasts that
     * arrive while the fragment is detached.
     */
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isAdded()) {
                return;
            }
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                if (contactType == TYPE_FRIENDS) {
                    updateNetworkView();
                }
            }
        }
    };

    @Override
    public ListBean getList() {
        // Hands the cached response to AbstractListFragment.
        return getFriendListBean();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_contact_list, container, false);
        // The loading and retry views are inflated without a parent and passed to the
        // pull-to-refresh list by onStart and onError.
        mLoadingView = LayoutInflater.from(getActivity()).inflate(R.layout.global_empty_loading, null);
        mRetryView = LayoutInflater.from(getActivity()).inflate(R.layout.global_retry_loading, null);
        unloginView = root.findViewById(R.id.unloginLayout);
        noNetworkView = root.findViewById(R.id.noNetwork);
        loginButton = (Button) root.findViewById(R.id.loginBtn);

        buildLayout(root);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setupViews must run before registerReceivers, because the receiver's action filter
        // depends on contactType set here.
        setupViews();

        getListView().setDividerHeight(0);

        registerReceivers();
    }

    @Override
    public void onDestroy() {
        // imReceiver is null if registerReceivers never ran.
        if (imReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(imReceiver);
        }

        getActivity().unregisterReceiver(connectivityReceiver);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rechecks login state on every resume and refetches, so changes made on other screens
        // show up.
        updateLoginView();
        requestData();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // The login view is refreshed whether the fragment is hidden or shown, but data is
        // refetched only when it becomes visible.
        if (isAdded()) {
            updateLoginView();
            if (!hidden) {
                requestData();
            }
        }
    }

    /**
     * setup the views.
     */
    private void setupViews() {
        // Without arguments, the default TYPE_FRIENDS stays in effect.
        if (getArguments() != null) {
            contactType = getArguments().getInt(TYPE_ARG);
        }

        updateLoginView();

        listRequester = new MessageDao();
        // The listener is set before the requestData call at the end of this method, so its
        // callbacks reach this fragment.
        listRequester.setListener(this);

        mPullRefreshListView.hideFooter();
        // Only pull-from-start refresh is enabled, and loadOldMsg does nothing, so the list is
        // never paged.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                AppContext.getInstance().getActivityRouter().openUserPage(getActivity(), 0, null);
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        friendAdapter = new FriendListAdapter(getActivity());
        blackListAdapter = new BlackListAdapter(getActivity());
        // The list shows only the adapter that matches contactType, and onSuccess updates that
        // adapter by request id.
        if (contactType == TYPE_FRIENDS) {
            friendAdapter = new FriendListAdapter(getActivity());
            getListView().setAdapter(friendAdapter);
        } else {
            blackListAdapter = new BlackListAdapter(getActivity());
            getListView().setAdapter(blackListAdapter);
        }

        requestData();
    }

    private void registerReceivers() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        getActivity().registerReceiver(connectivityReceiver, filter);

        imReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Broadcasts are ignored unless the fragment is attached and resumed, and onResume
                // refetches anyway.
                if (!isAdded() || !isResumed()) {
                    return;
                }

                // A login or logout changes which view is visible and what can be fetched, so both
                // the view and the data are refreshed.
                if ("com.evvenix.im.action.LOGIN".equals(intent.getAction())
                        || "com.evvenix.im.action.LOGOUT".equals(intent.getAction())) {
                    updateLoginView();
                    requestData();
                } else if ("com.evvenix.im.action.CONTACTS".equals(intent.getAction())
                        || "com.evvenix.im.action.BLACKLIST".equals(intent.getAction())) {
                    requestData();
                }
            }
        };
        // Every instance hears login and logout, but only the change action for its own list type,
        // so a blacklist screen ignores friend-list changes.
        IntentFilter filter2 = new IntentFilter("com.evvenix.im.action.LOGIN");
        filter2.addAction("com.evvenix.im.action.LOGOUT");
        if (contactType == TYPE_FRIENDS) {
            filter2.addAction("com.evvenix.im.action.CONTACTS");
        } else {
            filter2.addAction("com.evvenix.im.action.BLACKLIST");
        }
        // LocalBroadcastManager delivers only broadcasts sent inside this app process.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(imReceiver, filter2);
    }

    private void updateNetworkView() {
        if (NetworkUtil.isNetworkAvailable(getActivity())) {
            noNetworkView.setVisibility(View.GONE);
        } else {
            noNetworkView.setVisibility(View.VISIBLE);
        }
    }

    private void updateLoginView() {
        if (AppContext.getInstance().getUserManager().isLoggedIn()) {
            unloginView.setVisibility(View.GONE);
            mPullRefreshListView.setVisibility(View.VISIBLE);
        } else {
            unloginView.setVisibility(View.VISIBLE);
            mPullRefreshListView.setVisibility(View.GONE);
        }
    }

    /**
     * While logged out, nothing is requested and the cached version is reset to 0, so the first
     * request after logging in sends version 0. While logged in, the cached version is sent, or 0
     * with no cache. For example, a cached version of 17 goes out as "params[version]" = "17".
     */
    private void requestData() {
        long version = 0;
        if (!AppContext.getInstance().getUserManager().isLoggedIn()) {
            if (friendListBean != null) {
                friendListBean.setVersion(0);
            }
        } else {
            if (friendListBean != null) {
                version = friendListBean.getVersion();
            }

            HashMap<String, String> param = new HashMap<String, String>();
            if (contactType == TYPE_FRIENDS) {
                param.put("params[version]", String.valueOf(version));
                // Request ids 100 and 101 must match the switch cases in onStart, onSuccess and
                // onError.
                listRequester.getFriendList(param, 100);
            } else {
                param.put("params[version]", String.valueOf(version));
                listRequester.getBlackList(param, 101);
            }
        }
    }

    @Override
    protected void loadNewMsg() {
        requestData();
    }

    @Override
    protected void loadOldMsg() {
    }

    @Override
    protected void listViewItemClick(AdapterView parent, View view, int position, long id) {
        try {
            // The clicked position indexes the cached response's data. A null cache or a bad index
            // throws, and the catch only prints the stack trace.
            FriendListBean.FriendBean friend = friendListBean.getData().get(position);
            Bundle bundle = new Bundle();
            bundle.putString("user_id", friend.getId());
            AppContext.getInstance().getActivityRouter().openUserPage(getActivity(), 1, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public FriendListBean getFriendListBean() {
        return friendListBean;
    }

    @Override
    public void onSuccess(int requestId, BaseBean result) {
        if (!isAdded()) {
            return;
        }

        // A null result ends the refresh animation. The retry view appears only when there is no
        // cached data, so an existing list stays visible.
        if (result == null) {
            mPullRefreshListView.onRefreshComplete();
            if (getFriendListBean() == null) {
                mPullRefreshListView.showRetryView(mRetryView, this, mLastId);
            }
        } else {
            try {
                mPullRefreshListView.onRefreshComplete();
                mPullRefreshListView.hideFooter();
                // The empty view is set before the adapter gets new data, so an empty response
                // shows the type-specific placeholder.
                updateEmptyView();

                switch (requestId) {
                    case 100:
                        FriendListBean flb = (FriendListBean) result;
                        // The list is replaced only when the code is "200" and is_update() is
                        // true. With code "200" and no update, the previous data and version stay.
                        if (flb != null && "200".equals(flb.getCode()) && flb.is_update()) {
                            friendListBean = flb;
                            friendAdapter.setFriends(friendListBean.getData());
                        }
                        break;
                    case 101:
                        FriendListBean blb = (FriendListBean) result;
                        if (null != blb && "200".equals(blb.getCode()) && blb.is_update()) {
                            friendListBean = blb;
                            blackListAdapter.setBlackList(friendListBean.getData());
                        }
                        break;
                }
            } catch (Exception e) {
                // A failed cast or adapter call is printed and the previous list stays.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onStart(int requestId) {
        switch (requestId) {
            case 100:
                if (getFriendListBean() == null) {
                    // The full-screen loading view appears only on the first load. Later refreshes
                    // keep the current list on screen.
                    mPullRefreshListView.showLoadingView(mLoadingView, "0");
                }
                break;
            case 101:
                if (getFriendListBean() == null) {
                    mPullRefreshListView.showLoadingView(mLoadingView, "0");
                }
                break;

        }
    }

    @Override
    public void onError(VolleyError error, int requestId) {
        // Late errors after detach are dropped.
        if (!isAdded()) {
            return;
        }

        switch (requestId) {
            case 100:
                if (getFriendListBean() == null) {
                    // The retry view appears only when nothing is cached. The refresh indicator is
                    // stopped in both cases.
                    mPullRefreshListView.showRetryView(mRetryView, this, mLastId);
                }
                mPullRefreshListView.onRefreshComplete();
                break;
            case 101:
                if (getFriendListBean() == null) {
                    mPullRefreshListView.showRetryView(mRetryView, this, mLastId);
                }
                mPullRefreshListView.onRefreshComplete();
                break;
        }
    }

    /**
     * The placeholder icon and text match the list type.
     */
    private void updateEmptyView() {
        if (contactType == TYPE_FRIENDS) {
            mPullRefreshListView.setEmptyView(EmptyViewFactory.createEmptyView(getActivity(), R.drawable.empty_icon_1, getString(R.string.no_friend)));
        } else {
            mPullRefreshListView.setEmptyView(EmptyViewFactory.createEmptyView(getActivity(), R.drawable.image_blank_blacklist, getString(R.string.no_blacklist)));
        }
    }

    @Override
    public void onRequestRetry() {
        // Retry sends the same versioned request as a normal refresh.
        requestData();
    }

    @Override
    public void onRequestLoadMoreRetry() {

    }
}
