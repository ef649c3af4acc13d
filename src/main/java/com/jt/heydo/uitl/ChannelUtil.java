/*
 * Finds the distribution channel name and caches it both in a static field and in the default
 * shared preferences. getChannel first reuses the value in preferences if it was saved under the
 * current version code. Otherwise it scans the installed APK for an entry whose name starts with
 * META-INF/xpp and takes the text after the first underscore. If neither step yields a name,
 * "heydo" is used and is not saved, so a later process scans the APK again.
 */
package com.jt.heydo.uitl;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.f1llib.utils.LogUtil;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ChannelUtil {

	public final static String TALK_DATA_KEY_DEFAULT = "YOUR_TALKING_DATA_APP_KEY";

	private final static String CHANNEL_KEY = "channel";
	private final static String APP_VERSION_KEY = "app_version";
	/**
	 * Empty until getChannel runs. Once it is set, later calls return it without reading
	 * preferences or the APK.
	 */
	private static String mChannel;

	private static void getAllData(Context context) {
		// get from shared first
		getBySharedPreferences(context);

		// 优化，减少文件读取，软件更新时，使用sharedpreference保存，不用每次都扫描文件
		if (TextUtils.isEmpty(mChannel)) {
			getValueFromApk(context);
		}

		if (TextUtils.isEmpty(mChannel)) {
			// 未知渠道，使用默认渠道
			mChannel = "heydo";
		} else {
			saveBySharedPreferences(context);
		}

	}

	public static String getChannel(Context context) {
		if (TextUtils.isEmpty(mChannel)) {
			getAllData(context);
		}
		return mChannel;
	}

	private static void getValueFromApk(Context context) {

		ApplicationInfo appinfo = context.getApplicationInfo();
		String sourceDir = appinfo.sourceDir;
		// 注意这里：默认放在meta-inf/里， 所以需要再拼接一下
		String key = "META-INF/xpp";
		String ret = "";
		ZipFile zipfile = null;

		try {
			zipfile = new ZipFile(sourceDir);
			Enumeration<?> entries = zipfile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = ((ZipEntry) entries.nextElement());
				String entryName = entry.getName();

				if (entryName.startsWith(key)) {
					ret = entryName;
					break;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (zipfile != null) {
				try {
					zipfile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Example: an entry named META-INF/xpp_store splits into [META-INF/xpp, store], so the
		// channel becomes store. With no matching entry, ret stays empty, the split has one
		// element and mChannel is left unchanged.
		String[] split = ret.split("_");
		if (split != null && split.length >= 2) {
			LogUtil.i("ChannelUtil", "split" + split.toString());
			mChannel = split[1]; // 这里是你定义渠道名称的位置，根据你拼接的位置来
			LogUtil.i("ChannelUtil", "mChannel" + mChannel);
		}
	}

	private static void saveBySharedPreferences(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(CHANNEL_KEY, mChannel);
		editor.putInt(APP_VERSION_KEY, getVersionCode(context));
		editor.commit();
	}

	private static void getBySharedPreferences(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		int currentVersionCode = getVersionCode(context);
		// The saved channel is used only when both version codes are known and equal, so an app
		// update forces a fresh scan of the APK.
		if (currentVersionCode != -1) {
			int versionCodeSaved = sp.getInt(APP_VERSION_KEY, -1);
			if (versionCodeSaved != -1 && currentVersionCode == versionCodeSaved) {
				mChannel = sp.getString(CHANNEL_KEY, "");
			}
		}
	}

	// 如果返回-1代表获取失败
	private static int getVersionCode(Context context) {
		// A result of -1 means lookup failed, and getBySharedPreferences then ignores the saved
		// value.
		int versionCode = -1;
		try {
			versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}
}
