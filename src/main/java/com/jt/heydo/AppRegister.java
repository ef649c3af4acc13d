/*
 * Broadcast receiver that, for every received intent, creates a WeChat API instance and registers
 * the app ID with it.
 */
package com.jt.heydo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        final IWXAPI api = WXAPIFactory.createWXAPI(context, null);

        api.registerApp("WX_APP_ID_PLACEHOLDER");
    }

}
