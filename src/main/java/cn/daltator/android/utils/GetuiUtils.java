/*
 * Static pass-throughs to the push SDK's PushManager singleton: each method fetches the instance,
 * forwards its arguments and returns the SDK's result unchanged. initPushSDK initializes the
 * manager with the given context, and the other calls act on that same instance.
 */
package cn.daltator.android.utils;

import android.content.Context;

import com.igexin.sdk.PushManager;
import com.igexin.sdk.Tag;

public class GetuiUtils {
	/**
	 * Every wrapper goes through this synchronized getter, which serializes only the fetching of
	 * the instance, not the forwarded calls.
	 */
	public static synchronized PushManager getPushManager() {
		return PushManager.getInstance();
	}

	public static void initPushSDK(Context context) {
		GetuiUtils.getPushManager().initialize(context);
	}

	public static String getVersion(Context context) {
		return GetuiUtils.getPushManager().getVersion(context);
	}

	public static int setTag(Context context, Tag[] tag) {
		return GetuiUtils.getPushManager().setTag(context, tag);
	}

	/**
	 * beginHour and duration are passed on as given, with no range check here.
	 */
	public static boolean setSilentTime(Context context, int beginHour,
			int duration) {
		return GetuiUtils.getPushManager().setSilentTime(context, beginHour,
				duration);
	}

	public static void stopService(Context context) {
		getPushManager().stopService(context);
	}

	public static boolean isPushTurnedOn(Context context) {
		return getPushManager().isPushTurnedOn(context);
	}

	public static void turnOnPush(Context context) {
		getPushManager().turnOnPush(context);
	}

	public static void turnOffPush(Context context) {
		getPushManager().turnOffPush(context);
	}

	/**
	 * The three ids are forwarded unchecked, so null ids reach the SDK as null.
	 */
	public static boolean sendFeedbackMessage(Context context, String taskid,
			String messageid, int actionid) {
		return getPushManager().sendFeedbackMessage(context, taskid, messageid,
				actionid);
	}

	public static String getClientid(Context context) {
		return getPushManager().getClientid(context);
	}

	public static boolean bindAlias(Context context, String alias) {
		return getPushManager().bindAlias(context, alias);
	}
	
	public static boolean unBindAlias(Context context,String alias){
		return getPushManager().unBindAlias(context, alias);
	}
	
	

}
