package com.evvenix.module.sns.topic.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.evvenix.module.sns.R;
import com.evvenix.module.sns.topic.fragment.AlbumListFragment;
import com.evvenix.ui.BaseActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 专辑列表页：一个标签下的专辑网格（AlbumListFragment，competition.getheaderbytagid）。
 * <p>
 * Started from the album entrances of a game's recommend tab (AlbumEntryAdapter) with the extras
 * "game" (the game alias), "tag_id", "type" ("1" one column, "2" two columns) and "title". The whole
 * bundle goes to the fragment; a tapped album opens AlbumDetailActivity.
 */
public class AlbumListActivity extends BaseActivity {

    private static final String FRAGMENT_TAG = "AlbumListFragment";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_list);
        setActionBar();

        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            bundle = new Bundle();
        }
        String title = bundle.getString("title");
        if (mActionBar != null) {
            mActionBar.setTitle(title != null ? title : getString(R.string.album_list));
        }

        Fragment fragment = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new AlbumListFragment();
            fragment.setArguments(bundle);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.album_list_content, fragment, FRAGMENT_TAG);
            ft.commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("AlbumList");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("AlbumList");
        MobclickAgent.onPause(this);
    }
}
