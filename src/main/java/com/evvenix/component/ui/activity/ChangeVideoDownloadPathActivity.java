/*
 * Screen that lists each storage volume from StorageUtils.getStoragePaths as a row showing total
 * and available size, so the user can pick where new offline videos go. setupList builds the rows
 * and marks the one whose path starts AppConfig.VIDEO_DIR. Tapping a different row opens a confirm
 * dialog whose request code is that row's index. onPositiveButtonClicked uses the index to
 * re-highlight the rows, set VIDEO_DIR to the volume path plus pathSuffix, and save it under
 * DOWNLOAD_PATH_KEY.
 */
package com.evvenix.component.ui.activity;

import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvenix.AppConfig;
import com.evvenix.bean.Params;
import com.evvenix.component.utils.PreferenceUtils;
import com.evvenix.resource.R;
import com.evvenix.support.component.util.DensityUtils;
import com.evvenix.support.component.util.StorageUtils;
import com.evvenix.support.component.util.ToastUtil;
import com.evvenix.support.lib.dialogs.DialogCallback;
import com.evvenix.support.lib.dialogs.SimpleDialogFragment;
import com.evvenix.ui.BaseActivity;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class ChangeVideoDownloadPathActivity extends BaseActivity implements DialogCallback{
	/**
	 * Rows are added in storagePaths order, so child i matches storagePaths.get(i);
	 * onPositiveButtonClicked relies on this.
	 */
	private LinearLayout contentLayout;
	private ArrayList<String> storagePaths;
	/**
	 * Stays 0 when no path is a prefix of VIDEO_DIR, so tapping row 0 then shows no dialog.
	 */
	private int selectedIndex = 0;
	/**
	 * Appended to the chosen volume root to form the download directory.
	 */
	private String pathSuffix;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_change_download_path);
		hiddenAcitonBar();
		pathSuffix = StorageUtils.getDownloadDirSuffix(this);
		setupList();
		setupBackButton();
	}

	private void setupBackButton() {
		// The back button appears only when USER_PATH contains "lol" or "dnf"; otherwise the title
		// view stays visible, and tapping it finishes the screen.
		if (AppConfig.USER_PATH != null && (AppConfig.USER_PATH.contains("lol") || AppConfig.USER_PATH.contains("dnf"))) {
			findViewById(R.id.middle_title).setVisibility(View.VISIBLE);
			findViewById(R.id.title).setVisibility(View.GONE);
			Button btn = (Button) findViewById(R.id.back_btn);
			btn.setVisibility(View.VISIBLE);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each click handler is wrapped in a matching enter/exit pair of
					// NBSEventTraceEngine calls.
					NBSEventTraceEngine.onClickEventEnter(v, this);
					finish();
					NBSEventTraceEngine.onClickEventExit();
				}
			});
		}
	}

	private void setupList() {
		View titleView = findViewById(R.id.title);
		titleView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				finish();
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		
		contentLayout = (LinearLayout) findViewById(R.id.content);
		// Read once; later changes to VIDEO_DIR do not rebuild the list.
		String currentDir = AppConfig.VIDEO_DIR;
		storagePaths = StorageUtils.getStoragePaths(this);
		contentLayout.removeAllViews();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// 10 dp margin on every side of each row.
		params.setMargins(DensityUtils.dip2px(10.0F, this), DensityUtils.dip2px(10.0F, this), DensityUtils.dip2px(10.0F, this), DensityUtils.dip2px(10.0F, this));
		for (int i = 0; i < storagePaths.size(); i++) {
			final String storagePath = storagePaths.get(i);
			View view = getLayoutInflater().inflate(R.layout.video_change_download_path_item, null);
			TextView state = (TextView) view.findViewById(R.id.storage_state);
			TextView defaultPath = (TextView) view.findViewById(R.id.default_path);
			TextView name = (TextView) view.findViewById(R.id.name);
			final View help = view.findViewById(R.id.help);
			final int index = i;
			view.setTag(i);
			// If a size lookup throws, the stack trace is printed, the state text is left unset
			// and the row is still added.
			try {
				state.setText("总容量:" + StorageUtils.getTotalSize(this, storagePath) + "," + "可用" + StorageUtils.getAvailableSize(this, storagePath));
			} catch (Exception e) {
				e.printStackTrace();
			}

			name.setText("存储路径" + (i + 1));
			// Paths on the primary external storage directory are labelled as recommended.
			if (storagePath.startsWith(Environment.getExternalStorageDirectory().getPath())) {
				defaultPath.setText("(推荐)");
			}
			// Prefix match: when several paths prefix VIDEO_DIR, each of those rows gets the
			// checked background and selectedIndex keeps the last one.
			if (currentDir != null && currentDir.startsWith(storagePath)) {
				selectedIndex = i;
				view.setBackgroundResource(R.drawable.video_change_path_checked);
			}
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NBSEventTraceEngine.onClickEventEnter(v, this);
					// Uses the captured index, not the view tag, to look up the path.
					String path = storagePaths.get(index);
					if (!TextUtils.isEmpty(path)) {
						if (path.startsWith(Environment.getExternalStorageDirectory().getPath())) {
							MobclickAgent.onEvent(ChangeVideoDownloadPathActivity.this,"ChangeVideoDownloadPathActivity","StoragePath_One");
						} else {
							MobclickAgent.onEvent(ChangeVideoDownloadPathActivity.this,"ChangeVideoDownloadPathActivity","StoragePath_Two");
						}
					}
					// Tapping the current row only logs the analytics event; no dialog appears.
					if (selectedIndex != index) {
						SimpleDialogFragment.createBuilder(ChangeVideoDownloadPathActivity.this,
								ChangeVideoDownloadPathActivity.this.getSupportFragmentManager()).setTitle(R.string.dialog_tip_title)
								.setMessage("更换视频离线路径后,新的离线视频将会在该路径中存储,已离线的视频不会移动")
								.setPositiveButtonText(R.string.positive_button).setRequestCode(index).setNegativeButtonText(R.string.negative_button).show();
					}
					NBSEventTraceEngine.onClickEventExit();
				}
			});
			
			help.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					NBSEventTraceEngine.onClickEventEnter(v, this);
					// Shows the full target directory, the volume path followed by pathSuffix.
					ToastUtil.showLongToast(ChangeVideoDownloadPathActivity.this, "存储路径为：" + storagePath + pathSuffix);
					NBSEventTraceEngine.onClickEventExit();
				}
			});
			
			contentLayout.addView(view, params);
		}
	}

	@Override
	public void onPositiveButtonClicked(int requestCode, Params params) {
		try {
			// An out-of-range request code throws here and is caught below, so nothing changes.
			String path = storagePaths.get(requestCode);
			for (int i = 0; i < contentLayout.getChildCount(); i++) {
				View view = contentLayout.getChildAt(i);
				if (i == requestCode) {
					view.setBackgroundResource(R.drawable.video_change_path_checked);
				} else {
					view.setBackgroundResource(R.drawable.video_change_path_unchecked);
				}
			}
			// Plain concatenation; no separator is added between the path and the suffix.
			String currentPath = path + this.pathSuffix;
			AppConfig.VIDEO_DIR = currentPath;
			PreferenceUtils.getInstance(this).putString(AppConfig.DOWNLOAD_PATH_KEY, currentPath);
			ToastUtil.showToast(this, "设置成功,新离线视频使用新路径");
			// Updated last, so a later tap on this row no longer prompts.
			selectedIndex = requestCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onNegativeButtonClicked(int requestCode, Params params) {
		
	}

	@Override
	public void onNeutralButtonClicked(int requestCode, Params params) {
		
	}
}
