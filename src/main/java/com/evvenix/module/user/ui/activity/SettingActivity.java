/*
 * Settings screen that shows or hides its rows by login state, a remote config flag and the master
 * user's privilege, then sends each tap in onClick to another screen, a confirm dialog or an
 * update check. Both confirm dialogs answer through onPositiveButtonClicked, keyed by request
 * code: 48 logs out and finishes, and 42 clears the cache on a worker thread. When that thread is
 * done, messageHandler shows a toast and dismisses the progress dialog. Back and toolbar home both
 * set RESULT_OK only for a logged-in user before finishing, and onResume and onPause pair the
 * analytics page timing.
 */
package com.evvenix.module.user.ui.activity;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvenix.module.user.R;
import com.evvenix.AppConfig;
import com.evvenix.base.AppContext;
import com.evvenix.bean.Params;
import com.evvenix.cache.CacheDao;
import com.evvenix.permission.PermissionManager;
import com.evvenix.report.UpdateManager;
import com.evvenix.share.ShareManager;
import com.evvenix.support.component.util.ActivityLauncher;
import com.evvenix.support.component.util.AppRestarter;
import com.evvenix.support.component.util.BroadcastActions;
import com.evvenix.support.component.util.ToastUtil;
import com.evvenix.support.lib.dialogs.DialogCallback;
import com.evvenix.support.lib.dialogs.SimpleDialogFragment;
import com.evvenix.support.lib.ucm.UcmManager;
import com.evvenix.ui.BaseActivity;
import com.evvenix.ui.BaseApplication;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.umeng.analytics.MobclickAgent;
import com.yanzhenjie.permission.PermissionListener;

import java.util.List;

/**
 * 设置页面
 *
 */
public class SettingActivity extends BaseActivity implements OnClickListener,
		DialogCallback {

	private TextView clearCacheView ;
	private TextView versionView ;

	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.app_setting));
		this.setContentView(R.layout.activity_setting);
		setActionBar();
		initViews();
	}

	private void initViews() {
		// A logged-out user gets no personal-settings or logout row, but the listeners below are
		// still attached to these hidden views.
		if(!AppContext.getInstance().getUserManager().isLoggedIn()){
			findViewById(R.id.personal_setting).setVisibility(View.GONE);
			findViewById(R.id.logout).setVisibility(View.GONE);
		}
		findViewById(R.id.logout).setOnClickListener(this);
		findViewById(R.id.personal_info_setting).setOnClickListener(this);
		findViewById(R.id.account_setting).setOnClickListener(this);
		findViewById(R.id.clear_cache).setOnClickListener(this);
		findViewById(R.id.about).setOnClickListener(this);
		findViewById(R.id.feedback).setOnClickListener(this);
		findViewById(R.id.update).setOnClickListener(this);
		View view = findViewById(R.id.invite_layout);
		view.setOnClickListener(this);
		String config = UcmManager.getInstance().getConfig("f_config_user_invite");
		// The invite row is hidden only when the config value is exactly "0"; null or any other
		// value shows it.
		view.setVisibility("0".equals(config)?View.GONE:View.VISIBLE);
		RelativeLayout rl_change_env = (RelativeLayout) findViewById(R.id.changeEnvir);
		rl_change_env.setOnClickListener(this);
		// The environment switch row is shown only when a master user exists and its privilege is
		// "1"; every other case hides it.
		if (AppContext.getInstance().getUserManager().getMasterUser() != null && "1".equals(AppContext.getInstance().getUserManager().getMasterUser().getPrivilege())) {
			rl_change_env.setVisibility(View.VISIBLE);
		} else {
			if (rl_change_env.getVisibility() == View.VISIBLE) {
				rl_change_env.setVisibility(View.GONE);
			}
		}
		versionView = (TextView) findViewById(R.id.version);
		versionView.setText("v" + BroadcastActions.getVersionName(this));

		clearCacheView = (TextView) findViewById(R.id.clear_cache_tv);
		// The label is only set for a nonzero total, so a zero total leaves the layout's own text
		// in place; each getCacheSize call rescans the directories.
		if (getCacheSize() != 0) {
			clearCacheView.setText(AppRestarter.formatSize(getCacheSize()));
		}
	}


	@Override
	public void onClick(View v) {
		// The enter and exit trace calls bracket the whole dispatch, so every branch falls through
		// to the exit call at the end.
		NBSEventTraceEngine.onClickEventEnter(v, this);
		if (v.getId() == R.id.logout) {
			// The logout confirmation is only offered to a logged-in user; its request code 48
			// selects the logout branch of onPositiveButtonClicked.
			if (AppContext.getInstance().getUserManager().isLoggedIn()) {
				SimpleDialogFragment.createBuilder(
						this,
						this.getSupportFragmentManager())
						.setTitle(R.string.dialog_tip_title)
						.setMessage("确定要退出登录吗？")
						.setPositiveButtonText("确定")
						.setNegativeButtonText("取消")
						.setRequestCode(48).show();
			}
		} else if (v.getId() == R.id.personal_info_setting) {
			MobclickAgent.onEvent(this, "setting_userIofo");
			ActivityLauncher.startActivity(this,UserInfoActivity.class);
		} else if (v.getId() == R.id.account_setting) {
			MobclickAgent.onEvent(this, "setting_bind");
			ActivityLauncher.startActivity(this,UserAccountActivity.class);
		} else if (v.getId() == R.id.feedback) {
			MobclickAgent.onEvent(this, "setting_feedback");
			AppContext.getInstance().getUserManager().startActivity(this, 7,null);
		} else if (v.getId() == R.id.about) {
			MobclickAgent.onEvent(this, "setting_about");
			AppContext.getInstance().getUserManager().startActivity(this, 0,null);
		} else if (v.getId() == R.id.clear_cache) {
			MobclickAgent.onEvent(this, "setting_clean");
			confirmClearCache();
		} else if (v.getId() == R.id.update) {
			// The update check starts only from callback onSucceed. Callback onFailed only shows a toast.
			PermissionManager.requestStoragePermission(this,
					new PermissionListener() {
						@Override
						public void onSucceed(int requestCode, @android.support.annotation.NonNull List<String> grantedPermissions) {
							report();
						}

						@Override
						public void onFailed
								(int requestCode, @android.support.annotation.NonNull List<String> deniedPermissions) {
							ToastUtil.showToast(BaseApplication.getAppContext(), "为授权存储权限，该功能无法使用");
						}
					});
		} else if(v.getId() == R.id.changeEnvir){
			AppContext.getInstance().getUserManager().startActivity(this, 2,null);
		} else if(v.getId()==R.id.invite_layout){
			MobclickAgent.onEvent(this, "inviteFriends");
			if(AppContext.getInstance().getUserManager().isLoggedIn()){
				ActivityLauncher.startActivity(this,InviteFriendsActivity.class);
			}else{
				// A logged-out user is sent to the user page first, and the result comes back with
				// request code 801 instead of opening the invite screen.
				AppContext.getInstance().getActivityRouter().openUserPageForResult(this, 0, null,
						801);
			}
		}
		NBSEventTraceEngine.onClickEventExit();
	}


	/**
	 * 确认清除缓存
	 */
	public void confirmClearCache() {
		// The dialog is shown only when the formatted size text is not "0"; its request code 42
		// selects the cache-clearing branch of onPositiveButtonClicked.
		if (!AppRestarter.formatSize(getCacheSize()).equals("0")) {
			SimpleDialogFragment.createBuilder(this, this.getSupportFragmentManager())
					.setTitle(R.string.dialog_tip_title)
					.setMessage("确定要清理缓存("
							+ AppRestarter.formatSize(getCacheSize()) + ")吗?").setPositiveButtonText("确定")
					.setNegativeButtonText("取消").setRequestCode(42).show();
		} else {
			ToastUtil.showToast(this,getResources().getString(R.string.no_cache));
		}
	}

	/**
	 * Set when a cache clear starts and dismissed by messageHandler once the worker thread reports
	 * back.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Built as a field while the activity is constructed on the main thread, so handleMessage runs
	 * there and can touch views. The worker thread sends what = 1, and any other value is ignored.
	 */
	Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
				ToastUtil.showToast(getApplicationContext(),"清理成功");
				if(progressDialog!=null){
					progressDialog.dismiss();
				}
				break;
			}
		}
	};

	/**
	 * 得到缓存的大小
	 */
	private long getCacheSize() {
		// Sums four cache directories plus the network cache database, whose file name is prefixed
		// with the current game name.
		long size = 0;
		size += AppRestarter.getDirSize(AppConfig.IMAGE_DIR);
		size += AppRestarter.getDirSize(AppConfig.CACHE_DIR+"/volley");
		size += AppRestarter.getDirSize(AppConfig.JSON_DIR);
		size += AppRestarter.getDirSize(AppConfig.TEMP_DIR);
		// 处理应用缓存数据库
		size += AppRestarter.getFileSize(AppConfig.currentGameName
				+ "netcache.db");
		return size;
	}

	private long lastReportTime = 0;
	private void report(){
		// Calls less than 1000 ms after the last accepted one are dropped. For example, with
		// accepted calls at 5000 and 5600, the second gives 600 < 1000 and is skipped, while a
		// third call at 6100 gives 1100 and proceeds. Only an accepted call moves lastReportTime.
		if(System.currentTimeMillis()-lastReportTime < 1000){
			return ;
		}
		lastReportTime = System.currentTimeMillis();
		// The callback result is not used by this screen.
		UpdateManager.getInstance().checkUpdate(this, new UpdateManager.UpdateCallback() {
			@Override
			public void onResult(boolean hasNewVersion) {

			}
		},true,"v2");
	}

	@Override
	public void onPositiveButtonClicked(int requestCode, Params params) {
		if (requestCode == 48) {
			// Logout clears the stored user, logs out of sharing and clears the cache before
			// returning RESULT_OK and finishing.
			AppContext.getInstance().getUserManager().clearUser();
			new ShareManager(SettingActivity.this).logout();
			AppRestarter.clearCache(SettingActivity.this);
			setResult(RESULT_OK);
			this.finish();
		}else if (requestCode == 42) {
			// The size label is blanked at once. The spinner cannot be cancelled and stays up
			// until the worker thread's message reaches messageHandler.
			clearCacheView.setText("");
			progressDialog = new ProgressDialog(this,R.style.clear_progress_dialog);
			progressDialog.setMessage("清理中...");
			progressDialog.setCancelable(false);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setIndeterminate(true);
			progressDialog.show();
			// Files and the cache database are cleared off the main thread; sendEmptyMessage hands
			// completion back to the UI thread.
			new Thread(new Runnable() {

				@Override
				public void run() {
					// 清理缓存
					AppRestarter.clearCache(SettingActivity.this);
					CacheDao.clearCache(SettingActivity.this);
					messageHandler.sendEmptyMessage(1);
				}
			}).start();
		}
	}

	@Override
	public void onNegativeButtonClicked(int requestCode, Params params) {

	}

	@Override
	public void onNeutralButtonClicked(int requestCode, Params params) {

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
			case android.R.id.home:
				// Home reports RESULT_OK only for a logged-in user and always returns true, so
				// super is not called for it.
				if(AppContext.getInstance().getUserManager().isLoggedIn()){
					setResult(RESULT_OK);
				}
				ActivityLauncher.finishActivity(this);
				break;
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}
		return result;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// Back is handled like toolbar home and consumed by returning true; every other key goes
		// to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(AppContext.getInstance().getUserManager().isLoggedIn()){
				setResult(RESULT_OK);
			}
			ActivityLauncher.finishActivity(this);
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SetUp");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SetUp");
		MobclickAgent.onPause(this);// 统计时长
	}
}
