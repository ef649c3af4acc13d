/*
 * Passes tag and message straight to android.util.Log at info, error and warning level.
 */
package com.jt.heydo.uitl.sxbutils;

import android.util.Log;

public class SxbLog {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }
}
