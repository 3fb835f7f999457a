/*
 * Second onboarding step: requests recommended columns for the games chosen in the previous step
 * and shows them in a three-column grid. The game names are read through GameManager under
 * GuideGameActivy's added key and sent with the request. The answer arrives in onSuccess with
 * request code 100, where the first eight columns are kept and marked subscribed. Clicking a
 * column re-checks whether any column is subscribed, to enable or disable the start button. On
 * pause, the subscribed columns are handed to ColumnCache.
 */
package com.evvenix.attention.activity;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvenix.attention.R;
import com.evvenix.attention.ColumnCache;
import com.evvenix.attention.GameManager;
import com.evvenix.attention.PageRouter;
import com.evvenix.attention.SettingsManager;
import com.evvenix.attention.adapter.ColumnAdapter;
import com.evvenix.attention.bean.ColumnRecommendBean;
import com.evvenix.attention.bean.ColumnSubcribedBean;
import com.evvenix.attention.dao.AttentionDao;
import com.evvenix.bean.BaseBean;
import com.evvenix.support.component.util.DensityUtils;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.support.component.volley.ResponseListener;
import com.evvenix.ui.BaseActivity;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GuideAttentionActivity extends BaseActivity implements View.OnClickListener, ResponseListener {

    public static final String TAG = "GuideAttentionActivity";
    /**
     * JSON of the followed game names, read once in onCreate and sent as the games parameter.
     */
    private String gameIds;
    private RecyclerView recyclerView;
    private View loadingView;
    private ColumnAdapter columnAdapter;
    /**
     * Columns on screen. Null until a successful response, which onPause checks before saving.
     */
    private List<ColumnSubcribedBean.Columns> columns;
    private TextView startButton;
    private TextView retryButton;
    private RelativeLayout dataLayout;
    private RelativeLayout failLayout;

    private AttentionDao attentionDao = new AttentionDao();

    protected void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, since Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide_attention_layout);
        // The listener is attached before loadRecommendColumns sends the request, so the answer
        // reaches onSuccess or onError.
        attentionDao.setListener(this);
        gameIds = new GameManager(this, null).loadGameNamesJson(GuideGameActivy.ADDED_KEY, false);
        initViews();
        loadRecommendColumns();
    }


    private void initViews() {
        this.startButton = (TextView) findViewById(R.id.tv_start);
        this.startButton.setOnClickListener(this);
        this.loadingView = findViewById(R.id.global_loading);
        this.dataLayout = (RelativeLayout) findViewById(R.id.layout_data);
        this.failLayout = (RelativeLayout) findViewById(R.id.loading_fail_layout);
        this.retryButton = (TextView) findViewById(R.id.tv_btn_retry);
        this.retryButton.setOnClickListener(this);
        this.recyclerView = (RecyclerView) findViewById(R.id.recycler_attentions);
        this.columnAdapter = new ColumnAdapter(this, new ColumnAdapter.ColumnClickListener() {

            @Override
            public void onColumnClick(ColumnSubcribedBean.Columns column) {
                // Scans every column, not just the clicked one, so the button stays enabled while
                // any column is subscribed and turns off only when none is.
                boolean hasSubscribe = false;
                for (ColumnSubcribedBean.Columns editedColumn : columns) {
                    if (editedColumn.getUser_subscribe() == 1) {
                        hasSubscribe = true;
                        break;
                    }
                }
                startButton.setEnabled(hasSubscribe);
                startButton.setText(hasSubscribe ? "现在开始嗨" : "关注几个专栏试试");

            }
        });
        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.setAdapter(this.columnAdapter);
        GridLayoutManager mgr = new GridLayoutManager(this, 3);
        this.recyclerView.setLayoutManager(mgr);
        // 25 dp is converted to pixels for the current screen density.
        this.recyclerView.addItemDecoration(new GuideAttentionActivity.SpacingDecoration(DensityUtils.dpToPx(this, 25.0F)));
    }


    public class SpacingDecoration extends RecyclerView.ItemDecoration {

        private int spacing;

        public SpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            // Only a bottom gap is reserved; no horizontal space is added between grid cells.
            outRect.bottom = spacing;
        }
    }

    private void loadRecommendColumns() {
        // 请求数据
        HashMap<String, String> params = new HashMap<>();
        params.put("params[games]", gameIds);
        params.put("params[is_recommend]", "1");
        params.put("params[last_id]", "0");
        params.put("params[subscribe_count]", "-1");
        // 100 is the request code that onSuccess matches. TAG labels the request and is passed
        // again to attentionDao.onDestroy.
        attentionDao.getGuideRecommendColumns(params, 100, false, TAG);
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        // Stores the guide flag and opens the secondary page, then finishes, so back navigation
        // does not return to this guide screen.
        if (v.getId() == R.id.tv_start) {
            SettingsManager.init(this);
            SettingsManager.getInstance().put("isGuideKey", true);
            PageRouter.getInstance().openSecondary(this, 3, null);
            this.finish();
        } else if (v.getId() == R.id.tv_btn_retry) {
            // Hides both the content and failure layouts and shows loading before repeating the
            // same request.
            failLayout.setVisibility(View.GONE);
            dataLayout.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
            loadRecommendColumns();
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves only columns whose user_subscribe is 1. For example, eight shown with two
        // deselected saves six.
        if (columns != null) {
            List<ColumnSubcribedBean.Columns> columnList = new ArrayList<>();
            for (ColumnSubcribedBean.Columns everyColumn : columns) {
                if (1 == everyColumn.getUser_subscribe()) {
                    columnList.add(everyColumn);
                }
            }

            ColumnCache.getInstance().saveColumns(columnList);
        }
    }

    @Override
    public void onStart(int what) {

    }

    private void showLoadFailed() {
        loadingView.setVisibility(View.GONE);
        dataLayout.setVisibility(View.GONE);
        failLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSuccess(int what, BaseBean result) {
        try {
            switch (what) {
                // Any exception in this block, including a failed cast of result, reaches the
                // catch and shows the failure layout.
                case 100:
                    ColumnRecommendBean recommendBean = (ColumnRecommendBean) result;
                    if (recommendBean != null && recommendBean.getData() != null) {
                        columns = recommendBean.getData();
                        // Replaces columns with at most eight entries, all subscribed, which is
                        // why startButton can be enabled right away.
                        selectTopColumns(columns);
                        this.columnAdapter.setColumns(columns);
                        loadingView.setVisibility(View.GONE);
                        failLayout.setVisibility(View.GONE);
                        dataLayout.setVisibility(View.VISIBLE);
                        startButton.setEnabled(true);
                    } else {
                        showLoadFailed();
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            showLoadFailed();
        }
    }

    /**
     * For 12 recommended columns the loop stops at i = 8, keeping indexes 0 to 7; with 5 it keeps
     * all 5. A null list leaves columns as the caller set it.
     */
    private void selectTopColumns(List<ColumnSubcribedBean.Columns> columnes) {
        if (columnes != null) {
            this.columns = new ArrayList<>();
            int len = columnes.size();
            for (int i = 0; i < len && i < 8; i++) {
                ColumnSubcribedBean.Columns column = columnes.get(i);
                column.setUser_subscribe(1);
                this.columns.add(column);
            }
        }
    }

    @Override
    public void onError(VolleyError error, int what) {
        showLoadFailed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passes the same TAG the request used, then drops the listener so the dao no longer
        // refers to this activity.
        if (this.attentionDao != null) {
            this.attentionDao.onDestroy(TAG);
            this.attentionDao.setListener(null);
        }
    }
}
