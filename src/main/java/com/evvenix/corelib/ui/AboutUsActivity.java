/*
 * Shows the about screen. For a logged-in user it shows the nickname and a colored count of days
 * since registration, and for every user it offers links to the duty page, the official website
 * and sharing. Web links open WebViewActivity with a URL, a title and the menu hidden. Sharing
 * first asks for external storage write permission; the permission result callback opens the share
 * board, which then asks this activity for share content and passes platform actions to a
 * ShareHandler made on first use.
 */
package com.evvenix.corelib.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvenix.base.AppContext;
import com.evvenix.corelib.R;
import com.evvenix.model.ShareContent;
import com.evvenix.report.ui.WebViewActivity;
import com.evvenix.share.ShareHandler;
import com.evvenix.share.ShareManager;
import com.evvenix.share.interfaces.PermissionResultListener;
import com.evvenix.share.interfaces.ShareActionListener;
import com.evvenix.share.interfaces.ShareEnum;
import com.evvenix.support.component.util.ActivityLauncher;
import com.evvenix.support.component.util.BroadcastActions;
import com.evvenix.support.component.util.NetworkUtil;
import com.evvenix.support.component.util.ToastUtil;
import com.evvenix.ui.BaseActivity;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class AboutUsActivity extends BaseActivity implements View.OnClickListener, ShareActionListener, PermissionResultListener {

	private TextView nicknameView;
	private TextView useTimeView;
	private ImageView iconView;

	private ShareManager shareManager;
	private ShareHandler shareHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		shareManager = new ShareManager(this);
		this.setTitle(this.getString(R.string.about));
		setContentView(R.layout.activity_about_us);
		setActionBar();
		initViews();
	}

	private void initViews() {
		this.nicknameView = (TextView) findViewById(R.id.nickname);
		this.useTimeView = (TextView) findViewById(R.id.use_time);
		this.iconView = (ImageView) findViewById(R.id.icon);
		// Long-pressing the icon shows the install channel in a long toast; returning false leaves
		// the event unconsumed.
		this.iconView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				String channel = BroadcastActions.getChannel(getCurrentActivity());
				ToastUtil.showLongToast(getCurrentActivity(), channel);
				return false;
			}
		});

		if (AppContext.getInstance().getUserManager().isLoggedIn()) {
			// Adds one so the first day counts as day 1; a user registered 0 days sees 1.
			Long day = AppContext.getInstance().getUserManager().getRegisteredDays() + 1L;
			// Theme colors t_1 and t_7 override the plain color resources when the current theme
			// defines them; the array is recycled once both are read.
			TypedArray typeArray = obtainStyledAttributes(null, R.styleable.EvvenixTheme);
			int colorCommon = typeArray.getColor(R.styleable.EvvenixTheme_t_1, getResources().getColor(R.color.t_1));
			int colorDay = typeArray.getColor(R.styleable.EvvenixTheme_t_7, getResources().getColor(R.color.t_7));
			typeArray.recycle();

			String text = "掌游宝已经陪伴您" + day + "天了";
			SpannableString spstr = new SpannableString(text);
			// The spans split the text into prefix, number and suffix. With day 12 the text has 12
			// characters and the ranges are 0 to 8, 8 to 10 and 10 to 12, so only the number gets
			// colorDay.
			spstr.setSpan(new ForegroundColorSpan(colorCommon), 0, "掌游宝已经陪伴您".length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			spstr.setSpan(new ForegroundColorSpan(colorDay), "掌游宝已经陪伴您".length(), ("掌游宝已经陪伴您" + day).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			spstr.setSpan(new ForegroundColorSpan(colorCommon), ("掌游宝已经陪伴您" + day).length(), text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

			useTimeView.setText(spstr);
			nicknameView.setText(AppContext.getInstance().getUserManager().getMasterUser().getNickname());
		} else {
			// Logged-out users see neither line.
			nicknameView.setVisibility(View.GONE);
			useTimeView.setVisibility(View.GONE);
		}

		findViewById(R.id.duty).setOnClickListener(this);
		findViewById(R.id.share).setOnClickListener(this);
		findViewById(R.id.official_website).setOnClickListener(this);// 官网地址
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home finishes through ActivityLauncher and reports the item as handled; other items go
		// to the superclass.
		boolean returnValue;
		switch (item.getItemId()) {
		case android.R.id.home:
			ActivityLauncher.finishActivity(this);
			returnValue = true;
			break;
		default:
			returnValue = super.onOptionsItemSelected(item);
		}
		return returnValue;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page tracking starts here and ends in onPause, so each visible period is logged as one
		// pair.
		MobclickAgent.onPageStart("AboutUs");
		MobclickAgent.onResume(this);

		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the soft keyboard on return, but only when a focused view with a window token
		// exists, so no null token is passed.
		if (inputMethodManager.isActive() && null != this.getCurrentFocus()) {
			if (null != this.getCurrentFocus().getWindowToken()) {
				inputMethodManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("AboutUs");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		// The network check runs for every click, before the view id is tested.
		NetworkUtil.checkNetwork(this);
		if (v.getId() == R.id.duty) {
			Bundle bundle = new Bundle();
			bundle.putString("VIEWTEMPLET_PARAM_WEBURL", getString(R.string.duty_url));
			bundle.putString("VIEWTEMPLET_PARAM_TITLE", getString(R.string.duty));
			bundle.putBoolean("IS_SHOW_MENU", false);
			ActivityLauncher.startActivity(this, WebViewActivity.class, bundle);
		} else if (v.getId() == R.id.share) {
			if (NetworkUtil.isNetworkAvailable(this)) {
				// Sharing needs a network and write storage permission; the board opens only from
				// onPermissionsResult, with request code 0.
				checkPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
			}
		} else if (v.getId() == R.id.lol_info) {
			// Opens a market search for this app's package name.
			Uri uri = Uri.parse("market://search?q=pname:" + BroadcastActions.getPackageName(this));
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			ActivityLauncher.startActivity(getCurrentActivity(), intent);
		} else if (v.getId() == R.id.official_website) {
			Bundle bundle = new Bundle();
			bundle.putString("VIEWTEMPLET_PARAM_WEBURL", getString(R.string.official_website));
			bundle.putString("VIEWTEMPLET_PARAM_TITLE", getString(R.string.official_website_title));
			bundle.putBoolean("IS_SHOW_MENU", false);
			ActivityLauncher.startActivity(this, WebViewActivity.class, bundle);
		}
		NBSEventTraceEngine.onClickEventExit();
	}

	@Override
	public ShareContent getShareContent(ShareEnum.PlatformType platformType) {
		ShareContent content = new ShareContent();
		content.setTitle(getResources().getString(R.string.about_share_title));
		content.setText(getResources().getString(R.string.about_share_content));
		content.setTitleUrl(getResources().getString(R.string.about_share_titleurl));
		content.setUrl(getResources().getString(R.string.about_share_url));
		content.setImageData(NBSBitmapFactoryInstrumentation.decodeResource(getResources(), R.drawable.ic_launcher));
		content.setSite(getResources().getString(R.string.about_share_site));
		content.setSiteUrl(getResources().getString(R.string.about_share_siteurl));
		return content;
	}

	@Override
	public void onPlatformAction(ShareEnum.ActionType type, ShareEnum.PlatformType platformType) {
		// Created on the first platform action and reused afterwards.
		if (shareHandler == null) {
			shareHandler = new ShareHandler();
		}
		shareHandler.handlePlatformAction(this, type, platformType);
	}

	@Override
	public void onPermissionsResult(int requestCode, List<String> grantedPermissions, List<String> deniedPermissions) {
		// If any permission is denied, the share board is not shown and nothing else happens.
		if (deniedPermissions.isEmpty()) {
			shareManager.showShareBoard();
		}
	}
}
