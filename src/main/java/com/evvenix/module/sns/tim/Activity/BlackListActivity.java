package com.evvenix.module.sns.tim.Activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.evvenix.module.sns.R;
import com.evvenix.module.sns.tim.ui.fragment.ContactsFragment;
import com.evvenix.ui.BaseActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 黑名单：被我拉黑的用户（ContactsFragment 的黑名单模式，im.getblacklist）。
 * <p>
 * Route fromMy 8. A tapped user opens his profile (route toMy 1), where he can be taken off the
 * blacklist; the list is read again whenever the screen comes back and on the IM broadcast
 * "com.evvenix.im.action.BLACKLIST". Logged out, the list shows the login prompt.
 */
public class BlackListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_black_list);
        setActionBar();
        if (mActionBar != null) {
            mActionBar.setTitle(getString(R.string.blacklist_title));
        }

        Fragment fragment = getSupportFragmentManager().findFragmentByTag(ContactsFragment.TAG);
        if (fragment == null) {
            fragment = new ContactsFragment();
            Bundle args = new Bundle();
            args.putInt(ContactsFragment.TYPE_ARG, ContactsFragment.TYPE_BLACKLIST);
            fragment.setArguments(args);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.black_list_content, fragment, ContactsFragment.TAG);
            ft.commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("BlackList");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("BlackList");
        MobclickAgent.onPause(this);
    }
}
