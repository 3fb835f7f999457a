/*
 * Result-tap listener for SearchAnchorFragment that opens CommonTemplatePageActivity for the
 * tapped entry and passes its user id as the "user_id" extra.
 */
package com.evvenix.module.sns.topic.fragment;

import android.content.Intent;

import com.evvenix.module.sns.homepage.activity.CommonTemplatePageActivity;
import com.evvenix.module.sns.topic.adapter.SearchKeywordAdapter;
import com.evvenix.module.sns.topic.bean.SearchKeywordBean;
import com.evvenix.support.component.util.ActivityLauncher;

class SearchAnchorFragment$3
  implements SearchKeywordAdapter.OnSearchItemClickListener
{
  final SearchAnchorFragment this$0;
  
  SearchAnchorFragment$3(SearchAnchorFragment paramSearchAnchorFragment)
  {
    this.this$0 = paramSearchAnchorFragment;
  }
  
  @Override
  public void onItemClick(int paramInt, SearchKeywordBean.SearchKeywordData paramSearchKeywordData)
  {
    // The position argument is not used; only the entry's user id is passed on.
    Intent localIntent = new Intent(this.this$0.getActivity(), CommonTemplatePageActivity.class);
    localIntent.putExtra("user_id", paramSearchKeywordData.getUser_id());
    // Launched without asking for a result, so nothing comes back to the fragment.
    ActivityLauncher.launch(this.this$0.getActivity(), localIntent);
  }
}
