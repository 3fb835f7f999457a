/*
 * Builds the discovery screen: a fixed list of one native entry and two web entries, filtered and
 * adjusted by remote config, shown in a ListView. Names listed in the remote config are dropped
 * from the list, and web entries can have their URL replaced from a config map keyed by entry
 * name. The filtered list is stored in a field that both the adapter and the click handler read,
 * so list positions and click positions refer to the same entries. A click opens either an
 * activity by class name or the web view activity, based on the entry's flag.
 */
package com.evvenix.corelib.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evvenix.corelib.R;
import com.evvenix.corelib.adapter.DiscoveryAdapter;
import com.evvenix.corelib.bean.DiscoveryBean;
import com.evvenix.report.ui.WebViewActivity;
import com.evvenix.support.component.util.ActivityLauncher;
import com.evvenix.support.component.volley.GameApiClient;
import com.evvenix.support.lib.ucm.UcmManager;
import com.evvenix.ui.BaseFragment;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class DiscoveryFragment extends BaseFragment {

    /**
     * Flag values decide how a click opens an entry: native opens an activity by class name, web
     * opens the web view with a URL.
     */
    public static final String FLAG_NATIVE = "1";
    public static final String FLAG_WEB = "2";

    private ListView listView;
    /**
     * Holds only the entries that were not hidden. The click handler indexes it by list position,
     * so it must stay the same list the adapter was given.
     */
    private List<DiscoveryBean> discoveryList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_discovery, null);
        listView = (ListView) mView.findViewById(R.id.listview);
        return mView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loading must come first, because setupListView hands discoveryList to the adapter and
        // the click handler.
        loadDiscoveryItems();
        setupListView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void loadDiscoveryItems() {
        discoveryList = new ArrayList<>();

        List<DiscoveryBean> dbList = new ArrayList<>();
        DiscoveryBean db1 = new DiscoveryBean();
        db1.setFlag(FLAG_NATIVE);
        db1.setName("赛事中心");
        db1.setImgResId(R.drawable.discover_ss);
        db1.setNativeView("com.evvenix.module.sns.match.activity.MatchCenterActivity");
        dbList.add(db1);

        DiscoveryBean db2 = new DiscoveryBean();
        db2.setFlag(FLAG_WEB);
        db2.setName("兑换大厅");
        db2.setImgResId(R.drawable.discover_dhdt);
        db2.setWebUrl("http://shop.example/");
        db2.setWebTitle("兑换大厅");
        dbList.add(db2);

        DiscoveryBean db3 = new DiscoveryBean();
        db3.setFlag(FLAG_WEB);
        db3.setName("精品手游");
        db3.setImgResId(R.drawable.discover_jpsy);
        db3.setWebUrl("http://mobile.example/down/index");
        db3.setWebTitle("星河游戏推荐");
        db3.setShowWebMenu(false);
        dbList.add(db3);

        // Names listed in the remote config are hidden; URLs from the remote config override the defaults
        List<String> tmpList = new ArrayList<>();
        HashMap<String, String> ucmMenu = new HashMap<>();
        // The default names both web entries, so if the config returns this default, only the
        // native entry stays visible.
        UcmManager.getInstance().addDefaultMap("f_confi_game_name", "兑换大厅-精品手游");
        String gameNames = UcmManager.getInstance().getConfig("f_confi_game_name");
        if (!TextUtils.isEmpty(gameNames)) {
            // Splitting on "-" gives exact names. For example, "A-B" hides entries named "A" and
            // "B".
            Collections.addAll(tmpList, gameNames.split("-"));
        }
        String gameUrl = UcmManager.getInstance().getConfig("f_confi_game_url");
        if (!TextUtils.isEmpty(gameUrl)) {
            ucmMenu = GameApiClient.parseUrlMap(gameUrl);
        }


        for (DiscoveryBean db : dbList) {
            // Only web entries take a URL override. A native entry ignores the map even if its
            // name is a key.
            if (FLAG_WEB.equals(db.getFlag())) {
                if (ucmMenu.get(db.getName()) != null) {
                    db.setWebUrl(ucmMenu.get(db.getName()));
                }
            }
            // Hiding checks every entry, native ones included, by exact name match.
            if (!tmpList.contains(db.getName())) {
                discoveryList.add(db);
            }
        }
    }


    private void setupListView() {
        DiscoveryAdapter adapter = new DiscoveryAdapter(getActivity());
        adapter.setItems(discoveryList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                NBSEventTraceEngine.onItemClickEnter(view, position, this);
                DiscoveryBean db;
                // A position past the end of the filtered list yields no entry, and the click is
                // ignored.
                if (position < discoveryList.size()) {
                    db = discoveryList.get(position);
                } else {
                    db = null;
                }

                if (db == null) {
                    // The exit call is made on this early return too, so each enter call is paired
                    // with an exit.
                    NBSEventTraceEngine.onItemClickExit();
                    return;
                }

                if (FLAG_NATIVE.equals(db.getFlag())) {
                    Bundle extras = new Bundle();
                    // Native screens get the entry name as their title, while web screens use the
                    // separate web title.
                    extras.putString("VIEWTEMPLET_PARAM_TITLE", db.getName());
                    ActivityLauncher.startActivityByClassName(getActivity(), db.getNativeView(), extras);
                } else if (FLAG_WEB.equals(db.getFlag())) {
                    Bundle extras = new Bundle();
                    extras.putString("VIEWTEMPLET_PARAM_TITLE", db.getWebTitle());
                    extras.putString("VIEWTEMPLET_PARAM_WEBURL", db.getWebUrl());
                    // Only the third entry sets this to false. The others keep whatever default
                    // the bean has.
                    extras.putBoolean("IS_SHOW_MENU", db.isShowWebMenu());
                    ActivityLauncher.startActivity(getActivity(), WebViewActivity.class, extras);
                }
                NBSEventTraceEngine.onItemClickExit();
            }
        });
    }

}
