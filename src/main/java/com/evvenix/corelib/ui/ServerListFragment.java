/*
 * Lists one channel's servers for the picker. onCreate reads the list, platform and channel from
 * the arguments, onCreateView inflates the ListView, and onActivityCreated binds the adapter.
 * Tapping a row sends the chosen server, platform and channel back to the calling activity with
 * result code 100, then finishes that activity. The host activity can replace the shown servers
 * through updateServers.
 */
package com.evvenix.corelib.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evvenix.bean.ServerBean;
import com.evvenix.corelib.R;
import com.evvenix.corelib.adapter.ServerListAdapter;
import com.evvenix.ui.BaseFragment;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;

/**
 * 区服选择页面，服务器列表Fragment
 */

public final class ServerListFragment extends BaseFragment {
    private ServerListAdapter adapter;
    private ArrayList<ServerBean.ServerListBean.ServerMasterBean> servers;
    /**
     * Platform sent back with the pick; taken from the arguments, then overwritten by
     * updateServers.
     */
    private String plat;
    /**
     * Fixed for the fragment's life; only the platform and the servers change.
     */
    private String channel;
    private ListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            servers = bundle.getParcelableArrayList("server_list");
            plat = bundle.getString("plat");
            channel = bundle.getString("channel");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_server_list, container, false);
        listView = (ListView) mView.findViewById(R.id.listview);
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so listView is already set.
        setupList();
    }

    private void setupList() {
        adapter = new ServerListAdapter(getActivity(), servers);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSEventTraceEngine.onItemClickEnter(view, position, this);
                Intent data = new Intent();
                // Position indexes servers, the same list the adapter was built with and that
                // updateServers refills, so the tapped row and the returned server match.
                data.putExtra("server", (Parcelable) servers.get(position));
                data.putExtra("plat", plat);
                data.putExtra("channel", channel);
                // Result code 100 with the server, plat and channel extras is what the caller
                // receives before this activity closes.
                getActivity().setResult(100, data);
                getActivity().finish();
                NBSEventTraceEngine.onItemClickExit();
            }
        });
    }

    public void updateServers(ArrayList<ServerBean.ServerListBean.ServerMasterBean> servers, String plat) {
        // Later taps then report the new platform, for example "ios" after switching.
        this.plat = plat;
        // The existing list is cleared and refilled in place rather than replaced, so the adapter
        // keeps the list it was given before it is notified.
        this.servers.clear();
        this.servers.addAll(servers);
        this.adapter.notifyDataSetChanged();
    }
}
