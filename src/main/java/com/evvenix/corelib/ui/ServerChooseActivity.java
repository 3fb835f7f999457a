/*
 * Shows the server-region picker: onCreate asks ServerChooseDao for the server list with request
 * code 100. When a non-null list arrives, onSuccess builds two ServerListFragment tabs (QQ and
 * WeChat) in a ViewPager, filled with the Android servers. The platform buttons are wired only
 * after that data arrives. Switching platform refills the lists inside the existing fragments
 * through showServers rather than rebuilding the pager. The fragments return the picked server to
 * the caller, and tapping the title view closes the page.
 */
package com.evvenix.corelib.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.evvenix.bean.BaseBean;
import com.evvenix.bean.ServerBean;
import com.evvenix.corelib.R;
import com.evvenix.corelib.dao.ServerChooseDao;
import com.evvenix.custom.widget.TabFragmentPagerAdapter;
import com.evvenix.support.component.util.ActivityLauncher;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.support.component.volley.ResponseListener;
import com.evvenix.support.lib.viewpagerindicator.TabPageIndicator;
import com.evvenix.ui.BaseActivity;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 区服选择页面
 */

public class ServerChooseActivity extends BaseActivity implements View.OnClickListener, ResponseListener {
    private ServerChooseDao serverChooseDao;
    /**
     * Response data, null until request 100 succeeds; every read of it happens after
     * setupViewPager has run.
     */
    private ServerBean.ServerListBean serverList;
    private ServerListFragment qqFragment;
    private ServerListFragment wechatFragment;
    /**
     * Tab titles, in the same order as the fragments list (QQ first, WeChat second); the array's
     * length also sets the pager's offscreen limit.
     */
    private static final String[] titles = {"QQ大区", "微信大区"};
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    /**
     * Selected platform, "android" or "ios"; onClick checks it so a repeat press on the active
     * button does nothing.
     */
    private String platform = "android";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_server_choose);
        serverChooseDao = new ServerChooseDao(this);
        serverChooseDao.setListener(this);
        findViewById(R.id.title).setOnClickListener(this);
        requestServerList();
    }

    private void requestServerList() {
        HashMap<String, String> params = new HashMap<String, String>();
        // Code 100 is the one onSuccess matches on; the params map is sent empty.
        serverChooseDao.getServerList(100, params);
    }

    private void setupViewPager() {
        // The platform buttons get listeners only here, after the list has loaded, so onClick
        // never reads serverList while it is null.
        findViewById(R.id.android_plat).setOnClickListener(this);
        findViewById(R.id.ios_plat).setOnClickListener(this);
        // Android starts selected to match the initial value of platform.
        findViewById(R.id.android_plat).setSelected(true);
        findViewById(R.id.indicator).setVisibility(View.VISIBLE);
        qqFragment = new ServerListFragment();
        Bundle qqBundle = new Bundle();
        ArrayList<ServerBean.ServerListBean.ServerMasterBean> qqs = new ArrayList<ServerBean.ServerListBean.ServerMasterBean>();
        // Copying gives the fragment its own list, separate from the one held in serverList.
        qqs.addAll(serverList.getAndroid_list().getQq());
        qqBundle.putParcelableArrayList("server_list", qqs);
        qqBundle.putString("plat", platform);
        qqBundle.putString("channel", "qq");
        qqFragment.setArguments(qqBundle);

        wechatFragment = new ServerListFragment();
        Bundle wechatBundle = new Bundle();
        ArrayList<ServerBean.ServerListBean.ServerMasterBean> wechats = new ArrayList<ServerBean.ServerListBean.ServerMasterBean>();
        wechats.addAll(serverList.getAndroid_list().getWechat());
        wechatBundle.putParcelableArrayList("server_list", wechats);
        wechatBundle.putString("plat", platform);
        wechatBundle.putString("channel", "wechat");
        wechatFragment.setArguments(wechatBundle);

        // Adding QQ first and WeChat second keeps the pages aligned with titles.
        fragments.add(qqFragment);
        fragments.add(wechatFragment);
        TabFragmentPagerAdapter myFragmentPagerAdapter = new TabFragmentPagerAdapter(getSupportFragmentManager(),
                fragments, titles);
        ViewPager feedsPager = (ViewPager) findViewById(R.id.pager);
        // A limit of 2 keeps both fragments alive while off-screen, so showServers can update the
        // tab that is not visible.
        feedsPager.setOffscreenPageLimit(titles.length);
        feedsPager.setAdapter(myFragmentPagerAdapter);
        TabPageIndicator mIndicator = (TabPageIndicator) findViewById(R.id.indicator);
        mIndicator.setViewPager(feedsPager);
    }

    @Override
    public void onClick(View view) {
        NBSEventTraceEngine.onClickEventEnter(view, this);
        int id = view.getId();
        if (id == R.id.android_plat) {
            // Acts only on a real change; for example, a second press on Android while Android is
            // selected is ignored.
            if (platform.equals("ios")) {
                platform = "android";
                findViewById(R.id.android_plat).setSelected(true);
                findViewById(R.id.ios_plat).setSelected(false);
                // Platform is already updated at this point, so the fragments receive the new
                // value along with the new lists.
                showServers(serverList.getAndroid_list());
            }
        } else if (id == R.id.ios_plat) {
            if (platform.equals("android")) {
                platform = "ios";
                findViewById(R.id.android_plat).setSelected(false);
                findViewById(R.id.ios_plat).setSelected(true);
                showServers(serverList.getIos_list());
            }
        } else if (id == R.id.title) {
            ActivityLauncher.finishActivity(this);

        }
        NBSEventTraceEngine.onClickEventExit();
    }

    private void showServers(ServerBean.ServerListBean.PlatServerListBean platServerListBean) {
        // Both tabs are refilled together, so QQ and WeChat always show the same platform.
        qqFragment.updateServers(platServerListBean.getQq(), platform);
        wechatFragment.updateServers(platServerListBean.getWechat(), platform);
    }

    @Override
    public void onSuccess(int requestCode, BaseBean bean) {
        // A null bean or null data leaves the pager unbuilt and the platform buttons unwired.
        if (bean != null) {
            switch (requestCode) {
                case 100:
                    // The cast relies on request 100 always answering with a ServerBean.
                    serverList = ((ServerBean) bean).getData();
                    if (serverList != null) {
                        setupViewPager();
                    }
                    break;
            }
        }
    }

    @Override
    public void onStart(int requestCode) {

    }

    @Override
    public void onError(VolleyError error, int requestCode) {

    }

}
