/*
 * Result-tap listener for SearchPlayerFragment that opens CommonTemplatePageActivity for the
 * tapped entry and passes its user id under "user_id".
 */
package com.evvenix.module.sns.topic.fragment;

import android.content.Intent;

import com.evvenix.module.sns.homepage.activity.CommonTemplatePageActivity;
import com.evvenix.module.sns.topic.adapter.SearchKeywordAdapter;
import com.evvenix.module.sns.topic.bean.SearchKeywordBean;
import com.evvenix.support.component.util.ActivityLauncher;

class SearchPlayerFragment$3
  implements SearchKeywordAdapter.OnSearchItemClickListener
{
  final SearchPlayerFragment this$0;
  
  SearchPlayerFragment$3(SearchPlayerFragment paramSearchPlayerFragment)
  {
    this.this$0 = paramSearchPlayerFragment;
  }
  
  @Override
  public void onItemClick(int paramInt, SearchKeywordBean.SearchKeywordData paramSearchKeywordData)
  {
    // The position argument is not used.
    Intent localIntent = new Intent(this.this$0.getActivity(), CommonTemplatePageActivity.class);
    localIntent.putExtra("user_id", paramSearchKeywordData.getUser_id());
    // Plain launch with no result request, so nothing comes back here.
    ActivityLauncher.launch(this.this$0.getActivity(), localIntent);
  }
}
