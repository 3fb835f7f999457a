/*
 * Click handler for SearchAnchorFragment that retries its keyword search: it shows the progress
 * layout, hides the no-network layout and sends the request again with request id 4004.
 */
package com.evvenix.module.sns.topic.fragment;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

class SearchAnchorFragment$2
  implements View.OnClickListener
{
  final SearchAnchorFragment this$0;
  
  SearchAnchorFragment$2(SearchAnchorFragment paramSearchAnchorFragment)
  {
    this.this$0 = paramSearchAnchorFragment;
  }
  
  @Override
  public void onClick(View paramView)
  {
    NBSEventTraceEngine.onClickEventEnter(paramView, this);
    // 0 is View.VISIBLE and 8 is View.GONE.
    this.this$0.progressLayout.setVisibility(0);
    this.this$0.noNetworkLayout.setVisibility(8);
    this.this$0.dao.getSearchKeywordContent(this.this$0.params, 4004, false);
    NBSEventTraceEngine.onClickEventExit();
  }
}
