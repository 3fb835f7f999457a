/*
 * Lets a user pick one of four API environments, coded "0" to "3", and switch to it. A radio group
 * records the choice, the change button asks for confirmation, and the positive answer stores the
 * code and restarts the app. The screen also labels the environment now in use. applyServerConfig
 * maps that environment to a server name read from a bundled JSON file.
 */
package com.evvenix.corelib.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evvenix.base.ServerConfig;
import com.evvenix.bean.Params;
import com.evvenix.corelib.R;
import com.evvenix.EnvConfig;
import com.evvenix.support.component.util.ActivityLauncher;
import com.evvenix.support.component.util.AppRestarter;
import com.evvenix.support.component.util.FileUtils;
import com.evvenix.support.component.util.ToastUtil;
import com.evvenix.support.lib.dialogs.DialogCallback;
import com.evvenix.support.lib.dialogs.SimpleDialogFragment;
import com.evvenix.ui.BaseActivity;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeEnvironmentActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, DialogCallback {

	private RadioGroup environmentGroup;
	private TextView changeButton;
	/**
	 * Empty until a radio button is checked; onClick refuses to continue while it is empty.
	 */
	private String selectedEnvironment;
	private TextView currentEnvironmentView;
	private String currentEnvironment;
	private String currentEnvironmentName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTitle(this.getString(R.string.change_enviroment));
		setContentView(R.layout.activity_change_enviroment);
		setActionBar();

		initViews();
	}

	private void initViews() {
		currentEnvironment = EnvConfig.getApiType();
		changeButton = (TextView) findViewById(R.id.change);
		currentEnvironmentView = (TextView) findViewById(R.id.current_environment);

		// Codes 0 to 2 use string resources and 3 uses a literal name; any other code leaves
		// currentEnvironmentName unset.
		if ("0".equals(currentEnvironment)) {
			currentEnvironmentName = getResources().getString(R.string.test_enviro);
		} else if ("1".equals(currentEnvironment)) {
			currentEnvironmentName = getResources().getString(R.string.prepare_enviro);
		} else if ("2".equals(currentEnvironment)) {
			currentEnvironmentName = getResources().getString(R.string.formal_enviro);
		} else if ("3".equals(currentEnvironment)) {
			currentEnvironmentName = "测试环境";
		}
		currentEnvironmentView.setText(getResources().getString(R.string.current_enviro) + currentEnvironmentName);
		changeButton.setOnClickListener(this);
		environmentGroup = (RadioGroup) this.findViewById(R.id.change_enviro_radiogroup);
		environmentGroup.setOnCheckedChangeListener(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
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
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		if (v.getId() == R.id.change) {
			if (TextUtils.isEmpty(selectedEnvironment)) {
				ToastUtil.showToast(this, "请选择切换版本！");
			} else {
				// Confirmation dialog with this activity as DialogCallback; only the positive
				// button has an effect.
				SimpleDialogFragment.createBuilder(this, this.getSupportFragmentManager()).setMessage(R.string.change_environment_talk).setPositiveButtonText(R.string.positive_button).setNegativeButtonText(R.string.cancel)
						.setTitle("").show();
			}
		}
		NBSEventTraceEngine.onClickEventExit();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Maps the four radio ids to the codes that initViews compares against
		// EnvConfig.getApiType, from 01 as "0" through 04 as "3".
		if (checkedId == R.id.enviro_id_01) {
			selectedEnvironment = "0";
		} else if (checkedId == R.id.enviro_id_02) {
			selectedEnvironment = "1";
		} else if (checkedId == R.id.enviro_id_03) {
			selectedEnvironment = "2";
		} else if (checkedId == R.id.enviro_id_04) {
			selectedEnvironment = "3";
		}
	}

	@Override
	public void onPositiveButtonClicked(int requestCode, Params params) {
		SharedPreferences sharedPreference = getSharedPreferences("API_TYPE", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sharedPreference.edit();
		edit.putString("api_type", selectedEnvironment);
		// commit writes synchronously, so the new api_type is on disk before the restart begins.
		edit.commit();
		AppRestarter.restart(this);

	}

	/**
	 * Cancelling leaves both the current environment and the stored value unchanged.
	 */
	@Override
	public void onNegativeButtonClicked(int requestCode, Params params) {

	}

	@Override
	public void onNeutralButtonClicked(int requestCode, Params params) {

	}

	public void applyServerConfig() {
		// Reads appConfig.json and sets the server name for the current environment: 0 uses
		// server_name_test, 1 uses server_name, 2 uses server_name_publish and 3 uses
		// server_name_tester.
		String content = FileUtils.readFile(this, "appConfig.json");
		try {
			JSONObject json = NBSJSONObjectInstrumentation.init(content);
			// optString does not throw on a missing key, so only invalid JSON reaches the catch.
			String serverName = json.optString("server_name");
			String serverNameTest = json.optString("server_name_test");
			String serverNamePublish = json.optString("server_name_publish");
			String serverNameTester = json.optString("server_name_tester");
			if ("0".equals(EnvConfig.getApiType())) {
				ServerConfig.setServerName(serverNameTest);
			} else if ("1".equals(EnvConfig.getApiType())) {
				ServerConfig.setServerName(serverName);
			} else if ("2".equals(EnvConfig.getApiType())) {
				ServerConfig.setServerName(serverNamePublish);
			} else if ("3".equals(EnvConfig.getApiType())) {
				ServerConfig.setServerName(serverNameTester);
			}
			// The success toast shows even when the environment code matches none of the four
			// branches.
			ToastUtil.showToast(this, "切换成功！");
		} catch (JSONException e) {
			// On a parse error, no server name is set and no toast appears.
			e.printStackTrace();
		}
	}
}
