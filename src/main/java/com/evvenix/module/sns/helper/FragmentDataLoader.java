package com.evvenix.module.sns.helper;

import com.evvenix.module.sns.match.fragment.MatchFragment_Item;

/**
 * 赛程页(MatchFragment_Item)的首次加载: 先准备请求对象和筛选数据, 再建立列表和筛选网格,
 * 最后按默认条件(全部赛事/战队/选手, 从头开始)请求最新的赛程.
 * 顺序不能颠倒: 列表和网格的适配器要用 loadData 建好的数据.
 */
public class FragmentDataLoader {

    private MatchFragment_Item fragment;

    public FragmentDataLoader(MatchFragment_Item fragment) {
        this.fragment = fragment;
    }

    public void load() {
        if (fragment == null || fragment.getActivity() == null) {
            return;
        }
        // 请求对象, 状态监听和空的筛选/赛程数据
        fragment.loadData();
        // 赛程列表(今日锚点, 上拉下拉, 提醒)和三个筛选网格
        fragment.initListView();
        fragment.initGridViews();
        // 从头加载最新的赛程, 结果到达后列表会滚到下一场比赛
        fragment.loadMatchList(fragment.DIRECTION_NEW, false);
    }
}
