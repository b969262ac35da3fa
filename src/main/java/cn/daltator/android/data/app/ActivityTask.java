/*
 * Keeps a process-wide static list of registered activities so a multi-screen flow can be closed
 * from the last page back, or all at once. Callers add each page with addActivity when it opens,
 * and later call one of the finish methods.
 */
package cn.daltator.android.data.app;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 页面栈：登录、注册、下单等流程的页面在此登记，以便整体关闭
 */
public class ActivityTask {

	private static List<Activity> activities = new ArrayList<Activity>();

	public static void addActivity(Activity activity) {
		activities.add(activity);
	}

	/**
	 * 关闭并移除最后登记的页面。已销毁的页面（如被返回键关闭的）先清掉；栈为空时不做任何事，
	 * 已在关闭中的页面只移除
	 */
	public static void finishCurrentActivity() {
		// The loop walks from the end, so removing by index does not shift entries that are still
		// to be checked.
		for (int i = activities.size() - 1; i >= 0; i--) {
			if (activities.get(i).isDestroyed()) {
				activities.remove(i);
			}
		}
		if (activities.isEmpty()) {
			return;
		}
		Activity activity = activities.remove(activities.size() - 1);
		if (!activity.isFinishing()) {
			activity.finish();
		}
	}

	/**
	 * 关闭所有登记的页面并清空
	 */
	public static void finishAllActivity() {
		for (Activity activity : activities) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activities.clear();
	}
}
