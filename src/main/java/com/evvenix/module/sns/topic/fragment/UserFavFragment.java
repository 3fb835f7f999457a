/*
 * Pull-to-refresh list of items fetched page by page from the user.myfavitem api through
 * UserUgcDao. onCreate reads the user id and makes this fragment the dao's listener. onViewCreated
 * builds the adapter and requests the first page. The dao then reports back through onStart,
 * onSuccess and onError with request id 100. mPage and mTopicListBean are the shared state: the
 * first response with data becomes the list, and later responses clear it when mPage is 1 and
 * append non-empty pages, moving mPage forward each time. Taps on rows and avatars open news,
 * topic or user pages.
 */
package com.evvenix.module.sns.topic.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.evvenix.base.AppContext;
import com.evvenix.bean.BaseBean;
import com.evvenix.module.sns.R;
import com.evvenix.module.sns.homepage.activity.CommonTemplatePageActivity;
import com.evvenix.module.sns.news.NewsDetailActivity;
import com.evvenix.module.sns.topic.UserUgcDao;
import com.evvenix.module.sns.topic.activity.TopicDetailActivity;
import com.evvenix.module.sns.topic.adapter.RecommendListAdapter;
import com.evvenix.module.sns.topic.bean.FeedsBean;
import com.evvenix.module.sns.topic.bean.TopicBean;
import com.evvenix.module.sns.topic.bean.TopicListBean;
import com.evvenix.module.sns.topic.callback.TopicListener;
import com.evvenix.support.component.util.ActivityLauncher;
import com.evvenix.support.component.util.EmptyViewFactory;
import com.evvenix.support.component.volley.ResponseListener;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.support.lib.pullToRefresh.RetryListener;
import com.evvenix.support.lib.pullToRefresh.ui.AbstractListFragment;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class UserFavFragment
  extends AbstractListFragment
  implements TopicListener, ResponseListener, RetryListener
{
  public static final String TAG = "UserTopicFragment";
  public static final String TAG_ALL = "0";
  public static final String TYPE_MATCH = "6";
  /**
   * Compared with TopicBean.getType(): "2" sends a tap to NewsDetailActivity, and any other value
   * goes to TopicDetailActivity.
   */
  public static final String TYPE_NEWS = "2";
  public static final String TYPE_NOTICE = "3";
  public static final String TYPE_TOPIC = "1";
  /**
   * The next page to request. It starts at 1, refresh and retry set it back to 1, and it goes up
   * by one after each response that brings items; for example, once pages 1 and 2 have loaded it
   * is 3.
   */
  private int mPage = 1;
  private RecommendListAdapter mRecommendListAdapter = null;
  private UserUgcDao mTopicDao = null;
  /**
   * Null until a response with a non-null data list arrives; later pages are added to its data
   * list in place, followed by notifyDataSetChanged.
   */
  private TopicListBean mTopicListBean = null;
  private String mUserId;
  
  private void gotoDetailPage(int position)
  {
    // position indexes the loaded list directly, so this needs mTopicListBean to be loaded and to
    // hold that row.
    TopicBean topicBean = getList().getData().get(position);
    if (topicBean != null)
    {
      Log.d(TAG, "type:" + topicBean.getType());
      if (TYPE_NEWS.equals(topicBean.getType()))
      {
        Intent intent = new Intent(getActivity(), NewsDetailActivity.class);
        intent.putExtra("topic_id", topicBean.getId());
        intent.putExtra("game", topicBean.getGame());
        intent.putExtra("pos", position);
        // News and topic pages get the same extras and request code 201; only the target activity
        // differs.
        ActivityLauncher.startActivityForResult(getActivity(), intent, 201);
      }
      else
      {
        Intent intent = new Intent(getActivity(), TopicDetailActivity.class);
        intent.putExtra("topic_id", topicBean.getId());
        intent.putExtra("game", topicBean.getGame());
        intent.putExtra("pos", position);
        ActivityLauncher.startActivityForResult(getActivity(), intent, 201);
      }
      // The opened id is recorded in the adapter, and the redraw is posted to the list view's
      // queue to run 500 ms later rather than right away.
      this.mRecommendListAdapter.addTopicStatus(topicBean.getId());
      this.mPullRefreshListView.postDelayed(new Runnable()
      {
        @Override
        public void run()
        {
          UserFavFragment.this.mRecommendListAdapter.notifyDataSetChanged();
        }
      }, 500L);
    }
  }
  
  /**
   * Every caller passes a page equal to mPage, so the page argument given to the dao and the page
   * parameter in the request match.
   */
  private void initTopicList(int page, boolean showProgress)
  {
    Map<String, String> params = new HashMap<>();
    params.put("params[userid]", this.mUserId);
    params.put("params[page]", String.valueOf(this.mPage));
    params.put("api", "user.myfavitem");
    // Sends the token from the user manager with each page request.
    params.put("params[token]", AppContext.getInstance().getUserManager().getToken2());
    // Request id 100 is the only id that onStart, onSuccess and onError act on; showProgress is
    // true only for the first load from onViewCreated.
    this.mTopicDao.getUserTopicList(100, page, params, showProgress);
  }
  
  @Override
  protected void buildListAdapter()
  {
    // Must run before the first response, because onSuccess calls setDataList and
    // notifyDataSetChanged on this adapter.
    this.mRecommendListAdapter = new RecommendListAdapter(getActivity());
    this.mPullRefreshListView.setAdapter(this.mRecommendListAdapter);
  }
  
  @Override
  public TopicListBean getList()
  {
    // Returns the field as it is, so callers get null until a first page with data has arrived.
    return this.mTopicListBean;
  }
  
  @Override
  protected void initTitle(View parent) {}
  
  @Override
  protected void listViewItemClick(AdapterView adapterView, View view, int position, long id)
  {
    gotoDetailPage(position);
  }
  
  @Override
  protected void loadNewMsg()
  {
    // Setting mPage to 1 tells onSuccess to clear the current items before it adds the fresh page.
    this.mPage = 1;
    initTopicList(this.mPage, false);
  }
  
  @Override
  protected void loadOldMsg()
  {
    // Loads more only when at least one item is shown; mPage already points one past the last page
    // that loaded.
    if ((this.mTopicListBean != null) && (this.mTopicListBean.getSize() > 0))
    {
      this.mPullRefreshListView.showLoadingFooter();
      initTopicList(this.mPage, false);
    }
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);
    // When there are no arguments, mUserId stays null and that null goes into the request map.
    Bundle arguments = getArguments();
    if (arguments != null) {
      this.mUserId = arguments.getString("user_id");
    }
    // The dao and its listener are set here, before onViewCreated sends the first request through
    // them.
    this.mTopicDao = new UserUgcDao(getActivity());
    this.mTopicDao.setListener(this);
  }
  
  @Override
  public void onDestroy()
  {
    super.onDestroy();
  }
  
  @Override
  public void onError(VolleyError error, int requestId)
  {
    // The refresh indicator is stopped for every request id.
    this.mPullRefreshListView.onRefreshComplete();
    switch (requestId)
    {
    case 100: 
      // The retry view gets the current mPage, so a retry asks again for the page that failed.
      this.mPullRefreshListView.showRetryView(this.mRetryView, this, this.mPage);
      this.mPullRefreshListView.hideFooter();
      break;
    default: 
      break;
    }
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    switch (item.getItemId())
    {
    case android.R.id.home: 
      // The home/up item finishes the hosting activity; any other item goes to the superclass.
      ActivityLauncher.finishActivity(getActivity());
      return true;
    }
    return super.onOptionsItemSelected(item);
  }
  
  @Override
  public void onRequestLoadMoreRetry()
  {
    // With nothing loaded yet, load-more retry falls back to page 1; otherwise it asks again for
    // the current mPage.
    if (this.mTopicListBean == null) {
      this.mPage = 1;
    }
    initTopicList(this.mPage, false);
  }
  
  @Override
  public void onRequestRetry()
  {
    // A full retry always starts again from page 1.
    this.mPage = 1;
    initTopicList(1, false);
  }
  
  @Override
  public void onStart(int requestId)
  {
    switch (requestId)
    {
    case 100: 
      // The full loading view appears only while no list is loaded, so refreshes and later pages
      // keep the current items on screen.
      if (this.mTopicListBean == null) {
        this.mPullRefreshListView.showLoadingView(this.mLoadingView, this.mPage);
      }
      break;
    default: 
      break;
    }
  }
  
  @Override
  public void onSuccess(int requestId, BaseBean bean)
  {
    // A null bean only sets the empty view and stops the refresh and the footer; mTopicListBean
    // and mPage stay as they were.
    if (bean == null)
    {
      this.mPullRefreshListView.setEmptyView(EmptyViewFactory.createEmptyView(getActivity(), R.drawable.empty_icon_3, getString(R.string.my_fav_empty), 0));
      this.mPullRefreshListView.onRefreshComplete();
      this.mPullRefreshListView.hideFooter();
      return;
    }
    switch (requestId)
    {
    case 100: 
      try
      {
        this.mPullRefreshListView.onRefreshComplete();
        // The first response with data becomes the backing list and advances mPage.
        if (this.mTopicListBean == null)
        {
          this.mPullRefreshListView.setEmptyView(EmptyViewFactory.createEmptyView(getActivity(), R.drawable.empty_icon_3, getString(R.string.my_fav_empty), 0));
          this.mTopicListBean = ((TopicListBean)bean);
          if ((this.mTopicListBean != null) && (this.mTopicListBean.getData() != null))
          {
            this.mRecommendListAdapter.setDataList(this.mTopicListBean.getData());
            this.mPage += 1;
            return;
          }
          // When the first response has no data, the field goes back to null, so the next success
          // is treated as a first load again.
          this.mTopicListBean = null;
          this.mPullRefreshListView.showNoMoreFooter();
          return;
        }
        TopicListBean pageBean = (TopicListBean)bean;
        // Here mPage 1 means a refresh. For example, with pages 1 and 2 shown, loadNewMsg sets
        // mPage to 1, these items are cleared, the new page is added and mPage ends at 2.
        if ((this.mPage == 1) && (this.mTopicListBean.getData() != null))
        {
          this.mTopicListBean.getData().clear();
          this.mRecommendListAdapter.notifyDataSetChanged();
        }
        // Only a non-empty page is added. An empty or missing page shows the no-more footer
        // instead, and after a refresh that leaves the list cleared.
        if ((pageBean != null) && (pageBean.getData() != null) && (pageBean.getData().size() != 0) && (this.mTopicListBean != null) && (this.mTopicListBean.getData() != null))
        {
          if (this.mPage == 1)
          {
            this.mPullRefreshListView.hideFooter();
            this.mTopicListBean.getData().clear();
          }
          if (!pageBean.getData().isEmpty())
          {
            this.mTopicListBean.getData().addAll(pageBean.getData());
            this.mPage += 1;
          }
          this.mRecommendListAdapter.notifyDataSetChanged();
          return;
        }
        this.mPullRefreshListView.showNoMoreFooter();
      }
      catch (Exception e)
      {
        // Any exception, such as a ClassCastException when bean is not a TopicListBean, is printed
        // and the retry view is shown for the current page.
        e.printStackTrace();
        this.mPullRefreshListView.hideFooter();
        this.mPullRefreshListView.showRetryView(this.mRetryView, this, this.mPage);
      }
      break;
    default: 
      break;
    }
  }
  
  @Override
  public void onTopicCommentClick(int layoutPosition) {}
  
  @Override
  public void onTopicDelClick(int layoutPosition) {}
  
  @Override
  public void onTopicDownClick(int layoutPosition, boolean isShow) {}
  
  @Override
  public void onTopicItemClick(int layoutPosition)
  {
    // Unlike gotoDetailPage, this uses getTopic_id, passes no position and asks for no result;
    // items that are not news also get is_up set to true.
    TopicBean topicBean = getList().getData().get(layoutPosition);
    if (topicBean != null)
    {
      Bundle bundle = new Bundle();
      if (TYPE_NEWS.equals(topicBean.getType()))
      {
        bundle.putString("topic_id", topicBean.getTopic_id());
        ActivityLauncher.startActivity(getActivity(), NewsDetailActivity.class, bundle);
        return;
      }
      bundle.putBoolean("is_up", true);
      bundle.putString("topic_id", topicBean.getTopic_id());
      ActivityLauncher.startActivity(getActivity(), TopicDetailActivity.class, bundle);
    }
  }
  
  @Override
  public void onTopicUpClick(View v, int layoutPosition, boolean isLong) {}
  
  @Override
  public void onTopicUpClick(View itemView, FeedsBean data, int layoutPosition, boolean isOwnTopic) {}
  
  @Override
  public void onUserAvatarClick(int position)
  {
    Bundle bundle = new Bundle();
    // This assumes mTopicListBean is loaded and holds an item at position.
    bundle.putString("user_id", this.mTopicListBean.getData().get(position).getUser_id());
    // Both avatar handlers that take a user id open the user page through the app's activity
    // router with the same argument, 1.
    AppContext.getInstance().getActivityRouter().openUserPage(getActivity(), 1, bundle);
  }
  
  @Override
  public void onUserAvatarClick(int userId, String constellationText) {}
  
  @Override
  public void onUserAvatarClick(int position, String userId, String type)
  {
    try
    {
      MobclickAgent.onEvent(getActivity(), "Frontpage_headArea");
      // Type "1" opens CommonTemplatePageActivity directly; any other type, null included, goes
      // through the activity router.
      if ("1".equals(type))
      {
        Intent intent = new Intent(getActivity(), CommonTemplatePageActivity.class);
        intent.putExtra("user_id", userId);
        ActivityLauncher.startActivity(getActivity(), intent);
        return;
      }
      Bundle bundle = new Bundle();
      bundle.putString("user_id", userId);
      AppContext.getInstance().getActivityRouter().openUserPage(getActivity(), 1, bundle);
      return;
    }
    catch (Exception e)
    {
      // Exceptions are printed and then dropped, so a failed launch leaves the screen unchanged.
      e.printStackTrace();
    }
  }
  
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);
    // The adapter is built before the first request, and that first load is the only one that
    // passes showProgress as true.
    buildListAdapter();
    initTopicList(this.mPage, true);
  }
}
