/*
 * Click handler for SearchMatchFragment that retries its keyword search: it shows the progress
 * layout, hides the no-network layout and sends the request again with request id 4001.
 */
package com.evvenix.module.sns.topic.fragment;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

class SearchMatchFragment$2
  implements View.OnClickListener
{
  final SearchMatchFragment this$0;
  
  SearchMatchFragment$2(SearchMatchFragment paramSearchMatchFragment)
  {
    this.this$0 = paramSearchMatchFragment;
  }
  
  @Override
  public void onClick(View paramView)
  {
    NBSEventTraceEngine.onClickEventEnter(paramView, this);
    // 0 is View.VISIBLE and 8 is View.GONE.
    this.this$0.progressLayout.setVisibility(0);
    this.this$0.noNetworkLayout.setVisibility(8);
    this.this$0.dao.getSearchKeywordContent(this.this$0.params, 4001, false);
    NBSEventTraceEngine.onClickEventExit();
  }
}
