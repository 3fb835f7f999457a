/*
 * Runs the second guide step: shows a grid of recommended attentions for the games saved as added
 * in the "AddedGame" preferences, lets the user toggle each one, and caches the focused ones.
 * onCreate attaches the DAO listener, builds the views, then reads the saved games and requests
 * recommendations with action 100. onSuccess marks every returned item focused and shows it, while
 * onError, null data or a thrown exception all show the retry layout. Taps change attentionList in
 * place, and onPause writes its focused items to AttentionCache. The start button records that the
 * guide was shown and opens the main screen.
 */
package com.evvenix.esports;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.evvenix.attention.activity.AttentionAdapter;
import com.evvenix.attention.bean.AttentionDataBean;
import com.evvenix.bean.BaseBean;
import com.evvenix.cache.AttentionCache;
import com.evvenix.corelib.ui.MainActivity;
import com.evvenix.attention.activity.AttentionAdapter.AttentionViewHolder;
import com.evvenix.attention.bean.GameListBean;
import com.evvenix.attention.bean.GuideAttentionListBean;
import com.evvenix.attention.dao.AttentionDao;
import com.evvenix.module.sns.tim.prefs.AppPreferences;
import com.evvenix.support.component.util.ActivityLauncher;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.support.component.volley.ResponseListener;
import com.evvenix.ui.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GuideAttentionActivity extends BaseActivity implements View.OnClickListener,AttentionAdapter.OnAttentionClickListener,ResponseListener{

    private TextView startButton,retryButton;
    private RecyclerView recyclerView;
    private AttentionAdapter adapter;
    private View loadingView;
    private RelativeLayout dataLayout;
    private RelativeLayout failLayout;

    /**
     * Created with the activity; its listener is attached in onCreate and cleared again in
     * onDestroy.
     */
    private AttentionDao attentionDao = new AttentionDao();
    /**
     * Parsed from preferences only to build the request parameters.
     */
    private List<GameListBean.GameItemBean> addedGames;

    public static final String TAG="GuideAttentionActivity";
    /**
     * Same preferences file and key that GuideGameActivy writes its added games to, so this screen
     * reads that step's selection.
     */
    public static final String PREFS_NAME = "AddedGame";
    public static final String ADDED_KEY = "added"; //已关注

    private SharedPreferences prefs;
    /**
     * Holds the response data and is null until a load succeeds, which is why onPause and
     * onAttentionClick check it first.
     */
    private List<AttentionDataBean> attentionList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature has to be requested before setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        setContentView(R.layout.guide_attention_layout);
        // The listener is set before loadRecommendAttentions issues the request, so its callbacks
        // reach this activity.
        attentionDao.setListener(this);

        initViews();
        loadRecommendAttentions();
    }

    private void initViews() {
        adapter = new AttentionAdapter(this,this);
        startButton = (TextView)findViewById(R.id.tv_start);
        startButton.setOnClickListener(this);
        loadingView=findViewById(R.id.global_loading);
        dataLayout = (RelativeLayout)findViewById(R.id.layout_data);
        failLayout = (RelativeLayout)findViewById(R.id.loading_fail_layout);
        retryButton = (TextView)findViewById(R.id.tv_btn_retry);
        retryButton.setOnClickListener(this);
        recyclerView = (RecyclerView)findViewById(R.id.recycler_attentions);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
    }

    private void loadRecommendAttentions(){
        // Reads the JSON array that GuideGameActivy.saveFavorites stored under ADDED_KEY.
        addedGames = JSON.parseArray(prefs.getString(ADDED_KEY, null), GameListBean.GameItemBean.class);
        ArrayList gameArryList=new ArrayList();
        for(GameListBean.GameItemBean  item:addedGames)
        {
            // Only each item's game value is sent; two saved games become a two-element JSON array
            // under "params[game]".
            gameArryList.add(item.getGame());
        }
        String params = JSON.toJSONString(gameArryList);
        HashMap<String, String> map = new HashMap<>();
        map.put("params[game]", params);
        // Action 100 is the value onSuccess switches on, and TAG is the same tag later passed to
        // attentionDao.onDestroy.
        attentionDao.getGuideRecommendAttentions(map, TAG, 100, false);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_start) { //跳转到首页
            // Sets the flag SplashActivity reads, so later launches go straight to the main
            // screen.
            AppPreferences.getInstance().put(SplashActivity.GUIDE_KEY,true);
            ActivityLauncher.startActivity(this, MainActivity.class);
            finish();
        } else if (v.getId() == R.id.tv_btn_retry) {
            // Retry shows only the loading view; the next success or failure callback switches the
            // layouts again.
            failLayout.setVisibility(View.GONE);
            dataLayout.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
            loadRecommendAttentions();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // If no load has succeeded, nothing is written and the cache is left as it was.
        if (attentionList != null) {
            saveFocusedAttentions(attentionList);
        }
    }

    /**
     * Keeps only items with is_focus == 1; for example, 6 recommendations with 2 toggled off
     * leaves 4 saved.
     */
    private void saveFocusedAttentions(List<AttentionDataBean> allAttentions) {
        List<AttentionDataBean> attentions = new ArrayList<>();
        for (AttentionDataBean data : allAttentions) {
            if (data.getIs_focus() == 1) {
                attentions.add(data);
            }
        }
        AttentionCache.clearAttentions();
        AttentionCache.saveAttentions(attentions);
    }

    /**
     * Shared by network errors, null responses and exceptions thrown while handling a response.
     */
    private void showLoadFailed() {
        loadingView.setVisibility(View.GONE);
        dataLayout.setVisibility(View.GONE);
        failLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStart(int action) {

    }

    @Override
    public void onSuccess(int action, BaseBean bean) {
        switch (action) {
            case 100:
                try {
                    // A response of another type throws ClassCastException, which the catch below
                    // turns into the failure view.
                    GuideAttentionListBean baseBean = (GuideAttentionListBean) bean;
                    if (baseBean == null || baseBean.getData() == null) {
                        showLoadFailed();
                        return;
                    }
                    attentionList = baseBean.getData();
                    // Every recommendation starts focused, so leaving without any taps caches all
                    // of them.
                    markAllFocused(attentionList);
                    adapter.setData(attentionList);
                    loadingView.setVisibility(View.GONE);
                    failLayout.setVisibility(View.GONE);
                    dataLayout.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                    showLoadFailed();
                }
                break;
        }
    }

    private void markAllFocused(List<AttentionDataBean> list) {
        if (list != null) {
            for (AttentionDataBean bean : list) {
                bean.setIs_focus(1);
            }
        }
    }

    @Override
    public void onError(VolleyError error, int action) {
        showLoadFailed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (attentionDao != null) {
            attentionDao.onDestroy(TAG);
            attentionDao.setListener(null);
        }
        if (adapter != null) {
            // Clears the listener reference handed to the adapter in initViews.
            adapter.setOnItemClickListener((AttentionAdapter.OnAttentionClickListener) null);
        }
    }

    @Override
    public void onAttentionClick(AttentionViewHolder viewHolder, int position) {
        if(attentionList!=null){
            // Position indexes the same list given to the adapter; each tap flips is_focus and
            // swaps the icon directly on the holder, and onPause later saves the current flags.
            if (attentionList.get(position).getIs_focus() == 1) {//清除关注
                viewHolder.addedIcon.setBackgroundResource(R.drawable.guide_attention_added_pressed);
                attentionList.get(position).setIs_focus(0);
            } else {//添加关注
                viewHolder.addedIcon.setBackgroundResource(R.drawable.guide_attention_added_normal);
                attentionList.get(position).setIs_focus(1);
            }
        }
    }
}
