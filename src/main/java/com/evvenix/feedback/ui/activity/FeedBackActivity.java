/*
 * Shows the top-level feedback categories in a list and opens a content screen for the one tapped.
 * onCreate builds the views, then loadFeedBackTypes sends a request whose ResponseListener
 * callbacks arrive here. onStart puts a loading view into the status layout, onSuccess hides it
 * and refills the list, and onError puts in a retry view. The adapter holds the same list object
 * that the callbacks clear and refill, so notifyDataSetChanged is enough to redraw. The action bar
 * menu links to the user's own feedback list.
 */
package com.evvenix.feedback.ui.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.evvenix.bean.BaseBean;
import com.evvenix.feedback.R;
import com.evvenix.feedback.api.FeedbackDao;
import com.evvenix.feedback.bean.FeedBackContentBean;
import com.evvenix.feedback.bean.FeedBackContentBean.FeedBackContent;
import com.evvenix.feedback.ui.adapter.FeedBackTypeAdapter;
import com.evvenix.support.component.util.ActivityLauncher;
import com.evvenix.support.component.volley.ResponseListener;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.ui.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * 反馈首页
 */
public class FeedBackActivity extends BaseActivity implements ResponseListener {
    private static final String TAG = "FeedBackActivity";

    private ListView feedbackTypeListView;
    private FeedBackTypeAdapter feedbackTypeAdapter;
    private FeedbackDao feedBackRequest;
    private List<FeedBackContent> feedbackContents;

    private RelativeLayout loadingStatusLayout;
    private View emptyView;
    private View retryView;

    private final static int REQUEST_CODE_LIST = 1000;

    @SuppressLint("InflateParams")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBar();
        setTitle(getResources().getString(
                R.string.select_feedback_title));
        setContentView(R.layout.activity_feed_back);
        // initViews must follow setContentView because it looks views up in that layout. It must
        // also come before loadFeedBackTypes, because the request callbacks write to
        // loadingStatusLayout, which initViews assigns.
        initViews();
        loadFeedBackTypes();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.actionbar_menu_myfeedback, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int itemId = item.getItemId();
        // The up arrow closes the screen and the other menu item opens the list of feedback
        // already sent; anything else goes to the base class.
        if (itemId == android.R.id.home) {
            ActivityLauncher.finishActivity(this);
        } else if (itemId == R.id.menu_myfeedback) {
            ActivityLauncher.startActivity(this, FeedBackListActivity.class);
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }


    public void initViews() {
        feedbackTypeListView = (ListView) findViewById(R.id.feedback_type_listview);
        feedbackContents = new ArrayList<>();
        feedbackTypeAdapter = new FeedBackTypeAdapter(this, feedbackContents);
        feedbackTypeListView.setAdapter(feedbackTypeAdapter);
        feedbackTypeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A position past the end of the list or a null entry is ignored. The chosen
                // category's id, name and prompt go on as parent_id, parent_type and
                // parent_prompt.
                if (feedbackContents != null && position < feedbackContents.size()) {
                    FeedBackContent content = feedbackContents.get(position);
                    if (content != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("parent_id", content.getId());
                        bundle.putString("parent_type", content.getName());
                        bundle.putString("parent_prompt", content.getPrompt());
                        ActivityLauncher.startActivity(getCurrentActivity(),FeedBackContentActivity.class,bundle);
                    }
                }
            }
        });
        loadingStatusLayout = (RelativeLayout) findViewById(R.id.loading_status);
        // Both status views are inflated once with no parent and swapped into loadingStatusLayout
        // by the callbacks; removeAllViews detaches the previous view before another is added.
        emptyView = LayoutInflater.from(this).inflate(R.layout.global_empty_loading, null);
        retryView = LayoutInflater.from(this).inflate(R.layout.global_retry_loading, null);
        retryView.findViewById(R.id.global_retry_loading).setVisibility(View.VISIBLE);
        // Tapping the status area, which holds the retry view after a failure, sends the request
        // again.
        loadingStatusLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadFeedBackTypes();
            }
        });

    }

    public void loadFeedBackTypes() {
        // Each call makes a new FeedbackDao with this activity as listener and asks for parent_id
        // "0", tagged with REQUEST_CODE_LIST so that onSuccess can pick out its reply.
        feedBackRequest = new FeedbackDao(this);
        feedBackRequest.setListener(this);
        Map<String, String> params = new HashMap<>();
        params.put("params[parent_id]", "0");
        feedBackRequest.getQuestionList(params, TAG, REQUEST_CODE_LIST, false);
    }


    @Override
    public void onSuccess(int requestCode, BaseBean result) {
        // Replies with any other request code are ignored. A null result still hides the status
        // layout but keeps the old rows.
        if (REQUEST_CODE_LIST == requestCode) {
            loadingStatusLayout.removeAllViews();
            loadingStatusLayout.setVisibility(View.GONE);
            if (result != null) {
                feedbackContents.clear();
                feedbackContents.addAll(((FeedBackContentBean) result).getData());
                feedbackTypeAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onError(VolleyError error, int errorType) {
        // Any error, whatever request it came from, fills the status layout with the retry view.
        loadingStatusLayout.removeAllViews();
        loadingStatusLayout.addView(retryView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        loadingStatusLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        loadingStatusLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStart(int requestCode) {
        loadingStatusLayout.removeAllViews();
        loadingStatusLayout.addView(emptyView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        loadingStatusLayout.setGravity(Gravity.CENTER);
        loadingStatusLayout.setVisibility(View.VISIBLE);
    }

}
