/*
 * Reports whether the app is running for the first time at its current version by comparing
 * versionName with the one saved in appflag_sp. When they differ, it saves the new name, so a
 * second call at the same version returns false.
 */
package com.jt.heydo.core.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

public class AppFlag {
	public static final String APPFLAG_SP = "appflag_sp";

	public static boolean isFirstOpen(Context context) {
		boolean ret = false;

		SharedPreferences sp = context.getSharedPreferences(APPFLAG_SP, Context.MODE_PRIVATE);
		String lastVersion = sp.getString("lastversion", "");
		String currentVersion = "";
		try {
			currentVersion = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName.toString();
		} catch (PackageManager.NameNotFoundException e) {
			currentVersion = "";
		}
		// An empty version name becomes "xxx", which still differs from the empty default on the
		// first run.
		if (currentVersion == null || currentVersion.length() <= 0)
			currentVersion = "xxx";

		if (!lastVersion.equals(currentVersion)) {
			SharedPreferences.Editor editor = sp.edit();// 获取编辑器
			editor.putString("lastversion", currentVersion);
			editor.commit();
			ret = true;
		}

		return ret;
	}
}
