/*
 * Account screen that shows whether a phone number is bound and lets an unbound user open the
 * verification screen, reloading the row when request 1001 returns RESULT_OK. It also listens to
 * ThirdLoginDao: a START callback shows a loading dialog, and any callback carrying a login model
 * sends the bind info with request id 100. The reply arrives in onSuccess or onError, which
 * dismiss the dialog and show a toast. onDestroy cancels the requests tagged SAVE_TOKEN_TAG.
 */
package com.evvenix.module.user.ui.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvenix.module.user.R;
import com.evvenix.base.AppContext;
import com.evvenix.bean.BaseBean;
import com.evvenix.bean.Params;
import com.evvenix.model.ThirdLoginModel;
import com.evvenix.module.user.account.GetVertifyCodeActivity;
import com.evvenix.module.user.dao.ThirdLoginDao;
import com.evvenix.share.interfaces.ShareEnum;
import com.evvenix.share.interfaces.ThirdLoginListener;
import com.evvenix.support.component.util.ActivityLauncher;
import com.evvenix.support.component.util.LoadingDialog;
import com.evvenix.support.component.util.StringUtil;
import com.evvenix.support.component.util.ToastUtil;
import com.evvenix.support.component.volley.ResponseListener;
import com.evvenix.support.component.volley.VolleyError;
import com.evvenix.support.lib.dialogs.DialogCallback;
import com.evvenix.ui.BaseActivity;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户帐号管理
 *
 */
public class UserAccountActivity extends BaseActivity implements
		ThirdLoginListener,DialogCallback,ResponseListener{

	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.account_setting));
		setContentView(R.layout.activity_user_account);
		setActionBar();
		// The dao must have its listener before any third-party login callback or bind reply can
		// reach this activity.
		thirdLoginDao = new ThirdLoginDao(this);
		thirdLoginDao.setListener(this);
		updatePhoneBinding();
	}

	/**
	 * Runs from onCreate and again after a bind result. It looks the views up each time. A
	 * logged-in user with a non-empty phone gets the formatted number, no arrow and a disabled
	 * row. Every other case enables the row, attaches a new listener, shows the arrow and shows
	 * the "not bound" text.
	 */
	private void updatePhoneBinding(){
		phoneTextView = (TextView) findViewById(R.id.phone_tv);
		phoneSettingLayout = (RelativeLayout)findViewById(R.id.personal_phone_setting);
		phoneSettingArrow = (ImageView)findViewById(R.id.phone_setting_arrow);
		if(AppContext.getInstance().getUserManager().isLoggedIn()&&!TextUtils.isEmpty(AppContext.getInstance().getUserManager().getMasterUser().getPhone())){
			phoneTextView.setText(StringUtil.formatPhone(AppContext.getInstance().getUserManager().getMasterUser().getPhone()));
			phoneSettingArrow.setVisibility(View.GONE);
			phoneSettingLayout.setEnabled(false);
		}else{
			phoneSettingLayout.setEnabled(true);
			phoneSettingLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					NBSEventTraceEngine.onClickEventEnter(v, this);
					Intent intent = new Intent();
					intent.setClass(UserAccountActivity.this, GetVertifyCodeActivity.class);
					intent.putExtra("from", "bind");
					// The request code 1001 is the one onActivityResult checks before refreshing
					// the phone row.
					ActivityLauncher.startActivityForResult(BaseActivity.getCurrentActivity(), intent, 1001);
					NBSEventTraceEngine.onClickEventExit();
				}
			});
			if(phoneSettingArrow!=null){
				phoneSettingArrow.setVisibility(View.VISIBLE);
			}
			phoneTextView.setText(getString(R.string.not_bind_phone));
		}
	}

	private TextView phoneTextView;
	private RelativeLayout phoneSettingLayout;
	private ImageView phoneSettingArrow;

	public static final String SAVE_TOKEN_TAG = "save_token_tag";
	private LoadingDialog loadingDialog;

	private ThirdLoginDao thirdLoginDao;
	@Override
	public void onPositiveButtonClicked(int requestCode, Params params) {
		// Only request code 42 shows the unbind-success toast; every other code is ignored.
		switch (requestCode){
			case 42:
				ToastUtil.showToast(this,getString(R.string.unbind_success));
				break;
			default:
				break;
		}
	}
	@Override
	public void onNegativeButtonClicked(int requestCode, Params params) {

	}
	@Override
	public void onNeutralButtonClicked(int requestCode, Params params) {

	}
	@Override
	public void onThirdLoginResult(ShareEnum.PlatformType platformType, ShareEnum.ActionType actionType, final ThirdLoginModel thirdLoginModel) {
		// The switch only drives the loading dialog and error toasts. The bind request below
		// depends solely on whether a model came with the callback, whatever the action type.
		switch(actionType){
			case START:
				// Each START creates a new dialog and replaces the stored reference.
				loadingDialog = new LoadingDialog(this);
				loadingDialog.show();
				break;
			case CANCEL:
				dismissLoading();
				break;
			case ERROR:
				ToastUtil.showToast(this,getString(R.string.share_error_bind));
				dismissLoading();
				break;
			case ERROR_EMPYT_PLATFORM:
				ToastUtil.showToast(this,getString(R.string.share_empty_platform));
				dismissLoading();
				break;
			default:
				break;
		}
		if(thirdLoginModel != null){
			Map<String, String> parmas = new HashMap<String,String>();
			// The server takes these form fields: the third-party open id and token, the platform
			// name and the current user id.
			parmas.put("params[openid]", thirdLoginModel.getOpenId());
			parmas.put("params[userid]", AppContext.getInstance().getUserManager().getUserId());
			parmas.put("params[token]", thirdLoginModel.getThirdToken());
			parmas.put("params[thirdName]", thirdLoginModel.getThirdName());
			thirdLoginDao.saveBindInfo(100, parmas);
		}
	}

	@Override
	public void onStart(int requestId) {
	}

	/**
	 * The server's reply to the binding: only a code "200" reply is a binding made.
	 */
	@Override
	public void onSuccess(int requestId, BaseBean bean) {
		dismissLoading();
		// A null bean or any other code counts as a failed binding.
		if (bean != null && "200".equals(bean.getCode())) {
			ToastUtil.showToast(this,getString(R.string.bind_success));
		} else {
			ToastUtil.showToast(this,getString(R.string.share_error_bind));
		}
	}

	@Override
	public void onError(VolleyError error, int requestId) {
		dismissLoading();
		ToastUtil.showToast(this,getString(R.string.share_error_bind));
	}


	/**
	 * The null check covers replies or errors that arrive before any START created the dialog.
	 */
	private void dismissLoading(){
		if(loadingDialog != null){
			loadingDialog.dismiss();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
			case android.R.id.home:
				ActivityLauncher.finishActivity(this);
				break;
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}
		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The row is reloaded only when the bind screen returns RESULT_OK for request 1001.
		if (resultCode == RESULT_OK && requestCode == 1001) {
			updatePhoneBinding();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels the requests tagged SAVE_TOKEN_TAG.
		if(thirdLoginDao != null){
			thirdLoginDao.cancelNetworkRequest(SAVE_TOKEN_TAG);
		}
	}

}
