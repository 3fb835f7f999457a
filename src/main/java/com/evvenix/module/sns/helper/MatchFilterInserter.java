/*
 * Resets match filter lists so each holds only an "all" choice. Each method clears the bean's data
 * list and adds one item with id "-1" and the name text for "all". The three methods do the same
 * for events, teams and players. A null bean is left alone.
 */
package com.evvenix.module.sns.helper;

import com.evvenix.module.sns.homepage.bean.MatchPlayerListBean;
import com.evvenix.module.sns.homepage.bean.MatchPlayerListBean.MatchPlayerListItemBean;
import com.evvenix.module.sns.homepage.bean.MatchTeamListBean;
import com.evvenix.module.sns.homepage.bean.MatchTeamListBean.MatchTeamListItemBean;
import com.evvenix.module.sns.match.bean.MatchEventListBean;
import com.evvenix.module.sns.match.bean.MatchEventListBean.MatchEventListItemBean;

/**
 * 比赛列表筛选插入全部帮助类
 * 
 */
public class MatchFilterInserter {

    public void insertAllEventOption(MatchEventListBean bean) {
        if (bean != null) {
            // Clearing first drops any options added before this call, leaving the "-1" item as
            // the only entry.
            bean.getData().clear();
            MatchEventListItemBean item = new MatchEventListItemBean();
            item.setComp_id("-1");
            item.setComp_name("全部");
            bean.getData().add(item);
        }
    }

    public void insertAllTeamOption(MatchTeamListBean bean) {
        if (bean != null) {
            bean.getData().clear();
            MatchTeamListItemBean item = new MatchTeamListItemBean();
            // Teams and players carry the "-1" marker through setId, events through setComp_id.
            item.setId("-1");
            item.setShort_name("全部");
            bean.getData().add(item);
        }
    }

    public void insertAllPlayerOption(MatchPlayerListBean bean) {
        if (bean != null) {
            bean.getData().clear();
            MatchPlayerListItemBean item = new MatchPlayerListItemBean();
            item.setId("-1");
            item.setName("全部");
            bean.getData().add(item);
        }
    }

}
