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

/**
 * Paged list of a user's favorited items, loaded through UserUgcDao under request code 100. mPage
 * always holds the next page to fetch, starting at 1.
 */
public class UserFavFragment
  extends AbstractListFragment
  implements TopicListener, ResponseListener, RetryListener
{
  public static final String TAG = "UserTopicFragment";
  public static final String TAG_ALL = "0";
  public static final String TYPE_MATCH = "6";
  public static final String TYPE_NEWS = "2";
  public static final String TYPE_NOTICE = "3";
  public static final String TYPE_TOPIC = "1";
  private int mPage = 1;
  private RecommendListAdapter mRecommendListAdapter = null;
  private UserUgcDao mTopicDao = null;
  private TopicListBean mTopicListBean = null;
  private String mUserId;
  
  private void gotoDetailPage(int paramInt)
  {
    // This assumes the first page has loaded, because getList() stays null until then.
    TopicBean localTopicBean = (TopicBean)getList().getData().get(paramInt);
    if (localTopicBean != null)
    {
      Log.d("UserTopicFragment", "type:" + localTopicBean.getType());
      // Type "2" opens the news detail. Every other type, null included, opens the topic detail.
      // Both launch for result with code 201 and carry the position as "pos".
      if ("2".equals(localTopicBean.getType()))
      {
        Intent localIntent2 = new Intent(getActivity(), NewsDetailActivity.class);
        localIntent2.putExtra("topic_id", localTopicBean.getId());
        localIntent2.putExtra("game", localTopicBean.getGame());
        localIntent2.putExtra("pos", paramInt);
        ActivityLauncher.startActivityForResult(getActivity(), localIntent2, 201);
      }
      else
      {
        Intent localIntent1 = new Intent(getActivity(), TopicDetailActivity.class);
        localIntent1.putExtra("topic_id", localTopicBean.getId());
        localIntent1.putExtra("game", localTopicBean.getGame());
        localIntent1.putExtra("pos", paramInt);
        ActivityLauncher.startActivityForResult(getActivity(), localIntent1, 201);
      }
      // The adapter marks the item now, but the list only redraws 500 ms later.
      this.mRecommendListAdapter.addTopicStatus(localTopicBean.getId());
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
  
  private void initTopicList(int paramInt, boolean paramBoolean)
  {
    // The page is sent as a decimal string, for example "3" when mPage is 3. The token comes from
    // the current user manager.
    Map<String, String> localHashMap = new HashMap<>();
    localHashMap.put("params[userid]", this.mUserId);
    localHashMap.put("params[page]", String.valueOf(this.mPage));
    localHashMap.put("api", "user.myfavitem");
    localHashMap.put("params[token]", AppContext.getInstance().getUserManager().getToken2());
    this.mTopicDao.getUserTopicList(100, paramInt, localHashMap, paramBoolean);
  }
  
  @Override
  protected void buildListAdapter()
  {
    this.mRecommendListAdapter = new RecommendListAdapter(getActivity());
    this.mPullRefreshListView.setAdapter(this.mRecommendListAdapter);
  }
  
  @Override
  public TopicListBean getList()
  {
    return this.mTopicListBean;
  }
  
  @Override
  protected void initTitle(View paramView) {}
  
  @Override
  protected void listViewItemClick(AdapterView paramAdapterView, View paramView, int paramInt, long paramLong)
  {
    gotoDetailPage(paramInt);
  }
  
  @Override
  protected void loadNewMsg()
  {
    // A refresh restarts at page 1. onSuccess clears the old items only while mPage is 1.
    this.mPage = 1;
    initTopicList(this.mPage, false);
  }
  
  @Override
  protected void loadOldMsg()
  {
    // Older items are requested only after a non-empty first page exists.
    if ((this.mTopicListBean != null) && (this.mTopicListBean.getSize() > 0))
    {
      this.mPullRefreshListView.showLoadingFooter();
      initTopicList(this.mPage, false);
    }
  }
  
  @Override
  public void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    setHasOptionsMenu(true);
    Bundle localBundle = getArguments();
    if (localBundle != null) {
      // Without a "user_id" argument, mUserId stays null and is sent as the userid parameter.
      this.mUserId = localBundle.getString("user_id");
    }
    this.mTopicDao = new UserUgcDao(getActivity());
    this.mTopicDao.setListener(this);
  }
  
  @Override
  public void onDestroy()
  {
    super.onDestroy();
  }
  
  @Override
  public void onError(VolleyError paramVolleyError, int paramInt)
  {
    // The refresh indicator stops for every request code, but only list requests (100) show the
    // retry view.
    this.mPullRefreshListView.onRefreshComplete();
    switch (paramInt)
    {
    case 100: 
      this.mPullRefreshListView.showRetryView(this.mRetryView, this, this.mPage);
      this.mPullRefreshListView.hideFooter();
      break;
    default: 
      break;
    }
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem paramMenuItem)
  {
    switch (paramMenuItem.getItemId())
    {
    case android.R.id.home: 
      ActivityLauncher.finishActivity(getActivity());
      return true;
    }
    return super.onOptionsItemSelected(paramMenuItem);
  }
  
  @Override
  public void onRequestLoadMoreRetry()
  {
    // If no page has ever loaded, a load-more retry starts over from page 1.
    if (this.mTopicListBean == null) {
      this.mPage = 1;
    }
    initTopicList(this.mPage, false);
  }
  
  @Override
  public void onRequestRetry()
  {
    this.mPage = 1;
    initTopicList(1, false);
  }
  
  @Override
  public void onStart(int paramInt)
  {
    switch (paramInt)
    {
    case 100: 
      // The full loading view appears only before the first page. Later loads keep the list on
      // screen.
      if (this.mTopicListBean == null) {
        this.mPullRefreshListView.showLoadingView(this.mLoadingView, this.mPage);
      }
      break;
    default: 
      break;
    }
  }
  
  @Override
  public void onSuccess(int paramInt, BaseBean paramBaseBean)
  {
    // A null bean, for any request code, is shown as the empty favorites view.
    if (paramBaseBean == null)
    {
      this.mPullRefreshListView.setEmptyView(EmptyViewFactory.createEmptyView(getActivity(), R.drawable.empty_icon_3, getString(R.string.my_fav_empty), 0));
      this.mPullRefreshListView.onRefreshComplete();
      this.mPullRefreshListView.hideFooter();
      return;
    }
    switch (paramInt)
    {
    case 100: 
      try
      {
        this.mPullRefreshListView.onRefreshComplete();
        // The first response with data becomes the backing list and advances mPage.
        if (this.mTopicListBean == null)
        {
          this.mPullRefreshListView.setEmptyView(EmptyViewFactory.createEmptyView(getActivity(), R.drawable.empty_icon_3, getString(R.string.my_fav_empty), 0));
          this.mTopicListBean = ((TopicListBean)paramBaseBean);
          if ((this.mTopicListBean != null) && (this.mTopicListBean.getData() != null))
          {
            this.mRecommendListAdapter.setDataList(this.mTopicListBean.getData());
            this.mPage += 1;
            return;
          }
          this.mTopicListBean = null;
          this.mPullRefreshListView.showNoMoreFooter();
          return;
        }
        TopicListBean localTopicListBean = (TopicListBean)paramBaseBean;
        if ((this.mPage == 1) && (this.mTopicListBean.getData() != null))
        {
          this.mTopicListBean.getData().clear();
          this.mRecommendListAdapter.notifyDataSetChanged();
        }
        // Later responses are merged only when they carry at least one item. An empty page ends
        // loading with showNoMoreData.
        if ((localTopicListBean != null) && (localTopicListBean.getData() != null) && (localTopicListBean.getData().size() != 0) && (this.mTopicListBean != null) && (this.mTopicListBean.getData() != null))
        {
          // Page 1 means a refresh. For example, after pages 1 to 3 mPage is 4, a refresh resets
          // it to 1, clears the items, adds page 1 and leaves mPage at 2.
          if (this.mPage == 1)
          {
            this.mPullRefreshListView.hideFooter();
            this.mTopicListBean.getData().clear();
          }
          if (!localTopicListBean.getData().isEmpty())
          {
            this.mTopicListBean.getData().addAll(localTopicListBean.getData());
            this.mPage += 1;
          }
          this.mRecommendListAdapter.notifyDataSetChanged();
          return;
        }
        this.mPullRefreshListView.showNoMoreFooter();
      }
      catch (Exception localException)
      {
        // Any failure while applying the response, such as the cast, falls back to the retry view
        // at the current page.
        localException.printStackTrace();
        this.mPullRefreshListView.hideFooter();
        this.mPullRefreshListView.showRetryView(this.mRetryView, this, this.mPage);
      }
      break;
    default: 
      break;
    }
  }
  
  @Override
  public void onTopicCommentClick(int paramInt) {}
  
  @Override
  public void onTopicDelClick(int paramInt) {}
  
  @Override
  public void onTopicDownClick(int paramInt, boolean paramBoolean) {}
  
  @Override
  public void onTopicItemClick(int paramInt)
  {
    // Unlike gotoDetailPage, this reads getTopic_id and uses a plain launch. Only non-news items
    // get "is_up" set to true.
    TopicBean localTopicBean = (TopicBean)getList().getData().get(paramInt);
    if (localTopicBean != null)
    {
      Bundle localBundle = new Bundle();
      if ("2".equals(localTopicBean.getType()))
      {
        localBundle.putString("topic_id", localTopicBean.getTopic_id());
        ActivityLauncher.startActivity(getActivity(), NewsDetailActivity.class, localBundle);
        return;
      }
      localBundle.putBoolean("is_up", true);
      localBundle.putString("topic_id", localTopicBean.getTopic_id());
      ActivityLauncher.startActivity(getActivity(), TopicDetailActivity.class, localBundle);
    }
  }
  
  @Override
  public void onTopicUpClick(View paramView, int paramInt, boolean paramBoolean) {}
  
  @Override
  public void onTopicUpClick(View paramView, FeedsBean paramFeedsBean, int paramInt, boolean paramBoolean) {}
  
  @Override
  public void onUserAvatarClick(int paramInt)
  {
    Bundle localBundle = new Bundle();
    // This assumes mTopicListBean is loaded and holds an item at paramInt.
    localBundle.putString("user_id", ((TopicBean)this.mTopicListBean.getData().get(paramInt)).getUser_id());
    AppContext.getInstance().getActivityRouter().openUserPage(getActivity(), 1, localBundle);
  }
  
  @Override
  public void onUserAvatarClick(int paramInt, String paramString) {}
  
  @Override
  public void onUserAvatarClick(int paramInt1, String paramString1, String paramString2)
  {
    try
    {
      MobclickAgent.onEvent(getActivity(), "Frontpage_headArea");
      // A type of "1" opens CommonTemplatePageActivity directly. Any other value, null included,
      // goes through the page router.
      if ("1".equals(paramString2))
      {
        Intent localIntent = new Intent(getActivity(), CommonTemplatePageActivity.class);
        localIntent.putExtra("user_id", paramString1);
        ActivityLauncher.startActivity(getActivity(), localIntent);
        return;
      }
      Bundle localBundle = new Bundle();
      localBundle.putString("user_id", paramString1);
      AppContext.getInstance().getActivityRouter().openUserPage(getActivity(), 1, localBundle);
      return;
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
  }
  
  @Override
  public void onViewCreated(View paramView, Bundle paramBundle)
  {
    super.onViewCreated(paramView, paramBundle);
    buildListAdapter();
    // The first load is the only call that passes true as the last argument.
    initTopicList(this.mPage, true);
  }
}
