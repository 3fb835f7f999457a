/*
 * Supplies one pager page per game, each a GameEsportsFragment built from that game's key and
 * titled with the item's full name. The list constructor inserts a recommend item at index 0 of
 * the caller's own list, so that list grows by one entry and the recommend tab comes first.
 */
package com.evvenix.module.user.ui.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.evvenix.attention.bean.GameListBean;
import com.evvenix.module.user.ui.fragment.GameEsportsFragment;

import java.util.ArrayList;
import java.util.List;

public class AttentionPagerAdapter extends FragmentPagerAdapter {
    private Context context;
    private List<Fragment> fragments;
    private List<GameListBean.GameItemBean> gameItems;
    public final static String RECOMMEND_TITLE = "推荐";
    private GameListBean.GameItemBean recommendItem;

    /**
     * Starts from an empty list, so the pager shows no pages, and recommendItem stays null.
     */
    public AttentionPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
        this.gameItems = new ArrayList<>();
    }

    public AttentionPagerAdapter(FragmentManager fm, Context context, List<GameListBean.GameItemBean> items) {
        super(fm);
        recommendItem = new GameListBean.GameItemBean(RECOMMEND_TITLE, "");
        this.context = context;
        // 添加推荐Tab
        items.add(0, recommendItem);
        // The list is kept rather than copied, and the add above changes it in place. A null or
        // unmodifiable list fails at that add, and passing the same list twice yields two
        // recommend tabs.
        this.gameItems = items;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter asks for a page only when no fragment for that position exists yet,
        // and each call builds a new instance.
        return GameEsportsFragment.newInstance(gameItems.get(position).getGame());
    }

    @Override
    public int getCount() {
        return gameItems.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return gameItems.get(position).getFull_name();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }
}
