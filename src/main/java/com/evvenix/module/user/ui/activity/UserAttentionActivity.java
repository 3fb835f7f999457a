/*
 * Followed-items screen that lists stored entries grouped by role type in the order "2", "1", "3",
 * "4". For a logged-in user it also asks the server for the list, with request code 100 and tag
 * "UserAttentionActivity". A server reply replaces the in-memory list, the view and the stored
 * rows, and each onPause rewrites storage with only the items whose is_focus is 1.
 * MatchStatusManager changes trigger another fetch or a reload from storage. onDestroy cancels
 * tagged requests and unregisters both listeners.
 */
package com.evvenix.module.user.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import com.evvenix.attention.MatchStatusManager;
import com.evvenix.attention.bean.AttentionDataBean;
import com.evvenix.attention.database.AttentionDao2;
import com.evvenix.base.AppContext;
import com.evvenix.bean.BaseBean;
import com.evvenix.module.user.R;
import com.evvenix.module.user.bean.AttentionBean;
import com.evvenix.module.user.dao.EsportsAttentionDao;
import com.evvenix.module.user.ui.adapter.UserAttentionListAdapter;
import com.evvenix.support.component.util.ActivityLauncher;
import com.evvenix.support.component.util.Logger;
import com.evvenix.support.component.volley.ResponseListener;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.ui.BaseActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 我的关注页面
 *
 */
public class UserAttentionActivity extends BaseActivity  implements MatchStatusManager.MatchStatusListener,UserAttentionListAdapter.AttentionClickListener,ResponseListener{

    public static final int REQUEST_CODE_ADD_ATTENTION = 108;
    private RecyclerView attentionRecyclerView;
    private RelativeLayout emptyLayout;

    private UserAttentionListAdapter adapter;
    /**
     * Created with the activity; its listener is set in onCreate and cleared in onDestroy.
     */
    EsportsAttentionDao attentionDao = new EsportsAttentionDao();


    private RelativeLayout globalLayout;

    private int pageIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_user_attention);
        attentionDao.setListener(this);
        MatchStatusManager.getInstance().addListener(this);
        initToolbar();
        initRecyclerView();
        // Local rows are shown first, so the screen has content before the server reply arrives.
        loadAttention();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.id_toolbar);
        toolbar.setTitleTextAppearance(this, R.style.ToolBarTitleTextApperance);
        toolbar.setTitle(R.string.my_esports);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_back);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("MyConcern");
        MobclickAgent.onResume(this);
    }

    private void initRecyclerView() {
        adapter = new UserAttentionListAdapter(this, this);
        attentionRecyclerView = (RecyclerView) findViewById(R.id.recycler_user_attention);
        emptyLayout = (RelativeLayout) findViewById(R.id.loading_empty_layout);
        attentionRecyclerView.setHasFixedSize(true);
        attentionRecyclerView.setAdapter(adapter);
        attentionRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        globalLayout = (RelativeLayout) findViewById(R.id.global);
    }

    /**
     * One list is shared by refreshAttentionList, onSuccess and onPause, so each of them sees what
     * the last one wrote.
     */
    ArrayList<AttentionDataBean> attentionList = new ArrayList<>();
    private void loadAttention() {
        refreshAttentionList();
        if(AppContext.getInstance().getUserManager().isLoggedIn()){
            HashMap<String, String> params = new HashMap<String, String>();
            attentionDao.getUserHasAttentioned(params, "UserAttentionActivity", 100, false);
        }
    }

    /**
     * Rebuilds the list from storage in role order "2", "1", "3", "4". A logged-out user gets each
     * group reversed, and a logged-in user gets it as queried. An empty result shows the empty
     * layout, and the adapter is only given the list when it has items.
     */
    private void refreshAttentionList(){
        if(attentionList.size()!=0){
            attentionList.clear();
        }
        if(!AppContext.getInstance().getUserManager().isLoggedIn()){
            attentionList.addAll(loadAttentionByRole("2"));
            attentionList.addAll(loadAttentionByRole("1"));
            attentionList.addAll(loadAttentionByRole("3"));
            attentionList.addAll(loadAttentionByRole("4"));
        }else{
            attentionList.addAll(AttentionDao2.queryByType("2"));
            attentionList.addAll(AttentionDao2.queryByType("1"));
            attentionList.addAll(AttentionDao2.queryByType("3"));
            attentionList.addAll(AttentionDao2.queryByType("4"));
        }

        if (attentionList.size() == 0) {
            attentionRecyclerView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            attentionRecyclerView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            adapter.setAttentionList(attentionList);
        }

    }

    private List<AttentionDataBean> loadAttentionByRole(String role){
        List<AttentionDataBean> matchAttentionList = AttentionDao2.queryByType(role);
        // Reverses the queried list in place, so stored rows [a, b, c] are returned as [c, b, a].
        Collections.reverse(matchAttentionList);
        return matchAttentionList;
    }

    private void saveAttentions(List<AttentionDataBean> attentions) {
        // A null list leaves storage untouched, while an empty list still deletes every stored
        // row.
        if(attentions != null){
            AttentionDao2.deleteAll();
            AttentionDao2.insertAll(attentions);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.userattention_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int id = item.getItemId();
        if (id == android.R.id.home) {
            ActivityLauncher.finishActivity(this);
        } else if (id == R.id.menu_dynamic_add) {
            // 跳转到添加关注页面
            MobclickAgent.onEvent(this, "moreConcerns");
            Intent intent = new Intent(this, AttentionMoreActivity.class);
            // The result of the add-attention screen comes back with request code 108.
            startActivityForResult(intent, REQUEST_CODE_ADD_ATTENTION);
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // save data
        MobclickAgent.onPageEnd("MyConcern");
        MobclickAgent.onPause(this);
        // Each pause overwrites storage with the focused subset of the in-memory list.
        saveFocusedAttentions(attentionList);
    }

    private void saveFocusedAttentions(List<AttentionDataBean> allAttentions){
        // Keeps only items with is_focus 1. For example, three items flagged 1, 0, 1 leave two
        // stored rows. All rows are deleted first, so an empty or fully unfocused list empties
        // storage.
        List<AttentionDataBean> focusedAttentions = new ArrayList<>();
        for(AttentionDataBean currBean : allAttentions){
            if(currBean.getIs_focus() == 1){
                focusedAttentions.add(currBean);
            }
        }
        AttentionDao2.deleteAll();
        AttentionDao2.insertAll(focusedAttentions);
        AttentionDao2.getAllAttentions();
    }

    @Override
    public void onSuccess(int requestCode, BaseBean bean) {
        try {
            // The global layout is hidden on every reply, before the request code is checked.
            globalLayout.setVisibility(View.GONE);
            switch (requestCode) {
                case 100:
                    // The server list replaces the in-memory list, the view and the stored rows. A
                    // null bean or null data changes nothing. Any exception here, such as a failed
                    // cast, is caught and printed, and the list is read back from storage.
                    AttentionBean attentionEntity = (AttentionBean) bean;
                    if (attentionEntity != null && attentionEntity.getData() != null) {
                        if(attentionList.size()!=0){
                            attentionList.clear();
                        }
                        appendAttentionData(attentionEntity.getData());
                        if (attentionList.size() == 0) {
                            attentionRecyclerView.setVisibility(View.GONE);
                            emptyLayout.setVisibility(View.VISIBLE);
                        } else {
                            adapter.setAttentionList(attentionList);
                            attentionRecyclerView.setVisibility(View.VISIBLE);
                            emptyLayout.setVisibility(View.GONE);
                        }
                        saveAttentions(attentionList);
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            refreshAttentionList();
        }
    }

    /**
     * Tags each server group with the role type the stored lists use: competitions "2", teams "1",
     * players "3" and anchors "4". Each of the four getters must return a list; a null one throws
     * inside onSuccess, which then reloads the list from storage.
     */
    private void appendAttentionData(AttentionBean.AttentionListBean attentionEntity){
        if(attentionEntity != null){

            List<AttentionDataBean> datas = attentionEntity.getCompetitions();
            for(AttentionDataBean data: datas){
                data.setRole_type("2");
            }
            attentionList.addAll(attentionEntity.getCompetitions());

            datas = attentionEntity.getTeams();
            for(AttentionDataBean data: datas){
                data.setRole_type("1");
            }
            attentionList.addAll(attentionEntity.getTeams());

            datas = attentionEntity.getPlayers();
            for(AttentionDataBean data: datas){
                data.setRole_type("3");
            }
            attentionList.addAll(attentionEntity.getPlayers());

            datas = attentionEntity.getAnchor();
            for(AttentionDataBean data: datas){
                data.setRole_type("4");
            }
            attentionList.addAll(attentionEntity.getAnchor());
        }
    }


    @Override
    public void onStart(int requestCode) {

    }


    @Override
    public void onError(VolleyError error, int requestCode) {
        // Only the global layout is hidden, so the locally loaded list stays on screen.
        if(globalLayout!=null){
            globalLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttentionClick(UserAttentionListAdapter.AttentionViewHolder viewHolder, int position) {}

    private boolean skipNextRefresh = false;
    @Override
    public void onMatchStausChanged(int type, String match_id, String status) {
        try {
            // A one-shot flag: when set, the next status change is consumed and the flag is reset.
            if(skipNextRefresh){
                skipNextRefresh = false;
                return ;
            }
            if(this == null){
                return ;
            }
            // A logged-in user refetches from the server, and the reply lands in onSuccess case
            // 100; a logged-out user reloads from storage.
            if (AppContext.getInstance().getUserManager().isLoggedIn()) {
                HashMap<String, String> params = new HashMap<>();
                attentionDao.getUserHasAttentioned(params, "UserAttentionActivity", 100, false);
            }else {
                refreshAttentionList();
            }
        } catch (Exception e) {
            // Failures during the sync are only logged, and the current list stays as it was.
            Logger.error("wtu","同步异常");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (attentionDao != null) {
            // Cancels requests under the same tag used to start them, then detaches this activity
            // from the dao and from MatchStatusManager so no callback arrives after destroy.
            attentionDao.onDestroy("UserAttentionActivity");
            attentionDao.setListener(null);
        }
        MatchStatusManager.getInstance().removeListener(this);
    }
}
