/*
 * Result-tap listener for SearchDynamicFragment that opens TopicDetailActivity for the tapped
 * entry.
 */
package com.evvenix.module.sns.topic.fragment;

import android.content.Intent;

import com.evvenix.module.sns.topic.activity.TopicDetailActivity;
import com.evvenix.module.sns.topic.adapter.SearchKeywordAdapter;
import com.evvenix.module.sns.topic.bean.SearchKeywordBean;
import com.evvenix.support.component.util.ActivityLauncher;

class SearchDynamicFragment$3
  implements SearchKeywordAdapter.OnSearchItemClickListener
{
  final SearchDynamicFragment this$0;
  
  SearchDynamicFragment$3(SearchDynamicFragment paramSearchDynamicFragment)
  {
    this.this$0 = paramSearchDynamicFragment;
  }
  
  @Override
  public void onItemClick(int paramInt, SearchKeywordBean.SearchKeywordData paramSearchKeywordData)
  {
    Intent localIntent = new Intent(this.this$0.getActivity(), TopicDetailActivity.class);
    // The entry's getId value goes in as "topic_id", and the tapped row position goes in as "pos".
    localIntent.putExtra("topic_id", paramSearchKeywordData.getId());
    localIntent.putExtra("pos", paramInt);
    // Unlike the user-result listeners, this one launches for a result, with request code 201.
    ActivityLauncher.launchForResult(this.this$0.getActivity(), localIntent, 201);
  }
}
