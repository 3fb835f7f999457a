/*
 * Hosts the message list in a single MessageFragment inside R.id.Message_list_content, and passes
 * activity results down to every added fragment. After a restore, it reuses a MessageFragment
 * already held by the fragment manager instead of adding a second copy.
 */
package com.evvenix.module.sns.esports.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.evvenix.module.sns.R;
import com.evvenix.module.sns.esports.fragment.MessageFragment;
import com.evvenix.ui.BaseActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 消息页面
 */
public class MessageActivity extends BaseActivity {
	
	private MessageFragment messageFragment;
	private static final String FRAGMENT_TAG = "my_message";
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
    	
        FragmentTransaction transaction = getSupportFragmentManager().a();
		List<Fragment> restored = getSupportFragmentManager().g();
		if (restored != null) {
			// When several MessageFragment instances are listed, the last one found is kept.
			for (Fragment fragment : restored) {
				if (fragment instanceof MessageFragment) {
					messageFragment = (MessageFragment) fragment;
				}
			}
		}
		// Only a newly created fragment is passed to the transaction with the container id and
		// FRAGMENT_TAG; a restored one is not added again.
		if (messageFragment == null) {
			messageFragment = new MessageFragment();
			transaction.a(R.id.Message_list_content, messageFragment , FRAGMENT_TAG );
		}
        transaction.c(messageFragment);
		
        transaction.h();
	}
    
    

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		List<Fragment> fragments = getSupportFragmentManager().g();
		if (fragments != null) {
			for (Fragment fragment : fragments) {
				if (fragment != null && fragment.isAdded()) {
					// Only the low 16 bits of the request code are passed on, so 0x10064 reaches
					// the fragment as 0x64, which is 100.
					fragment.onActivityResult(requestCode&0xffff, resultCode, data);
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
