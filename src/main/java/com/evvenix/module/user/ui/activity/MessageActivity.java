/*
 * Hosts a single MessageFragment under a fixed tag, forwards activity results to each added
 * fragment, and reports page start/end and resume/pause to the analytics agent.
 */
package com.evvenix.module.user.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.evvenix.module.user.R;
import com.evvenix.module.user.ui.fragment.MessageFragment;
import com.evvenix.ui.BaseActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * <pre>
 * Description: 我的消息页
 *
 * </pre>
 */
public class MessageActivity extends BaseActivity {
    private static final String MESSAGE_TAG = "my_message";
    private MessageFragment messageFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        // Looking the fragment up by tag first reuses the one the fragment manager restored after
        // recreation, so only a missing one is added; show is applied in both cases.
        messageFragment = (MessageFragment) getSupportFragmentManager().findFragmentByTag(MESSAGE_TAG);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (messageFragment == null) {
            messageFragment = new MessageFragment();
            fragmentTransaction.add(R.id.Message_list_content, messageFragment, MESSAGE_TAG);
        }
        fragmentTransaction.show(messageFragment);
        fragmentTransaction.commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null && fragment.isAdded()) {
                    // Masking keeps the low 16 bits, which are the request code the fragment
                    // itself chose; every added fragment gets each result, so each must check the
                    // code it receives.
                    fragment.onActivityResult(requestCode & 0xFFFF, resultCode, data);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("MyMessage");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MyMessage");
        MobclickAgent.onPause(this);
    }

}
