/*
 * Holds one permission name, built from a fixed prefix plus the app's package name.
 */
package cn.daltator.android;

/**
 *
 * 申明消息推送权限的类
 *
 */
public final class Manifest {
	public static final class permission {
		public static final String android = "getui.permission.GetuiService."
				+ "cn.daltator.android";
	}
}
