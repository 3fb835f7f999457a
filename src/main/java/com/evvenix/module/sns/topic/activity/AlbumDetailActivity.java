package com.evvenix.module.sns.topic.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.evvenix.module.sns.R;
import com.evvenix.module.sns.topic.fragment.AlbumDetailFragment;
import com.evvenix.ui.BaseActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 专辑详情页：一个专辑的文章列表（AlbumDetailFragment，competition.subjectlist）。
 * <p>
 * Started from an album of the album grid (AlbumListFragment) and from the album entrances of a
 * game's recommend tab (AlbumEntryAdapter) with the extras "game" (the game alias), "sub_id" (the
 * album) and "title". The whole bundle goes to the fragment; a tapped article opens the news
 * detail.
 */
public class AlbumDetailActivity extends BaseActivity {

    private static final String FRAGMENT_TAG = "AlbumDetailFragment";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_detail);
        setActionBar();

        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            bundle = new Bundle();
        }
        String title = bundle.getString("title");
        if (mActionBar != null) {
            mActionBar.setTitle(title != null ? title : getString(R.string.album_detail));
        }

        Fragment fragment = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new AlbumDetailFragment();
            fragment.setArguments(bundle);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.album_detail_content, fragment, FRAGMENT_TAG);
            ft.commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("AlbumDetail");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("AlbumDetail");
        MobclickAgent.onPause(this);
    }
}
