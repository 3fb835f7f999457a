/*
 * Keeps the logged-in user in memory and mirrors it in the USER_TAG preferences. The constructor
 * restores the master user and UGC data from stored keys, the setters write changes back with
 * commit, and clearUser wipes the stored fields, empties the shared AppHolder credentials and
 * broadcasts a logout. Setting a master user also pushes its id and token to AppHolder and then
 * calls ensureSession on the TIM lifecycle. isLoggedIn treats a user without an id or token as
 * logged out and clears it as a side effect.
 */
package com.evvenix.base;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.evvenix.AppHolder;
import com.evvenix.bean.UserBean;
import com.evvenix.bean.UserUgcBean;
import com.evvenix.support.component.util.BroadcastActions;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

public class UserManager extends BaseUserManager {
	/**
	 * Preference keys; each one has to match across loadFromPreferences, saveMasterUser and
	 * clearUser, or a field is lost on restart or survives a logout.
	 */
	private static final String KEY_SEX = "sex";
	private static final String KEY_QQ = "qq";
	private static final String KEY_BIRTH_DAY = "birth_day";
	private static final String KEY_CITY = "city";
	private static final String KEY_GPS = "gps";
	private static final String KEY_SIGNATURE = "signature";
	private static final String KEY_PUBLISH = "publish";
	private static final String KEY_ATTENTIONS = "attentions";
	private static final String KEY_FANS = "fans";
	private static final String KEY_PHOTOS = "photos";
	private static final String KEY_NOTIFY_TYPE = "notify_type";
	private static final String KEY_EMAIL = "email";
	private static final String KEY_EMOJI = "emoji";
	private static final String KEY_PHONE = "phone";

	private static final String KEY_USER_TOPIC = "user_topic";
	private static final String KEY_USER_REPLY = "user_reply";
	private static final String KEY_USER_FAV = "user_fav";
	private static final String KEY_USER_GAME_INFO ="user_game_info";
	private static final String KEY_USER_VER ="user_ver";


	public static final String KEY_USER_LOGO_FRAME_ID = "userLogoFrameId";


	/**
	 * These bind keys are only removed in clearUser; nothing in this class reads or writes them.
	 */
	private static final String KEY_BIND_SUMMONER_NAME = "BIND_SUMMONER_NAME_1";
	private static final String KEY_BIND_SN = "BIND_SN_1";
	private static final String KEY_BIND_ZDL = "BIND_ZDL_1";
	private static final String KEY_BIND_RANK = "BIND_RANK_1";
	private static final String KEY_BIND_ICON = "BIND_ICON_1";
	private static final String KEY_BIND_FIELD = "BIND_FIELD";
	private static final String KEY_BIND_ENABLE_VOICE = "BIND_ENABLE_VOICE";
	private static final String KEY_BIND_HERO = "BIND_HERO";
	private static final String KEY_BIND_TIER = "BIND_TIER";
    /**
     * Written by saveThirdPartyLogin; loadFromPreferences does not read them back, so masterUser
     * gets its open id and token only through setThirdPartyLogin.
     */
    public static final String KEY_APP_OPEN_ID = "appOpenId";
    public static final String KEY_APP_OPEN_SDK = "appOpenSdk";
	public static final String KEY_BIND_SINA = "BIND_SINA";
	public static final String KEY_BIND_TX = "BIND_tx";

	private static final String KEY_USERID = "userid";
	private static final String KEY_TOKEN = "token";
	private static final String KEY_NICKNAME = "nickname";
	private static final String KEY_AVATAR = "avatar";
	private static final String KEY_AVATAR_SMALL = "avatar_small";
	private static final String KEY_CMAX = "cmax";
	private static final String KEY_PRIVILEGE = "privilege";
	private static final String KEY_STRANGER_SETTING = "stranger_setting";
	private static final String KEY_THIRD_LOGIN = "third_login";
	private static final String KEY_IS_THIRD_LOGIN = "is_third_login";
	private static final String KEY_CREATE_TIME = "create_time";

	/**
	 * Null means there is no user; loadFromPreferences and setMasterUser set it, and clearUser
	 * sets it back to null.
	 */
	private UserBean.UserMasterBean masterUser = null;
	private UserUgcBean.UserUgcDataBean ugcData = null;
	/**
	 * Held only in memory and never saved, so it is gone after the process restarts.
	 */
	private String appIdentifier;

	public UserManager(Context context) {
		super(context);

		// Runs during construction, so when no user is stored the constructor already calls
		// clearUser and sends a logout broadcast.
		loadFromPreferences();
	}

	public void loadFromPreferences() {
		SharedPreferences pref = getPreferences();

		String userid = pref.getString(KEY_USERID, null);
		String token = pref.getString(KEY_TOKEN, null);

		// Both id and token must be stored; an id without a token, or the other way round, counts
		// as no user and leads to clearUser.
		if (userid != null && token != null) {
			/* 检测到旧用户 */
			masterUser = new UserBean.UserMasterBean();

			masterUser.setUser_id(userid);
			masterUser.setToken(token);

			masterUser.setNickname(pref.getString(KEY_NICKNAME, null));
			masterUser.setAvatar(pref.getString(KEY_AVATAR, null));
			// The small avatar falls back to the full avatar value when it was never stored.
			masterUser.setAvatar_small(pref.getString(KEY_AVATAR_SMALL, pref.getString(KEY_AVATAR, null)));
			masterUser.setCreated(pref.getString(KEY_CREATE_TIME, null));
			masterUser.setQq(pref.getString(KEY_QQ, null));
			masterUser.setBirth(pref.getString(KEY_BIRTH_DAY, null));
			masterUser.setCity(pref.getString(KEY_CITY, null));
			masterUser.setGps(pref.getString(KEY_GPS, null));
			masterUser.setSignature(pref.getString(KEY_SIGNATURE, null));
			masterUser.setPublishes(pref.getString(KEY_PUBLISH, null));
			masterUser.setAttentions(pref.getString(KEY_ATTENTIONS, null));
			masterUser.setFans(pref.getString(KEY_FANS, null));
			masterUser.setPhotos(pref.getString(KEY_PHOTOS, null));
			masterUser.setPrivilege(pref.getString(KEY_PRIVILEGE, null));
			masterUser.setNotify_type(pref.getString(KEY_NOTIFY_TYPE, null));
			masterUser.setSmax(pref.getString(KEY_CMAX, null));
			masterUser.setReject_stranger_msg(pref.getString(KEY_STRANGER_SETTING, null));
			
			try{
				// getBoolean throws when the key holds a String from the older storage format, and
				// the catch then treats any non-empty string as a third-party login.
				masterUser.setThird_part_user(getPreferences().getBoolean(KEY_THIRD_LOGIN, false));
			}
			catch(Exception e){
				e.printStackTrace();
				//为了兼容原先非基本类型的存储方式
				String third_login = getPreferences().getString(KEY_THIRD_LOGIN, "");
				masterUser.setThird_part_user(!TextUtils.isEmpty(third_login));
			}

			masterUser.setEmail(pref.getString(KEY_EMAIL, null));
			masterUser.setEmoji(pref.getString(KEY_EMOJI, null));
			masterUser.setPhone(pref.getString(KEY_PHONE, null));
			masterUser.setUser_fav(pref.getString(KEY_USER_FAV, null));
			masterUser.setUser_ver(pref.getString(KEY_USER_VER, null));
			masterUser.setUserLogoFrameId(pref.getString(KEY_USER_LOGO_FRAME_ID,null));

			try {
				// getInt gives 0 when the key is missing and throws when sex was stored as text.
				masterUser.setSex(getPreferences().getInt(KEY_SEX, 0));
			}
			catch (Exception e) {
				// 旧版本以文字存储性别
				String sex = getPreferences().getString(KEY_SEX, "");
				// Only the two known text values map to 1 and 2; any other text leaves sex at its
				// default.
				switch(sex) {
					case "男":
						masterUser.setSex(1);
						break;
					case "女":
						masterUser.setSex(2);
						break;
					default:
						break;
				}
			}
			// 从sharedPreference中取出ugc数据和game数据
			ugcData = new UserUgcBean.UserUgcDataBean();

			// UGC data is only built here, when a stored user exists; otherwise ugcData keeps its
			// previous value.
			ugcData.setUser_topic(pref.getString(KEY_USER_TOPIC, null));
			ugcData.setUser_reply(pref.getString(KEY_USER_REPLY, null));
			ugcData.setGameinfo(pref.getString(KEY_USER_GAME_INFO, null));

		} else {
			clearUser();
		}
	}

	/** Override level APIs */

	@Override
	public UserBean.UserMasterBean getMasterUser() {
		return masterUser;
	}

	@Override
	public void setMasterUser(UserBean.UserMasterBean masterUser) {
		// A user object without a token takes over the current one from getToken2, which is empty
		// if the current user has no id, so an update that lacks a token keeps the stored token.
		if (masterUser != null && TextUtils.isEmpty(masterUser.getToken())) {
			masterUser.setToken(getToken2());
		}

		this.masterUser = masterUser;

		// saveMasterUser writes nothing for a null user.
		saveMasterUser();

		AppHolder.getInstance().setUserId(masterUser.getUser_id());
		AppHolder.getInstance().setToken(masterUser.getToken());

		// Runs after AppHolder already holds the new id and token.
		AppContext.getInstance().getTimLifecycle().ensureSession();
	}

	@Override
	public UserUgcBean.UserUgcDataBean getUgcData() {
		return ugcData;
	}

	@Override
	public void setUgcData(UserUgcBean.UserUgcDataBean ugcData) {
		this.ugcData = ugcData;
		// Null is kept in memory but nothing is written, so the old stored UGC values stay in
		// preferences.
		saveUgcData();

	}

	@Override
	public void setThirdPartyLogin(ThirdPartyLogin thirdPartyLogin) {
		// Nothing is stored for null, and masterUser is only updated when a user is present.
		saveThirdPartyLogin(thirdPartyLogin);
	}

	@Override
	public String getAppIdentifier() {
		return appIdentifier;
	}

	@Override
	public void setAppIdentifier(String appIdentifier) {
		this.appIdentifier = appIdentifier;

	}

	@Override
	public boolean isLoggedIn() {
		if (masterUser != null) {
			// Side effect: an incomplete user is wiped from memory and preferences and a logout
			// broadcast goes out, so this check can itself log the user out.
			if (TextUtils.isEmpty(masterUser.getUser_id()) || TextUtils.isEmpty(masterUser.getToken())) {
				clearUser();
				return false;
			} else {
				return true;
			}
		} else {
			return false;
		}
	}

	@Override
	public boolean isPrivileged() {
		// Only the exact string "1" counts as privileged; null or any other value does not.
		return masterUser != null && "1".equals(masterUser.getPrivilege());
	}

	// 特殊权限目前一律不授予
	@Override
	public boolean hasSpecialPrivilege() {
		return false;
	}

	/**
	 * 此接口不会校验用户名、密码字段。
	 */
	private void saveMasterUser() {
		if (masterUser != null) {
			SharedPreferences.Editor editor = getPreferences().edit();

			editor.putString(KEY_USERID, masterUser.getUser_id());
			editor.putString(KEY_TOKEN, masterUser.getToken());
			editor.putString(KEY_NICKNAME, masterUser.getNickname());
			editor.putString(KEY_AVATAR, masterUser.getAvatar());
			editor.putString(KEY_AVATAR_SMALL, masterUser.getAvatar_small());
			editor.putString(KEY_CREATE_TIME, masterUser.getCreated());
			// Sex is written as an int, which is why loading tries getInt first and reads text
			// only for older data.
			editor.putInt(KEY_SEX, masterUser.getSex());
			editor.putString(KEY_QQ, masterUser.getQq());
			editor.putString(KEY_BIRTH_DAY, masterUser.getBirth());
			editor.putString(KEY_CITY, masterUser.getCity());
			editor.putString(KEY_GPS, masterUser.getGps());
			editor.putString(KEY_SIGNATURE, masterUser.getSignature());
			editor.putString(KEY_PUBLISH, masterUser.getPublishes());
			editor.putString(KEY_ATTENTIONS, masterUser.getAttentions());
			editor.putString(KEY_FANS, masterUser.getFans());
			editor.putString(KEY_PHOTOS, masterUser.getPhotos());
			editor.putString(KEY_PRIVILEGE, masterUser.getPrivilege());
			editor.putString(KEY_NOTIFY_TYPE, masterUser.getNotify_type());
			editor.putString(KEY_CMAX, masterUser.getSmax());
			editor.putString(KEY_STRANGER_SETTING, masterUser.getReject_stranger_msg());
			// Both third-party keys receive the same boolean, but loading reads only
			// KEY_THIRD_LOGIN.
			editor.putBoolean(KEY_THIRD_LOGIN, masterUser.isThird_part_user());
			editor.putBoolean(KEY_IS_THIRD_LOGIN, masterUser.isThird_part_user());
			editor.putString(KEY_EMAIL, masterUser.getEmail());
			editor.putString(KEY_EMOJI, masterUser.getEmoji());
			editor.putString(KEY_PHONE, masterUser.getPhone());
			editor.putString(KEY_USER_FAV, masterUser.getUser_fav());
			editor.putString(KEY_USER_VER, masterUser.getUser_ver());
			editor.putString(KEY_USER_LOGO_FRAME_ID,masterUser.getUserLogoFrameId());

			// A single commit writes all fields together and blocks until they are saved.
			editor.commit();
		}
	}

	private void saveUgcData() {
		if (ugcData != null) {
			SharedPreferences.Editor editor = getPreferences().edit();

			editor.putString(KEY_USER_REPLY, ugcData.getUser_reply());
			editor.putString(KEY_USER_TOPIC, ugcData.getUser_topic());
			editor.putString(KEY_USER_GAME_INFO, ugcData.getGameinfo());

			editor.commit();

		}
	}

	private void saveThirdPartyLogin(ThirdPartyLogin thirdPartyLogin) {
		if (thirdPartyLogin != null) {
			SharedPreferences.Editor editor = getPreferences().edit();
			// getOpenInfo is dereferenced directly, so the ThirdPartyLogin passed in has to carry
			// open info.
			editor.putString(KEY_APP_OPEN_ID, thirdPartyLogin.getOpenInfo().getOpenId());
			editor.putString(KEY_APP_OPEN_SDK, thirdPartyLogin.getOpenInfo().getOpenToken());

			editor.commit();

			if (null != masterUser) {
				masterUser.setAppOpenID(thirdPartyLogin.getOpenInfo().getOpenId());
				masterUser.setAppOpenToken(thirdPartyLogin.getOpenInfo().getOpenToken());
			}

		}
	}

	/**
	 * 此接口不会清理sharedPreferences里的第三方登录信息(appOpenId、appOpenSdk)。
	 */
	@Override
	public void clearUser() {

		SharedPreferences.Editor editor = getPreferences().edit();
		// Removes the user, UGC and bind keys together with the install time key in one edit.
		editor.remove(KEY_USERID).remove(KEY_TOKEN).remove(KEY_NICKNAME).remove(KEY_AVATAR).remove(KEY_AVATAR_SMALL)
				.remove(KEY_CREATE_TIME).remove(KEY_SEX).remove(KEY_QQ).remove(KEY_BIRTH_DAY).remove(KEY_CITY)
				.remove(KEY_GPS).remove(KEY_SIGNATURE).remove(KEY_PUBLISH).remove(KEY_ATTENTIONS).remove(KEY_FANS)
				.remove(KEY_PHOTOS).remove(KEY_PRIVILEGE).remove(KEY_NOTIFY_TYPE).remove(KEY_CMAX)
				.remove(KEY_STRANGER_SETTING).remove(KEY_THIRD_LOGIN).remove(KEY_IS_THIRD_LOGIN)
				.remove(KEY_EMAIL).remove(KEY_BIND_FIELD).remove(KEY_BIND_ENABLE_VOICE).remove(KEY_BIND_HERO)
				.remove(KEY_BIND_SN).remove(KEY_BIND_SUMMONER_NAME).remove(KEY_BIND_ZDL).remove(KEY_BIND_TIER)
				.remove(KEY_BIND_RANK).remove(KEY_BIND_ICON).remove(KEY_EMOJI).remove(KEY_PHONE).remove(KEY_USER_FAV)
				.remove(KEY_USER_TOPIC).remove(KEY_USER_REPLY).remove(KEY_USER_GAME_INFO).remove(KEY_USER_VER)
				.remove(installTimeKey);

		editor.commit();

		AppHolder.getInstance().setUserId("0");
		this.masterUser = null;

		// The AppHolder id, token and login extra are emptied to match the preferences that were
		// just removed.
		AppHolder.getInstance().setUserId("");
		AppHolder.getInstance().setToken("");

		AppHolder.getInstance().setLoginExtra("");

		sendLogoutBroadcast();
	}

	/**
	 * 发送登出广播
	 */
	public void sendLogoutBroadcast() {
		Intent intent = new Intent();
		// The action comes from BroadcastActions for the app context; receivers get isUpData set
		// to false and getui set to true.
		intent.setAction(BroadcastActions.getMessageAction(AppContext.getInstance().getContext()));
		intent.putExtra("isUpData", false);
		intent.putExtra("getui", true);
		AppContext.getInstance().getContext().sendBroadcast(intent);
	}

	@Override
	public long getRegisteredDays() {
		Date date = null;
		// Returns 0 when nobody is logged in; isLoggedIn may first clear an incomplete user.
		if (!isLoggedIn()) {
			return 0;
		} else {
			// The current time is formatted and parsed back with the same pattern, which drops
			// milliseconds, so both dates have one-second precision.
			SimpleDateFormat size = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

			String now_time = size.format(new Date());

			String uri = getMasterUser().getCreated();
			System.out.println("creat" + uri);
			Date firstData = null;
			try {
				// The stored create time has to follow the yyyy-MM-dd HH:mm:ss pattern to parse.
				firstData = size.parse(uri);
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
			try {
				date = size.parse(now_time);
			} catch (ParseException e) {

				e.printStackTrace();
			}

			GregorianCalendar gc1 = new GregorianCalendar();
			GregorianCalendar gc2 = new GregorianCalendar();
			gc1.setTime(firstData);
			gc2.setTime(date);

            // 86400 * 1000 ms is one day, and integer division truncates, so an account created 2
            // days and 23 hours ago gives 2.
            return (gc2.getTimeInMillis() - gc1.getTimeInMillis())
                    / (86400 * 1000);
        }

	}

	@Override
	public boolean containsUserVer(String findString) {
		// Needs a non-empty query and a non-empty stored value, and uses a plain substring match,
		// so a query of "2" also matches a stored "12".
		return !TextUtils.isEmpty(findString) && masterUser != null&& !TextUtils.isEmpty(masterUser.getUser_ver()) && masterUser.getUser_ver().contains(findString);
	}

}
