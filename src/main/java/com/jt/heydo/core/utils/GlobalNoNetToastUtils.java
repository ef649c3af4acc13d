/*
 * Shows the no-network toast at most once every 5 seconds, tracked by a static last-shown time.
 * The first call always shows it, because that time starts at 0.
 */
package com.jt.heydo.core.utils;

import android.content.Context;

import com.jt.heydo.R;

/**
 * 定时显示无网络的提示
 */
public class GlobalNoNetToastUtils {
    private static long lastShowTime = 0;

    public static void showNoNetWorkUtils(Context context) {
        long currTime = System.currentTimeMillis();
        //每隔5秒响应
        if ((currTime - lastShowTime) > 5000) {
            ToastUtil.shortShow(context, R.string.notify_no_network);
            lastShowTime = currTime;
        }
    }
}
