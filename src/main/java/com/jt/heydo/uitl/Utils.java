/*
 * Small static helpers: hiding the soft keyboard, converting dp to pixels, grouping digits for
 * display, reading the app's version name, the install id and manifest meta-data. The package
 * lookups answer with a default instead of throwing when the package is not found.
 */
package com.jt.heydo.uitl;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.jt.heydo.core.utils.Util;

import java.text.DecimalFormat;

public class Utils {

    public static void hideSoftKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        // With no focused view there is no window token to pass, so the keyboard is left as it is.
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds to nearest: 10 dp at density 1.5 gives 15, and 1 dp at
        // 1.5 gives 2 instead of 1.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * A number with thousands separators, e.g. "1234567" gives "1,234,567"; null or a non-number
     * gives "0" or the text unchanged.
     */
    public static String decimalFormat(String number) {
        if (TextUtils.isEmpty(number)) {
            return "0";
        }
        try {
            // Only whole numbers in long range parse; "-1234" gives "-1,234", while "12.5" comes
            // back unchanged. Separators follow the default locale.
            return new DecimalFormat("#,###").format(Long.parseLong(number));
        } catch (NumberFormatException e) {
            return number;
        }
    }

    public static String getLeVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** This install's id, the same one sent to the server as guid. */
    public static String getAppUniqueToken(Context context) {
        return Util.getGuid();
    }

    /** A <meta-data> value of the application in the manifest, or null. */
    public static Object getAppMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // An application with no meta-data has a null metaData, which gives null here rather
            // than a crash.
            return info.metaData == null ? null : info.metaData.get(key);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
