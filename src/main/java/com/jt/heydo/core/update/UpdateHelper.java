/*
 * Decides whether to prompt for a new app version and shows that prompt as an AlertDialog built
 * from the server's version info. When the user accepts, it starts UpdateService with the download
 * URL. A one-day ignore window is kept as an epoch-millisecond timestamp in the update_share
 * preferences: the ignore button writes it, every dialog that is actually shown clears it, and
 * automatic prompts are skipped while it is under a day old. Forced updates drop the ignore
 * option, block cancelling and show the dialog again until the activity finishes.
 */
package com.jt.heydo.core.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.f1llib.utils.NetWorkUtil;
import com.jt.heydo.HeydoApplication;
import com.jt.heydo.R;
import com.jt.heydo.core.config.Const;
import com.jt.heydo.core.update.service.UpdateService;
import com.jt.heydo.core.utils.SharedPreferenceUtil;
import com.jt.heydo.core.utils.ToastUtil;
import com.jt.heydo.data.model_new.AppInitialEntity;

import java.util.Date;

public class UpdateHelper {
    private static final String TAG = UpdateHelper.class.getSimpleName();

    /**
     * Preference file and key holding the time of the last ignore tap; absent or 0 means no ignore
     * window is active.
     */
    public static final String SP_NAME_UPDATE = "update_share";
    public static final String KEY_IGNORE_DATE = "ignore_date";

    public static final String KEY_HAS_NEW_VERSION = "has_new_version";
    /**
     * These values match the intent extra names that UpdateActivity reads.
     */
    public static final String KEY_UPDATE_FORCE = "force";
    public static final String KEY_UPDATE_URL = "url";
    public static final String KEY_UPDATE_VERSION_NAME = "version_name";
    public static final String KEY_UPDATE_CHANGE_LOG = "change_log";

    private static Handler handler = new Handler();

    private static boolean mIsChecking = false;

    public static boolean isChecking() {
        return mIsChecking;
    }

    public static void checkUpdate(final Context context, boolean isManual) {
    }

    public static void showUpdateDialog(final Activity context, boolean isManual, final AppInitialEntity.VersionInfo mVersionInfo) {
        boolean isForce = false;
        // Upgrade type 1 marks a forced update; any other value leaves the ignore button
        // available.
        if (Integer.valueOf(mVersionInfo.getUpgrade_type()) == 1) {
            isForce = true;
        }
        // Only automatic prompts honour the ignore window, so a manual check always reaches the
        // dialog.
        if (!isManual && isIgnoreAutoUpdate()) {
            return;
        }

        // Clearing the date after the check above means the ignore window lasts only until the
        // next prompt that does appear.
        resetIgnoreDate();

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(R.string.update_new_version_checked)
                .setMessage(mVersionInfo.getDesc())
                .setPositiveButton(R.string.update_update, new DialogInterface.OnClickListener() {

                    // With an empty download URL the tap only closes the dialog, and with no
                    // connection it only shows a toast.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // start install
                        if (!TextUtils.isEmpty(mVersionInfo.getDownload_url())) {
                            // Check network
                            if (!NetWorkUtil.isConnect(context)) {
                                ToastUtil.shortShow(context,R.string.str_no_network);
                            } else {
                                context.startService(new Intent().setClass(context, UpdateService.class).putExtra(Const.FcUrls.KEY_UPDATE_URL, mVersionInfo.getDownload_url()));
                            }
                        }
                    }
                });

        if (!isForce) {
            builder.setNegativeButton(R.string.update_ignore, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // 过一天后再提醒
                    updateIgnoreDate();
                    dialog.dismiss();
                }
            });
        } else {
            builder.setNegativeButton(R.string.str_exit, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // finish() runs first, so isFinishing() is already true when the dismiss
                    // listener below fires, and the prompt is not shown again.
                    context.finish();
                    // dialog will dismiss
                    builder.setOnDismissListener(null);
                }
            });
            // Back presses and outside taps cannot close the forced dialog.
            builder.setCancelable(false);

            // Any dismissal but the exit, including the one after tapping update, shows a fresh
            // dialog from the same builder, with the same buttons, so the forced prompt keeps
            // coming back.
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (!context.isFinishing()) {
                        builder.show();
                    }
                }
            });

        }
        final AlertDialog dialog = builder.create();
        dialog.show();
    }

    public static void updateIgnoreDate() {
        SharedPreferenceUtil.put(HeydoApplication.instance, SP_NAME_UPDATE, KEY_IGNORE_DATE, (new Date()).getTime());
    }

    public static void resetIgnoreDate() {
        SharedPreferenceUtil.remove(HeydoApplication.instance, SP_NAME_UPDATE, KEY_IGNORE_DATE);
    }

    public static boolean isIgnoreAutoUpdate() {
        // The default of 0 means no ignore date was recorded.
        long ignore_date = (Long) SharedPreferenceUtil.get(HeydoApplication.instance, SP_NAME_UPDATE, KEY_IGNORE_DATE, 0L);
        if (ignore_date > 0) {
            long now = (new Date()).getTime();
            // Integer division truncates toward zero. A tap 23 hours ago gives 0 days and
            // suppresses the prompt, while 25 hours gives 1 and does not. A stored time up to a
            // day in the future also gives 0 and suppresses it.
            long days = (now - ignore_date) / 1000 / 60 / 60 / 24;
            if (days < 1 && days >= 0) {
                return true;
            }
        }
        return false;
    }

}
