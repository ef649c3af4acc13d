package com.jt.heydo.core.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.jt.heydo.HeydoApplication;
import com.jt.heydo.R;

import java.util.UUID;

public class Util {

    private static String guid;

    /**
     * This install's id, sent as "guid": made once and kept in the preferences, so every call
     * gives the same value.
     */
    public static synchronized String getGuid() {
        if (guid == null) {
            SharedPreferences sp = HeydoApplication.instance.getSharedPreferences("device", Context.MODE_PRIVATE);
            guid = sp.getString("guid", null);
            if (guid == null) {
                guid = UUID.randomUUID().toString().replace("-", "");
                sp.edit().putString("guid", guid).apply();
            }
        }
        return guid;
    }

    /**
     * The type of the active network (ConnectivityManager.TYPE_*), or -1 without one.
     */
    public static int getNetWorkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info == null || !info.isConnected() ? -1 : info.getType();
    }

    public static ProgressDialog newProgressDialog(Context context, int messageId) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(context.getString(messageId));
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        return dialog;
    }

    public static AlertDialog newErrorDialog(Context context, int messageId) {
        return new AlertDialog.Builder(context)
                .setTitle(R.string.app_name)
                .setMessage(messageId)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    /**
     * Shows or dismisses a waiting dialog; a dialog already gone is left alone.
     */
    public static void switchWaitingDialog(Context context, ProgressDialog dialog, int dialogId, boolean show) {
        if (dialog == null) {
            return;
        }
        if (show && !dialog.isShowing()) {
            dialog.show();
        } else if (!show && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public static void openKeyboard(Context context, final EditText editText) {
        final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        editText.post(new Runnable() {
            @Override
            public void run() {
                editText.requestFocus();
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }
}
