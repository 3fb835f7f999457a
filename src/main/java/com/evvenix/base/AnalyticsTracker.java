/*
 * Static helpers that report user actions through MobclickAgent. Most of them send an event id
 * together with a map holding a single type attribute, while the square helpers send a plain label
 * string. Each call builds its own map, so callers need nothing but a Context.
 */
package com.evvenix.base;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class AnalyticsTracker {

	/**
	 * 友盟统计对用户关注进行统计
	 * 
	 * @param context
	 * @param removeAttention
	 *            true取消关注
	 */
	public static void trackUserAttention(final Context context, Boolean removeAttention) {
		HashMap<String, String> map = new HashMap<>();
		// The Boolean is unboxed here, so a null argument throws a NullPointerException.
		if (removeAttention) {
			map.put("type", "userInfo_del_attentedUser");
		} else {
			map.put("type", "userInfo_attentedUser");
		}
		// All user-info events share one event id and are told apart only by the type value.
		MobclickAgent.onEvent(context, "imUserInfo", map);
	}

	/**
	 * 友盟统计对会话记录统计
	 * 
	 * @param context
	 */
	public static void trackConversation(final Context context) {
		HashMap<String, String> map = new HashMap<>();
		map.put("type", "userInfo_conversation");
		MobclickAgent.onEvent(context, "imUserInfo", map);
	}

	/**
	 * 友盟统计对拉黑用户统计
	 * 
	 * @param context
	 * @param removeBlack
	 *            true拉黑，false取消拉黑
	 */
	public static void trackBlackUser(final Context context, Boolean removeBlack) {
		HashMap<String, String> map = new HashMap<>();
		// Here true records blacklisting and false records removing it, the opposite way round
		// from the flag in trackUserAttention.
		if (removeBlack) {
			map.put("type", "userInfo_blackUser");
		} else {
			map.put("type", "userInfo_del_blackUser");
		}
		MobclickAgent.onEvent(context, "imUserInfo", map);
	}

	/**
	 * 友盟统计对消息主页统计
	 * 
	 * @param context
	 */
	public static void trackMessageList(final Context context) {
		HashMap<String, String> map = new HashMap<>();
		map.put("type", "message_list");
		MobclickAgent.onEvent(context, "message", map);
	}

	/**
	 * 友盟统计对好友列表统计
	 * 
	 * @param context
	 */
	public static void trackFriendList(final Context context) {
		HashMap<String, String> map = new HashMap<>();
		map.put("type", "message_friendlist");
		MobclickAgent.onEvent(context, "message", map);
	}

	public static void trackHotSquare(final Context context) {
		// The three square helpers share one event id and differ only in the label string.
		MobclickAgent.onEvent(context, "square", "热门");
	}

	public static void trackNowSquare(final Context context) {
		MobclickAgent.onEvent(context, "square", "此刻");
	}

	public static void trackFollowSquare(final Context context) {
		MobclickAgent.onEvent(context, "square", "关注");
	}

}
