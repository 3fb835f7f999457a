/*
 * Abstract base for the logged-in user's state. Subclasses supply the master user, UGC data and
 * app identifier, and this class derives id, token and profile strings from getMasterUser, falling
 * back to empty or default values. It also keeps string preferences in the private USER_TAG
 * SharedPreferences file. Activities are registered under integer keys so callers can open screens
 * without referring to their classes. registerActivities has to run before startActivity or
 * startActivityForResult, because unknown keys are silently skipped.
 */
package com.evvenix.base;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.evvenix.bean.UserBean;
import com.evvenix.bean.UserUgcBean;
import com.evvenix.support.component.util.ActivityLauncher;

import java.util.HashMap;

public abstract class BaseUserManager {
	
	/**
	 * Field selectors passed to getUserInfoField by the profile getters.
	 */
	public static final int INDEX_NICKNAME = 0;
	public static final int INDEX_PHONE = 1;
	public static final int INDEX_QQ = 2;
	public static final int INDEX_AVATAR = 3;
	public static final int INDEX_SEX = 4;
	public static final int ACTIVITY_KEY_5 = 5;
	public static final int ACTIVITY_KEY_6 = 6;
	public static final int ACTIVITY_KEY_7 = 7;

	/**
	 * Preference key that UserManager.clearUser removes along with the user fields.
	 */
	public static String installTimeKey = "MESSAGE_INSTALL_TIME";
	
	protected Context context;
	private HashMap<Integer, Class> activityMap;

	public BaseUserManager(Context context) {
		this.context = context;
		this.activityMap = new HashMap<Integer, Class>();
	}

	public void registerActivities(HashMap<Integer, Class> map) {
		// Entries are merged, so a later map replaces the class stored under an existing key.
		this.activityMap.putAll(map);
	}

	public void startActivity(Activity act, int key, Bundle args) {
		Class activityClass = this.activityMap.get(key);
		// A key with no registered class does nothing and raises no error.
		if (activityClass != null) ActivityLauncher.startActivity(act, activityClass, args);
	}

	public void startActivityForResult(Activity act, int key, Bundle args, int requestCode) {
		Class activityClass = this.activityMap.get(key);
		if (activityClass != null) ActivityLauncher.startActivityForResult(act, activityClass, args, requestCode);
	}

	// --------------------------------------------------------
	// Open APIs
	// --------------------------------------------------------

	public abstract boolean isLoggedIn();

	public abstract boolean isPrivileged();

	public abstract boolean hasSpecialPrivilege();

	public String getLoginUserId() {
		// Returns the id only when a user exists with a non-null id and a non-empty token;
		// otherwise it returns an empty string, so a stored id without a token does not count as a
		// login.
		return getMasterUser() == null ? "" : getMasterUser().getUser_id() == null ? "" : TextUtils.isEmpty(getMasterUser()
				.getToken()) ? "" : getMasterUser().getUser_id();
	}

	public String getUserId() {
		// Unlike getLoginUserId, this ignores the token and falls back to "0" instead of an empty
		// string.
		return getMasterUser() == null ? "0" : getMasterUser().getUser_id() == null ? "0" : getMasterUser().getUser_id();
	}

	public String getToken2() {
		// Mirror of getLoginUserId: the token is returned only when there is also a non-empty user
		// id.
		return getMasterUser() == null ? "" : getMasterUser().getToken() == null ? "" : TextUtils.isEmpty(getMasterUser().getUser_id()) ? ""
				: getMasterUser().getToken();
	}

	public String getNickname2() {
		return getUserInfoField(INDEX_NICKNAME);
	}

	public String getPhone2() {
		return getUserInfoField(INDEX_PHONE);
	}

	public String getQq2() {
		return getUserInfoField(INDEX_QQ);
	}

	public String getAvatar2() {
		return getUserInfoField(INDEX_AVATAR);
	}

	public String getSex2() {
		return getUserInfoField(INDEX_SEX);
	}

	/**
	 * An unknown index leaves s null, which becomes an empty string, and so does any null field or
	 * a missing user.
	 */
	private String getUserInfoField(int index) {
		if (getMasterUser() == null)
			return "";
		else {
			String s = null;
			switch (index) {
			case INDEX_NICKNAME:
				s = getMasterUser().getNickname();
				break;
			case INDEX_PHONE:
				s = getMasterUser().getPhone();
				break;
			case INDEX_QQ:
				s = getMasterUser().getQq();
				break;
			case INDEX_AVATAR:
				s = getMasterUser().getAvatar();
				break;
			case INDEX_SEX:
				s = "";
				// Sex is turned into text with String.valueOf, so 2 becomes "2"; if that throws, s
				// keeps the empty string set just before the try.
				try {
					s = String.valueOf(getMasterUser().getSex());
				} catch (Exception e) {
				}
				break;
			}
			return s != null ? s : "";
		}
	}

	public String getPreference(String key) {
		return getPreferences().getString(key, null);
	}

	public String getPreferenceOrDefault(String key, String defValue) {
		// Null and empty stored values both give defValue.
		String retv = getPreferences().getString(key, null);
		if (retv == null || "".equals(retv)) return defValue;
		else return retv;
	}

	public boolean putPreference(String key, String value) {
		// commit writes synchronously and returns whether the write succeeded.
		return getPreferences().edit().putString(key, value).commit();
	}

	public boolean removePreference(String key) {
		return getPreferences().edit().remove(key).commit();
	}

	protected SharedPreferences getPreferences() {
		// Every preference helper here and all of UserManager's stored fields use this one private
		// file, so generic keys and user keys share a namespace.
		return context.getSharedPreferences("USER_TAG", Context.MODE_PRIVATE);
	}

	// --------------------------------------------------------
	// Internal APIs
	// --------------------------------------------------------

	public abstract void clearUser();

	public abstract UserBean.UserMasterBean getMasterUser();

	public abstract void setMasterUser(UserBean.UserMasterBean user);

	public abstract UserUgcBean.UserUgcDataBean getUgcData();

	public abstract void setUgcData(UserUgcBean.UserUgcDataBean ugcData);

	public abstract void setThirdPartyLogin(ThirdPartyLogin thirdPartyLogin);

	public abstract long getRegisteredDays();

	public abstract String getAppIdentifier();

	public abstract void setAppIdentifier(String appIdentifier);

	public abstract boolean containsUserVer(String userVer);

}
