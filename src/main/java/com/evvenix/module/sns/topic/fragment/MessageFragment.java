/*
 * Shows two child fragments, a session list and a contacts list, in the R.id.fragment container,
 * with two tab TextViews to switch between them. init reads the theme colours and selects the
 * session tab, which creates or finds both children and shows one while hiding the other, so both
 * keep their state. Selection state lives in the tab views themselves. onMsgReceive and
 * onActivityResult pass incoming data on to the session child only.
 */
package com.evvenix.module.sns.topic.fragment;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvenix.module.sns.R;
import com.evvenix.module.sns.tim.ui.fragment.ContactsFragment;
import com.evvenix.module.sns.tim.ui.fragment.SessionFragment;
import com.evvenix.ui.BaseFragment;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.umeng.analytics.MobclickAgent;

public class MessageFragment extends BaseFragment {

	/**
	 * The request code that onActivityResult hands to the session child's onRefreshResult.
	 */
	public static final int REQCODE_REFRESH = 10;
	public static final String TAG = "MessageFragment";

	/**
	 * Both children are null until the first switchTab call, which finds them by tag or creates
	 * them.
	 */
	private SessionFragment mSessionFragment = null;
	private ContactsFragment mFriendFragment = null;
	private int mSelectedColor;
	private int mUnselectedColor;

	private TextView mSessionTab;
	private TextView mFriendTab;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_message, container, false);
		init(view);
		return view;
	}

	private void init(View view) {
		// 获取主题色
		TypedArray ta = getActivity().obtainStyledAttributes(null, R.styleable.EvvenixTheme);
		// The theme attribute is used when it is set; otherwise the plain colour resource is the
		// fallback.
		mSelectedColor = ta.getColor(R.styleable.EvvenixTheme_t_4, getResources().getColor(R.color.t_4));
		mUnselectedColor = ta.getColor(R.styleable.EvvenixTheme_t_11, getResources().getColor(R.color.t_11));
		ta.recycle();

		mSessionTab = (TextView) view.findViewById(R.id.session);
		mFriendTab = (TextView) view.findViewById(R.id.friend);

		// No tab is selected yet at this point, so this call always commits and adds both children
		// before any click can arrive.
		switchTab(R.id.session);
		mSessionTab.setOnClickListener(mTabListener);
		mFriendTab.setOnClickListener(mTabListener);
	}

	public void onMsgReceive(android.content.Intent intent) {
		if (mSessionFragment != null){
			mSessionFragment.onMessageReceived(intent);
		}
	};

	private View.OnClickListener mTabListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			switchTab(v.getId());
			NBSEventTraceEngine.onClickEventExit();
		}

	};

	/**
	 * Children are first looked up by tag so that ones the fragment manager already restored are
	 * reused rather than added twice.
	 */
	private void switchTab(int viewId) {
		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
		if (mSessionFragment == null) {
			mSessionFragment = (SessionFragment) getChildFragmentManager().findFragmentByTag(getString(R.string.message));
		}
		if (mSessionFragment == null) {
			mSessionFragment = new SessionFragment();
			transaction.add(R.id.fragment, mSessionFragment, getString(R.string.message));
		}

		if (mFriendFragment == null) {
			mFriendFragment = (ContactsFragment) getChildFragmentManager().findFragmentByTag(getString(R.string.friend));
		}
		if (mFriendFragment == null) {
			mFriendFragment = new ContactsFragment();
			transaction.add(R.id.fragment, mFriendFragment, getString(R.string.friend));
		}

		// The analytics event fires on every tap, even on the tab that is already selected.
		if (viewId == R.id.session) {
			MobclickAgent.onEvent(getActivity(), "message_list");
			if (mSessionTab.isSelected()) {
				// Returning here leaves the transaction uncommitted, so tapping the current tab
				// changes nothing.
				return;
			}
			mSessionTab.setSelected(true);
			mSessionTab.setTextColor(mSelectedColor);
			mFriendTab.setSelected(false);
			mFriendTab.setTextColor(mUnselectedColor);
			transaction.show(mSessionFragment);
			transaction.hide(mFriendFragment);
		}
		else {
			MobclickAgent.onEvent(getActivity(), "message_friendlist");
			if (mFriendTab.isSelected()) {
				return;
			}
			mSessionTab.setSelected(false);
			mSessionTab.setTextColor(mUnselectedColor);
			mFriendTab.setSelected(true);
			mFriendTab.setTextColor(mSelectedColor);
			transaction.show(mFriendFragment);
			transaction.hide(mSessionFragment);
		}
		// Commits even after the state has been saved, in which case the tab change may not
		// survive a restore.
		transaction.commitAllowingStateLoss();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Skips results that arrive while the fragment is detached; resultCode is not checked.
		if (!isAdded()) {
			return;
		}
		switch (requestCode) {
		case REQCODE_REFRESH:
			if (mSessionFragment != null){
				mSessionFragment.onRefreshResult(data);
			}
			break;

		default:
			break;
		}
	}

}
